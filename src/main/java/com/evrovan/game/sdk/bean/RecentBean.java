/*
 * Holds one recent-activity entry as the home page receives it from the server.
 */
package com.evrovan.game.sdk.bean;

/**
 * 首页最新活动
 */
public class RecentBean {
    public String id;
    public String title;
    public String summary;
    public String image;
    public String url;
}
