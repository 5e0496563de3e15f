package in.mellavo.guessup_emoji_amzn;

import static in.mellavo.guessup_emoji_amzn.TestSupport.lastJs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Facebook login, game requests and sharing, and onApi's rules: each dialog is answered as the host would, through AppActivity. */
@RunWith(RobolectricTestRunner.class)
public class FacebookWrapperTest {
	static final String CB = "fbWrapperObj.jsbCallBack";

	/** The script JS gets for the given JSON text, escaped inside a JS string literal. */
	static String jsb(String json) {
		return CB + "(\"" + json.replace("\"", "\\\"") + "\")";
	}

	/** The host answers the screen the code just opened (which must be for action) with resultCode. */
	static void answer(AppActivity app, String action, int resultCode) {
		Intent screen = shadowOf(app).getNextStartedActivityForResult().intent;
		assertEquals(action, screen.getAction());
		shadowOf(app).receiveResult(screen, resultCode, null);
		TestSupport.idle();
	}

	// Login gives JS the token and the granted permissions joined by commas; logout clears the token.
	@Test
	public void loginReportsTokenAndPermissionsAndLogoutClearsToken() {
		AppActivity app = TestSupport.startApp();
		FacebookWrapper.login("email,user_friends");
		answer(app, LoginManager.ACTION_LOGIN, Activity.RESULT_OK);
		String token = AccessToken.getCurrentAccessToken().getToken();
		assertEquals(jsb("{\"type\":\"login\",\"success\":0,\"accessToken\":\"" + token
				+ "\",\"permissions\":\"email,user_friends\"}"), lastJs(CB));
		assertEquals(token, FacebookWrapper.getAccessToken());

		FacebookWrapper.logout();
		assertFalse(FacebookWrapper.isFacebookLoggedIn());
		assertEquals("", FacebookWrapper.getAccessToken());
	}

	// A list holding publish_actions logs in for publishing, others for reading; cancel and error give -1.
	@Test
	public void loginKindAndFailures() {
		AppActivity app = TestSupport.startApp();
		// The stand-in treats both logins alike, so the wrapper's LoginManager records which one it was asked for.
		List<String> calls = new ArrayList<>();
		FacebookWrapper.get().loginManager = new LoginManager() {
			@Override
			public void logInWithPublishPermissions(Activity a, Collection<String> perms) {
				calls.add("publish " + perms);
				super.logInWithPublishPermissions(a, perms);
			}

			@Override
			public void logInWithReadPermissions(Activity a, Collection<String> perms) {
				calls.add("read " + perms);
				super.logInWithReadPermissions(a, perms);
			}
		};
		FacebookWrapper.login("email,publish_actions");
		answer(app, LoginManager.ACTION_LOGIN, Activity.RESULT_CANCELED);
		assertEquals(jsb("{\"type\":\"login\",\"success\":-1}"), lastJs(CB));
		FacebookWrapper.login("email");
		answer(app, LoginManager.ACTION_LOGIN, 7);
		assertEquals(jsb("{\"type\":\"login\",\"success\":-1}"), lastJs(CB));
		assertFalse(FacebookWrapper.isFacebookLoggedIn());
		assertEquals("[publish [email, publish_actions], read [email]]", calls.toString());
	}

	// onApi makes no call without a token or with unparsable params; with both, the answer is stored and JS told.
	@Test
	public void onApiNeedsTokenAndParams() throws Exception {
		TestSupport.startApp();
		GraphRequest.setAnswer("/me/friends", new JSONObject("{\"data\":[{\"id\":\"7\",\"name\":\"Ann\"}]}"));
		FacebookWrapper.getPlayingFriends();
		AccessToken.setCurrentAccessToken(AccessToken.issue("1", List.of("user_friends")));
		FacebookWrapper.onApi("/me/friends", "GET", "{limit:", 1);
		TestSupport.idle();
		assertNull(lastJs(CB));
		assertNull(Cocos2dxLocalStorage.getItem("friendsData1.json"));

		FacebookWrapper.getPlayingFriends();
		TestSupport.idle();
		GraphRequest.setAnswer("/me/friends", null);
		assertEquals(jsb("{\"type\":\"api\",\"data\":\"friendsData1.json\",\"apiId\":1}"), lastJs(CB));
		assertEquals("{\"data\":[{\"id\":\"7\",\"name\":\"Ann\"}],\"type\":\"api\",\"apiId\":1}",
				Cocos2dxLocalStorage.getItem("friendsData1.json"));
	}

