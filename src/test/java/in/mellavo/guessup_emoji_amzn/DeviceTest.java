/*
 * Checks the Util device and environment helpers, the cached ping and network state, and
 * Flags.updateCpuUsage under Robolectric. Each test first sets the device state through the
 * Android settings or Robolectric shadows, or through stored text, and then compares the helpers'
 * answers with that state. Some private fields are set by reflection to control timing:
 * lastNetworkCheck forces a fresh network check, and checkInProgress lets a new ping start.
 */
package in.mellavo.guessup_emoji_amzn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.net.*;
import android.net.wifi.*;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.util.Calendar;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/** Device and environment, as the JS side asks for them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

	// The device helpers answer from the device.
	@Test
	public void deviceHelpers() throws Exception {
		AppActivity app = TestSupport.startApp();
		// Sets a known Android id, which getDeviceId is then expected to return.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev9");
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.20"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		assertEquals("dev9", Util.getDeviceId());
		assertEquals(1, Util.getVersionCode());
		assertEquals(Build.VERSION.RELEASE + " 35", Util.getOsVersion() + " " + Util.getOsCode());
		assertEquals("320x470", Util.getDeviceWidth() + "x" + Util.getDeviceHeight());
		assertEquals("in", Util.getCountry());
		assertEquals(Build.MODEL + " " + Build.CPU_ABI, Util.getDeviceModel() + " " + Util.getCpuArch());
		assertEquals("192.168.1.20", Util.getIpAddress());
		// The expected value is the received bytes of this app's uid divided by 1024.0, with zero
		// tolerance, so both must come from the same counter reading.
		assertEquals(TrafficStats.getUidRxBytes(android.os.Process.myUid()) / 1024.0, Util.getTotalDataUsage(), 0);
		Calendar day = Calendar.getInstance();
		assertEquals(day.get(Calendar.DAY_OF_YEAR), Util.getDayOfYear());
		// Calendar.add rolls back across a year boundary, so on January 1st the expected value is
		// December 31st's day of the previous year.
		day.add(Calendar.DATE, -1);
		assertEquals(day.get(Calendar.DAY_OF_YEAR), Util.getYesterdaysDayOfYear());
		// The advertiser id service refuses the main thread: "" there, the id off it.
		assertEquals("", Util.getAdvertiserId());
		String[] id = new String[1];
		// The one-element array lets the lambda store its result, because a local variable
		// captured by a lambda must be effectively final.
		Thread t = new Thread(() -> id[0] = Util.getAdvertiserId());
		t.start();
		// Joining makes sure the background call has finished before its result is read.
		t.join();
		// 36 is the length of a UUID in its standard hyphenated text form.
		assertEquals(36, id[0].length());
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Sound is playable in the default ringer mode; vibrate and silent are both expected to
		// turn it off.
		assertTrue(Util.isSoundPlayable());
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		assertFalse(Util.isSoundPlayable());
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		assertFalse(Util.isSoundPlayable());
		assertFalse(Util.isTablet(app));
		RuntimeEnvironment.setQualifiers("large");
		// The changed qualifiers are checked through the application fetched after the change, not
		// through the activity that was created before it.
		assertTrue(Util.isTablet(RuntimeEnvironment.getApplication()));
	}

	// isPingWorking pings in the background (the host does not resolve here); the network
	// state is cached for 5 s; with no network, isPingWorking is false at once.
	@Test
	public void pingAndNetworkState() {
		AppActivity app = TestSupport.startApp();
		// Clearing this flag lets the ping below start a new background check.
		TestSupport.set(CheckHostAvailability.class, "checkInProgress", false);
		Util.isPingWorking();
		// The field, not the method, is polled, and up to four waits are allowed for the
		// background ping to clear it.
		for (int i = 0; i < 4 && Util.isPingWorking; i++) TestSupport.await(() -> !Util.isPingWorking);
		assertFalse(Util.isPingWorking());
		TestSupport.set(Util.class, "isPingWorking", true);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The network info is now null, but this still answers true, because the last check falls
		// inside the cache window.
		assertTrue(Util.isOnline());
		// Setting the last check time to zero makes the cache stale, so the next call reads the
		// null network info again.
		TestSupport.set(Util.class, "lastNetworkCheck", 0L);
		assertFalse(Util.isOnline());
		assertFalse(Util.isPingWorking());
	}

	// updateCpuUsage stores the CPU load, in percent, with the other flags kept.
	@Test
	public void cpuUsageStoredInFlags() throws Exception {
		TestSupport.startApp();
		// Seeds every flag with a known value; lastCpuUsage is -1, so a valid result proves that
		// it was replaced.
		Cocos2dxLocalStorage.setItem("guessup_native_flags.json", "{\"lastDailyNotif\":5,\"lastSenderNotif\":6,\"lastProcessing\":7,"
				+ "\"lastWrite\":8,\"tryReferrer\":\"r\",\"lastCpuUsage\":-1,\"wInfo\":\"x\"}");
		Flags.get().updateCpuUsage();
		JSONObject f = new JSONObject(Cocos2dxLocalStorage.getItem("guessup_native_flags.json"));
		int cpu = f.getInt("lastCpuUsage");
		assertTrue(f.toString(), cpu >= 0 && cpu <= 100);
		// The other flags must survive the update, and wInfo is expected to read "flags" rather
		// than the seeded "x".
		assertEquals("5 6 7 r flags", f.get("lastDailyNotif") + " " + f.get("lastSenderNotif") + " " + f.get("lastProcessing")
				+ " " + f.get("tryReferrer") + " " + f.get("wInfo"));
	}
}
