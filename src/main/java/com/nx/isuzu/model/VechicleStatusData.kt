package com.nx.isuzu.model

/*
  车辆数据状态信息实体类
 */

data class VechicleStatusData(
    // 基本数据
    var emsScr: String? = null,                     //  发动机尾气触发计数（整数）
    var scrEndurMileage: String? = null,            //  发动机尾气触发距离（千米）
    var engineStatus: String? = null,               //  发动机状态 0=启动、1=关闭
    var acControlType: String? = null,              //  A/C开关  0 = 关闭，1 = 打开， N/A
    var acRemoteControlType: String? = null,        // 遥控空调状态：0 = 空调 OFF 或关闭，1= 空调 ON
    var cumulativeOil: String? = null,              // 总油耗 单位：L / 100km
    var remoteStartStatus: String? = null,          // 远程启动引擎控制 0 = OFF,1 = ON
    var startRequest: String? = null,               // 远程启动时请求, 0 = OFF,1 = 请求远程启动发动机
    var startRequestValid: String? = null,          // 启动引擎遥控请求有效或无效, 0 =无效, 1 = 有效
    var remotePowerStatus: String? = null,          // 车辆电源（ACC）遥控状态。 0 = 车辆电源（ACC）被遥控 ON、 1 = 车辆电源（ACC）被遥控 OFF
    var remoteStartFailCode: String? = null,        // 远程启动引擎故障代码, 0 = 正常无故障, 1~3 = 故障
    var residueMinute: String? = null,              // ISG_停止倒计时时间 分钟 数据为 0 ~ 255
    var residueSecond: String? = null,              // ISG_停止倒计时时间 秒 数据为 0 ~ 255
    var remoteMode: String? = null,                 // 远程工作模式 0 = 其他(无模式) 1= MCU 模式 2 =怠速 3 = 尾气
    var handBrake: String? = null,                  // 手刹状态  0 =释放     1 =拉起
    var oilInfo: String? = null,                    // 燃油预警 0 =无警报     1 =低油油量少于5升

    // 门锁信息
    var odometerValue: String? = null,              //  车辆总行驶里程，(小数点后一位），单位为（km)
    var odometerValueValid: String? = null,         // 信号有效性 3 - Valid / 0 - Invalid 单位：无
    var driverDoorOpenStatus: String? = null,       // 主驾车门 0 = 门开 1 = 门关
    var passengerDoorOpenStatus: String? = null,
    var lrDoorOpenStatus: String? = null,
    var rrDoorOpenStatus: String? = null,
    var luggageDoor: String? = null,                // 行李箱门（货车为货厢门） 0 = 门关闭 1 = 门打开
    var engineDoor: String? = null,
    var driverDoorLockStatus: String? = null,       // 主驾锁锁闭状态 0 = 上锁 1 = 解锁
    var passengerDoorLockStatus: String? = null,    // 副驾锁锁闭状态 0 = 上锁  1 = 解锁
    var lrDoorLockStatus: String? = null,
    var rrDoorLockStatus: String? = null,
    var luggageLock: String? = null,                //  行李箱门（货车为货厢门）锁锁闭状态1 = 解锁 0 = 上锁
    var lowBeamStatus: String? = null,              // 近光灯
    var positionLightStatus: String? = null,        // 位置灯
    var frontFogLampStatus: String? = null,         // 前雾灯
    var rearFogLampStatus: String? = null,          // 后雾灯
    var doorWindowStatus: String? = null,           // 车厢门状态 0 = 门关闭 1 = 门打开

    // 防盗报警
    var lastLocak: String? = null,                  // 最后锁车方式 0 = 无此信息/无锁车 1 = 自动锁车 2 = MP锁车 3 = 刷卡 4 = 按钥匙锁车 5 = 遥控锁车
    var highBeamStatus: String? = null,             // 远光灯
    var protectStatus: String? = null,              // 防盗状态 0 = ON 1 = OFF
    var keyStatusSign: String? = null,              // 点火钥匙 1 = 钥匙插入点火锁芯内 0 = 钥匙没有插入点火锁芯 / 插入其他端口 数据为 0 ~ 1
    var doorRespond: String? = null,                // 门控器应答状态 0 = 响应门控器指令
    var flashLightRespond: String? = null,          // 闪灯状态 0 = 开灯 1 = 关灯

    // TPMS
    var meterEndurMileage: String? = null,          // 仪表累计里程（千米）-->精确到整数
    var tyreLowTensionStatus: String? = null,       // 补胎指示灯状态 0 = OFF 1 = 闪烁
    var tyreHightTensionStatus: String? = null,     //  轮胎低压警告指示灯 0 = OFF 1 = 闪烁
    var tyreHightTemperatureStatus: String? = null, // 轮胎高温警告 0 = 正常 1 = 高温
    var lfTyreTag: String? = null,                  // 左前轮 0 = 正常 1 = 轮胎压力过低
    var rfTyreTag: String? = null,                  //  右前轮 0 = 正常 1 = 轮胎压力过低
    var lrTyreTag: String? = null,                  // 左后轮 0 = 正常 1 = 轮胎压力过低
    var rrTyreTag: String? = null,                  // 右后轮 0 = 正常 1 = 轮胎压力过低
    var tyreInfo: String? = null,                   //  压力监测系统故障警告指示灯 0 = ON 1 = OFF
    var tyrePressure: String? = null,               // 轮胎气压（cPa）--》 kpa
    var tyreTemperature: String? = null,            //  轮胎气温(℃）--》℃ 整数

    // 车窗
    var windowExcuteType: String? = null,           // 车窗执行状态 0 = 闲置 1 = 向上移动 2 = 向下移动 3 = 保留
    var windowExcuteStatus: String? = null,        //  车窗操作结果
    var lfWindowPosition: String? = null,           //左前门窗位置 >0 = 车窗开启 1% ~ 100%
    var rfWindowPosition: String? = null,           //右前门窗位置
    var lrWindowPosition: String? = null,           //左后门窗位置
    var rrWindowPosition: String? = null,           //右后门窗位置
    var sunrootPositionStatus: String? = null,      // 天窗位置状态（不带防夹功能） >0 = 位置信息 1% ~ 100%
    var sunrootStatus : String? = null,                 //  天窗状态执行标志位 0 = 闲置 1 = 天窗移动至打开位置 2 = 天窗移动至关闭的位置 3 = 天窗向上移动(排风) 4 = 天窗向下移动(排风)
    var sunshadePositionStatus: String? = null,     // 遮阳板位置状态 >0 = 遮阳板位置信息 1% ~ 100%
    var sunshadeStatus : String? = null,            // 遮阳板状态执行标志位  0 = 闲置 1 = 遮阳板移动至打开位置 2 = 遮阳板移动至关闭位置
    var oliLitre: String? = null                    //  油箱油量体积（升）单位：L

)
