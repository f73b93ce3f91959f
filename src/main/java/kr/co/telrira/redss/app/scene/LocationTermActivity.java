/*
 * Shows a location terms page on WebActivity, which takes its layout from getLayoutResID.
 * Declining or closing finishes the page without setting a result. Agreeing sends the agreement
 * for the current user ID, and on success records it in UserInformation, returns RESULT_OK and
 * closes.
 */
package kr.co.telrira.redss.app.scene;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.network.old.KBOHttpResponseHandler_old;
import kr.co.telrira.redss.app.network.old.KBONetwork_old;
import kr.co.telrira.redss.app.util.Utils;

public class LocationTermActivity extends WebActivity implements View.OnClickListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView)findViewById(R.id.popup_title_tv)).setText(R.string.term_title);		
		findViewById(R.id.popup_close_ib).setOnClickListener(this);	
		findViewById(R.id.noagree_bt).setOnClickListener(this);	
		findViewById(R.id.agree_bt).setOnClickListener(this);	
	}
	
	@Override
	public int getLayoutResID() {
		return R.layout.activity_location_term;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.noagree_bt:
		case R.id.popup_close_ib:
			finish();
			break;
		case R.id.agree_bt:
			// This uses the blocking network call from the older network package.
			KBONetwork_old.blockNetwork(this).setLocationTermAgree(UserInformation.getInstance().getUserID(), new KBOHttpResponseHandler_old(true) {
				@Override
				public void onResult(int statusCode, Throwable errorCause,
						boolean fail) {
					// On failure the page stays open and shows the error, so the user can try
					// again.
					if(!fail)	{						
						UserInformation.getInstance().setAgreeLocationTerm(true);
						setResult(RESULT_OK);
						finish();
					} else {
						Utils.noticeDialog(LocationTermActivity.this, errorCause.getMessage());
					}
				}
			});
			break;
		}
	}

}
