/*
 * Gives every screen in the app the same startup and lifecycle handling, and the shared helpers
 * the other activities use. onCreate locks the orientation when the portrait_only resource says
 * so, sets the locale, registers the activity with MaxTrack and builds the FragmentHelper.
 * onResume and onPause switch MaxTrack.context between this activity and the application context,
 * and flip the alive flag that isAlive reports. showLoading and hideLoading share one
 * progressDialog field, so only one loader is ever held. onActivityResult offers to restart the
 * app after settings change.
 */
package com.renrador.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jakewharton.processphoenix.ProcessPhoenix;
import com.renrador.android.R;
import com.renrador.android.application.MaxTrack;
import com.renrador.android.callback.IDeadable;
import com.renrador.android.dialog.TransparentNoDimDialog;
import com.renrador.android.utils.FragmentHelper;
import com.renrador.android.utils.Prefs;

public class BaseActivity extends FragmentActivity implements View.OnClickListener, IDeadable {
    /**
     * Holds only the most recent loader; hideLoading dismisses it but leaves the reference set, so
     * a later hideLoading dismisses the same dialog again.
     */
    private Dialog progressDialog;
    /**
     * True only between onResume and onPause; callers use it through isAlive to check that the
     * screen is in the foreground before touching the UI.
     */
    private boolean alive;

    protected FragmentHelper fragmentHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Requested before super.onCreate, so the orientation is already fixed when the window is
        // first set up.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Both run before super.onCreate, so a subclass reaches its own setup only after the
        // locale and current activity are recorded.
        MaxTrack.setLocale(this);
        MaxTrack.setCurrentActivity(this);
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, so the support fragment manager exists; getFragmentHelper
        // returns null if it is called before this point.
        createFragmentHelper();
    }

    private FragmentHelper createFragmentHelper() {
        fragmentHelper = new FragmentHelper(getSupportFragmentManager());
        return fragmentHelper;
    }

    public FragmentHelper getFragmentHelper() {
        return fragmentHelper;
    }

    /**
     * Returns the fragment already added under tag, or else a new instance made through its
     * no-argument constructor. If that reflective call fails, the result is null. The cast is
     * unchecked, so a tag that belongs to a fragment of another class only fails with
     * ClassCastException at the caller.
     */
    public <T extends Fragment> T getFragment(Class<T> fragmentClass, String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            try {
                fragment = fragmentClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return (T) fragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A paused activity is never left as the shared context: onPause swaps it for the
        // application context.
        MaxTrack.context = this;
        alive = true;

    }

    @Override
    protected void onPause() {
        super.onPause();
        MaxTrack.context = this.getApplicationContext();
        alive = false;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Takes a View so that a layout can name it directly as a click handler.
     */
    public void backPressed(View v) {
        onBackPressed();
    }

    public void showLoading(Activity activity, boolean isCancelable) {
        showLoading(activity, isCancelable, getString(R.string.loading));
    }

    public void showLoading(Activity activity, boolean isCancelable, String message) {
        // A loader still up for an earlier request is closed first: only the newest one is kept.
        hideLoading();
        progressDialog = new TransparentNoDimDialog(activity);
        progressDialog.setCancelable(isCancelable);
        // A touch outside never closes the loader; the back key closes it only when isCancelable
        // is true.
        progressDialog.setCanceledOnTouchOutside(false);
        View view = getLayoutInflater().inflate(R.layout.loader, null);
        progressDialog.setContentView(view);
        progressDialog.show();
    }

    public void hideLoading() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A user counts as logged in when the stored user hash is not empty.
     */
    private boolean isLoggedIn() {
        if ("".equals(Prefs.getUserHash())) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 123 that comes back with RESULT_OK asks whether to restart; any other
        // result is ignored.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            AlertDialog.Builder alb = new AlertDialog.Builder(BaseActivity.this);
            alb.setMessage(R.string.settingsChangedRestart);
            alb.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Both branches open LoginActivity. With a stored hash it is started in the
                    // current process; without one, ProcessPhoenix restarts the whole process into
                    // it.
                    if (isLoggedIn()) {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        BaseActivity.this.startActivity(intent);
                    } else {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        ProcessPhoenix.triggerRebirth(getApplicationContext(), intent);
                    }
                }
            });
            alb.setNegativeButton(R.string.notNow, null);
            alb.show();
        }
    }

    @Override
    public boolean isAlive() {
        return alive;
    }
}
