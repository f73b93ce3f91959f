package kr.co.telrira.redss.app.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe org.json readers: a missing object, a missing key or a JSON null never gives null.
 */
public class JKJSONExtension {

	/**
	 * "" for a null object, a missing key or null; numbers and booleans as their text.
	 */
	public static String optString(JSONObject obj, String key) {
		if (obj == null || key == null || obj.isNull(key)) {
			return "";
		}
		String value = obj.optString(key, "");
		return value == null ? "" : value;
	}

	/**
	 * An empty array when the object, the key or the array is missing.
	 */
	public static JSONArray optJSONArray(JSONObject obj, String key) {
		JSONArray array = null;
		if (obj != null && key != null) {
			array = obj.optJSONArray(key);
		}
		return array == null ? new JSONArray() : array;
	}

	/**
	 * The strings of an array, or of a comma separated text. Empty, never null.
	 */
	public static String[] optStringArray(JSONObject obj, String key) {
		if (obj == null || key == null || obj.isNull(key)) {
			return new String[0];
		}

		JSONArray array = obj.optJSONArray(key);
		if (array != null) {
			String[] result = new String[array.length()];
			for (int i = 0; i < array.length(); i++) {
				result[i] = array.isNull(i) ? "" : array.optString(i, "");
			}
			return result;
		}

		String text = obj.optString(key, "").trim();
		if (text.length() == 0) {
			return new String[0];
		}
		String[] result = text.split(",");
		for (int i = 0; i < result.length; i++) {
			result[i] = result[i].trim();
		}
		return result;
	}

	/**
	 * Writes obj as UTF-8 text. False when there is nothing to write or writing fails.
	 */
	public static boolean saveToFile(JSONObject obj, File file) {
		if (obj == null || file == null) {
			return false;
		}

		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}

		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(obj.toString().getBytes("UTF-8"));
			out.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (out != null) out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reads what saveToFile wrote. Null when the file is missing or does not hold an object.
	 */
	public static JSONObject loadFromFile(File file) {
		if (file == null || !file.exists()) {
			return null;
		}

		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			int read;
			while ((read = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, read);
			}
			return new JSONObject(buffer.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception e) {
			}
		}
	}
}
