/*
 * Opens the app. When a user hash is stored, it goes straight to MainActivity and finishes.
 * Otherwise it shows the login fragment inside a FrameLayout built in code. GCM registration runs
 * on every creation, and its errors are shown as toasts.
 */
package com.renrador.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.renrador.android.MainActivity;
import com.renrador.android.R;
import com.renrador.android.fragment.LoginFragment;
import com.renrador.android.gcm.GcmHelper;
import com.renrador.android.json.LoaderListener;
import com.renrador.android.utils.Prefs;

import java.sql.SQLException;
import java.util.Calendar;

public class LoginActivity extends BaseActivity {


    /**
     * Finishing this activity after starting MainActivity takes it off the back stack, so back
     * does not return to login.
     */
    public void goMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        LoginActivity.this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        FrameLayout frameLayout = new FrameLayout(this);
        // The id root lets fragments, this one and those started later, target this container.
        frameLayout.setId(R.id.root);
        setContentView(frameLayout);

        if (savedInstanceState == null) {

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());

            if (isLoggedIn()) {

                // Redirects at once. The transaction committed below is then empty.
                goMainActivity();

            } else {
                // getFragment reuses a fragment already tagged "login" or creates a new one.
                LoginFragment fragment = getFragment(LoginFragment.class, "login");
                transaction.add(R.id.root, fragment, "login");
            }
            transaction.commit();
            getSupportFragmentManager().executePendingTransactions();
        }

        // Registration also runs when the activity is redirecting to MainActivity. A successful
        // result is ignored.
        GcmHelper helper = new GcmHelper(this);
        helper.register(new LoaderListener() {
            @Override
            public void onError(Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object o) throws SQLException {

            }

        });
    }

    private boolean isLoggedIn() {
        if ("".equals(Prefs.getUserHash())) {
            return false;
        } else {
            return true;
        }
    }

}
