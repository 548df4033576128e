package com.lorsadex.mobile.ui.activity.account;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsadex.game.sdk.VeltarexSDK;
import com.lorsadex.mobile.ui.activity.bindphone.BindPhoneFragment;
import com.lorsadex.mobile.ui.activity.bindphone.ChangeBindPhoneFragment;
import com.lorsadex.mobile.ui.activity.changepwd.ChangePwdFragment;
import com.lorsadex.mobile.ui.activity.usercenter.ViewPagerReplaceFragmentListener;
import com.lorsadex.mobile.utils.ResUtil;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

/**
 * Account: page 0 of the user centre. Shows the account and its bound phone, and opens the change
 * password and (change-)bind phone pages through the user centre's showFragment, the only way
 * that back can close them again.
 */
public class AccountFragment extends Fragment implements View.OnClickListener {

    /**
     * Null when the host does not implement the interface, or after detach; onClick then does
     * nothing.
     */
    private ViewPagerReplaceFragmentListener listener;
    private TextView nameTv;
    private TextView phoneTv;
    private TextView changePwdTv;
    private TextView bindPhoneTv;

    /**
     * @param contentId the user centre's contentFrame; kept in the arguments only, sub-pages are
     *                  added by the listener
     */
    public static AccountFragment newInstance(int contentId) {
        Bundle bundle = new Bundle();
        bundle.putInt("contentId", contentId);
        AccountFragment fragment = new AccountFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ViewPagerReplaceFragmentListener) {
            listener = (ViewPagerReplaceFragmentListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout_ attributes of the XML root are dropped.
        View view = LayoutInflater.from(getActivity()).inflate(ResUtil.getLayoutId(getActivity(), "veltarex_fragment_account"), null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Consumes touches on the root so they do not reach views beneath this page.
        view.setClickable(true);
        nameTv = view.findViewById(ResUtil.getId(getActivity(), "veltarex_account_name_tv"));
        phoneTv = view.findViewById(ResUtil.getId(getActivity(), "veltarex_account_phone_tv"));
        changePwdTv = view.findViewById(ResUtil.getId(getActivity(), "veltarex_account_change_pwd_tv"));
        changePwdTv.setOnClickListener(this);
        bindPhoneTv = view.findViewById(ResUtil.getId(getActivity(), "veltarex_account_bind_phone_tv"));
        bindPhoneTv.setOnClickListener(this);
        // Fills the views at once; onResume reads the state again to pick up changes made while
        // away.
        refresh();
    }

    /**
     * Also called directly by the user centre when a sub-page closes over this page, so it only
     * re-reads the stored state.
     */
    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        nameTv = null;
        phoneTv = null;
        changePwdTv = null;
        bindPhoneTv = null;
    }

    private void refresh() {
        // Falls back to the application when detached, since the user centre may call onResume
        // directly.
        Context context = getActivity() != null ? getActivity() : VeltarexSDK.getInstance().getApplication();
        // Before onCreateView or after onDestroyView the views are null, so there is nothing to
        // fill.
        if (context == null || nameTv == null) {
            return;
        }
        SpHelperUtil sp = SpHelperUtil.getInstance(context);
        String username = sp.get("username", "");
        // An empty username falls back to the last account used.
        if (TextUtils.isEmpty(username)) {
            username = sp.get("last_username", "");
        }
        nameTv.setText(username);

        boolean isBindPhone = sp.get("is_bind_phone", false);
        if (isBindPhone) {
            String phone = maskPhone(sp.get("bind_phone", ""));
            // Bound but no number stored: the generic "bound" text is shown instead.
            phoneTv.setText(TextUtils.isEmpty(phone)
                    ? context.getString(ResUtil.getStringId(context, "veltarex_str_account_phone_bound")) : phone);
            bindPhoneTv.setText(ResUtil.getStringId(context, "veltarex_str_account_change_bind_phone"));
        } else {
            phoneTv.setText(ResUtil.getStringId(context, "veltarex_str_account_phone_unbound"));
            bindPhoneTv.setText(ResUtil.getStringId(context, "veltarex_str_account_bind_phone"));
        }
    }

    /**
     * Same rule as BindPhonePresenter: longer than 10 characters and not yet starred, characters
     * 3 to 8 become six stars. After login bind_phone holds the raw number.
     */
    private static String maskPhone(String phone) {
        // Ten characters or fewer, or a number already starred, is shown as stored.
        if (TextUtils.isEmpty(phone) || phone.length() <= 10 || phone.contains("*")) {
            return phone;
        }
        // Example: 12345678901 (11 characters) becomes 123******01.
        return new StringBuilder(phone).replace(3, 9, "******").toString();
    }

    @Override
    public void onClick(View v) {
        if (listener == null || getActivity() == null) {
            return;
        }
        if (v == changePwdTv) {
            listener.showFragment(ChangePwdFragment.newInstance());
        } else if (v == bindPhoneTv) {
            // Read again at click time, because binding can change after the last refresh.
            boolean isBindPhone = SpHelperUtil.getInstance(getActivity()).get("is_bind_phone", false);
            listener.showFragment(isBindPhone ? ChangeBindPhoneFragment.newInstance() : BindPhoneFragment.newInstance());
        }
    }
}
