/*
 * Member tab that checks for a saved account on every resume and shows either the login button or
 * the member panel. When logged in, it shows the saved member data at once and then fetches fresh
 * data with the saved token. Logout calls the server, then clears the saved account, Global.token
 * and cookies, and redraws in the logged-out state.
 */
package com.sysarix.baocms.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysarix.baocms.R;
import com.sysarix.baocms.activity.CommonFirstActivity;
import com.sysarix.baocms.activity.LoginActivity;
import com.sysarix.baocms.model.JHRepo;
import com.sysarix.baocms.model.LoginRepo;
import com.sysarix.baocms.model.MemberInfo;
import com.sysarix.baocms.model.UserInfos;
import com.sysarix.baocms.utils.ApiModule;
import com.sysarix.baocms.utils.Global;
import com.sysarix.baocms.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 我的
 */
public class MineFragment extends Fragment implements View.OnClickListener {
	Button mLoginBtn, mLogoutBtn;
	LinearLayout mInfoLl;
	TextView mNicknameTv, mMoneyTv, mIntegralTv, mCenterTv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mine, null);
		mLoginBtn = (Button) view.findViewById(R.id.mine_login);
		mLogoutBtn = (Button) view.findViewById(R.id.mine_logout);
		mInfoLl = (LinearLayout) view.findViewById(R.id.mine_info);
		mNicknameTv = (TextView) view.findViewById(R.id.mine_nickname);
		mMoneyTv = (TextView) view.findViewById(R.id.mine_money);
		mIntegralTv = (TextView) view.findViewById(R.id.mine_integral);
		mCenterTv = (TextView) view.findViewById(R.id.mine_center);
		mLoginBtn.setOnClickListener(this);
		mLogoutBtn.setOnClickListener(this);
		mCenterTv.setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resume also runs on return from LoginActivity, so a fresh login shows without extra
		// wiring.
		refresh();
	}

	private void refresh() {
		if (UserInfos.getInstance().isExist()) {
			mLoginBtn.setVisibility(View.GONE);
			mInfoLl.setVisibility(View.VISIBLE);
			// The saved data fills the panel while requestInfo is in flight; the fresh data then
			// overwrites the view but is not saved back.
			showMember(UserInfos.getInstance().loadAccount().member);
			requestInfo(UserInfos.getInstance().loadAccount().token);
		} else {
			mLoginBtn.setVisibility(View.VISIBLE);
			mInfoLl.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.mine_login:
			i.setClass(getActivity(), LoginActivity.class);
			startActivity(i);
			break;
		case R.id.mine_center:
			i.setClass(getActivity(), CommonFirstActivity.class);
			i.putExtra("url", "/mcenter/index.html");
			startActivity(i);
			break;
		case R.id.mine_logout:
			requestLogout();
			break;
		}
	}

	private void showMember(MemberInfo member) {
		// A null member leaves the previous texts as they were.
		if (member != null) {
			mNicknameTv.setText(member.nickname);
			// The value is printed as stored, without formatting; money 12.5 shows as 余额：¥12.5.
			mMoneyTv.setText("余额：¥" + member.money);
			mIntegralTv.setText("积分：" + member.integral);
		}
	}

	private void requestInfo(String token) {
		ApiModule.apiService().requestInfo("index", "info", "appv2", token, new Callback<JHRepo>() {
			@Override
			public void success(JHRepo jhRepo, Response response) {
				// isAdded avoids touching views after the fragment is detached.
				if (jhRepo.ret == 0 && isAdded()) {
					showMember(jhRepo.msg.member);
				}
			}

			@Override
			public void failure(RetrofitError error) {
			}
		});
	}

	private void requestLogout() {
		ApiModule.apiService().requestLogout("index", "logout", "appv2", new Callback<LoginRepo>() {
			@Override
			public void success(LoginRepo jhRepo, Response response) {
				// Local state is cleared only when the server call succeeds; if it fails, the user
				// stays logged in here.
				UserInfos.getInstance().clearAccount();
				Global.token = null;
				// The cookies are removed before the isAdded check, so logout takes effect even if
				// the view is gone.
				Utils.removeCookies(getActivity());
				if (isAdded()) {
					refresh();
				}
			}

			@Override
			public void failure(RetrofitError error) {
			}
		});
	}
}
