/*
 * Holds one recharge record; the amount is kept as a string, not a number.
 */
package com.evrovan.game.sdk.bean;

/**
 * 充值记录，amount 单位为元，createTime 为毫秒
 */
public class RecordBean {
    public String orderId;
    public String productName;
    public String amount;
    public String payType;
    public long createTime;
}
