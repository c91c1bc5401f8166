/*
 * WebChromeClient subclass with no overrides, so every callback keeps the default WebView
 * behaviour.
 */
package com.sysarix.baocms.utils;

import android.webkit.WebChromeClient;

public class MyWebChromeClient extends WebChromeClient {
}
