/*
 * Bridges the channel platform's login, logout and account-switch callbacks to the QuickSDK
 * notifiers the game registers. When the channel reports a login or switch, the adapter builds a
 * UserInfo from the user id and session key and sends it through Connect.login for server
 * verification. Only when verification succeeds are the adult flag and age worked out and the
 * game's login or switch notifier told. The adapter is a lazily created singleton holding shared
 * state: the current userInfo and the float menu, which login creates once, logout hides and
 * showToolBar shows only while a user is set.
 */
package com.quicksdk.apiadapter.sogou;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IUserAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.net.Connect;
import com.quicksdk.notifier.LoginNotifier;
import com.evrovan.game.common.callback.LoginListener;
import com.evrovan.game.common.callback.SwitchUserListener;
import com.evrovan.game.sdk.SogouGamePlatform;
import com.evrovan.game.sdk.core.FloatMenu;

public class UserAdapter implements IUserAdapter {

	/**
	 * Initialization-on-demand holder: the JVM builds the instance the first time getInstance
	 * touches AdapterHolder, and class initialization is thread-safe, so no lock is needed.
	 */
	private static class AdapterHolder {

		static UserAdapter instance = new UserAdapter();

		private AdapterHolder() {
			super();
		}

	}
	
	/**
	 * Current user: set on login or switch success before server verification finishes, cleared by
	 * logoutSuccessed; null means nobody is logged in, which showToolBar checks.
	 */
	UserInfo userInfo = null;
	String tag = ActivityAdapter.logTag;
	/**
	 * Null until the first login success creates it in ensureFloatMenu or setFloatMenu injects
	 * one, so every use guards against null.
	 */
	FloatMenu floatMenu = null;

	public static UserAdapter getInstance(){
		return AdapterHolder.instance;
	}
	
	public void setFloatMenu(FloatMenu floatMenu) {
		this.floatMenu = floatMenu;
	}
	
	public FloatMenu getFloatMenu() {
		return floatMenu;
	}
	
	/**
	 * Creates the menu at most once; its listener routes account switches made from the menu into
	 * switchAccountSuccessed or switchAccountFailed, using the activity captured by this first
	 * call.
	 */
	private void ensureFloatMenu(final Activity activity){
		if(floatMenu==null){
			floatMenu = SogouGamePlatform.getInstance().createFloatMenu(activity, new SwitchUserListener(){
				
				@Override
				public void switchSuccess(int errcode,com.evrovan.game.user.UserInfo info) {
					// The numeric channel user id serves as both UID and user name.
					String uid = String.valueOf( info.getUserId() );
					String sessionKey = info.getSessionKey();
					switchAccountSuccessed(activity, uid, uid, sessionKey);					
				}
				
				@Override
				public void switchFail(int errcode, String msg) {
					UserAdapter.getInstance().switchAccountFailed("code="+errcode+",msg="+msg);
				}
				
			},false);
		}
	}
	
	@Override
	public UserInfo getUserInfo(Activity activity) {
		return userInfo;
	}	

	@Override
	public void login(final Activity activity) {
		Log.d(tag, "login");
		try{
			// The result arrives later through LoginListener; this try only catches exceptions
			// thrown while the call itself runs.
			SogouGamePlatform.getInstance().login(activity, new LoginListener() {
				  
				    @Override
					public void loginFail(int errcode, String result) {
						loginFailed("code="+errcode+",msg="+result);
					}
				  
					@Override
					public void loginSuccess(int state,final com.evrovan.game.user.UserInfo info) {   	
						// The menu must exist before show, since floatMenu is still null on the
						// first login.
						ensureFloatMenu(activity);
				    	floatMenu.show();
				    	String uid = String.valueOf( info.getUserId() );
				    	String name = uid;
						String token = info.getSessionKey();
						loginSuccessed(activity, uid, name, token);
					}
					
				});

		}catch(Exception ex){
			ExCollector.reportError(ex,ExNode.LOGIN);
			loginFailed(ex);
		}
	}
	
	@Override
	public void logout(Activity activity) {
		Log.d(tag, "logout");
		try{
			// Success is reported as soon as this call returns without throwing; no channel
			// callback is awaited.
			SogouGamePlatform.getInstance().logout(activity);//登出接口
			hideToolBar();
			logoutSuccessed();
		}catch(Exception ex){
			ExCollector.reportError(ex,ExNode.LOGOUT);
			logoutFailed(ex);
		}
	}

