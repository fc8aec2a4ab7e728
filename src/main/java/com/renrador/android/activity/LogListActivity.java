/*
 * Lists the .txt log files kept in the "mt" directory on external storage and shares the one the
 * user taps. countFiles rebuilds two parallel lists: strings holds the displayed name and size,
 * and files holds the matching File objects. The list is rebuilt on creation and again after any
 * activity result. Each rebuild first trims the directory to at most 15 entries.
 */
package com.renrador.android.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.renrador.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LogListActivity extends BaseActivity {
    private static final String TAG = "LogListActivity";
    private ListView list;
    private boolean isWorking;
    private List<CharSequence> strings;
    private List<File> files;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before the content view is set, so this comes
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_activity);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        list = findViewById(android.R.id.list);

        initListView();
    }


    /**
     * Rebuilds both lists and installs a fresh adapter, so the rows match the directory as it is
     * now.
     */
    public void initListView() {
        countFiles();

        SelectionAdapter adapter = new SelectionAdapter(this, R.layout.row_log_list, R.id.textView, strings);
        list.setAdapter(adapter);
        // A row's position is also its index in files, because countFiles appends to strings and
        // files together.
        list.setOnItemClickListener((adapterView, view, position, id) -> {

            shareLogFile(position);

        });
    }

    private void shareLogFile(int position) {
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);

            // With no log files, the user gets a toast instead of the share chooser.
            if (files.size() == 0) {
                Toast.makeText(this, "no logs to send", Toast.LENGTH_SHORT).show();

            } else {
                // The path is rebuilt from the file name in the same "mt" directory that
                // countFiles listed.
                String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mt/" + files.get(position).getName();
                Log.d(TAG, "shareApp: " + filePath);
                File file = new File(filePath);
                Log.d(TAG, "shareApp: " + file);

                // If the file has been removed since the list was built, nothing happens.
                if (file.exists()) { // check if file exists
                    intent.setType("application/pdf");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filePath));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...");
                    intent.putExtra(Intent.EXTRA_TEXT, "Sharing File...");

                    startActivity(Intent.createChooser(intent, "Share File"));
                }

            }


        } catch (Exception ignored) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        initListView();
    }

    /**
     * Reads the "mt" directory. When it has more than 15 entries, the ones from index 15 on, in
     * the order listFiles returns them, are deleted; that count covers every entry, not only .txt
     * files. The directory is then read again and the displayed list is built from the .txt files
     * only.
     */
    private void countFiles() {
        final File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/mt/");
        File[] list = file.listFiles();
        // listFiles returns null when the directory is missing or cannot be read; an empty array
        // then stands in for it, giving an empty list.
        if (list == null) {
            list = new File[0];
        }
        if (list.length > 15) {
            for (int i = 15; i < list.length; i++) {
                list[i].delete();
            }
            // Read again after the deletes, so deleted files do not show up.
            list = file.listFiles();
            if (list == null) {
                list = new File[0];
            }
        }
        if (strings == null)
            strings = new ArrayList<CharSequence>();
        else
            strings.clear();
        files = new ArrayList<File>();

        for (final File item : list) {
            if (item.getAbsolutePath().endsWith(".txt")) {
                // The size uses 1024 steps, each with one decimal. 1536 bytes gives "1.5 Kb",
                // 3145728 gives "3.0 Mb", and exactly 1024 bytes stays "1024.0 B" because the test
                // is strictly greater. String.format uses the default locale, so the decimal mark
                // may be a comma.
                float size = Float.parseFloat(String.valueOf(item.length()));
                String measure;
                if (size > 1024) {
                    float kb = size / 1024;
                    if (kb > 1024) {
                        measure = String.format("%.1f", size / (1024 * 1024)) + " Mb";
                    } else {
                        measure = String.format("%.1f", kb) + " Kb";
                    }
                } else {
                    measure = String.format("%.1f", size) + " B";
                }

                // The row shows the file name on the first line and the size in grey on the
                // second.
                strings.add(Html.fromHtml(item.getName() + "<br/>" + String.format("<font color=\"%s\">%s</font>", "#888888", measure)));

                files.add(item);
            }
        }
    }

    private class SelectionAdapter extends ArrayAdapter<CharSequence> {

        SelectionAdapter(Context pContext, int pTextViewResourceId, int textViewId, List<CharSequence> pStrings) {
            super(pContext, pTextViewResourceId, textViewId, pStrings);
        }

        @Override
        public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
            View view = super.getView(pPosition, pConvertView, pParent);


            // Every row gets the same background color, whatever its position or state.
            view.setBackgroundResource(R.color.profile_view_btn);

            return view;
        }

    }


}
