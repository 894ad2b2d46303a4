package com.bridetra.platform.ui.response;

import com.bridetra.platform.bean.BackADInfo;
import com.bridetra.platform.model.BaseResponse;

import java.util.List;

/**
 * 热门游戏 / 退出广告 (tag 601)
 */
public class HotGameResponse extends BaseResponse {
    private String advType;
    private String hotGameUrl;
    private List<BackADInfo> adList;

    public String getAdvType() {
        return advType;
    }

    public void setAdvType(String advType) {
        this.advType = advType;
    }

    public String getHotGameUrl() {
        return hotGameUrl;
    }

    public void setHotGameUrl(String hotGameUrl) {
        this.hotGameUrl = hotGameUrl;
    }

    public List<BackADInfo> getAdList() {
        return adList;
    }

    public void setAdList(List<BackADInfo> adList) {
        this.adList = adList;
    }

}
