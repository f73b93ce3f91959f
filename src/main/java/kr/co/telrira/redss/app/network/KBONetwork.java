/*
 * Builds requests on top of KBOProtocol and keeps the AsyncHttpClient returned by send so that
 * cancel can stop its requests. blockRequest turns on the indicator before returning, and
 * nonBlockNetwork does not. downloadImageFile loads an image through the shared ImageLoader and,
 * on success, writes it as a JPEG to the given file, then reports status 200 without an error. A
 * cancelled load reports status 0. A failed load issues a plain GET to learn the status code: 404
 * maps to an expired-image message and any other code to a generic failure, and both are reported
 * as failures.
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

public class KBONetwork extends KBOProtocol {

	public static KBONetwork blockRequest(Context ctx) {
		KBONetwork net = new KBONetwork();
		net.activeIndicator(ctx);
		return net;
	}

	public static KBONetwork nonBlockNetwork() {
		KBONetwork net = new KBONetwork();
		return net;
	}

	AsyncHttpClient mHttpClient;

	/**
	 * Nothing happens if no request has been sent yet, because mHttpClient is still null.
	 */
	@Override
	public void cancel() {
		if (mHttpClient != null) {
			mHttpClient.cancelAllRequests(true);
		}
	}

	@Override
	public void createdNetworkContent(final JKNetwork.NetworkContent request) {
		super.createdNetworkContent(request);
		// The client is kept so that a later cancel can stop all of its requests.
		mHttpClient = send(request);
		Log.v("KBOHttp", "request param : " + request.mParams);
	}

	public void downloadImageFile(String url, final File filePath, final KBOHttpResponseHandler handler) {

		ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String s, View view) {

			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {

				AsyncHttpClient httpClient = new AsyncHttpClient();
				// This request only recovers a status code. Its error argument is always replaced,
				// and the result is always passed on as a failure.
				httpClient.get(JKNetwork.serverUrl(s), new KBOHttpResponseHandler() {
					@Override
					public void onResult(int statusCode, Throwable error, boolean fail) {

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
			public void onLoadingCancelled(String s, View view) {

				handler.requestCallResult(handler, 0, new Throwable("이미지 로딩을 취소하였습니다."), true);
			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {
				try {
					// An existing file is deleted and recreated, so the image replaces it rather
					// than being appended.
					if (filePath.exists()) { /** file exist */
						filePath.delete();
					}
					filePath.createNewFile();

					FileOutputStream filestream = new FileOutputStream(filePath);
					try {
						// The bitmap is always written as JPEG at quality 100, whatever format it
						// was loaded from.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, filestream);
					} finally {
						filestream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.requestCallResult(handler, 0, new Throwable("이미지 로딩에 실패하였습니다."), true);

					// Returning here stops the success callback below from firing after a failure
					// has been reported.
					return;
				}

				handler.requestCallResult(handler, 200, null, false);
			}
		});
	}
}
