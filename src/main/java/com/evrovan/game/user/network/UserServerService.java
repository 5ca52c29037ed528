package com.evrovan.game.user.network;

import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.user.bean.SurveyBean;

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
}
