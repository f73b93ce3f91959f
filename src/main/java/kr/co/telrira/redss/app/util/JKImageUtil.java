package kr.co.telrira.redss.app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap helpers for thumbnails, chat images and photos picked for upload.
 */
public class JKImageUtil {

	/**
	 * Longest side of a photo after adjustImageFileQuality.
	 */
	static final int UPLOAD_MAX_SIZE = 1280;
	static final int UPLOAD_JPEG_QUALITY = 85;

	public interface OnConvertBitmap {
		void onConverted(View view, Bitmap bitmap);
	}

	/**
	 * Hands the bitmap the ImageView shows to the listener: null when the view shows nothing or
	 * is not an ImageView.
	 */
	public static void convertBitmap(View view, OnConvertBitmap listener) {
		if (listener == null) {
			return;
		}

		Bitmap bitmap = null;
		if (view instanceof ImageView) {
			Drawable drawable = ((ImageView) view).getDrawable();
			if (drawable instanceof BitmapDrawable) {
				bitmap = ((BitmapDrawable) drawable).getBitmap();
			} else if (drawable != null) {
				int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : view.getWidth();
				int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : view.getHeight();
				if (width > 0 && height > 0) {
					bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap);
					drawable.setBounds(0, 0, width, height);
					drawable.draw(canvas);
				}
			}
		}

		listener.onConverted(view, bitmap);
	}

	/**
	 * Crops the centre square to a circle, with an outline of outlineWidth pixels in outlineColor
	 * (none when the width is 0).
	 */
	public static Bitmap getCircleBitmap(Bitmap src, int outlineColor, float outlineWidth) {
		if (src == null) {
			return null;
		}

		int size = Math.min(src.getWidth(), src.getHeight());
		if (size <= 0) {
			return src;
		}

		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setFilterBitmap(true);
		float radius = size / 2f;
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(radius, radius, radius, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (src.getWidth() - size) / 2;
		int top = (src.getHeight() - size) / 2;
		canvas.drawBitmap(src, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);

		if (outlineWidth > 0f) {
			Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
			stroke.setStyle(Paint.Style.STROKE);
			stroke.setColor(outlineColor);
			stroke.setStrokeWidth(outlineWidth);
			canvas.drawCircle(radius, radius, radius - outlineWidth / 2f, stroke);
		}

		return output;
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap src, int radius) {
		if (src == null) {
			return null;
		}
		if (src.getWidth() <= 0 || src.getHeight() <= 0) {
			return src;
		}

		Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setFilterBitmap(true);
		Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.WHITE);
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, rect, rect, paint);

		return output;
	}

	/**
	 * Scales src to width pixels wide; the height keeps the ratio when keepRatio is set and stays
	 * otherwise. A width of 0 or less (a view not laid out yet) gives src back.
	 */
	public static Bitmap resizeBitmap(Bitmap src, int width, boolean keepRatio) {
		if (src == null || width <= 0 || src.getWidth() <= 0) {
			return src;
		}

		int height = src.getHeight();
		if (keepRatio) {
			height = (int) ((long) src.getHeight() * width / src.getWidth());
		}
		if (height <= 0) {
			height = 1;
		}
		if (width == src.getWidth() && height == src.getHeight()) {
			return src;
		}
		return Bitmap.createScaledBitmap(src, width, height, true);
	}

	/**
	 * Decodes the file subsampled by powers of two so that the shorter side stays at least size
	 * pixels. Null when the file can't be decoded.
	 */
	public static Bitmap decodeBitmapResize(String path, int size) {
		if (path == null) {
			return null;
		}

		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, size);
		return BitmapFactory.decodeFile(path, options);
	}

	private static int sampleSize(int width, int height, int size) {
		int sample = 1;
		if (size <= 0) {
			return sample;
		}
		while (width / (sample * 2) >= size && height / (sample * 2) >= size) {
			sample *= 2;
		}
		return sample;
	}

	/**
	 * Loads the asset assetName; when save is set it is also written to targetPath, so the next
	 * load finds the file. Null when there is no such asset.
	 */
	public static Bitmap getBitmapFromAsset(Context ctx, String assetName, String targetPath, boolean save) {
		if (ctx == null || assetName == null) {
			return null;
		}

		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = ctx.getAssets().open(assetName);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception e) {
			}
		}

		if (bitmap != null && save && targetPath != null) {
			OutputStream out = null;
			try {
				File target = new File(targetPath);
				File parent = target.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				out = new FileOutputStream(target);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (out != null) out.close();
				} catch (Exception e) {
				}
			}
		}

		return bitmap;
	}

	/**
	 * Re-encodes a photo in place before upload: turned upright by its EXIF orientation,
	 * longest side at most UPLOAD_MAX_SIZE, JPEG. A file that can't be decoded is left as it is.
	 */
	public static void adjustImageFileQuality(Activity act, File file) {
		if (file == null || !file.exists()) {
			return;
		}

		String path = file.getAbsolutePath();
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		int sample = 1;
		while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= UPLOAD_MAX_SIZE) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return;
		}

		int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
		Matrix matrix = new Matrix();
		if (longest > UPLOAD_MAX_SIZE) {
			float scale = (float) UPLOAD_MAX_SIZE / longest;
			matrix.postScale(scale, scale);
		}
		int degrees = exifDegrees(path);
		if (degrees != 0) {
			matrix.postRotate(degrees);
		}
		if (!matrix.isIdentity()) {
			Bitmap adjusted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			if (adjusted != bitmap) {
				bitmap.recycle();
				bitmap = adjusted;
			}
		}

		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, UPLOAD_JPEG_QUALITY, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) out.close();
			} catch (Exception e) {
			}
			bitmap.recycle();
		}
	}

	private static int exifDegrees(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}
}