	@Override
	public void setGameRoleInfo(Activity activity, GameRoleInfo gameRoleInfo,
			boolean isON) {
		Log.d(tag, "setGameRoleInfo");
		// isON is not used; only the role info is stored.
		CheckGameRoleInfo.setGameRoleInfo(gameRoleInfo);
	}
	
	public void showToolBar(){
		// Shows only while a user is logged in and a menu exists; exceptions from show are printed
		// and not passed on.
		if(userInfo!=null && floatMenu!=null){
			try {
				floatMenu.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	}
	
	public void hideToolBar(){
		if(null != floatMenu){
		    	floatMenu.hide();
	    } 
	}
	
	public void loginCanceled() {
		Log.d(tag, "login canceled");
		if(QuickSDK.getInstance().getLoginNotifier()!=null){
			QuickSDK.getInstance().getLoginNotifier().onCancel();
		}
	}
	
	public void loginFailed(String content){
		Log.e(tag, "login failed content："+content);
		if(QuickSDK.getInstance().getLoginNotifier()!=null){
			// A null content becomes "" and the trace argument is always empty.
			QuickSDK.getInstance().getLoginNotifier().onFailed(content==null?"":content,"");
		}
	}
	
	public void loginFailed(Throwable throwable){
		Log.e(tag, "login failed");
		SdkAdapter.printThrowableInfo(throwable);
		if(QuickSDK.getInstance().getLoginNotifier()!=null){
			// getMessage may be null, and it is passed on as is.
			QuickSDK.getInstance().getLoginNotifier().onFailed(throwable.getMessage(),"");
		}
	}
	
	public void loginSuccessed(final Activity activity, final String uid,final String name,final String token){
		Log.d(tag, "login successed");
		// The new userInfo replaces the old one before verification, so getUserInfo returns
		// unverified data until Connect.login answers.
		userInfo = new UserInfo();
		userInfo.setUID(uid);
		userInfo.setUserName(name);
		userInfo.setToken(token);
		Connect.getInstance().login(activity, userInfo, new LoginNotifier() {

			@Override
			public void onSuccess(UserInfo checkedUserInfo) {
				Log.d(tag, "checkedUserInfo.getUID()======="+checkedUserInfo.getUID());
				Log.d(tag, "checkedUserInfo.getUserName()======="+checkedUserInfo.getUserName());
				// 不输出凭证内容
				Log.d(tag, "checkedUserInfo.getToken()======="+(TextUtils.isEmpty(checkedUserInfo.getToken())?"":"***"));
				Log.d(tag, "checkedUserInfo.getChannelToken()======="+(TextUtils.isEmpty(checkedUserInfo.getChannelToken())?"":"***"));
				
				Log.d(tag, "checkedUserInfo.getRealName()======="+checkedUserInfo.getRealName());
				Log.d(tag, "checkedUserInfo.getAge()======="+checkedUserInfo.getAge());
				int age = 0;
				Log.d(tag, "checkedUserInfo.getExtra()======="+checkedUserInfo.getExtra());
				boolean isAdult = false;
				// A user counts as adult only when realName is exactly "1", and only then is extra
				// parsed as an age. For example, realName "1" with extra "20" gives age 20; with
				// extra "abc" the parse fails and age stays 0; realName "0" with extra "25" keeps
				// age 0.
				if(!TextUtils.isEmpty(checkedUserInfo.getRealName()) && checkedUserInfo.getRealName().equals("1")){
					isAdult = true;
				}
				if(isAdult){
					if(!TextUtils.isEmpty(checkedUserInfo.getExtra())){
						try{
							age = Integer.parseInt(checkedUserInfo.getExtra());
						}catch(Exception e){
						
						}
					}
				}
				// The local userInfo gets only "18" or "0" (age 20 gives "18", age 0 gives "0"),
				// while ExtendAdapter receives the parsed age itself.
				if(age>=18){
					userInfo.setAge("18");
				}else{
					userInfo.setAge("0");
				}
				userInfo.setRealName(checkedUserInfo.getRealName());
				ExtendAdapter.getInstance().setAdultChannel(isAdult);
				ExtendAdapter.getInstance().setAgeChannel(age);
				if(QuickSDK.getInstance().getLoginNotifier()!=null){
					// The game receives the server's checkedUserInfo, not the local userInfo
					// object.
					QuickSDK.getInstance().getLoginNotifier().onSuccess(checkedUserInfo);
				}
			}

			@Override
			public void onFailed(String message, String trace) {
				if(QuickSDK.getInstance().getLoginNotifier()!=null){
					// The server's message and trace are not forwarded; the game always gets the
					// same fixed text.
					QuickSDK.getInstance().getLoginNotifier().onFailed("登录失败:","");
				}
			}

			@Override
			public void onCancel() {
				if(QuickSDK.getInstance().getLoginNotifier()!=null){
					QuickSDK.getInstance().getLoginNotifier().onCancel();
				}
			}
		});
	}
	
   public void logoutFailed(String content){
		Log.e(tag, "logout failed content："+content);
		if(QuickSDK.getInstance().getLogoutNotifier()!=null){
			QuickSDK.getInstance().getLogoutNotifier().onFailed(content==null?"":content,"");
		}
	}
	
	public void logoutFailed(Throwable throwable){
		Log.e(tag, "logout failed");
		SdkAdapter.printThrowableInfo(throwable);
		if(QuickSDK.getInstance().getLogoutNotifier()!=null){
			QuickSDK.getInstance().getLogoutNotifier().onFailed(throwable.getMessage(),"");
		}
	}

	public void logoutSuccessed(){
		Log.d(tag, "logout successed");
		// Clearing the user stops showToolBar from showing the menu again.
		userInfo = null;
		if(QuickSDK.getInstance().getLogoutNotifier()!=null){
			QuickSDK.getInstance().getLogoutNotifier().onSuccess();
		}
	}
	
	public void switchAccountCanceled() {
		Log.d(tag, "switchAccount canceled");
		if(QuickSDK.getInstance().getSwitchAccountNotifier()!=null){
			QuickSDK.getInstance().getSwitchAccountNotifier().onCancel();
		}
	}
	
	public void switchAccountFailed(String content){
		Log.e(tag, "switchAccount failed content："+content);
		if(QuickSDK.getInstance().getSwitchAccountNotifier()!=null){
			QuickSDK.getInstance().getSwitchAccountNotifier().onFailed(content==null?"":content,"");
		}
	}
	
	public void switchAccountSuccessed(final Activity activity, final String uid, final String name,final String token){
		Log.d(tag, "switchAccount successed");
		// Same verification and age handling as loginSuccessed, but every outcome goes to the
		// switch-account notifier instead of the login notifier.
		userInfo = new UserInfo();
		userInfo.setUID(uid);
		userInfo.setUserName(name);
		userInfo.setToken(token);
		Connect.getInstance().login(activity, userInfo, new LoginNotifier() {

			@Override
			public void onSuccess(UserInfo checkedUserInfo) {
				Log.d(tag, "checkedUserInfo.getUID()======="+checkedUserInfo.getUID());
				Log.d(tag, "checkedUserInfo.getUserName()======="+checkedUserInfo.getUserName());
				// 不输出凭证内容
				Log.d(tag, "checkedUserInfo.getToken()======="+(TextUtils.isEmpty(checkedUserInfo.getToken())?"":"***"));
				Log.d(tag, "checkedUserInfo.getChannelToken()======="+(TextUtils.isEmpty(checkedUserInfo.getChannelToken())?"":"***"));
				
				Log.d(tag, "checkedUserInfo.getRealName()======="+checkedUserInfo.getRealName());
				Log.d(tag, "checkedUserInfo.getAge()======="+checkedUserInfo.getAge());
				int age = 0;
				Log.d(tag, "checkedUserInfo.getExtra()======="+checkedUserInfo.getExtra());
				boolean isAdult = false;
				if(!TextUtils.isEmpty(checkedUserInfo.getRealName()) && checkedUserInfo.getRealName().equals("1")){
					isAdult = true;
				}
				if(isAdult){
					if(!TextUtils.isEmpty(checkedUserInfo.getExtra())){
						try{
							age = Integer.parseInt(checkedUserInfo.getExtra());
						}catch(Exception e){
						
						}
					}
				}
				if(age>=18){
					userInfo.setAge("18");
				}else{
					userInfo.setAge("0");
				}
				userInfo.setRealName(checkedUserInfo.getRealName());
				ExtendAdapter.getInstance().setAdultChannel(isAdult);
				ExtendAdapter.getInstance().setAgeChannel(age);
				if(QuickSDK.getInstance().getSwitchAccountNotifier()!=null){
					QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(checkedUserInfo);
				}
			}

			@Override
			public void onFailed(String message, String trace) {
				if(QuickSDK.getInstance().getSwitchAccountNotifier()!=null){
					QuickSDK.getInstance().getSwitchAccountNotifier().onFailed("登录失败:","");
				}
			}

			@Override
			public void onCancel() {
				if(QuickSDK.getInstance().getSwitchAccountNotifier()!=null){
					QuickSDK.getInstance().getSwitchAccountNotifier().onCancel();
				}
			}
		});
	}
	
}
