/*
 * Shows the login page as tabs: a pager holds a Baidu login form and, only when
 * CodecUtils.is91LoginEnabled allows it, a second 91 form. Both forms are built once in
 * onInitView, and two prebuilt adapters share them. One adapter has one page, the other has two,
 * and whichever matches the flag is put on the pager. The tab strip is bound to the pager and
 * takes its titles from the adapter. On first resume the start page comes from the bundle or from
 * the stored platform type. refreshAdapter re-checks the flag later and swaps adapters.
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
import com.baidu.platformsdk.account.controller.Login91Form;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.utils.CodecUtils;
import com.baidu.platformsdk.widget.PagerSlidingTabStrip;

public class Login91ViewController extends ViewController {

    /**
     * Bundle key whose int value is the page to open, read only on the first resume.
     */
    public static final String BUNDLE_KEY_INDEX = "bundle_key_index";

    /**
     * These indices are both pager positions and indices into the titles array; INDEX_91 exists
     * only when the two-page adapter is set.
     */
    public static final int INDEX_BAIDU = 0;
    public static final int INDEX_91 = 1;

    private PagerSlidingTabStrip pstsTitle;
    private ImageView imgClose;
    private ViewPager vpView;

    private LoginBaiduNewController baiduLoginController;
    private Login91Form byLoginController;

    /**
     * Both adapters are built once and reuse the same two form controllers, so swapping them keeps
     * each form's view and input.
     */
    private PagerAdapter adapterOpen91;
    private PagerAdapter adapterNotOpen91;

    public Login91ViewController(ViewControllerManager vcm) {
        super(vcm);
    }

    @Override
    protected View onCreateView(Activity activity) {
        View layout_main = LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayoutId(activity, "bdp_view_controller_account_login_91"),
                null);

        pstsTitle = (PagerSlidingTabStrip) layout_main.findViewById(ResourceUtils.getId(
                activity, "pstsTitle"));
        imgClose = (ImageView) layout_main.findViewById(ResourceUtils.getId(
                activity, "imgClose"));
        vpView = (ViewPager) layout_main.findViewById(ResourceUtils.getId(
                activity, "vpView"));

        return layout_main;
    }

    @Override
    protected void onInitView(Activity activity, View rootView) {
        // The form controllers are created before the adapters, because instantiateItem returns
        // their views.
        baiduLoginController = new LoginBaiduNewController(this, false);
        byLoginController = new Login91Form(this, true);

        adapterOpen91 = new MyPagerAdapter(true);
        adapterNotOpen91 = new MyPagerAdapter(false);

        if (CodecUtils.is91LoginEnabled(getContext())) {
            vpView.setAdapter(adapterOpen91);
        } else {
            vpView.setAdapter(adapterNotOpen91);
        }

        vpView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Hides the keyboard on each page switch, so a keyboard opened for one form's
                // field does not stay up over the other form.
                getViewControllerManager().hideSoftInput();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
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
    protected void onResume(boolean firstEnter, Bundle bundle) {
        super.onResume(firstEnter, bundle);
        // Only the first entry picks a page; later resumes leave the user on the tab they chose.
        if (firstEnter) {
            if(null != bundle && bundle.containsKey(BUNDLE_KEY_INDEX)) {
                // The index is not checked here; ViewPager clamps it to the last page, so 1 on the
                // one-page adapter opens page 0.
                vpView.setCurrentItem(bundle.getInt(BUNDLE_KEY_INDEX));
            } else {
                // With no platform type stored, the Baidu tab opens; any stored type opens the 91
                // tab.
                if (AccountActions.getPlatformType(getContext()) == AccountActions.PLATFORM_TYPE_UNSET) {
                    vpView.setCurrentItem(INDEX_BAIDU);
                } else {
                    vpView.setCurrentItem(INDEX_91);
                }
            }
        }
    }

    public void refreshAdapter() {
        if (CodecUtils.is91LoginEnabled(getContext())) {
            vpView.setAdapter(adapterOpen91);
        } else {
            vpView.setAdapter(adapterNotOpen91);
        }

        // The strip is told to rebuild its tabs, so their count matches the adapter just set (1 or
        // 2).
        pstsTitle.notifyDataSetChanged();
    }

    private class MyPagerAdapter extends PagerAdapter {

        private String titles[];

        public MyPagerAdapter(boolean isOpen91) {
            // Array length is the page count: 2 with the 91 tab, 1 without.
            titles = new String[isOpen91 ? 2 : 1];
            titles[INDEX_BAIDU] = getContext().getString(ResourceUtils.getStringId(getContext(),
                    "bdp_account_login_title_baidu"));
            if (isOpen91) {
                titles[INDEX_91] = getContext().getString(ResourceUtils.getStringId(getContext(),
                        "bdp_account_login_title_91"));
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v;
            // Position 0 gives the Baidu form; any other position gives the 91 form.
            if (position == INDEX_BAIDU) {
                v = baiduLoginController.getView();
            } else {
                v = byLoginController.getView();
            }

            // The view may still be attached from the adapter used before a swap, and addView
            // throws if the child already has a parent, so it is detached from the pager first.
            if (v.getParent() != null) {
                vpView.removeView(v);
            }
            container.addView(v);
            return v;
        }

        /**
         * Nothing is removed here, so both form views stay attached; instantiateItem's detach step
         * handles re-adding them.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }
}
