/*
 * Supplies pager pages through a FragmentPagerAdapter whose page count and fragments come from an
 * IgetItem callback. By default each page's fragment is created once and cached by index; with
 * noCache, every getItem asks the callback again. getItemPosition returns POSITION_NONE, so
 * notifyDataSetChanged makes the pager re-request every page.
 */
package com.lorsadex.mobile.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import java.util.HashMap;
import java.util.Map;

public class ForgetPasswordAdapter  extends FragmentPagerAdapter {
    private IgetItem igetItem;
    private FragmentManager fm;
    private Map<Integer,Fragment> mData = new HashMap<>();
    private boolean noCache;

    public ForgetPasswordAdapter(FragmentManager fm, IgetItem igetItem){
        super(fm);
        this.igetItem = igetItem;
        this.fm = fm;
    }
    /**
     * A null from the callback is not cached, so the callback is asked again on the next call for
     * that index.
     */
    public Fragment createFragment(int pageIndex){
        Fragment fragment =  mData.get(pageIndex);
        if(fragment == null){
            fragment = igetItem.createTypeFragment(pageIndex);
            if(fragment != null){
                mData.put(pageIndex,fragment);
            }
        }
        return fragment;
    }


    @Override
    public int getCount() {
        return igetItem.getCount();
    }

    @Override
    public Fragment getItem(int position) {
        return  noCache?igetItem.createTypeFragment(position):createFragment(position);
    }
    /**
     * Removes each page's fragment in one transaction, runs it at once, then notifies so the pager
     * rebuilds its pages.
     */
    public  void  removeFragment(int position){
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < getCount(); i++) {
                ft.remove(getItem(i));
        }
        ft.commit();
        fm.executePendingTransactions();
        notifyDataSetChanged();

    }

    public   interface  IgetItem{
        Fragment createTypeFragment(int pageIndex);
        int getCount();
    }

    public ForgetPasswordAdapter(FragmentManager fm, IgetItem igetItem,boolean noCache){
        super(fm);
        this.igetItem = igetItem;
        this.noCache = noCache;
        this.fm = fm;
    }
    @Override
    public int getItemPosition(Object object) {
        return  POSITION_NONE;//用来标记每个条目都是刷新过的
    }
}
