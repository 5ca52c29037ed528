package com.evrovan.game.sdk;

import android.os.Looper;

import com.evrovan.game.SdkTestCase;
import com.evrovan.game.user.UserInfo;
import com.evrovan.game.user.UserManager;
import com.evrovan.game.user.network.UserServerServiceClient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What this folder's tests share: idling the main looper, a minor's real name. */
abstract class PlayerCase extends SdkTestCase {

	/** Born 2015-06-01: a minor under 16. */
	static final String MINOR_ID = "110101201506011232";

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
