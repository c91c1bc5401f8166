/*
 * Grid adapter for menu items: each cell shows the item's photo, loaded from Api.PIC_URL plus its
 * photo path, and its title. setList replaces the whole list and refreshes the grid.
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
import com.sysarix.baocms.model.FunctionInfos;
import com.sysarix.baocms.utils.Api;
import com.sysarix.baocms.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能菜单的格子：图标和名称
 */
public class FunctionAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * setList may set this to null; getCount then reports zero, so getView is not called.
	 */
	List<FunctionInfos> list = new ArrayList<FunctionInfos>();

	public FunctionAdapter(Context context, int page) {
		this.mInflater = LayoutInflater.from(context);
	}

	public void setList(List<FunctionInfos> list) {
		this.list = list;
		notifyDataSetChanged();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells reuse the holder stored in their tag, which skips the findViewById calls.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_function, null);
			holder.mIconIv = (ImageView) convertView.findViewById(R.id.function_icon);
			holder.mTitleTv = (TextView) convertView.findViewById(R.id.function_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Icon and title are set on every call, recycled or not, so a reused cell does not keep
		// the previous item's values.
		Utils.displayImage(Api.PIC_URL + list.get(position).photo, holder.mIconIv);
		holder.mTitleTv.setText(list.get(position).title);
		return convertView;
	}

	private final class ViewHolder {
		private ImageView mIconIv;
		private TextView mTitleTv;
	}
}
