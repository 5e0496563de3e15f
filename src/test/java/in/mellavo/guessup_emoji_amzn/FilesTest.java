package in.mellavo.guessup_emoji_amzn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Downloads into the files directory, zips, and the file cache. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {

	private static final String ZIP = "/misc_web_server/guessup_reloaded/images/emoji.zip";

	/** The app as JS finds it, with a ping that just worked, so no background ping runs. */
	private static AppActivity start() throws Exception {
		AppActivity app = TestSupport.startApp();
		TestSupport.set(Util.class, "lastPingCheck", Util.getCurrentTimestamp());
		TestSupport.startServer();
		TestSupport.served.clear();
		synchronized (TestSupport.requests) {
			TestSupport.requests.clear();
		}
		return app;
	}

	private static byte[] zip(String... namesAndTexts) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out)) {
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				z.putNextEntry(new ZipEntry(namesAndTexts[i]));
				z.write(namesAndTexts[i + 1].getBytes("UTF-8"));
			}
		}
		return out.toByteArray();
	}

	/** The text of a file in the files directory, or null if it is absent. */
	private static String read(AppActivity app, String name) {
		try {
			return new String(Files.readAllBytes(new File(app.getFilesDir(), name).toPath()), "UTF-8");
		} catch (java.io.IOException e) {
			return null;
		}
	}

	private static void write(AppActivity app, String name, String text) throws Exception {
		try (FileOutputStream out = app.openFileOutput(name, 0)) {
			out.write(text.getBytes("UTF-8"));
		}
	}

	private static boolean requested(String path) {
		synchronized (TestSupport.requests) {
			return TestSupport.requests.contains("GET " + path + " ");
		}
	}

	/** Waits a little for anything wrongly queued, then idles. */
	private static void settle() throws InterruptedException {
		Thread.sleep(400);
		TestSupport.idle();
	}

	// downloadZipFile fetches the fixed zip, unpacks it with its sub-folders next to it and
	// tells JS; a failed download (404) calls nothing back; compressZipFile unpacks directory entries.
	@Test
	public void zipDownloadUnpacksAndTellsJs() throws Exception {
		AppActivity app = start();
		TestSupport.served.put(ZIP, zip("top.txt", "T", "sub/deep/in.txt", "D"));
		Util.downloadZipFile("ignored", "ignored", "", "", "", "");
		TestSupport.await(() -> TestSupport.lastJs("gameLayer.setDownloadedVal") != null);
		assertEquals("gameLayer.setDownloadedVal(\"\")", TestSupport.lastJs("gameLayer.setDownloadedVal"));
		assertEquals("T", read(app, "top.txt"));
		assertEquals("D", read(app, "sub/deep/in.txt"));

		ShadowLog.clear();
		TestSupport.served.clear();
		Util.downloadZipFile("ignored", "ignored", "", "", "", "");
		TestSupport.await(() -> requested(ZIP) && TestSupport.requests.size() == 2);
		settle();
		assertNull(TestSupport.lastJs("gameLayer.setDownloadedVal"));

		File local = new File(app.getFilesDir(), "packs/local.zip");
		local.getParentFile().mkdirs();
		Files.write(local.toPath(), zip("d/", "", "d/x.txt", "X"));
		Util.compressZipFile(local);
		assertEquals("X", read(app, "packs/d/x.txt"));
	}

	// downloadImages reads "url,name;url,name" rows, skips a row without a comma and files
	// already present; after a run that queued more than 2 files, a call within 30 s queues nothing.
	@Test
	public void downloadImagesParsesRowsSkipsPresentAndThrottles() throws Exception {
		AppActivity app = start();
		write(app, "have.png", "old");
		for (String n : new String[] {"a", "b", "c", "d", "have"}) TestSupport.served.put("/" + n, n.getBytes());
		Cocos2dxLocalStorage.setItem("imgs", TestSupport.local("/a") + ",a.png;nocomma;" + TestSupport.local("/b")
				+ ",b.png;" + TestSupport.local("/have") + ",have.png;" + TestSupport.local("/c") + ",c.png");
		Util.downloadImages("imgs");
		TestSupport.await(() -> TestSupport.requests.size() >= 3 && "c".equals(read(app, "c.png"))
				&& "a".equals(read(app, "a.png")) && "b".equals(read(app, "b.png")));
		assertEquals(Arrays.asList("a", "b", "c", "old"), Arrays.asList(read(app, "a.png"), read(app, "b.png"),
				read(app, "c.png"), read(app, "have.png")));

		Cocos2dxLocalStorage.setItem("more", TestSupport.local("/d") + ",d.png");
		Util.downloadImages("more");
		settle();
		assertFalse(requested("/d"));
		assertFalse(requested("/have"));
		assertNull(read(app, "d.png"));
	}

	// After getFileList, fileExists trusts the cache, which downloads and deleteFile keep;
	// a ".gz" download is gunzipped; the image dir is the files dir.
	@Test
	public void fileCacheAndGzipDownload() throws Exception {
		AppActivity app = start();
		write(app, "one.txt", "1");
		assertTrue(Arrays.asList(Util.getFileList()).contains("one.txt"));
		assertTrue(new JSONObject(Cocos2dxLocalStorage.getItem("guessup_file_list.json")).getBoolean("one.txt"));
		write(app, "late.txt", "2");
		assertFalse(Util.fileExists("late.txt"));
		assertTrue(Util.fileExists("one.txt"));

		assertTrue(Util.deleteFile("one.txt"));
		assertFalse(Util.fileExists("one.txt"));
		assertFalse(new File(app.getFilesDir(), "one.txt").exists());
		assertFalse(new JSONObject(Cocos2dxLocalStorage.getItem("guessup_file_list.json")).has("one.txt"));

		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		try (GZIPOutputStream g = new GZIPOutputStream(gz)) {
			g.write("level data".getBytes("UTF-8"));
		}
		TestSupport.served.put("/levels.json.gz", gz.toByteArray());
		Util.downloadFile("levels.json", TestSupport.local("/levels.json"), ".gz", "gameLayer.loaded", "7");
		TestSupport.await(() -> TestSupport.lastJs("gameLayer.loaded") != null);
		assertEquals("gameLayer.loaded(\"7\")", TestSupport.lastJs("gameLayer.loaded"));
		assertEquals("level data", read(app, "levels.json"));
		assertTrue(Util.fileExists("levels.json"));
		assertEquals(app.getFilesDir().getAbsolutePath() + "/", Util.getImageDirPath());
	}

	// downloadFiles (httpclient) writes a 200 body under the file's name into the files
	// dir, and writes nothing for any other status.
	@Test
	public void downloadFilesWritesOnly200() throws Exception {
		AppActivity app = start();
		TestSupport.served.put("/words.txt", "w".getBytes());
		Util.downloadFiles(new File("/elsewhere/words.txt"), TestSupport.local("/words.txt"));
		Util.downloadFiles(new File("/elsewhere/gone.txt"), TestSupport.local("/gone.txt"));
		assertEquals("w", read(app, "words.txt"));
		assertArrayEquals(new String[] {"words.txt"}, app.getFilesDir().list((d, n) -> n.endsWith(".txt")));
	}
}
