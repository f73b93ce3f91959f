/*
 * Shows a small record popup whose two rows open the Sport2i record screens for players or for
 * teams, plus a close button.
 */
package kr.co.telrira.redss.app.scene;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.core.KBOActivity;
import kr.co.telrira.redss.app.util.Sport2i;

public class RecordPopupActivity extends KBOActivity implements View.OnClickListener
{
	RelativeLayout player_rl, team_rl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_popup);
		
		TextView title_tv = (TextView) findViewById(R.id.popup_title_tv);
		title_tv.setText(getString(R.string.record_title));
		
		findViewById(R.id.popup_close_ib).setOnClickListener(this);
		
		player_rl = (RelativeLayout) findViewById(R.id.record_player_rl);
		team_rl = (RelativeLayout) findViewById(R.id.record_team_rl);
		
		player_rl.setOnClickListener(this);
		team_rl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
		// Both rows call Sport2i with the "record" section and a "player" or "team" target; this
		// activity is not finished, so the popup stays open.
		case R.id.record_player_rl:
			Sport2i.sport2i(this, "record", "player");
			break;
		case R.id.record_team_rl:
			Sport2i.sport2i(this, "record", "team");
			break;
		case R.id.popup_close_ib:
			finish();
			break;

		default:
			break;
		}
	}
	
    
}
