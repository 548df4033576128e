/*
 * Base for the pager pages. onCreateView inflates layoutId() without a parent and keeps it in
 * mView, and onActivityCreated then calls initView, so subclasses look up their views in mView
 * there. forgetListener is set by the hosting dialog through setForgetInterface.
 */
package com.lorsadex.mobile.ui.activity.forgetpwd;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment{

    public View mView;
    public ForgetListener forgetListener;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any exception from a subclass's initView is printed and swallowed, leaving the page
        // partly set up instead of crashing.
        try {
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = LayoutInflater.from(getActivity()).inflate(layoutId(),null);
        return mView;
    }

    protected abstract int layoutId();
    protected abstract void initView();

    protected void setForgetInterface(ForgetListener forgetListener) {
        this.forgetListener = forgetListener;
    }
}
