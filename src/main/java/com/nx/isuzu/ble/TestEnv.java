package com.nx.isuzu.ble;

/**
 *  ================================================
 *  描述： 环境
 *  ================================================
 */
public class TestEnv {

    //测试环境url
    public static String host = "https://dk-service.example";
    //公版android正式地址
    public static String releaseHost = "https://dk-service.example";
}
