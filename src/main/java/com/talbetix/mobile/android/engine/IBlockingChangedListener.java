package com.talbetix.mobile.android.engine;

/**
 * Callback contract for a change in blocking state, taking no arguments.
 */
public interface IBlockingChangedListener {
    void onBlockingChange();
}
