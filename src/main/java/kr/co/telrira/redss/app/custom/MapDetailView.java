/*
 * Bottom panel that holds a KBOMapData and a change callback. show adds it to a parent and slides
 * the parent up from the panel's layout height. close slides the parent down by its own height,
 * removes the panel and then calls the OnRemovedView listener. An optional parentLayout moves the
 * opposite way. On API 11 and up, ObjectAnimator changes translationY; below that,
 * TranslateAnimation is used and parentLayout's bottomMargin is adjusted.
 */
package kr.co.telrira.redss.app.custom;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import kr.co.telrira.redss.app.data.KBOMapData;

public class MapDetailView extends LinearLayout {

	
	KBOMapData mCurrentData;
	
	public interface OnMapDetailViewDataChanged {
		public void onMapDataChanged(KBOMapData changedMapData);
	}
	
	public interface OnRemovedView {
		public void onRemoved();
	}
	
	public OnMapDetailViewDataChanged mDataChanged;
	
	public MapDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MapDetailView(Context context) {
		super(context);
	}
	
	/**
	 * Only stores the values; the callback runs when callDataChanged is called.
	 */
	public void updateData(KBOMapData data, OnMapDetailViewDataChanged dataChanged) {
		this.mCurrentData = data;
		this.mDataChanged = dataChanged;
	}
	
	public KBOMapData getCurrentData() {
		return mCurrentData;
	}
	
	public void callDataChanged() {
		if(mDataChanged != null) { 
			mDataChanged.onMapDataChanged(mCurrentData);
		}
	}
	
	public boolean enableUsingData(KBOMapData data) {
		// Returns false in this class for any data.
		return false;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void show(final ViewGroup parent, LinearLayout parentLayout) {
		final int MOVE_TIME = 300;
		
		// The panel is added first so getLayoutParams below is non-null.
		parent.addView(this);
		
		if (Build.VERSION.SDK_INT >= 11) {
			// The parent, not the panel, is translated: it starts shifted down by the panel height
			// and ends at 0.
			ObjectAnimator animation = 
					ObjectAnimator.ofFloat(parent, "translationY", getLayoutParams().height, 0);
			animation.setDuration(MOVE_TIME);
			animation.start();
			
			if(parentLayout != null) {
				// parentLayout ends at -height and keeps that translation until close animates it
				// back.
				ObjectAnimator ani2 = 
						ObjectAnimator.ofFloat(parentLayout, "translationY", 0, -getLayoutParams().height);
				ani2.setDuration(MOVE_TIME);
				ani2.start();
			}
		} else {
			// View animations do not move the real layout. So the margin change sets the final
			// position, and the animation only shows the slide; fillAfter holds its end state.
			TranslateAnimation ani = new TranslateAnimation(0, 0, getLayoutParams().height, 0);
			ani.setDuration(MOVE_TIME);
			parent.startAnimation(ani);
			
			if(parentLayout != null) {
				// LayoutParams here is LinearLayout.LayoutParams, so parentLayout must sit in a
				// LinearLayout.
				LayoutParams layoutParam = (LayoutParams) parentLayout.getLayoutParams();
				layoutParam.bottomMargin += getLayoutParams().height;
				parentLayout.setLayoutParams(layoutParam);
				
				ani = new TranslateAnimation(0, 0, getLayoutParams().height, 0);
				ani.setDuration(MOVE_TIME);
				ani.setFillAfter(true);
				parentLayout.startAnimation(ani);
			}
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void close(final ViewGroup parent, LinearLayout parentLayout, final OnRemovedView listener) {
		final int MOVE_TIME = 300;
		
		if (Build.VERSION.SDK_INT >= 11) {
			// Slides by the parent's current height rather than the panel's layout height used in
			// show.
			ObjectAnimator animation = 
					ObjectAnimator.ofFloat(parent, "translationY", 0, parent.getHeight());
			animation.setDuration(MOVE_TIME);
			animation.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				
				// The panel is removed only after the slide, and the listener runs after removal.
				@Override
				public void onAnimationEnd(Animator animation) {
					parent.removeView(MapDetailView.this);
					if(listener != null){
						listener.onRemoved();
					}
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			animation.start();
			
			if(parentLayout != null) {
				ObjectAnimator ani2 = 
						ObjectAnimator.ofFloat(parentLayout, "translationY", -parent.getHeight(), 0);
				ani2.setDuration(MOVE_TIME);
				ani2.start();
			}
			
		
		} else {
			TranslateAnimation ani = new TranslateAnimation(0, 0, 0, parent.getHeight());
			ani.setDuration(MOVE_TIME);
			ani.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					parent.removeView(MapDetailView.this);
					
					if(listener != null){
						listener.onRemoved();
					}
				}
			});
			parent.startAnimation(ani);
			
			if(parentLayout != null) {
				LayoutParams layoutParam = (LayoutParams) parentLayout.getLayoutParams();
				// Takes back the margin that show added, measured by the parent's height here.
				layoutParam.bottomMargin -= parent.getHeight();
				parentLayout.setLayoutParams(layoutParam);
				
				ani = new TranslateAnimation(0, 0, -parent.getHeight(), 0);
				ani.setDuration(MOVE_TIME);
				parentLayout.startAnimation(ani);
			}
		}
	}
}
