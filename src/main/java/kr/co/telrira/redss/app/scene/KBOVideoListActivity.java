/*
 * Shows a paged list of video items, either highlights or video news, picked by the "videotype"
 * intent extra. onCreate reads the type, starts the first-page request through a
 * JKNetworkPageArray and sets the matching header image. The page array asks for each page and
 * parses the JSON reply into KBOYoutubeData items. The list adapter is built only after the first
 * page succeeds, and it uses the same page array to load later pages. Tapping a row opens that
 * video through IntentHelper.showYouTube.
 */
package kr.co.telrira.redss.app.scene;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.adapter.core.JKListAdapter;
import kr.co.telrira.redss.app.adapter.core.JKNetworkPageArray;
import kr.co.telrira.redss.app.adapter.core.JKSimpleHolderInterface;
import kr.co.telrira.redss.app.adapter.core.JKViewHolder;
import kr.co.telrira.redss.app.core.KBOActivity;
import kr.co.telrira.redss.app.data.KBOYoutubeData;
import kr.co.telrira.redss.app.helper.IntentHelper;
import kr.co.telrira.redss.app.network.KBOHttpResponseHandler;
import kr.co.telrira.redss.app.network.KBONetwork;
import kr.co.telrira.redss.app.network.core.JKNetwork;
import kr.co.telrira.redss.app.util.JKJsonUtil;
import kr.co.telrira.redss.app.util.Utils;

