/*
 * Sets up the shared Universal Image Loader instance and wraps it to show images in ImageViews,
 * either cropped to circles with an optional coloured outline or scaled to the view's width. It
 * also fetches bitmaps and keeps copies in a local folder, named by the URL's last path segment.
 * initAUIL must run first, because every other method calls ImageLoader.getInstance(). Each
 * download URI passes through JKNetwork.serverUrl. Local loads run synchronously on the calling
 * thread, and network loads report back through listeners.
 */
package kr.co.telrira.redss.app.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.data.MemberData;
import kr.co.telrira.redss.app.network.core.JKNetwork;
import kr.co.telrira.redss.app.util.JKImageUtil;

public class AUILHelper {

    public static void initAUIL(Context ctx ) {
		
		// The memory cache is an LRU cache of 4 * 1024 * 1024 = 4,194,304 bytes, and the disk
		// cache is limited to 50 MiB and 100 files.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx)
		.memoryCache(new LruMemoryCache(4 * 1024 * 1024))
		.diskCacheSize(50 * 1024 * 1024) // 50 Mb
		.diskCacheFileCount(100)
		.imageDownloader(new BaseImageDownloader(ctx) {
			// Only the network request is rewritten. Cache keys stay the URIs the callers passed
			// in, while the bytes come from the address JKNetwork.serverUrl returns.
			@Override
			protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
				return super.getStreamFromNetwork(JKNetwork.serverUrl(imageUri), extra);
			}
		})
		.build();

