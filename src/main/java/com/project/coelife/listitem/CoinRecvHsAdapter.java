/*
 * Feeds a list of CoinRecvHsData to an Android list view, drawing each row from the listitem_line4
 * layout with four text views. getCount reports the list size, and getView binds one entry per
 * call into a recycled or newly inflated view. The constructor keeps the caller's list reference,
 * not a copy.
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

public class CoinRecvHsAdapter extends BaseAdapter {
    /**
     * Reassigned on every getView call, so it only refers to the holder of the row being bound at
     * that moment.
     */
    private ViewHolder viewHolder;

    private List<CoinRecvHsData> list = null;
    private LayoutInflater inflate = null;

    public CoinRecvHsAdapter(Context context, List<CoinRecvHsData> list) {
        this.list = list;
        this.inflate = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The list must be non-null here; an empty list yields zero rows.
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
        // With no recycled view, inflate one, look up its four text views once and store them in
        // the tag, so a later reuse skips the lookups.
        if (convertView == null) {
            convertView = inflate.inflate(R.layout.listitem_line4, null);

            viewHolder = new ViewHolder();
            viewHolder.row_data1 = convertView.findViewById(R.id.li_tv_line1_data);
            viewHolder.row_data2 = convertView.findViewById(R.id.li_tv_line2_data);
            viewHolder.row_data3 = convertView.findViewById(R.id.li_tv_line3_data);
            viewHolder.row_data4 = convertView.findViewById(R.id.li_tv_line4_data);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Screen order is date, type, qty, state, not the constructor order type, date, qty,
        // state.
        viewHolder.row_data1.setText(list.get(position).date);
        viewHolder.row_data2.setText(list.get(position).type);
        viewHolder.row_data3.setText(list.get(position).qty);
        viewHolder.row_data4.setText(list.get(position).state);

        return convertView;
    }

    static class ViewHolder {
        public TextView row_data1, row_data2, row_data3, row_data4;
    }
}
