/*
 * Lists what a container view reports through dispatchEvent: going back a page, or one of four
 * page-load failure causes.
 */
package com.bridetra.platform.b;

public enum EventType {
    /**
     * 回退到上一页
     */
    ET_BackToLastView,
    
    /**
     * 加载页面失败，网络问题
     */
    ET_LoadFailedByNetwork,
    
    /**
     * 加载页面失败，需要重新登录
     */
    ET_LoadFailedByNeedLogin,

    /**
     * 加载页面失败，超时
     */
    ET_LoadFailedByTimeOut,

    /**
     * 加载页面 其他原因失败
     */
    ET_LoadFailedByOther
}
