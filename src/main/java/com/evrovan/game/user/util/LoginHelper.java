package com.evrovan.game.user.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsManager;

import com.evrovan.game.common.bean.CaptchaBean;
import com.evrovan.game.common.bean.SMSReceiverNumberBean;
import com.evrovan.game.common.manager.DeviceManager;
import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.SdkCallback;
import com.evrovan.game.common.utils.GameUtils;
import com.evrovan.game.common.utils.MD5;
import com.evrovan.game.common.utils.StringUtil;
import com.evrovan.game.pay.activity.FeedbackWebActivity;
import com.evrovan.game.user.UserInfo;
import com.evrovan.game.user.bean.OneClickLoginRegisterBean;
import com.evrovan.game.user.data.User;
import com.evrovan.game.user.listener.GetCaptchaListener;
import com.evrovan.game.user.listener.GetNumberCallback;
import com.evrovan.game.user.listener.OneClickLoginRegisterCallback;
import com.evrovan.game.user.listener.RegisterListener;
import com.evrovan.game.user.listener.UserLoginListener;
import com.evrovan.game.user.network.UserServerServiceClient;
import com.evrovan.game.user.ui.normal.H5LoginActivity;
import com.evrovan.game.user.ui.normal.SogouNormalLoginActivity;
import com.evrovan.game.user.ui.oneclick.SogouOneClickLoginActivity;

import retrofit2.Call;

/**
 * The login screens' way to the server and to each other. Passwords reach the server as MD5:
 * normalRegister hashes the plain one, loginToServer sends what it is given (already hashed).
 */
public class LoginHelper {
	/**
	 * Broadcast that the sent PendingIntent of the one-click SMS fires.
	 */
	private static final String ACTION_SMS_SENT = "com.evrovan.game.user.SMS_SENT";
	private static final String ACCOUNT_SUFFIX = "@evrovan.com";

	/**
	 * Opens the login screen: one-click SMS login where a SIM is present, else the normal one.
	 */
	public static void login(Context context, UserLoginListener listener) {
		if (GameUtils.existSim()) {
			SogouOneClickLoginActivity.login(context, listener);
		} else {
			SogouNormalLoginActivity.login(context, null, 0, false, listener);
		}
	}

	public static void normalSwitchUserForResult(Activity activity, String userName, int requestCode, UserLoginListener listener) {
		SogouNormalLoginActivity.loginForResult(activity, userName, requestCode, listener);
	}

	public static void h5Login(Activity activity, int requestCode, UserLoginListener listener) {
		H5LoginActivity.loginForResult(activity, requestCode, listener);
	}

	public static void jumpToProtocolWeb(Context context, String title, String url) {
		Intent intent = new Intent(context, FeedbackWebActivity.class);
		intent.putExtra(FeedbackWebActivity.FLOAT_NAME, title);
		intent.putExtra(FeedbackWebActivity.FLOAT_URL, url);
		context.startActivity(intent);
	}

	public static void getResNumber(final GetNumberCallback callback) {
		UserServerServiceClient.getUserService().getResNumber().enqueue(new ResultCallback<SMSReceiverNumberBean>() {
			@Override
			void onSucc(SMSReceiverNumberBean data) {
				callback.getNumberSuccess(data);
			}

			@Override
			void onFail(int code, SMSReceiverNumberBean data, String msg) {
				callback.getNumberFail(code, msg);
			}
		});
	}

	/**
	 * The text of the one-click SMS: this device and the server time of the attempt, so the
	 * server can tell the attempt by it when it is polled.
	 */
	public static String getIMSI(Context context, long currentTime) {
		return DeviceManager.getInstance().getDeviceId() + "_" + currentTime;
	}

