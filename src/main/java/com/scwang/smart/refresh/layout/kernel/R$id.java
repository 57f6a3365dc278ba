package com.scwang.smart.refresh.layout.kernel;

/**
 * View id resource used by the refresh layout kernel.
 */
public final class R$id {

    public final static int viewId;

    static {
        // Assigning in the static block keeps this from being a compile-time constant, so callers
        // read it at runtime.
        viewId = 2131231351;
    }

}
