/*
 * Fills a GridView with customer-service cells, each showing a title and an optional icon from a
 * CustomerGridBean list. getView reuses cells through a ViewHolder kept in the view tag. It sizes
 * every cell to a share of the grid's current height, with one, two or three rows picked from the
 * comma-separated CUSTOMER_SHOW_ARRAY SDK parameter.
 */
package com.lorsadex.mobile.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsadex.game.sdk.VeltarexSDK;
import com.lorsadex.mobile.model.CustomerGridBean;
import com.lorsadex.mobile.utils.ResUtil;

import java.util.List;

public class CustomerServiceAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<CustomerGridBean> mData;
    /**
     * Only its height is used, read on every getView call; before the grid is laid out that height
     * is 0.
     */
    private GridView mGridView;

    public CustomerServiceAdapter(Context context, List<CustomerGridBean> mData, GridView mGridView) {
        this.context = context;
        this.mData = mData;
        this.mGridView = mGridView;
        inflater = LayoutInflater.from(context);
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            // Inflating with a null root drops the item layout's own root params, so the cell's
            // size comes only from the params set below.
            convertView = inflater.inflate(ResUtil.getLayoutId(context, "veltarex_item_customer_service"), null);
            vh = new ViewHolder();
            vh.text = (TextView) convertView.findViewById(ResUtil.getId(context, "content_tv"));
            vh.imageView = (ImageView) convertView.findViewById(ResUtil.getId(context, "content_iv"));
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        String title = mData.get(position).getTitle();
        // A null or empty title clears the text, so a recycled cell never keeps the previous
        // item's title.
        if (!TextUtils.isEmpty(title)) {
            vh.text.setText(title);
        } else {
            vh.text.setText("");
        }

        int resId = mData.get(position).getResId();
        // A resource id of 0 means no icon and GONE frees its space; otherwise the image is made
        // visible again, since a recycled cell may have hidden it.
        if (resId == 0) {
            vh.imageView.setVisibility(View.GONE);
        } else {
            vh.imageView.setVisibility(View.VISIBLE);
            vh.imageView.setImageResource(resId);
        }

        int height = mGridView.getHeight();
        String showArray = VeltarexSDK.getInstance().getSDKParams().getString("CUSTOMER_SHOW_ARRAY");
        // Three rows stay when the parameter is missing or empty, splits into no entries, or has
        // five or more entries.
        int rows = 3;     //行数
        if (!TextUtils.isEmpty(showArray)) {
            String[] split = showArray.split(",");
            if (split.length != 0) {
                // For example "a,b,c" gives 3 entries and so 2 rows, and a grid 600 px high then
                // gets 300 px cells.
                if (0 < split.length && split.length <= 2) {
                    rows = 1;
                } else if (2 < split.length && split.length <= 4) {
                    rows = 2;
                }
            }
        }
        // Integer division: a 500 px grid with 3 rows gives 166 px cells.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height / rows);
        convertView.setLayoutParams(layoutParams);

        if (mData.size() - 1 == position) {
            vh.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
            // The size the cell's layout gives, for a cell recycled from the last item.
            vh.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        return convertView;
    }

    /**
     * Keeps the looked-up child views so findViewById runs only when a cell is first inflated.
     */
    class ViewHolder {
        TextView text;
        ImageView imageView;
    }

    public class CustomerServiceItem {
        private String content;
        private int redId;

        public CustomerServiceItem(String content, int redId) {
            this.content = content;
            this.redId = redId;
        }

        public String getContent() {
            return content;
        }

        public int getRedId() {
            return redId;
        }
    }
}
