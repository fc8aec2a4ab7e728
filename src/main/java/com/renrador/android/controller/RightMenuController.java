/*
 * Attaches a right-side MenuDrawer to the main activity whose menu holds an expandable car list
 * and a search field. Each edit of the search text filters the adapter and expands every group
 * once filtering finishes. The drawer's own state changes reach the registered listener only when
 * it closes. The adapter lives in a static field, so each new controller replaces the adapter that
 * static readers see.
 */
package com.renrador.android.controller;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Filter;

import com.renrador.android.MainActivity;
import com.renrador.android.R;
import com.renrador.android.adapter.RightMenuCarAdapter;
import com.renrador.android.fragment.MonitoringMapFragment;
import com.renrador.android.manager.CGFManagerImpl;
import com.renrador.android.utils.FragmentHelper;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class RightMenuController extends AbstractRightMenuController {
    MenuDrawer.OnDrawerStateChangeListener listener;
    FragmentHelper fragmentHelper;
    public static RightMenuCarAdapter carAdapter;
    EditText editText;
    public ExpandableListView listView;
    private MenuDrawer mMenuDrawer;
    private MonitoringMapFragment mapFragment;
    MainActivity activity;


    @Override
    public void getToggleDrawer() {
        mMenuDrawer.toggleMenu();
    }

    @Override
    public boolean isOpened() {
        // Only the fully open state counts; while the drawer is opening or closing this returns
        // false.
        return mMenuDrawer.getDrawerState() == MenuDrawer.STATE_OPEN;
    }


    private int lastExpandedPosition = -1;

    public RightMenuController(MainActivity activity, FragmentHelper fragmentHelper) {
        super(activity);
        this.fragmentHelper = fragmentHelper;
        this.activity = activity;
        mMenuDrawer = MenuDrawer.attach(activity, MenuDrawer.MENU_DRAG_WINDOW, Position.RIGHT);
        mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
        mMenuDrawer.setContentView(R.layout.activity_windowsample);
        mMenuDrawer.setMenuView(R.layout.menu_right);
        if (getResources().getBoolean(R.bool.landscapedTablet)) {
            mMenuDrawer.setMenuSize(getResources().getDimensionPixelSize(
                    R.dimen.menuSizeLand));
        }
        mMenuDrawer.setDropShadowEnabled(false);
        // The lookups come after setContentView and setMenuView above, because those calls put the
        // list and the search field into the activity's views.
        listView = this.activity
                .findViewById(R.id.expandable);
        editText = this.activity.findViewById(R.id.editText);
        listView.setTextFilterEnabled(true);

        this.carAdapter = new RightMenuCarAdapter(activity, (CGFManagerImpl) activity.getManager());

        // An exception while attaching the adapter is logged, and construction goes on with the
        // list as it is.
        try {
            // Setting Group indicator null for custom indicator
            listView.setAdapter(this.carAdapter);
            listView.setGroupIndicator(null);
            listView.invalidateViews();

        } catch (Exception e) {
            e.printStackTrace();
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-filters the list and then expands all groups. Filter.filter runs
                // asynchronously, so expandAll waits for the filtered groups to be published.
                carAdapter.getFilter().filter(s.toString(), new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int count) {
                        expandAll();
                    }
                });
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


        mMenuDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {

            @Override
            public void onDrawerStateChange(int oldState, int newState) {
                // Open and in-between states are dropped; only the change to closed reaches the
                // listener, with the drawer's real old state.
                if (newState == MenuDrawer.STATE_CLOSED && listener != null) {
                    listener.onDrawerStateChange(oldState, newState);
                }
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
        // Hands the activity's current manager to the adapter and redraws the list.
        carAdapter.setData((CGFManagerImpl) activity.getManager());
        carAdapter.notifyDataSetChanged();
    }

    /**
     * Unlike the search field, this filters without expanding the groups afterwards.
     */
    public void filter(String text) {
        carAdapter.getFilter().filter(text);
    }

    public RightMenuCarAdapter getCarAdapter() {
        return this.carAdapter;
    }

    @Override
    public void setVisibility(boolean visibility) {
    }

    @Override
    public void expandAll() {
        // Expands groups 0 to count - 1: with 3 groups the loop runs i = 1, 2, 3 and expands 0, 1
        // and 2; with no groups nothing happens.
        int count = getCarAdapter().getGroupCount();
        for (int i = 1; i <= count; i++)
            listView.expandGroup(i - 1);
    }

    @Override
    public void collapseAll() {
        // Walks the same indices as expandAll, collapsing each group.
        int count = getCarAdapter().getGroupCount();
        for (int i = 1; i <= count; i++)
            listView.collapseGroup(i - 1);
    }

}
