/*
 * Persists the signed-in user's MsgInfos with Hawk under its own key, so it never overwrites the
 * home-page record kept by BaoCmsInfo. BaoCmsPay reads the request token from the record loaded
 * here.
 */
package com.sysarix.baocms.model;

import com.orhanobut.hawk.Hawk;

public class UserInfos {
	private final static String KEY_USERMSG = "baocms_usermsg";

	private static UserInfos instance = null;

	public static UserInfos getInstance() {
		if (instance == null) {
			instance = new UserInfos();
		}
		return instance;
	}

	/**
	 * 存取用户信息
	 * 
	 * @param storage
	 * 
	 */
	public void saveAccount(MsgInfos storage) {
		Hawk.put(KEY_USERMSG, storage);
	}

	public MsgInfos loadAccount() {
		return Hawk.get(KEY_USERMSG);
	}

	/**
	 * 删除用户信息
	 */
	public void clearAccount() {
		Hawk.delete(KEY_USERMSG);
	}

	/**
	 * 判断用户信息是否存在
	 */
	public boolean isExist() {
		// False before any save and after clearAccount.
		return loadAccount() != null;
	}
}
