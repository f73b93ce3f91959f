package kr.co.telrira.redss.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Static UI, date and file helpers. The dialogs need an Activity context; with any other context
 * the message falls back to a toast.
 */
public class Utils {

	/**
	 * Server formats tried in order when stringToDate gets no format.
	 */
	static final String[] DEFAULT_DATE_FORMATS = {
		"yyyy-MM-dd HH:mm:ss",
		"yyyy-MM-dd HH:mm",
		"yyyy-MM-dd"
	};

	public static void toast(final Context ctx, final String message) {
		if (ctx == null) {
			return;
		}
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					toast(ctx, message);
				}
			});
			return;
		}
		Toast.makeText(ctx, message == null ? "" : message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * One-button notice ("확인").
	 */
	public static void noticeDialog(Context ctx, String message) {
		showDialog(ctx, message, null, null, false);
	}

	/**
	 * Confirm dialog: "확인" calls okListener, "취소" calls cancelListener (either may be null).
	 */
	public static void noticeDialog(Context ctx, String message,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		showDialog(ctx, message, okListener, cancelListener, true);
	}

	/**
	 * One-button notice that finishes the activity once it is confirmed or dismissed.
	 */
	public static void noticeDialogWithFinish(final Activity act, String message) {
		if (!canShowDialog(act)) {
			if (act != null) {
				toast(act, message);
				act.finish();
			}
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle("알림").setMessage(message);
		builder.setPositiveButton("확인", null);
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				act.finish();
			}
		});
		builder.create().show();
	}

	/**
	 * Location errors: with GPS switched off the notice offers the location settings, otherwise
	 * it is a plain notice.
	 */
	public static void checkGPSError(final Activity act, String message) {
		if (!canShowDialog(act)) {
			toast(act, message);
			return;
		}

		boolean gpsEnabled = true;
		try {
			LocationManager lm = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
			gpsEnabled = lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (gpsEnabled) {
			noticeDialog(act, message);
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle("알림").setMessage(message);
		builder.setPositiveButton("설정", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					act.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		builder.setNegativeButton("취소", null);
		builder.create().show();
	}

	private static boolean canShowDialog(Context ctx) {
		if (!(ctx instanceof Activity)) {
			return false;
		}
		Activity act = (Activity) ctx;
		return !act.isFinishing() && !act.isDestroyed();
	}

	private static void showDialog(final Context ctx, final String message,
			final DialogInterface.OnClickListener okListener, final DialogInterface.OnClickListener cancelListener,
			final boolean confirm) {
		if (ctx == null) {
			return;
		}
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					showDialog(ctx, message, okListener, cancelListener, confirm);
				}
			});
			return;
		}
		if (!canShowDialog(ctx)) {
			if (!(ctx instanceof Activity)) {
				toast(ctx, message);
			}
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle("알림").setMessage(message);
		builder.setPositiveButton("확인", okListener);
		if (confirm) {
			builder.setNegativeButton("취소", cancelListener);
		}
		builder.create().show();
	}

	/**
	 * Parses with the given format, or with the server formats when format is null. Null when the
	 * text is empty or matches none.
	 */
	public static Date stringToDate(String dateString, String format) {
		if (dateString == null || dateString.length() == 0) {
			return null;
		}

		String[] formats = format == null ? DEFAULT_DATE_FORMATS : new String[] { format };
		for (String fmt : formats) {
			try {
				return new SimpleDateFormat(fmt).parse(dateString);
			} catch (ParseException e) {
				// try the next one
			}
		}
		return null;
	}

	/**
	 * Re-formats dateString from inFormat to outFormat, e.g. "yyyy-MM-dd HH:mm:ss" to
	 * "MM.dd HH:mm". Text that does not parse is given back unchanged.
	 */
	public static String formattedDate(String dateString, String inFormat, String outFormat) {
		if (dateString == null) {
			return "";
		}
		Date date = stringToDate(dateString, inFormat);
		if (date == null) {
			return dateString;
		}
		return new SimpleDateFormat(outFormat).format(date);
	}

	/**
	 * Today at 00:00:00.000.
	 */
	public static Date currentFirstDate() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/**
	 * Working folder for picked and captured images. It is on external storage so that a camera
	 * app can write into it; the internal cache is used when that is unavailable.
	 */
	public static File defaultDir(Activity act) {
		File dir = act.getExternalCacheDir();
		if (dir == null) {
			dir = act.getCacheDir();
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static boolean fileCopy(String srcPath, String dstPath) {
		if (srcPath == null || dstPath == null) {
			return false;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(srcPath);
			out = new FileOutputStream(dstPath);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception e) {
			}
			try {
				if (out != null) out.close();
			} catch (Exception e) {
			}
		}
	}

	public static class AppInfo {
		/**
		 * versionName when name is true, versionCode otherwise; "" when the package can't be read.
		 */
		public static String getAppVersion(Context ctx, boolean name) {
			if (ctx == null) {
				return "";
			}
			try {
				PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
				if (name) {
					return info.versionName == null ? "" : info.versionName;
				}
				return String.valueOf(info.versionCode);
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		}
	}

	public static class Encrypt {
		/**
		 * URL-encodes one path segment (UTF-8). Null gives "".
		 */
		public static String encodeToUTF8(String text) {
			if (text == null) {
				return "";
			}
			try {
				return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
			} catch (UnsupportedEncodingException e) {
				return text;
			}
		}
	}

	public static class Unique {
		private static final String PREF_NAME = "kr.co.telrira.redss.app.unique";
		private static final String KEY_DEVICE_ID = "device_id";
		private static String sDeviceId;

		/**
		 * The device's ANDROID_ID, or a random id when there is none; kept in preferences so it
		 * stays the same for the life of the install. Never null.
		 */
		public static synchronized String getDeviceId(Context ctx) {
			if (sDeviceId != null) {
				return sDeviceId;
			}

			SharedPreferences pref = ctx.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			String id = pref.getString(KEY_DEVICE_ID, null);
			if (id == null || id.length() == 0) {
				try {
					id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
				} catch (Exception e) {
					id = null;
				}
				// 9774d56d682e549c: the id shared by many old emulators and devices
				if (id == null || id.length() == 0 || "9774d56d682e549c".equals(id)) {
					id = UUID.randomUUID().toString().replace("-", "");
				}
				pref.edit().putString(KEY_DEVICE_ID, id).commit();
			}

			sDeviceId = id;
			return sDeviceId;
		}
	}

	public static class UriUtil {
		/**
		 * Decoded names of the query parameters in order, without duplicates. Never null.
		 */
		public static Set<String> getQueryParameterNames(Uri uri) {
			if (uri == null || uri.isOpaque()) {
				return Collections.emptySet();
			}
			String query = uri.getEncodedQuery();
			if (query == null) {
				return Collections.emptySet();
			}

			Set<String> names = new LinkedHashSet<String>();
			int start = 0;
			do {
				int next = query.indexOf('&', start);
				int end = (next == -1) ? query.length() : next;

				int separator = query.indexOf('=', start);
				if (separator > end || separator == -1) {
					separator = end;
				}

				if (separator > start) {
					names.add(Uri.decode(query.substring(start, separator)));
				}

				start = end + 1;
			} while (start < query.length());

			return Collections.unmodifiableSet(names);
		}
	}
}
