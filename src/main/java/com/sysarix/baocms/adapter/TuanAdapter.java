/*
 * Binds a list of TuanInfos to ListView rows built from adapter_tuan, showing the image, title,
 * sold count, end date, current price, struck-through original price and num. Prices arrive as
 * strings in fen and are shown in yuan as floats. Inflated rows are reused through a ViewHolder
 * stored in each row's tag, and a null list gives zero rows.
 */
package com.sysarix.baocms.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysarix.baocms.R;
import com.sysarix.baocms.model.TuanInfos;
import com.sysarix.baocms.utils.Utils;

import java.util.List;

public class TuanAdapter extends BaseAdapter {
	List<TuanInfos> list;
	private Context context;
	private LayoutInflater mInflater;

	public TuanAdapter(Context context, List<TuanInfos> list) {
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
		// A new row is inflated only when there is none to recycle, and its views are looked up
		// once and stored in the holder.
		if (convertView == null) {
			
            holder = new ViewHolder();  
            
            convertView = mInflater.inflate(R.layout.adapter_tuan, null);
            
            holder.mPics = (ImageView) convertView.findViewById(R.id.tuan_pic);
            holder.mTitle = (TextView) convertView.findViewById(R.id.tuan_title);
            holder.mSales = (TextView) convertView.findViewById(R.id.tuan_sale);
            holder.mPrice = (TextView) convertView.findViewById(R.id.tuan_price);
            holder.mOldPrice = (TextView) convertView.findViewById(R.id.tuan_old_price);
            holder.mTips = (TextView) convertView.findViewById(R.id.tuan_status_tip);
            holder.mTxt = (TextView) convertView.findViewById(R.id.tuan_status_txt);
            holder.mNum = (TextView) convertView.findViewById(R.id.tuan_status_num);
            holder.mTuan = (TextView) convertView.findViewById(R.id.tuan_end);
            
            convertView.setTag(holder);  

		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		Utils.displayImage("http://shop.example/attachs/" + list.get(position).photo, holder.mPics);
		holder.mTitle.setText(list.get(position).title);
		holder.mSales.setText("已售"+list.get(position).sold_num+"份");
		holder.mTuan.setText("截止："+list.get(position).end_date);
		
		
		// The string is parsed as a float, rounded to a whole int fen and divided by 100f: "1999"
		// shows "19.99" and "2000" shows "20.0", because a float always prints at least one
		// decimal place. A null or non-numeric price throws. The current price has no ¥ sign,
		// while the old price below has one.
		holder.mPrice.setText(""+Math.round(Float.parseFloat(list.get(position).tuan_price))/ (float)100);
		holder.mOldPrice.setText("¥"+Math.round(Float.parseFloat(list.get(position).price))/(float)100);
		// setFlags replaces the paint's whole flag set, leaving strike-through as the only flag.
		// It runs on every bind, for new and recycled rows alike, so every old price is struck
		// through.
		holder.mOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
		
		holder.mNum.setText(list.get(position).num);
		
		return convertView;
	}

	private final class ViewHolder {
		private ImageView mPics;
		private TextView mTitle;
		private TextView mSales;
		private TextView mPrice;
		private TextView mOldPrice;
		private TextView mTips;
		private TextView mTxt;
		private TextView mNum;
		private TextView mTuan;

		
	}
}
