/*
 * Serializable holder for a user's account summary, filled from a server response and partly
 * copied into preferences.
 */
package com.evrovan.game.user.bean;

import java.io.Serializable;

/**
 * 用户信息
 *
 */
public class SurveyBean implements Serializable {
    public String portrait;
    public String secMobile;
    public String birthday;
    public boolean authed;
    public int msgCount;
    public int quanCount;
    public int scoinCount;
    public String messageContent;
    public String messageTitle;
}
