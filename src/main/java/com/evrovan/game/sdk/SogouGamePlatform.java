/*
 * Acts as a lazily created singleton facade that game code calls to initialize, log in, switch
 * users, pay, exit and create a floating menu. Each user-facing call is routed to OtherSdkProxy
 * when another SDK is integrated, and otherwise to the internal user, pay and ad managers. When no
 * other SDK is integrated, login first runs a one-time init chain: initSdk, then the permission
 * request, then device registration if needed, then config, then the game-closed check, then the
 * update check. Only after that does it call loginInternal. The Activity stored in the context
 * field by login is shared with the permission and update steps, so those steps depend on login
 * having run first. Builder produces the CpConfig that init expects.
 */
package com.evrovan.game.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.evrovan.game.common.CommonModule;
import com.evrovan.game.common.CpConfig;
import com.evrovan.game.common.bean.SDKInitConfig;
import com.evrovan.game.common.callback.InitCallback;
import com.evrovan.game.common.callback.LoginListener;
import com.evrovan.game.common.callback.OnExitCallback;
import com.evrovan.game.common.callback.PayCallback;
import com.evrovan.game.common.callback.SwitchUserListener;
import com.evrovan.game.common.exception.InvalidParameterException;
import com.evrovan.game.common.manager.DeviceManager;
import com.evrovan.game.common.manager.InitConfigManager;
import com.evrovan.game.common.manager.PVManager;
import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.SdkCallback;
import com.evrovan.game.common.utils.ActivityUtil;
import com.evrovan.game.common.utils.CommonUtil;
import com.evrovan.game.common.utils.Logger;
import com.evrovan.game.common.utils.NetUtil;
import com.evrovan.game.common.utils.SPUtils;
import com.evrovan.game.common.utils.ToastUtil;
import com.evrovan.game.othersdk.OtherSdkProxy;
import com.evrovan.game.pay.manager.SogouPayManager;
import com.evrovan.game.pay.network.SogouPayServerClient;
import com.evrovan.game.sdk.core.FloatMenu;
import com.evrovan.game.sdk.core.FloatMenuManager;
import com.evrovan.game.sdk.dialog.AppSettingsDialog;
import com.evrovan.game.sdk.download.DownloadManager;
import com.evrovan.game.sdk.manager.AdManager;
import com.evrovan.game.sdk.manager.UpdateAndSubscribeDownloadManager;
import com.evrovan.game.sdk.rxpermission.RxPermissions;
import com.evrovan.game.user.UserInfo;
import com.evrovan.game.user.UserManager;
import com.evrovan.game.user.UserSurveyManager;
import com.evrovan.game.user.bean.GetUserCheckBean;

import io.reactivex.functions.Consumer;

import java.io.File;

/**
 * SDK entry point
 */

public class SogouGamePlatform {

	private static final String TAG = SogouGamePlatform.class.getSimpleName();

	/**
	 * Stays null until login or exit assigns the proxy singleton.
	 */
	private OtherSdkProxy mProxy;
	private UserInfo mUserInfo;

	private Context mApplicationContext;
	/**
	 * Holds the Activity passed to login. requestRxPermissions casts it to Activity and
	 * checkGameClose passes it to the update check, so neither step works before login has set it.
	 */
	private Context context;
	private RxPermissions rxPermissions;
private	String phoneStatePermission = Manifest.permission.READ_PHONE_STATE;

	/**
	 * Set only after the internal init chain reports success. Once it is true, later logins skip
	 * the permission, registration and config steps. A failure leaves it false, so the next login
	 * retries the whole chain.
	 */
	private volatile boolean mIsInitFinished = false;

	/**
	 * The holder class is loaded on the first getInstance call, so the JVM creates mInstance once
	 * and only when it is first needed.
	 */
	private static class SogouGamePlatformHolder {
		private static final SogouGamePlatform mInstance = new SogouGamePlatform();
	}

	private SogouGamePlatform() {
	}

	private SogouGamePlatform(Builder builder) {

	}

	public static SogouGamePlatform getInstance() {
		return SogouGamePlatformHolder.mInstance;
	}

	public Context getApplicationContext() {
		return mApplicationContext;
	}

