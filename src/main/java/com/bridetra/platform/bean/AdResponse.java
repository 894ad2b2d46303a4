package com.bridetra.platform.bean;

import com.bridetra.platform.model.BaseResponse;

/**
 * 广告 (tag 44)
 */
public class AdResponse extends BaseResponse {
    private String adid;
    private String adtype;
    private String imgurl;
    private String actionurl;
    private String description;

    public String getAdid() {
        return adid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public String getAdtype() {
        return adtype;
    }

    public void setAdtype(String adtype) {
        this.adtype = adtype;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getActionurl() {
        return actionurl;
    }

    public void setActionurl(String actionurl) {
        this.actionurl = actionurl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
