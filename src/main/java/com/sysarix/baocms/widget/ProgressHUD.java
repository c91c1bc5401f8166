/*
 * Keeps at most one loading dialog open through the static current field. Showing a new dialog
 * first dismisses the old one, and dismissLoading clears the field even when the dialog is already
 * gone.
 */
package com.sysarix.baocms.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载提示框，由Utils.delay关闭
 */
public class ProgressHUD extends ProgressDialog {

	private static ProgressHUD current;

	public ProgressHUD(Context context) {
		super(context);
	}

	public static ProgressHUD showLoadingMessage(Context context, String message, boolean cancelable) {
		dismissLoading();
		current = new ProgressHUD(context);
		current.setMessage(message);
		current.setCancelable(cancelable);
		current.show();
		return current;
	}

	public static void dismissLoading() {
		if (current != null && current.isShowing()) {
			current.dismiss();
		}
		current = null;
	}
}
