/*
 * Runs the third step of a password reset. It shows where the code went and lets the user ask for
 * a fresh verification code. The user then types the code and the new password twice, and on
 * success the form is swapped for a success panel. Clicks go to the presenter along with the name
 * and phone stored by setData. The presenter calls back into the show and dismiss methods to
 * report validation errors, loading and results. Becoming visible starts the resend countdown on
 * the code button.
 */
package com.lorsadex.mobile.ui.activity.forgetpwd;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsadex.mobile.ui.weight.CountDownTimerButton;
import com.lorsadex.mobile.ui.weight.dialog.BaseDialogUtils;
import com.lorsadex.mobile.utils.ResUtil;
import com.lorsadex.mobile.utils.ToastUtil;

public class ForgetStep3Fragment extends BaseFragment implements ForgetStep3Contract.View, View.OnClickListener {


    /**
     * The confirm click reads these three inputs as plain strings; the presenter checks them for
     * emptiness and compares the two password fields.
     */
    private EditText newpwdAgainEt, newpwdEt, codeEt;
    private ForgetStep3Contract.Presenter presenter;
    private Button getCodeBtn, comfirmBtn, backBtn;
    /**
     * Both stay null until setData runs, and the code button click passes them on as they are.
     */
    private String name, phone;
    private TextView sendCodeTipTv;
    /**
     * Built once by showLoading on first use and reused for later loads, so repeated submits never
     * stack several dialogs.
     */
    private Dialog dialog;
    private LinearLayout changeSuccLl,contentLl;

    public static ForgetStep3Fragment newInstance() {
        ForgetStep3Fragment fragment = new ForgetStep3Fragment();
        // The presenter registers itself through setPresenter in its constructor; dropping this
        // line leaves presenter null and the code button click would throw.
        new ForgetStep3Presenter(fragment);
        return fragment;
    }

    @Override
    public void dismissLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void initView() {
        sendCodeTipTv = mView.findViewById(ResUtil.getId(getActivity(), "send_code_tip_tv"));
        codeEt = mView.findViewById(ResUtil.getId(getActivity(), "code_et"));
        newpwdEt = mView.findViewById(ResUtil.getId(getActivity(), "newpwd_et"));
        newpwdAgainEt = mView.findViewById(ResUtil.getId(getActivity(), "newpwd_again_et"));
        getCodeBtn = mView.findViewById(ResUtil.getId(getActivity(), "get_code_btn"));
        getCodeBtn.setOnClickListener(this);
        comfirmBtn = mView.findViewById(ResUtil.getId(getActivity(), "comfirm_btn"));
        comfirmBtn.setOnClickListener(this);
        changeSuccLl=mView.findViewById(ResUtil.getId(getActivity(), "change_succ_ll"));
        contentLl=mView.findViewById(ResUtil.getId(getActivity(), "content_ll"));
        backBtn=mView.findViewById(ResUtil.getId(getActivity(), "succ_back_btn"));
        backBtn.setOnClickListener(this);
    }

    @Override
    protected int layoutId() {
        return ResUtil.getLayoutId(this.getContext(),"veltarex_fragment_forget_step3");
    }

    @Override
    public void onClick(View v) {
        // Each button is matched by reference against the views looked up in initView.
        if(v==getCodeBtn){
            presenter.getCodeApi(name,phone);
        }else if (v==comfirmBtn){
            if(presenter!=null){
                presenter.submit(name,codeEt.getText().toString(),newpwdEt.getText().toString(),newpwdAgainEt.getText().toString());
            }
        }else if(v==backBtn){
            if(forgetListener!=null){
                forgetListener.dimissDialogFragment();
            }
        }
    }

    public void setData(String name, String phone) {
        this.name = name;
        this.phone = phone;
        // The tip string is formatted with phone as its only argument. This writes into
        // sendCodeTipTv, so initView must already have run or the view is null.
        sendCodeTipTv.setText(String.format(getString(ResUtil.getStringId(getActivity(),"veltarex_str_forget_step3_tips"), phone)));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The countdown starts every time the fragment is reported visible. Moving to this step
        // therefore locks the code button as if a code had just been sent.
        if (getUserVisibleHint())
            showCodeCountdown();
    }

    @Override
    public void showCodeCountdown() {
        // A new timer object is built per call; it replaces the countdown still running on the
        // button.
        CountDownTimerButton countDownTimerButton = new CountDownTimerButton(getCodeBtn, getString(ResUtil.getStringId(getActivity(),"veltarex_str_retry_get_code")));
        countDownTimerButton.start();
    }

    @Override
    public void showCodeEmpty() {
        showToast(getActivity().getResources().getString(ResUtil.getStringId(getActivity(),"veltarex_str_verification_code_must_be_filled")));
    }

    @Override
    public void showLoading() {
        // When the fragment is detached there is no context to build the dialog from, so nothing
        // is shown.
        if (getActivity() == null) {
            return;
        }
        if (dialog == null) {
            dialog = BaseDialogUtils.LoadingDialog(getActivity(), getString(ResUtil.getStringId(getActivity(),"veltarex_str_loading")));
        }
        dialog.show();
    }

    @Override
    public void showNewPwdNull() {
        showToast(getActivity().getResources().getString(ResUtil.getStringId(getActivity(),"veltarex_str_new_password_cannot_be_empty")));
    }

    @Override
    public void showPwdInconsistent() {
        showToast(getActivity().getResources().getString(ResUtil.getStringId(getActivity(),"veltarex_str_inconsistent_password")));
    }

    @Override
    public void showSucc() {
        // After this swap, only the success panel's back button stays reachable, and it closes the
        // host through forgetListener.
        changeSuccLl.setVisibility(View.VISIBLE);
        contentLl.setVisibility(View.GONE);
    }

    @Override
    public void showToast(String message) {
        ToastUtil.showToast(getActivity(), message);
    }

    @Override
    public void setPresenter(ForgetStep3Contract.Presenter presenter) {
        this.presenter = presenter;
    }
}
