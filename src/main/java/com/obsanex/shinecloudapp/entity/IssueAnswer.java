/*
 * Models a response envelope as a tree of plain beans. code and msg sit on the top object, and
 * data points to a DataBean that holds counters, one IssueBean and a list of AnswerCommentBean.
 * Each AnswerCommentBean holds a CommentBean, whose list of CommentDIOBean each carry their own
 * list of ReplyListBean, so a reader walks data, then answerComment, then comment.commentDIO, then
 * replyList. Every accessor only stores or returns its field. Nothing here builds, sorts or counts
 * these lists, and any level may be null if it was never set.
 */
package com.obsanex.shinecloudapp.entity;

import java.io.Serializable;
import java.util.List;

public class IssueAnswer implements Serializable {

    /**
     * Returned as is; this class gives no meaning to particular values and does not check it
     * against msg.
     */
    private int code;
    /**
     * Null until setData is called; every nested read starts here, so callers check it before
     * going deeper.
     */
    private DataBean data;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * May be null when never set; nothing here relates it to code.
     */
    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Static nested class, so instances need no enclosing IssueAnswer and can be built on their
     * own. Its integer counters are stored as given and are not derived from the lists it holds;
     * for example, issueCommentCount is not computed from the size of answerComment.
     */
    public static class DataBean {

        /**
         * count, informationCount, issueCount and technicalCount are separate counters filled by
         * their setters; none is computed as a sum of the others.
         */
        private int count;
        private int informationCount;
        private IssueBean issue;
        private int issueCount;
        private int issueCommentCount;
        private int technicalCount;
        /**
         * userEnshrine and userLike are ints, not booleans, so any number the setter receives is
         * kept.
         */
        private int userEnshrine;
        private int userLike;
        /**
         * Stored by reference: getAnswerComment returns the same list that setAnswerComment
         * received, so edits made by a caller change this object's contents.
         */
        private List<AnswerCommentBean> answerComment;


        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getInformationCount() {
            return informationCount;
        }

        public void setInformationCount(int informationCount) {
            this.informationCount = informationCount;
        }

        public IssueBean getIssue() {
            return issue;
        }

        public void setIssue(IssueBean issue) {
            this.issue = issue;
        }

        public int getIssueCount() {
            return issueCount;
        }

        public void setIssueCount(int issueCount) {
            this.issueCount = issueCount;
        }

        public int getIssueCommentCount() {
            return issueCommentCount;
        }

        public void setIssueCommentCount(int issueCommentCount) {
            this.issueCommentCount = issueCommentCount;
        }

        public int getTechnicalCount() {
            return technicalCount;
        }

        public void setTechnicalCount(int technicalCount) {
            this.technicalCount = technicalCount;
        }

        public int getUserEnshrine() {
            return userEnshrine;
        }

        public void setUserEnshrine(int userEnshrine) {
            this.userEnshrine = userEnshrine;
        }

        public int getUserLike() {
            return userLike;
        }

        public void setUserLike(int userLike) {
            this.userLike = userLike;
        }

        public List<AnswerCommentBean> getAnswerComment() {
            return answerComment;
        }

        public void setAnswerComment(List<AnswerCommentBean> answerComment) {
            this.answerComment = answerComment;
        }


        /**
         * Separate from the top-level Issue class. The two share no code, and values are not
         * copied between them here.
         */
        public static class IssueBean {

            private int id;
            /**
             * Its accessors are spelled getUName/setUName with a capital U. JavaBeans naming keeps
             * two leading capitals as they are, so bean tools see the property as UName rather
             * than uName.
             */
            private String uName;
            private String content;
            /**
             * Stored as an int and never incremented here; it changes only through setPageview.
             */
            private int pageview;
            /**
             * eUs, eDelete and eLike are plain ints; nothing here limits them to particular
             * values.
             */
            private int eUs;
            private int eDelete;
            private int eLike;
            private String title;
            /**
             * An int, so callers test its value numerically; the class sets no range on it.
             */
            private int stick;
            /**
             * A long, unlike the string time in InvoiceEntity; this class does not fix its unit.
             */
            private long cTime;
            private String userNikename;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getUName() {
                return uName;
            }

