/*
 * Supplies the four main tabs to a ViewPager: Home, Alarm, Love and Mine fragments at positions 0
 * to 3. getItem builds a new fragment on each call. FragmentPagerAdapter calls it only when the
 * FragmentManager does not already hold a fragment for that position.
 */
package com.sysarix.baocms.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sysarix.baocms.fragment.AlarmFragment;
import com.sysarix.baocms.fragment.HomeFragment;
import com.sysarix.baocms.fragment.LoveFragment;
import com.sysarix.baocms.fragment.MineFragment;

/**
 * 主界面菜单
 * 
 * @ClassName: MainPagerAdapter
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

	private static int TCOUNT = 4;

	public MainPagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	@Override
	public int getCount() {
		return TCOUNT;
	}

	@Override
	public Fragment getItem(int position) {
		// Positions outside 0–3 give null, but getCount fixes the count at four, so the pager only
		// asks for 0–3.
		return position == 0 ? new HomeFragment(): 
			position == 1 ? new AlarmFragment() :
			position == 2 ? new LoveFragment() :
			position == 3 ? new MineFragment() : null;
	}

}
