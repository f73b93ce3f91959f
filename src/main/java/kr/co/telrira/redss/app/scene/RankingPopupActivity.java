/*
 * Shows the team ranking table in a popup, filtered by a season type and a year. When
 * ActivityValidateCheck allows it, onCreate loads the type labels from resources and calls
 * getYearList, which shows the progress indicator, fetches the available years, picks the first
 * one and calls reload. reload requests the ranking for the current mType and mYear, hides the
 * indicator and rebuilds the list adapter. The type and year selectors update those two fields and
 * call reload again.
 */
package kr.co.telrira.redss.app.scene;

import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.adapter.core.JKListAdapter;
import kr.co.telrira.redss.app.adapter.core.JKSimpleHolderInterface;
import kr.co.telrira.redss.app.adapter.core.JKViewHolder;
import kr.co.telrira.redss.app.alert.SelectAlert;
import kr.co.telrira.redss.app.core.ActivityValidateCheck;
import kr.co.telrira.redss.app.core.KBOActivity;
import kr.co.telrira.redss.app.data.RankingData;
import kr.co.telrira.redss.app.data.TeamDataManager;
import kr.co.telrira.redss.app.helper.KBOHelper;
import kr.co.telrira.redss.app.network.KBOHttpResponseHandler;
import kr.co.telrira.redss.app.network.KBONetwork;
import kr.co.telrira.redss.app.network.SPORTS2INetwork;
import kr.co.telrira.redss.app.util.JKIndicator;
import kr.co.telrira.redss.app.util.Utils;

public class RankingPopupActivity extends KBOActivity implements View.OnClickListener
{
	ListView list_lv;
	
	/**
	 * Labels shown by the selectors; for a type, its index rather than its label is sent to the
	 * server.
	 */
	String[] typeList;
	String[] yearList;
	
	String mType = "0";
	/**
	 * Replaced by the first fetched year once getYearList succeeds.
	 */
	String mYear = "2015";
	
	private ArrayList<RankingData> mRankingDatas;
	private ArrayList<RankingData> mRankingYearDatas;

	private JKListAdapter<RankingData> mListAdapter;
	
	/**
	 * Club logo drawables, indexed by each team's mLogoIndex when rows are drawn.
	 */
	private TypedArray mClubLogos;
	
	TextView ranking_sponsor_tv, ranking_type_tv, ranking_year_tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// When the check fails, no layout is set and no request is made.
		if(ActivityValidateCheck.isValidate())
		{
			setContentView(R.layout.activity_ranking_popup);
			
			TextView title_tv = (TextView) findViewById(R.id.popup_title_tv);
			title_tv.setText(getString(R.string.ranking_title));
			
			findViewById(R.id.popup_close_ib).setOnClickListener(this);

			list_lv = (ListView) findViewById(R.id.list_lv);
			
			ranking_sponsor_tv = (TextView)findViewById(R.id.ranking_sponsor_title);
			ranking_type_tv = (TextView)findViewById(R.id.ranking_type);
			ranking_year_tv = (TextView)findViewById(R.id.ranking_year);
			
			ranking_year_tv.setOnClickListener(this);
			ranking_type_tv.setOnClickListener(this);
			getTypeList();
			
			mClubLogos = KBOHelper.getClubLogos(this);
			
			getYearList();
			
			// Reports a page view for this screen, keyed by the device id.
			KBONetwork.nonBlockNetwork().stats_pageview(Utils.Unique.getDeviceId(this), "kbo_apppage_00017");
		}
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.ranking_year:
			selectYear();
			break;
		case R.id.ranking_type:
			selectType();
			break;
		case R.id.popup_close_ib:
			finish();
			break;

