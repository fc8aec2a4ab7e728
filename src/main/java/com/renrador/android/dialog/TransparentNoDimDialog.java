/*
 * Dialog with no title bar and a transparent background. The first two constructors apply
 * R.style.MyDialog, and the third uses the platform default theme with the given cancel settings.
 */
package com.renrador.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.renrador.android.R;

public class TransparentNoDimDialog extends Dialog {

    public TransparentNoDimDialog(Context context) {
        // The style is passed to the Dialog constructor because a theme can only be chosen at
        // construction.
        super(context, R.style.MyDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public TransparentNoDimDialog(Context context, int theme) {
        super(context, R.style.MyDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    protected TransparentNoDimDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the window background after creation, as the transparent dialog does.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
}
