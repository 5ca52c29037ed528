/*
 * Holds one message; being Serializable, it can travel in a Bundle or Intent.
 */
package com.evrovan.game.sdk.bean;

import java.io.Serializable;

/**
 * 我的消息，createTime 为毫秒
 */
public class MyMessageBean implements Serializable {
    public String title;
    public String content;
    public long createTime;
}
