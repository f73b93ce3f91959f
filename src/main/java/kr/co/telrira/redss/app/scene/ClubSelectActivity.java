/*
 * Popup screen where the user picks a preferred club from a grid of logos built from
 * TeamDataManager's team list. createLogos lays the teams out three per row and tags each logo
 * with its team index. A tap passes that index to setSelectedIndex, which shows the check mark on
 * the chosen logo and stores its team code in mSelectedCode. The starting club comes from the
 * club_code extra. Closing with a changed choice prompts to save; saving sends the user id and new
 * code to the server and, on success, returns the code as a RESULT_OK result under club_code.
 */
package kr.co.telrira.redss.app.scene;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.core.KBOActivity;
import kr.co.telrira.redss.app.data.TeamDataManager;
import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.helper.KBOHelper;
import kr.co.telrira.redss.app.network.old.KBOHttpResponseHandler_old;
import kr.co.telrira.redss.app.network.old.KBONetwork_old;
import kr.co.telrira.redss.app.util.Utils;

public class ClubSelectActivity extends KBOActivity implements View.OnClickListener {

	LinearLayout clublogo_ll;

	private TypedArray mClubLogos;
	/**
	 * Holds only the real logo items, in team order, so an item's position here equals its team
	 * index and its tag.
	 */
	ArrayList<RelativeLayout> clublogoItems = new ArrayList<RelativeLayout>();

	/**
	 * mOriginCode is the code received from the caller; mSelectedCode is set only by
	 * setSelectedIndex and stays null until a valid index is chosen.
	 */
	private String mOriginCode, mSelectedCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_club_select);

		// Title
		((TextView) findViewById(R.id.popup_title_tv)).setText(R.string.club_title);
		findViewById(R.id.popup_close_ib).setOnClickListener(this);

		// Loaded before createLogos, which reads each team's drawable from this array.
		mClubLogos = KBOHelper.getClubLogos(this);
		clublogo_ll = (LinearLayout) findViewById(R.id.clublogo_ll);

		// 로고 생성
		createLogos();

		// Club Code
		mOriginCode = getIntent().getStringExtra("club_code");
		// Marks the incoming club only after the grid exists, because selection works on the built
		// logo items.
		setSelectedCode(mOriginCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.popup_close_ib:
			finish();
			break;
		case R.id.clublogo_rl:
			// The tag set in createLogos is the team index.
			setSelectedIndex((Integer) v.getTag());
			break;
		default:
			break;
		}
	}

	/**
	 * Any choice that differs from the incoming code asks whether to save; the dialog buttons call
	 * super.finish directly, so the prompt is not shown twice.
	 */
	@Override
	public void finish() {
		if (!mOriginCode.equals(mSelectedCode)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("선호구단을 수정하셨습니다. 저장하시겠습니까?").setTitle("알림");
			builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ClubSelectActivity.super.finish();
				}
			});
			builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					KBONetwork_old.blockNetwork(ClubSelectActivity.this).updateMyTeam(
							UserInformation.getInstance().getUserID(), mSelectedCode, new KBOHttpResponseHandler_old(true) {
								@Override
								public void onResult(int statusCode, Throwable throwable, boolean bIsException) {
									// On an error a notice is shown and the screen stays open;
									// only success sets the result and closes.
									if (bIsException) {
										Utils.noticeDialog(ClubSelectActivity.this, throwable.getMessage());
									} else {
										Intent resultData = new Intent();
										resultData.putExtra("club_code", mSelectedCode);
										ClubSelectActivity.this.setResult(RESULT_OK, resultData);
										ClubSelectActivity.super.finish();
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

	private void createLogos() {
		clublogo_ll.removeAllViews();
		clublogoItems.clear();

		TeamDataManager teamManager = TeamDataManager.getInstance();

		LayoutInflater inflater = LayoutInflater.from(this);
		int clubCount = teamManager.mTeams.size();
		// Rounds up so a partial last row still appears; for example, 10 teams give 10 / 3 = 3
		// rows plus 1 for the remainder, which makes 4 rows.
		int rowCount = clubCount / 3 + (clubCount % 3 == 0 ? 0 : 1);
		for (int i = 0; i < rowCount; ++i) {
			LinearLayout row = new LinearLayout(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			row.setLayoutParams(params);
			row.setOrientation(LinearLayout.HORIZONTAL);
			for (int j = 0; j < 3; ++j) {
				// Row i holds positions i*3 to i*3+2; positions at or past clubCount become
				// placeholders.
				int index = (i * 3) + j;
				View item = inflater.inflate(R.layout.common_club_item, row, false);

				RelativeLayout clublogo_rl = (RelativeLayout) item.findViewById(R.id.clublogo_rl);

				if (index < clubCount) {

					TeamDataManager.TeamData teamData = teamManager.mTeams.get(index);

					ImageView clublogo_iv = (ImageView) item.findViewById(R.id.clublogo_iv);
					TextView club_name_tv = (TextView) item.findViewById(R.id.club_name_tv);

					clublogo_rl.setOnClickListener(this);
					clublogo_rl.setTag(index);

					clublogo_iv.setImageDrawable(mClubLogos.getDrawable(teamData.mLogoIndex));
					club_name_tv.setText(teamData.mName);

					// Only real items are tracked, which keeps list positions equal to team
					// indices.
					clublogoItems.add((RelativeLayout) item);
				} else {
					// Placeholders are INVISIBLE rather than GONE, so they still take up their
					// space in the row.
					clublogo_rl.setVisibility(View.INVISIBLE);
				}

				row.addView(item);
			}

			clublogo_ll.addView(row);
		}
	}

	private void setSelectedCode(String code) {
		// Looks the team up by code; when none matches, nothing is selected and mSelectedCode is
		// left as it was.
		TeamDataManager.TeamData teamData = TeamDataManager.getInstance().mTeams.get(code);
		if (null != teamData) {
			int nIndex = TeamDataManager.getInstance().mTeams.indexOf(teamData);
			setSelectedIndex(nIndex);
		}
	}

	private void setSelectedIndex(int index) {
		// Indices not below the number of built items are ignored, leaving the display and
		// mSelectedCode unchanged.
		if (clublogoItems.size() > index) {
			for (int i = 0; i < clublogoItems.size(); ++i) {
				final RelativeLayout item = clublogoItems.get(i);

				View check = item.findViewById(R.id.check_ib);
				View title = item.findViewById(R.id.club_name_tv);
				// The chosen item shows its check mark and a selected title; every other item
				// hides the check with GONE and clears its title's selected state.
				if (i == index) {
					check.setVisibility(View.VISIBLE);
					title.setSelected(true);
				} else {
					check.setVisibility(View.GONE);
					title.setSelected(false);
				}
			}

			// The code is read from the same index in mTeams, which matches the item because the
			// items were built in team order.
			TeamDataManager.TeamData teamData = TeamDataManager.getInstance().mTeams.get(index);
			mSelectedCode = teamData.mCode;
		}
	}
}
