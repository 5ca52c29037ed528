/*
 * Declares the account endpoints for Retrofit: login by password, phone SMS, one-click SMS, saved
 * session or web ticket, plus registration, captchas, phone binding, real name and the user
 * survey. Answers come in JsonDataBaseResponse, where a nonzero code is a defined outcome per
 * method rather than a plain error. After a password login answers code 6, the client takes a
 * captcha from getCaptcha(2) and sends login again with it. The one-click flow gets a number from
 * getResNumber, has the phone send an SMS, and polls getOneClickResult until the code is no longer
 * 99999. It then passes the returned email and password to login unchanged.
 */
package com.evrovan.game.user.network;

import com.evrovan.game.common.bean.CaptchaBean;
import com.evrovan.game.common.bean.SMSReceiverNumberBean;
import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.user.bean.OneClickLoginRegisterBean;
import com.evrovan.game.user.bean.SurveyBean;
import com.evrovan.game.user.data.User;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UserServerService {

	// 手机登录短信验证码，需要时带图形验证码
	@FormUrlEncoded
	@POST("/api/v2/user/phoneLogin/sms")
	Call<JsonDataBaseResponse<Object>> sendPhoneLoginSmsCaptcha(@Field("phone") String phone,
																@Field("captcha") String captcha,
																@Field("captchaId") String captchaId);

	// 用户名是否可用
	@GET("/api/v2/user/checkUserName")
	Call<JsonDataBaseResponse<Object>> checkUserName(@Query("userName") String userName);

	// 绑定手机短信验证码
	@FormUrlEncoded
	@POST("/api/v2/user/bindPhone/sms")
	Call<JsonDataBaseResponse<Object>> sendBindPhoneSMS(@Field("phone") String phone,
														@Field("sessionKey") String sessionKey,
														@Field("sgid") String sgid,
														@Field("userId") Long userId);

	// 绑定手机
	@FormUrlEncoded
	@POST("/api/v2/user/bindPhone")
	Call<JsonDataBaseResponse<Object>> bindPhone(@Field("smsCaptcha") String smsCaptcha,
												 @Field("phone") String phone,
												 @Field("sessionKey") String sessionKey,
												 @Field("sgid") String sgid,
												 @Field("userId") Long userId);

	// 实名认证
	@FormUrlEncoded
	@POST("/api/v2/user/realName")
	Call<JsonDataBaseResponse<Object>> realName(@Field("documentNumber") String documentNumber,
												@Field("documentType") int documentType,
												@Field("phone") String phone,
												@Field("realName") String realName,
												@Field("sessionKey") String sessionKey,
												@Field("sgid") String sgid,
												@Field("userId") long userId);

	// 用户信息概况
	@GET("/api/v2/user/survey")
	Call<JsonDataBaseResponse<SurveyBean>> getUserSurvey(@Query("sessionKey") String sessionKey,
														 @Query("sgid") String sgid,
														 @Query("userId") long userId);

	// 账号登录：password 为 MD5；对则返回 User（其 userInfo 为资料 JSON 文本）；账号或密码错 code 1001；该账号要图形验证码（如连错两次后）而 captcha 缺或错时 code 6，data 为空，客户端再取 getCaptcha(2)
	@FormUrlEncoded
	@POST("/api/v2/user/login")
	Call<JsonDataBaseResponse<User>> login(@Field("userName") String userName,
										   @Field("password") String password,
										   @Field("captcha") String captcha,
										   @Field("captchaId") String captchaId);

	// 手机号登录：smsCaptcha 为 sendPhoneLoginSmsCaptcha 发到该手机的短信码；对则返回该手机号的账号 User（没有就新建），错或过期 code 1006
	@FormUrlEncoded
	@POST("/api/v2/user/phoneLogin")
	Call<JsonDataBaseResponse<User>> phoneLogin(@Field("phone") String phone,
												@Field("smsCaptcha") String smsCaptcha);

	// 注册：userName 已带 @evrovan.com 后缀，password 为 MD5；成功 code 0；用户名已占用 1002；要图形验证码（距上次注册不到 60 秒）而 captcha 缺或错时 code 6，data 为新的 CaptchaBean
	@FormUrlEncoded
	@POST("/api/v2/user/register")
	Call<JsonDataBaseResponse<CaptchaBean>> register(@Field("userName") String userName,
													 @Field("password") String password,
													 @Field("captcha") String captcha,
													 @Field("captchaId") String captchaId);

	// 图形验证码：type 1 注册、2 登录；data 为 CaptchaBean{url 图片地址, captchaId}
	@GET("/api/v2/user/captcha")
	Call<JsonDataBaseResponse<CaptchaBean>> getCaptcha(@Query("type") int type);

	// 一键登录上行号码：data 为 SMSReceiverNumberBean{num 接收短信的号码, currentTime 服务器毫秒时间}
	@GET("/api/v2/user/oneClick/number")
	Call<JsonDataBaseResponse<SMSReceiverNumberBean>> getResNumber();

	// 一键登录结果：smsMessage 为手机发出的短信内容；收到该短信后为发信手机号建号（已有则用原号），返回 {email, password(原样用于 login 的 MD5)}；还没收到 code 99999；该手机号已绑在别的账号上 code 1004，msg 为那个账号名
	@GET("/api/v2/user/oneClick/result")
	Call<JsonDataBaseResponse<OneClickLoginRegisterBean>> getOneClickResult(@Query("smsMessage") String smsMessage);

	// 自动登录：用保存的会话换最新的 User；会话无效 code 1010
	@FormUrlEncoded
	@POST("/api/v2/user/autoLogin")
	Call<JsonDataBaseResponse<User>> autoLogin(@Field("sessionKey") String sessionKey,
											   @Field("sgid") String sgid,
											   @Field("userId") long userId);

	// 网页登录换票：token 为网页登录成功后跳到 /h5/v2/login/result?token=... 带的一次性票据；返回 User；无效或已用 code 1011
	@FormUrlEncoded
	@POST("/api/v2/user/h5Login")
	Call<JsonDataBaseResponse<User>> h5Login(@Field("token") String token);
}
