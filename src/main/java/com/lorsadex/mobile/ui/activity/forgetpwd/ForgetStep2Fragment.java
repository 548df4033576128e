/*
 * Second page: it shows a contact value read by the presenter and a button labeled with the phone,
 * which requests a code for the stored account. newInstance wires the presenter, initView calls
 * its start to fill tip1, and ForgetFragment.jumpStep2 calls setData with the account and phone. A
 * successful request makes jumpNext advance the host dialog to step index 2.
 */
package com.lorsadex.mobile.ui.activity.forgetpwd;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.lorsadex.mobile.ui.weight.dialog.BaseDialogUtils;
import com.lorsadex.mobile.utils.ResUtil;
import com.lorsadex.mobile.utils.ToastUtil;

public class ForgetStep2Fragment extends BaseFragment implements ForgetStep2Contract.View, View.OnClickListener {

    private ForgetStep2Contract.Presenter presenter;
    private TextView getCodeTv;
    private Dialog dialog;
    private String name;
    private String phone;
    private TextView tip1;

    public static ForgetStep2Fragment newInstance() {
        ForgetStep2Fragment fragment = new ForgetStep2Fragment();
        new ForgetStep2Presenter(fragment);
        return fragment;
    }

    @Override
    protected int layoutId() {
        return ResUtil.getLayoutId(getContext(), "veltarex_fragment_forget_step2");
    }

    @Override
    protected void initView() {
        tip1 = (TextView) mView.findViewById(ResUtil.getId(getActivity(), "tip1_tv"));
        getCodeTv = (TextView) mView.findViewById(ResUtil.getId(getActivity(), "get_code_tv"));
        getCodeTv.setOnClickListener(this);
        presenter.start();
    }

    @Override
    public void setPresenter(ForgetStep2Contract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void jumpNext() {
        if (forgetListener != null) {
            forgetListener.onStep(2);
        }
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.showToast(getActivity(), msg);
    }

    @Override
    public void showData(String qq) {
        // Appends to the layout's existing tip text instead of replacing it.
        tip1.append(qq);
    }

    @Override
    public void showLoading() {
        if (getActivity() == null) return;
        if (dialog == null) {
            dialog = BaseDialogUtils.LoadingDialog(getActivity(), getString(ResUtil.getStringId(getActivity(), "veltarex_str_loading")));
        }
        dialog.show();
    }

    @Override
    public void dismissLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == getCodeTv) {
            // name and phone are null until setData runs.
            presenter.getCodeApi(name, phone);
        }
    }

    public void setData(String name, String phone) {
        this.name = name;
        this.phone = phone;
        // Needs initView to have run, since getCodeTv is null before that; each call appends the
        // phone again.
        getCodeTv.append(phone);
    }
}