	/**
	 * mApplicationContext must be set before initImageLoader, which reads it through
	 * getApplicationContext. AdManager is given the id of any stored user before release logs that
	 * user out, so every init ends with no session.
	 */
	public void init(CpConfig cpConfig) {
		mApplicationContext = cpConfig.getContext();
		initImageLoader();
		CommonModule.getInstance().init(mApplicationContext, cpConfig);

		if (UserManager.getInstance().getUserInfo() != null) {
			AdManager.getInstance().init(UserManager.getInstance()
					.getUserInfo().getUserId());
		}
		release();
		DownloadManager.getInstance().stopLoadingTask();
	}

	private void release() {
		UserManager.getInstance().logout(null);
	}

	/**
	 * With no network this only sends a page-view event and shows a toast. The listener is not
	 * called on that path.
	 */
	public void login( Context context,final LoginListener loginListener) {
		if (!NetUtil.hasNet()) {
			PVManager.getInstance().sendPbRequest(
					CommonUtil.getHostId(UserManager.getInstance()
							.getUserInfo()),"initsdk" ,"init_net_error");
			ToastUtil.showShortMessage("请检查网络环境");
			return;
		}
		// Stored before init starts because the permission step later reads this field rather than
		// the context argument passed down to it.
		this.context = context;
		ActivityUtil.checkActivityContext(context);
		mProxy = OtherSdkProxy.getInstance();
		// On the other-SDK path, the proxy initializes itself and then logs in with the caller's
		// listener unchanged. On the internal path, the listener is wrapped so that the user
		// survey is initialized after success is forwarded.
		if (mProxy.isOtherSDK()) { //判断是否接入其它SDK
			mProxy.init(context, new InitCallback() {
				@Override
				public void initSuccess() {
					Logger.d(TAG, "other SDK init success!");
					loginInternal(context, loginListener);
				}

				@Override
				public void initFail(int errorCode, String message) {
					Logger.d(TAG, "other SDK init fail : code :"+ errorCode + "msg:" + message);
					if(loginListener != null)
						loginListener.loginFail(errorCode, message);
				}
			});
		} else {
			initSdk(mApplicationContext, new InitCallback() {
				@Override
				public void initSuccess() {
					//SDK initialization successfully
					Logger.d(TAG, "SDK init success ！");
					loginInternal(context,new LoginListener() {
						@Override
						public void loginSuccess(int code, UserInfo userinfo) {
							loginListener.loginSuccess(code,userinfo);
							UserSurveyManager.getInstance().init(mApplicationContext);
						}
						@Override
						public void loginFail(int code, String msg) {
							loginListener.loginFail(code,msg);
						}
					});
				}

				@Override
				public void initFail(int errorCode, String message) {
					Logger.d(TAG, "SDK init fail: code:"+ errorCode + " msg:" + message );
					if(loginListener != null)
						loginListener.loginFail(errorCode, message);
				}
			});

		}
	}

	private void loginInternal(Context context, LoginListener loginListener) {
		Logger.d(TAG,"loginInternal,loginListener is "+(loginListener == null ? "" : "not")+" null");
		// Checks the proxy again on every call. The proxy login casts the context to Activity, so
		// it throws ClassCastException for any non-Activity context.
		if (OtherSdkProxy.getInstance().isOtherSDK()) {//判断是否接入其它SDK
			OtherSdkProxy.getInstance().login((Activity) context, loginListener);
		} else {
			PVManager.getInstance().sendPbRequest(
					CommonUtil.getHostId(UserManager.getInstance().getUserInfo()),"gnx" ,"gnx_zddl"  );
			UserManager.getInstance().login(context, loginListener);
		}
	}

	/**
	 * Clears the stored login through UserManager and returns true. The context argument is not
	 * read.
	 */
	public boolean logout(Context context) {
		//退出登陆的时候除掉所有登陆信息
		UserManager.getInstance().logout(null);
		return true;
	}

	/**
	 * When another SDK is integrated, this returns true without asking the proxy.
	 */
	public boolean isLogin() {
		if (OtherSdkProxy.getInstance().isOtherSDK()) { //判断是否接入其他SDK
			return true;
		} else {
			return UserManager.getInstance().isLoggedIn();
		}
	}

