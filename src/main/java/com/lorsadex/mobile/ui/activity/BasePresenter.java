package com.lorsadex.mobile.ui.activity;

/**
 * Base of every MVP presenter; the view calls start once it is ready to show data.
 */
public interface BasePresenter {

    /**
     * Takes no arguments; ShareFragmentPresenter's start does nothing at all.
     */
    void start();
}
