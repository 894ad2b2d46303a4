package com.baidu.platformsdk.pay.bills;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.callback.EmptyViewListener;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页加载的明细列表：先加载第一页，列表滚到末尾时加载下一页
 */
abstract class OrderPageAdapter<T> extends BaseAdapter {
    protected static final int PAGE_SIZE = 10;

    protected final Context context;
    private final List<T> items = new ArrayList<T>();
    private EmptyViewListener emptyViewListener;
    private int loadedPage = 0;
    private int totalPage = 1;
    private boolean loading = false;

    OrderPageAdapter(Context context) {
        this.context = context;
    }

    public void setOnAdapterEmptyViewListener(EmptyViewListener listener) {
        this.emptyViewListener = listener;
    }

    public void startLoad() {
        items.clear();
        loadedPage = 0;
        totalPage = 1;
        loadNextPage();
    }

    /** 还有未加载的页 */
    public boolean hasMore() {
        return loadedPage < totalPage;
    }

    public void loadNextPage() {
        if (loading || !hasMore()) {
            return;
        }
        loading = true;
        if (!requestPage(PAGE_SIZE, loadedPage + 1, new ICallback<List<T>>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, List<T> page) {
                loading = false;
                if (resultCode == 0 && page != null) {
                    loadedPage++;
                    items.addAll(page);
                    notifyDataSetChanged();
                } else {
                    totalPage = loadedPage;
                    ToastUtils.show(context, resultDesc);
                }
                if (emptyViewListener != null) {
                    emptyViewListener.onEmptyView(items.isEmpty());
                }
            }
        })) {
            loading = false;
            if (emptyViewListener != null) {
                emptyViewListener.onEmptyView(items.isEmpty());
            }
        }
    }

    protected void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    /** 请求第 pageIndex 页（从 1 起），在主线程回调该页的记录；未登录返回 false */
    protected abstract boolean requestPage(int pageSize, int pageIndex, ICallback<List<T>> callback);

    /** 填充一行：名称、金额、时间、状态 */
    protected abstract void bindItem(T item, TextView name, TextView amount, TextView time, TextView status);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    ResourceUtils.getLayoutId(context, "bdp_adapter_order_list_item"), parent, false);
        }
        bindItem(items.get(position),
                (TextView) convertView.findViewById(ResourceUtils.getId(context, "txt_name")),
                (TextView) convertView.findViewById(ResourceUtils.getId(context, "txt_amount")),
                (TextView) convertView.findViewById(ResourceUtils.getId(context, "txt_time")),
                (TextView) convertView.findViewById(ResourceUtils.getId(context, "txt_status")));
        if (position == items.size() - 1) {
            loadNextPage();
        }
        return convertView;
    }
}
