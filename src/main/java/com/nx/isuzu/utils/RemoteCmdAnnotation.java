package com.nx.isuzu.utils;

/**
 * Declares no elements; its fields are implicitly public static final, so it only holds constants.
 */
public @interface RemoteCmdAnnotation {

    /**
     * Codes are strings, so leading zeros are kept.
     */
    String LOCK_DOOR = "00000";         // 锁门
    String OPEN_DOOR = "00001";         // 开门
    String SPLASHLIGHT = "00002";       // 闪灯
    String START_ENGINE = "00005";      // 远程启动发动机
    String REFRIGERATION = "00006";    // 制冷
    String STOP_ENGINE = "00015";       // 远程熄火
    String HEAT = "00016";             // 制热
    String AC = "00017";               // AC
    String AUTO = "00018";             // Auto
    String DEFROST = "00019";          // Defrost

    String OPEN_TRUNK = "11103";       // 远程开尾箱
}
