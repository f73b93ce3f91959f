/*
 * Shows one notice title at a time in the first child TextView and slides to the next title every
 * mAnimationTime milliseconds. Each entry in mTitles is either a String or, when wider than the
 * view, an ArrayList of its pieces, and mLinkes holds each link at the same index. startAnimation
 * posts a repeating runnable that calls moveNextTitle. That method advances mCurrentIndex and
 * mSubIndex, adds a new TextView below the current one and slides both. When the slide ends,
 * content_tv is swapped to the new view. A layout change re-splits every title for the new width
 * and restarts at the first entry.
 */
package kr.co.telrira.redss.app.custom;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rolling notice board. The first child must be a TextView; titles wider than it
 * are split into several lines that are shown one after another.
 */
public class JKNoticeBoardLayout extends FrameLayout {

	TextView content_tv;

	/**
	 * Elements are a String or an ArrayList<String> of pieces, kept index-aligned with mLinkes.
	 */
	ArrayList<Object> mTitles = new ArrayList<Object>();
	ArrayList<String> mLinkes = new ArrayList<String>();
	String mCurrentLink = "";
	/**
	 * mCurrentIndex indexes mTitles; mSubIndex indexes the pieces of a split entry and stays 0 for
	 * plain strings.
	 */
	int mCurrentIndex = 0;
	int mSubIndex = 0;
	
	/**
	 * Delay in milliseconds between title changes; the 1000 ms slide in startAnimation(View, View)
	 * runs inside this gap.
	 */
	long mAnimationTime = 5000L;
	
	public JKNoticeBoardLayout(Context context) {
		super(context);
		setClipChildren(true);
	}

