/*
 * Reads a small app-private file through Activity.openFileInput and returns its first byte as a
 * setting. It returns -1 when the file is missing, empty or unreadable.
 */
package Leo;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

public final class ConfigManager {

	public static int readFirstByte(String record, Activity activity) {
		byte[] data = readFile(record, activity);
		// The byte is sign-extended, so stored values from 128 to 255 come back negative.
		return data == null || data.length == 0 ? -1 : data[0];
	}

	/**
	 * Reads the whole file in 1 KB chunks. Any exception is logged and gives null.
	 */
	private static byte[] readFile(String fileName, Activity activity) {
		byte[] data = null;
		try {
			FileInputStream fis = activity.openFileInput(fileName);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int byteRead = 0;
			while ((byteRead = fis.read(buffer)) != -1) {
				bos.write(buffer, 0, byteRead);
			}
			data = bos.toByteArray();
			fis.close();
			Until.log("load rms '" + fileName + "' suscess!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		} catch (Exception e) {
			Until.log("load rms '" + fileName + "' error!");
			e.printStackTrace();
		}
		return data;
	}
}
