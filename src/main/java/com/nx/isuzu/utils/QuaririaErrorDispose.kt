package com.nx.isuzu.utils

import com.quariria.key.exception.QuaririaException

/**
 * Ingeek异常事件回调错误信息解析
 */
fun QuaririaEDispose(error: QuaririaException?): String{
    // Known codes get fixed user-facing text. A null error, or any other code, falls through to
    // the SDK message, or to the generic failure text when there is no message.
    val errorMsg = when (error?.errorCode) { //错误码
        1000->{"用户手机设备处于root/hook/debug等不安全执行环境"}//禁止root设备
        3, 1006, 1011, 1012, 1013, 1014, 2024, 3103, 3104, 3105, 4002, 5114, 6304,
        8800, 8801, 8802, 8803, 8804, 8805, 8806,
        9800, 9801, 9802, 9803, 9804, 9805, 9806, 9807, 9808, 9809, 9999->{"蓝牙钥匙操作失败，请尝试重新操作"}//蓝牙钥匙操作失败
        4000->{"当前手机设备处于无可用网络连接，或者弱网情况下"}//网络差
        2000->{"用户授权钥匙已下载使用，不能重复分享"}//钥匙已被接收，不能重复分享
        else -> {
            error?.errorMsg?.toString() ?: "蓝牙钥匙操作失败，请尝试重新操作"//其余异常直接返回错误信息
        }
    }

    // The raw error details are logged next to the mapped text, so the original code stays
    // traceable.
    BluetoothFeatureHelper.logDebug(
        "QuaririaEDispose",
        BluetoothFeatureHelper.buildQuaririaErrorDebugInfo(error) +
            ", mappedMessage=" + errorMsg
    )
    return errorMsg
}
