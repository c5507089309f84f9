package com.ss.baselib.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

import com.ss.baselib.base.listener.LoadingDialogListener;

/**
 * The loading dialog: a spinner; the user cancelling it calls the listener's finish().
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Activity activity, LoadingDialogListener listener) {
        super(activity);
        setContentView(new ProgressBar(activity));
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setOnCancelListener(dialog -> listener.finish());
    }
}
