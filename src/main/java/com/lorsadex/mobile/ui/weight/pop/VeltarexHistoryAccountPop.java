package com.lorsadex.mobile.ui.weight.pop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.lorsadex.mobile.model.HistoryAccountBean;
import com.lorsadex.mobile.ui.adapter.HistoryAccountAdpater;
import com.lorsadex.mobile.utils.ToolUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The drop-down under the login account field listing the accounts used on this device. It
 * shows a spinner while the history request runs (showLoading), then the list (dimissLoading and
 * setData). A touch outside or back closes it.
 */
public class VeltarexHistoryAccountPop extends PopupWindow {

    /** Rows shown before the list scrolls. */
    private static final int MAX_VISIBLE_ITEMS = 4;

    private final Context mContext;
    private final ListView mListView;
    private final ProgressBar mProgressBar;

    public VeltarexHistoryAccountPop(Context context, int width) {
        super(context);
        mContext = context;
        FrameLayout root = new FrameLayout(context);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setStroke(1, Color.parseColor("#E5E5E5"));
        bg.setCornerRadius(ToolUtil.dp2px(context, 4));
        root.setBackground(bg);

        mListView = new ListView(context);
        mListView.setDivider(new ColorDrawable(Color.parseColor("#EEEEEE")));
        mListView.setDividerHeight(1);
        mListView.setVerticalScrollBarEnabled(true);
        root.addView(mListView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mProgressBar = new ProgressBar(context);
        int pad = ToolUtil.dp2px(context, 8);
        mProgressBar.setPadding(pad, pad, pad, pad);
        int size = ToolUtil.dp2px(context, 48);
        // The spinner is a centred 48dp square with 8dp padding, drawn over the list area.
        root.addView(mProgressBar, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));

        setContentView(root);
        // Without a measured anchor width the drop-down sizes itself to its content.
        setWidth(width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets Back reach the popup; with the background set below, outside touches also
        // close it.
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable is needed on older Android versions for outside-touch and Back
        // dismissal to work.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }

    /**
     * The list stays hidden until dimissLoading; setData alone does not show it again.
     */
    public void showLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    public void dimissLoading() {
        mProgressBar.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    /** Shows the accounts; getItemAtPosition on the list gives their ItemsBean. */
    public void setData(List<HistoryAccountBean.ItemsBean> items) {
        HistoryAccountAdpater adapter = new HistoryAccountAdpater(mContext,
                items != null ? items : new ArrayList<HistoryAccountBean.ItemsBean>());
        mListView.setAdapter(adapter);
        ViewGroup.LayoutParams lp = mListView.getLayoutParams();
        // Reset on every call, so a height capped for an earlier long list does not remain for a
        // shorter one.
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (adapter.getCount() > MAX_VISIBLE_ITEMS) {
            // Building one row measures it and records the row height in the adapter. That
            // measure is unconstrained, so a fixed row height from the layout wins over it.
            View row = adapter.getView(0, null, mListView);
            int itemHeight = adapter.getItemHeight();
            ViewGroup.LayoutParams rowLp = row.getLayoutParams();
            if (rowLp != null && rowLp.height > 0) {
                itemHeight = Math.max(itemHeight, rowLp.height);
            }
            // If no row height could be found, the list stays WRAP_CONTENT and shows every row.
            if (itemHeight > 0) {
                // Four rows plus three dividers, e.g. 60px rows and a 1px divider give 60*4 + 1*3
                // = 243px.
                lp.height = itemHeight * MAX_VISIBLE_ITEMS + mListView.getDividerHeight() * (MAX_VISIBLE_ITEMS - 1);
            }
        }
        mListView.setLayoutParams(lp);
    }
}
