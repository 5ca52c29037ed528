/*
 * Exercises the centre that the float menu opens over the game activity, with PlatformServer
 * behind it. openCentre is the shared entry: it clears stored download state for two appIds, logs
 * in, shows the float menu and taps it, then waits for the home page's three rising-game rows.
 * Pages opened inside the centre are read through top, which picks the newest fragment in the page
 * container. assertWeb checks such a web page and backs out of it, so each check starts from the
 * page below. The page's script bridge is called by reflection through js, the way the WebView
 * would call it.
 */
package com.evrovan.game.sdk;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.game.common.bean.GameBean;
import com.evrovan.game.common.callback.SwitchUserListener;
import com.evrovan.game.common.manager.DeviceManager;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.common.utils.SPUtils;
import com.evrovan.game.common.view.SwitchView;
import com.evrovan.game.sdk.core.FloatMenu;
import com.evrovan.game.sdk.core.SogouCenterActivity;
import com.evrovan.game.sdk.download.DownloadManager;
import com.evrovan.game.sdk.download.DownloadTask;
import com.evrovan.game.sdk.fragment.PersonalCenterFragment;
import com.evrovan.game.sdk.fragment.WebFragment;
import com.evrovan.game.sdk.usercenter.download.DownloadFragment;
import com.evrovan.game.sdk.usercenter.message.MyMessageFragment;
import com.evrovan.game.sdk.usercenter.recharge.RechargeFragment;
import com.evrovan.game.sdk.usercenter.welfare.MyWelfareFragment;
import com.evrovan.game.server.PlatformServer;
import com.evrovan.game.user.UserInfo;
import com.evrovan.game.user.UserManager;
import com.evrovan.game.user.ui.normal.PreventAddictionService;
import com.evrovan.game.user.ui.normal.SogouNormalLoginActivity;
import com.evrovan.game.user.ui.realname.RealNameFragment;
import com.evrovan.game.user.ui.register.BindPhoneFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The float menu's centre: home page, personal centre, a rising game's download, the web page's bridge. */
public class CentreTest extends PlayerCase {

	/**
	 * Written only by listener below, so a non-null value means a switch finished.
	 */
	private UserInfo switched;
	private FloatMenu menu;
	private final SwitchUserListener listener = new SwitchUserListener() {
		@Override
		public void switchSuccess(int code, UserInfo userInfo) {
			switched = userInfo;
		}

		@Override
		public void switchFail(int code, String msg) {
			// A failed switch fails the test at once with the SDK's message.
			fail(msg);
		}
	};

	private View floatButton() {
		ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
		// The float button is taken as the decor view's last child, which assumes the menu adds
		// its view after the game's content. floatMenuOpensTheHomePage checks that hide and show
		// keep the same view there.
		return decor.getChildAt(decor.getChildCount() - 1);
	}

	/** Forgets earlier downloads of the rising games, logs in, shows the float menu on the game and taps it, as the player opens the centre. */
	private SogouCenterActivity openCentre() throws Exception {
		// Clears stored download status for the two appIds used below (rising row 1001 and the
		// bridge's 1002), so each test starts with neither downloaded.
		for (String appId : new String[]{"1001", "1002"}) {
			GameBean bean = new GameBean();
			bean.appId = appId;
			DownloadManager.getInstance().deleteStatus(bean);
		}
		login("alice", "pass1234");
		// The float menu is created with this class's listener, which is how the account switch
		// reports back.
		menu = SogouGamePlatform.getInstance().createFloatMenu(game, listener, false);
		menu.show();
		floatButton().performClick();
		SogouCenterActivity centre = startedActivity(SogouCenterActivity.class);
		// The rising list fills after a server reply; waitFor polls until all three rows exist
		// before any test touches them.
		waitFor("rising games", () -> ((ViewGroup) find(centre, "sogou_game_sdk_home_rise_list")).getChildCount() == 3);
		return centre;
	}

	private int id(String name) {
		return ResUtils.getId(app, name);
	}

	/** The page on top of the centre's page container. */
	private Fragment top(SogouCenterActivity centre) {
		// idle runs pending main-looper work first, so fragment transactions from the last click
		// are committed before the list is read.
		idle();
		Fragment top = null;
		for (Fragment f : centre.getSupportFragmentManager().getFragments()) {
			// Each fragment in the container is visited and the last one in the manager's list
			// wins, so the newest page there is returned. The result is null if the container
			// holds none.
			top = f.getId() == id("sogou_game_sdk_fragment_container") ? f : top;
		}
		return top;
	}

