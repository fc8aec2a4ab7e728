/*
 * All drawers of one activity share the container found by Container.of, and the first call moves
 * the activity's existing views into its content frame. Each open or close cancels the step an
 * earlier one posted, so a quick open then close ends CLOSED with no late switch to OPEN.
 */
package net.simonvt.menudrawer;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for MenuDrawer 2.0 (net.simonvt.menudrawer): a menu panel attached to an activity.
 * All drawers of one activity share one container FrameLayout, installed in the activity's
 * content view, that holds the content (set by setContentView) and each drawer's menu on its
 * side. A menu is VISIBLE only while open or opening. There are no gestures or animation:
 * opening goes CLOSED -> OPENING at once and -> OPEN on the next main-looper turn, closing goes
 * OPEN -> CLOSING at once and -> CLOSED on the next turn (at once for the non-animated calls),
 * and the listener hears each change.
 */
public class MenuDrawer extends FrameLayout {

    public interface OnDrawerStateChangeListener {
        void onDrawerStateChange(int oldState, int newState);
    }

    public static final int MENU_DRAG_WINDOW = 1;

    public static final int TOUCH_MODE_NONE = 0;

    public static final int STATE_CLOSED = 0;
    public static final int STATE_CLOSING = 1;
    public static final int STATE_OPENING = 4;
    public static final int STATE_OPEN = 8;

    private final Activity activity;
    private final Position position;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pendingState;
    private int drawerState = STATE_CLOSED;
    private int touchMode = TOUCH_MODE_NONE;
    private boolean dropShadowEnabled = true;
    private OnDrawerStateChangeListener listener;

    private MenuDrawer(Activity activity, Position position) {
        super(activity);
        this.activity = activity;
        this.position = position;
        setVisibility(GONE);
        // Touches on an open menu don't fall through to the content below it.
        setClickable(true);
    }

    /**
     * Attaches a new drawer on the given side to the activity's shared container.
     */
    public static MenuDrawer attach(Activity activity, int dragMode, Position position) {
        Container container = Container.of(activity);
        // dragMode is ignored here. MenuDrawer uses it to decide whether the menu moves the whole
        // window or only the content.
        MenuDrawer drawer = new MenuDrawer(activity, position);
        int gravity = position == Position.RIGHT ? Gravity.RIGHT : Gravity.LEFT;
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240,
                activity.getResources().getDisplayMetrics());
        container.addView(drawer, new LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT, gravity));
        return drawer;
    }

    /**
     * Inflates the layout as the activity's content, replacing the content set before.
     */
    public void setContentView(int layoutResId) {
        ViewGroup content = Container.of(activity).content;
        content.removeAllViews();
        LayoutInflater.from(activity).inflate(layoutResId, content, true);
    }

    public void setMenuView(int layoutResId) {
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, this, true);
    }

    public void setMenuSize(int size) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = size;
        setLayoutParams(params);
    }

    /**
     * Stored and never read. With no gestures the mode has no effect here, whereas MenuDrawer uses
     * it to choose which touches can drag the menu open.
     */
    public void setTouchMode(int mode) {
        touchMode = mode;
    }

    public void setDropShadowEnabled(boolean enabled) {
        dropShadowEnabled = enabled;
    }

    public void setOnDrawerStateChangeListener(OnDrawerStateChangeListener listener) {
        this.listener = listener;
    }

    public int getDrawerState() {
        return drawerState;
    }

    public void toggleMenu() {
        toggleMenu(true);
    }

    public void toggleMenu(boolean animate) {
        if (drawerState == STATE_OPEN || drawerState == STATE_OPENING) {
            closeMenu(animate);
        } else {
            moveTo(STATE_OPENING, STATE_OPEN, animate);
        }
    }

    public void closeMenu() {
        closeMenu(true);
    }

    public void closeMenu(boolean animate) {
        moveTo(STATE_CLOSING, STATE_CLOSED, animate);
    }

    private void moveTo(int passingState, final int finalState, boolean animate) {
        if (pendingState != null) {
            handler.removeCallbacks(pendingState);
            pendingState = null;
        }
        if (drawerState == finalState) {
            return;
        }
        if (finalState == STATE_OPEN) {
            setVisibility(VISIBLE);
            bringToFront();
        }
        if (!animate) {
            setDrawerState(finalState);
            return;
        }
        setDrawerState(passingState);
        pendingState = new Runnable() {
            @Override
            public void run() {
                pendingState = null;
                setDrawerState(finalState);
            }
        };
        handler.post(pendingState);
    }

    private void setDrawerState(int state) {
        if (state == drawerState) {
            return;
        }
        int oldState = drawerState;
        drawerState = state;
        if (state == STATE_CLOSED) {
            setVisibility(GONE);
        }
        if (listener != null) {
            listener.onDrawerStateChange(oldState, state);
        }
    }

    /**
     * The per-activity container: the content frame first, the drawers' menus above it.
     */
    private static class Container extends FrameLayout {
        final FrameLayout content;

        private Container(Activity activity) {
            super(activity);
            content = new FrameLayout(activity);
            addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        /**
         * Finds the activity's container, or installs one in android.R.id.content, moving any
         * content already there into its content frame.
         */
        static Container of(Activity activity) {
            ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
            if (root.getChildCount() == 1 && root.getChildAt(0) instanceof Container) {
                return (Container) root.getChildAt(0);
            }
            Container container = new Container(activity);
            while (root.getChildCount() > 0) {
                View child = root.getChildAt(0);
                root.removeViewAt(0);
                container.content.addView(child);
            }
            root.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return container;
        }
    }
}
