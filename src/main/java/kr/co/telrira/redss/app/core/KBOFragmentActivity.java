/*
 * Fragment-based counterpart of the base activity. It finishes itself in onCreate and onResume
 * when the static validity flag is not set, and it stops the application's transition timer on
 * resume and starts it on pause. It also delivers a registered activity result callback once.
 */
package kr.co.telrira.redss.app.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import kr.co.telrira.redss.app.KBOApplication;
import kr.co.telrira.redss.app.scene.MainActivity;

public class KBOFragmentActivity extends FragmentActivity {
	/**
	 * Single listener; setting a new one replaces the last.
	 */
	private OnReceivedActivityResult mReceivedActivityResult;

	public void setOnReceivedActivityResult(OnReceivedActivityResult callback) {
		mReceivedActivityResult = callback;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//메인액티비티가 없어졌다면 현재 액티비티도 없애버린다.
		if(!ActivityValidateCheck.isValidate()) {
			if(invalidatedActivity()){ 
				// Calling super.finish() skips any finish override in a subclass.
				super.finish();
			}
		}
	}
	
	@Override
	protected void onResume() {
		// The timer is stopped first, even when the check below then finishes this activity.
		KBOApplication app = (KBOApplication)getApplication();
		//Here we get our Application class
		app.stopActivityTransitionTimer();

		//메인액티비티가 없어졌다면 현재 액티비티도 없애버린다.
		if(!ActivityValidateCheck.isValidate()) { 
			if(invalidatedActivity()){ 
				super.finish();
			}
		}
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		//Here we get our Application class
		KBOApplication app = (KBOApplication)getApplication();
		
		// The timer runs between this pause and the next resume of any activity built on these
		// bases.
		app.startActivityTransitionTimer();
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(mReceivedActivityResult!=null) {
			mReceivedActivityResult.onReceivedActivityResult(requestCode, resultCode, data);
			// Cleared after one use, so each result callback must be set again.
			mReceivedActivityResult = null;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		try {
			// Any exception from the framework teardown is printed and swallowed.
			super.onDestroy();			
		} catch(Exception e) {
			//종료 중 발생한 예외는 로그만 출력한다
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true after closing every activity; an override returning false keeps this one open.
	 */
	protected boolean invalidatedActivity() {	
		MainActivity.closeAllActivity(this);
		return true;
	}

}
