/*
 * Settings screen for the two server addresses kept in Prefs, the update interval, the push toggle
 * and the app language. The fields are filled from stored values when the view is built. The save
 * button writes every value, applies the chosen locale if it differs from the current one,
 * reinitializes TimeUtils and finishes the activity with RESULT_OK. Leaving any other way keeps
 * the RESULT_CANCELED set at creation. A nested InputFilter class limits typed integers to a
 * range.
 */
package com.renrador.android.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renrador.android.R;
import com.renrador.android.utils.Prefs;
import com.renrador.android.utils.TimeUtils;
import com.renrador.android.utils.Utility;

import java.util.Locale;

public class SettingsFragment extends BaseFragment{
    private EditText edtSecondApi, edtFirstApi;
    private ToggleButton toggleButton;
    private TextView appVersion;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // The result is canceled by default, and only the save button changes it to OK.
        getActivity().setResult(Activity.RESULT_CANCELED);
        View contentView = inflater.inflate(R.layout.fragment_settings, container, false);
        final EditText updateInteval = contentView.findViewById(R.id.updateInterval);

        toggleButton = contentView.findViewById(R.id.toggleButton);
        toggleButton.setChecked(sharedPrefs.getBoolean("push", true));

        appVersion = contentView.findViewById(R.id.appVersion);
        edtFirstApi = contentView.findViewById(R.id.first_api);
        edtFirstApi.setText(Prefs.getIp1());
        // Places the cursor after the loaded text.
        edtFirstApi.setSelection(edtFirstApi.getText().length());
        edtSecondApi = contentView.findViewById(R.id.second_api);
        edtSecondApi.setText(Prefs.getIp2());
        edtSecondApi.setSelection(edtSecondApi.getText().length());


        PackageInfo pInfo = null;
        try {
            // Reads this app's own package info to show its version name after the version label.
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appVersion.setText(getResources().getString(R.string.version) + " " + pInfo.versionName);
        updateInteval.setText(String.valueOf(Prefs.getUpdateInterval()));


        String currentLang = Utility.getAppLang();
        Spinner spinner = contentView.findViewById(R.id.spinnerLanguage);
        // getCount returns 2, so the spinner lists only positions 0 and 1, English and Russian.
        spinner.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public String getItem(int position) {
                switch (position) {
                    case 0:
                        return "English";
                    case 1:
                        return "Русский";
                    case 2:
                        return "O'zbek";

                }
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Every row is inflated fresh, without reusing convertView.
                View v = inflater.inflate(R.layout.item_language, null);
                TextView textView = v.findViewById(android.R.id.text1);
                textView.setText(getItem(position));
                return v;
            }
        });

        contentView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Addresses are trimmed before they are stored.
                String firstApi = edtFirstApi.getText().toString().trim();
                String secondApi = edtSecondApi.getText().toString().trim();

                Prefs.setIp1(firstApi);
                Prefs.setIp2(secondApi);
                // A value that is not an integer (an empty field, say) keeps the interval saved before.
                try {
                    Prefs.setUpdateInterval(Integer.parseInt(updateInteval.getText().toString()));
                } catch (NumberFormatException e) {
                }
                // commit writes synchronously, before the activity is finished below.
                sharedPrefs.edit().putBoolean("push", toggleButton.isChecked()).commit();

                // Position 0 maps to "en" and 1 to "ru"; any other position leaves the empty
                // string.
                String lang = "";
                switch (spinner.getSelectedItemPosition()) {
                    case 0:
                        lang = "en";
                        break;
                    case 1:
                        lang = "ru";
                        break;
                }

                sharedPrefs.edit().putString("locale", lang).commit();

                // The locale is applied only when it differs from the activity's current language;
                // saving "ru" while the screen is English sets the default locale and updates the
                // application context's resources.
                if (!lang.equals(getActivity().getResources().getConfiguration().locale.getLanguage())) {
                    Locale locale = new Locale(lang);
                    Locale.setDefault(locale);
                    Configuration conf = new Configuration();
                    conf.locale = locale;
                    getActivity().getApplicationContext().getResources().updateConfiguration(conf, getActivity().getApplicationContext().getResources().getDisplayMetrics());
                }

                getActivity().setResult(Activity.RESULT_OK);
                // Runs after any locale change and just before the activity closes.
                TimeUtils.init();
                getActivity().finish();
            }
        });

        // Set after the adapter so the row for the saved app language is selected.
        spinner.setSelection(getIndexFor(currentLang));

        return contentView;

    }

    /**
     * Maps "en" to 0, "ru" to 1 and "uz" to 2; any other value, null included, gives 0.
     */
    private int getIndexFor(String currentLang) {
        int index = 0;
        if ("en".equals(currentLang)) {
            index = 0;
        } else if ("ru".equals(currentLang)) {
            index = 1;
        } else if ("uz".equals(currentLang)) {
            index = 2;
        }
        return index;
    }
    /**
     * Accepts an edit only if the current text followed by the typed characters parses as an
     * integer within the range. With bounds 1 and 60, typing "0" after "5" gives 50 and is kept,
     * while "00" after "5" gives 500 and is replaced by nothing; text that does not parse is
     * rejected the same way.
     */
    public class InputFilterMinMax implements InputFilter {

        private int min, max;

        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        /**
         * Throws NumberFormatException if either string is not an integer.
         */
        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }


        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                int input = Integer.parseInt(dest.toString() + source.toString());
                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException nfe) {
            }
            return "";
        }

        /**
         * Bounds are inclusive and may come in either order, so (60, 1, 30) is true.
         */
        private boolean isInRange(int from, int to, int value) {
            return to > from ? value >= from && value <= to : value >= to && value <= from;
        }
    }




}
