/*
 * Displays one image, given as the "image_url" extra, in a zoomable view and acts as a confirm
 * step. The send button returns RESULT_OK, which AlbumActivity takes as choosing the image. A
 * single tap finishes without setting a result, so the caller sees RESULT_CANCELED. A loading
 * indicator covers the load and is hidden whether the load completes, fails or is cancelled.
 */
package kr.co.telrira.redss.app.scene;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.core.KBOActivity;
import kr.co.telrira.redss.app.util.JKIndicator;

public class AlbumImageViewActivity extends KBOActivity implements View.OnClickListener {
	
	public ImageViewTouch mMain_iv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_albumimageview);
		
		findViewById(R.id.send_bt).setOnClickListener(this);
		
    	mMain_iv = (ImageViewTouch) findViewById(R.id.main_iv);
    	mMain_iv.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
			
			@Override
			public void onSingleTapConfirmed() {
				finish();
			}
		});
    	
    	String imageUrl = getIntent().getStringExtra("image_url");
		// Without the extra, nothing is loaded, no indicator is shown and the view stays empty.
		if (imageUrl != null) {
			JKIndicator.showDialog(this);
			ImageLoader.getInstance().displayImage(imageUrl, mMain_iv, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					JKIndicator.hideDialog();
				}

				@Override
				public void onLoadingComplete(
						String imageUri, View view,	Bitmap loadedImage) {
					JKIndicator.hideDialog();
					// Fit-to-screen is applied once the bitmap is in place, so the whole image
					// shows before any zoom.
					mMain_iv.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					JKIndicator.hideDialog();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		
		setResult(RESULT_OK);
		finish();
	}

}
