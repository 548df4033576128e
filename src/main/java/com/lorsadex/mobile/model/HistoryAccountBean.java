/*
 * Carries the device's account list beside the status and msg inherited from BaseBean; each item
 * pairs a username with an imei.
 */
package com.lorsadex.mobile.model;

import java.util.List;

/**
 * 历史账号 (reply of /sdk/imei): the accounts used on this device.
 */
public class HistoryAccountBean extends BaseBean {
    /**
     * Has no initializer or setter here, so it stays null unless the reply's parser fills it.
     */
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean {
        private String username;
        private String imei;

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getImei() {
            return imei;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }
    }
}
