/*
 * Shows one page of function shortcuts in a grid and opens FunctionActivity with the url of the
 * tapped item. The shortcut list comes in through the constructor and is handed to FunctionAdapter
 * when the view is built.
 */
package com.sysarix.baocms.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sysarix.baocms.R;
import com.sysarix.baocms.activity.FunctionActivity;
import com.sysarix.baocms.adapter.FunctionAdapter;
import com.sysarix.baocms.model.FunctionInfos;

import java.util.ArrayList;
import java.util.List;

/**
 * "tabGirdView"集中显示的多个"fragment"
 **/
public class FunctionFragment extends Fragment {
	FunctionAdapter functionAdapter;
	GridView mFunctionGv;
	int page;
	/**
	 * It starts empty, so a fragment made with the no-argument constructor, which is what the
	 * framework uses when it re-creates a fragment, shows an empty grid.
	 */
	List<FunctionInfos> function = new ArrayList<>();

	public FunctionFragment() {
	}

	@SuppressLint("ValidFragment")
	public FunctionFragment(List<FunctionInfos> function) {
		// The caller's list is kept by reference, not copied, so later changes to it are seen
		// here.
		this.function = function;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_function, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		mFunctionGv = (GridView) view.findViewById(R.id.function_gridview);
		functionAdapter = new FunctionAdapter(getActivity(), 1);
		functionAdapter.setList(function);
		mFunctionGv.setAdapter(functionAdapter);
		mFunctionGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the same list given to the adapter through setList, so the
				// tapped cell maps to its entry here.
				String url = function.get(position).url;
				Intent i = new Intent();
				i.setClass(getActivity(), FunctionActivity.class);
				i.putExtra("url", url);
				startActivity(i);
			}
		});
	}
}
