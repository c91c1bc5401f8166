/*
 * Sets up process-wide state at startup: Hawk storage is built without encryption, the token of
 * any saved account is copied into Global.token, and the image loader gets its default
 * configuration.
 */
package com.sysarix.baocms;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.NoEncryption;
import com.sysarix.baocms.model.UserInfos;
import com.sysarix.baocms.utils.Global;

public class BaoCMSApplication extends Application {

	/** 服务端会话的cookie，每次请求时带上 */
	public static String cookieStore;

	@Override
	public void onCreate() {
		super.onCreate();
		Hawk.init(this).setEncryption(new NoEncryption()).build();
		// Restores the token from a saved account so requests made before a new login can reuse
		// it; with no saved account Global.token is left as it is.
		if (UserInfos.getInstance().isExist()) {
			Global.token = UserInfos.getInstance().loadAccount().token;
		}
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
