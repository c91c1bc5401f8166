package com.sysarix.baocms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.sysarix.baocms.activity.MainActivity;
import com.sysarix.baocms.utils.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherStartsMainWithFourTabsAndMcenterSwitchesToMember() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.sysarix.baocms");
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0);
		assertEquals(MainActivity.class.getName(), found.get(0).activityInfo.name);
		launcher.setClassName("com.sysarix.baocms", found.get(0).activityInfo.name);

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
		MainActivity activity = controller.get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.main_viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		activity.findViewById(R.id.tab_tuan).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(activity.findViewById(R.id.tab_tuan).isSelected());

		Global.tag = "mcenter";
		controller.pause().resume();
		assertEquals(3, pager.getCurrentItem());
		assertEquals("", Global.tag);
	}
}