	private WebView webView(Fragment page) {
		return (WebView) page.getView().findViewById(id("sogou_game_sdk_fragment_webview"));
	}

	/** The top page is a web page with this title that loaded an address holding url; back closes it. */
	private void assertWeb(SogouCenterActivity centre, String title, String url) {
		Fragment page = top(centre);
		assertEquals(title, text(page.getView(), "sogou_game_sdk_dialog_title_content"));
		String loaded = shadowOf(webView(page)).getLastLoadedUrl();
		// The loaded address is the failure message, so a wrong page shows the URL it got.
		// contains ignores the server base and any extra query parameters.
		assertTrue(loaded, loaded.contains(url));
		centre.onBackPressed();
	}

	/** Calls the web page's bridge as the page's script would. */
	private static Object js(Object bridge, String name, Object... args) throws Exception {
		// Only methods declared on the bridge's own class and marked @JavascriptInterface count,
		// as for the page's script. The first match by name is invoked, so args must fit its
		// parameter types.
		for (Method m : bridge.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)) {
				// The bridge class or method may be non-public; setAccessible allows the
				// reflective call.
				m.setAccessible(true);
				return m.invoke(bridge, args);
			}
		}
		// A missing name fails the test instead of returning null, which could pass as a bridge
		// result.
		throw new AssertionError("no bridge method " + name);
	}

	@Test
	public void floatMenuOpensTheHomePage() throws Exception {
		SogouCenterActivity centre = openCentre();
		View button = floatButton();
		menu.hide();
		assertEquals(View.GONE, button.getVisibility());
		menu.show();
		assertEquals(View.VISIBLE, button.getVisibility());
		assertSame(button, floatButton());
		assertEquals("alice", text(centre.getWindow().getDecorView(), "sogou_game_sdk_user_info_text"));
		// Banner and activities arrive after the rising list. The banner's click listener is
		// awaited too, because a click before it is set would open nothing.
		waitFor("banner and activities", () -> ((ViewGroup) find(centre, "activities_linearLayout")).getChildCount() == 3
				&& find(centre, "home_banner_imageView").hasOnClickListeners());
		find(centre, "home_banner_imageView").performClick();
		assertWeb(centre, "新服开启", "/h5/v2/activity/newserver.html");
		find(centre, "activities_item_button").performClick();
		assertWeb(centre, "活动详情", "/h5/v2/activity/4.html");
		find(centre, "activities_more_text").performClick();
		assertWeb(centre, "活动大厅", "activity/index.html");
		// Each row gives the tab's id prefix, the web page title, and the path its address must
		// contain. Each tab is opened and then backed out of by assertWeb.
		String[][] tabs = {{"welfare_hall", "福利大厅", "welfare/"}, {"customer_service", "客服中心", "service/"},
				{"activity_hall", "活动大厅", "activity/"}, {"intelligence_station", "情报站", "news/"}, {"new_game", "新游力荐", "newgame/"}};
		for (String[] tab : tabs) {
			find(centre, tab[0] + "_tab_portrait").performClick();
			assertWeb(centre, tab[1], tab[2] + "index.html?gid=1");
		}
		// Row 0 is the game with appId 1001, as its detail address below shows.
		View rise = ((ViewGroup) find(centre, "sogou_game_sdk_home_rise_list")).getChildAt(0);
		assertEquals("星辰传说", text(rise, "rise_item_game_name"));
		assertEquals("网游|0.06M", text(rise, "rise_item_game_size"));
		assertEquals("下载", text(rise, "rise_item_game_download"));
		rise.findViewById(id("sogou_game_sdk_item_rl_layout")).performClick();
		assertWeb(centre, "游戏详情", "game/detail.html?gid=1&appid=1001");
		find(centre, "user_center_tab_portrait").performClick();
		// The personal tab opens a native fragment, not a web page. It is checked by type and
		// closed with onBackPressed.
		assertTrue(top(centre) instanceof PersonalCenterFragment);
		centre.onBackPressed();
		// The close button finishes the centre activity itself.
		find(centre, "sogou_game_sdk_home_close").performClick();
		assertTrue(centre.isFinishing());
	}

	@Test
	public void personalCentreRowsAutoLoginAvatarAndSwitchAccount() throws Exception {
		SogouCenterActivity centre = openCentre();
		// bob gets a portrait address so that the header after the switch can be checked against
		// it.
		PlatformServer.addAccount("bob", "pass5678", null);
		PlatformServer.setPortrait("bob", "https://img.example/bob.png");
		find(centre, "user_center_tab_portrait").performClick();
		View page = top(centre).getView();
		// The bind-phone tip text only appears once the page has its server data, so the rows are
		// clicked after that.
		waitFor("survey", () -> "立即设置".equals(text(page, "sogou_game_sdk_personal_center_bind_phone_title_tips_iv")));
		// rows and pages are parallel arrays. The row id suffix at index i must open the fragment
		// class at index i; for example, change_pwd opens a WebFragment.
		String[] rows = {"news", "recharge_record", "my_weal", "bind_phone", "user_auth", "change_pwd", "my_download"};
		Class<?>[] pages = {MyMessageFragment.class, RechargeFragment.class, MyWelfareFragment.class, BindPhoneFragment.class,
				RealNameFragment.class, WebFragment.class, DownloadFragment.class};
		for (int i = 0; i < rows.length; i++) {
			page.findViewById(id("sogou_game_sdk_personal_center_" + rows[i])).performClick();
			assertEquals(rows[i], pages[i], top(centre).getClass());
			// Each page is backed out of, so the next row is clicked on the personal centre again.
			// The check after the loop confirms it is back on top.
			centre.onBackPressed();
		}
		assertTrue(top(centre) instanceof PersonalCenterFragment);

		SwitchView autoLogin = (SwitchView) page.findViewById(id("update_wifi_switch"));
		assertTrue(autoLogin.isOpened());
		autoLogin.performClick();
		// The default is true, so this passes only if the click wrote false under is_auto_login.
		assertFalse(SPUtils.getInstance().getBoolean("is_auto_login", true));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		page.findViewById(id("sogou_game_sdk_personal_camera_iv")).performClick();
		idle();
		// The photo dialog is found by its tag after idle commits it. Its select row starts the
		// picker.
		centre.getSupportFragmentManager().findFragmentByTag("PhotoDialog").getView()
				.findViewById(id("sogou_game_sdk_photo_select_tv")).performClick();
		// getNextStartedActivity removes the intent from the queue, so later reads see only newer
		// starts.
		Intent pick = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = new File(app.getCacheDir(), "me.png");
		// These bytes are written as me.png and must come back unchanged from the address the
		// server returns.
		byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 7};
		Files.write(photo.toPath(), png);
		// The file's Uri is handed back as the picker's result, which starts the upload.
		shadowOf(centre).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// This is a one-element array so the lambda can store the portrait it reads.
		String[] portrait = new String[1];
		// Polls the user info JSON until its portrait field is non-empty. optString gives an empty
		// string while the field is missing.
		waitFor("upload", () -> !(portrait[0] = new JSONObject(UserManager.getInstance().getUserInfo().getUserInfo()).optString("portrait")).isEmpty());
		idle();
		assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
		File stored = new File(app.getCacheDir(), "stored.png");
		// Downloads the stored portrait and compares it byte for byte with what was written.
		Files.copy(new URL(portrait[0]).openStream(), stored.toPath());
		assertArrayEquals(png, Files.readAllBytes(stored.toPath()));

		page.findViewById(id("sogou_game_sdk_personal_center_switch_account_btn")).performClick();
		assertTrue(centre.isFinishing());
		SogouNormalLoginActivity screen = startedActivity(SogouNormalLoginActivity.class);
		type(screen, "sogou_game_sdk_account_et", "bob");
		type(screen, "sogou_game_sdk_password_et", "pass5678");
		find(screen, "sogou_game_sdk_login_btn").performClick();
		// The listener sets switched once the switch ends.
		waitFor("switch", () -> switched != null);
		assertTrue(switched.getUserInfo().contains("\"nickName\":\"bob\""));
		floatButton().performClick();
		ImageView header = (ImageView) find(startedActivity(SogouCenterActivity.class), "sogou_game_sdk_user_info_photo");
		// Universal Image Loader's loading key for a view is the URI followed by an underscore and
		// the target size, so only the prefix is compared.
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(header).startsWith("https://img.example/bob.png_"));
	}

	@Test
	public void risingGameDownloadPausesResumesAndInstalls() throws Exception {
		SogouCenterActivity centre = openCentre();
		TextView button = (TextView) find(centre, "rise_item_game_download");
		button.performClick();
		// The pattern matches 1% to 99% (for example 37%) but not 0% or 100%. It waits for a
		// download under way and not yet done.
		waitFor("progress", () -> button.getText().toString().matches("[1-9]\\d?%"));
		// A second click on the same button pauses the download; after idle the label reads 继续.
		button.performClick();
		idle();
		assertEquals("继续", button.getText().toString());
		DownloadTask task = DownloadManager.getInstance().getTaskByAppId("1001");
		// The partial file is shorter than the size in the game bean, so the pause stopped it
		// before the end.
		assertTrue(task.getApkFile().length() < task.mGameBean.size);
		// A third click resumes the download.
		button.performClick();
		waitFor("download", () -> "安装".equals(button.getText().toString()));
		assertEquals(task.mGameBean.size, task.getApkFile().length());
		// Opening the file as a zip throws if the bytes are not a valid archive, so this checks
		// that the finished APK is whole.
		new java.util.zip.ZipFile(task.getApkFile()).close();
		button.performClick();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void webPageBridge() throws Exception {
		SogouCenterActivity centre = openCentre();
		find(centre, "welfare_hall_tab_portrait").performClick();
		WebView web = webView(top(centre));
		// The bridge is the object registered on this WebView under the name android.
		Object page = shadowOf(web).getJavascriptInterface("android");
		assertEquals(String.valueOf(UserManager.getInstance().getUserInfo().getUserId()), js(page, "getUid"));
		assertEquals(DeviceManager.getInstance().getDeviceId(), js(page, "getDeviceId"));
		js(page, "copy", "GIFT-2024");
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("GIFT-2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		js(page, "showToast", "领取成功");
		idle();
		assertEquals("领取成功", ShadowToast.getTextOfLatestToast());

		// a link to the platform's own page opens here, one to another site in the browser, away from the bridge
		String own = System.getProperty("evrovan.server") + "/h5/v2/welfare/gift.html";
		// Both addresses return true. The platform page is loaded in this WebView, and the other
		// site leaves as an activity intent, as the next two checks show.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, own));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/news.html"));
		assertEquals(own, shadowOf(web).getLastLoadedUrl());
		assertEquals("https://other.example/news.html", shadowOf(app).getNextStartedActivity().getDataString());

		// Starts a download for appId 1002 with package com.example.game1002 and an APK served by
		// the test server. The package name is matched when it is installed below.
		js(page, "download", "1002", "方块消消乐", "", "休闲益智", "65870", "com.example.game1002",
				System.getProperty("evrovan.server") + "/files/1002.apk");
		// initDlStatus takes comma-separated appIds and returns appId:status:progress entries
		// joined by ';'. The pattern waits for 1002 in status 2 at 1 to 99 percent, while 1003,
		// never started, reads 0:0.
		waitFor("progress", () -> ((String) js(page, "initDlStatus", "1002,1003")).matches("1002:2:[1-9]\\d?;1003:0:0"));
		// Pausing is reported to the page through updateDlStatus with status 3.
		js(page, "pauseDl", "1002");
		idle();
		assertEquals("javascript:updateDlStatus('3','1002')", shadowOf(web).getLastLoadedUrl());
		assertTrue(((String) js(page, "initDlStatus", "1002")).startsWith("1002:3:"));
		// The same call on a paused download resumes it; status 6 with progress 100 marks it
		// finished.
		js(page, "pauseDl", "1002");
		waitFor("download", () -> "1002:6:100".equals(js(page, "initDlStatus", "1002")));
		assertEquals("100", js(page, "getDownloadProgress", "1002"));
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.game1002";
		// Once the package manager lists com.example.game1002, the status reads 7.
		shadowOf(app.getPackageManager()).installPackage(installed);
		assertEquals("1002:7:100", js(page, "initDlStatus", "1002"));
		shadowOf(app.getPackageManager()).removePackage("com.example.game1002");
		// With the package removed and the APK deleted, the status drops to 0:0, and after that
		// call the manager holds no task for 1002.
		assertTrue(DownloadManager.getInstance().getTaskByAppId("1002").getApkFile().delete());
		assertEquals("1002:0:0", js(page, "initDlStatus", "1002"));
		assertNull(DownloadManager.getInstance().getTaskByAppId("1002"));

		// The player gets a minor's real-name id, and then alertFCM starts
		// PreventAddictionService.
		realName(MINOR_ID);
		js(page, "alertFCM");
		// peekNextStartedService leaves the intent queued for the read below.
		waitFor("anti-addiction", () -> shadowOf(app).peekNextStartedService() != null);
		assertEquals(PreventAddictionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
