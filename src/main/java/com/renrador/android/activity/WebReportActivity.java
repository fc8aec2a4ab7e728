/*
 * Hosts a report fragment under a title taken from the intent's "title" extra. All intent extras
 * are passed on as the fragment's arguments. The fragment is created only on a fresh start; after
 * recreation the fragment manager restores it and the field here stays null.
 */
package com.renrador.android.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.renrador.android.R;
import com.renrador.android.fragment.report.WebReportFragment;

public class WebReportActivity extends BaseActivity {

    private WebReportFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_holder_x);
        ((TextView)findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));

        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            fragment = new WebReportFragment();
            fragment.setArguments(getIntent().getExtras());
            ft.add(R.id.mapHolder, fragment);
            ft.commit();
            getSupportFragmentManager().executePendingTransactions();
        }
    }
}
