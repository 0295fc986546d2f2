/*
 * Mirrors the model category JSON for Gson. To reach a third-level entry, walk kvlist, then a
 * KvlistBean's getVList, then a VListBean's gettList. Any level missing from the JSON comes back
 * null, not empty.
 */
package com.obsanex.shinecloudapp.entity;

import java.util.List;

/**
 * 模型分类（由Gson解析）：大类kvlist（小类vList，三级分类tList）和风格style
 */
public class ModelType1 {
    private int code;
    private List<KvlistBean> kvlist;
    private List<StyleBean> style;

    public int getCode() {
        return code;
    }

    public List<KvlistBean> getKvlist() {
        return kvlist;
    }

    public List<StyleBean> getStyle() {
        return style;
    }

    public static class KvlistBean {
        /**
         * Gson matches JSON keys to these field names, so kId, vId and tId must stay spelled as
         * they are; getter names such as getKId and gettList do not affect parsing.
         */
        private int kId;
        private String kName;
        private List<VListBean> vList;

        public int getKId() {
            return kId;
        }

        public String getKName() {
            return kName;
        }

        public List<VListBean> getVList() {
            return vList;
        }

        public static class VListBean {
            private int vId;
            private String value;
            private List<TListBean> tList;

            public int getVId() {
                return vId;
            }

            public String getValue() {
                return value;
            }

            public List<TListBean> gettList() {
                return tList;
            }

            public static class TListBean {
                /**
                 * Ids at every level are ints, so a non-numeric id in the reply makes Gson fail
                 * the whole parse.
                 */
                private int tId;
                private String tValue;

                public int gettId() {
                    return tId;
                }

                public String gettValue() {
                    return tValue;
                }
            }
        }
    }

    public static class StyleBean {
        private String name;

        public String getName() {
            return name;
        }
    }
}
