/*
 * Contract for SE registration, returning an int status.
 */
package cn.com.talvevo.iot.v2x;

public interface V2XSeRegInterface {
    int seReg();
}
