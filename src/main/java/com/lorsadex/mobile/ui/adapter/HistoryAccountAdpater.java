/*
 * Lists saved accounts by username, reusing rows through a ViewHolder kept in each row's tag. Each
 * time a row is inflated it is measured and its height stored for getItemHeight. That height stays
 * 0 until getView has inflated at least one row.
 */
package com.lorsadex.mobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorsadex.mobile.model.HistoryAccountBean;
import com.lorsadex.mobile.utils.ResUtil;

import java.util.List;

public class HistoryAccountAdpater extends BaseAdapter {

    private Context mContext;  //上下文
    private LayoutInflater inflater;  //加载器
    private List<HistoryAccountBean.ItemsBean> mData;
    private int itemHeight;

    public HistoryAccountAdpater(Context context, List<HistoryAccountBean.ItemsBean> accounts) {
        mData = accounts;
        inflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;

    }

    public int getItemHeight() {
        return itemHeight;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            // Inflating against the parent with attach false keeps the layout's own root params
            // without adding the row to the list.
            convertView = inflater.inflate(ResUtil.getLayoutId(mContext, "veltarex_item_history_account"), parent, false);
            vh = new ViewHolder();
            vh.accountTv = (TextView) convertView.findViewById(ResUtil.getId(mContext, "account_tv"));
            // measure(0,0) passes UNSPECIFIED specs, so the stored height is the row's natural
            // content height; each new inflation overwrites it.
            convertView.measure(0,0);
            itemHeight = convertView.getMeasuredHeight();
            convertView.setTag(vh);

        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.accountTv.setText(mData.get(position).getUsername());
        return convertView;
    }

    private class ViewHolder {
        TextView accountTv;
    }
}
