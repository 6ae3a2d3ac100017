/*
 * Holds the remote-control command codes as five-digit string constants. Fields declared in an
 * annotation type are implicitly public static final, and this one declares no elements, so it
 * works as a constant holder referenced like RemoteCmdAnnotation.LOCK_DOOR.
 */
package com.nx.kv.remote.model;

/**
 * 远程控制指令
 */
public @interface RemoteCmdAnnotation {
    /**
     * Codes are strings, so leading zeros matter: "00000" and "0" are different codes.
     */
    String LOCK_DOOR = "00000";
    String OPEN_DOOR = "00001";
    String SPLASHLIGHT = "00002";
    String START_ENGINE = "00005";
    String REFRIGERATION = "00006";
    String STOP_ENGINE = "00015";
    String HEAT = "00016"; // 加热
    String AC = "00017";
    String AUTO = "00018";
    String DEFROST = "00019";
    String OPEN_TRUNK = "11103"; // 打开后备箱
    String SEAT_HEAT_DRIVER = "00024"; // 驾驶座加热
    /**
     * Seat settings run in blocks of five: a base code, then off, then levels 1 to 3. For example,
     * driver heat is 00024, off is 00025 and the levels are 00026 to 00028.
     */
    String SEAT_HEAT_DRIVER_0 = "00025"; // 驾驶座关闭加热
    String SEAT_HEAT_DRIVER_1 = "00026"; // 驾驶座1档加热
    String SEAT_HEAT_DRIVER_2 = "00027"; // 驾驶座2档加热
    String SEAT_HEAT_DRIVER_3 = "00028"; // 驾驶座3档加热
    String SEAT_HEAT_FRONT = "00029"; // 副驾驶座加热
    String SEAT_HEAT_FRONT_0 = "00030"; // 副驾驶座关闭加热
    String SEAT_HEAT_FRONT_1 = "00031"; // 副驾驶座1档加热
    String SEAT_HEAT_FRONT_2 = "00032"; // 副驾驶座2档加热
    String SEAT_HEAT_FRONT_3 = "00033"; // 副驾驶座3档加热
    String SEAT_VENTILATION_DRIVER = "00034"; // 驾驶座通风
    String SEAT_VENTILATION_DRIVER_0 = "00035"; // 驾驶座关闭通风
    String SEAT_VENTILATION_DRIVER_1 = "00036"; // 驾驶座1档通风
    String SEAT_VENTILATION_DRIVER_2 = "00037"; // 驾驶座2挡通风
    String SEAT_VENTILATION_DRIVER_3 = "00038"; // 驾驶座3档通风
    String SEAT_VENTILATION_FRONT = "00039"; // 副驾驶座通风
    String SEAT_VENTILATION_FRONT_0 = "00040"; // 副驾驶座关闭通风
    String SEAT_VENTILATION_FRONT_1 = "00041"; // 副驾驶座1档通风
    String SEAT_VENTILATION_FRONT_2 = "00042"; // 副驾驶座2档通风
    String SEAT_VENTILATION_FRONT_3 = "00043"; // 副驾驶座3档通风
    /**
     * Steering wheel heat has only two levels, so its block is four codes, and no constant uses
     * 00048 before AIR_TEMPERATURE.
     */
    String STEERING_WHEEL_HEAT = "00044"; // 方向盘加热
    String STEERING_WHEEL_HEAT_0 = "00045"; // 关闭方向盘加热
    String STEERING_WHEEL_HEAT_1 = "00046"; // 方向盘1档加热
    String STEERING_WHEEL_HEAT_2 = "00047"; // 方向盘2档加热
    String AIR_TEMPERATURE = "00049"; // 变更空调温度
    String WINDOW_CLOSE = "00050"; // 车窗全关
    String WINDOW_OPEN = "00051"; // 车窗全开
    String WINDOW_VENT = "00052"; // 车窗通风
}
