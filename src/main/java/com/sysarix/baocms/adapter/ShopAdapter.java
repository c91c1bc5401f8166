/*
 * Binds a list of ShopInfos to ListView rows built from adapter_shop, showing the address, image,
 * name, review count and a short tag. Inflated rows are reused through a ViewHolder stored in each
 * row's tag. A null list gives zero rows.
 */
package com.sysarix.baocms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysarix.baocms.R;
import com.sysarix.baocms.model.ShopInfos;
import com.sysarix.baocms.utils.Utils;

import java.util.List;

public class ShopAdapter extends BaseAdapter {
    List<ShopInfos> list;
    private Context context;
    private LayoutInflater mInflater;

    public ShopAdapter(Context context, List<ShopInfos> list) {
        this.context = context;
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when the list has none to recycle, and its views are looked
        // up once and saved in the holder.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.adapter_shop, null);

            holder.mPics = (ImageView) convertView.findViewById(R.id.shop_pic);
            holder.mTitle = (TextView) convertView.findViewById(R.id.shop_title);
            holder.mAddress = (TextView) convertView.findViewById(R.id.shop_addr);
            holder.mEvl = (TextView) convertView.findViewById(R.id.shop_evl);
            holder.mTag = (TextView) convertView.findViewById(R.id.shop_tag);
            holder.mBtn = (TextView) convertView.findViewById(R.id.shop_btn);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mAddress.setText(list.get(position).addr);
        // The photo field is a path relative to the shop's attachment folder, so it is appended to
        // that base address.
        Utils.displayImage("http://shop.example/attachs/" + list.get(position).photo, holder.mPics);
        holder.mTitle.setText(list.get(position).shop_name);
        holder.mEvl.setText(list.get(position).score_num + "人已评价");
        // A null or empty tag hides the tag view. Otherwise at most the first two characters are
        // shown: "美食外卖" shows "美食" and "A" shows "A", because Math.min keeps substring within
        // range. Visibility is set in both branches because recycled rows keep their old state.
        if (list.get(position).tags != null && !list.get(position).tags.equals("")) {
            holder.mTag.setVisibility(View.VISIBLE);
            holder.mTag.setText(list.get(position).tags.substring(0, Math.min(2, list.get(position).tags.length())));
        } else {
            holder.mTag.setVisibility(View.GONE);
        }

        return convertView;
    }

    private final class ViewHolder {
        private ImageView mPics;
        private TextView mTitle;
        private TextView mAddress;
        private TextView mEvl;
        private TextView mTag;
        private TextView mBtn;
    }
}
