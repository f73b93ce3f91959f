/*
 * Popup screen where the user picks one of four cheer types shown as check rows, starting from the
 * type passed in the cheer_type extra. Taps on a row or on its button both go to selectCheckRow,
 * which leaves only the chosen button selected and records its index in mSelectedIndex. Every
 * close goes through the overridden finish. If the choice differs from the starting type, a
 * confirm dialog either leaves without saving or sends the new type to the server. On success, the
 * new type is returned to the caller as a RESULT_OK result under the same cheer_type key.
 */
package kr.co.telrira.redss.app.scene;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.core.KBOActivity;
import kr.co.telrira.redss.app.network.old.KBOHttpResponseHandler_old;
import kr.co.telrira.redss.app.network.old.KBONetwork_old;
import kr.co.telrira.redss.app.util.Utils;

public class CheerTypeActivity extends KBOActivity implements View.OnClickListener {

	/**
	 * Labels from the cheer_type string array; entry i fills row i, so the array needs at least as
	 * many entries as there are rows.
	 */
	private String[] mCheerTypes;
	/**
	 * Cheer type text received from the caller; finish compares it with the current choice to
	 * decide whether anything changed.
	 */
	private String mOrigin;

	/**
	 * Rows and their check buttons are added in the same order, so one index identifies a row, its
	 * button and its cheer type text.
	 */
	private ArrayList<RelativeLayout> cheer_type_rows = new ArrayList<RelativeLayout>();
	private ArrayList<ImageButton> cheer_type_buttons = new ArrayList<ImageButton>();

	/**
	 * Index into mCheerTypes of the current choice; it stays 0 when the incoming type matches no
	 * entry, so the first row is preselected.
	 */
	private int mSelectedIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cheer_type);

		// Title
		((TextView) findViewById(R.id.popup_title_tv)).setText(R.string.cheer_title);
		findViewById(R.id.popup_close_ib).setOnClickListener(this);

		mCheerTypes = getResources().getStringArray(R.array.cheer_type);

		// check1
		{
			// All four rows reuse the inner ids check_ib and check_tv, so each lookup is scoped to
			// its row rather than to the activity.
			RelativeLayout row = (RelativeLayout) findViewById(R.id.check_rl1);
			ImageButton btn = (ImageButton) row.findViewById(R.id.check_ib);
			
			btn.setOnClickListener(this);
			row.setOnClickListener(this);
			cheer_type_buttons.add(btn);
			cheer_type_rows.add(row);
		}
		// check2
		{
			RelativeLayout row = (RelativeLayout) findViewById(R.id.check_rl2);
			ImageButton btn = (ImageButton) row.findViewById(R.id.check_ib);
			
			btn.setOnClickListener(this);
			row.setOnClickListener(this);
			cheer_type_buttons.add(btn);
			cheer_type_rows.add(row);
		}
		// check3
		{
			RelativeLayout row = (RelativeLayout) findViewById(R.id.check_rl3);
			ImageButton btn = (ImageButton) row.findViewById(R.id.check_ib);
			
			btn.setOnClickListener(this);
			row.setOnClickListener(this);
			cheer_type_buttons.add(btn);
			cheer_type_rows.add(row);
		}
		// check4
		{
			RelativeLayout row = (RelativeLayout) findViewById(R.id.check_rl4);
			ImageButton btn = (ImageButton) row.findViewById(R.id.check_ib);
			
			btn.setOnClickListener(this);
			row.setOnClickListener(this);
			cheer_type_buttons.add(btn);
			cheer_type_rows.add(row);
		}

		// Read after the rows exist, because updateData needs both the rows and this value to mark
		// the initial choice.
		mOrigin = getIntent().getStringExtra("cheer_type");

		updateData();
	}

	// onClick
	@Override
	public void onClick(View v) {
		// Rows are matched by their own ids, but all four buttons share check_ib, so the button
		// case finds its row by position in cheer_type_buttons.
		switch (v.getId()) {
		case R.id.popup_close_ib: // 팝업 닫기
			finish();
			break;
		case R.id.check_rl1:
		case R.id.check_rl2:
		case R.id.check_rl3:
		case R.id.check_rl4:
		{
			int index = cheer_type_rows.indexOf(v);
			selectCheckRow(index);
		}
			break;
		case R.id.check_ib:
		{
			int index = cheer_type_buttons.indexOf(v);
			selectCheckRow(index);
		}
		default:
			break;
		}
	}

	// 정보 업데이트
	public void updateData() {
		
		// Fills each row label and remembers the last row whose label equals mOrigin; for example,
		// if mOrigin matches entry 2, row 2 starts checked.
		for (int i = 0; i < cheer_type_rows.size(); i++){
			TextView textView = (TextView) cheer_type_rows.get(i).findViewById(R.id.check_tv);
			textView.setText(mCheerTypes[i]);
			
			if(mCheerTypes[i].equals(mOrigin)){
				mSelectedIndex = i;
			}
		}
		
		selectCheckRow(mSelectedIndex);
	}

	// check button selection
	public void selectCheckRow(int index) {
		// Selects only the button at index and clears the rest; an index of -1, from a view not in
		// the lists, clears every button and leaves mSelectedIndex unchanged.
		for(int i = 0; i < cheer_type_rows.size(); ++i){
			ImageButton btn = cheer_type_buttons.get(i);
			if(i == index){
				btn.setSelected(true);
				mSelectedIndex = index;
			} else {
				btn.setSelected(false);
			}
		}
	}
	
	/**
	 * Intercepts every close, including the close button, and asks about saving when the chosen
	 * text differs from mOrigin. The dialog callbacks call super.finish directly, so this check
	 * does not run again.
	 */
	@Override
	public void finish() {
		final String cheerText = mCheerTypes[mSelectedIndex];
		if (!mOrigin.equals(cheerText)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("응원타입을 수정하셨습니다. 저장하시겠습니까?").setTitle("알림");
			builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					CheerTypeActivity.super.finish();
				}
			});
			builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only a successful response sets the RESULT_OK result with the new text and
					// closes; on an error a notice is shown and the screen stays open.
					KBONetwork_old.blockNetwork(CheerTypeActivity.this).updateCheerTypeProfile(cheerText,
							new KBOHttpResponseHandler_old(true) {
								@Override
								public void onResult(int statusCode, Throwable throwable, boolean bIsException) {
									if (bIsException) {
										Utils.noticeDialog(CheerTypeActivity.this, throwable.getMessage());
									} else {
										Intent resultData = new Intent();
										resultData.putExtra("cheer_type", cheerText);
										CheerTypeActivity.this.setResult(RESULT_OK, resultData);
										CheerTypeActivity.super.finish();
									}
								}
							});
				}
			});
			builder.create().show();
		} else {
			super.finish();
		}
	}
}
