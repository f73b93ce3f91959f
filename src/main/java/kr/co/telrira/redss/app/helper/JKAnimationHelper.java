/*
 * Shows or hides a view by setting VISIBLE or GONE directly, and does nothing for a null view or
 * one already in that state; both width branches make the same call.
 */
package kr.co.telrira.redss.app.helper;

import android.view.View;

public class JKAnimationHelper {
	
	public static void visibleAnimation(View view)
	{
		if (view != null)
		if (view.getVisibility() != View.VISIBLE)
		{
			if (view.getWidth() <= 0) {
				view.setVisibility(View.VISIBLE);
			}
			else
			{
				view.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public static void goneAnimation(View view)
	{
		if (view != null) 
		if (view.getVisibility() != View.GONE)
		{
			if (view.getWidth() <= 0) {
				view.setVisibility(View.GONE);
			}
			else
			{
				view.setVisibility(View.GONE);
			}
		}
	}
}
