/*
 * Specializes the title-bar controller for pay screens: it sets the default pay-center title,
 * builds the content area from up to two caller-chosen layouts plus a footer, and turns controller
 * operation codes into failure states on the loading view. When the base class binds content,
 * onBindContent finds the pay content container, adds the extra layout first when one is set, then
 * adds the main content layout, and finally lets the subclass bind the footer. The layout ids must
 * be set through setContentLayoutId and setExtraLayoutId before content is built.
 */
package com.baidu.platformsdk.pay.controller;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.cashier.activity.ActivityNoticeController;
import com.baidu.platformsdk.pay.widget.PayCenterLoadingView;
import com.baidu.platformsdk.utils.ResStringUtils;

public abstract class PayViewController extends BaseOrientationTitleViewController {

    private PayBaseController payController;
    private int contentLayoutId;
    private int extraLayoutId;

    public PayViewController(ViewControllerManager vcManager, PayBaseController payController) {
        super(vcManager, payController);
        this.payController = payController;

        // Called before the views exist; the base class stores the title and shows it when the
        // views are bound.
        setTitle(ResStringUtils.getString(activity, "bdp_paycenter_title"));
    }

    @Override
    protected void setTitle(String title) {
        super.setTitle(title);
    }

    @Override
    protected void setActivityNotices(ActivityNoticeController controller) {
        super.setActivityNotices(controller);
    }

    @Override
    protected void setNoticesVisible(boolean visible) {
        super.setNoticesVisible(visible);
    }

    @Override
    protected void onBindContent(ViewGroup contentView) {
        LinearLayout partLayout = (LinearLayout) contentView
                .findViewById(ResourceUtils.getId(activity,
                        "bdp_paycenter_layout_paycontent"));
        // An id of 0 means no extra layout, so only the main section and the footer are added.
        if (extraLayoutId != 0) {
            addExtraLayout(partLayout, contentView);
        }
        addContentLayout(partLayout, contentView);
        onBindFooter(contentView);
    }

    /**
     * The header is bound before the section is attached, so subclass lookups run on the detached
     * section view.
     */
    private void addContentLayout(final LinearLayout partLayout, final ViewGroup contentView) {
        final ViewGroup sectionView = (ViewGroup) inflater.inflate(contentLayoutId, null);
        if (sectionView != null) {
            onBindHeader(sectionView);
            partLayout.addView(sectionView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void addExtraLayout(final LinearLayout partLayout, final ViewGroup contentView) {
        final ViewGroup sectionView = (ViewGroup) inflater.inflate(extraLayoutId, null);
        if (sectionView != null) {
            onBindSections(sectionView, partLayout);
            partLayout.addView(sectionView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setContentLayoutId(int contentLayoutId) {
        this.contentLayoutId = contentLayoutId;
    }

    public void setExtraLayoutId(int extraLayoutId) {
        this.extraLayoutId = extraLayoutId;
    }

    @Override
    protected void onInitContent() {
        super.onInitContent();
        // When the current operation carries over from the previous one, the failure state is
        // shown right away instead of waiting for content.
        if (payController.isCurrentOperationInheritFromPrev()) {
            showRetryFailure();
        }
    }

    @Override
    protected void onPartOperationUnCurrShowViewCtrl(int operationCode) {
        super.onPartOperationUnCurrShowViewCtrl(operationCode);
        // Forwards to onPartOperation so that codes received while this controller is not the one
        // on screen get the same failure handling.
        onPartOperation(operationCode);
    }

    @Override
    protected void onPartOperation(int operationCode) {
        super.onPartOperation(operationCode);
        // Only the two known codes change the loading view; any other code leaves it as it is.
        if (operationCode == PayBaseController.OPERATION_FIRST) {
            showRetryFailure();
        } else if (operationCode == PayBaseController.OPERATION_SECOND) {
            showBackFailure();
        }
    }

    /**
     * Shows the controller's extra text as the failure message, and the retry button calls the
     * controller's onDetached.
     */
    private void showRetryFailure() {
        loadingView.showFailure(payController.getExtraText());
        loadingView.setOnRetryListener(new PayCenterLoadingView.OnRetryListener() {
            @Override
            public void onRetry() {
                payController.onDetached();
            }
        });
    }

    /**
     * Same failure display, but the button is relabelled with the back string and finishes the
     * activity instead of retrying.
     */
    private void showBackFailure() {
        loadingView.showFailure(payController.getExtraText());
        loadingView.setBtnText(ResStringUtils.getString(activity, "bdp_paycenter_tips_back"));
        loadingView.setOnRetryListener(new PayCenterLoadingView.OnRetryListener() {
            @Override
            public void onRetry() {
                payController.finishActivityFromController();
            }
        });
    }

    protected abstract void onBindHeader(ViewGroup sectionView);

    protected abstract void onBindSections(ViewGroup sectionView, LinearLayout partLayout);

    protected abstract void onBindFooter(ViewGroup contentView);

}
