/*
 * Fetches the first url passed to execute on a background thread and streams it into the file at
 * targetPath. On the UI thread, it then passes the finished file to the PostDownload callback. A
 * failure is reported to Crashlytics and yields null, which onPostExecute drops, so the callback
 * fires only for a download that completed without an exception.
 */
package in.mellavo.guessup_emoji_amzn;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads a url into targetPath in the background, then hands the file to PostDownload. A failed
 * download calls nothing back.
 */
public class DownloadFileAsync extends AsyncTask<String, Void, File> {

	public interface PostDownload {
		void downloadDone(File file);
	}

	private final String targetPath;
	private final Context context;
	private final PostDownload callback;

	public DownloadFileAsync(String targetPath, Context context, PostDownload callback) {
		this.targetPath = targetPath;
		this.context = context;
		this.callback = callback;
	}

	@Override
	protected File doInBackground(String... urls) {
		File file = new File(targetPath);
		// Only urls[0] is read. The connection opens before the output file, so a failed
		// connection leaves the file untouched, while an existing file is overwritten once the
		// connection succeeds.
		try (InputStream in = new URL(urls[0]).openStream(); OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[30000];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
			Log.i("GuessUp", "Download failed:" + urls[0]);
			return null;
		}
		return file;
	}

	@Override
	protected void onPostExecute(File file) {
		if (file != null) {
			callback.downloadDone(file);
		}
	}
}
