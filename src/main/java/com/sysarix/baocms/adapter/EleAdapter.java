/*
 * Binds a list of EleInfos to ListView rows built from adapter_ele, reusing inflated rows through
 * a ViewHolder kept in each row's tag. Money fields arrive as strings in fen, and yuan() turns
 * them into yuan for display. Flag fields are compared with "1" to show or hide badge views. A
 * null list gives zero rows.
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
import com.sysarix.baocms.model.EleInfos;
import com.sysarix.baocms.utils.Utils;

import java.math.BigDecimal;
import java.util.List;

public class EleAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	List<EleInfos> list;

	public EleAdapter(Context context, List<EleInfos> list) {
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
		// For a recycled row, the holder stored by setTag below is reused, so the findViewById
		// lookups run once per row view.
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.adapter_ele, null);

			holder.mPics = (ImageView) convertView.findViewById(R.id.ele_pic);
			holder.mTitle = (TextView) convertView.findViewById(R.id.ele_title);
			holder.mCost = (TextView) convertView.findViewById(R.id.ele_cost);
			holder.mSubPrice = (TextView) convertView.findViewById(R.id.ele_sub_price);
			holder.mNew = (TextView) convertView.findViewById(R.id.ele_new);
			holder.mPay = (TextView) convertView.findViewById(R.id.ele_pay);
			holder.mFan = (TextView) convertView.findViewById(R.id.ele_fan);
			holder.mPrice = (TextView) convertView.findViewById(R.id.ele_price);
			holder.mEle = (TextView) convertView.findViewById(R.id.ele_fee);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		Utils.displayImage("http://shop.example/attachs/" + list.get(position).photo, holder.mPics);
		holder.mTitle.setText(list.get(position).shop_name);
		String i = yuan(list.get(position).full_money);
		// For example, full_money "2000" becomes "本店消费20元立减".
		holder.mCost.setText("本店消费"+i+"元立减");
		holder.mSubPrice.setText(yuan(list.get(position).new_money));
		holder.mPrice.setText(yuan(list.get(position).since_money));
		

		//判断是否是新商家
		if(list.get(position).is_new.equals("1")){
			holder.mNew.setVisibility(View.VISIBLE);
		}else{
			holder.mNew.setVisibility(View.GONE);
		}
		// logistics is parsed as a whole number: "0" shows free delivery, and "350" shows
		// "配送费：¥3.5". A string such as "3.5" throws NumberFormatException here, even though yuan()
		// could format it.
		if(Integer.parseInt(list.get(position).logistics) == 0){
			holder.mEle.setText("免配送费");
		}else{
			holder.mEle.setText("配送费：¥"+yuan(list.get(position).logistics));
		}
		if(list.get(position).is_pay.equals("1")){
			holder.mPay.setVisibility(View.VISIBLE);
		}else{
			holder.mPay.setVisibility(View.GONE);
		}
		if(list.get(position).is_fan.equals("1")){
			holder.mFan.setVisibility(View.VISIBLE);
		}else{
			holder.mFan.setVisibility(View.GONE);
		}
		

		return convertView;
	}

	/** 金额以分为单位，转成元（不带多余的0） */
	private String yuan(String fen) {
		return new BigDecimal(fen).movePointLeft(2).stripTrailingZeros().toPlainString();
	}

	private final class ViewHolder {
		private ImageView mPics;
		private TextView mTitle;
		private TextView mPrice;
		private TextView mEle;
		private TextView mNew;
		private TextView mPay;
		private TextView mFan;
		private TextView mCost;
		private TextView mSubPrice;
	}
}
