/*
 * Used as a manual run more than a check: once the home shop list has children, it walks the four
 * home sections and prints their visible texts as an indented tree.
 */
package com.sysarix.baocms;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysarix.baocms.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here, against a running shop server stand-in
 * (-Dshop.server=host:port, see README): MainActivity from its launcher intent, then prints the home tab.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The value must contain a colon, since a bare host leaves no server[1] and the next line
		// throws ArrayIndexOutOfBoundsException.
		String[] server = System.getProperty("shop.server", "127.0.0.1:8080").split(":");
		System.setProperty("http.proxyHost", server[0]);
		System.setProperty("http.proxyPort", server[1]);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.sysarix.baocms", MainActivity.class.getName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		ViewGroup shops = (ViewGroup) activity.findViewById(R.id.home_shop);
		// Waits at most 200 × 25 ms, about 5 seconds, and idles the main looper each time so that
		// posted results can reach the views.
		for (int i = 0; i < 200 && shops.getChildCount() == 0; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("the home tab stayed empty: is the stand-in running?", shops.getChildCount() > 0);
		for (int id : new int[]{R.id.home_shop, R.id.home_tuan, R.id.home_ele, R.id.home_cloud}) {
			print((ViewGroup) activity.findViewById(id), "");
		}
	}

	/**
	 * Only non-empty visible TextViews print, including subclasses such as Button. A hidden
	 * ViewGroup is still walked. Children gain two spaces only when their group itself has a
	 * ViewGroup parent.
	 */
	private static void print(View view, String indent) {
		if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getVisibility() == View.VISIBLE) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), view.getParent() instanceof ViewGroup ? indent + "  " : indent);
			}
		}
	}
}
