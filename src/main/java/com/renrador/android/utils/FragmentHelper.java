/*
 * replaceFragment decides from the tag whether the new fragment is a sub-screen, matching by
 * prefix so tags with suffixes still count. A top-level screen first pops the whole back stack, so
 * old sub-screens cannot come back on Back, and then replaces the container without being
 * recorded. A sub-screen replaces the container and is recorded under its tag.
 */
package com.renrador.android.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Shows one screen at a time in a container of one FragmentManager. The reports' sub-screens (a
 * report's criteria, a report's page) go on the back stack so Back returns to the screen before;
 * any other screen is a top-level one: it clears the back stack and replaces what is shown.
 */
public class FragmentHelper {
    private static final String[] SUB_SCREEN_TAGS = {"ReportCriteriaFragment", "webViewFragment"};

    private final FragmentManager fragmentManager;

    public FragmentHelper(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void replaceFragment(int containerId, Fragment fragment, String tag) {
        boolean subScreen = isSubScreen(tag);
        if (!subScreen && fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(containerId, fragment, tag);
        if (subScreen) {
            transaction.addToBackStack(tag);
        }
        // Allows the commit even after the activity has saved its state; this change is lost if
        // that state is later restored.
        transaction.commitAllowingStateLoss();
    }

    private static boolean isSubScreen(String tag) {
        if (tag == null) {
            return false;
        }
        for (String prefix : SUB_SCREEN_TAGS) {
            if (tag.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
