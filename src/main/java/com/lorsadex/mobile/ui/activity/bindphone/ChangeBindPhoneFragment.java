/*
 * Runs the screen for replacing an already bound phone number, as a second view for
 * BindPhonePresenter beside the plain binding fragment. newInstance pairs it with a new presenter,
 * onCreateView inflates its layout by name and wires the clicks, and onStart has the presenter
 * fill in the masked bound number. Requesting a code sends an empty number, leaving the presenter
 * to accept that only when the saved is_bind_phone flag is set. Binding first requires the new
 * number to be typed twice identically. Loading, countdown, success and toast callbacks behave as
 * in the plain binding screen.
 */
package com.lorsadex.mobile.ui.activity.bindphone;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsadex.game.sdk.VeltarexSDK;
import com.lorsadex.mobile.ui.weight.CountDownTimerButton;
import com.lorsadex.mobile.ui.weight.dialog.BaseDialogUtils;
import com.lorsadex.mobile.utils.ResUtil;
import com.lorsadex.mobile.utils.ToastUtil;

/**
 * 修改绑定手机号
 */

public class ChangeBindPhoneFragment extends Fragment implements View.OnClickListener ,BindPhoneContract.View {

    private Dialog dialog;
    private BindPhoneContract.Presenter presenter;
    private EditText phoneEt;
    /**
     * Repeat entry of the new number, compared with phoneEt before anything is submitted.
     */
    private EditText affirmPhoneEt;
    private EditText codeEt;
    private Button getcodeBtn;
    private Button bindPhoneBtn;
    private TextView nextTimeBtn;
    private ImageView closeIv;
    /**
     * Shows the masked number the presenter saved after the last successful bind.
     */
    private TextView bindPhoneTv;

    private void initView(View rootView) {
        // The clickable root consumes touches on empty areas so they don't reach views behind the
        // fragment.
        rootView.setClickable(true);
        phoneEt = (EditText)rootView.findViewById(ResUtil.getId(getActivity(),"phone_et"));
        affirmPhoneEt = (EditText)rootView.findViewById(ResUtil.getId(getActivity(),"affirm_phone_et"));
        codeEt = (EditText)rootView.findViewById(ResUtil.getId(getActivity(),"code_et"));
        getcodeBtn = (Button)rootView.findViewById(ResUtil.getId(getActivity(),"get_code_btn"));
        getcodeBtn.setOnClickListener(this);
        bindPhoneBtn = (Button)rootView.findViewById(ResUtil.getId(getActivity(),"bind_phone_btn"));
        bindPhoneBtn.setOnClickListener(this);
        nextTimeBtn = (TextView)rootView.findViewById(ResUtil.getId(getActivity(),"next_time_btn"));
        nextTimeBtn.setOnClickListener(this);
        closeIv = (ImageView)rootView.findViewById(ResUtil.getId(getActivity(),"close_iv"));
        closeIv.setOnClickListener(this);
        bindPhoneTv = (TextView)rootView.findViewById(ResUtil.getId(getActivity(),"bind_phone_tv"));
    }


    public static ChangeBindPhoneFragment newInstance() {
        ChangeBindPhoneFragment fragment = new ChangeBindPhoneFragment();
        // Registers itself on the fragment through setPresenter; no reference is kept here.
        new BindPhonePresenter(fragment);
        return fragment;
    }

    @Override
    public void dismissLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == getcodeBtn) {
            // No number is read here; if the is_bind_phone flag is unset, the presenter shows the
            // phone-empty toast instead of sending a request.
            presenter.getCode("");
        } else if(v == closeIv || v == nextTimeBtn){
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }

        } else if(v == bindPhoneBtn){
            // Exact String comparison, so a trailing space counts as a mismatch. Two empty fields
            // match and then fail the presenter's empty check.
            if(affirmPhoneEt.getText().toString().equals(phoneEt.getText().toString())){
                presenter.submit(phoneEt.getText().toString(), codeEt.getText().toString());
            } else {
                // A mismatch stops here without reaching the presenter.
                ToastUtil.showToast(getActivity(),getString(ResUtil.getStringId(getActivity(),"veltarex_str_inconsistent_mobile_number")));

            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        View view = LayoutInflater.from(getActivity()).inflate(ResUtil.getLayoutId(getActivity(),"veltarex_fragment_change_bindphone"), null);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            // Triggers showBindPhone with the stored masked number, if there is one.
            presenter.start();
        }
    }

    @Override
    public void showNotice(String notice) {

    }

    @Override
    public void showBindPhone(String bindPhone) {
        // Covers a layout without bind_phone_tv, where findViewById left the field null.
        if (bindPhoneTv != null) {
            bindPhoneTv.setText(bindPhone);
        }
    }

    @Override
    public void showBindSucc() {
        // Reached after status 0 from the bind request, so the back press closes this screen.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void showCodeCountdown() {
        // Called only after a code request returns status 0.
        new CountDownTimerButton(getcodeBtn).start();
    }

    @Override
    public void showCodeEmpty() {
        ToastUtil.showToast(getActivity(),getString( ResUtil.getStringId(VeltarexSDK.getInstance().getApplication(),"veltarex_str_verification_code_must_be_filled")));
    }

    @Override
    public void showLoading() {
        // A detached fragment has no activity to host the dialog, so nothing is shown.
        if (getActivity() == null) {
            return;
        }
        // The dialog is built on the first call and reused by later ones.
        if (dialog == null) {
            dialog = BaseDialogUtils.LoadingDialog(getActivity(), getString( ResUtil.getStringId(getActivity(),"veltarex_str_loading")));
        }
        dialog.show();
    }

    @Override
    public void showPhoneEmpty() {
        ToastUtil.showToast(getActivity(),getString( ResUtil.getStringId(VeltarexSDK.getInstance().getApplication(),"veltarex_str_phone_number_cannot_be_empty")));
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.showToast(getActivity(), msg);

    }

    @Override
    public void setPresenter(BindPhoneContract.Presenter presenter) {
        this.presenter = presenter;
    }
}
