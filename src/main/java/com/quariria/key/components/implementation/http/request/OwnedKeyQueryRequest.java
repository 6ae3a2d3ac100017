package com.quariria.key.components.implementation.http.request;

import java.util.HashMap;
import java.util.List;

/** A key-list query: vins, styles and statuses to match, and the page (-1: all in one page). */
public class OwnedKeyQueryRequest extends HashMap<String, Object> {
    public OwnedKeyQueryRequest(HashMap<String, Object> params) {
        putAll(params);
    }

    public OwnedKeyQueryRequest(List<String> vinList, List<Integer> styleList, List<Integer> statusList, int pageNo) {
        put("vinList", vinList);
        put("styleList", styleList);
        put("statusList", statusList);
        put("pageNo", pageNo);
        put("pageSize", 10);
        put("pageFlag", pageNo != -1);
    }
}
