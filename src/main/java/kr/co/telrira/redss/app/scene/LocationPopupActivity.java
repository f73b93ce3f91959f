/*
 * Opens the activity_location layout as a popup titled with the location_title string; the only
 * click it handles is the close button, which finishes it.
 */
package kr.co.telrira.redss.app.scene;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.adapter.MainViewPagerAdapter;
import kr.co.telrira.redss.app.core.KBOFragmentActivity;
import kr.co.telrira.redss.app.custom.KBOViewPager;

public class LocationPopupActivity extends KBOFragmentActivity implements View.OnClickListener {
	private MainViewPagerAdapter mPagerAdapter;
	private KBOViewPager mViewPager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		((TextView)findViewById(R.id.popup_title_tv)).setText(getString(R.string.location_title));
		findViewById(R.id.popup_close_ib).setOnClickListener(this);	
	}

	@Override
	public void onClick(View view) {
		// Any other view id falls through with no effect.
		switch(view.getId()){
		case R.id.popup_close_ib: {
			finish();
			break;
		}
		}
	}
}
