package com.bridetra.platform.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.bridetra.platform.bean.BackADInfo;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 退出框一页推荐游戏（最多三个）：图标、名字、下载按钮
 */
public class BackAdGridAdapter extends BaseAdapter {
    private final List<BackADInfo> items;
    private final Activity activity;
    private final int pageIndex;
    private final Dialog dialog;

    public BackAdGridAdapter(List<BackADInfo> items, Activity activity, int pageIndex, Dialog dialog) {
        this.items = items;
        this.activity = activity;
        this.pageIndex = pageIndex;
        this.dialog = dialog;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BackADInfo info = items.get(position);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        int size = (int) (56 * activity.getResources().getDisplayMetrics().density);
        ImageView icon = new ImageView(activity);
        layout.addView(icon, new LinearLayout.LayoutParams(size, size));
        if (info.getImageUrl() != null && info.getImageUrl().length() > 0) {
            Picasso.with(activity).load(info.getImageUrl()).into(icon);
        }
        TextView name = new TextView(activity);
        name.setText(info.getName());
        name.setGravity(Gravity.CENTER);
        layout.addView(name);
        TextView download = new TextView(activity);
        download.setText("下载");
        download.setGravity(Gravity.CENTER);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BDGameSDK.downLoad(info.getPackageName(), info.getName(), info.getId(), "", info.getUrl(),
                        info.getImageUrl());
            }
        });
        layout.addView(download);
        return layout;
    }
}
