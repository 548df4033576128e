/*
 * Shows a grid of customer-service options and runs the action behind each tapped cell. The
 * presenter is paired through newInstance, or through initView when it is missing. It builds the
 * cell list in start and hands it back through showData, which creates the adapter that
 * onItemClick reads. Each cell's stored index picks the action: the online service page, copying
 * the qq value, dialing a phone number, swapping in an official-account fragment through the host,
 * a screenshot after storage permission, or the QQ group flow. The confirmation dialogs here
 * launch the dial or view intents built from the URIs the presenter supplies.
 */
package com.lorsadex.mobile.ui.activity.customer;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lorsadex.game.sdk.VeltarexSDK;
import com.lorsadex.mobile.info.AppInfo;
import com.lorsadex.mobile.model.CustomerGridBean;
import com.lorsadex.mobile.ui.CommonFragmentDialog;
import com.lorsadex.mobile.ui.activity.usercenter.ViewPagerReplaceFragmentListener;
import com.lorsadex.mobile.ui.adapter.CustomerServiceAdapter;
import com.lorsadex.mobile.ui.weight.dialog.BaseDialogUtils;
import com.lorsadex.mobile.utils.LogUtil;
import com.lorsadex.mobile.utils.MediaProjectionUtils;
import com.lorsadex.mobile.utils.ResUtil;
import com.lorsadex.mobile.utils.ScreenshotUtils;
import com.lorsadex.mobile.utils.ToastUtil;
import com.lorsadex.mobile.utils.permission.XPermissionUtils;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

import java.util.List;

public class CustomerServiceFragment extends Fragment implements CustomerServiceContract.View, View.OnClickListener, AdapterView.OnItemClickListener {
    private CustomerServiceContract.Presenter presenter;

    private GridView gridView;
    private CustomerServiceAdapter adapter;
    /**
     * Set only on the screenshot path for Lollipop and later.
     */
    private MediaProjectionUtils mediaProjectionUtils;

    /**
     * The host activity, cast in onAttach; used to replace the visible page with the
     * official-account fragment.
     */
    private ViewPagerReplaceFragmentListener listener;

    public static CustomerServiceFragment newInstance() {
        CustomerServiceFragment fragment = new CustomerServiceFragment();
        new CustomerServicePresenter(fragment);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated through the SDK application context rather than the activity, so the views take
        // that context's theme.
        View view = LayoutInflater.from(VeltarexSDK.getInstance().getApplication()).inflate(ResUtil.getLayoutId(VeltarexSDK.getInstance().getApplication(), "veltarex_fragment_customer_service"), null);
        initView(view);
        return view;
    }

    /**
     * 是否隐藏在线客服微信官方公账号
     */
    boolean isHideCustomerOnline;
    boolean isHideCustomerWx;

    private void initView(View view) {
        view.setClickable(true);
        // Covers a fragment recreated without newInstance, where no presenter was attached; the
        // constructor sets it through setPresenter.
        if (presenter == null) {
            new CustomerServicePresenter(this);
        }

        isHideCustomerOnline = VeltarexSDK.getInstance().getSDKParams().getBoolean("HIDECUSTOMERONLINE");
        isHideCustomerWx = VeltarexSDK.getInstance().getSDKParams().getBoolean("HIDECUSTOMERWX");

        gridView = view.findViewById(ResUtil.getId(VeltarexSDK.getInstance().getApplication(), "gridview"));
        gridView.setOnItemClickListener(this);

    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void setPresenter(CustomerServiceContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void doCallPhone(final String phoneUri) {
        if (getActivity() == null) {
            return;
        }
        // The message is the full tel: URI from the presenter. The first listener only closes the
        // dialog; the second closes it and opens the dialer with ACTION_DIAL, which places no call
        // by itself.
        Dialog phoneDialog = BaseDialogUtils.CommonDialog(getActivity(), phoneUri, "",
                getString(ResUtil.getStringId(getActivity(), "veltarex_str_show_cancel")),
                getString(ResUtil.getStringId(getActivity(), "veltarex_str_call_phone")),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse(phoneUri);
                        intent.setData(data);
                        startActivity(intent);
                    }
                }
                , 0);
        phoneDialog.show();

    }

