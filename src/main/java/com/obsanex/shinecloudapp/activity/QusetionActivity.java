/*
 * Shows one question with its answers, lets the user comment on it, and toggles a like and a
 * favourite for it. onCreate reads the question id from the intent, binds the views, wires the
 * listeners and then requests the full listing, which loadHandler uses to fill the header and
 * build the flat comment list. Each click listener sends one request through the shared
 * CloudApiClient, and a matching handler updates the liked, collected and likeCount fields and the
 * icons only when the reply's code is 200. A successful comment clears the input and requests the
 * whole listing again through loadHandler.
 */
package com.obsanex.shinecloudapp.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import imagetransform.CircleCropTransform;

import app.util.AppDataUtils;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.IssueAnswer;
import com.obsanex.shinecloudapp.entity.IssueEntity;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import imagerequest.ImageOptions;

import imageloader.ImageLoader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.IssueAdapter;


/**
 * Screen state lives in plain fields shared by the listeners and the response handlers. The loopj
 * handlers are created while the activity is constructed, so their callbacks come back on that
 * thread and can touch views directly.
 */
public class QusetionActivity extends Activity {

    /**
     * Read once from the "eid" intent extra in onCreate and used by every request this screen
     * sends.
     */
    String issueId;
    String commentText;
    /**
     * Replaced with a new list on each successful load, so a reload never keeps entries from the
     * previous response.
     */
    List<IssueEntity> commentList;

    IssueAdapter adapter;

    ImageView headImage;
    ImageView backButton;
    ImageView noAnswerImage;
    ImageView likeImage;
    ImageView favorImage;
    TextView titleText;
    TextView noAnswerText;
    TextView userNameText;
    TextView timeText;
    TextView likeNumText;
    EditText commentInput;
    ListView commentListView;
    LinearLayout favorLayout;
    RelativeLayout likeLayout;
    WebView detailWebView;
    WebView secondDetailWebView;
    CloudApiClient issueService;

    /**
     * collected and liked hold 0 or 1, set from the load response and changed only by the matching
     * handlers on code 200. The click listeners read them to choose between the add and remove
     * requests.
     */
    int collected;
    int liked;
    /**
     * Kept locally after the load; like and unlike change it by one instead of reloading. For
     * example, a count of 7 liked then unliked shows 8 and then 7.
     */
    int likeCount;

