/*
 * Exercises the settings screen, the log list and push registration through Robolectric activities
 * built from captured intents. A button starts another activity; the test pulls that intent from
 * the shadow, builds the target activity itself and acts on it. For settings, the test then feeds
 * an OK or cancelled result back to the caller with receiveResult. restartPrompt and
 * findRestartPrompt look for the settingsChangedRestart alert among all shown dialogs, so the
 * prompt can only be found after the result arrives. Side effects are read straight from Prefs,
 * the default SharedPreferences and external storage.
 */
package com.renrador.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.jakewharton.processphoenix.ProcessPhoenix;
import com.renrador.android.activity.LogListActivity;
import com.renrador.android.activity.LoginActivity;
import com.renrador.android.activity.SettingsActivity;
import com.renrador.android.gcm.GcmHelper;
import com.renrador.android.utils.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3 settings, J4 logs, J5 push registration. */
public class SettingsAndLogsTest extends AppTest {

    @Test
    public void settingsFromTheLoginScreenAreSavedAndOfferARestart() {
        LoginActivity login = startLogin();
        login.findViewById(R.id.settings).performClick();
        // Settings is started for a result; its intent is reused later to deliver that result back
        // to the login screen.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), started.intent.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
        EditText first = settings.findViewById(R.id.first_api);
        EditText second = settings.findViewById(R.id.second_api);
        EditText interval = settings.findViewById(R.id.updateInterval);
        ToggleButton push = settings.findViewById(R.id.toggleButton);
        Spinner language = settings.findViewById(R.id.spinnerLanguage);
        assertEquals(server.getUrl(), first.getText().toString());
        assertEquals(server.getUrl(), second.getText().toString());
        assertEquals("30", interval.getText().toString());
        assertTrue(push.isChecked());
        assertEquals(1, language.getSelectedItemPosition()); // ru, the default

        first.setText("http://10.0.0.1:81");
        second.setText("http://10.0.0.2:82");
        interval.setText("15");
        push.setChecked(false);
        // Spinner position 0 must be stored as locale "en", while position 1 is the default ru.
        language.setSelection(0);
        settings.findViewById(R.id.button).performClick();

        // Push and locale live in the default SharedPreferences rather than behind Prefs getters,
        // so they are read there directly.
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(settings);
        assertEquals("http://10.0.0.1:81", Prefs.getIp1());
        assertEquals("http://10.0.0.2:82", Prefs.getIp2());
        assertEquals(15, Prefs.getUpdateInterval());
        // The default of true in getBoolean makes the assert fail if the key was never written.
        assertFalse(defaults.getBoolean("push", true));
        assertEquals("en", defaults.getString("locale", ""));
        // Saving finishes the screen with RESULT_OK, which is the result the caller's restart
        // prompt reacts to.
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        // Logged out, "yes" restarts the process into the login screen.
        restartPrompt(login, started.intent).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the restart work; ProcessPhoenix's activity must then be the
        // next one started on the application.
        shadowOf(getMainLooper()).idle();
        Intent rebirth = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(ProcessPhoenix.class.getName(), rebirth.getComponent().getClassName());
    }

