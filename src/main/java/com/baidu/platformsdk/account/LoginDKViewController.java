/*
 * Shows a tabbed login screen in a ViewPager, with a Baidu account form on tab 0 and a Bridetra
 * account form on tab 1. The Bridetra tab appears only when CodecUtils reports Bridetra login
 * enabled; otherwise only the Baidu tab is shown. Both adapters are built once in onInitView, and
 * refreshAdapter swaps between them when that setting changes, then tells the tab strip to
 * rebuild. The first resume picks the starting tab from the bundle index or from the saved
 * platform type.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.platformsdk.account.controller.LoginBaiduNewController;
import com.baidu.platformsdk.account.controller.LoginBridetraPanel;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.utils.CodecUtils;
import com.baidu.platformsdk.widget.DkPagerSlidingTabStrip;

public class LoginDKViewController extends ViewController {

    /**
     * These are page positions, also used as indexes into the adapter's titles array and as values
     * for BUNDLE_KEY_INDEX.
     */
    public static final int INDEX_BAIDU = 0;
    public static final int INDEX_DK = 1;
    public static final String BUNDLE_KEY_INDEX = "bundle_key_index";

    private LoginBaiduNewController baiduLoginController;
    private LoginBridetraPanel dkLoginController;

    private DkPagerSlidingTabStrip pstsTitle;
    private PagerAdapter adapterOpenDK;
    private PagerAdapter adapterNotOpenDK;
    private ViewPager vpView;

    private ImageView imgClose;

    public LoginDKViewController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    @Override
    protected View onCreateView(Activity activity) {
        View contentView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "bdp_view_controller_account_login_dk"), null);

        pstsTitle = (DkPagerSlidingTabStrip) contentView.findViewById(ResourceUtils.getId(activity, "pstsTitle"));
        imgClose = (ImageView) contentView.findViewById(ResourceUtils.getId(activity, "imgClose"));
        vpView = (ViewPager) contentView.findViewById(ResourceUtils.getId(activity, "vpView"));

        return contentView;
    }

    @Override
    protected void onInitView(Activity activity, View contentView) {
        // Both form views are created once and shared by both adapters, so either adapter hands
        // out the same two views.
        dkLoginController = new LoginBridetraPanel(this, true);
        baiduLoginController = new LoginBaiduNewController(this, false);

        adapterOpenDK = new MyPagerAdapter(true);
        adapterNotOpenDK = new MyPagerAdapter(false);
        if (CodecUtils.isBridetraLoginEnabled(getContext())) {
            vpView.setAdapter(adapterOpenDK);
        } else {
            vpView.setAdapter(adapterNotOpenDK);
        }

        vpView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Hiding the keyboard on each page change keeps it from staying open over the
                // other form.
                getViewControllerManager().hideSoftInput();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The tab strip is bound after the adapter is chosen; refreshAdapter calls its
        // notifyDataSetChanged after a swap.
        pstsTitle.setViewPager(vpView);
        pstsTitle.setIndicatorColor(Color.rgb(40, 123, 243));

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivityFromController();
            }
        });
    }

    @Override
    protected void onResume(boolean isFirstOnResume, Bundle bundle) {
        super.onResume(isFirstOnResume, bundle);

        if (isFirstOnResume) {
            // An explicit bundle index wins. Otherwise an unset platform type starts on the Baidu
            // tab, and any other type starts on the Bridetra tab.
            if (bundle != null && bundle.containsKey(BUNDLE_KEY_INDEX)) {
                vpView.setCurrentItem(bundle.getInt(BUNDLE_KEY_INDEX));
            } else if (AccountActions.getPlatformType(getContext()) == AccountActions.PLATFORM_TYPE_UNSET) {
                vpView.setCurrentItem(INDEX_BAIDU);
            } else {
                vpView.setCurrentItem(INDEX_DK);
            }
        }
    }

    /**
     * Re-checks the Bridetra setting and sets the matching adapter; the tab strip is notified
     * afterwards so its tabs match the new page count.
     */
    public void refreshAdapter() {
        if (CodecUtils.isBridetraLoginEnabled(getContext())) {
            vpView.setAdapter(adapterOpenDK);
        } else {
            vpView.setAdapter(adapterNotOpenDK);
        }
        pstsTitle.notifyDataSetChanged();
    }

    private class MyPagerAdapter extends PagerAdapter {

        private String[] titles;

        public MyPagerAdapter(boolean isDKOpened) {
            // The array length is the page count: 2 with the Bridetra tab and 1 without; when
            // disabled, only the Baidu title sits at index 0.
            titles = new String[isDKOpened ? 2 : 1];
            titles[INDEX_BAIDU] = getContext().getString(ResourceUtils.getStringId(getContext(), "bdp_account_login_title_baidu"));
            if (isDKOpened) {
                titles[INDEX_DK] = getContext().getString(ResourceUtils.getStringId(getContext(), "bdp_account_login_title_dk"));
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Left empty so page views stay attached; instantiateItem therefore detaches a view before
         * adding it again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView;
            // Every position other than 0 maps to the Bridetra form; with a single page only
            // position 0 is requested.
            if (position == INDEX_BAIDU) {
                itemView = baiduLoginController.getView();
            } else {
                itemView = dkLoginController.getView();
            }
            // A view can have only one parent, so a view still held by the pager from an earlier
            // instantiation is removed before addView, which would otherwise throw.
            if (itemView.getParent() != null) {
                vpView.removeView(itemView);
            }
            container.addView(itemView);
            return itemView;
        }

    }
}
