/*
 * Sends each request built by its parent protocol class as soon as it is created, and keeps the
 * client so the request can be cancelled. It also downloads an image into a local JPEG file.
 * blockRequest additionally calls activeIndicator with the context; nonBlockNetwork does not.
 * Every outcome of the image download is reported to the given handler through requestCallResult,
 * together with a fail flag.
 */
package kr.co.telrira.redss.app.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;

import kr.co.telrira.redss.app.network.core.JKNetwork;

public class MARKETNetwork extends MARKETProtocol
{

	/**
	 * Holds the client returned by the latest send. Each new request replaces it, so cancel
	 * reaches only requests on that last client.
	 */
	AsyncHttpClient mHttpClient;

	/**
	 * Calls activeIndicator with the context before returning, so it has run before the caller
	 * builds any request.
	 */
	public static MARKETNetwork blockRequest(Context ctx)
	{
		MARKETNetwork net = new MARKETNetwork();
		net.activeIndicator(ctx);
		return net;
	}

	public static MARKETNetwork nonBlockNetwork()
	{
		MARKETNetwork net = new MARKETNetwork();
		return net;
	}

	@Override
	public void cancel()
	{
		if (mHttpClient != null) {
			mHttpClient.cancelAllRequests(true);
		}
	}

	@Override
	public void createdNetworkContent(NetworkContent content)
	{
		super.createdNetworkContent(content);

		// super runs first, so the parent's handling of the content is finished before send; the
		// parameters are logged after sending.
		mHttpClient = send(content);

		Log.v("KBOHttp", "request param : " + content.mParams);
	}

	public void downloadImageFile(String uri, final File filePath, final KBOHttpResponseHandler handler)
	{
		ImageLoader.getInstance().loadImage(uri, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view)
			{
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason)
			{
				// Request the image again to pick an error message from the HTTP status
				AsyncHttpClient client = new AsyncHttpClient();
				client.get(JKNetwork.serverUrl(imageUri), new KBOHttpResponseHandler() {
					@Override
					public void onResult(int statusCode, Throwable throwable, boolean fail)
					{
						Throwable error = null;

						// A 404 gets its own message, and every other status gets the generic
						// failure message, even a success on this second request. Both cases
						// report fail as true.
						if (statusCode == 404) {
							error = new Throwable("서버 보관 기간이 지나 삭제된 이미지 입니다.");
						} else {
							error = new Throwable("이미지 로딩에 실패하였습니다.");
						}

						handler.requestCallResult(handler, statusCode, error, true);
					}
				});
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view)
			{
				// Cancellation reports status 0 with fail set, like a failed file write below.
				handler.requestCallResult(handler, 0, new Throwable("이미지 로딩을 취소하였습니다."), true);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			{
				try {
					// An existing file is deleted and recreated so the JPEG, written at quality
					// 100, replaces the old content. The stream is closed in finally even if
					// compress throws.
					if (filePath.exists()) {
						filePath.delete();
					}

					filePath.createNewFile();

					FileOutputStream filestream = new FileOutputStream(filePath);
					try {
						loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, filestream);
					} finally {
						filestream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.requestCallResult(handler, 0, new Throwable("이미지 로딩에 실패하였습니다."), true);

					// Returning here stops the success callback below from also firing after a
					// failure has been reported with status 0.
					return;
				}

				handler.requestCallResult(handler, 200, null, false);
			}
		});
	}
}
