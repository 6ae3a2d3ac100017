/*
 * Defines int command codes as constants on an annotation type, covering 0x01 through 0x27 with
 * each value used exactly once.
 */
package com.nx.isuzu.utils;

public @interface CmdAnnotation {
    int START_ENGINE = 0x01;
    int STOP_ENGINE = 0x02;
    int LOCK_DOOR = 0x03;
    int OPEN_DOOR = 0x04;
    int OPEN_TRUNK = 0x05;
    /**
     * Listed out of numeric order: 0x0B sits between OPEN_TRUNK (0x05) and AC (0x06).
     */
    int SEARCHFLASH = 0x0B;
    int AC = 0x06;
    int AUTO = 0x07;
    int DEFROST = 0x08;
    int HEAT = 0x09;
    int REFRIGERATION = 0x0A;
    int DETAIL = 0x0C;
    int DOWN_WINDOW = 0x0D;
    int UP_WINDOW = 0x0E;
    //转向盘加热
    int STEERING_WHEEL_HEAT = 0x0F;
    int STEERING_WHEEL_HEAT_0 = 0x10;
    int STEERING_WHEEL_HEAT_1 = 0x11;
    int STEERING_WHEEL_HEAT_2 = 0x12;
    //驾驶座通风
    int SEAT_VENTILATION_DRIVER = 0x13;
    int SEAT_VENTILATION_DRIVER_0 = 0x14;
    int SEAT_VENTILATION_DRIVER_1 = 0x15;
    int SEAT_VENTILATION_DRIVER_2 = 0x16;
    int SEAT_VENTILATION_DRIVER_3 = 0x17;
    //副驾驶座通风
    int SEAT_VENTILATION_FRONT = 0x18;
    int SEAT_VENTILATION_FRONT_0 = 0x19;
    int SEAT_VENTILATION_FRONT_1 = 0x1A;
    int SEAT_VENTILATION_FRONT_2 = 0x1B;
    int SEAT_VENTILATION_FRONT_3 = 0x1C;
    //主驾驶座加热
    int SEAT_HEAT_DRIVER = 0x1D;
    int SEAT_HEAT_DRIVER_0 = 0x1E;
    int SEAT_HEAT_DRIVER_1 = 0x1F;
    int SEAT_HEAT_DRIVER_2 = 0x20;
    int SEAT_HEAT_DRIVER_3 = 0x21;
    //副驾驶座加热
    int SEAT_HEAT_FRONT = 0x22;
    int SEAT_HEAT_FRONT_0 = 0x23;
    int SEAT_HEAT_FRONT_1 = 0x24;
    int SEAT_HEAT_FRONT_2 = 0x25;
    int SEAT_HEAT_FRONT_3 = 0x26;
    //空调温度设置
    int AIR_TEMPERATURE = 0x27;

}
