package com.bridetra.platform.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 退出框的翻页：banner 图片或推荐游戏的 GridView
 */
public class DkPagerAdapter extends PagerAdapter {
    private final List<View> views;
    private final Activity activity;

    public DkPagerAdapter(List<View> views, Activity activity) {
        this.views = views;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        View v = views.get(position);
        ((ViewGroup) container).addView(v);
        return v;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewGroup) container).removeView((View) object);
    }
}
