/*
 * Runs the centre activity under Robolectric's ActivityController and reaches each list by tapping
 * views found by name; port adds "_portrait" to the ids of views that differ by orientation.
 * Accounts, messages, orders, gifts and vouchers are put on PlatformServer before the screen
 * opens, and list contents are read from adapters and child views. The download tests share
 * DownloadManager's singleton, so riseButton() empties its task list before building the centre.
 * open() builds the centre on first use, and order() needs user set from login.
 */
package com.evrovan.game.usercenter;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovan.game.SdkTestCase;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.pay.network.SogouPayServerClient;
import com.evrovan.game.sdk.core.SogouCenterActivity;
import com.evrovan.game.sdk.download.DownloadManager;
import com.evrovan.game.sdk.download.DownloadTask;
import com.evrovan.game.server.PlatformServer;
import com.evrovan.game.user.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The personal centre's lists (messages, recharge records, welfare) and the downloads screen, each
 * reached as a player does: the centre that the float menu opens, its personal centre tab, the row.
 */
public class UserCentreTest extends SdkTestCase {

	private ActivityController<SogouCenterActivity> controller;
	private SogouCenterActivity centre;
	private UserInfo user;
	/** The suffix of the ids of the views shown in this orientation. */
	private String port;

	private void centre() {
		// setup() runs create, start and resume, so the views exist at once.
		controller = Robolectric.buildActivity(SogouCenterActivity.class).setup();
		centre = controller.get();
		// Portrait ids carry the suffix, while landscape uses the bare id.
		port = centre.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "_portrait" : "";
	}

	/** Taps the personal centre tab of the centre's home page, then the row. */
	private void open(String row) {
		if (centre == null) {
			centre();
		}
		// Every call goes through the home page's tab, so rows can be opened again after backing
		// out.
		find(centre, "user_center_tab" + port).performClick();
		passTime();
		find(centre, "sogou_game_sdk_personal_center_" + row).performClick();
		passTime();
	}

	private RecyclerView list(String id) {
		return (RecyclerView) find(centre, id);
	}

	/**
	 * The indicator's first child holds the tab views, and tab is the index among them.
	 */
	private void tab(String indicator, int tab) {
		((ViewGroup) ((ViewGroup) find(centre, indicator)).getChildAt(0)).getChildAt(tab).performClick();
		passTime();
	}

	/** Scrolls to the list's last row and returns its view. */
	private View scrollEnd(RecyclerView list) {
		int last = list.getAdapter().getItemCount() - 1;
		list.smoothScrollToPosition(last);
		passTime();
		// Gives null if the row was not laid out after the scroll.
		return list.getLayoutManager().findViewByPosition(last);
	}

	/** Pulls the list down: SwipeRefreshLayout, when on, hands the gesture to its listener. */
	private void pull(String id) throws Exception {
		// The listener is private to SwipeRefreshLayout, so it is read by reflection and called
		// directly; the enabled check keeps a disabled layout from passing the pull.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		assertTrue(id + " is off", find(centre, id).isEnabled());
		((SwipeRefreshLayout.OnRefreshListener) listener.get(find(centre, id))).onRefresh();
	}

	/** Loads the second and last page, then the load row says there is no more and loads nothing. */
	private void loadAll(RecyclerView list, int items) throws Exception {
		scrollEnd(list);
		// items counts data rows and one more is the load row: for 15 messages the list ends at
		// 16.
		waitFor("second page", () -> list.getAdapter().getItemCount() == items + 1);
		// After the last page the load row says there is no more, and another scroll adds nothing.
		assertEquals("没有更多了", ((TextView) scrollEnd(list)).getText().toString());
		assertEquals(items + 1, list.getAdapter().getItemCount());
	}

