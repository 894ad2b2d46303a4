package com.bridetra.platform.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.bean.NoticeItem;

import java.util.List;

/**
 * 公告列表：标题、时间、内容
 */
public class NoticeAdapter extends BaseAdapter {
    private final Context context;
    private final List<NoticeItem> items;

    public NoticeAdapter(Context context, List<NoticeItem> items) {
        this.context = context;
        this.items = items;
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
        LinearLayout layout = (LinearLayout) convertView;
        if (layout == null) {
            layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
            layout.setPadding(pad, pad, pad, pad);
            for (int i = 0; i < 3; i++) {
                layout.addView(new TextView(context));
            }
            ((TextView) layout.getChildAt(0)).setTextSize(16);
        }
        NoticeItem item = items.get(position);
        ((TextView) layout.getChildAt(0)).setText(item.getTitle());
        ((TextView) layout.getChildAt(1)).setText(item.getTime());
        ((TextView) layout.getChildAt(2)).setText(Html.fromHtml(item.getContent() == null ? "" : item.getContent()));
        return layout;
    }
}
