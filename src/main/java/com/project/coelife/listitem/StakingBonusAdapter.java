/*
 * Shows a list of StakingData in an Android list view using the three-line listitem_line3 layout.
 * Each row gets an entry's date, title and qty, and period is never shown. The constructor keeps
 * the caller's list reference, and getCount reads its size.
 */
package com.project.coelife.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.project.coelife.R;

import java.util.List;

public class StakingBonusAdapter extends BaseAdapter {
    /**
     * Reassigned on every getView call; it only refers to the row being bound.
     */
    private ViewHolder viewHolder;

    private List<StakingData> list = null;
    private LayoutInflater inflate = null;

    public StakingBonusAdapter(Context context, List<StakingData> list) {
        this.list = list;
        this.inflate = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Text views are looked up only for a newly inflated view. A recycled view returns its
        // holder from the tag.
        if (convertView == null) {
            convertView = inflate.inflate(R.layout.listitem_line3, null);

            viewHolder = new ViewHolder();
            viewHolder.row_data1 = convertView.findViewById(R.id.li_tv_line1_data);
            viewHolder.row_data2 = convertView.findViewById(R.id.li_tv_line2_data);
            viewHolder.row_data3 = convertView.findViewById(R.id.li_tv_line3_data);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // This column choice is what sets this adapter apart from StakingBuyAdapter, which shows
        // qty and period instead of title and qty.
        viewHolder.row_data1.setText(list.get(position).date);
        viewHolder.row_data2.setText(list.get(position).title);
        viewHolder.row_data3.setText(list.get(position).qty);

        return convertView;
    }

    static class ViewHolder {
        public TextView row_data1, row_data2, row_data3;
    }
}
