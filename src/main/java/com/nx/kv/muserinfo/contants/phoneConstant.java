/*
 * String constants whose values each equal their field name, kept together as one fixed set of
 * type codes.
 */
package com.nx.kv.muserinfo.contants;

public class phoneConstant {
    public static final String LOGIN = "LOGIN";
    public static final String ADD_VEHICLE = "ADD_VEHICLE";
    public static final String UPDATE_PHONE = "UPDATE_PHONE";
    public static final String RESET_SECURITY_CODE = "RESET_SECURITY_CODE";
    public static final String PLAT_BIND = "PLAT_BIND";
    public static final String UNBIND_VEHICLE = "UNBIND_VEHICLE";
}