	public void switchUser(Context context, final SwitchUserListener switchUserListener) {
		Logger.d(TAG,"normalSwitchUser !");
		if (OtherSdkProxy.getInstance().isOtherSDK()) { //判断是否接入其他SDK
			OtherSdkProxy.getInstance().switchUser(context, switchUserListener);
		} else {
			PVManager.getInstance().sendPbRequest(
					CommonUtil.getHostId(UserManager.getInstance().getUserInfo()),"gnx" ,"gnx_qhzh"  );
			UserManager.getInstance().switchUser(context, switchUserListener);
		}
	}

	/**
	 * The true flag passed to getSDKInitConfig differs from the false that initConfig passes. Both
	 * a closed payment switch and a failed config fetch report payFail with code -1, message "-1"
	 * and the caller's app_data.
	 */
	public void pay(Context context,
					final String product_name, final int amount,
					final String app_data, final boolean appmodes,
					final PayCallback payCallbackListener) {
		// 判断支付开关
		InitConfigManager.getInstance().getSDKInitConfig(new InitConfigManager.SDKInitConfigCallback() {
			@Override
			public void onGetSuccess(SDKInitConfig sdkInitConfig) {
				// A paymentSwitch other than "1" blocks payment with a toast. Then, as after a failed
				// config fetch, payCallbackListener hears the failure.
				if (sdkInitConfig.paymentSwitch.equals("1")) {
					SogouPayManager.getInstance().pay(context, product_name, amount, app_data, appmodes, payCallbackListener);
				} else {
					ToastUtil.showLongMessage("支付异常~");
					if (payCallbackListener != null)
						payCallbackListener.payFail(-1, "-1", app_data);
				}
			}
			@Override
			public void onGetFail(SDKInitConfig sdkInitConfig) {
				if (payCallbackListener != null)
					payCallbackListener.payFail(-1, "-1", app_data);
			}
		}, true);

	}


	//多渠道支付，通过amount判断，返回支付渠道
	public void payAmount(final int amount , final SDKgetUserCheck sdKgetUserCheck){
		// Reads the current user into the mUserInfo field. Its session key, sgid and user id go to
		// the user-check request together with the amount.
		mUserInfo = UserManager.getInstance().getUserInfo();
		SogouPayServerClient.getGameServerService()
				.getUserCheck(mUserInfo.getSessionKey(), mUserInfo.getSgid(), mUserInfo.getUserId(), amount)
				.enqueue(new SdkCallback<JsonDataBaseResponse<GetUserCheckBean>>() {
					@Override
					public void onResponse(JsonDataBaseResponse<GetUserCheckBean> responseObj) {
						// Codes 0 and 3005 both deliver the data as success. Any other code, or a
						// null response, is a failure.
						if (responseObj != null && responseObj.getCode() == 0 ){
							sdKgetUserCheck.onGetSuccess(responseObj.getData());
						}else if (responseObj != null && responseObj.getCode() == 3005 ){
							sdKgetUserCheck.onGetSuccess(responseObj.getData());
						}else {
							sdKgetUserCheck.onGetFail(responseObj != null ? responseObj.getMsg() : "网络错误");
						}
					}

					@Override
					public void onFailure(Throwable t) {
						// A transport failure produces the same message as a null response, so
						// callers cannot tell the two apart.
						sdKgetUserCheck.onGetFail("网络错误");
					}
				});
	}

	public void otherPay( Context context,
						final String rmb, final float ratio,
						final String name, final int amount,
						final String game,  boolean appmodes ,final PayCallback payCallbackListener) {
		SogouPayManager.getInstance().otherPay(context,rmb,ratio,name,amount,game,appmodes,payCallbackListener);
	}

	//Exits the game; onExitCallback is notified when exiting completes
	public void exit(Context context, OnExitCallback onExitCallback) {
		// Assigns the proxy here if login never ran.
		if (mProxy == null) {
			mProxy = OtherSdkProxy.getInstance();
		}
		boolean otherSDK = mProxy.isOtherSDK();
		// With another SDK, the proxy exits and the callback completes at once. Otherwise
		// AdManager's exit dialog receives the callback and decides when to complete it.
		if (otherSDK) {
			mProxy.onExit();
			if (onExitCallback != null)
				onExitCallback.onCompleted();
		} else {
			AdManager.getInstance().showExitDialog(context, onExitCallback);
		}

	}

