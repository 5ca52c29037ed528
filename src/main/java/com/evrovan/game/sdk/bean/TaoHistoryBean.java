package com.evrovan.game.sdk.bean;

/**
 * 已淘号的礼包，createTime 为淘号时间（毫秒）
 */
public class TaoHistoryBean extends GiftHistoryBean {
}
