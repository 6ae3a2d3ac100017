/*
 * Feedback report fields; terminal and type default to 0 when omitted.
 */
package com.nx.isuzu.model

data class FeedbackBean(
	var description: String?,// 反馈信息描述
	var isUploadLog: Boolean?,// 是否上传日志
	var logUrl: String?,
	var phoneNumber: String?,
	var picUrls: List<String>?,
	var terminal: Int = 0,
	var type: Int = 0
)
