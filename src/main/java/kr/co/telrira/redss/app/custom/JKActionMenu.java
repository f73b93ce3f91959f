/*
 * Drop-down menu panel that starts hidden and is shown or hidden with a vertical scale animation.
 * Its content comes from a layout resource given in code, in XML attributes or later through
 * setMenuLayout. An optional control button, named by id in the attributes, is found in the parent
 * on first show and kept selected while the menu is open.
 */
package kr.co.telrira.redss.app.custom;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import kr.co.telrira.redss.app.R;

public class JKActionMenu extends RelativeLayout {
	
	private View mMenuLayout;
	private View mControlButton;
	
	private final int CONTROL_ID = 0x00001000;
	/**
	 * Zero means no control button, so showMenu skips the lookup.
	 */
	private int mControlButtonID = 0;

	public JKActionMenu(Context ctx) {
		this(ctx, (AttributeSet) null);
	}

	public JKActionMenu(Context ctx, int menu_layout) {
		super(ctx);
		mMenuLayout = inflate(ctx, menu_layout, null);
		
		LayoutParams pm = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mMenuLayout.setLayoutParams(pm);
		addView(mMenuLayout);
		
		setVisibility(GONE);
	}

	public JKActionMenu(Context ctx, AttributeSet attr) {
		this(ctx, attr, 0);
	}

	public JKActionMenu(Context ctx, AttributeSet attr, int defStyle) {
		super(ctx, attr, defStyle);
		if(attr == null)
			return;
		
		// get layout from attributes
		TypedArray typea = ctx.obtainStyledAttributes(attr, R.styleable.JKActionMenu);
		// Index 0 is the menu layout and index 1 the control button id; a missing menu layout
		// throws.
		int menu_layout = typea.getResourceId(0, 0);
		mControlButtonID = typea.getResourceId(1, mControlButtonID);
		typea.recycle();
		if (menu_layout == 0)
			throw new IllegalStateException("action menu must have menu_layout");
		else {
			mMenuLayout = LayoutInflater.from(ctx).inflate(menu_layout, this, false);
			addView(mMenuLayout);
			setVisibility(GONE);
		}
	}
	
	public void setMenuLayout(int menuLayout) {
		if (mMenuLayout != null)
			removeView(mMenuLayout);
		mMenuLayout = LayoutInflater.from(getContext()).inflate(menuLayout, this, false);
		addView(mMenuLayout);
		
		setVisibility(GONE);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void showMenu() {
		// The button is looked up once and cached. It stays null if the parent is not a View or
		// has no child with that id.
		if(getParent() != null && mControlButtonID != 0 && mControlButton == null){
			ViewParent pr = getParent();
			if(pr instanceof View){
				mControlButton = ((View)pr).findViewById(mControlButtonID);
			}
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			// Scaling from 0 to 1 around a pivot at the top makes the menu grow downward over 300
			// ms.
			mMenuLayout.setScaleY(0);
			mMenuLayout.setPivotY(0);
			mMenuLayout.
			animate().
			setDuration(300).
			scaleY(1).
			setListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) { }

				@Override
				public void onAnimationRepeat(Animator animation) { }

				@Override
				public void onAnimationEnd(Animator animation) { }

				@Override
				public void onAnimationCancel(Animator animation) { }
			});
		}
		if(mControlButton != null)
			mControlButton.setSelected(true);
		
		setVisibility(VISIBLE);
	}
	
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void hideMenu() {
		if(mControlButton != null)
			mControlButton.setSelected(false);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			mMenuLayout.
			animate().
			setDuration(300).
			scaleY(0).
			setListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) { }
				
				@Override
				public void onAnimationRepeat(Animator animation) { }
				
				@Override
				public void onAnimationEnd(Animator animation) {
					setVisibility(GONE);
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					setVisibility(GONE);
				}
			});

		} else {
			// Below API 12 there is no animation, and the menu hides at once.
			setVisibility(GONE);
		}
	}
}
