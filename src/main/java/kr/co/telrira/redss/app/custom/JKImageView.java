/*
 * Image view that can keep its height at a fixed ratio of its width, taken from its first
 * styleable attribute; a ratio of 0 or less leaves sizing alone.
 */
package kr.co.telrira.redss.app.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import kr.co.telrira.redss.app.R;

public class JKImageView extends ImageView {
	
	private float mWidthbaseRatio = 0.0f;

	public JKImageView(Context context) {
		super(context);
	}

	public JKImageView(Context context, AttributeSet attri, int defStyle) {
		super(context, attri, defStyle);
		
		
		// get layout from attributes
		TypedArray typea = context.obtainStyledAttributes(attri, R.styleable.JKImageView);
		mWidthbaseRatio = typea.getFloat(0, mWidthbaseRatio);
		typea.recycle();
	}

	public JKImageView(Context context, AttributeSet attri) {
		this(context, attri, 0);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if (changed && mWidthbaseRatio > 0.0f) {
			int width = right - left; 
			int height = bottom - top;
			// A width of 200 px with ratio 0.75 gives a height of 150. The new height is posted so
			// it applies after this layout pass, not during it.
			final int adjustRatioHeight = Math.round(width * mWidthbaseRatio);
			if (height != adjustRatioHeight) {
				post(new Runnable() {
					@Override
					public void run() {
						ViewGroup.LayoutParams params = getLayoutParams();
						params.height = adjustRatioHeight;
						setLayoutParams(params);
					}
				});
			}
		}
		super.onLayout(changed, left, top, right, bottom);
	}
}
