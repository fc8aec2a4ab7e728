/*
 * Shows a report page from a URL in a WebView and offers to share it as an image. For a static
 * report the name comes from the arguments; otherwise it comes from ReportFragment's cached
 * groups, looked up by group and report index. In parallel, an AsyncTask downloads the same URL,
 * decodes it as a bitmap and writes it as a JPEG to report.jpg in external storage, and the share
 * button sends that file as an image stream.
 */
package com.renrador.android.fragment.report;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Picture;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrador.android.R;
import com.renrador.android.fragment.BaseFragment;
import com.renrador.android.model.Report;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class WebReportFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "WebReportFragment";
    String url;
    private WebView webView;
    private ImageView ivShare;
    String response_str = "";
    String mPath;
    String html = "";
    FileOutputStream fos = null;
    private File imageFile;
    private Bitmap bitmap;
    private Picture picture;
    private FileInputStream fis = null;
    Report report;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getArguments().getString("url");

        // With staticReport present, the report is built from the id and title passed in;
        // otherwise it is taken from the group at groupId, at index position.
        if (getArguments().containsKey("staticReport")) {
            report = new Report();
            report.setId(getArguments().getInt("id"));
            report.setName(getArguments().getString("title"));
        } else {
            // The lookup happens only when the group has a non-empty report list; otherwise report
            // stays null.
            if (getMainActivity().getReportFragment().getReportGroups(getArguments().getInt("groupId")).getReportList() != null && getMainActivity().getReportFragment().getReportGroups(getArguments().getInt("groupId")).getReportList().size() != 0) {
                report = getMainActivity().getReportFragment().getReportGroups(getArguments().getInt("groupId")).getReportList().get(getArguments().getInt("position"));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_web_report, null);

        // Only the presence of the key matters here; its value is never read.
        if (getArguments().containsKey("hideActionbar")) {
            v.findViewById(R.id.include).setVisibility(View.GONE);
        }

        TextView title = v.findViewById(R.id.title);
        title.setText(report.getName());

        ivShare = v.findViewById(R.id.ivShare);
        ivShare.setOnClickListener(this);

        webView = v.findViewById(R.id.webView);
        webView.getSettings().setSupportZoom(true);
        // JavaScript and automatic window opening are enabled for the loaded page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        Log.d(TAG, "onCreateView: " + url);
        // loadUrl is posted to the view's queue, so it runs once the view is attached.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
        Log.i("urlqq", url);

        // Fixed file in the external storage root; each finished download overwrites it.
        mPath = Environment.getExternalStorageDirectory() + "/report.jpg";
        // The download runs separately from the WebView load, so the file may be missing or from
        // an earlier report when share is pressed.
        new DownloadWebView().execute(url);

        return v;
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.ivShare) {
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // Shares a file URI of the saved image. Any exception from building the intent or
                // starting the chooser is only printed.
                final Uri screenshotUri = Uri.fromFile(new File(mPath));
                intent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                intent.setType("image/*");

                startActivity(Intent.createChooser(intent, "How would you like to share?"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class DownloadWebView extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... urls) {

            // decodeStream returns null when the content is not a decodable image, such as an HTML
            // page, and then nothing is written.
            String imageURL = urls[0];
            Bitmap bitmap = null;

            // Download Image from URL
            try (InputStream input = new URL(imageURL).openStream()) {
                // Decode Bitmap
                bitmap = BitmapFactory.decodeStream(input);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The bitmap is written on the main thread in onPostExecute, at full JPEG quality
            // (100).
            if (null != bitmap) {
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(new File(mPath));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
