/*
 * Home tab that shows the last saved home data at once and then refreshes it from the server. When
 * coarse-location permission is granted and a last network fix exists, a locate request first sets
 * Global.city_id, city_name and the locate cookie. The index request follows whether locating
 * succeeds or fails; without a fix it runs directly. showIndex rebuilds the banner, the paged
 * function menu and four item lists, each item opening a web page or a detail activity.
 */
package com.sysarix.baocms.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sysarix.baocms.R;
import com.sysarix.baocms.activity.CloudActivity;
import com.sysarix.baocms.activity.CommonFirstActivity;
import com.sysarix.baocms.activity.EleActivity;
import com.sysarix.baocms.adapter.BannerPagerAdapter;
import com.sysarix.baocms.adapter.EleAdapter;
import com.sysarix.baocms.adapter.FunctionPagerAdapter;
import com.sysarix.baocms.adapter.ShopAdapter;
import com.sysarix.baocms.adapter.TuanAdapter;
import com.sysarix.baocms.dialog.TypeDialog;
import com.sysarix.baocms.model.ADInfos;
import com.sysarix.baocms.model.BaoCmsInfo;
import com.sysarix.baocms.model.CloudInfos;
import com.sysarix.baocms.model.FunctionInfos;
import com.sysarix.baocms.model.JHRepo;
import com.sysarix.baocms.model.MsgInfos;
import com.sysarix.baocms.utils.Api;
import com.sysarix.baocms.utils.ApiModule;
import com.sysarix.baocms.utils.Global;
import com.sysarix.baocms.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 首页
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
	TextView mCityTv, mTypeTv, mSearchTv;
	EditText mKeywordEt;
	ViewPager mBannerVp, mFunctionVp;
	LinearLayout mShopLl, mTuanLl, mEleLl, mCloudLl;
	/**
	 * Search category used in the URL path; it starts as shop and is replaced by the type picked
	 * in TypeDialog.
	 */
	String type = "shop";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, null);
		mCityTv = (TextView) view.findViewById(R.id.home_city);
		mTypeTv = (TextView) view.findViewById(R.id.home_type);
		mSearchTv = (TextView) view.findViewById(R.id.home_search);
		mKeywordEt = (EditText) view.findViewById(R.id.home_keyword);
		mBannerVp = (ViewPager) view.findViewById(R.id.home_banner);
		mFunctionVp = (ViewPager) view.findViewById(R.id.home_function);
		mShopLl = (LinearLayout) view.findViewById(R.id.home_shop);
		mTuanLl = (LinearLayout) view.findViewById(R.id.home_tuan);
		mEleLl = (LinearLayout) view.findViewById(R.id.home_ele);
		mCloudLl = (LinearLayout) view.findViewById(R.id.home_cloud);
		mTypeTv.setOnClickListener(this);
		mSearchTv.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 先显示上次保存的首页，再向服务器请求
		if (BaoCmsInfo.getInstance().isExist()) {
			// The views from onCreateView already exist here, so the cached data can be shown
			// before any request.
			showIndex(BaoCmsInfo.getInstance().loadAccount());
		}
		Location location = null;
		// Without the permission, location stays null and the locate step is skipped.
		if (ActivityCompat.checkSelfPermission(getActivity(),
				Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
			// Only the last cached network fix is used and no new one is requested, so a device
			// with no earlier fix goes straight to requestIndex.
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location != null) {
			// Coordinates are sent as decimal strings, for example 31.2 becomes "31.2".
			requestDingwei(location.getLatitude() + "", location.getLongitude() + "");
		} else {
			requestIndex();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_type:
			new TypeDialog(getActivity(), R.style.DialogTheme, new TypeDialog.OnTypeDialogListener() {
				@Override
				public void Type(String name, String type) {
					mTypeTv.setText(name);
					// Only the field changes; the search reads it on the next tap.
					HomeFragment.this.type = type;
				}
			}).show();
			break;
		case R.id.home_search:
			String keyword = mKeywordEt.getText().toString();
			if (Utils.isEmpty(keyword)) {
				Toast.makeText(getActivity(), "请输入关键字", Toast.LENGTH_SHORT).show();
			} else {
				// For example, type shop and keyword pizza gives
				// /mobile/shop/index/keyword/pizza.html, with the keyword inserted as typed.
				openWeb("/mobile/" + type + "/index/keyword/" + keyword + ".html");
			}
			break;
		}
	}

	private void openWeb(String url) {
		Intent i = new Intent();
		i.setClass(getActivity(), CommonFirstActivity.class);
		i.putExtra("url", url);
		startActivity(i);
	}

	private void requestDingwei(String lat, String lng) {
		ApiModule.apiService().requestDingwei("index", "dingwei", "appv2", lat, lng, new Callback<JHRepo>() {
			@Override
			public void success(JHRepo jhRepo, Response response) {
				// Stored before ret is checked, so even a failed locate keeps whatever cookie the
				// response carried; LoveFragment falls back to it when no login cookie is saved.
				Global.Dingwei_Cookie = Utils.getCookieString(response);
				if (jhRepo.ret == 0) {
					Global.city_id = jhRepo.msg.city_id;
					Global.city_name = jhRepo.msg.name;
				}
				// The index is requested after locating either way, so it uses the new city_id
				// whenever one was returned.
				requestIndex();
			}

			@Override
			public void failure(RetrofitError error) {
				requestIndex();
			}
		});
	}

	private void requestIndex() {
		// city_id may still be unset if locating was skipped or failed.
		ApiModule.apiService().requestIndex("index", "index", "appv2", Global.city_id, new Callback<JHRepo>() {
			@Override
			public void success(JHRepo jhRepo, Response response) {
				// isAdded guards against a response that arrives after the fragment was detached;
				// in that case the data is not saved either.
				if (jhRepo.ret == 0 && isAdded()) {
					BaoCmsInfo.getInstance().saveAccount(jhRepo.msg);
					showIndex(jhRepo.msg);
				}
			}

			@Override
			public void failure(RetrofitError error) {
			}
		});
	}

	private void showIndex(final MsgInfos msg) {
		// The city text comes from Global, not from msg, and is empty when no city is set.
		mCityTv.setText(Global.city_name == null ? "" : Global.city_name);
		// 广告栏
		List<ImageView> adList = new ArrayList<ImageView>();
		List<String> urllist = new ArrayList<String>();
		// The image and link lists stay index-aligned; a missing link becomes an empty string, so
		// positions never shift.
		if (msg.ad != null) {
			for (ADInfos ad : msg.ad) {
				ImageView imageView = new ImageView(getActivity());
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				Utils.displayImage(Api.PIC_URL + ad.photo, imageView);
				adList.add(imageView);
				urllist.add(ad.link_url == null ? "" : ad.link_url);
			}
		}
		mBannerVp.setAdapter(new BannerPagerAdapter(getActivity(), adList, urllist));
		// 功能菜单，每页10项；换掉上次的页面
		Global.function = msg.function == null ? new ArrayList<FunctionInfos>() : msg.function;
		FragmentManager fragmentManager = getChildFragmentManager();
		// Menu page fragments built for the previous data are removed and committed at once before
		// the new adapter is set; getFragments may return null when none were ever added.
		if (fragmentManager.getFragments() != null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			for (Fragment fragment : fragmentManager.getFragments()) {
				if (fragment != null) {
					transaction.remove(fragment);
				}
			}
			// commitAllowingStateLoss lets this run even when the response arrives after the
			// activity saved its state.
			transaction.commitAllowingStateLoss();
			fragmentManager.executePendingTransactions();
		}
		// Ceiling of size / 10: 0 items give 0 pages, 10 give 1, and 11 give 2.
		int pages = (Global.function.size() + 9) / 10;
		mFunctionVp.setAdapter(new FunctionPagerAdapter(fragmentManager, pages));
		// Each click handler maps the row position back into the same list the adapter was built
		// from.
		fillList(mShopLl, new ShopAdapter(getActivity(), msg.shop), new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openWeb(Api.SHOP_URL + msg.shop.get(position).shop_id + ".html");
			}
		});
		fillList(mTuanLl, new TuanAdapter(getActivity(), msg.tuan), new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openWeb(Api.TUAN_URL + msg.tuan.get(position).tuan_id + ".html");
			}
		});
		fillList(mEleLl, new EleAdapter(getActivity(), msg.ele), new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent();
				i.setClass(getActivity(), EleActivity.class);
				i.putExtra("shop_id", msg.ele.get(position).shop_id);
				startActivity(i);
			}
		});
		// Cloud rows show only titles; a clicked position indexes msg.cloud in the same order.
		List<String> titles = new ArrayList<String>();
		if (msg.cloud != null) {
			for (CloudInfos cloud : msg.cloud) {
				titles.add(cloud.title);
			}
		}
		fillList(mCloudLl, new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles),
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent i = new Intent();
						i.setClass(getActivity(), CloudActivity.class);
						i.putExtra("goods_id", msg.cloud.get(position).goods_id);
						startActivity(i);
					}
				});
	}

	/**
	 * 列表放在滚动页面里，逐行加入
	 */
	private void fillList(LinearLayout layout, BaseAdapter adapter, final AdapterView.OnItemClickListener listener) {
		// Cleared first so that repeated showIndex calls, cached and then fresh, do not append
		// duplicate rows.
		layout.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			// A null convertView forces a new row for each item; all rows are built at once
			// instead of recycled.
			final View row = adapter.getView(i, null, layout);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// No AdapterView exists here, so parent is null and the id passed is the
					// position; handlers must not use parent.
					listener.onItemClick(null, row, position, position);
				}
			});
			layout.addView(row);
		}
	}
}
