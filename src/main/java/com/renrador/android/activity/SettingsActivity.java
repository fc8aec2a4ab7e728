/*
 * Hosts the settings fragment and sets MaxTrack.boolSettings when it opens. While the screen is
 * resumed it checks connectivity every five seconds and shows or hides the no-internet banner.
 * onResume starts the polling and onPause stops it. Both use one lazily created main-looper
 * handler.
 */
package com.renrador.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.renrador.android.R;
import com.renrador.android.application.MaxTrack;
import com.renrador.android.fragment.SettingsFragment;
import com.renrador.android.utils.NetworkUtil;

public class SettingsActivity extends BaseActivity {
	private Handler handler;
	private TextView noInternets;
	/**
	 * Set in onResume and cleared in onPause; the runnable changes the banner only while it is
	 * true.
	 */
	private boolean fragmentIsActive = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_holder);

		TextView title = findViewById(R.id.title);
		title.setText(R.string.settings);
		noInternets = findViewById(R.id.no_internets);
		MaxTrack.boolSettings =  true;

		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.mapHolder, new SettingsFragment());
			ft.commit();
			getSupportFragmentManager().executePendingTransactions();
		}
	}

    @Override
    public void onPause() {
        super.onPause();
        fragmentIsActive = false;
        // Removing the pending callback stops the polling while the screen is paused.
        getHandler().removeCallbacks(refreshRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentIsActive = true;
        // The first check comes five seconds after resume, not at once, so the banner keeps its
        // previous state until then.
        getHandler().postDelayed(refreshRunnable, 5 * 1000);
    }

    private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			if (fragmentIsActive) {
				if(NetworkUtil.isConnectedToInternet(MaxTrack.getContext())) {
					noInternets.setVisibility(View.GONE);
					
				} else {
					noInternets.setVisibility(View.VISIBLE);
					
				}
			}

			// Removing before re-posting leaves at most one pending copy, even if run was posted
			// twice.
			getHandler().removeCallbacks(refreshRunnable);
			getHandler().postDelayed(this, 5 * 1000);
		}
	};

	/**
	 * Created on first use with the main looper, so the runnable runs on the UI thread, where it
	 * can change the banner's visibility.
	 */
	public Handler getHandler() {
		if (handler == null) {
			handler = new Handler(getMainLooper());
		}
		return handler;
	}
}
