/*
 * Holds one claimed gift's fields; TaoHistoryBean reuses them for its rows.
 */
package com.evrovan.game.sdk.bean;

/**
 * 已领礼包，createTime 为领取时间（毫秒）
 */
public class GiftHistoryBean {
    public String giftName;
    public String gameName;
    public String code;
    public long createTime;
}
