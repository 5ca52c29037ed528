/*
 * Declares the SDK's own server endpoints for Retrofit. GameSDKServerClient turns the interface
 * into a service, and each method returns a Call that the caller enqueues, as AdManager and
 * MessagePresenter do. Every answer comes wrapped in JsonDataBaseResponse, and those callers read
 * its code 0 as success. Paged lists come inside a ResultWrapper that holds pageList and
 * totalPage; MessagePresenter counts pages from 1. Calls bound to an account take sessionKey, sgid
 * and userId, which callers read from UserManager's current UserInfo and which are null-checked
 * there before the call.
 */
package com.evrovan.game.sdk.network;

import com.evrovan.game.common.bean.AdBean;
import com.evrovan.game.common.bean.GameBean;
import com.evrovan.game.common.bean.SDKInitConfig;
import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.ResultWrapper;
import com.evrovan.game.sdk.bean.GiftHistoryBean;
import com.evrovan.game.sdk.bean.MyMessageBean;
import com.evrovan.game.sdk.bean.RecentBean;
import com.evrovan.game.sdk.bean.RecordBean;
import com.evrovan.game.sdk.bean.TaoHistoryBean;
import com.evrovan.game.sdk.bean.VersionBean;
import com.evrovan.game.sdk.bean.VoucherBean;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface GameSDKServerService {

	// 注册设备，返回设备序号
	@FormUrlEncoded
	@POST("/api/v2/device/register")
	Call<JsonDataBaseResponse<String>> registerDevice(@Field("deviceId") String deviceId,
													  @Field("gid") int gid,
													  @Field("model") String model,
													  @Field("osVersion") String osVersion);

	// 初始化配置
	@GET("/api/v2/sdk/initConfig")
	Call<JsonDataBaseResponse<SDKInitConfig>> getSDKInitConfig(@Query("gid") int gid,
															   @Query("seq") String seq);

	// 统计
	@GET("/api/v2/pb")
	Call<JsonDataBaseResponse<Object>> sendPb(@Query("hostId") String hostId,
											  @Query("gid") int gid,
											  @Query("page") String page,
											  @Query("event") String event,
											  @Query("action") String action,
											  @Query("extra") String extra);

	// 版本更新
	@GET("/api/v2/sdk/checkUpdate")
	Call<JsonDataBaseResponse<VersionBean>> checkUpdate(@Query("versionCode") int versionCode);

	// 已领礼包
	@GET("/api/v2/gift/history")
	Call<JsonDataBaseResponse<ResultWrapper<List<GiftHistoryBean>>>> getGiftHistory(@Query("page") int page,
																					@Query("pageSize") int pageSize,
																					@Query("sessionKey") String sessionKey,
																					@Query("sgid") String sgid,
																					@Query("userId") long userId);

	// 已淘号
	@GET("/api/v2/gift/taoHistory")
	Call<JsonDataBaseResponse<ResultWrapper<List<TaoHistoryBean>>>> getTaoHistory(@Query("page") int page,
																				  @Query("pageSize") int pageSize,
																				  @Query("sessionKey") String sessionKey,
																				  @Query("sgid") String sgid,
																				  @Query("userId") long userId);

	// 充值记录，tab 1 成功 2 失败
	@GET("/api/v2/payment/record")
	Call<JsonDataBaseResponse<ResultWrapper<List<RecordBean>>>> getRechargeRecord(@Query("startTime") String startTime,
																				  @Query("endTime") String endTime,
																				  @Query("tab") int tab,
																				  @Query("page") int page,
																				  @Query("pageSize") int pageSize,
																				  @Query("sessionKey") String sessionKey,
																				  @Query("sgid") String sgid,
																				  @Query("userId") long userId);

	// 我的代金券
	@GET("/api/v2/quan/mylist")
	Call<JsonDataBaseResponse<ResultWrapper<List<VoucherBean>>>> getVoucher(@Query("sessionKey") String sessionKey,
																			@Query("sgid") String sgid,
																			@Query("userId") long userId);

	// 我的消息
	@GET("/api/v2/message/list")
	Call<JsonDataBaseResponse<ResultWrapper<List<MyMessageBean>>>> getMessageList(@Query("page") int page,
																				  @Query("pageSize") int pageSize,
																				  @Query("sessionKey") String sessionKey,
																				  @Query("sgid") String sgid,
																				  @Query("userId") long userId);

	// 广告：返回该游戏在 position（"banner" 中心首页横幅，"exit" 退出弹窗）的广告 AdBean{img,title,url}；没有时 data 为 null
	@GET("/api/v2/ad")
	Call<JsonDataBaseResponse<AdBean>> getAd(@Query("gid") int gid,
											 @Query("position") String position,
											 @Query("userId") long userId);

	// 中心首页最新活动：返回该游戏的活动列表 List<RecentBean{id,title,summary,image,url}>，最新的在前
	@GET("/api/v2/home/activities")
	Call<JsonDataBaseResponse<List<RecentBean>>> getRecentActivities(@Query("gid") int gid);

	// 中心首页飙升榜：返回游戏列表 List<GameBean{appId,name,recommend,icon,type,size,packageName,category,wapDownloadUrl}>，wapDownloadUrl 为可下载的 APK 地址（支持 Range 续传）
	@GET("/api/v2/home/riseGames")
	Call<JsonDataBaseResponse<List<GameBean>>> getRiseGames(@Query("gid") int gid);
}
