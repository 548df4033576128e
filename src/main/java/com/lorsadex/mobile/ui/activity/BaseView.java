package com.lorsadex.mobile.ui.activity;

/**
 * Base of every MVP view; the presenter hands itself over through setPresenter in its constructor.
 */
public interface BaseView<T> {

    /**
     * Called from the presenter's constructor, after it has stored the view.
     */
    void setPresenter(T presenter);
}
