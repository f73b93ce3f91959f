/*
 * Lets the user report a post or comment by picking one of three reasons and submitting. Tapping a
 * reason row calls checked, which marks that row and stores its position in checkedPos. Submit
 * refuses to send until a reason is chosen, then builds a ReportData from the intent's post,
 * comment and sub numbers plus a fixed reason text and posts it through MARKETNetwork.
 */
package kr.co.telrira.redss.app.scene;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.core.KBOActivity;
import kr.co.telrira.redss.app.data.ReportData;
import kr.co.telrira.redss.app.network.KBOHttpResponseHandler;
import kr.co.telrira.redss.app.network.MARKETNetwork;
import kr.co.telrira.redss.app.util.Utils;

public class ReportPopupActivity extends KBOActivity implements View.OnClickListener
{
	/**
	 * Check-icon ids in the same order as the three reason rows, so positions 0 to 2 index both.
	 */
	int[] reasoniv = {R.id.report_reason1, R.id.report_reason2, R.id.report_reason3};
	ImageView[] reason_iv;
	/**
	 * -1 means no reason has been picked yet.
	 */
	int checkedPos = -1;
	ReportData data;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_popup);
		
		TextView title_tv = (TextView) findViewById(R.id.popup_title_tv);
		title_tv.setText(getString(R.string.report_title));
		
		findViewById(R.id.popup_close_ib).setOnClickListener(this);
		
		findViewById(R.id.report_cancel).setOnClickListener(this);
		
		findViewById(R.id.report_reason_rl1).setOnClickListener(this);
		findViewById(R.id.report_reason_rl2).setOnClickListener(this);
		findViewById(R.id.report_reason_rl3).setOnClickListener(this);
		
		reason_iv = new ImageView[reasoniv.length];
		for (int i = 0; i < reasoniv.length; i++) 
		{
			reason_iv[i] = (ImageView) findViewById(reasoniv[i]);
		}
		
		findViewById(R.id.report_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
		case R.id.report_cancel:
		case R.id.popup_close_ib:
			finish();
			break;
		case R.id.report_reason_rl1:
			checked(0);
			break;
		case R.id.report_reason_rl2:
			checked(1);
			break;
		case R.id.report_reason_rl3:
			checked(2);
			break;
		case R.id.report_submit:
		{
			if(checkedPos == -1)
			{
				Utils.toast(this, "신고 사유를 선택해주세요.");
				break;
			}
			else
			{
				data = new ReportData();
				
				// Missing extras yield null fields, because getStringExtra returns null for absent
				// keys.
				data.setMain_idx(getIntent().getStringExtra("post_no"));
				data.setCmt_idx(getIntent().getStringExtra("comment_no"));
				data.setSub_idx(getIntent().getStringExtra("sub_no"));
				
				// The position picks the reason text: 0 promotional post, 1 abuse or slander, 2
				// other.
				if(checkedPos == 0)
				{
					data.setReason("부적절한 홍보 게시글");
				}
				else if(checkedPos == 1)
				{
					data.setReason("욕설 또는 비방하는 행위");
				}
				else if(checkedPos == 2)
				{
					data.setReason("기타");
				}
				
				MARKETNetwork.blockRequest(this).report(data, new KBOHttpResponseHandler() {
					
					@Override
					public void onResult(int statusCode, Throwable throwable, boolean fail) 
					{
						// On failure the popup stays open with the error, so the user can submit
						// again; on success it shows a toast and closes.
						if(fail)
						{
							Utils.noticeDialog(ReportPopupActivity.this, throwable.getMessage());
						}
						else
						{
							Utils.toast(ReportPopupActivity.this, "신고하였습니다..");
							finish();
						}
					}
				});
			}
		}
			break;

		default:
			break;
		}
	}
	
	public void checked(int position) 
	{
		// Every icon resets to the unchecked image before the chosen one is marked, so exactly one
		// selection shows.
		for(int i = 0; i < reasoniv.length; i++)
		{
			reason_iv[i].setImageDrawable(getResources().getDrawable(R.drawable.report_check));
		}
		reason_iv[position].setImageDrawable(getResources().getDrawable(R.drawable.report_check_on));
		checkedPos = position;
	}
    
}
