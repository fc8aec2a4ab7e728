/*
 * Drives the right car list on a layout that places it in a SlidingDrawer inside the activity's
 * own content, not in an attached MenuDrawer. The constructor sets the activity's content view
 * itself and then looks up the list, the drawer and the search field in that layout. Search edits
 * filter the list without expanding it, and the registered listener hears only openings, reported
 * as a change from state 0 to STATE_OPEN.
 */
package com.renrador.android.controller;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.SlidingDrawer;

import com.renrador.android.MainActivity;
import com.renrador.android.R;
import com.renrador.android.adapter.RightMenuCarAdapter;
import com.renrador.android.manager.CGFManagerImpl;
import com.renrador.android.utils.FragmentHelper;

import net.simonvt.menudrawer.MenuDrawer;

public class RightMenuControllerLand extends AbstractRightMenuController implements
        AbsListView.OnScrollListener {
    FragmentHelper fragmentHelper;
    private RightMenuCarAdapter carAdapter;
    MainActivity activity;
    private SlidingDrawer mMenuDrawer;
    private ExpandableListView listView;

    @Override
    public void getToggleDrawer() {
        mMenuDrawer.animateToggle();
    }

    @Override
    public boolean isOpened() {
        return mMenuDrawer.isOpened();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    MenuDrawer.OnDrawerStateChangeListener listener;

    public RightMenuControllerLand(MainActivity activity, FragmentHelper fragmentHelper) {
        super(activity);
        this.fragmentHelper = fragmentHelper;
        this.activity = activity;
        // Replaces whatever content the activity had; the lookups below depend on this layout.
        activity.setContentView(R.layout.activity_windowsample);
        listView = activity
                .findViewById(R.id.expandable);
        mMenuDrawer = activity.findViewById(R.id.slidingDrawer);
        EditText editText = activity.findViewById(R.id.editText);
        listView.setTextFilterEnabled(true);

        carAdapter = new RightMenuCarAdapter(activity,
                (CGFManagerImpl) activity.getManager());

        // Setting Group indicator null for custom indicator
        listView.setAdapter(carAdapter);
        listView.setGroupIndicator(null);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Filters only; unlike RightMenuController, the groups are not expanded
                // afterwards.
                filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        // Closing is not reported to the listener.
        mMenuDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

            @Override
            public void onDrawerClosed() {
            }
        });
        mMenuDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

            @Override
            public void onDrawerOpened() {
                // The old state is always passed as 0, whatever the drawer was doing before.
                if (listener != null)
                    listener.onDrawerStateChange(0, MenuDrawer.STATE_OPEN);
            }
        });

        editText.clearFocus();

    }

    @Override
    public void setListener(MenuDrawer.OnDrawerStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void initRightMenuData() {
        // Reloads the adapter from the activity's manager and redraws the list.
        carAdapter.setData((CGFManagerImpl) activity.getManager());
        carAdapter.notifyDataSetChanged();
    }

    public void filter(String text) {
        // Filtering runs asynchronously and no callback is given, so nothing runs when it
        // completes.
        carAdapter.getFilter().filter(text);
    }

    public RightMenuCarAdapter getCarAdapter() {
        return this.carAdapter;
    }

    @Override
    public void setVisibility(boolean visibility) {
        // GONE also frees the drawer's layout space, unlike INVISIBLE.
        mMenuDrawer.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    public void expandAll() {
        int count = getCarAdapter().getGroupCount();
        // Expands group i - 1 for i from 1 to the group count, so every index from 0 to count - 1
        // is expanded.
        for (int i = 1; i <= count; i++)
            listView.expandGroup(i - 1);
    }

    @Override
    public void collapseAll() {
        int count = getCarAdapter().getGroupCount();
        for (int i = 1; i <= count; i++)
            listView.collapseGroup(i - 1);
    }

}
