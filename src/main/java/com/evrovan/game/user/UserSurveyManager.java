/*
 * Fetches a summary of the logged-in user's account from the server, keeps it in memory, copies
 * part of it into SPUtils preferences and hands it to one registered callback. init stores a
 * context only so that the next fetch can tell it came from init. getInitUser reads that flag and
 * clears it, so only that one fetch may open the real-name screen when the user is not authed.
 * setSurveyListener either fetches again or answers at once from the cached copy, and
 * clearSurveyBean drops that copy so the next listener call fetches. AdManager is started with the
 * user id after each successful response, but only while a callback is set.
 */
package com.evrovan.game.user;

import android.content.Context;

import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.SdkCallback;
import com.evrovan.game.common.utils.SPUtils;
import com.evrovan.game.sdk.manager.AdManager;
import com.evrovan.game.user.bean.SurveyBean;
import com.evrovan.game.user.network.UserServerServiceClient;
import com.evrovan.game.user.ui.realname.RealNameActivity;

/**
 * 用户信息管理器
 *
 */

public class UserSurveyManager {
    /**
     * Cached result. It stays null until a response with code 0 and non-null data arrives, and it
     * goes back to null through clearSurveyBean.
     */
    private SurveyBean surveyBean;
    /**
     * Only tested for null and never used as a Context. init sets it, and the next getInitUser
     * clears it.
     */
    private Context context;
    /**
     * Single listener. Each setSurveyListener call replaces it, null included, and a response
     * reaches whichever callback is set when it arrives.
     */
    private UserSurveyCallback callback;
    private UserSurveyManager() {
    }

    /**
     * The holder class is loaded on first use, so the instance is built lazily, and class loading
     * makes that build thread-safe.
     */
    public final static UserSurveyManager getInstance() {
        return UserSurveyManagerHolder.INSTANCE;
    }

    private static class UserSurveyManagerHolder{
        private static final UserSurveyManager INSTANCE = new UserSurveyManager();
    }


    /**
     * Call this after a login or an account switch. It is the only path that sets the flag that
     * allows the real-name prompt.
     */
    public void init(Context context) {
        this.context = context;
        getInitUser();
    }

    private void getInitUser() {
        // Only the fetch that init starts (a login or a switch of account) may open the real-name prompt.
        final boolean afterLogin = context != null;
        // The flag is cleared before the async request starts. A later fetch, such as one from
        // setSurveyListener, then sees null and cannot open the prompt again.
        context = null;
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // With no user info, no request is sent: the cache, the preferences and the callback are
        // all left untouched.
        if (userInfo != null) {
            UserServerServiceClient.getUserService().getUserSurvey(userInfo.getSessionKey(), userInfo.getSgid(), userInfo.getUserId()).enqueue(new SdkCallback<JsonDataBaseResponse<SurveyBean>>() {

                @Override
                public void onResponse(JsonDataBaseResponse<SurveyBean> responseObj) {
                    // A non-zero code or null data is dropped silently, so the old cached bean is
                    // kept and no callback fires.
                    if (responseObj != null && responseObj.getCode() == 0) {
                        if (responseObj.getData() != null) {
                            surveyBean = responseObj.getData();
                            // These preference keys hold the last fetched values, so other code
                            // can read them without this manager.
                            SPUtils.getInstance().put("unread_msg_count", surveyBean.msgCount);
                            SPUtils.getInstance().put("is_authed", surveyBean.authed);
                            SPUtils.getInstance().put("scoin_count", surveyBean.scoinCount);
                            SPUtils.getInstance().put("messageContent", surveyBean.messageContent);
                            SPUtils.getInstance().put("messageTitle", surveyBean.messageTitle);
                            // Example: when init's fetch returns authed=false, the real-name
                            // screen opens. When the same reply comes from a setSurveyListener
                            // refresh, it does not.
                            if (afterLogin && !surveyBean.authed) {
                                RealNameActivity.realName(UserManager.getInstance().getGameContext(), null, true, 0, 0);
                            }
                            // Without a callback, the data is still cached and written to
                            // preferences, but AdManager is not started for this response.
                            if (callback != null) {
                                callback.onSuccess(surveyBean);
                                // The user info is read again when the response arrives, because
                                // the user may have been cleared while the request was in flight.
                                if (UserManager.getInstance().getUserInfo() != null) {
                                    AdManager.getInstance().init(UserManager.getInstance().getUserInfo().getUserId());
                                }
                            }
                        }
                    }
                }

                // Failures are ignored. The callback gets no result for this request, and the
                // cache keeps its previous value.
                @Override
                public void onFailure(Throwable t) {
                }
            });
        }
    }
    /**
     * Forces the next setSurveyListener call to fetch, even when isUpdata is false.
     */
    public void clearSurveyBean() {
        this.surveyBean = null;
    }

    /**
     * 设置监听
     * @param callback
     */
    public void setSurveyListener(UserSurveyCallback callback,boolean isUpdata){
        // The callback is set before any fetch, so the coming response reaches this callback.
        this.callback = callback;
            // Example: the first call with isUpdata=false fetches. A second call with
            // isUpdata=false answers right away, on the caller's thread. Any call with
            // isUpdata=true fetches again.
            if (this.surveyBean==null||isUpdata) {
                getInitUser();
            } else {
                if (callback != null) {
                    callback.onSuccess(surveyBean);
                }
            }
    }


    /**
     * Only success is reported. A failed or empty response gives no call at all.
     */
    public interface UserSurveyCallback {
        void onSuccess(SurveyBean surveyBean);
    }
}
