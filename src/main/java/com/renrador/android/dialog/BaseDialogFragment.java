/*
 * Base for dialog fragments: it opens one DatabaseHelper lazily on the first getDatabaseHelper
 * call, closes it in onDestroy, and exposes the host activity cast to MainActivity.
 */
package com.renrador.android.dialog;

import androidx.fragment.app.DialogFragment;

import com.renrador.android.MainActivity;
import com.renrador.android.database.DatabaseHelper;

public class BaseDialogFragment extends DialogFragment {

    private DatabaseHelper database;

    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    protected DatabaseHelper getDatabaseHelper() {
        if (database == null) {
            database = new DatabaseHelper(getActivity());
        }
        return database;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when no subclass ever asked for the helper, so there is nothing to close.
        if (database != null) {
            database.close();
        }
    }
}
