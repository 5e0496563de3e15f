package in.mellavo.guessup_emoji_amzn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The invitable friends answer through FacebookWrapper, and Friends.getRandomInvitable's codes. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	static String friend(String id, String name, String url) {
		return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"picture\":{\"data\":{\"url\":\"" + url + "\"}}}";
	}

	// Invitable friends are stored under friendsData2.json, JS is told, each picture not yet in the files directory is downloaded.
	@Test
	public void invitableFriendsAreStoredReportedAndPicturesFetched() throws Exception {
		TestSupport.startServer();
		TestSupport.served.put("/friends/pic1", PNG);
		AppActivity app = TestSupport.startApp();
		AccessToken.setCurrentAccessToken(AccessToken.issue("1", List.of("user_friends")));
		File have = new File(app.getFilesDir(), "friend_22");
		Files.write(have.toPath(), PNG);
		String data = "[" + friend("22", "Bob", TestSupport.local("/friends/pic2")) + ","
				+ friend("11", "Ann", TestSupport.local("/friends/pic1")) + "]";
		GraphRequest.setAnswer("/me/invitable_friends", new JSONObject("{\"data\":" + data + "}"));

		FacebookWrapper.getInvitableFriends();
		TestSupport.idle();
		GraphRequest.setAnswer("/me/invitable_friends", null);
		assertEquals("{\"data\":" + data.replace("/", "\\/") + ",\"type\":\"api\",\"apiId\":2}",
				Cocos2dxLocalStorage.getItem("friendsData2.json"));
		assertEquals(FacebookWrapperTest.jsb("{\"type\":\"api\",\"data\":\"friendsData2.json\",\"apiId\":2}"),
				TestSupport.lastJs(FacebookWrapperTest.CB));
		File pic = new File(app.getFilesDir(), "friend_11");
		TestSupport.await(pic::exists);
		assertArrayEquals(PNG, Files.readAllBytes(pic.toPath()));
		synchronized (TestSupport.requests) {
			assertEquals("[GET /friends/pic1 ]", TestSupport.requests.stream()
					.filter(r -> r.contains("/friends/")).collect(Collectors.toList()).toString());
		}
	}

	// getRandomInvitable gives -2 with no list, -3 with too few friends, -4 with too few pictures, else count distinct friends.
	@Test
	public void randomInvitableErrorsAndPick() throws Exception {
		AppActivity app = TestSupport.startApp();
		Friends.get();
		assertEquals(-2, Friends.getRandomInvitable(new Bitmap[4], new String[4], 4));

		Cocos2dxLocalStorage.setItem("friendsData2.json", "{\"data\":[" + friend("1", "Ann", "u") + ","
				+ friend("2", "Bob", "u") + "," + friend("3", "Cy", "u") + "],\"type\":\"api\",\"apiId\":2}");
		Files.write(new File(app.getFilesDir(), "friend_1").toPath(), PNG);
		Files.write(new File(app.getFilesDir(), "friend_2").toPath(), PNG);
		Friends.get();
		assertEquals(-3, Friends.getRandomInvitable(new Bitmap[4], new String[4], 4));
		assertEquals(-4, Friends.getRandomInvitable(new Bitmap[3], new String[3], 3));
		Bitmap[] images = new Bitmap[2];
		String[] names = new String[2];
		assertEquals(2, Friends.getRandomInvitable(images, names, 2));
		Arrays.sort(names);
		assertEquals("[Ann, Bob]", Arrays.toString(names));
		assertNotNull(images[0]);
		assertNotNull(images[1]);
	}
}
