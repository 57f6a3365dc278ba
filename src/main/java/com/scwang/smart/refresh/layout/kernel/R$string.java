package com.scwang.smart.refresh.layout.kernel;

/**
 * String resource used by the refresh layout kernel.
 */
public final class R$string {

    public final static int stringId;

    static {
        // Set in the static block, so this is no compile-time constant and callers never inline
        // it.
        stringId = 2131624443;
    }

}
