// Stand-in for com.amap.api.services.core.AMapException of the AMap search SDK (it searches on AMap's servers,
// which cannot be reached here): the result codes the search listeners get.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
    /** A search without a keyword or category, or without a query. */
    public static final int CODE_AMAP_CLIENT_INVALID_PARAMETER = 1901;
}
