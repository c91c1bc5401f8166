/*
 * Hosts the main tabs in a ViewPager and keeps tabs and pages in step both ways: tapping a tab
 * moves the pager, and a page change restyles the tabs. On creation it also schedules a repeating
 * alarm to BaoCmsBroadcastReceiver and registers a receiver for MESSAGE_RECEIVED_ACTION that posts
 * a notification. onDestroy unregisters that receiver. onResume jumps to the fourth tab when
 * Global.tag was set to mcenter elsewhere.
 */
package com.sysarix.baocms.activity;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.sysarix.baocms.R;
import com.sysarix.baocms.adapter.MainPagerAdapter;
import com.sysarix.baocms.notification.BaoCmsBroadcastReceiver;
import com.sysarix.baocms.utils.Global;

/**
 * 主界面：首页、抢购、小区、我的
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	public static final String MESSAGE_RECEIVED_ACTION = "com.jianghu.baocms.MESSAGE_RECEIVED_ACTION";
	private static final String CHANNEL_ID = "baocms_message";
	/**
	 * One minute in milliseconds, 60 * 1000 = 60000, used both as the first delay and as the
	 * repeat period.
	 */
	private static final long REMIND_INTERVAL = 60 * 1000;

	ViewPager mViewPager;
	TextView[] mTabTvs;
	private MessageReceiver mMessageReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mViewPager = (ViewPager) findViewById(R.id.main_viewpager);
		// The array order must match the pager's page order, because a tab's index is used as its
		// page index.
		mTabTvs = new TextView[]{
				(TextView) findViewById(R.id.tab_home),
				(TextView) findViewById(R.id.tab_tuan),
				(TextView) findViewById(R.id.tab_community),
				(TextView) findViewById(R.id.tab_mine)};
		for (TextView tab : mTabTvs) {
			tab.setOnClickListener(this);
		}
		// With four tabs, any page is at most three away from the current one, so once created
		// every page stays loaded while switching.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// Styles the first tab directly, because setting the adapter does not fire onPageSelected
		// for page 0.
		selectTab(0);
		setRemindAlarm();
		mMessageReceiver = new MessageReceiver();
		registerReceiver(mMessageReceiver, new IntentFilter(MESSAGE_RECEIVED_ACTION));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 支付完成后回到会员中心
		if ("mcenter".equals(Global.tag)) {
			// Cleared first so the jump happens once per return from payment, not on every later
			// resume.
			Global.tag = "";
			mViewPager.setCurrentItem(3);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < mTabTvs.length; i++) {
			// Matches by view identity; a view not in the array changes nothing.
			if (v == mTabTvs[i]) {
				mViewPager.setCurrentItem(i);
			}
		}
	}

	private void selectTab(int position) {
		for (int i = 0; i < mTabTvs.length; i++) {
			// For a valid position exactly one tab is selected; an out-of-range position leaves
			// all tabs unselected.
			mTabTvs[i].setSelected(i == position);
			mTabTvs[i].setTextColor(getResources().getColor(i == position ? R.color.tab_selected : R.color.tab_normal));
		}
	}

	/**
	 * 定时查询新消息
	 */
	private void setRemindAlarm() {
		Intent intent = new Intent(this, BaoCmsBroadcastReceiver.class);
		// Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on each onCreate,
		// so setRepeating replaces the earlier alarm instead of adding another.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME does not wake the device; the first broadcast comes one interval after
		// now.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + REMIND_INTERVAL,
				REMIND_INTERVAL, pendingIntent);
	}

	private void showNotification() {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(this, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder;
		// API 26 and up require a channel; creating it again with the same id does not add a
		// second one.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息提醒",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(getString(R.string.app_name))
				.setContentText("您有新的消息")
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		// The fixed id 1 makes each new message replace the previous notification rather than
		// stack.
		manager.notify(1, builder.build());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(mMessageReceiver);
	}

	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				showNotification();
			}
		}
	}
}