		ImageLoader.getInstance().init(config);
		// Clearing the disk cache right after init means each init starts with an empty disk
		// cache, so files cached by an earlier init are not reused.
		ImageLoader.getInstance().clearDiskCache();
	}

	/**
	 * One resource is used for loading, for an empty URI and for failure, so the view shows that
	 * default while it waits and stays on it if the load fails.
	 */
	@SuppressWarnings("deprecation")
	static public DisplayImageOptions getDisplayOption(int defaultImgId, boolean cacheOnMem , boolean cacheOnDisk) {

		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(defaultImgId)
		.showImageForEmptyUri(defaultImgId)
		.showImageOnFail(defaultImgId)
		.cacheInMemory(cacheOnMem)
		.cacheOnDisk(cacheOnDisk)
		.build();

		return options;
	}
	
	/**
	 * Removes the URI itself and its ".200", ".100" and ".50" variants from both caches. For
	 * example, "a/b.jpg" also clears "a/b.jpg.200", "a/b.jpg.100" and "a/b.jpg.50".
	 */
	public static void removeCache(String utlString) {
		
		DiskCacheUtils.removeFromCache(utlString, ImageLoader.getInstance().getDiskCache());
		MemoryCacheUtils.removeFromCache(utlString, ImageLoader.getInstance().getMemoryCache());
		
		DiskCacheUtils.removeFromCache(utlString + ".200", ImageLoader.getInstance().getDiskCache());
		MemoryCacheUtils.removeFromCache(utlString + ".200", ImageLoader.getInstance().getMemoryCache());
		
		DiskCacheUtils.removeFromCache(utlString + ".100", ImageLoader.getInstance().getDiskCache());
		MemoryCacheUtils.removeFromCache(utlString + ".100", ImageLoader.getInstance().getMemoryCache());
		
		DiskCacheUtils.removeFromCache(utlString + ".50", ImageLoader.getInstance().getDiskCache());
		MemoryCacheUtils.removeFromCache(utlString + ".50", ImageLoader.getInstance().getMemoryCache());
	}

	/**
	 * The outline colour is checked against the man flag first, then the woman flag, and falls
	 * back to the default colour. A non-empty thumbnail URL is loaded as an outlined circle. With
	 * an empty URL, the default resource is shown and then redrawn as a circle with the same
	 * outline and a width of 5.0.
	 */
	public static void displayMemberImage(MemberData memberData, ImageView imageView, int defaultResId, String thumbSize) {
		
		Resources r = imageView.getResources();
		int outlineColor = r.getColor(R.color.thumbnail_outline_default);
		if (memberData.isMan())
			outlineColor = r.getColor(R.color.thumbnail_outline_man);
		else if (memberData.isWoman())
			outlineColor = r.getColor(R.color.thumbnail_outline_woman);
		// The anonymous callback below needs a final value, and outlineColor is reassigned above,
		// so it is copied here.
		final int finalOutLine = outlineColor;
		
		String imgURL = memberData.getThumbnailUrl(thumbSize);
		if (imgURL.length() > 0) {
			displayCircleImage(imgURL, imageView, defaultResId, finalOutLine);
		}
		else {
			imageView.setImageResource(defaultResId);
			
			// A null bitmap from JKImageUtil.convertBitmap leaves the plain default image in
			// place.
			JKImageUtil.convertBitmap(imageView, new JKImageUtil.OnConvertBitmap() {
				
				@Override
				public void onConverted(View v, Bitmap bm) {
					if (bm != null) {
						((ImageView)v).setImageBitmap(JKImageUtil.getCircleBitmap(bm, finalOutLine, 5.0f));
					}
				}
			});
		}
	}
	
	/**
	 * The loader first sets the loaded bitmap itself, using memory and disk caching. On
	 * completion, the view's image is replaced with a circle crop outlined in the given ARGB
	 * colour at width 5.0. A failed load keeps the default resource through showImageOnFail.
	 */
	public static void displayCircleImage(String url , ImageView imageview , int defauleResID, final int outlineArgbColor) {
		ImageLoader.getInstance().displayImage(
				url,
				imageview,
				getDisplayOption(defauleResID, true, true),
				new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
						JKImageUtil.convertBitmap(view, new JKImageUtil.OnConvertBitmap() {
							
							@Override
							public void onConverted(View v, Bitmap bm) {
								if (bm != null) {
									((ImageView)v).setImageBitmap(JKImageUtil.getCircleBitmap(bm, outlineArgbColor, 5.0f));
								}
							}
						});
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
	}
	
	/**
	 * This overload does the same, but passes colour 0 and width 0.0, so the circle has no
	 * outline.
	 */
	public static void displayCircleImage(String url , ImageView imageview , int defauleResID) {
		ImageLoader.getInstance().displayImage(
				url,
				imageview,
				getDisplayOption(defauleResID, true, true),
				new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
						JKImageUtil.convertBitmap(view, new JKImageUtil.OnConvertBitmap() {
							
							@Override
							public void onConverted(View v, Bitmap bm) {
								if (bm != null) {
									((ImageView)v).setImageBitmap(JKImageUtil.getCircleBitmap(bm, 0, 0.0f));
								}
							}
						});
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
	}
	
	public static boolean checkFileFromUrl(File rootPath , String url) {
		Uri uri = Uri.parse(url);
		String filename = uri.getLastPathSegment();
		File filePath = new File(rootPath, filename);
		return filePath.exists();
	}
	

	/**
	 * anim is true only when the bitmap came from the local file. uri is then the file URI;
	 * otherwise it is the parsed network URL. bm is null when loading fails.
	 */
	public interface OnReceivedBitmap{
		void onReceivedBitmap(Bitmap bm , boolean anim , Uri uri);
	}
	
	/**
	 * When the local file exists, the bitmap loads synchronously and the callback runs before this
	 * method returns. Otherwise the image is fetched with memory-only caching and written to
	 * rootPath. A cancelled load never calls the callback.
	 */
	public static void bitmapFromNetwork(String url , final File rootPath , final OnReceivedBitmap callback){
		
		DisplayImageOptions displayOption = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(false)
				.build();
		
		final Uri uri = Uri.parse(url);
		final String filename = uri.getLastPathSegment();
		final File filePath = new File(rootPath, filename);
		
		if (filePath.exists()) {
			
			Uri fileUri = Uri.fromFile(filePath);
			Bitmap bm = ImageLoader.getInstance().loadImageSync(fileUri.toString(), displayOption);
			if (callback != null)
				callback.onReceivedBitmap(bm , true , fileUri);
		}
		else
		{
			ImageLoader.getInstance().loadImage(url,
					displayOption,
					new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// On failure the callback gets a null bitmap and the parsed network URL.
					if (callback != null)
						callback.onReceivedBitmap(null , false , uri);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					
					try {
						// The write is skipped if the file already exists, so an existing copy is
						// kept as it is.
						if (!filePath.exists()) {
							filePath.createNewFile();
							
							OutputStream os = new FileOutputStream(filePath);
							// The format follows the URI's suffix: jpg or jpeg gives JPEG at
							// quality 100, and png gives PNG. Any other suffix writes nothing, so
							// the new empty file has length 0 and is deleted just below.
							if (imageUri.endsWith("jpg") || imageUri.endsWith("jpeg") ) {
								loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, os);
							}
							else if (imageUri.endsWith("png")) {
								loadedImage.compress(Bitmap.CompressFormat.PNG, 100, os);
							}
							os.close();
							if (filePath.length() == 0)
								filePath.delete();
						}
					} catch (IOException e) {
						e.printStackTrace();
						// On a write error the partial file is removed.
						filePath.delete();
					}
					
					// The callback runs after the save attempt, whether or not the write
					// succeeded.
					if (callback != null)
						callback.onReceivedBitmap(loadedImage , false, uri);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
			
		}
	}
	
	/**
	 * The file name comes from the URL's last path segment, the same rule checkFileFromUrl uses.
	 */
	public static Bitmap bitmapFromFileWithUrl(Context ctx , File rootPath , String url){
		Uri uri = Uri.parse(url);
		final String filename = uri.getLastPathSegment();
		
		return bitmapFromFile(ctx, rootPath, filename);
	}
	
	/**
	 * An existing file in rootPath is loaded synchronously with memory-only caching. If the file
	 * is missing and a context is given, JKImageUtil.getBitmapFromAsset is called with the asset
	 * name and the file's absolute path. A missing file with a null context returns null.
	 */
	public static Bitmap bitmapFromFile(Context ctx , File rootPath , String fileName){
		DisplayImageOptions displayOption = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(false)
		.build();

		Bitmap bm = null;
		File filePath = new File(rootPath, fileName);

		if (filePath.exists()) {
			Uri fileUri = Uri.fromFile(filePath);
			fileUri.getQuery();

			bm = ImageLoader.getInstance().loadImageSync(fileUri.toString(), displayOption);
		}
		else
		{
			if (ctx != null) { 
				bm = JKImageUtil.getBitmapFromAsset(ctx , fileName, filePath.getAbsolutePath() , true);
			}
		}
		
		return bm;
	}

	/**
	 * The bitmap is resized to the view's width as read when loading completes, so the result
	 * depends on the view having been laid out by then.
	 */
	public static void displayFitWidth(String url, ImageView view, DisplayImageOptions opt) {
		ImageLoader.getInstance().displayImage(url, view, opt, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
				if (loadedImage != null && view instanceof ImageView) {
					((ImageView)view).setImageBitmap(JKImageUtil.resizeBitmap(loadedImage, view.getWidth(), true));
				}
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
	}
}
