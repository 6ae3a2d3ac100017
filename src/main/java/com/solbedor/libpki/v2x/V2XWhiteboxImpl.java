/*
 * Lazily created singleton that passes each bean call unchanged to JitbeanLibrary's native
 * instance. get_bean fills the given reference with a bean pointer, drop_bean releases that
 * pointer, and set_current_bean_num selects which bean is worked on.
 */
package com.solbedor.libpki.v2x;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

public class V2XWhiteboxImpl implements V2XWhiteboxInterface {
    private V2XWhiteboxImpl() {}

    public static V2XWhiteboxInterface getInstance() {
        return WhiteboxImplHolder.whiteBox;
    }

    private static class WhiteboxImplHolder {
        public static V2XWhiteboxImpl whiteBox = new V2XWhiteboxImpl();
    }

    @Override
    public void get_bean(PointerByReference ppBean) {
        JitbeanLibrary.INSTANCE.get_bean(ppBean);
    }

    @Override
    public void drop_bean(Pointer pBean) {
        JitbeanLibrary.INSTANCE.drop_bean(pBean);
    }

    @Override
    public void set_current_bean_num(String current_bean_num) {
        JitbeanLibrary.INSTANCE.set_current_bean_num(current_bean_num);
    }
}