	// A sent game request gives JS the request id and the recipients joined by commas.
	@Test
	public void appRequestReportsIdAndRecipients() throws Exception {
		AppActivity app = TestSupport.startApp();
		FacebookWrapper.appRequests("{\"message\":\"Play\",\"to\":\"12,34\",\"title\":\"Join\"}");
		answer(app, GameRequestDialog.ACTION_GAME_REQUEST, Activity.RESULT_OK);
		String id = lastJs(CB).replaceAll(".*request\\\\\":\\\\\"(\\d+).*", "$1");
		assertEquals(jsb("{\"type\":\"appRequest\",\"request\":\"" + id + "\",\"success\":0,\"to\":\"12,34\"}"), lastJs(CB));
	}

	// Cancel and error give request -2 with success 1 or 2; no recipients shows the "no friends" toast, no JS.
	@Test
	public void appRequestCancelErrorAndNoFriends() throws Exception {
		AppActivity app = TestSupport.startApp();
		FacebookWrapper.appRequests("{\"to\":\"12\"}");
		answer(app, GameRequestDialog.ACTION_GAME_REQUEST, Activity.RESULT_CANCELED);
		assertEquals(jsb("{\"type\":\"appRequest\",\"request\":-2,\"success\":1}"), lastJs(CB));
		FacebookWrapper.appRequests("{\"to\":\"12\"}");
		answer(app, GameRequestDialog.ACTION_GAME_REQUEST, 5);
		assertEquals(jsb("{\"type\":\"appRequest\",\"request\":-2,\"success\":2,"
				+ "\"error\":\"Game request failed with result code 5\"}"), lastJs(CB));

		int scripts = TestSupport.js().size();
		FacebookWrapper.appRequests("{\"message\":\"Play\"}");
		answer(app, GameRequestDialog.ACTION_GAME_REQUEST, Activity.RESULT_OK);
		assertEquals("No friends to invite right now.", ShadowToast.getTextOfLatestToast());
		assertEquals(scripts, TestSupport.js().size());
	}

	// A shared link and a shared video report the post id, a cancel or an error to JS; a failed video share shows the generic error.
	@Test
	public void shareLinkAndVideoReportResults() {
		AppActivity app = TestSupport.startApp();
		FacebookWrapper.shareLink("https://example.com/puzzle");
		answer(app, ShareDialog.ACTION_SHARE, Activity.RESULT_OK);
		String id = lastJs(CB).replaceAll(".*postId\\\\\":\\\\\"(\\d+).*", "$1");
		assertEquals(jsb("{\"type\":\"linkShare\",\"postId\":\"" + id + "\",\"success\":0}"), lastJs(CB));
		FacebookWrapper.shareVideo();
		answer(app, ShareDialog.ACTION_SHARE, Activity.RESULT_CANCELED);
		assertEquals(jsb("{\"type\":\"linkShare\",\"success\":1}"), lastJs(CB));
		FacebookWrapper.shareLink("https://example.com/puzzle");
		answer(app, ShareDialog.ACTION_SHARE, 5);
		assertEquals(jsb("{\"type\":\"linkShare\",\"error\":\"Share failed with result code 5\",\"success\":2}"), lastJs(CB));
		TestSupport.set(FacebookWrapper.class, "fbWrapperObj", null);
		FacebookWrapper.shareVideo();
		assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
	}
}
