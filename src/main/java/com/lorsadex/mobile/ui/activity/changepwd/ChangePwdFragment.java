/*
 * Shows a change-password form and acts as the view half of a presenter pair: newInstance builds
 * the fragment and a ChangePwdPresenter, whose constructor hands itself back through setPresenter.
 * On onStart the presenter decides whether the old-password row is shown. Clicks forward either
 * the three field texts or a close request to the presenter. The presenter then calls back into
 * the loading, toast, close and success methods here, and success finishes the host activity and
 * restarts the SDK login flow.
 */
package com.lorsadex.mobile.ui.activity.changepwd;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsadex.mobile.ui.VeltarexSDKUI;
import com.lorsadex.mobile.ui.weight.dialog.BaseDialogUtils;
import com.lorsadex.mobile.utils.ResUtil;
import com.lorsadex.mobile.utils.ToastUtil;

public class ChangePwdFragment extends Fragment implements View.OnClickListener, ChangePwdContract.View {
    private EditText oldpwdEt, newpwdEt, newpwdAgainEt;
    private Button comfirmBtn;
    /**
     * Loading dialog, created on the first showLoading and reused after that; dimissLoading only
     * dismisses it and never clears the field.
     */
    private Dialog dialog;
    private ImageView closeIv;
    private TextView giveUpChangeTv;
    /**
     * Set by the presenter's constructor through setPresenter; if the fragment was built without
     * newInstance it stays null and onStart skips start.
     */
    private ChangePwdContract.Presenter presenter;
    private LinearLayout oldPwdLL;
    private View line;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is resolved by resource name at runtime and inflated with no parent, so
        // container's layout params are not applied to the root.
        View view = LayoutInflater.from(getActivity()).inflate(ResUtil.getLayoutId(getActivity(), "veltarex_fragment_changepwd"), null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // A clickable root consumes touches, so they don't reach views lying behind this fragment.
        view.setClickable(true);
        oldPwdLL = view.findViewById(ResUtil.getId(getActivity(), "old_pwd_ll"));
        line = view.findViewById(ResUtil.getId(getActivity(), "line1"));
        oldpwdEt = view.findViewById(ResUtil.getId(getActivity(), "oldpwd_et"));
        newpwdEt = view.findViewById(ResUtil.getId(getActivity(), "newpwd_et"));
        newpwdAgainEt = view.findViewById(ResUtil.getId(getActivity(), "newpwd_again_et"));
        comfirmBtn = view.findViewById(ResUtil.getId(getActivity(), "comfirm_btn"));
        comfirmBtn.setOnClickListener(this);
        closeIv = view.findViewById(ResUtil.getId(getActivity(), "close_iv"));
        closeIv.setOnClickListener(this);
        giveUpChangeTv = view.findViewById(ResUtil.getId(getActivity(), "next_time_tv"));
        giveUpChangeTv.setOnClickListener(this);
    }


    public static ChangePwdFragment newInstance() {
        ChangePwdFragment fragment = new ChangePwdFragment();
        // The presenter registers itself on the fragment inside its constructor, so the returned
        // fragment already holds it and no reference is needed here.
        new ChangePwdPresenter(fragment);
        return fragment;
    }

    @Override
    public void setPresenter(ChangePwdContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void closeFragment() {
        if (getActivity() != null) {
            // Leaves through the activity's back handling; this is skipped when the fragment is
            // detached.
            getActivity().onBackPressed();
        }

    }

    @Override
    public void dimissLoading() {
        try {
            // Any exception from dismissing is swallowed, so a late network callback cannot crash
            // the screen here.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void hideOldPwd(boolean hasOpenId) {
        // Accounts flagged with an openid hide the old-password row and its divider; the presenter
        // skips the old-password check for the same flag.
        oldPwdLL.setVisibility(hasOpenId ? View.GONE : View.VISIBLE);
        line.setVisibility(hasOpenId ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == comfirmBtn) {
            // Raw texts are passed as typed; the emptiness and match checks happen in the
            // presenter's comfrim.
            presenter.comfrim(oldpwdEt.getText().toString(), newpwdEt.getText().toString(),
                    newpwdAgainEt.getText().toString());
        } else if (v == closeIv || giveUpChangeTv == v) {
            presenter.closeFragment();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            // Runs on every start, so coming back to the screen re-reads the openid flag.
            presenter.start();
        }
    }

    @Override
    public void showChangeSucc() {
        if (getActivity() != null) {
            // After a successful change the activity is finished, then the SDK logs out, hides its
            // floating view and opens login again so the user signs in afresh.
            getActivity().finish();
            VeltarexSDKUI.getInstance().logout();
            VeltarexSDKUI.getInstance().hideFloatView();
            VeltarexSDKUI.getInstance().login();
        }
    }

    @Override
    public void showLoading() {
        if (getActivity() == null) {
            return;
        }
        // Built once with the localized loading text; later calls show the same dialog again.
        if (dialog == null) {
            dialog = BaseDialogUtils.LoadingDialog(getActivity(), getString(ResUtil.getStringId(getActivity(), "veltarex_str_loading")));
        }
        dialog.show();
    }

    @Override
    public void showNewPwdNull() {
        showToast(getActivity().getResources().getString(ResUtil.getStringId(getActivity(), "veltarex_str_new_password_cannot_be_empty")));
    }

    @Override
    public void showOldPwdNull() {
        showToast(getActivity().getResources().getString(ResUtil.getStringId(getActivity(), "veltarex_str_old_password_cannot_be_empty")));
    }

    @Override
    public void showPwdInconsistent() {
        showToast(getActivity().getResources().getString(ResUtil.getStringId(getActivity(), "veltarex_str_inconsistent_password")));
    }

    @Override
    public void showToast(String msg) {
        // Skipped when detached, since a network callback may arrive after the fragment has left
        // its activity.
        if (getActivity() != null) {
            ToastUtil.showToast(getActivity(), msg);
        }
    }
}
