/*
 * Holds one payment channel's settings as filled in by PayChannelParser: identifiers, pay type,
 * amount bounds, preset amounts, polling time, hint text and a typed payload T, plus the key of
 * the parser group that built it. It is a plain mutable bean with no validation of its own, so
 * every check happens in the parser before a value is set.
 */
package com.baidu.platformsdk.pay.channel;

import java.util.ArrayList;
import java.util.List;

public class PayChannel<T> {

    private String id;
    private String name = "";
    private String payType;
    private String payId;
    /**
     * Channel-specific payload whose type is chosen by the group parser; some groups store a
     * shared placeholder instance and others a card-info object.
     */
    private T payData;
    private int queryTime = 0;
    /**
     * Together with amountMax this defaults to the full 0..Long.MAX_VALUE range, the same range
     * the parser uses when AmountLimit is empty.
     */
    private long amountMin = 0L;
    private long amountMax = Long.MAX_VALUE;
    private String parserKey;
    /**
     * Starts as an empty mutable list; getAmountList returns this list itself and setAmountList
     * stores the caller's reference.
     */
    private List<Long> amountList = new ArrayList<Long>(1);
    private String hintText = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public T getPayData() {
        return payData;
    }

    public void setPayData(T payData) {
        this.payData = payData;
    }

    public int getQueryTime() {
        return queryTime;
    }

    public void setQueryTime(int queryTime) {
        this.queryTime = queryTime;
    }

    public long getAmountMin() {
        return amountMin;
    }

    public void setAmountMin(long amountMin) {
        this.amountMin = amountMin;
    }

    public long getAmountMax() {
        return amountMax;
    }

    public void setAmountMax(long amountMax) {
        this.amountMax = amountMax;
    }

    public String getHintText() {
        return hintText;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    public String getParserKey() {
        return parserKey;
    }

    public void setParserKey(String parserKey) {
        this.parserKey = parserKey;
    }

    public List<Long> getAmountList() {
        return amountList;
    }

    public void setAmountList(List<Long> amountList) {
        this.amountList = amountList;
    }
}
