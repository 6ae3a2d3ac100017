package com.solbedor.libpki.v2x;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

/**
 * get_bean acquires a BEAN connection resource and drop_bean releases it, so every successful get
 * needs a matching drop.
 */
public interface V2XWhiteboxInterface {
    /*
    * 函数功能：获取BEAN连接资源
    *
    * 参数：
    *   ppBean	      	(OUT, NONULL) 指向BEAN指针的指针
    *
    * 返回值：
    *   无
    */
    void get_bean(PointerByReference ppBean);

    /*
     * 函数功能：释放BEAN连接资源
     *
     * 参数：
     *   pBean	      	(IN) 指向BEAN的指针
     *
     * 返回值：
     *	无
     */
    void drop_bean(Pointer pBean);

    /*
     * 函数功能：选取操作的bean
     *
     * 参数：
     *   current_bean_num	(IN) 当前选择bean字符
     *
     */
    void set_current_bean_num(String current_bean_num);
}