    /**
     * Handles the full question listing, both on first open and after each posted comment.
     */
    AsyncHttpResponseHandler loadHandler = new AsyncHttpResponseHandler() {
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            try {
                String content = new String(bytes, "utf-8");
                Gson gson = new Gson();
                // Gson maps the body into IssueAnswer. If the code is not 200, nothing on the
                // screen changes.
                IssueAnswer issueAnswer = gson.fromJson(content, IssueAnswer.class);
                if (issueAnswer.getCode() == 200) {
                    commentList = new ArrayList<>();
                    IssueAnswer.DataBean data = issueAnswer.getData();
                    userNameText.setText(data.getIssue().getUName());
                    // The author name is put into the query string without encoding, and the
                    // result is drawn with a circular crop.
                    String url = "https://model.render.example/model/getHeader?author=" + data.getIssue().getUName();
                    ImageLoader.with(QusetionActivity.this)
                            .load(url).apply(ImageOptions.circleCropOptions(new CircleCropTransform()))
                            .into(headImage);
                    titleText.setText(data.getIssue().getTitle());
                    likeCount = data.getIssue().getELike();
                    likeNumText.setText(likeCount+"");
                    collected = data.getUserEnshrine();
                    liked = data.getUserLike();
                    // Any non-zero value from the server counts as set, for both flags.
                    if (collected == 0) {
                        favorImage.setImageResource(R.drawable.issuenocollected);
                    } else {
                        favorImage.setImageResource(R.drawable.issuecollected);
                    }
                    if (liked == 0) {
                        likeImage.setImageResource(R.drawable.issuenoliked);
                    } else {
                        likeImage.setImageResource(R.drawable.issueliked);
                    }
                    timeText.setText(AppDataUtils.formatDateTimeSlash(data.getIssue().getCTime()));
                    // With no answers, the question body goes into detailWebView beside the
                    // no-answer image and text, and the list stays hidden. showComments is not
                    // called, so any adapter from an earlier load stays on the hidden list.
                    if (data.getCount() == 0) {
                        detailWebView.setVisibility(View.VISIBLE);
                        noAnswerText.setVisibility(View.VISIBLE);
                        noAnswerImage.setVisibility(View.VISIBLE);
                        commentListView.setVisibility(View.GONE);
                        detailWebView.loadDataWithBaseURL(null, formatContent(data.getIssue().getContent()), "text/html", "utf-8", null);
                    } else {
                        noAnswerText.setVisibility(View.GONE);
                        noAnswerImage.setVisibility(View.GONE);
                        detailWebView.setVisibility(View.GONE);
                        commentListView.setVisibility(View.VISIBLE);
                        secondDetailWebView.loadDataWithBaseURL(null, formatContent(data.getIssue().getContent()), "text/html", "utf-8", null);
                        // The answer tree is walked depth first. Type 0 marks an answer, 1 a
                        // comment on it and 2 a reply to that comment. For example, answer A with
                        // comments C1 (replies R1, R2) and C2 gives A, C1, R1, R2, C2 with types
                        // 0, 1, 2, 2, 1.
                        for (int i = 0; i < data.getAnswerComment().size(); i++) {
                            IssueEntity entity = new IssueEntity();
                            entity.setId(data.getAnswerComment().get(i).getId());
                            entity.setContent(data.getAnswerComment().get(i).getAContent());
                            entity.setTime(data.getAnswerComment().get(i).getCTime());
                            entity.setLike(data.getAnswerComment().get(i).getALike());
                            entity.setLikeNum(data.getAnswerComment().get(i).getALikeNum());
                            entity.setuName(data.getAnswerComment().get(i).getUName());
                            entity.setUserNikename(data.getAnswerComment().get(i).getUserNikename());
                            entity.setType(0);
                            commentList.add(entity);
                            // The size checks only skip loops that would not run anyway. They do
                            // need the comment and reply lists to be non-null, or the catch below
                            // stops the build partway.
                            if (data.getAnswerComment().get(i).getComment().getCommentDIO().size() != 0) {
                                for (int j = 0; j < data.getAnswerComment().get(i).getComment().getCommentDIO().size(); j++) {
                                    IssueEntity entity1 = new IssueEntity();
                                    entity1.setId(data.getAnswerComment().get(i).getComment().getCommentDIO().get(j).getId());
                                    entity1.setContent(data.getAnswerComment().get(i).getComment().getCommentDIO().get(j).getContent());
                                    entity1.setTime(data.getAnswerComment().get(i).getComment().getCommentDIO().get(j).getCTime());
                                    entity1.setLike(data.getAnswerComment().get(i).getComment().getCommentDIO().get(j).getCLike());
                                    entity1.setLikeNum(data.getAnswerComment().get(i).getComment().getCommentDIO().get(j).getCLikeNum());
                                    entity1.setuName(data.getAnswerComment().get(i).getComment().getCommentDIO().get(j).getUName());
                                    entity1.setUserNikename(data.getAnswerComment().get(i).getComment().getCommentDIO().get(j).getUserNikename());
                                    entity1.setType(1);
                                    commentList.add(entity1);
                                    if (data.getAnswerComment().get(i).getComment().getCommentDIO().get(j).getReplyList().size() != 0) {
                                        for (int k = 0; k < data.getAnswerComment().get(i).getComment().getCommentDIO().get(j).getReplyList().size(); k++) {
                                            IssueEntity entity2 = new IssueEntity();
                                            entity2.setId(data.getAnswerComment().get(i).getComment().getCommentDIO().get(j).getReplyList().get(k).getId());
                                            entity2.setContent(data.getAnswerComment().get(i).getComment().getCommentDIO().get(j).getReplyList().get(k).getContent());
                                            entity2.setTime(data.getAnswerComment().get(i).getComment().getCommentDIO().get(j).getReplyList().get(k).getCTime());
                                            entity2.setLike(data.getAnswerComment().get(i).getComment().getCommentDIO().get(j).getReplyList().get(k).getCLike());
                                            entity2.setLikeNum(data.getAnswerComment().get(i).getComment().getCommentDIO().get(j).getReplyList().get(k).getCLikeNum());
                                            entity2.setuName(data.getAnswerComment().get(i).getComment().getCommentDIO().get(j).getReplyList().get(k).getUName());
                                            // Replies take the nickname from getUUserNikename,
                                            // while answers and comments use getUserNikename.
                                            entity2.setUserNikename(data.getAnswerComment().get(i).getComment().getCommentDIO().get(j).getReplyList().get(k).getUUserNikename());
                                            entity2.setType(2);
                                            commentList.add(entity2);
                                        }
                                    }
                                }
                            }
                        }
                        // The list is bound only after the whole tree is flattened, so the adapter
                        // gets the finished list.
                        showComments(commentList);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            // Network failures only show a toast. Views and flags stay as they were.
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Handles the result of posting a comment.
     */
    AsyncHttpResponseHandler commentHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            try {
                String content = new String(bytes, "utf-8");
                JSONObject issueAnswer = new JSONObject(content);
                // getInt throws JSONException if the body has no "code" field, and that is caught
                // below.
                int code = issueAnswer.getInt("code");
                if (code == 200) {
                    Toast.makeText(QusetionActivity.this, "评论成功", Toast.LENGTH_LONG).show();
                    // The input is cleared and the full listing is loaded again, so the new
                    // comment appears through the same rebuild as the first load.
                    commentInput.setText("");
                    issueService.listIssueAnswers(issueId, loadHandler);
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Handles the unlike request. The icon, flag and count change only on code 200.
     */
    AsyncHttpResponseHandler unlikeHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            try {
                String content = new String(bytes, "utf-8");
                JSONObject jsonObject = new JSONObject(content);
                int code = jsonObject.getInt("code");
                if (code == 200) {
                    likeImage.setImageResource(R.drawable.issuenoliked);
                    liked = 0;
                    // Takes one off the last shown count and does not reload it from the server.
                    likeCount--;
                    likeNumText.setText(likeCount + "");
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Mirror of unlikeHandler: on code 200 it marks the question liked and adds one to the shown
     * count.
     */
    AsyncHttpResponseHandler likeHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            try {
                String content = new String(bytes, "utf-8");
                JSONObject jsonObject = new JSONObject(content);
                int code = jsonObject.getInt("code");
                if (code == 200) {
                    liked = 1;
                    likeImage.setImageResource(R.drawable.issueliked);
                    likeCount++;
                    likeNumText.setText(likeCount + "");
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Handles removing the favourite. On code 200 it clears the flag, swaps the icon and shows a
     * toast.
     */
    AsyncHttpResponseHandler uncollectHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            try {
                String content = new String(bytes, "utf-8");
                JSONObject jsonObject = new JSONObject(content);
                int code = jsonObject.getInt("code");
                if (code == 200) {
                    collected = 0;
                    favorImage.setImageResource(R.drawable.issuenocollected);
                    UiMessages.showToast("取消收藏");
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Handles adding the favourite. On code 200 it sets the flag, swaps the icon and shows a
     * toast.
     */
    AsyncHttpResponseHandler collectHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            try {
                String content = new String(bytes, "utf-8");
                JSONObject jsonObject = new JSONObject(content);
                int code = jsonObject.getInt("code");
                if (code == 200) {
                    collected = 1;
                    favorImage.setImageResource(R.drawable.issuecollected);
                    UiMessages.showToast("收藏成功");
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            UiMessages.showSlowNetworkToast();
        }
    };

    // Scales every image in the HTML to the full width of the WebView
    private String formatContent(String content) {
        // Jsoup.parse wraps a fragment in html, head and body tags, so the string returned is a
        // whole document. For example, <p><img src=a></p> comes back inside a body, and the img
        // has width="100%" and height="auto" so the image keeps its proportions.
        Document document = Jsoup.parse(content);
        Iterator<Element> iterator = document.getElementsByTag("img").iterator();
        while (iterator.hasNext()) {
            iterator.next().attr("width", "100%").attr("height", "auto");
        }
        return document.toString();
    }

    private void hideKeyboard(View v) {
        // Hides the keyboard using the window token of the view that triggered the action.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * A new adapter replaces the old one on each call. The header view added in findViews stays,
     * because it belongs to the ListView and not to the adapter.
     */
    private void showComments(List<IssueEntity> commentList) {
        adapter = new IssueAdapter(this, commentList);
        commentListView.setAdapter(adapter);
    }

    /**
     * Must run after findViews, because every listener uses the bound views and issueService.
     */
    private void setListeners() {
        favorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current flag decides whether to add or remove. Since the flag changes only
                // in the handlers, a second tap before the reply arrives sends the same request
                // again.
                if (collected == 0) {
                    issueService.saveIssueEnshrine(issueId, collectHandler);
                } else {
                    issueService.deleteIssueEnshrine(issueId, uncollectHandler);
                }
            }
        });
        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (liked == 0) {
                    issueService.saveIssueLike(issueId, likeHandler);
                } else {
                    issueService.deleteIssueLike(issueId, unlikeHandler);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this screen and returns to the one that opened it.
                finish();
            }
        });
        // 评论监听
        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the Done action is handled. Other actions return false so the input method
                // keeps its default behaviour.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    commentText = commentInput.getText().toString();
                    // Only an exactly empty string is refused; text made only of spaces is still
                    // sent.
                    if (commentText.equals("")) {
                        UiMessages.showToast("请输入回复内容");
                        return false;
                    } else {
                        issueService.saveHeaderAnswer(issueId, commentText, commentHandler);
                        // Turning off focusability drops focus from the field after sending. The
                        // click listener below turns it back on.
                        commentInput.setFocusable(false);
                        hideKeyboard(textView);
                        // Returning true consumes the Done action once the comment has been sent.
                        return true;
                    }
                }
                return false;
            }
        });

        commentInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Focusability may have been turned off by a previous send, so both focus flags
                // are restored before requesting focus and showing the keyboard.
                commentInput.setFocusable(true);
                commentInput.setFocusableInTouchMode(true);
                commentInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) commentInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(commentInput, 0);
            }
        });
    }

