/*
 * Maps appeal reasons to the string codes "1" to "5", and NONE carries "-1".
 */
package com.nx.isuzu.model

enum class AppealTypel(val type: String) {
    CONTACT_NUMBER_EMPTY("1"),
    CONTACT_NUMBER_NOT_MATCH("2"),
    VEHICLE_IDENTITY_NOT_MATCH("3"),
    VEHICLE_IS_BOUND("4"),
    VEHICLE_IS_REAL_NAME_BOUND("5"),
    NONE("-1"),
}
