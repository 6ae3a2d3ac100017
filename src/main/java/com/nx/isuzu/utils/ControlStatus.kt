/*
 * Vehicle controls, each carrying the label that selectedLabel shows when it is selected.
 */
package com.nx.isuzu.utils

enum class ControlStatus(val label: String) {
    ENGINE("发动机已启动"),
    LOCK("车锁已开"),
    WINDOW("车窗已开"),
    TRUNK("后备箱已开")
}
