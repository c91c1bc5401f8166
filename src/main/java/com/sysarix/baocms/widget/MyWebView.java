/*
 * A WebView subclass that adds no behaviour; it can be built in code or inflated from layout XML.
 */
package com.sysarix.baocms.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MyWebView extends WebView {

	public MyWebView(Context context) {
		super(context);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
