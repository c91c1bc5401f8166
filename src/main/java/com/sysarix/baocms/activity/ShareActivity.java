/*
 * Has no screen of its own: it joins whichever of the title, content and url extras are present
 * into newline-separated text, hands that to the system share chooser, and finishes at once.
 */
package com.sysarix.baocms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 分享：把标题、内容和链接交给系统的分享列表
 */
public class ShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		String title = i.getStringExtra("title");
		String content = i.getStringExtra("content");
		String url = i.getStringExtra("url");
		StringBuilder text = new StringBuilder();
		for (String part : new String[]{title, content, url}) {
			if (part != null) {
				// The separator goes only between parts, so with just title and url set the text
				// is title, newline, url, with no blank line for the missing content.
				text.append(text.length() > 0 ? "\n" : "").append(part);
			}
		}
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, title);
		share.putExtra(Intent.EXTRA_TEXT, text.toString());
		startActivity(Intent.createChooser(share, "分享到"));
		finish();
	}
}
