/*
 * Splits the shared list Global.function into pages of ten items and builds a FunctionFragment for
 * each page. The page count comes from the caller and is kept in a static field, so all instances
 * share it and the last one built decides it. The count should equal the list size divided by ten,
 * rounded up.
 */
package com.sysarix.baocms.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sysarix.baocms.fragment.FunctionFragment;
import com.sysarix.baocms.model.FunctionInfos;
import com.sysarix.baocms.utils.Global;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能菜单分页，每页10项
 * 
 * @ClassName: FunctionPagerAdapter
 */
public class FunctionPagerAdapter extends FragmentPagerAdapter {

	private static int TCOUNT;
	
	public FunctionPagerAdapter(FragmentManager fragmentManager,int TCOUNT) {
		super(fragmentManager);
		FunctionPagerAdapter.TCOUNT = TCOUNT;
	}

	@Override
	public int getCount() {
		return TCOUNT;
	}

	@Override
	public Fragment getItem(int position) {
		// m is that rounded-up page count. With 23 items m is 3: positions 0 and 1 take items 0–9
		// and 10–19, and position 2 takes 20–22.
		int m = Global.function.size()/10;
		if(Global.function.size()%10>0){
			m = m+1;
		}
		List<FunctionInfos> function = new ArrayList<FunctionInfos>();
		// Every page before the last takes exactly ten items, and the last page takes whatever
		// remains. If TCOUNT is larger than m, the later positions start past the end and get an
		// empty list.
		if(position<(m-1)){
			for(int i = position*10; i<(position+1)*10; i++){
				function.add(Global.function.get(i));
			}
		}else{
			for(int i = position*10; i<Global.function.size(); i++){
				function.add(Global.function.get(i));
			}
		}
		return new FunctionFragment(function);
	}

}
