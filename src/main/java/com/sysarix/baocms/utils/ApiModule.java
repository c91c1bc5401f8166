/*
 * Builds one shared Retrofit service lazily, on first use. Its interceptor reads
 * BaoCMSApplication.cookieStore on every request, so a cookie set after the service was created is
 * still sent.
 */
package com.sysarix.baocms.utils;

import com.sysarix.baocms.BaoCMSApplication;
import com.sysarix.baocms.model.JHApiService;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

public class ApiModule {

	private static JHApiService apiService;

	public static JHApiService apiService() {
		// Built once; later calls return the same instance.
		if (apiService == null) {
			RestAdapter restAdapter = new RestAdapter.Builder()
					.setEndpoint(Api.API_URL)
					.setRequestInterceptor(new RequestInterceptor() {
						@Override
						public void intercept(RequestFacade request) {
							// 带上会话cookie，验证码和登录才能在服务端对上
							if (BaoCMSApplication.cookieStore != null) {
								request.addHeader("Cookie", BaoCMSApplication.cookieStore);
							}
						}
					}).build();
			apiService = restAdapter.create(JHApiService.class);
		}
		return apiService;
	}
}
