/*
 * Lists the given strings one per row using the platform's single-line list item layout. The array
 * is kept as passed and must not be null, since getCount reads its length.
 */
package com.sysarix.baocms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 搜索类型列表
 */
public class TypeAdapter extends BaseAdapter {
	private String[] infos;
	private LayoutInflater mInflater;

	public TypeAdapter(Context context, String[] infos) {
		this.infos = infos;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return infos.length;
	}

	@Override
	public Object getItem(int position) {
		return infos[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, null);
		}
		// Looked up on every call because no holder is kept; the platform row layout gives its
		// text view the id text1.
		TextView mNameTv = (TextView) convertView.findViewById(android.R.id.text1);
		mNameTv.setText(infos[position]);
		return convertView;
	}
}
