/*
 * Horizontal scroll view that fills its first child ViewGroup with every view from a
 * JKListAdapter. It can scroll so that a given item sits near the middle of the screen.
 */
package kr.co.telrira.redss.app.custom;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import kr.co.telrira.redss.app.adapter.core.JKListAdapter;

public class SHHorizontalScrollView extends HorizontalScrollView{

	Context context;

	public SHHorizontalScrollView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
	}

	public void setAdapter(Context context, JKListAdapter mAdapter){
		fillViewWithAdapter(mAdapter);
	}

	private void fillViewWithAdapter(JKListAdapter mAdapter){
		// Needs a first child to act as the container. All views are rebuilt with a null
		// convertView each time, so nothing is recycled.
		if(getChildCount() == 0 || mAdapter == null) return;

		ViewGroup lm = (ViewGroup) getChildAt(0);
		lm.removeAllViews();

		for(int i=0;i< mAdapter.getCount(); ++i)
			lm.addView(mAdapter.getView(i, null, lm));
	}

	// Scrolls so that the item at the given index ends up around the middle of the screen.
	public void ScrollTo(final Context context, final int index){


		// Posted so it runs after layout, when cell widths are known.
		post( new Runnable(){
			@SuppressWarnings("deprecation")
			public void run(){

				// context must be an Activity; it supplies the display width, which stands in for
				// the view width.
				DisplayMetrics metrics = new DisplayMetrics();

				((Activity) context).getWindowManager().getDefaultDisplay().getMetrics( metrics ); 
				int contact_width = metrics.widthPixels;

				ViewGroup listContainer = (ViewGroup) getChildAt(0);
				// Every cell is assumed to be as wide as the first one.
				int cellWidth = listContainer.getChildAt(0).getWidth() ;
				int viewWidth = contact_width;

				int rightBorder = cellWidth * index;

				int x = 0;
				// Example: with a 1080-px screen, 200-px cells and index 4, rightBorder is 800,
				// which is above 540, so x = 800 - 540 - 100 = 160. With index 2, rightBorder is
				// 400, so x stays 0.
				if(rightBorder > viewWidth/2){
					x = (int)(rightBorder - viewWidth/2 - (cellWidth*0.5 ));
				}

				scrollTo(x, 0);
			}
		});
	}
}
