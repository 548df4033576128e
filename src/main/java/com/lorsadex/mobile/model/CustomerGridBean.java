package com.lorsadex.mobile.model;

/**
 * One entry of the customer service grid; index selects the action of the entry.
 */
public class CustomerGridBean {
    /**
     * All fields are final, so an entry cannot change after it is built. resId is passed on
     * unchecked.
     */
    private final String title;
    private final int resId;
    private final int index;

    public CustomerGridBean(String title, int resId, int index) {
        this.title = title;
        this.resId = resId;
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public int getResId() {
        return resId;
    }

    public int getIndex() {
        return index;
    }
}