    /**
     * Binds every view used by the handlers and listeners. It must run after setContentView and
     * before any request can return.
     */
    private void findViews() {
        headImage = findViewById(R.id.ivQusetionHead);
        noAnswerImage = findViewById(R.id.ivNoAnswer);
        noAnswerText = findViewById(R.id.tvNoAnswer);
        backButton = findViewById(R.id.ivIssueDBack);
        titleText = findViewById(R.id.tvIssueDTitle);
        userNameText = findViewById(R.id.tvQusetionUserName);
        timeText = findViewById(R.id.tvQusetionTime);
        commentListView = findViewById(R.id.lvQusetion);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The header is inflated with no parent and added once, before showComments first sets an
        // adapter. Adding it on every load would stack duplicate headers.
        View header = layoutInflater.inflate(R.layout.list_issue_header, null, false);
        commentListView.addHeaderView(header);
        detailWebView = findViewById(R.id.wvIssueDetail);
        secondDetailWebView = findViewById(R.id.wvIssueDetail1);
        likeLayout = findViewById(R.id.rlIssueLike);
        favorLayout = findViewById(R.id.rlIssueFavor);
        favorImage = findViewById(R.id.ivIssueFavor);
        likeImage = findViewById(R.id.ivIssueLike);
        likeNumText = findViewById(R.id.tvIssueLikeNum);
        commentInput = findViewById(R.id.etQusetion);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qusetion);
        // The client is fetched before setListeners and the first request, because both use it.
        issueService = CloudApiClient.getInstance();
        issueService.setTransparentStatusBar(this);
        // getStringExtra returns null if the "eid" extra is missing, and that null is then passed
        // to every request.
        issueId = getIntent().getStringExtra("eid");
        findViews();
        setListeners();
        // The first load is sent last, so all views and listeners exist before loadHandler writes
        // to them.
        issueService.listIssueAnswers(issueId, loadHandler);
    }
}