    @Override
    public void jumpQQ(final String uri) {
        // The prompt formats the app name into a localized template; confirming opens the URI with
        // ACTION_VIEW, so whichever app handles that scheme receives it.
        Dialog dialog = BaseDialogUtils.CommonDialog(getActivity(), String.format(getString(ResUtil.getStringId(getActivity(), "veltarex_str_open_qq_tips"), AppInfo.getApplicationName(getActivity()))), "",
                getString(ResUtil.getStringId(getActivity(), "veltarex_str_show_cancel")),
                getString(ResUtil.getStringId(getActivity(), "veltarex_str_open")),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                    }
                }
                , Color.parseColor("#E98D38"));
        dialog.show();

    }

    @Override
    public void jumpServiceOnline(String link) {
        if (getActivity() == null) {
            return;
        }
        // Shows the online-service link in a CommonFragmentDialog on the activity's fragment
        // manager, with an empty tag.
        CommonFragmentDialog.newInstance(link, true).show(getActivity().getSupportFragmentManager(), "");
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored until showData has built the adapter.
        if (adapter != null) {
            CustomerGridBean data = (CustomerGridBean) adapter.getItem(position);
            // Switches on the item's stored index rather than the grid position, because
            // getItemList can drop or reorder cells; for example the list "3,1" puts index 3 at
            // position 0.
            int index = data.getIndex();
            switch (index) {
                case 0: {
                    LogUtil.i("0");
                    presenter.consultServiceOnLine();
                }
                break;
                case 1: {
                    LogUtil.i("1");
                    presenter.copyQQ();
                }
                break;
                case 2: {
                    presenter.callPhone();
                }
                break;
                case 3: {
                    // Reads the image value saved under wechat_mp_img and swaps the page through
                    // the host listener.
                    if (listener != null) {
                        WxOfficialAccountFragment fragment = WxOfficialAccountFragment.newInstance(SpHelperUtil.getInstance(getActivity()).get("wechat_mp_img", ""));
                        listener.showFragment(fragment);
                    }
                }
                break;
                case 4: {
                    // Storage permissions gate the screenshot; request code 2 tags this request,
                    // and a denial does nothing.
                    XPermissionUtils.requestPermissions(getActivity(), 2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, new XPermissionUtils.OnPermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            CustomerServiceFragment.this.screenCapture();
                        }

                        @Override
                        public void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied) {

                        }
                    });
                }
                break;
                // Indexes 5 and 6 both start the same QQ group flow.
                case 5:
                    LogUtil.i("5");
                    presenter.joinQQGroup();
                    break;
                case 6:
                    LogUtil.i("6");
                    presenter.joinQQGroup();
                    break;
            }
        }
    }

    private void screenCapture() {
        if (getActivity() != null) {
            // Leaves this screen before the capture starts.
            getActivity().onBackPressed();
        }
        // MediaProjection capture is used from Lollipop on; older versions draw the decor view of
        // the SDK context's window from its drawing cache and toast only when shootView reports
        // success.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaProjectionUtils = MediaProjectionUtils.getInstance(VeltarexSDK.getInstance().getContext());
            mediaProjectionUtils.screenCapture();
        } else {
            View decorView = VeltarexSDK.getInstance().getContext().getWindow().getDecorView();
            decorView.setDrawingCacheEnabled(true);
            decorView.buildDrawingCache();
            if (ScreenshotUtils.shootView(decorView)) {
                ToastUtil.showToast(VeltarexSDK.getInstance().getContext(), VeltarexSDK.getInstance().getContext().getString(ResUtil.getStringId(VeltarexSDK.getInstance().getContext(), "veltarex_str_screenshot_success")));
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requires the host activity to implement ViewPagerReplaceFragmentListener; otherwise the
        // cast throws ClassCastException while attaching.
        listener = (ViewPagerReplaceFragmentListener) context;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void showCopySucc() {
        ToastUtil.showToast(getActivity(), getString(ResUtil.getStringId(getActivity(), "veltarex_str_successful_copy")));
    }

    @Override
    public void showData(List<CustomerGridBean> listData) {
        // A new adapter is built on each call, and start rebuilds the list every time the fragment
        // starts.
        adapter = new CustomerServiceAdapter(getActivity(), listData, gridView);
        gridView.setAdapter(adapter);
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.showToast(getActivity(), msg);
    }
}
