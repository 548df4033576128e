/*
 * First page of the flow: the user enters an account name and the code from a captcha image.
 * newInstance builds the presenter, which registers itself back through setPresenter. initView
 * then calls presenter.start to fetch the first captcha, which arrives in loadSucuss because this
 * fragment is also the image listener. The confirm button hands both fields to the presenter, and
 * on success jumpNext advances the hosting dialog to step index 1 and passes on the account and
 * the returned phone.
 */
package com.lorsadex.mobile.ui.activity.forgetpwd;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsadex.mobile.http.asyn.LoadImageLinstener;
import com.lorsadex.mobile.ui.weight.dialog.BaseDialogUtils;
import com.lorsadex.mobile.utils.ResUtil;
import com.lorsadex.mobile.utils.ToastUtil;

public class ForgetStep1Fragment extends BaseFragment implements View.OnClickListener, ForgetStep1Contract.View, LoadImageLinstener {

    /**
     * Set by the ForgetStep1Presenter constructor during newInstance, so it is present before
     * initView runs.
     */
    private ForgetStep1Contract.Presenter presenter;
    private ImageView codeIv;
    private Button comfirmBtn;
    private EditText usernameEt;
    private EditText codeEt;
    private Dialog dialog;
    private TextView nextCodeTv;

    public static ForgetStep1Fragment newInstance() {
        ForgetStep1Fragment fragment = new ForgetStep1Fragment();
        new ForgetStep1Presenter(fragment);
        return fragment;
    }

    @Override
    protected int layoutId() {
        return ResUtil.getLayoutId(getActivity(), "veltarex_fragment_forget_step1");
    }

    @Override
    protected void initView() {
        comfirmBtn = (Button) mView.findViewById(ResUtil.getId(getActivity(), "comfirm_btn"));
        comfirmBtn.setOnClickListener(this);
        usernameEt = (EditText) mView.findViewById(ResUtil.getId(getActivity(), "username_et"));
        codeEt = (EditText) mView.findViewById(ResUtil.getId(getActivity(), "code_et"));
        codeIv = (ImageView) mView.findViewById(ResUtil.getId(getActivity(), "code_iv"));
        // Tapping this underlined text fetches a fresh captcha into codeIv.
        nextCodeTv = (TextView) mView.findViewById(ResUtil.getId(getActivity(), "next_code_tv"));
        nextCodeTv.setOnClickListener(this);
        nextCodeTv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        presenter.start();
    }

    @Override
    public void onClick(View v) {
        if (v == comfirmBtn) {
            presenter.submit(usernameEt.getText().toString(), codeEt.getText().toString());
        } else if (v == nextCodeTv) {
            presenter.getImageCode();
        }
    }

    @Override
    public void setPresenter(ForgetStep1Contract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading() {
        if (getActivity() == null) {
            return;
        }
        // The loading dialog is built once and reused by later calls.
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
    public void jumpNext(String phone) {
        // Without a listener from the host dialog the flow cannot advance, and the call does
        // nothing.
        if (forgetListener != null) {
            forgetListener.onStep(1);
            // The account is read from the field again rather than carried by the presenter, so it
            // reflects the text at the moment of success.
            forgetListener.jumpStep2(usernameEt.getText().toString(), phone);
        }

    }

    @Override
    public void showToast(String msg) {
        ToastUtil.showToast(getActivity(), msg);
    }

    @Override
    public void showNameEmpty() {
        ToastUtil.showToast(getActivity(), getString(ResUtil.getStringId(getActivity(), "veltarex_str_username_can_not_be_empty")));
    }

    @Override
    public void showCodeEmpty() {
        ToastUtil.showToast(getActivity(), getString(ResUtil.getStringId(getActivity(), "veltarex_str_verification_code_must_be_filled")));

    }

    @Override
    public LoadImageLinstener getLinstener() {
        return this;
    }

    @Override
    public void loadSucuss(Bitmap bitmap) {
        codeIv.setImageBitmap(bitmap);
    }
}
