/*
 * Supplies ViewPager pages either from a fixed fragment list or from an IgetItem callback, and the
 * callback wins when it is set. getItemPosition returns POSITION_NONE, so every
 * notifyDataSetChanged makes the pager drop its pages and ask for them again. removeFragment and
 * setFragments first remove fragments through the FragmentManager, then notify the pager.
 */
package com.lorsadex.mobile.ui.activity.usercenter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;

import com.lorsadex.mobile.ui.adapter.ForgetPasswordAdapter;

import java.util.List;

public class UserCenterAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> mFragments;
    private FragmentManager fm;
    private ForgetPasswordAdapter.IgetItem igetItem;

    public UserCenterAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.mFragments = fragments;
        this.fm = fm;
    }

    /**
     * With this constructor mFragments stays null, so pages come from the callback and
     * setFragments skips removal; with the list constructor they come from the list.
     */
    public UserCenterAdapter(FragmentManager fm, ForgetPasswordAdapter.IgetItem igetItem) {
        super(fm);
        this.igetItem = igetItem;
        this.fm = fm;
    }

    @Override
    public int getItemPosition(Object object) {//不进行缓存
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        return igetItem != null ? igetItem.createTypeFragment(position) : mFragments.get(position);
    }

    @Override
    public int getCount() {
        return igetItem != null ? igetItem.getCount() : mFragments.size();
    }

    /**
     * executePendingTransactions finishes the removal synchronously, before notifyDataSetChanged
     * rebuilds the pages.
     */
    public void removeFragment(int position) {
        //获取fragment
        Fragment fragment = getItem(position);
        //移除这个fragment
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.remove(fragment);
        transaction.commit();
        fm.executePendingTransactions();
        notifyDataSetChanged();

    }


    public void setFragments(List<Fragment> fragments, int index) {
        if (mFragments != null) {
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment f : mFragments) {
                // indexOf returns the first equal element, so only the fragment at index is
                // removed; index 2 removes the third fragment.
                if (mFragments.indexOf(f) == index) {
                    ft.remove(f);
                }
            }
            ft.commit();
            fm.executePendingTransactions();
        }
        // The old list is replaced. In callback mode getItem and getCount still use the callback,
        // so the new list is not read.
        mFragments = fragments;
        notifyDataSetChanged();
    }
}
