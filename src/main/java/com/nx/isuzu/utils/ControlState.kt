/*
 * Three-valued state of one vehicle control, with UNKNOWN beside OPEN and CLOSED.
 */
package com.nx.isuzu.utils

enum class ControlState {
    OPEN,
    CLOSED,
    UNKNOWN
}
