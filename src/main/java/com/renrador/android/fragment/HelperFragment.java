/*
 * Help screen: tapping the call-center view opens the dialer with the number from the call_center
 * string resource.
 */
package com.renrador.android.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrador.android.R;

public class HelperFragment extends BaseFragment {
    private TextView call_center;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_helper, null);

        call_center = root.findViewById(R.id.call_center);
        call_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only fills in the number and leaves the user to place the call, so
                // no call permission is needed.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse(getString(R.string.call_center)));
                startActivity(callIntent);
            }
        });

        return root;
    }
}
