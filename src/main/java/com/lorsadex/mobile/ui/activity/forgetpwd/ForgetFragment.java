/*
 * Hosts the three-step forgotten-password flow as a frameless, non-cancelable dialog. onCreateView
 * configures the dialog, inflates the layout and runs initView, which collects the step labels,
 * fills the pager from ForgetPasswordAdapter and hands itself as ForgetListener to every page.
 * Pages drive the flow back through that listener: onStep moves the pager and recolors the labels,
 * jumpStep2 passes the account and phone to steps two and three, and dimissDialogFragment closes
 * the dialog. Callers use the three-argument show so that a dismiss listener is forwarded in
 * onDismiss.
 */
package com.lorsadex.mobile.ui.activity.forgetpwd;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsadex.mobile.ui.adapter.ForgetPasswordAdapter;
import com.lorsadex.mobile.ui.weight.NoScrollViewPager;
import com.lorsadex.mobile.utils.ResUtil;

public class ForgetFragment extends DialogFragment implements ForgetPasswordAdapter.IgetItem, View.OnClickListener, ForgetListener {
    private View mView;
    private TextView step1Tv;
    private TextView step2Tv;
    private TextView step3Tv;
    private ImageView colseIv;
    private NoScrollViewPager viewPager;
    private ForgetPasswordAdapter adapter;
    /**
     * Supplied by the three-argument show and forwarded from onDismiss when non-null.
     */
    private DialogInterface.OnDismissListener onDismissListener;
    /**
     * Step labels in pager order, so label i is highlighted while the pager shows page i.
     */
    private TextView[] textViews;

    public static ForgetFragment newInstance() {
        return new ForgetFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, ResUtil.getStyleId(getActivity(), "veltarex_dialogFragmentStyle"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set on the fragment, which applies its own flag to the dialog again once it is shown.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        // Reads the field at view creation; show assigns it right after super.show, which only
        // commits the fragment transaction, so the field is set before this runs.
        getDialog().setOnDismissListener(onDismissListener);

        mView = LayoutInflater.from(getActivity()).inflate(layoutId(), null);
        initView();
        return mView;
    }

    protected int layoutId() {
        return ResUtil.getLayoutId(getContext(), "veltarex_fragment_forgetpwd");
    }

    protected void initView() {
        colseIv = (ImageView) mView.findViewById(ResUtil.getId(getContext(), "close_iv"));
        colseIv.setOnClickListener(this);
        step1Tv = (TextView) mView.findViewById(ResUtil.getId(getContext(), "step1_tv"));
        step2Tv = (TextView) mView.findViewById(ResUtil.getId(getContext(), "step2_tv"));
        step3Tv = (TextView) mView.findViewById(ResUtil.getId(getContext(), "step3_tv"));
        textViews = new TextView[] {step1Tv, step2Tv, step3Tv};
        viewPager = (NoScrollViewPager) mView.findViewById(ResUtil.getId(getContext(), "viewpager"));
        viewPager.setMeasure(true);
        adapter = new ForgetPasswordAdapter(getChildFragmentManager(), this);
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Every page must receive this dialog as its listener; otherwise the null checks in their
        // onStep and jumpStep2 calls skip them.
        setOnForgetLinstener();
    }

    private void setOnForgetLinstener() {
        if (adapter != null && adapter.getCount() > 0) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // Each page is cast to BaseFragment, so the adapter must return only BaseFragment
                // subclasses.
                BaseFragment baseFragment = (BaseFragment) adapter.getItem(i);
                if (baseFragment != null) {
                    baseFragment.setForgetInterface(this);
                }
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public Fragment createTypeFragment(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = ForgetStep1Fragment.newInstance();
                break;
            case 1:
                fragment = ForgetStep2Fragment.newInstance();
                break;
            case 2:
                fragment = ForgetStep3Fragment.newInstance();
                break;
            default:
                fragment = ForgetStep2Fragment.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Three pages, matching the three step labels in textViews.
        return 3;
    }

    @Override
    public void onClick(View v) {
        if (v == colseIv) {
            dimissDialogFragment();
        }
    }

    @Override
    public void dimissDialogFragment() {
        dismiss();
    }

    @Override
    public void onStep(int step) {
        if (viewPager != null) {
            viewPager.setCurrentItem(step);
        }
        changeTextState(step);
    }

    /**
     * For example, step 1 colors step2Tv #EC9B50 and the other two #9F9F9F; a step outside 0 to 2
     * turns all three grey.
     */
    private void changeTextState(int step) {
        if (textViews != null) {
            for (int i = 0;i < textViews.length;i++){
                if(step == i){
                    textViews[i].setTextColor(Color.parseColor("#EC9B50"));
                }else{
                    textViews[i].setTextColor(Color.parseColor("#9F9F9F"));

                }
            }
        }
    }

    /**
     * 跳转第二页的时候需要设置上用户账号和手机号
     */
    @Override
    public void jumpStep2(String username, String phone) {
        // The casts assume adapter positions 1 and 2 hold the step 2 and step 3 pages, as
        // createTypeFragment arranges; both pages get the same account and phone.
        if (adapter != null) {
            ((ForgetStep2Fragment)adapter.getItem(1)).setData(username, phone);
            ((ForgetStep3Fragment)adapter.getItem(2)).setData(username, phone);

        }
    }

    /**
     * Stores the listener after scheduling the dialog; onDismiss forwards to it when it is
     * non-null.
     */
    public void show(FragmentManager manager, String tag, DialogInterface.OnDismissListener onDismissListener) {
        super.show(manager, tag);
        this.onDismissListener = onDismissListener;
    }
}