    @Test
    public void anEmptyIntervalKeepsTheSavedOneAndTheRestIsSaved() {
        // Built without an intent; the interval is emptied while push is switched off.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.updateInterval)).setText("");
        ((ToggleButton) settings.findViewById(R.id.toggleButton)).setChecked(false);
        settings.findViewById(R.id.button).performClick();
        // An empty interval keeps the stored 30 instead of failing the save, while the push
        // setting and the OK result still go through.
        assertEquals(30, Prefs.getUpdateInterval());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("push", true));
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }

    @Test
    public void settingsFromTheLeftMenuOfferARestartOnlyWhenSaved() {
        MainActivity main = startMain(logIn("demo", "demo"));
        menu(main, R.id.mSettings);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), started.intent.getComponent().getClassName());

        // Left without saving: no prompt.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertNull(findRestartPrompt(main));

        // Logged in, "yes" starts the login screen again.
        restartPrompt(main, started.intent).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logged in, the positive button opens LoginActivity instead of restarting the process as
        // it does from the login screen.
        waitFor(() -> startedBy(main) != null);
        assertEquals(LoginActivity.class.getName(), startedBy(main).getComponent().getClassName());
    }

    @Test
    public void sendLogsListsTheLogFilesWithSizesAndATapSharesThatFile() throws Exception {
        // Log files live in an "mt" folder on external storage; an older file of 9 bytes is
        // written before logging in.
        File dir = new File(Environment.getExternalStorageDirectory(), "mt");
        dir.mkdirs();
        File old = new File(dir, "2020-01-01.txt");
        Files.write(old.toPath(), "old entry".getBytes(StandardCharsets.UTF_8));
        logIn("demo", "demo"); // ClientLogger writes today's file
        // Today's file name is yyyy-MM-dd.txt in the default zone, and logging in must have
        // written the LoginUserSuccess entry into it.
        File today = new File(dir, new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt");
        assertTrue(new String(Files.readAllBytes(today.toPath()), StandardCharsets.UTF_8).contains("LoginUserSuccess"));

        Prefs.saveUserHash(""); // logged out again: the login screen shows
        LoginActivity login = startLogin();
        login.findViewById(R.id.sendLogs).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(LogListActivity.class.getName(), next.getComponent().getClassName());

        LogListActivity logs = Robolectric.buildActivity(LogListActivity.class, next).setup().get();
        ListView list = logs.findViewById(android.R.id.list);
        // Row order is not fixed, so the old file's row is found by name. Its 9 bytes show as "9.0
        // B" or "9,0 B" depending on the locale's decimal sign.
        assertEquals(2, list.getCount());
        int oldRow = list.getItemAtPosition(0).toString().startsWith(old.getName()) ? 0 : 1;
        assertTrue(list.getItemAtPosition(oldRow).toString().matches("2020-01-01\\.txt\n9[.,]0 B"));
        assertTrue(list.getItemAtPosition(1 - oldRow).toString().startsWith(today.getName() + "\n"));

        // The second row shares its own file.
        File second = list.getItemAtPosition(1).toString().startsWith(old.getName()) ? old : today;
        shadowOf(list).performItemClick(1);
        Intent chooser = shadowOf(logs).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream Uri's path must equal the file's absolute path.
        assertEquals(second.getAbsolutePath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void loginScreenRegistersForPushOnceAndStoresTheId() {
        // The registration id is kept in preferences named after MainActivity's simple name, under
        // GcmHelper.PROPERTY_REG_ID.
        SharedPreferences gcm = RuntimeEnvironment.getApplication()
                .getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        startLogin();
        // Registration is asynchronous, so the test polls until the stored id is non-empty.
        waitFor(() -> !gcm.getString(GcmHelper.PROPERTY_REG_ID, "").isEmpty());
        String id = gcm.getString(GcmHelper.PROPERTY_REG_ID, "");

        // The next start keeps the stored id instead of registering again.
        startLogin();
        // settle(200) gives a second registration time to happen; the id staying equal shows that
        // none replaced it.
        settle(200);
        assertEquals(id, gcm.getString(GcmHelper.PROPERTY_REG_ID, ""));
    }

    /** Returns the settings activity's OK result to the activity and the "restart?" prompt it shows. */
    private static AlertDialog restartPrompt(Activity activity, Intent settings) {
        // Delivers RESULT_OK as if settings had been saved, which is what makes the prompt appear.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        AlertDialog prompt = findRestartPrompt(activity);
        assertNotNull(prompt);
        return prompt;
    }

    /**
     * Matches only a showing AlertDialog whose message equals settingsChangedRestart, and returns
     * null when none is up. String.valueOf keeps a dialog with a null message from throwing.
     */
    private static AlertDialog findRestartPrompt(Activity activity) {
        String message = activity.getString(R.string.settingsChangedRestart);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()
                    && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }
}
