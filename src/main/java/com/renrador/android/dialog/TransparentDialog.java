/*
 * Dialog with no title bar and a transparent window background, so only the content view's own
 * drawing is visible.
 */
package com.renrador.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

public class TransparentDialog extends Dialog {

    public TransparentDialog(Context context) {
        super(context);
        // Every constructor requests no title, because the feature must be set before the content
        // view is.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public TransparentDialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    protected TransparentDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on creation, after the constructor, replacing the themed background with a
        // transparent one.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
}
