package com.baidu.platformsdk.pay.cashier.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * 收银台公告：逐条轮播，点击打开公告链接
 */
public class MarqueeTextView extends TextView {

    private static final long INTERVAL_MS = 3000;

    public interface OnClickTextCallback {
        void onClickText(int position, String url);
    }

    private MarqueeTextAdapter adapter;
    private OnClickTextCallback callback;
    private int position;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            showAt(position + 1);
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public MarqueeTextView(Context context) {
        super(context);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null && callback != null && position < adapter.getSize() && adapter.canClick(position)) {
                    callback.onClickText(position, adapter.getUrl(position));
                }
            }
        });
    }

    public void setAdapter(MarqueeTextAdapter adapter) {
        this.adapter = adapter;
        showAt(0);
    }

    public void setOnClickTextCallback(OnClickTextCallback callback) {
        this.callback = callback;
    }

    public void startScroll() {
        handler.removeCallbacks(next);
        if (adapter != null && adapter.getSize() > 1) {
            handler.postDelayed(next, INTERVAL_MS);
        }
    }

    public void stopScroll() {
        handler.removeCallbacks(next);
    }

    private void showAt(int index) {
        int size = adapter == null ? 0 : adapter.getSize();
        position = size == 0 ? 0 : index % size;
        setText(size == 0 ? "" : adapter.getContent(position));
    }
}
