/*
 * ViewPager with just the two standard constructors, for creation in code or from XML.
 */
package kr.co.telrira.redss.app.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class KBOViewPager extends ViewPager {
	public KBOViewPager(Context context) {
		super(context);
	}

	public KBOViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
