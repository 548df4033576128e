/*
 * Supplies the customer-service screen: start reads the saved phone and qq values, builds the grid
 * items and passes them to the view. The action methods use those cached values, so start must run
 * before any of them. The online link and the group key are read from storage at tap time instead.
 * Copying and group joining both put the qq value on the clipboard and open a client URI only when
 * isQQClientAvailable finds the package installed; otherwise they fall back to a toast.
 */
package com.lorsadex.mobile.ui.activity.customer;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lorsadex.game.sdk.VeltarexSDK;
import com.lorsadex.mobile.model.CustomerGridBean;
import com.lorsadex.mobile.utils.LogUtil;
import com.lorsadex.mobile.utils.ResUtil;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

import java.util.ArrayList;
import java.util.List;

public class CustomerServicePresenter implements CustomerServiceContract.Presenter {

    private CustomerServiceContract.View view;
    /**
     * Set in start and used by getItemList, so it is null before start.
     */
    private SpHelperUtil spHelperUtil;
    private String phone;
    private String qq;


    public CustomerServicePresenter(CustomerServiceContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void callPhone() {
        view.doCallPhone("tel:" + phone);
    }

    @Override
    public void consultServiceOnLine() {
        String link = SpHelperUtil.getInstance(view.getContext()).get("gm_url", "");
        // With no saved gm_url the tap does nothing.
        if (!TextUtils.isEmpty(link)) {
            view.jumpServiceOnline(link);
        }
    }

    @Override
    public void copyQQ() {
        LogUtil.i("ClipboardManager=============================");
        ClipboardManager clipboardManager = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copied to the clipboard before the client check, so the value is on the clipboard either
        // way.
        ClipData clipData = ClipData.newPlainText(null, qq);
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(clipData);
        }

        if (isQQClientAvailable()) {
            view.jumpQQ("mqqwpa://im/chat?chat_type=wpa&uin=" + qq);
        } else {
            view.showCopySucc();
        }
    }

    /**
     * Builds grid cells from a localized label array whose entry 5 is a format template that takes
     * qq, then phone.
     */
    public List<CustomerGridBean> getItemList(String showArrayStr) {
        String[] stringArray = view.getContext().getResources().getStringArray(ResUtil.getStringArrayId(view.getContext(), "veltarex_str_customer_service_array2"));
        stringArray[5] = String.format(stringArray[5], qq, phone);


        // A saved customer_list takes precedence over showArrayStr; when it is exactly "5", the
        // group cell shows only the qq value in a fixed label.
        String customer_list = spHelperUtil.get("customer_list", "");
        if (TextUtils.isEmpty(customer_list)) {
            stringArray[5] = String.format(stringArray[5], qq, phone);
        } else {
            String[] list = customer_list.split(",");
            if (list.length == 1 && "5".equals(list[0])) {
                stringArray[5] = String.format("客服QQ群:%1$s", qq);
            } else {
                stringArray[5] = String.format(stringArray[5], qq, phone);
            }

        }

        List<CustomerGridBean> gridBeanList = new ArrayList<>();
        LogUtil.i("===========customer_list:" + customer_list);
        // There are three cases: no saved list and no param gives cells 0 to 5 in order, while a
        // param or a saved list gives the listed indexes in that order; for example "3,0" puts the
        // official-account cell before online service.
        if (TextUtils.isEmpty(customer_list)) {
            if (TextUtils.isEmpty(showArrayStr)) {
                for (int i = 0; i < 6; i++) {
                    CustomerGridBean customerBean = new CustomerGridBean(stringArray[i],
                            ResUtil.getDrawableId(view.getContext(), "veltarex_ic_customer_item" + i), i);
                    gridBeanList.add(customerBean);
                }
            } else {
                String[] showArray = showArrayStr.split(",");
                for (String s : showArray) {
                    int i = Integer.parseInt(s);
                    // Indexes at or beyond the label array's length are skipped.
                    if (i < stringArray.length) {
                        CustomerGridBean customerBean = new CustomerGridBean(stringArray[i],
                                ResUtil.getDrawableId(view.getContext(), "veltarex_ic_customer_item" + i), i);
                        gridBeanList.add(customerBean);
                    }
                }
            }


        } else {
            String[] split = customer_list.split(",");
            for (String s : split) {
                int i = Integer.parseInt(s);
                if (i < stringArray.length) {
                    CustomerGridBean customerBean = new CustomerGridBean(stringArray[i],
                            ResUtil.getDrawableId(view.getContext(), "veltarex_ic_customer_item" + i), i);
                    gridBeanList.add(customerBean);
                }
            }
        }

        return gridBeanList;
    }

    /**
     * check if qq client available or not
     */
    public boolean isQQClientAvailable() {
        try {
            final PackageManager packageManager = VeltarexSDK.getInstance().getApplication().getPackageManager();
            // Scans every installed package for an exact name match; any exception counts as not
            // installed.
            List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
            if (pinfo != null) {
                for (int i = 0; i < pinfo.size(); i++) {
                    String pn = pinfo.get(i).packageName;
                    if (pn.equals("com.tencent.mobileqq")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void joinQQGroup() {
        LogUtil.i("ClipboardManager=============================");
        ClipboardManager clipboardManager = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(null, qq);
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(clipData);
        }
        String key = SpHelperUtil.getInstance(view.getContext()).get("gm_qq_group_key", "");
        if (TextUtils.isEmpty(key)) {
            view.showCopySucc();
            LogUtil.i("QQ群为空，拷贝QQ");
            return;
        }
        // The saved group key is appended to the end of a fixed, URL-encoded query.
        String uri = "mqqopensdkapi://bizAgent/qm/qr?url="
                + "http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key;
        try {
            if (isQQClientAvailable()) {
                view.jumpQQ(uri);
            } else {
                String toText = view.getContext().getString(ResUtil.getStringId(view.getContext(), "veltarex_str_no_qq"));
                view.showToast(toText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start() {
        spHelperUtil = SpHelperUtil.getInstance(view.getContext());
        phone = spHelperUtil.get("gm_phone", "");
        qq = spHelperUtil.get("gm_qq", "");
        // CUSTOMER_SHOW_ARRAY is a comma-separated list of indexes, used only when no
        // customer_list is saved.
        String customerShowArray = VeltarexSDK.getInstance().getSDKParams().getString("CUSTOMER_SHOW_ARRAY");
        List<CustomerGridBean> itemList = getItemList(customerShowArray);
        view.showData(itemList);
    }
}