public class KBOVideoListActivity extends KBOActivity
		 implements View.OnClickListener  {

	/**
	 * Values for the "videotype" extra; any value other than VIDEOTYPE_HIGHLIGHT, including
	 * unknown ones, is handled as video news by both updateUI and requestData.
	 */
	public static final int VIDEOTYPE_HIGHLIGHT = 1;
	public static final int VIDEOTYPE_KBOVIDEO = 2;
	
	ListView list_lv;
	ImageView top_back_iv;
	JKListAdapter<KBOYoutubeData> mListAdapter;
	/**
	 * Created once in updateFirstData and shared with the adapter, which pulls further pages from
	 * it as the list scrolls.
	 */
	JKNetworkPageArray<KBOYoutubeData> mVideoList;
	
	int mCurrentVideoType = VIDEOTYPE_HIGHLIGHT;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kbovideolist);
        
        View topBar = findViewById(R.id.topbar);
        // An ARGB value of zero makes the top bar fully transparent, so the header image behind it
        // shows through.
        topBar.setBackgroundColor(0x00000000);
        
        ImageButton topcloseButton = (ImageButton) findViewById(R.id.popup_close_ib);
        topcloseButton.setImageResource(R.drawable.top_close_btn);
        topcloseButton.setOnClickListener(this);
        
        top_back_iv = (ImageView) findViewById(R.id.top_back_iv);
        
        list_lv = (ListView) findViewById(R.id.list_lv);
        
        // onload page stats
        KBONetwork.nonBlockNetwork().stats_pageview(Utils.Unique.getDeviceId(this), "kbo_apppage_00026");
        
        // Must be set before updateFirstData, because requestData reads this field when it picks
        // the highlight or video news call; a missing extra falls back to highlight.
        mCurrentVideoType = getIntent().getIntExtra("videotype", VIDEOTYPE_HIGHLIGHT);
        
        // Only starts the request; the adapter is attached later from the success callback, so the
        // list stays empty until the first page arrives.
        updateFirstData();
        updateUI();
        
        list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks can only happen once an adapter is set, so mListAdapter has been created
                // by createListAdapter at this point.
                KBOYoutubeData data = (KBOYoutubeData) mListAdapter.getItem(position);
                IntentHelper.showYouTube(KBOVideoListActivity.this, data.getVideoid(), data.getIdx());
            }
        });
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.popup_close_ib:
			finish();
			break;
		}
	}
	
    private void updateUI() {
    	if(mCurrentVideoType == VIDEOTYPE_HIGHLIGHT) {
    		top_back_iv.setImageResource(R.drawable.highlight_top);
    	} else {
    		top_back_iv.setImageResource(R.drawable.videonews_top);
    	}
    }

    /**
     * Builds the page array on the first call only; later calls reuse it and just reload page one.
     */
    private void updateFirstData() {
    	if (mVideoList==null) {
    		mVideoList = new JKNetworkPageArray<KBOYoutubeData>() {
    			
    			@Override
    			public JKNetwork requestData(Context ctx, boolean bFirstData, KBOHttpResponseHandler handler) {
    				KBONetwork network = null;
    				// The first page uses a blocking request tied to this activity, while later
    				// pages use the non-blocking network so scrolling is not interrupted.
    				if (bFirstData) {
    					network = KBONetwork.blockRequest(KBOVideoListActivity.this);
    				} else {
    					network = KBONetwork.nonBlockNetwork();
    				}

			    	// Page size and offset come from the page array itself, so each call asks for
			    	// the next slice, e.g. with 20 per page the second page would use offset 20.
			    	if(mCurrentVideoType == VIDEOTYPE_HIGHLIGHT) {
			    		network.highlight(getItemCountPerPage(), getOffset(), handler);
			    	} else {
			    		network.videonews(getItemCountPerPage(), getOffset(), handler);
			    	}
			    	return network;
		    	}

    	        @Override
				public int parseTotalCount(JsonObject jsonObject) {
					// The "count" field is the total number of items on the server, which the page
					// array can use to tell whether more pages remain.
					return JKJsonUtil.getInt(jsonObject, "count");
				}

				@Override
				public ArrayList<KBOYoutubeData> parseFromNetworkResult(JsonObject jsonObject) {
					JsonArray datas = JKJsonUtil.getJsonArray(jsonObject, "data");

					ArrayList<KBOYoutubeData> result = null;
					// If "data" does not match the KBOYoutubeData shape, Gson throws, and the
					// catch returns an empty list instead of letting the page load fail.
					try {
						// 해당 데이터 변경 시 오류 방지
						Type listType = new TypeToken<ArrayList<KBOYoutubeData>>() {}.getType();
						result = new Gson().fromJson(datas, listType);
					} catch (Exception e) {
						e.printStackTrace();
						result = new ArrayList<KBOYoutubeData>();
					}
					return result;
				}
			};
    	}
    	
    	// On failure a dialog shows the throwable's message and no adapter is created; on success
    	// the list adapter is built from the filled page array.
    	mVideoList.updateFirstPage(KBOVideoListActivity.this, new KBOHttpResponseHandler() {
            @Override
            public void onResult(int statusCode, Throwable throwable, boolean bFail) {
                if (bFail) {
                    Utils.noticeDialog(KBOVideoListActivity.this, throwable.getMessage());
                } else {
                    createListAdapter();
                }
            }
        });
    	
    }
    
    private void createListAdapter() {
    	// The adapter reads rows straight from mVideoList, so later pages added to it show up
    	// without building a new adapter.
    	mListAdapter = new JKListAdapter<KBOYoutubeData>(KBOVideoListActivity.this, mVideoList, new JKSimpleHolderInterface<KBOYoutubeData>() {

			@Override
			public View getLayoutView(KBOYoutubeData data, LayoutInflater inflater, ViewGroup parent) {
				return inflater.inflate(R.layout.listitem_kboyoutube, parent, false);
			}

			@Override
			public JKViewHolder createViewHolder(KBOYoutubeData data) {
				return new KBOYoutubeViewHolder();
			}
    		
    	});
		
		// Start and end callbacks are left empty; only the footer view shown while the next page
		// loads is supplied.
		mListAdapter.setNetworkPageInterface(new JKListAdapter.JKNetworkPageInterface() {

			@Override
			public void onStartPageLoading(View footerView) {
			}

			@Override
			public void onEndPageLoading(View footerView) {
			}

			@Override
			public View getNextPageLoadingView(
					LayoutInflater inflater, ViewGroup parent) {
				return inflater.inflate(R.layout.listitem_pageloading, parent, false);
			}
		});
		
    	list_lv.setAdapter(mListAdapter);
    }

    /**
     * Row holder: initView looks up the row's views once, and updateData fills them for each
     * KBOYoutubeData shown in that row.
     */
    public class KBOYoutubeViewHolder extends JKViewHolder<KBOYoutubeData> {
    	
    	ImageView video_icon_iv;
    	TextView title_tv;
    	TextView regdate_tv;

		@Override
		public void initView(View targetView, int position) {
			video_icon_iv = (ImageView) targetView.findViewById(R.id.video_icon_iv);
			title_tv = (TextView) targetView.findViewById(R.id.title_tv);
			regdate_tv = (TextView) targetView.findViewById(R.id.regdate_tv);
		}

		@Override
		public void updateData(KBOYoutubeData data, int position) {
			// adjustThumbnail on the data item sets the thumbnail into the row's image view.
			data.adjustThumbnail(video_icon_iv);
			title_tv.setText(data.getTitle());
			regdate_tv.setText(data.getRegDate());
		}
    	
    }
}
