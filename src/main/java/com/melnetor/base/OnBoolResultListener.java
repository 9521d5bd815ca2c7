/*
 * Callback that hands a single boolean result back to its caller.
 */
package com.melnetor.base;

public interface OnBoolResultListener {

    void onResultAttached(boolean val);
}
