/*
 * Holds one pay order's serials, price, status code and descriptions, and converts itself into an
 * OrderStatus for callers outside this package.
 */
package com.baidu.platformsdk.pay.coder;

import com.baidu.platformsdk.OrderStatus;

/**
 * Pay order information and its status
 */
public class PayOrderInfo {

    /**
     * unknown status
     */
    public static final int STATUS_UNKNOWN = -1;

    /**
     * submit pay
     */
    public static final int STATUS_SUBMIT = 0;

    /**
     * pay success
     */
    public static final int STATUS_SUCCESS = 1;

    /**
     * pay fail
     */
    public static final int STATUS_FAIL = 2;

    private String orderSerial;
    private String cpOrderSerial;

    /**
     * Copied unchanged into OrderStatus by toOrderStatus; no unit conversion happens here.
     */
    private long orderPriceCent;
    private String statusDesc;
    private String extraInfo;

    /**
     * Starts as STATUS_UNKNOWN until setStatus is called; setStatus accepts any int without
     * checking it against the constants above.
     */
    private int status = STATUS_UNKNOWN;

    public String getOrderSerial() {
        return orderSerial;
    }

    public void setOrderSerial(String orderSerial) {
        this.orderSerial = orderSerial;
    }

    public String getCpOrderSerial() {
        return cpOrderSerial;
    }

    public void setCpOrderSerial(String cpOrderSerial) {
        this.cpOrderSerial = cpOrderSerial;
    }

    public long getOrderPriceCent() {
        return orderPriceCent;
    }

    public void setOrderPriceCent(long orderPriceCent) {
        this.orderPriceCent = orderPriceCent;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Builds a new OrderStatus from the CP order serial, price, description and status;
     * orderSerial and extraInfo are not carried over.
     */
    public OrderStatus toOrderStatus() {
        OrderStatus os = new OrderStatus();
        os.setCpOrderSerial(cpOrderSerial);
        os.setOrderPriceCent(orderPriceCent);
        os.setStatusDesc(statusDesc);
        // Unknown is the default, so any code other than 0, 1 or 2, for example -1 or 5, maps to
        // Unknown.
        OrderStatus.Status s = OrderStatus.Status.Unknown;
        if (status == STATUS_SUBMIT) {
            s = OrderStatus.Status.Submit;
        } else if (status == STATUS_SUCCESS) {
            s = OrderStatus.Status.Success;
        } else if (status == STATUS_FAIL) {
            s = OrderStatus.Status.Fail;
        }
        os.setStatus(s);
        return os;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
