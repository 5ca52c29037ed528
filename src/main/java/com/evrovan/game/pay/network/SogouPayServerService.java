/*
 * Declares the Retrofit endpoints that the pay code calls on the payment server. They cover
 * QR-scan, wallet, bank-card and scoin payments, the scoin password and balance, order status, the
 * user check and the voucher lookup. Each method only builds a Call, which the caller must enqueue
 * or execute, and every reply is parsed into JsonDataBaseResponse. POST methods send form-encoded
 * fields, either named one by one or as a whole map, while GET methods send query parameters.
 * Every method with named fields also sends the sessionKey, sgid and userId trio that identifies
 * the user.
 */
package com.evrovan.game.pay.network;

import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.user.bean.GetUserCheckBean;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Methods that take a HashMap leave all form fields to the caller, so the map must already hold
 * every key its endpoint expects, and Retrofit encodes each entry as one field. A null key or
 * value in such a map makes Retrofit throw when the request is built. The wftPay and wxH5Pay calls
 * post to v2.2 paths and all others to v2. Amount is an int everywhere except scoinPay, where it
 * is a String. Only getUserCheck decodes its data into a typed bean (GetUserCheckBean), while the
 * rest decode it as plain Object.
 */
public interface SogouPayServerService {

	// 微信扫码支付
	@FormUrlEncoded
	@POST("/api/v2/payment/weixinScan")
	Call<JsonDataBaseResponse<Object>> wxQrCodePay(@Field("amount") int amount,
										  @Field("appData") String appData,
										  @Field("productName") String productName,
										  @Field("sessionKey") String sessionKey,
										  @Field("sgid") String sgid,
										  @Field("sid") int sid,
										  @Field("userId") long userId);

	// 支付宝扫码支付
	@FormUrlEncoded
	@POST("/api/v2/payment/alipayScan")
	Call<JsonDataBaseResponse<Object>> aliQrCodePay(@Field("amount") int amount,
										   @Field("appData") String appData,
										   @Field("productName") String productName,
										   @Field("sessionKey") String sessionKey,
										   @Field("sgid") String sgid,
										   @Field("sid") int sid,
										   @Field("userId") long userId);

	//wft weixin pay
	@FormUrlEncoded
	@POST("/api/v2.2/payment/weixinAWFT")
	Call<JsonDataBaseResponse<Object>> wftPay(@FieldMap HashMap<String, String> options);

	//wx h5 weixinH5
	@FormUrlEncoded
	@POST("/api/v2.2/payment/weixinWap")
	Call<JsonDataBaseResponse<Object>> wxH5Pay(@FieldMap HashMap<String, String> options);

	// getUserCheck pay
	@FormUrlEncoded
	@POST("/api/v2/payment/userCheck")
	Call<JsonDataBaseResponse<GetUserCheckBean>> getUserCheck(@Field("sessionKey") String sessionKey,
											   @Field("sgid") String sgid,
											   @Field("userId") long userId,
											   @Field("amount") int totalAmount);

	// weixin pay
	@FormUrlEncoded
	@POST("/api/v2/payment/weixin")
	Call<JsonDataBaseResponse<Object>> apiPay(@FieldMap HashMap<String, String> options);

	// alipay
	@FormUrlEncoded
	@POST("/api/v2/payment/alipay")
	Call<JsonDataBaseResponse<Object>> aliPay(@FieldMap HashMap<String, String> options);

	// unionpay 银联支付
	@FormUrlEncoded
	@POST("/api/v2/payment/unionpay")
	Call<JsonDataBaseResponse<Object>> unionPay(@FieldMap HashMap<String, String> options);

	// scoin支付
	@FormUrlEncoded
	@POST("/api/v2/payment/scoin")
	Call<JsonDataBaseResponse<Object>> scoinPay(@Field("amount") String amount,
											@Field("appData") String appData,
											@Field("password") String password,
											@Field("sessionKey") String sessionKey,
											@Field("sgid") String sgid,
										 @Field("sid") int sid,
											@Field("userId") long userId);

	//设置scoin支付密码
	@FormUrlEncoded
	@POST("/api/v2/payment/scoin/setPassword")
	Call<JsonDataBaseResponse<Object>> setScoinPayPwd(@Field("password") String password, @Field("sessionKey") String sessionKey,
											   @Field("sgid") String sgid,
											   @Field("userId") long userId);

	//获取scoin余额
	@GET("/api/v2/payment/scoin/mygold")
	Call<JsonDataBaseResponse<Object>> getScoinMessage(@Query("sessionKey") String sessionKey,
													 @Query("sgid") String sgid,
													 @Query("userId") long userId);

	// 获取支付状态
	@GET("/api/v2/payment/orderStatus")
	Call<JsonDataBaseResponse<Object>> getPayStatus(@Query("orderId") String orderId,
												 @Query("sessionKey") String sessionKey,
												 @Query("sgid") String sgid,
												 @Query("userId") long userId);

	//获取可使用的代金券金额。
	@GET("/api/v2/quan/conlist")
	Call<JsonDataBaseResponse<Object>> getVoucherAmount(
			@Query("amount") int amount,
			@Query("sessionKey") String sessionKey,
			@Query("sgid") String sgid,
			@Query("userId") long userId);
}
