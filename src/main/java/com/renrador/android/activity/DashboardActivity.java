/*
 * Shows the dashboard for one car. The title is the car's name, looked up in the local database by
 * the carId extra. DashboardActivityFragment is added into mapHolder and gets all the intent
 * extras as its arguments.
 */
package com.renrador.android.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.renrador.android.R;
import com.renrador.android.database.HelperFactory;
import com.renrador.android.fragment.DashboardActivityFragment;
import com.renrador.android.model.Car;

import java.sql.SQLException;

public class DashboardActivity extends BaseActivity {

    private DashboardActivityFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_holder_x);

        TextView title = findViewById(R.id.title);

        // A missing extra yields 0. The car is then looked up under id 0.
        Integer carId = getIntent().getIntExtra("carId", 0);

        if (carId != null) {
            try {
                Car car = HelperFactory.getHelper().getCarDao().queryForId(carId);
                // No stored car (no id given, or an unknown one): the title stays empty.
                if (car != null) {
                    title.setText(car.getName());
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it itself, so adding it again would put a second copy in mapHolder, and the
        // field stays null.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            fragment = new DashboardActivityFragment();
            fragment.setArguments(getIntent().getExtras());
            ft.add(R.id.mapHolder, fragment);
            ft.commit();
            // Runs the commit at once, so the fragment is attached before onCreate returns.
            getSupportFragmentManager().executePendingTransactions();
        }
    }
}
