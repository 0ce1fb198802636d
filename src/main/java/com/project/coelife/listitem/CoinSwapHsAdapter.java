/*
 * Shows a list of CoinSwapHsData in an Android list view using the three-line listitem_line3
 * layout. getView binds date, main_qty and swap_qty into a recycled or newly inflated row; each
 * entry's type field is never shown. The constructor keeps the caller's list reference, and
 * getCount reads its size.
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

public class CoinSwapHsAdapter extends BaseAdapter {
    /**
     * Reassigned on every getView call; it only refers to the row being bound.
     */
    private ViewHolder viewHolder;

    private List<CoinSwapHsData> list = null;
    private LayoutInflater inflate = null;

    public CoinSwapHsAdapter(Context context, List<CoinSwapHsData> list) {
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
        // Only a newly inflated view gets its text views looked up. Recycled views bring their
        // holder back through the tag.
        if (convertView == null) {
            convertView = inflate.inflate(R.layout.listitem_line3, null);

            viewHolder = new ViewHolder();
            viewHolder.row_date = convertView.findViewById(R.id.li_tv_line1_data);
            viewHolder.row_main_qty = convertView.findViewById(R.id.li_tv_line2_data);
            viewHolder.row_swap_qty = convertView.findViewById(R.id.li_tv_line3_data);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.row_date.setText(list.get(position).date);
        viewHolder.row_main_qty.setText(list.get(position).main_qty);
        viewHolder.row_swap_qty.setText(list.get(position).swap_qty);

        return convertView;
    }

    static class ViewHolder {
        public TextView row_date, row_main_qty, row_swap_qty;
    }
}
