/*
 * Common base for the app's fragments. It keeps the attaching activity, applies the locale before
 * creation, builds a FragmentHelper over the child fragment manager, and opens a DatabaseHelper
 * lazily. The loading, toast and alert helpers forward to the host BaseActivity or build dialogs,
 * and each one skips its work when no activity is attached. Resuming inside MainActivity hides
 * that activity's right menu, and isAlive reports whether the fragment is attached, for use by
 * callbacks.
 */
package com.renrador.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.renrador.android.MainActivity;
import com.renrador.android.R;
import com.renrador.android.activity.BaseActivity;
import com.renrador.android.application.MaxTrack;
import com.renrador.android.callback.IDeadable;
import com.renrador.android.database.DatabaseHelper;
import com.renrador.android.utils.FragmentHelper;

public class BaseFragment extends Fragment implements IDeadable {

    protected FragmentHelper fragmentHelper;
    private Activity activity;
    private DatabaseHelper database;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored for getMainActivity; onDetach does not clear it, unlike getActivity(), which
        // isAlive uses.
        this.activity = activity;
    }

    public MainActivity getMainActivity() {
        return (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the locale is set before any of the fragment's own
        // creation steps.
        MaxTrack.setLocale(getActivity());
        super.onCreate(savedInstanceState);
        createFragmentHelper();
    }

    protected DatabaseHelper getDatabaseHelper() {
        // Created on first use and reused afterwards; this class never closes it.
        if (database == null) {
            database = new DatabaseHelper(getActivity());
        }
        return database;
    }

    private FragmentHelper createFragmentHelper() {
        // Child fragment manager, so any fragments the helper manages are nested inside this one.
        return fragmentHelper = new FragmentHelper(getChildFragmentManager());
    }

    protected void showLoading(boolean value) {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            // Passes the localized loading text to the activity's loading display.
            activity.showLoading(activity, value, getString(R.string.loading));
        }
    }

    private BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    protected void hideLoading() {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.hideLoading();
        }
    }

    public void toast(String message) {
        try {
            // Any failure, such as a missing context, is printed rather than thrown.
            Toast.makeText(getMainActivity(), message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void alertShow(String msg) {
        if (getActivity() != null) {
            AlertDialog.Builder errorDialog = new AlertDialog.Builder(getActivity());
            errorDialog.setMessage(msg);
            errorDialog.setPositiveButton(R.string.ok, null);
            errorDialog.show();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The type check avoids a ClassCastException in getMainActivity when the host is another
        // activity.
        if (getActivity() instanceof MainActivity) {
            getMainActivity().getRightMenuController().setVisibility(false);
        }
    }

    @Override
    public boolean isAlive() {
        // True only while the fragment is attached to an activity.
        return getActivity() != null;
    }
}
