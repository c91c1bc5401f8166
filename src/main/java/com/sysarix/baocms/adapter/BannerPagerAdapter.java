/*
 * Supplies banner image views to a ViewPager, one page per entry of adList, and makes each image
 * open the matching entry of urllist in WebActivity. The two lists are matched by index, so
 * urllist must be at least as long as adList. An empty string marks a banner with no link, and
 * tapping it shows a toast instead.
 */
package com.sysarix.baocms.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.sysarix.baocms.activity.WebActivity;

import java.util.List;

/**
 * 广告栏
 */
public class BannerPagerAdapter extends PagerAdapter {
    private List<ImageView> adList;
    private List<String> urllist;
    private Context context;

    public BannerPagerAdapter(Context context, List<ImageView> adList, List<String> urllist) {
        this.context = context;
        this.adList = adList;
        this.urllist = urllist;
    }

    @Override
    public int getCount() {
        return adList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is the ImageView itself, which is also what instantiateItem returns, so
        // comparing by identity is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The same ImageView object is added every time its page is created, so destroyItem must
        // remove it first; adding a view that still has a parent throws.
        container.addView(adList.get(position));
        adList.get(position).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String url = urllist.get(position);
                if (url.equals("")) {
                    Toast.makeText(context, "相关活动敬请期待", Toast.LENGTH_SHORT).show();
                } else {
                    Intent q = new Intent();
                    q.setClass(context, WebActivity.class);
                    q.putExtra("url", url);
                    context.startActivity(q);
                }

            }
        });


        return adList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