	/**
	 * Logs a page-view event and returns a new FloatMenuManager on each call, so callers must keep
	 * a reference to the menu they create.
	 */
	public FloatMenu createFloatMenu(Context context, SwitchUserListener switchUserListener, boolean fullscreen) {
		PVManager.getInstance().sendPbRequest(
				CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "gnx", "xfcd_init");

		return new FloatMenuManager(context, switchUserListener, fullscreen);
	}

	/**
	 * Only login calls this, and only on its internal path. The wrapper sets the finished flag
	 * before forwarding success, so a re-entrant login sees the fast path.
	 */
	private void initSdk(Context context, final InitCallback callback) {

		if (mIsInitFinished) {

			if (callback != null)
				callback.initSuccess();
			return;
		}

		initSdkInternal(context, new InitCallback() {
			@Override
			public void initSuccess() {
				mIsInitFinished = true;
				if (callback != null) {
					callback.initSuccess();
				}
			}

			@Override
			public void initFail(int errorCode, String message) {
				if (callback != null) {
					callback.initFail(errorCode, message);
				}
			}
		});
	}

	/**
	 * The permission argument is always phoneStatePermission, but getWritePhonePer requests its
	 * own fixed set of three permissions.
	 */
	private void initSdkInternal(Context context, InitCallback callback) {
		if (OtherSdkProxy.getInstance().isOtherSDK()) { //检测是否接入其它Sdk
			OtherSdkProxy.getInstance().init(context, callback);
		} else {
			requestRxPermissions(phoneStatePermission,callback);
		}
	}


	private void initConfig(final InitCallback callback){
		if(!NetUtil.hasNet()){

			ToastUtil.showShortMessage( "请检查网络环境" );
			return;
		}
		/**
		 * 获取到初始化配置
		 */
		if(!CommonUtil.isInHaimaCloud() && !SPUtils.getInstance().getBoolean("number_of_activities")){
			PVManager.getInstance().sendPbRequest(
					CommonUtil.getHostId(UserManager.getInstance().getUserInfo()),"q6" ,"number_of_activities" );
			SPUtils.getInstance().put("number_of_activities",true);
		}
		// Both outcomes continue to checkGameClose. After a failed fetch, the last stored config
		// is used, so init goes on from cached settings.
		InitConfigManager.getInstance().getSDKInitConfig(new InitConfigManager.SDKInitConfigCallback() {
			@Override
			public void onGetSuccess(SDKInitConfig sdkInitConfig) {
				checkGameClose(sdkInitConfig, callback);
			}

			@Override
			public void onGetFail(SDKInitConfig lastSDKInitConfig) {
				checkGameClose(lastSDKInitConfig, callback);
			}

		}, false);

	}

	private void checkGameClose(SDKInitConfig sdkInitConfig, InitCallback callback) {
		// A closed game ends init with code 1. The stop-server event is sent only when a callback
		// exists. An open game hands both the callback and the stored Activity to the update
		// check, which decides whether init succeeds.
		if (sdkInitConfig.gameClose) { //检测游戏是否被停止
			ToastUtil.showLongMessage("此款游戏已经停服!");
			if (callback != null) {
				PVManager.getInstance().sendPbRequest(
						CommonUtil.getHostId(UserManager.getInstance().getUserInfo()),"initsdk" ,"init_stop_server"  );
				callback.initFail(1, "此款游戏已经停服!");
			}
		} else {
			//获取更新配置
			UpdateAndSubscribeDownloadManager.getInstance().checkUpdate(context, callback);
		}
	}


	/**
	 * 请求动态权限
	 */
	private void requestRxPermissions(String permission, final InitCallback callback) {
		// Throws InvalidParameterException unless login stored an Activity, because RxPermissions
		// is built on an Activity.
		if (!(context instanceof Activity)) {
			throw new InvalidParameterException("Context must be activity");
		}
		rxPermissions = new RxPermissions((Activity) context);
		getWritePhonePer(callback);

	}