	/**
	 * Registers sentReceiver for the send result (its result code is Activity.RESULT_OK when the
	 * SMS went out), then sends. The caller unregisters the receiver.
	 */
	public static void sendSMS(Context context, String number, String message, BroadcastReceiver sentReceiver) {
		Intent sent = new Intent(ACTION_SMS_SENT).setPackage(context.getPackageName());
		PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0, sent, PendingIntent.FLAG_IMMUTABLE);
		IntentFilter filter = new IntentFilter(ACTION_SMS_SENT);
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(sentReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(sentReceiver, filter);
		}
		SmsManager.getDefault().sendTextMessage(number, null, message, sentIntent, null);
	}

	public static void checkOneClickLoginRegisterResult(String smsMessage, final OneClickLoginRegisterCallback callback) {
		UserServerServiceClient.getUserService().getOneClickResult(smsMessage).enqueue(new ResultCallback<OneClickLoginRegisterBean>() {
			@Override
			void onSucc(OneClickLoginRegisterBean data) {
				callback.registerSucc(data);
			}

			@Override
			void onFail(int code, OneClickLoginRegisterBean data, String msg) {
				callback.registerFail(code, msg);
			}
		});
	}

	public static void loginToServer(Activity activity, String userName, String password, String captcha, String captchaId, UserLoginListener listener) {
		enqueueLogin(UserServerServiceClient.getUserService().login(userName, password, captcha, captchaId), listener);
	}

	public static void phoneLogin(String captcha, String phone, UserLoginListener listener) {
		enqueueLogin(UserServerServiceClient.getUserService().phoneLogin(phone, captcha), listener);
	}

	/**
	 * Exchanges the ticket that the web login page hands back for the account.
	 */
	public static void h5TokenLogin(String token, UserLoginListener listener) {
		enqueueLogin(UserServerServiceClient.getUserService().h5Login(token), listener);
	}

	/**
	 * Logs in again with a stored session.
	 */
	public static void autoLogin(UserInfo userInfo, UserLoginListener listener) {
		enqueueLogin(UserServerServiceClient.getUserService().autoLogin(userInfo.getSessionKey(), userInfo.getSgid(), userInfo.getUserId()), listener);
	}

	private static void enqueueLogin(Call<JsonDataBaseResponse<User>> call, final UserLoginListener listener) {
		call.enqueue(new ResultCallback<User>() {
			@Override
			void onSucc(User data) {
				listener.loginSuccess(0, data);
			}

			@Override
			void onFail(int code, User data, String msg) {
				listener.loginFail(code, msg);
			}
		});
	}

	public static void getCaptcha(int type, final GetCaptchaListener listener) {
		UserServerServiceClient.getUserService().getCaptcha(type).enqueue(new ResultCallback<CaptchaBean>() {
			@Override
			void onSucc(CaptchaBean data) {
				listener.getCaptchaSucc(data);
			}

			@Override
			void onFail(int code, CaptchaBean data, String msg) {
				listener.getCaptchaFail(code, msg);
			}
		});
	}

	/**
	 * Account names are e-mail style; a name typed without a domain gets the platform's.
	 */
	public static String addSuffix(String userName) {
		return userName.contains("@") ? userName : userName + ACCOUNT_SUFFIX;
	}

	public static void normalRegister(String userName, String password, String captcha, String captchaId, final RegisterListener listener) {
		UserServerServiceClient.getUserService().register(userName, MD5.crypt(password), captcha, captchaId).enqueue(new ResultCallback<CaptchaBean>() {
			@Override
			void onSucc(CaptchaBean data) {
				listener.registerSuccess();
			}

			@Override
			void onFail(int code, CaptchaBean data, String msg) {
				listener.registerFail(code, data, msg);
			}
		});
	}

	public static boolean isMobile(String phone) {
		return StringUtil.isMobile(phone);
	}

	/**
	 * Hands a code 0 answer's data to onSucc and anything else to onFail; when no answer came
	 * back, onFail gets code -1 and a null message.
	 */
	private abstract static class ResultCallback<T> extends SdkCallback<JsonDataBaseResponse<T>> {
		@Override
		public void onResponse(JsonDataBaseResponse<T> resp) {
			if (resp == null) {
				onFail(-1, null, null);
			} else if (resp.getCode() == 0) {
				onSucc(resp.getData());
			} else {
				onFail(resp.getCode(), resp.getData(), resp.getMsg());
			}
		}

		@Override
		public void onFailure(Throwable t) {
			onFail(-1, null, null);
		}

		abstract void onSucc(T data);

		abstract void onFail(int code, T data, String msg);
	}
}
