/*
 * Holds a shared safe-code error message, exposed to Java as ConfirmSafeCodeBottomDialogKt.
 */
@file:JvmName("ConfirmSafeCodeBottomDialogKt")

package com.nx.isuzu.widget

const val SAFE_CODE_VALIDATION_ERROR_MESSAGE: String = "输入错误，请输入正确的安全码"
