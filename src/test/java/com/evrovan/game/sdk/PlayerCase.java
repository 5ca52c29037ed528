package com.evrovan.game.sdk;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.evrovan.game.SdkTestCase;
import com.evrovan.game.user.UserInfo;
import com.evrovan.game.user.UserManager;
import com.evrovan.game.user.UserSurveyManager;
import com.evrovan.game.user.network.UserServerServiceClient;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What this folder's tests share: clearing what tests leave behind, idling the main looper, a minor's real name. */
abstract class PlayerCase extends SdkTestCase {

	/** Born 2015-06-01: a minor under 16. */
	static final String MINOR_ID = "110101201506011232";

	/**
	 * Clears what one test leaves to the next in this JVM: FileProvider's roots (kept per authority, while each
	 * test has its own files folder) and the survey listener of a page that a logged-out test left open.
	 */
	@Before
	@After
	public void clearLeftovers() throws Exception {
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
		UserManager.getInstance().logout(null);
		UserSurveyManager.getInstance().setSurveyListener(null, false);
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The logged-in player passes the real-name check with an identity card, as the real-name form sends it. */
	protected void realName(String idNumber) throws Exception {
		UserInfo u = UserManager.getInstance().getUserInfo();
		assertEquals(0, UserServerServiceClient.getUserService().realName(idNumber, 1, "13800000000", "张小明",
				u.getSessionKey(), u.getSgid(), u.getUserId()).execute().body().getCode());
	}
}
