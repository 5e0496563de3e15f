/*
 * Unpacks a zip archive beside itself, writing each entry as a file or folder under the zip's
 * parent directory at the entry's relative path. Any failure is reported to Crashlytics and
 * logged. It ends the extraction but leaves the entries written so far in place.
 */
package in.mellavo.guessup_emoji_amzn;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts every entry of a zip into the folder that holds the zip, making the sub-folders it
 * names.
 */
public class Decompress {

	private final Context context;
	private final File zipFile;

	public Decompress(Context context, File zipFile) {
		this.context = context;
		this.zipFile = zipFile;
	}

	public void unzip() {
		File dir = zipFile.getParentFile();
		try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile))) {
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				File out = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// A file entry can come before any directory entry for its folder, so its parent
				// folders are created here.
				out.getParentFile().mkdirs();
				try (FileOutputStream fos = new FileOutputStream(out)) {
					byte[] buffer = new byte[30000];
					int len;
					// zin.read returns -1 at the end of the current entry, not of the archive, so
					// this loop copies exactly one entry.
					while ((len = zin.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
				}
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
			Log.i("GuessUp", "Unzip failed:" + zipFile);
		}
	}
}
