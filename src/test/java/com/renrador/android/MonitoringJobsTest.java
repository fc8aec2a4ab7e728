package com.renrador.android;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.Marker;
import com.renrador.android.fragment.MonitoringMapFragment;
import com.renrador.android.utils.Prefs;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MonitoringJobsTest extends AppTest {

    @Test
    public void explore() {
        MainActivity main = startMain(logIn("demo", "demo"));
        Fragment f = main.getSupportFragmentManager().findFragmentByTag("mapDetails");
        System.out.println("FRAG " + f + " resumed=" + f.isResumed() + " same=" + (f == main.getMapFragment()));
        waitFor(() -> MonitoringMapFragment.googleMap != null && MonitoringMapFragment.googleMap.getMarkers().size() > 0);
        settle(300);
        for (Marker m : MonitoringMapFragment.googleMap.getMarkers()) {
            System.out.println("MARKER " + m.getPosition() + " vis=" + m.isVisible() + " rot=" + m.getRotation() + " alpha=" + m.getAlpha());
        }
        System.out.println("CAM " + MonitoringMapFragment.googleMap.getCameraPosition());
        System.out.println("TOKEN " + Prefs.getToken());
    }
}
