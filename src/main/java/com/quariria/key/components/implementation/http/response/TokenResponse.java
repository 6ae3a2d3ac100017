package com.quariria.key.components.implementation.http.response;

/** The init token the key server issued. */
public class TokenResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
