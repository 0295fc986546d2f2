/*
 * Mirrors the JSON of the course category reply so that Gson can fill it: the root holds the
 * status code and data, data holds info, and info holds three lists of id and name pairs.
 */
package com.obsanex.shinecloudapp.entity;

import java.util.List;

/**
 * 课程分类（由Gson解析）：data.info中的软件、软件子类和设计子类
 */
public class CourseClasssify {
    /**
     * Gson sets these private fields by reflection, so no setters are needed, but each field name
     * must equal its JSON key.
     */
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * The nested types are static, so Gson can create them without an enclosing instance.
     */
    public static class DataBean {
        private InfoBean info;

        public InfoBean getInfo() {
            return info;
        }

        public static class InfoBean {
            /**
             * A list whose key is missing from the reply stays null rather than empty, so callers
             * must check for null before iterating.
             */
            private List<SoftwareListBean> softwareList;
            private List<SoftwareSubListBean> softwareSubList;
            private List<DesignSubListBean> designSubList;

            public List<SoftwareListBean> getSoftwareList() {
                return softwareList;
            }

            public List<SoftwareSubListBean> getSoftwareSubList() {
                return softwareSubList;
            }

            public List<DesignSubListBean> getDesignSubList() {
                return designSubList;
            }

            public static class SoftwareListBean {
                /**
                 * Ids are Strings here, unlike the int ids of ModelType1.
                 */
                private String id;
                private String name;

                public String getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }
            }

            public static class SoftwareSubListBean {
                private String id;
                private String name;

                public String getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }
            }

            public static class DesignSubListBean {
                private String id;
                private String name;

                public String getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }
            }
        }
    }
}
