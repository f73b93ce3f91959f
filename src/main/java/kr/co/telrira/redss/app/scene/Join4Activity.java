package kr.co.telrira.redss.app.scene;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.core.KBOActivity;

/**
 * Last join step, shown after a successful signup: login_tv leads to the login screen.
 */
public class Join4Activity extends KBOActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join4);

		findViewById(R.id.login_tv).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_tv:
			// Reuses the login screen the join was started from, or opens one (join from the
			// tutorial).
			Intent intent = new Intent(this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
			break;
		}
	}
}
