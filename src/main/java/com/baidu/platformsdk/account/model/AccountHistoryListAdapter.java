/*
 * Builds a row for each saved passport and adds the rows directly into a ViewGroup supplied by the
 * caller. show stores the container and the no-items listener, then refreshItems rebuilds every
 * row; no row exists before that, and deletion relies on the stored container. Deleting a row
 * removes that passport from the list given to the constructor, rebuilds the rows, passes its
 * auto-login token to AccountActions and notifies the delete listener. Once the list is empty, the
 * no-items listener fires.
 */
package com.baidu.platformsdk.account.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.account.BDPlatformPassport;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.utils.ScreenUtils;

import java.util.List;

/**
 * 历史账号列表适配器
 */
public class AccountHistoryListAdapter {

    private Context context;
    /**
     * This is the caller's list itself, not a copy; deletions change it, so it must support
     * remove.
     */
    private List<BDPlatformPassport> passports;

    private ViewGroup container;
    private OnItemClickListener onItemClickListener;
    private OnItemDeleteListener onItemDeleteListener;
    private OnNoItemsListener onNoItemsListener;

    public AccountHistoryListAdapter(Context context, List<BDPlatformPassport> passports) {
        this.context = context;
        this.passports = passports;
    }

    /**
     * arrPosi indexes passports. The passport is captured so that the click handlers act on it
     * even after the list shifts.
     */
    private View createItemView(int arrPosi, boolean showDivider) {
        final BDPlatformPassport passport = passports.get(arrPosi);

        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "bdp_adapter_account_history_list_item"), null);

        TextView textTxtAccount = (TextView) view.findViewById(ResourceUtils.getId(context, "txt_account"));
        textTxtAccount.setText(passport.getAccurateAccountName());

        ImageView imgDel = (ImageView) view.findViewById(ResourceUtils.getId(context, "img_del"));
        imgDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the passport by equals, then rebuilds all rows so that positions and
                // dividers match the shorter list.
                passports.remove(passport);
                refreshItems();
                // The token is passed on only after the list and the rows are updated, and the
                // delete listener is told last.
                AccountActions.deleteAutoLoginTokenAsync(context, passport.getAutoLoginToken());
                if (onItemDeleteListener != null) {
                    onItemDeleteListener.onItemDelete(passport);
                }
            }
        });

        View divider = view.findViewById(ResourceUtils.getId(context, "v_divider"));
        // INVISIBLE still takes up layout space, unlike GONE.
        divider.setVisibility(showDivider ? View.VISIBLE : View.INVISIBLE);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(passport);
                }
            }
        });

        return view;
    }

    private void refreshItems() {
        // Every refresh discards all rows and reapplies the background and padding: 15 dp on the
        // sides, 10 dp at top and bottom.
        container.removeAllViews();
        container.setBackgroundResource(ResourceUtils.getDrawableId(context, "bdp_bg_white_border_gray"));
        int standardPadding = ScreenUtils.dip2px(context, 15.0F);
        int verticalPadding = ScreenUtils.dip2px(context, 10.0F);
        container.setPadding(standardPadding, verticalPadding, standardPadding, verticalPadding);

        if (passports.size() > 0) {
            // 加入列表项
            for (int i = 0; i < passports.size(); i++) {
                // Every row except the last shows a divider; with three passports, rows 0 and 1
                // show it and row 2 does not.
                boolean showDivider = i != (passports.size() - 1);
                container.addView(createItemView(i, showDivider));
            }
        } else {
            // 当无历史记录时, 通知监听器
            if (onNoItemsListener != null) {
                // With no passports the container is left empty but keeps its background and
                // padding.
                onNoItemsListener.onNoItems();
            }
        }
    }

    public void show(ViewGroup container, OnNoItemsListener onNoItemsListener) {
        this.container = container;
        this.onNoItemsListener = onNoItemsListener;
        refreshItems();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener onItemDeleteListener) {
        this.onItemDeleteListener = onItemDeleteListener;
    }

    /**
     * 单项点击监听器
     */
    public interface OnItemClickListener {
        void onItemClick(BDPlatformPassport passport);
    }

    /**
     * 单项删除监听器
     */
    public interface OnItemDeleteListener {
        void onItemDelete(BDPlatformPassport passport);
    }

    /**
     * 无可用项目监听器
     */
    public interface OnNoItemsListener {
        void onNoItems();
    }
}