		default:
			break;
		}
	}
	
	public void selectType() {
		SelectAlert.showAlert(this, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				ranking_type_tv.setText(String.valueOf(typeList[which]));
				// The chosen position becomes the type code, e.g. the third item gives "2", and
				// then the ranking reloads.
				mType = String.valueOf(which);
				reload();
			}
		}, getResources().getString(R.string.ranking_select_season), typeList);
	}

	public void selectYear() 
	{
		// With no year list yet, for instance after a failed fetch, a tap refetches the list
		// instead of opening the selector.
		if(yearList == null)
		{
			getYearList();
		}
		else
		{	
			SelectAlert.showAlert(this, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					ranking_year_tv.setText(String.valueOf(yearList[which]));
					mYear = yearList[which];
					reload();
				}
			}, getResources().getString(R.string.ranking_select_year), yearList);
		}
	}

	public void getTypeList() 
	{
		typeList = getResources().getStringArray(R.array.ranking_type);
		// Starts on the first type, matching mType "0".
		ranking_type_tv.setText(typeList[0]);
		mType = "0";
	}

	public void getYearList() 
	{
		mRankingYearDatas = new ArrayList<RankingData>();
		// The indicator stays up across both requests; here only the failure branch hides it.
		JKIndicator.showDialog(this);
		SPORTS2INetwork.blockRequest(this).teamranklist(new KBOHttpResponseHandler() 
		{
			@Override
			public void onResult(int statusCode, Throwable e, boolean fail) 
			{
				if(fail)
				{
					JKIndicator.hideDialog();
	    			Utils.noticeDialog(RankingPopupActivity.this, e.getMessage());
				}
				else
				{
					mRankingYearDatas = RankingData.parseArray(getResult());
					yearList = new String[mRankingYearDatas.size()]; 
					
					for (int i = 0; i <mRankingYearDatas.size(); i++) 
					{
						// Each year comes from the GYEAR field of the parsed entries, in the order
						// the server returns them.
						yearList[i] = mRankingYearDatas.get(i).getGYEAR();
					}
					
					// The first year becomes both the shown label and the year sent by reload.
					ranking_year_tv.setText(yearList[0]);
					mYear = yearList[0];
					// the ranking request hides the indicator shown above
					reload();
				}
			}
		});
	}

	public void reload() 
	{
		mRankingDatas = new ArrayList<RankingData>();
		SPORTS2INetwork.blockRequest(this).teamrank(mType, mYear, new KBOHttpResponseHandler() 
		{
			@Override
			public void onResult(int statusCode, Throwable e, boolean fail)
			{
				// Hidden on every result, including reloads started from the selectors.
				JKIndicator.hideDialog();
				if(fail)
				{
	    			Utils.noticeDialog(RankingPopupActivity.this, e.getMessage());
				}
				else
				{
					mRankingDatas = RankingData.parseArray(getResult());
					
					ranking_sponsor_tv.setText(RankingData.parseString(getResult(), "sponsor"));
					// The type label takes the server's season_type text, replacing the label
					// picked in selectType.
					ranking_type_tv.setText(RankingData.parseString(getResult(), "season_type"));
					
					createNewAdapter();
				}
			}
		});
	}
	
	/**
	 * Binds one ranking row: initView looks up the cells once per row view, and updateData fills
	 * them from a RankingData.
	 */
	public class RankingViewHolder extends JKViewHolder<RankingData>
	{
		TextView rank_tv, game_tv, win_tv, same_tv, lose_tv, gb_tv, wra_tv, last_tv;
		ImageView team_iv;

		@Override
		public void initView(View targetView, int position) 
		{
			rank_tv = (TextView)targetView.findViewById(R.id.rank_rank);
			team_iv = (ImageView) targetView.findViewById(R.id.rank_team);
			game_tv = (TextView)targetView.findViewById(R.id.rank_game);
			win_tv = (TextView)targetView.findViewById(R.id.rank_win);
			same_tv = (TextView)targetView.findViewById(R.id.rank_same);
			lose_tv = (TextView)targetView.findViewById(R.id.rank_lose);
			gb_tv = (TextView)targetView.findViewById(R.id.rank_gb);
			wra_tv = (TextView)targetView.findViewById(R.id.rank_wra);
			last_tv = (TextView)targetView.findViewById(R.id.rank_last);
		}

		@Override
		public void updateData(RankingData data, int position)
		{
			rank_tv.setText(data.getRANK());
			
			TeamDataManager teamManager = TeamDataManager.getInstance();
			// Maps the row's team code to a TeamData through the "spname" code lookup, then uses
			// its mLogoIndex to pick the logo.
			TeamDataManager.TeamData teamData = teamManager.mAllTeams.get(teamManager.getIndexFromCode(data.getTEAM(), "spname"));
			
			team_iv.setImageDrawable(mClubLogos.getDrawable(teamData.mLogoIndex));
			
			game_tv.setText(data.getGAME());
			win_tv.setText(data.getWIN());
			same_tv.setText(data.getSAME());
			lose_tv.setText(data.getLOSE());
			gb_tv.setText(data.getGB());
			wra_tv.setText(checkFloatPoint(data.getWRA()));
			last_tv.setText(data.getLAST());
		}
	}
	
	/**
	 * Returns the win-rate text unchanged.
	 */
	public String checkFloatPoint(String string)
	{
		return string; 
	}
	
	private void createNewAdapter()
	{
		if (mRankingDatas != null) 
		{
			// Each reload builds a fresh adapter over a copy of the list, so later changes to
			// mRankingDatas don't reach the visible rows.
			ArrayList<RankingData> rankingList = new ArrayList<RankingData>(mRankingDatas);
			mListAdapter = new JKListAdapter<RankingData>(this, rankingList, new JKSimpleHolderInterface<RankingData>() 
			{
				@Override
				public View getLayoutView(RankingData data, LayoutInflater layoutInflater, ViewGroup parent) 
				{
					return layoutInflater.inflate(R.layout.listitem_ranking, parent, false);
				}

				@Override
				public JKViewHolder createViewHolder(RankingData data) 
				{
					return new RankingViewHolder();
				}
			});
			
			list_lv.setAdapter(mListAdapter);
		}
	}
    
}