	@Test
	public void messages() throws Exception {
		login("alice", "secret1");
		for (int i = 1; i <= 14; i++) {
			PlatformServer.addMessage("alice", "消息" + i, "内容" + i);
		}
		open("news");
		RecyclerView list = list("sogou_game_sdk_my_message_recyclerView");
		// The first page is 10 messages plus the load row, 11 items; in all the list holds 15, one
		// more than the 14 added here.
		waitFor("first page", () -> list.getAdapter().getItemCount() == 11);
		loadAll(list, 15);
		View top = find(centre, "sogou_game_sdk_ib_top");
		// The back-to-top button shows after scrolling down and hides once tapped.
		assertEquals(View.VISIBLE, top.getVisibility());
		top.performClick();
		passTime();
		assertEquals(View.GONE, top.getVisibility());

		PlatformServer.addMessage("alice", "新消息", "新内容");
		pull("sogou_game_sdk_my_message_swipe_refresh");
		// The refresh starts over at the first page, 11 items again, with the newest message
		// first; tapping it opens its detail.
		waitFor("refresh", () -> list.getAdapter().getItemCount() == 11);
		passTime();
		list.getLayoutManager().findViewByPosition(0).performClick();
		passTime();
		// The detail is read from the whole window, since it is not inside the list.
		View detail = centre.getWindow().getDecorView();
		assertEquals("新消息", text(detail, "sogou_game_sdk_message_detail_title"));
		assertEquals("新内容", text(detail, "sogou_game_sdk_message_detail_content"));
	}

	/** A new order of the account on the server, paid or not. */
	private String order(int fen, String product, boolean paid) throws Exception {
		// Creates a QR-code pay order of fen for the account through the pay service and takes
		// orderId from the reply's data map; a paid one is then marked on the server.
		String id = (String) ((Map<?, ?>) SogouPayServerClient.getGameServerService().wxQrCodePay(fen, "", product,
				user.getSessionKey(), user.getSgid(), 1, user.getUserId()).execute().body().getData()).get("orderId");
		if (paid) {
			PlatformServer.markOrderPaid(id);
		}
		return id;
	}

	private ExpandableListView records(int tab) {
		// Tab 0 of the pager lists paid orders and tab 1 the others.
		View page = ((ViewPager) find(centre, "sogou_game_sdk_recharge_list_viewpager")).getChildAt(tab);
		return (ExpandableListView) page.findViewById(ResUtils.getId(app, "sogou_game_sdk_recharge_record_dialog_elv"));
	}

	@Test
	@Config(qualifiers = "h1200dp")
	public void rechargeRecords() throws Exception {
		user = login("alice", "secret1");
		String monthly = order(3000, "月卡", true);
		order(600, "钻石", true);
		order(1200, "礼包", false);
		open("recharge_record");
		ExpandableListView paid = records(0);
		waitFor("paid orders", () -> paid.getChildCount() == 2);
		// Newest first: the 600-fen order made after the monthly one heads the list, and 3000 fen
		// shows as 30 yuan.
		assertEquals("钻石", text(paid.getChildAt(0), "sogou_game_sdk_item_record_product"));
		assertEquals("30元", text(paid.getChildAt(1), "sogou_game_sdk_item_record_amount"));
		// Expanding group 1 puts its detail row at child 2, under the two group rows.
		paid.performItemClick(paid.getChildAt(1), 1, 1);
		passTime();
		assertEquals("订单号：" + monthly, text(paid.getChildAt(2), "sogou_game_sdk_item_record_order_id"));
		assertEquals("支付方式：微信扫码", text(paid.getChildAt(2), "sogou_game_sdk_item_record_pay_type"));
		// Opening group 0 closes group 1, so one order is open at a time.
		paid.performItemClick(paid.getChildAt(0), 0, 0);
		passTime();
		assertTrue(paid.isGroupExpanded(0));
		assertFalse(paid.isGroupExpanded(1));

		tab("sogou_game_sdk_recharge_indicator", 1);
		assertEquals(1, ((ViewPager) find(centre, "sogou_game_sdk_recharge_list_viewpager")).getCurrentItem());
		ExpandableListView failed = records(1);
		// The unpaid order is the only one on the second tab.
		waitFor("failed orders", () -> failed.getChildCount() == 1);
		assertEquals("礼包", text(failed.getChildAt(0), "sogou_game_sdk_item_record_product"));
	}

