/*
 * Holds a search reply: a result flag Ry_result and a list of rows. Each row has an id, name,
 * image path, update time and query type, all kept as strings. There are no setters, so only
 * reflection-based parsing such as Gson's can fill the fields, through their capitalized names.
 */
package com.zenbelix.vesal.vesal.bean;

import java.util.List;

/**
 * Result of the vague search. QueryType "1" marks a resource row, any other value a structure row.
 */
public class SearchEntity {

    private String Ry_result;
    private List<DataBean> Data;

    public String getRy_result() {
        return Ry_result;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {
        private String Id;
        private String Name;
        private String ImgPath;
        private String UpdateTimeQuery;
        private String QueryType;

        public String getId() {
            return Id;
        }

        public String getName() {
            return Name;
        }

        public String getImgPath() {
            return ImgPath;
        }

        public String getUpdateTimeQuery() {
            return UpdateTimeQuery;
        }

        public String getQueryType() {
            return QueryType;
        }
    }
}
