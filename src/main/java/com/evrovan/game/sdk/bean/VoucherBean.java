/*
 * Holds one voucher; both amounts are strings that VoucherAdapter prints with a unit suffix.
 */
package com.evrovan.game.sdk.bean;

/**
 * 我的代金券，金额单位为元，expireTime 为毫秒
 */
public class VoucherBean {
    public String quanDes;
    public String amount;
    public String condAmount;
    public long expireTime;
}
