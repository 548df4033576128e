package com.lorsadex.mobile.ui.weight.pop;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.lorsadex.game.sdk.VeltarexSDK;
import com.lorsadex.mobile.constant.URLConstant;
import com.lorsadex.mobile.http.HttpUtils;
import com.lorsadex.mobile.http.IHttpCallBack;
import com.lorsadex.mobile.http.ReqMsgUtil;
import com.lorsadex.mobile.model.BaseBean;
import com.lorsadex.mobile.model.CommonBean;
import com.lorsadex.mobile.utils.LogUtil;
import com.lorsadex.mobile.utils.ToastUtil;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

/**
 * The real-name (实名认证) popup shown after a login that needs verification. It posts the name
 * and ID-card number to /user/center/certification. Since login did not report its result in
 * this case, the game gets it from here: when the popup closes, onResult(4) is sent once, which
 * the SDK turns into onLoginResult. With Sp force_adult_verify "1" the popup has no close and
 * cannot be dismissed until verification succeeds.
 */
public class VeltarexRealNamePop extends BasePopupWindow implements View.OnClickListener, IHttpCallBack {

    private static final String TAG_CLOSE = "close";
    private static final String TAG_NAME = "name";
    private static final String TAG_ID_CARD = "id_card";
    private static final String TAG_SUBMIT = "submit";

    private EditText nameEt;
    private EditText idCardEt;
    private Button submitBtn;
    private View closeIv;
    private boolean reported;
    private String submittedName;
    private String submittedIdCard;

    public VeltarexRealNamePop(Activity context) {
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Views are bound here, not in onCreatePopupView, which runs before these fields exist.
        View root = getPopupWindowView();
        nameEt = (EditText) root.findViewWithTag(TAG_NAME);
        idCardEt = (EditText) root.findViewWithTag(TAG_ID_CARD);
        submitBtn = (Button) root.findViewWithTag(TAG_SUBMIT);
        closeIv = root.findViewWithTag(TAG_CLOSE);
        submitBtn.setOnClickListener(this);
        // The forced flag is read once, here; a later change to the stored value does not affect
        // an open popup.
        boolean forced = isForced();
        if (forced) {
            closeIv.setVisibility(View.GONE);
        } else {
            closeIv.setOnClickListener(this);
        }
        // Forced: back and every other dismiss are ignored until verification succeeds.
        mPopupWindow.setIntercept(forced);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissLoading();
                reportLogin();
            }
        });
    }

    private static boolean isForced() {
        // Only the exact value "1" forces verification; a missing entry reads as "0".
        return "1".equals(SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).get("force_adult_verify", "0"));
    }

    /** Tells the game about the login held back for verification; only once per popup. */
    private void reportLogin() {
        // The dismiss listener can run more than once, but onResult(4) goes out only on the first
        // call.
        if (reported) {
            return;
        }
        reported = true;
        VeltarexSDK.getInstance().onResult(4, "");
    }

    @Override
    public void onClick(View v) {
        if (v == closeIv) {
            dismiss();
        } else if (v == submitBtn) {
            submit();
        }
    }

    private void submit() {
        String name = nameEt.getText().toString().trim();
        String idCard = idCardEt.getText().toString().trim();
        // Only the name is checked here; the ID-card number is sent as typed, even when empty.
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast(getContext(), string(getContext(), "veltarex_str_pop_name_empty"));
            return;
        }
        // Kept because the answer carries only adult; both values are stored only after a
        // successful check.
        submittedName = name;
        submittedIdCard = idCard;
        showLoading();
        // Certification.class is the type the answer is read into, so onSuccess can read adult
        // from it.
        HttpUtils.getInstance().post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().certification(name, idCard), this, Certification.class);
    }

    @Override
    public <T> void onSuccess(String url, T t) {
        dismissLoading();
        // Any other answer type is ignored and the popup stays open.
        if (!(t instanceof BaseBean)) {
            return;
        }
        BaseBean bean = (BaseBean) t;
        // Status 0 is success; anything else keeps the popup open so the user can correct and
        // resend.
        if (bean.getStatus() == 0) {
            SpHelperUtil sp = SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication());
            sp.put("id_card", submittedIdCard);
            sp.put("name", submittedName);
            // The age status the code-4 login token and the anti-addiction socket read.
            sp.put("adult", ((Certification) bean).adult);
            ToastUtil.showToast(getContext(), TextUtils.isEmpty(bean.getMsg())
                    ? string(getContext(), "veltarex_str_pop_realname_success") : bean.getMsg());
            // The intercept must be lifted first, or a forced popup would ignore its own dismiss.
            mPopupWindow.setIntercept(false);
            // The dismiss listener reports the login.
            dismiss();
        } else {
            ToastUtil.showToast(getContext(), bean.getMsg());
        }
    }

    @Override
    public <T> void onFailed(String url, T t) {
        // The loading indicator is cleared on every failure, but a toast is shown only when the
        // error is a String.
        dismissLoading();
        LogUtil.e("certification failed: " + t);
        if (t instanceof String) {
            ToastUtil.showToast(getContext(), (String) t);
        }
    }

    @Override
    public View onCreatePopupView() {
        Activity context = (Activity) getContext();
        FrameLayout root = buildCardRoot(context, string(context, "veltarex_str_pop_realname_title"), TAG_CLOSE);
        addToCard(root, buildTips(context, string(context, "veltarex_str_pop_realname_tips")), 0, 0);
        addToCard(root, buildEditText(context, TAG_NAME, string(context, "veltarex_str_pop_name_hint"),
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME), 4, 44);
        addToCard(root, buildEditText(context, TAG_ID_CARD, string(context, "veltarex_str_pop_idcard_hint"),
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS), 12, 44);
        addToCard(root, buildButton(context, TAG_SUBMIT, string(context, "veltarex_str_pop_submit"), true), 20, 44);
        return root;
    }

    /** The certification answer, with the player's age status ("1" adult, "0" minor). */
    static class Certification extends CommonBean {
        String adult;
    }
}
