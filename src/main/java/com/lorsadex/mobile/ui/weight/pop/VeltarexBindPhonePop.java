/*
 * Builds a full-screen card popup with a phone field, a code field beside a get-code button, a
 * bind button and a next-time link, and acts as the view for the bind-phone presenter. The
 * constructor finds these views by the tags that onCreatePopupView gave them and wires their
 * clicks. It then creates the presenter and starts it. Get-code and bind hand the trimmed field
 * text to the presenter, which answers through the show methods; a bind success, the close icon or
 * next time dismiss the popup.
 */
package com.lorsadex.mobile.ui.weight.pop;

import android.app.Activity;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorsadex.mobile.ui.activity.bindphone.BindPhoneContract;
import com.lorsadex.mobile.ui.activity.bindphone.BindPhonePresenter;
import com.lorsadex.mobile.ui.weight.CountDownTimerButton;
import com.lorsadex.mobile.utils.ResUtil;
import com.lorsadex.mobile.utils.ToastUtil;

/**
 * The bind-phone popup shown over the game after login. It is the view side of
 * BindPhonePresenter, the same presenter as the user centre's bind screen: "get code" sends
 * bindPhone(phone, "1"), "bind" sends bindPhone(phone, "2", code). A successful bind, the close
 * icon and "next time" all close it; no SDK callback is involved.
 */
public class VeltarexBindPhonePop extends BasePopupWindow implements BindPhoneContract.View, View.OnClickListener {

    /**
     * Each view is created with one of these tags in onCreatePopupView and found again by the same
     * tag in the constructor, so a tag changed in one place must change in both.
     */
    private static final String TAG_CLOSE = "close";
    private static final String TAG_PHONE = "phone";
    private static final String TAG_CODE = "code";
    private static final String TAG_GET_CODE = "get_code";
    private static final String TAG_BIND = "bind";
    private static final String TAG_NEXT_TIME = "next_time";

    /**
     * Set only through setPresenter, and null until the presenter is built in the constructor.
     */
    private BindPhoneContract.Presenter presenter;
    private EditText phoneEt;
    private EditText codeEt;
    private Button getCodeBtn;
    private Button bindBtn;
    private View closeIv;
    private TextView nextTimeTv;

    public VeltarexBindPhonePop(Activity context) {
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Views are bound here, not in onCreatePopupView, which runs before these fields exist.
        View root = getPopupWindowView();
        phoneEt = (EditText) root.findViewWithTag(TAG_PHONE);
        codeEt = (EditText) root.findViewWithTag(TAG_CODE);
        getCodeBtn = (Button) root.findViewWithTag(TAG_GET_CODE);
        bindBtn = (Button) root.findViewWithTag(TAG_BIND);
        closeIv = root.findViewWithTag(TAG_CLOSE);
        nextTimeTv = (TextView) root.findViewWithTag(TAG_NEXT_TIME);
        // All four views share this class as listener, and onClick tells them apart by identity.
        getCodeBtn.setOnClickListener(this);
        bindBtn.setOnClickListener(this);
        closeIv.setOnClickListener(this);
        nextTimeTv.setOnClickListener(this);
        // Every way of closing, including a successful bind, goes through this listener and runs
        // dismissLoading.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissLoading();
            }
        });
        // The presenter's constructor hands itself over through setPresenter.
        new BindPhonePresenter(this);
        // Must follow the line above: start is called on the field that setPresenter filled, and
        // would throw a NullPointerException if the presenter were not built first.
        presenter.start();
    }

    @Override
    public void onClick(View v) {
        if (v == getCodeBtn) {
            // Leading and trailing spaces are dropped, so a field of only spaces reaches the
            // presenter as an empty string.
            presenter.getCode(phoneEt.getText().toString().trim());
        } else if (v == bindBtn) {
            presenter.submit(phoneEt.getText().toString().trim(), codeEt.getText().toString().trim());
        } else if (v == closeIv || v == nextTimeTv) {
            // Close and next time behave the same, and neither tells the presenter anything.
            dismiss();
        }
    }

    @Override
    public View onCreatePopupView() {
        Activity context = (Activity) getContext();
        FrameLayout root = buildCardRoot(context, string(context, "veltarex_str_pop_bind_title"), TAG_CLOSE);
        addToCard(root, buildTips(context, string(context, "veltarex_str_pop_bind_tips")), 0, 0);
        addToCard(root, buildEditText(context, TAG_PHONE, string(context, "veltarex_str_pop_phone_hint"),
                InputType.TYPE_CLASS_PHONE), 4, 44);

        LinearLayout codeRow = new LinearLayout(context);
        codeRow.setOrientation(LinearLayout.HORIZONTAL);
        // With width 0 and weight 1 the code field takes what the 100dp button and its 10dp margin
        // leave; on a 300dp row it gets 190dp.
        codeRow.addView(buildEditText(context, TAG_CODE, string(context, "veltarex_str_pop_code_hint"),
                InputType.TYPE_CLASS_NUMBER), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        LinearLayout.LayoutParams codeLp = new LinearLayout.LayoutParams(dp(context, 100), ViewGroup.LayoutParams.MATCH_PARENT);
        codeLp.leftMargin = dp(context, 10);
        codeRow.addView(buildButton(context, TAG_GET_CODE, string(context, "veltarex_str_pop_get_code"), false), codeLp);
        addToCard(root, codeRow, 12, 44);

        addToCard(root, buildButton(context, TAG_BIND, string(context, "veltarex_str_pop_bind_now"), true), 20, 44);

        TextView nextTime = buildTips(context, string(context, "veltarex_str_pop_next_time"));
        // The tag is set after buildTips so the constructor can find this link by it.
        nextTime.setTag(TAG_NEXT_TIME);
        nextTime.setGravity(Gravity.CENTER);
        nextTime.setPadding(0, dp(context, 8), 0, 0);
        addToCard(root, nextTime, 4, 0);
        return root;
    }

    /** The popup is for numbers not bound yet, so a saved number is not shown here. */
    @Override
    public void showBindPhone(String bindPhone) {
    }

    /** The popup has no notice row. */
    @Override
    public void showNotice(String notice) {
    }

    /**
     * Also runs dismissLoading through the dismiss listener.
     */
    @Override
    public void showBindSucc() {
        dismiss();
    }

    @Override
    public void showCodeCountdown() {
        // A new CountDownTimerButton wraps the get-code button on every call.
        new CountDownTimerButton(getCodeBtn).start();
    }

    @Override
    public void showCodeEmpty() {
        ToastUtil.showToast(getContext(), ResUtil.getStringId(getContext(), "veltarex_str_verification_code_must_be_filled"));
    }

    @Override
    public void showPhoneEmpty() {
        ToastUtil.showToast(getContext(), ResUtil.getStringId(getContext(), "veltarex_str_phone_number_cannot_be_empty"));
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.showToast(getContext(), msg);
    }

    @Override
    public void setPresenter(BindPhoneContract.Presenter presenter) {
        this.presenter = presenter;
    }
}