	private void pick(String field, int year, int month, int day) {
		find(centre, "sogou_game_sdk_recharge_record_" + field + "_time_tv" + port).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months start at 0, so a month of 4 is passed as 3.
		dialog.updateDate(year, month - 1, day);
		dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		passTime();
	}

	/**
	 * Landscape, so port is empty and the ids carry no suffix.
	 */
	@Test
	@Config(qualifiers = "land")
	public void rechargeDateChecks() throws Exception {
		user = login("alice", "secret1");
		order(3000, "月卡", true);
		open("recharge_record");
		ExpandableListView paid = records(0);
		waitFor("paid order", () -> paid.getChildCount() == 1);
		View query = find(centre, "sogou_game_sdk_recharge_record_select_btn" + port);
		query.performClick();
		// Querying with no date picked only shows a toast.
		assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());
		pick("end", 2020, 4, 2);
		query.performClick();
		View empty = ((ViewPager) find(centre, "sogou_game_sdk_recharge_list_viewpager")).getChildAt(0)
				.findViewById(ResUtils.getId(app, "sogou_game_sdk_image_empty_tv"));
		// An end date in the past leaves no order in range, so the empty view shows.
		waitFor("no orders up to 2020-4-2", () -> empty.getVisibility() == View.VISIBLE);
		pick("start", 2020, 4, 3);
		query.performClick();
		// A start after the end is refused on the screen.
		assertEquals("开始日期不能大于结束日期", ShadowToast.getTextOfLatestToast());
		pick("start", 2020, 1, 1);
		query.performClick();
		// A range of more than three months is refused; a start one day later is accepted, and
		// with the order outside that range the list hides.
		assertEquals("查询时间范围不能超过3个月", ShadowToast.getTextOfLatestToast());

