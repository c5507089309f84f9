/*
 * Called with finish() when the user cancels the loading dialog.
 */
package com.ss.baselib.base.listener;

public interface LoadingDialogListener {
    void finish();
}