	/**
	 * 申请读写权限
	 */
	public void getWritePhonePer(final InitCallback callback) {
		// RxPermissions.request emits a single Boolean, which is true only when all three
		// permissions are granted.
		rxPermissions.request(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
		.subscribe(new Consumer<Boolean>() {
			@Override
			public void accept(Boolean granted) throws Exception {
				Log.i("是否打开权限", granted + "");
				if (granted) {//已打开权限

					//register
					if (TextUtils.isEmpty(DeviceManager.getInstance().getSeq()) && !CommonUtil.isInHaimaCloud()) {
						DeviceManager.getInstance().registerDeviceId(new InitCallback() {
							@Override
							public void initSuccess() {
								PVManager.getInstance().sendPbRequest("",
										"initsdk", "init_regsiter_device_succ");
								initConfig(callback);
							}

							@Override
							public void initFail(int errorCode, String message) {
								PVManager.getInstance().sendPbRequest("",
										"initsdk", "init_register_device_fail");

								callback.initFail(errorCode, message);
							}
						});
					} else {
						initConfig(callback);
					}

				} else {
					// A denial opens the app-settings dialog, and the init callback gets no result
					// on this path.
					new AppSettingsDialog.Builder((Activity) context).build()
							.show();
				}
			}
		});
	}


	/**
	 * Callback for payAmount. onGetSuccess receives the data for response codes 0 and 3005.
	 * onGetFail receives either the server message or the fixed network-error text.
	 */
	public interface SDKgetUserCheck{

		void onGetSuccess(GetUserCheckBean mBean);

		void onGetFail(String msg);

	}

	/**
	 * Collects the values for the CpConfig that init expects. sdkOrientation defaults to -1 until
	 * set, and every other field keeps Java's default value.
	 */
	public static class Builder {

		private boolean devMode;
		private Context context;
		private int gid;
		private String appKey;
		private int sdkOrientation = -1;
		private String appName;
		private boolean showLog;

		public Builder developMode(boolean develop) {
			devMode = develop;
			return this;
		}

		public Builder context(Context context) {
			this.context = context;
			return this;
		}

		public Builder gid(int gid) {
			this.gid = gid;
			return this;
		}

		public Builder appKey(String appkey) {
			appKey = appkey;
			return this;
		}

		public Builder appName(String appName) {
			this.appName = appName;
			return this;
		}

		public Builder sdkOrientation(int sdkOrientation) {
			this.sdkOrientation = sdkOrientation;
			return this;
		}

		public Builder showLog(boolean showLog) {
			this.showLog = showLog;
			return this;
		}


		/**
		 * Each call creates a new CpConfig with arguments in the order context, appKey, appName,
		 * gid, orientation, devMode, showLog.
		 */
		public CpConfig build() {
			return new CpConfig(context, appKey, appName, gid,
					sdkOrientation, devMode, showLog);
		}
	}
	/**
	 * Called from init after mApplicationContext is set, and it caches under the app's cache
	 * directory. The LRU memory cache holds 2 * 1024 * 1024 = 2,097,152 bytes, and the disk
	 * settings ask for 50 * 1024 * 1024 = 52,428,800 bytes and 100 files. Up to 3 download threads
	 * run at below-normal priority in FIFO order.
	 */
	void initImageLoader(){
		File cacheDir = StorageUtils.getCacheDirectory(  getApplicationContext() );
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.memoryCacheExtraOptions(480, 800) // default = device screen dimensions
				.diskCacheExtraOptions(480, 800, null)
				.threadPoolSize(3) // default
				.threadPriority(Thread.NORM_PRIORITY - 2) // default
				.tasksProcessingOrder(QueueProcessingType.FIFO) // default
				.denyCacheImageMultipleSizesInMemory().memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024).memoryCacheSizePercentage(13) // default
				.diskCache(new UnlimitedDiskCache(cacheDir)) // default
				.diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100)
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator()) // default
				.imageDownloader(new BaseImageDownloader(getApplicationContext())) // default


				.imageDecoder(new BaseImageDecoder(true)) // default
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple()) // default
				.writeDebugLogs() // Remove for release app
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

}
