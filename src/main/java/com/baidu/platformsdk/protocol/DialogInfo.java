package com.baidu.platformsdk.protocol;

import java.io.Serializable;

/**
 * 服务器下发的对话框（ErrorCode -5000 的 ErrorMsg）
 */
public class DialogInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String content;
    private String btnOneMsg;
    private int btnOneType;
    private String btnOneUrl;
    private String btnTwoMsg;
    private int btnTwoType;
    private String btnTwoUrl;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBtnOneMsg() {
        return btnOneMsg;
    }

    public void setBtnOneMsg(String btnOneMsg) {
        this.btnOneMsg = btnOneMsg;
    }

    public int getBtnOneType() {
        return btnOneType;
    }

    public void setBtnOneType(int btnOneType) {
        this.btnOneType = btnOneType;
    }

    public String getBtnOneUrl() {
        return btnOneUrl;
    }

    public void setBtnOneUrl(String btnOneUrl) {
        this.btnOneUrl = btnOneUrl;
    }

    public String getBtnTwoMsg() {
        return btnTwoMsg;
    }

    public void setBtnTwoMsg(String btnTwoMsg) {
        this.btnTwoMsg = btnTwoMsg;
    }

    public int getBtnTwoType() {
        return btnTwoType;
    }

    public void setBtnTwoType(int btnTwoType) {
        this.btnTwoType = btnTwoType;
    }

    public String getBtnTwoUrl() {
        return btnTwoUrl;
    }

    public void setBtnTwoUrl(String btnTwoUrl) {
        this.btnTwoUrl = btnTwoUrl;
    }
}
