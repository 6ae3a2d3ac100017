/*
 * Defines OTA task status codes as string constants in three groups: 1xxx for task availability,
 * 2xxx for scheduling results, and 3xxx for upgrade progress and failure levels.
 */
package com.nx.isuzu.model

/**
 * The codes are Strings, not numbers, so a numeric code must be turned into text before
 * comparison, and the first digit gives its group.
 */
object OtaTaskState {
    //"1001",//有新版本
    const val TASK_HAS_NEW_VERSION = "1001"
    //"1002",//已经终止
    const val TASK_HAS_TERMINATED = "1002"
    //"1003",//已经过期
    const val TASK_HAS_EXPIRED = "1003"
    //"1004",//已经跳过
    const val TASK_HAS_SKIPPED = "1004"

    //"2001",//预约升级更新成功
    const val SCHEDULE_OK = "2001"
    //"2002",//预约升级更新失败
    const val SCHEDULE_FAILED = "2002"
    //"2003",//取消预约成功
    const val CANCEL_SCHEDULE_OK = "2003"
    //"2004"//取消预约失败
    const val CANCEL_SCHEDULE_FAILED = "2004"

    // "3001",//初始化
    const val UPGRADE_INIT = "3001"
    //"3002",//升级启动失败
    const val UPGRADE_START_FAILED = "3002"
    //"3003",//升级中
    const val UPGRADING = "3003"
    //"3004",//成功
    const val UPGRADE_OK = "3004"
    //"3005",//终止
    const val UPGRADE_TERMINATED = "3005"
    //"3006",//低级报错
    const val UPGRADE_FAILED_LOW = "3006"
    //"3007",//中级报错
    const val UPGRADE_FAILED_MEDIUM = "3007"
    //"3008"//高级报错
    const val UPGRADE_FAILED_HIGH = "3008"


}