		pick("start", 2020, 1, 2);
		query.performClick();
		waitFor("90 days", () -> paid.getVisibility() == View.GONE);
		Calendar today = Calendar.getInstance();
		// pick() takes 1-based months while Calendar gives 0-based ones, hence the + 1; today at
		// both ends brings the order back.
		pick("start", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
		pick("end", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
		query.performClick();
		waitFor("today's order", () -> paid.getVisibility() == View.VISIBLE);
		passTime();
		assertEquals(1, paid.getChildCount());
	}

	/** A gift history: two pages to the end, then a pull that starts again from the first page. */
	private void history(String kind, String first) throws Exception {
		RecyclerView list = list("sogou_game_sdk_my_gift_" + kind + "_recyclerView");
		// First 10 gifts and the load row, then all 12 plus the load row, 13; the pull starts over
		// at 11.
		waitFor(kind, () -> list.getAdapter().getItemCount() == 11);
		passTime();
		assertEquals(first, text(list.getChildAt(0), "sogou_game_sdk_item_gift_name"));
		loadAll(list, 12);
		pull("sogou_game_sdk_my_gift_" + kind + "_swipe_refresh");
		waitFor("refresh", () -> list.getAdapter().getItemCount() == 11);
		loadAll(list, 12);
	}

	@Test
	public void welfare() throws Exception {
		login("alice", "secret1");
		for (int i = 1; i <= 12; i++) {
			PlatformServer.addGift("alice", "星辰传说", "新手礼包" + i, false);
			PlatformServer.addGift("alice", "星辰传说", "淘号礼包" + i, true);
		}
		// One voucher of 5 yuan usable from 30 yuan, as the asserted texts show.
		PlatformServer.addVoucher("alice", 5, 30, 7);
		open("my_weal");
		history("received", "新手礼包1");
		// The gift code view switches to the second history.
		find(centre, "sogou_game_sdk_my_gift_code").performClick();
		passTime();
		history("code", "淘号礼包1");

		// Tab 1 of the welfare tabs lists the vouchers.
		tab("sogou_game_sdk_tab", 1);
		RecyclerView vouchers = list("sogou_game_sdk_voucher_recyclerView");
		assertEquals(1, vouchers.getChildCount());
		assertEquals("5元", text(vouchers.getChildAt(0), "sogou_game_sdk_item_voucher_amount"));
		assertEquals("充值满30元使用", text(vouchers.getChildAt(0), "sogou_game_sdk_item_voucher_condition"));
	}

	/** Empty lists fill on a pull once the account has gifts; a page that fails to load leaves the pull on. */
	@Test
	public void emptyAndSinglePageLists() throws Exception {
		login("alice", "secret1");
		open("my_weal");
		View noGifts = find(centre, "sogou_game_sdk_my_gift_received_tv_empty");
		View noVouchers = find(centre, "sogou_game_sdk_voucher_empty");
		// With no gifts or vouchers, both empty views show.
		waitFor("empty lists", () -> noGifts.getVisibility() == View.VISIBLE && noVouchers.getVisibility() == View.VISIBLE);
		find(centre, "sogou_game_sdk_my_gift_code").performClick();
		passTime();
		View noCodes = find(centre, "sogou_game_sdk_my_gift_code_tv_empty");
		waitFor("no gift codes", () -> noCodes.getVisibility() == View.VISIBLE);
		PlatformServer.addGift("alice", "星辰传说", "淘号礼包", true);
		pull("sogou_game_sdk_my_gift_code_swipe_refresh");
		RecyclerView tao = list("sogou_game_sdk_my_gift_code_recyclerView");
		// One gift and the load row make 2 items, and the empty view hides.
		waitFor("one page", () -> tao.getVisibility() == View.VISIBLE && tao.getAdapter().getItemCount() == 2);
		assertEquals(View.GONE, noCodes.getVisibility());
		// A single page: the load row says there is no more at once and nothing is added.
		assertEquals("没有更多了", ((TextView) scrollEnd(tao)).getText().toString());
		assertEquals(2, tao.getAdapter().getItemCount());

		find(centre, "sogou_game_sdk_my_gift_received").performClick();
		passTime();
		for (int i = 1; i <= 12; i++) {
			PlatformServer.addGift("alice", "星辰传说", "新手礼包" + i, false);
		}
		pull("sogou_game_sdk_my_gift_received_swipe_refresh");
		RecyclerView gifts = list("sogou_game_sdk_my_gift_received_recyclerView");
		waitFor("first page", () -> gifts.getVisibility() == View.VISIBLE && gifts.getAdapter().getItemCount() == 11);
		assertEquals(View.GONE, noGifts.getVisibility());
		// With the server stopped the second page fails; the list hides and the pull stays enabled
		// for another try.
		PlatformServer.stop();
		scrollEnd(gifts);
		waitFor("failed page", () -> gifts.getVisibility() == View.GONE);
		assertTrue(find(centre, "sogou_game_sdk_my_gift_received_swipe_refresh").isEnabled());
	}

	/** Pages left go with their screen, and the centre can be recreated (as the system may do) after them. */
	@Test
	public void centreRecreatedAfterPagersClosed() throws Exception {
		login("alice", "secret1");
		open("my_weal");
		// Backing out of the welfare page leaves one fragment in the manager, and the same holds
		// after the recharge records.
		centre.onBackPressed();
		passTime();
		assertEquals(1, centre.getSupportFragmentManager().getFragments().size());
		find(centre, "sogou_game_sdk_personal_center_recharge_record").performClick();
		passTime();
		centre.onBackPressed();
		passTime();
		assertEquals(1, centre.getSupportFragmentManager().getFragments().size());
		// recreate() has to run with no pager fragments left behind.
		controller.recreate();
	}

	/** The first rising game's download button on the centre's home page, with no download kept from before. */
	private TextView riseButton() throws Exception {
		// The singleton keeps tasks across tests; clearing them makes the button start from its
		// first state.
		Field tasks = DownloadManager.class.getDeclaredField("mTasks");
		tasks.setAccessible(true);
		((List<?>) tasks.get(DownloadManager.getInstance())).clear();
		centre();
		ViewGroup rise = (ViewGroup) find(centre, "sogou_game_sdk_home_rise_list");
		// The home page lists three rising games, and the first one's button is used.
		waitFor("rising games", () -> rise.getChildCount() == 3);
		return (TextView) rise.getChildAt(0).findViewById(ResUtils.getId(app, "rise_item_game_download"));
	}

	@Test
	public void downloads() throws Exception {
		login("alice", "secret1");
		TextView home = riseButton();
		home.performClick();
		DownloadTask task = DownloadManager.getInstance().getTaskByAppId("1001");
		// The pattern matches a percentage of 1 or more, so some bytes have arrived.
		waitFor("progress", () -> home.getText().toString().matches("[1-9]\\d*%"));
		home.performClick();
		passTime();
		assertEquals("继续", home.getText().toString());
		// Progress at the pause, which the download list must then show unchanged.
		int paused = task.progress;

		open("my_download");
		RecyclerView list = list("sogou_game_sdk_fragment_download_recyclerView");
		View row = list.getChildAt(0);
		assertEquals("星辰传说", text(row, "sogou_game_sdk_item_download_name"));
		TextView button = (TextView) row.findViewById(ResUtils.getId(app, "sogou_game_sdk_item_download_btn"));
		assertEquals("继续", button.getText().toString());
		assertEquals(paused, ((ProgressBar) row.findViewById(ResUtils.getId(app, "sogou_game_sdk_item_download_progress"))).getProgress());
		button.performClick();
		waitFor("download", () -> {
			// Each check moves the main looper on 20 ms, so the download keeps running between
			// checks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return text(list.getChildAt(0), "sogou_game_sdk_item_download_btn").equals("安装");
		});
		assertEquals(100, ((ProgressBar) list.getChildAt(0).findViewById(ResUtils.getId(app, "sogou_game_sdk_item_download_progress"))).getProgress());
		// The finished file's length equals the size the game record gives.
		assertEquals(task.mGameBean.size, task.getApkFile().length());

		// Confirming the delete dialog removes the row, the file and the task.
		list.getChildAt(0).performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		passTime();
		assertEquals(View.VISIBLE, find(centre, "sogou_game_sdk_fragment_download_empty").getVisibility());
		assertFalse(task.getApkFile().exists());
		assertNull(DownloadManager.getInstance().getTaskByAppId("1001"));
	}

	@Test
	public void downloadStates() throws Exception {
		login("alice", "secret1");
		TextView button = riseButton();
		assertEquals("下载", button.getText().toString());
		// With the server stopped the download fails and the button offers a retry.
		PlatformServer.stop();
		button.performClick();
		waitFor("failure", () -> "重试".contentEquals(button.getText()));
		PlatformServer.start();
		button.performClick();
		waitFor("retry", () -> "安装".contentEquals(button.getText()));
		// Tapping install starts a view intent with the APK MIME type.
		button.performClick();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// Registering a launcher activity for the game's package makes the button open the game
		// instead.
		ComponentName game = new ComponentName("com.example.game1001", "com.example.game1001.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
		button.performClick();
		assertEquals(game, shadowOf(app).getNextStartedActivity().getComponent());
		open("my_download");
		// The download list's row shows the same open state.
		assertEquals("打开", text(list("sogou_game_sdk_fragment_download_recyclerView").getChildAt(0), "sogou_game_sdk_item_download_btn"));
	}
}
