package com.quariria.key.components.implementation.http.response;

/** A key list: resData is the encrypted JSON of {result, pageNo, pageSize, totalCount}. */
public class KeySharedQuerryResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String resData;

        public String getResData() {
            return resData;
        }
    }
}
