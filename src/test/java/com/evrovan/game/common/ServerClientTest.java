package com.evrovan.game.common;

import android.os.Looper;

import com.evrovan.game.SdkTestCase;
import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.SdkCallback;
import com.evrovan.game.common.utils.MD5;
import com.evrovan.game.sdk.network.GameSDKServerClient;
import com.evrovan.game.server.PlatformServer;
import com.evrovan.game.user.data.User;
import com.evrovan.game.user.network.UserServerService;
import com.evrovan.game.user.network.UserServerServiceClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;

import retrofit2.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ServerClientTest extends SdkTestCase {

	@Test
	public void envelopeServerErrorAndUnreachableHostReachTheCallbackOnTheMainThread() throws Exception {
		long userId = PlatformServer.addAccount("envuser", "secret12", null);
		UserServerService users = UserServerServiceClient.getUserService();
		// Login takes the account in its email form and the MD5 of the password; code 0 means
		// success, and the data is the User.
		JsonDataBaseResponse<?> ok = (JsonDataBaseResponse<?>) call(users.login("envuser@evrovan.com", MD5.crypt("secret12"), "", ""));
		assertEquals(0, ok.getCode());
		assertEquals(userId, ((User) ok.getData()).getUserId());
		JsonDataBaseResponse<?> wrong = (JsonDataBaseResponse<?>) call(users.login("envuser@evrovan.com", MD5.crypt("secret13"), "", ""));
		assertEquals(1001, wrong.getCode());
		assertEquals("账号或密码错误", wrong.getMsg());
		assertNull(wrong.getData());
		JsonDataBaseResponse<?> seq = (JsonDataBaseResponse<?>) call(GameSDKServerClient.getGameServerService().registerDevice("dev-a", 1, "m", "15"));
		assertEquals("1", seq.getData());

		HttpServer errors = serveErrors();
		try {
			// Login gets HTTP 500 and reaches onResponse with a null body. The captcha GET gets
			// HTML with status 200, which fails to parse and reaches onFailure as an IOException.
			assertNull(call(users.login("envuser@evrovan.com", "x", "", "")));
			assertTrue(call(users.getCaptcha(1)) instanceof IOException);
		} finally {
			errors.stop(0);
		}
		// After errors.stop nothing listens on the port, so the connection is refused.
		assertTrue(call(users.getCaptcha(1)) instanceof ConnectException);
	}

	/** The body (null when none) or the failure, after checking that it came on the main thread. */
	@SuppressWarnings("unchecked")
	private Object call(Call<?> call) throws Exception {
		// box[0] holds the body or the throwable, and box[1] whether it arrived on the main
		// looper. box[1] is the done flag, because a null body is a valid result.
		final Object[] box = new Object[2];
		((Call<Object>) call).enqueue(new SdkCallback<Object>() {
			@Override
			public void onResponse(Object body) {
				done(body);
			}

			@Override
			public void onFailure(Throwable t) {
				done(t);
			}

			void done(Object result) {
				box[0] = result;
				box[1] = Looper.myLooper() == Looper.getMainLooper();
			}
		});
		// waitFor idles the main looper, so a callback posted to it gets to run.
		waitFor("answer", () -> box[1] != null);
		assertEquals(true, box[1]);
		return box[0];
	}

	/** Stops the stand-in and answers on its port as a broken server: HTTP 500 to a POST, an HTML page to a GET. */
	static HttpServer serveErrors() throws IOException {
		PlatformServer.stop();
		String host = System.getProperty("evrovan.server");
		// Takes the port from the evrovan.server property after its last colon; a value ending in
		// ":8080" gives 8080. The SDK's requests then reach this server.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(host.substring(host.lastIndexOf(':') + 1))), 0);
		server.createContext("/", ex -> {
			byte[] page = "<html>error</html>".getBytes();
			ex.sendResponseHeaders("POST".equals(ex.getRequestMethod()) ? 500 : 200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		server.start();
		return server;
	}
}
