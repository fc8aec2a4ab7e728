/*
 * Launches the login screen once inside Robolectric against a locally started server and reports
 * what it shows, without asserting anything. start() owns the server from start to stop and does
 * the setup, drawing and file output, while printTexts walks the finished view tree.
 */
package com.renrador.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrador.android.activity.LoginActivity;
import com.renrador.android.utils.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the host's part only. Starts the stand-in server on 127.0.0.1, points both server
 * addresses at it, launches the launcher activity under Robolectric, prints the first screen's texts and
 * writes its screenshot to target/login-screen.png. Run it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // A -Dport=N system property fixes the port; without it 0 is passed to
        // StandInServer.start.
        StandInServer server = StandInServer.start(Integer.getInteger("port", 0));
        try {
            // Both addresses are stored before the activity is built, so anything its setup reads
            // from Prefs already points at this server.
            Prefs.setIp1(server.getUrl());
            Prefs.setIp2(server.getUrl());
            LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // Runs the tasks that setup queued on the main looper, so posted work has finished
            // before the screen is read.
            shadowOf(getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            System.out.println("Server: " + server.getUrl());
            printTexts(root);
            // The bitmap takes the decor view's laid-out size from setup(), and GraphicsMode
            // NATIVE is what makes draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, so a missing target folder makes
            // FileOutputStream throw.
            try (FileOutputStream out = new FileOutputStream("target/login-screen.png")) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/login-screen.png");
        } finally {
            // The server is stopped even when launching or drawing throws.
            server.stop();
        }
    }

    /**
     * Depth-first walk in child order; a view that is not VISIBLE is skipped along with its whole
     * subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint in brackets, so a blank box with hint Login prints
            // [Login], and one with no hint prints [null].
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
