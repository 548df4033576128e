package com.lorsadex.mobile.ui.activity.usercenter;

import android.support.v4.app.Fragment;

/**
 * Implemented by the user centre: shows a sub-page over the tab pager; back closes it again.
 */
public interface ViewPagerReplaceFragmentListener {

    /**
     * AccountFragment calls this only while attached, after checking its listener for null.
     */
    void showFragment(Fragment fragment);
}
