package com.lorsadex.mobile.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Fragment transactions used by the SDK activities.
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    /** Adds fragment into the container frameId. */
    public static void addFragmentToActivity(FragmentManager fragmentManager, Fragment fragment, int frameId) {
        // A null manager or fragment is silently ignored.
        if (fragmentManager == null || fragment == null) {
            return;
        }
        // commit() throws IllegalStateException once the activity has saved its state, so call
        // this only while the host is active.
        fragmentManager.beginTransaction().add(frameId, fragment).commit();
    }

    /**
     * Adds fragment over the current content in frameId. No back-stack entry is pushed: the host
     * closes it itself with removeFragment (UserCenterActivity.onBackPressed), so a stale entry
     * would otherwise swallow the next Back press.
     */
    public static void addFragmentStackToActivity(FragmentManager fragmentManager, Fragment fragment, int frameId) {
        if (fragmentManager == null || fragment == null) {
            return;
        }
        // This is the same transaction as addFragmentToActivity, with no addToBackStack.
        fragmentManager.beginTransaction().add(frameId, fragment).commit();
    }

    public static void removeFragment(FragmentManager fragmentManager, Fragment fragment) {
        if (fragmentManager == null || fragment == null) {
            return;
        }
        // The same commit() rule applies: it must not run after onSaveInstanceState.
        fragmentManager.beginTransaction().remove(fragment).commit();
    }
}
