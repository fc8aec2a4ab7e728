package com.renrador.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renrador.android.activity.DashboardActivity;
import com.renrador.android.application.MaxTrack;
import com.renrador.android.fragment.DashboardFragment;
import com.renrador.android.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import antistatic.spinnerwheel.AbstractWheel;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class DashboardJobsTest extends AppTest {

    @Before
    public void forgetLastDashboard() {
        // Both are process-wide statics that outlive a test.
        DashboardFragment.dashboardResult = null;
        MaxTrack.boolLogOut = false;
    }

    private MainActivity main;

    private MainActivity startMain() {
        Intent intent = logIn("demo", "demo");
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("init") != null);
        return main;
    }

    private void openFromLeftMenu(int item) {
        main.onMenuButtonClicked(main.findViewById(R.id.ivLeftMenu));
        shadowOf(getMainLooper()).idle();
        main.findViewById(item).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String odometer(View root) {
        StringBuilder digits = new StringBuilder();
        for (int id : new int[]{R.id.passw_1, R.id.passw_2, R.id.passw_3, R.id.passw_4, R.id.passw_5, R.id.passw_6, R.id.passw_7}) {
            digits.append(((AbstractWheel) root.findViewById(id)).getCurrentItem());
        }
        return digits.toString();
    }

    @Test
    public void dashboardShowsTheFleetsDayAndOffersTheUpdateOnce() {
        startMain();
        openFromLeftMenu(R.id.mDashboard);
        DashboardFragment dashboard = (DashboardFragment) main.getSupportFragmentManager().findFragmentByTag("dashboard");
        View view = dashboard.getView();
        waitFor(() -> !text(view, R.id.tracks).isEmpty());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        System.out.println("tracks=" + text(view, R.id.tracks) + " stops=" + text(view, R.id.stopCount)
                + " move=" + text(view, R.id.onRoadTime) + " stop=" + text(view, R.id.stopTime)
                + " max=" + text(view, R.id.maxSpeed) + " avg=" + text(view, R.id.avgSpeed)
                + " odo=" + odometer(view) + " graph=" + ((ViewGroupHolder.first(view))));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog=" + (dialog == null ? null : shadowOf(dialog).getMessage()));
    }

    static class ViewGroupHolder {
        static CharSequence first(View view) {
            android.view.ViewGroup g = view.findViewById(R.id.graph);
            return g.getChildCount() == 0 ? "none" : g.getChildAt(0).getContentDescription();
        }
    }
}