            public void setUName(String uName) {
                this.uName = uName;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public int getPageview() {
                return pageview;
            }

            public void setPageview(int pageview) {
                this.pageview = pageview;
            }

            public int getEUs() {
                return eUs;
            }

            public void setEUs(int eUs) {
                this.eUs = eUs;
            }

            public int getEDelete() {
                return eDelete;
            }

            public void setEDelete(int eDelete) {
                this.eDelete = eDelete;
            }

            public int getELike() {
                return eLike;
            }

            public void setELike(int eLike) {
                this.eLike = eLike;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public int getStick() {
                return stick;
            }

            public void setStick(int stick) {
                this.stick = stick;
            }

            public long getCTime() {
                return cTime;
            }

            public void setCTime(long cTime) {
                this.cTime = cTime;
            }

            public String getUserNikename() {
                return userNikename;
            }

            public void setUserNikename(String userNikename) {
                this.userNikename = userNikename;
            }
        }

        /**
         * One answer in the list held by DataBean; its own comment field leads down to the nested
         * comments and their replies.
         */
        public static class AnswerCommentBean {

            private int id;
            private String uName;
            /**
             * aContent, aLikeNum and aLike are separate values; aLikeNum is not derived from aLike
             * or kept in step with it.
             */
            private String aContent;
            private int aLikeNum;
            private int aLike;
            /**
             * Stored as given; it is not computed from the size of the commentDIO list inside
             * comment.
             */
            private int cCount;
            private long cTime;
            /**
             * An int here, while the top-level Issue keeps eid as a String, so the two can't be
             * compared without a conversion.
             */
            private int eId;
            private String userNikename;
            /**
             * Wraps the comment list in one more object, so a reader goes to comment and then
             * calls getCommentDIO; either level may be null.
             */
            private CommentBean comment;


            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getUName() {
                return uName;
            }

            public void setUName(String uName) {
                this.uName = uName;
            }

            public String getAContent() {
                return aContent;
            }

            public void setAContent(String aContent) {
                this.aContent = aContent;
            }

            public int getALikeNum() {
                return aLikeNum;
            }

            public void setALikeNum(int aLikeNum) {
                this.aLikeNum = aLikeNum;
            }

            public int getALike() {
                return aLike;
            }

            public void setALike(int aLike) {
                this.aLike = aLike;
            }

            public int getCCount() {
                return cCount;
            }

            public void setCCount(int cCount) {
                this.cCount = cCount;
            }

            public long getCTime() {
                return cTime;
            }

            public void setCTime(long cTime) {
                this.cTime = cTime;
            }

            public int getEId() {
                return eId;
            }

            public void setEId(int eId) {
                this.eId = eId;
            }

            public String getUserNikename() {
                return userNikename;
            }

            public void setUserNikename(String userNikename) {
                this.userNikename = userNikename;
            }

            public CommentBean getComment() {
                return comment;
            }

            public void setComment(CommentBean comment) {
                this.comment = comment;
            }

            /**
             * Has a single field, the list of CommentDIOBean, and adds no other data.
             */
            public static class CommentBean {
                /**
                 * Stored by reference and null until set; the getter returns the same list object.
                 */
                private List<CommentDIOBean> commentDIO;

                public List<CommentDIOBean> getCommentDIO() {
                    return commentDIO;
                }

                public void setCommentDIO(List<CommentDIOBean> commentDIO) {
                    this.commentDIO = commentDIO;
                }

                /**
                 * One comment in CommentBean's list, carrying its own list of ReplyListBean. No
                 * field here is checked against the enclosing answer.
                 */
                public static class CommentDIOBean {

                    private int id;
                    private String uName;
                    private int aId;
                    private String content;
                    private long cTime;
                    /**
                     * cLike and cLikeNum are independent ints; setting one leaves the other
                     * unchanged.
                     */
                    private int cLike;
                    private int cLikeNum;
                    private String userNikename;
                    /**
                     * The deepest list in the tree; it is stored and returned by reference and is
                     * null until set.
                     */
                    private List<ReplyListBean> replyList;

                    public int getId() {
                        return id;
                    }

                    public void setId(int id) {
                        this.id = id;
                    }

                    public String getUName() {
                        return uName;
                    }

                    public void setUName(String uName) {
                        this.uName = uName;
                    }

                    public String getUserNikename() {
                        return userNikename;
                    }

                    public void setUserNikename(String userNikename) {
                        this.userNikename = userNikename;
                    }

                    public int getAId() {
                        return aId;
                    }

                    public void setAId(int aId) {
                        this.aId = aId;
                    }

                    public String getContent() {
                        return content;
                    }

                    public void setContent(String content) {
                        this.content = content;
                    }

                    public long getCTime() {
                        return cTime;
                    }

                    public void setCTime(long cTime) {
                        this.cTime = cTime;
                    }

                    public int getCLike() {
                        return cLike;
                    }

                    public void setCLike(int cLike) {
                        this.cLike = cLike;
                    }

                    public int getCLikeNum() {
                        return cLikeNum;
                    }

                    public void setCLikeNum(int cLikeNum) {
                        this.cLikeNum = cLikeNum;
                    }

                    public List<ReplyListBean> getReplyList() {
                        return replyList;
                    }

                    public void setReplyList(List<ReplyListBean> replyList) {
                        this.replyList = replyList;
                    }


                    /**
                     * One reply under a comment and the leaf of the tree, since it holds no
                     * further lists. It carries two name and nikename pairs, one prefixed u and
                     * one prefixed f, and stores each value separately.
                     */
                    public static class ReplyListBean {
                        private int id;
                        private String uName;
                        private String uUserNikename;
                        /**
                         * fId is an int while fName and fUserNikename are strings; the class keeps
                         * no tie between them.
                         */
                        private int fId;
                        private String fName;
                        private String fUserNikename;
                        private String content;
                        /**
                         * Like the other cTime fields in this tree, a long whose unit this class
                         * does not fix.
                         */
                        private long cTime;
                        private int cLike;
                        private int cLikeNum;

                        public int getId() {
                            return id;
                        }

                        public void setId(int id) {
                            this.id = id;
                        }

                        public String getUName() {
                            return uName;
                        }

                        public void setUName(String uName) {
                            this.uName = uName;
                        }

                        /**
                         * Under JavaBeans naming, the accessors getUUserNikename/setUUserNikename
                         * map to the property UUserNikename.
                         */
                        public String getUUserNikename() {
                            return uUserNikename;
                        }

                        public void setUUserNikename(String uUserNikename) {
                            this.uUserNikename = uUserNikename;
                        }

                        public int getFId() {
                            return fId;
                        }

                        public void setFId(int fId) {
                            this.fId = fId;
                        }

                        public String getFName() {
                            return fName;
                        }

                        public void setFName(String fName) {
                            this.fName = fName;
                        }

                        public String getFUserNikename() {
                            return fUserNikename;
                        }

                        public void setFUserNikename(String fUserNikename) {
                            this.fUserNikename = fUserNikename;
                        }

                        public String getContent() {
                            return content;
                        }

                        public void setContent(String content) {
                            this.content = content;
                        }

                        public long getCTime() {
                            return cTime;
                        }

                        public void setCTime(long cTime) {
                            this.cTime = cTime;
                        }

                        public int getCLike() {
                            return cLike;
                        }

                        public void setCLike(int cLike) {
                            this.cLike = cLike;
                        }

                        public int getCLikeNum() {
                            return cLikeNum;
                        }

                        public void setCLikeNum(int cLikeNum) {
                            this.cLikeNum = cLikeNum;
                        }
                    }
                }
            }
        }
    }
}
