/*
 * Shows an account image and name for the user and lets them save the screen. newInstance puts the
 * image address into the arguments. initView, run by the base class once the activity exists,
 * reads it back, loads the bitmap in the background and fills the name from the stored "wechat_mp"
 * preference. The close icon backs out of the host activity. The right title asks for storage
 * permissions and, once granted, captures the baseLl layout through ScreenshotUtils and toasts a
 * success message.
 */
package com.lorsadex.mobile.ui.activity.customer;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsadex.mobile.http.asyn.LoadImageAsyncTask;
import com.lorsadex.mobile.http.asyn.LoadImageLinstener;
import com.lorsadex.mobile.ui.activity.forgetpwd.BaseFragment;
import com.lorsadex.mobile.utils.ResUtil;
import com.lorsadex.mobile.utils.ScreenshotUtils;
import com.lorsadex.mobile.utils.ToastUtil;
import com.lorsadex.mobile.utils.permission.XPermissionUtils;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

/**
 * 公众号
 */
public class WxOfficialAccountFragment extends BaseFragment implements View.OnClickListener {

    private TextView rightTitleTv;
    private ImageView closeIv;
    private TextView wechatTv;
    private ImageView wechatIv;
    /**
     * Root layout that is captured as the saved screenshot when the right title is tapped.
     */
    private LinearLayout baseLl;

    /**
     * Stores the address under "url", the same key initView reads; a null or empty address leaves
     * the image view as the layout defines it.
     */
    public static WxOfficialAccountFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        WxOfficialAccountFragment fragment = new WxOfficialAccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        baseLl = (LinearLayout) mView.findViewById(ResUtil.getId(getActivity(), "base_ll"));

        closeIv = (ImageView) mView.findViewById(ResUtil.getId(getActivity(), "close_iv"));
        closeIv.setOnClickListener(this);
        rightTitleTv = (TextView) mView.findViewById(ResUtil.getId(getActivity(), "right_title_tv"));
        rightTitleTv.setOnClickListener(this);

        wechatIv = (ImageView) mView.findViewById(ResUtil.getId(getActivity(), "wechat_iv"));
        wechatTv = (TextView) mView.findViewById(ResUtil.getId(getActivity(), "wechat_tv"));

        // Relies on the arguments set by newInstance; a fragment built without them throws here,
        // and BaseFragment only prints that exception.
        String url = getArguments().getString("url");
        if (!TextUtils.isEmpty(url)) {
            new LoadImageAsyncTask(new LoadImageLinstener() {
                @Override
                public void loadSucuss(Bitmap bt) {
                    wechatIv.setImageBitmap(bt);
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);

        }

        // With no stored value the default "" fails the check below, so the layout's own text
        // stays.
        String wechatMp = SpHelperUtil.getInstance(getActivity()).get("wechat_mp", "");
        if (!TextUtils.isEmpty(wechatMp)) {
            wechatTv.setText(wechatMp);
        }

    }

    @Override
    protected int layoutId() {
        return ResUtil.getLayoutId(getActivity(), "veltarex_fragment_wx_official_account");
    }

    @Override
    public void onClick(View v) {
        if (v == closeIv) {
            if (getActivity() != null){
                getActivity().onBackPressed();
            }
        }else if (v == rightTitleTv){
            if (getActivity() == null) return;
            // Uses request code 2 with both storage permissions; the screenshot runs only from the
            // granted callback, and a denial does nothing.
            XPermissionUtils.requestPermissions(getActivity(), 2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new XPermissionUtils.OnPermissionListener() {
                @Override
                public void onPermissionGranted() {
                    // shootView reports whether the capture succeeded; a false result shows no
                    // message.
                    if (ScreenshotUtils.shootView(baseLl)){
                        ToastUtil.showToast(getActivity(),getString(ResUtil.getStringId(getActivity(),"veltarex_str_save_success")));
                    }
                }

                @Override
                public void onPermissionDenied(String[] deniedPermissions, boolean never) {

                }
            });
        }
    }
}
