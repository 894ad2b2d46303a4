package com.bridetra.platform.bean;

import com.bridetra.platform.model.BaseResponse;

import java.util.List;

/**
 * 闪屏 logo 列表 (tag 43)
 */
public class SplashResponse extends BaseResponse {
    private List<LogoItem> logoList;

    public List<LogoItem> getLogoList() {
        return logoList;
    }

    public void setLogoList(List<LogoItem> logoList) {
        this.logoList = logoList;
    }

}
