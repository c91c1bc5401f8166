/*
 * Persists the home-page MsgInfos with Hawk under a fixed key, and shares one instance for saving,
 * loading, deleting and checking that record.
 */
package com.sysarix.baocms.model;

import com.orhanobut.hawk.Hawk;

public class BaoCmsInfo {
	private final static String KEY_BAOCMS = "baocms_index";

	private static BaoCmsInfo instance = null;

	/**
	 * Creates the instance on the first call; later calls return the same object.
	 */
	public static BaoCmsInfo getInstance() {
		if (instance == null) {
			instance = new BaoCmsInfo();
		}
		return instance;
	}

	/**
	 * 存取首页信息
	 * 
	 * @param storage
	 * 
	 */
	public void saveAccount(MsgInfos storage) {
		Hawk.put(KEY_BAOCMS, storage);
	}

	public MsgInfos loadAccount() {
		return Hawk.get(KEY_BAOCMS);
	}

	/**
	 * 删除首页信息
	 */
	public void clearAccount() {
		Hawk.delete(KEY_BAOCMS);
	}

	/**
	 * 判断首页信息是否存在
	 */
	public boolean isExist() {
		// True once saveAccount has stored a value that clearAccount has not yet removed.
		return loadAccount() != null;
	}
}