	public JKNoticeBoardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClipChildren(true);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// content_tv is taken from child 0 here, and every other method reads it, so a missing or
		// non-TextView child is rejected at once.
		if(getChildCount() <= 0) {
			throw new AssertionError("no child view!!! define TextView");
		}
		View v = getChildAt(0);
		if(v instanceof TextView) {
			content_tv = (TextView) v;
			content_tv.setSingleLine(true);
		} else {
			throw new AssertionError("define TextView");
		}
		
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Piece widths depend on the view width, so titles are re-split only when bounds change.
		if(changed) {
			updateContentMeasure();
		}
		
	}
	
	/**
	 * Non-null while the rotation runs; isAnimation and the check inside run both rely on it.
	 */
	Runnable mAniRunnable = null;
	
	public void startAnimation() {
		stopAnimation();
		
		content_tv.setText(getCurrentTitle());
		
		mAniRunnable = new Runnable() {
			@Override
			public void run() {
				if(mAniRunnable != null) {
					// moveNextTitle returns false for no titles or a single unsplit title, which
					// ends the rotation.
					if(moveNextTitle()) {
						postDelayed(mAniRunnable, mAnimationTime);
					} else {
						stopAnimation();
					}
					
				}
			}
		};
		
		postDelayed(mAniRunnable, mAnimationTime);
	}
	
	public void stopAnimation() {
		if(mAniRunnable != null) {
			removeCallbacks(mAniRunnable);
			mAniRunnable = null;
		}
	}
	
	public boolean isAnimation() {
		return mAniRunnable != null;
	}
	
	public void addContent(String content, String link) {
		if(link == null) link = "";
		
		// measureTitle returns an empty list before content_tv is set or while its inner width is
		// 0, so the whole string is stored; onLayout splits it later.
		ArrayList<String> divideContents = measureTitle(content);
		if(divideContents.size() > 1) {
			mTitles.add(divideContents);
		} else {
			mTitles.add(content);
		}
		
		mLinkes.add(link);
		
		// While rotating, the next tick shows the text, so it is set directly only when idle.
		if(!isAnimation()) content_tv.setText(getCurrentTitle());
	}
	
	public void addContent(int index, String content, String link) {
		// A negative index is ignored and a too-large one appends; unlike the other overload, the
		// visible text is not refreshed and mCurrentIndex is not shifted.
		if(index < 0) return;
		if(index > mTitles.size()) index = mTitles.size();
		
		if(link == null) link = "";
		
		ArrayList<String> divideContents = measureTitle(content);
		if(divideContents.size() > 1) {
			mTitles.add(index, divideContents);
		} else {
			mTitles.add(index, content);
		}
		
		mLinkes.add(index, link);
	}
	
	public void remove(int index) {
		if(index >= mTitles.size() || index < 0) return;
		
		mTitles.remove(index);
		mLinkes.remove(index);
		
		// Keeps mCurrentIndex on the same entry after a removal before it; removing the current
		// entry restarts its pieces; running past the end wraps to 0.
		if(index < mCurrentIndex) mCurrentIndex--;
		else if(index == mCurrentIndex) mSubIndex = 0;
		if(mCurrentIndex >= mTitles.size()) {
			mCurrentIndex = 0;
			mSubIndex = 0;
		}
	}
	
	public void removeAll() {
		mTitles.clear();
		mLinkes.clear();
		mCurrentIndex = 0;
		mSubIndex = 0;
	}
	
	private void updateContentMeasure() {
		// Each split entry is joined back into its full text and re-split with the current width,
		// so a wider view can merge pieces again.
		ArrayList<Object> temp = new ArrayList<Object>();
		
		for(Object o : mTitles) {
			String content = "";
			if(o instanceof ArrayList) {
				@SuppressWarnings("unchecked")
				ArrayList<String> sub = (ArrayList<String>) o;
				
				for(String str : sub) {
					content += str;
				}
			} else {
				content = (String) o;
			}
			
			
			ArrayList<String> divideContents = measureTitle(content);
			
			if(divideContents.size() > 1) {
				temp.add(divideContents);
			} else {
				temp.add(content);
			}
		}
		
		// The old split positions are no longer valid, so the rotation restarts at the first
		// entry.
		mTitles = temp;
		mCurrentIndex = 0;
		mSubIndex = 0;
		content_tv.setText(getCurrentTitle());
	}
	
	// Splits the title into pieces that each fit into the text view's inner width.
	private ArrayList<String> measureTitle(String title) {
		// Empty until content_tv exists and its width minus horizontal padding is positive.
		ArrayList<String> array = new ArrayList<String>();
		if(content_tv == null) return array;
		
		Paint p = content_tv.getPaint();
		
		int mWidth = content_tv.getWidth();
		int available = mWidth - content_tv.getPaddingLeft() - content_tv.getPaddingRight();

		if(available > 0) {
			StringBuffer originText = new StringBuffer(title);
			StringBuffer restText = new StringBuffer();
	
			// Moves the last character of originText to the front of restText until it fits, then
			// emits it and continues with the rest. Example: a width of 100 and five 30-px
			// characters "ABCDE" give 150, then 120, then 90 for "ABC", which is emitted; "DE" at
			// 60 follows, giving ["ABC","DE"]. Because of the length >= 2 check, a single
			// character wider than the width is emitted alone, so the loop always shrinks. An
			// empty title yields [""].
			do {
				float width = p.measureText(originText.toString());
				if(width > available && originText.length() >= 2) {
					restText.insert(0, originText.substring(originText.length() - 1));
					originText.deleteCharAt(originText.length() - 1);
				} else {
					array.add(originText.toString());
					originText = new StringBuffer(restText);
					restText = new StringBuffer();
				}
			} while(originText.length() > 0);
		}
		
		return array;
	}
	
	private boolean moveNextTitle() {
		if(mTitles.size() == 0) return false; // no title
		if(mTitles.size() == 1 && mTitles.get(0) instanceof String) return false; // same title
		
		increaseIndex();
		
		// Null only when mTitles is empty, which the checks above already exclude.
		String title = getCurrentTitle();
		
		if(title != null) {
			TextView nextTitle = createTextView(title);
			
			// The new view takes the current view's height so both occupy the same slot while
			// sliding.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					content_tv.getHeight());

			addView(nextTitle, lp);
			startAnimation(content_tv, nextTitle);
			
			return true;
		}
		
		return false;
	}
	
	private void startAnimation(final View first, final View second) {
		
		// Slide length in milliseconds, shorter than mAnimationTime so a slide ends before the
		// next tick.
		final long aniTime = 1000L;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			   // The old view moves up to y = -height and is removed at the end. The new view
			   // starts at y = height and moves to 0, then becomes content_tv for the next tick
			   // and for onLayout.
			   first.animate().y(-first.getHeight()).setDuration(aniTime).setListener(new SimpleAnimatorListener() {
					@Override
					public void onAnimationEnd(Animator animation) {
						removeView(first);
					}
				}).start();
			
			   second.setY(first.getHeight());
			   
			   second.animate().y(0f).setDuration(aniTime).setListener(new SimpleAnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					content_tv = (TextView) second;
				}
			}).start();
		} else {
			// Below API 14 the views cross-fade in place instead of sliding.
			AlphaAnimation startAni = new AlphaAnimation(1.0f, 0.0f);
			startAni.setDuration(aniTime);
			startAni.setAnimationListener(new SimpleAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					removeView(first);
				}
			});
			first.startAnimation(startAni);
			
			AlphaAnimation endAni = new AlphaAnimation(0.0f, 1.0f);
			endAni.setDuration(aniTime);
			endAni.setAnimationListener(new SimpleAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					content_tv = (TextView) second;
				}
			});
			second.startAnimation(endAni);
			
		}
			
	}
	
	private String getCurrentTitle() {
		String result = null;
		
		if(mTitles.size() == 0) return null;
		
		// Relies on mCurrentIndex being in range, which remove, removeAll and increaseIndex
		// maintain.
		Object current = mTitles.get(mCurrentIndex);
		
		if(current instanceof ArrayList) {
			@SuppressWarnings("unchecked")
			ArrayList<String> array = (ArrayList<String>) current;
			
			if(array.size() == 0) {
				// An empty piece list is dropped and the lookup retried; each retry removes one
				// entry, so the recursion ends.
				remove(mCurrentIndex);
				result = getCurrentTitle();
			} else {
				result = array.get(mSubIndex);
			}
		} else {
			result = (String) current;
		}
		
		return result;
	}
	
	private void increaseIndex() {
		Object current = mTitles.get(mCurrentIndex);
		
		if(current instanceof ArrayList) {
			@SuppressWarnings("unchecked")
			ArrayList<String> array = (ArrayList<String>) current;
			// Example: an entry of 3 pieces at mSubIndex 2 becomes 3, which is not below the size,
			// so control falls through to the next entry with mSubIndex 0.
			mSubIndex++;
			
			if(array.size() > mSubIndex) return;
		}
		
		// move next
		mCurrentIndex++;
		if(mTitles.size() <= mCurrentIndex) mCurrentIndex = 0;
		mSubIndex = 0;
	}
	
	private TextView createTextView(String title) {
		TextView textView = new TextView(getContext());
		// getTextSize returns pixels, so the unit must be COMPLEX_UNIT_PX to copy the size
		// exactly.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, content_tv.getTextSize());
		textView.setTextColor(content_tv.getTextColors());
		textView.setSingleLine(true);
		textView.setText(title);
		textView.setGravity(content_tv.getGravity());
		textView.setPadding(content_tv.getPaddingLeft(), content_tv.getPaddingTop(), 
								content_tv.getPaddingRight(), content_tv.getPaddingBottom());
		
		return textView;
	}
}
