/*
 * Shows one lesson in a popup screen with its title, date, image and video button, followed by a
 * paged comment thread. The lesson first comes from JSON in the launching intent and is then
 * fetched again from the server by its idx; updateData redraws the header when that reply arrives.
 * Comment pages come from NewsCommentArray, whose update listener either rebuilds or extends the
 * rows built by NewsCommentHolder, while updateCommentUI keeps the counters and the load-more bar
 * in step. Every callback reads mLessonData and mNewsComments, and onCreate finishes early when
 * the intent gives no lesson, so no view setup or request runs without one.
 */
package kr.co.telrira.redss.app.scene;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.adapter.core.JKListAdapter;
import kr.co.telrira.redss.app.adapter.core.JKNetworkPageArray;
import kr.co.telrira.redss.app.adapter.core.JKViewHolder;
import kr.co.telrira.redss.app.core.KBOActivity;
import kr.co.telrira.redss.app.data.LessonData;
import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.helper.AUILHelper;
import kr.co.telrira.redss.app.helper.IntentHelper;
import kr.co.telrira.redss.app.helper.JKViewLayoutFixChecker;
import kr.co.telrira.redss.app.network.KBOHttpResponseHandler;
import kr.co.telrira.redss.app.network.KBONetwork;
import kr.co.telrira.redss.app.network.core.JKNetwork;
import kr.co.telrira.redss.app.util.JKIndicator;
import kr.co.telrira.redss.app.util.JKJsonUtil;
import kr.co.telrira.redss.app.util.Utils;

public class LessonDetailActivity extends KBOActivity implements View.OnClickListener {
	TextView title_tv
	, date_tv;
	ImageView image_iv
	, play_iv;
	TextView news_comment_count;
	// 댓글 UI
	TextView comment_cnt;
	EditText comment_et;
	RelativeLayout comment_regi_rl;
	LinearLayout comment_list_ll
	, comment_more_ll
	, comment_ll
	;

	TextView comment_limit_tv
	, comment_more_tv
	;

	/**
	 * Caps the input filter, the live counter text and the check before posting.
	 */
	private final int MAX_COMMENT_LENGTH = 140;

	private LessonData mLessonData;
	private JKListAdapter<NewsComment> mListAdapter;

	/**
	 * Replaced by a fresh instance on each first-page reload, and set to null when that load
	 * fails, which makes updateCommentUI fall back to the lesson's own comment count.
	 */
	private NewsCommentArray mNewsComments;
	/**
	 * Page size for each comment request, and the upper bound on the count shown in the load-more
	 * label.
	 */
	private final int COMMENT_PAGE_COUNT = 20;
	/**
	 * Default header text, overridden by the "top_title" intent extra in loadIntent.
	 */
	private String mTitle = "KBO 야구강좌";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lesson_detail_popup);
		// Must run before the null check below, because it is the only place that fills
		// mLessonData from the intent.
		loadIntent();

		if ( mLessonData == null ) {
			Toast.makeText(this, "뉴스 정보가 없습니다.", Toast.LENGTH_SHORT).show();
			// Calls the base finish directly and returns without binding any views, so no later
			// step touches a null lesson.
			super.finish();
		} else {
			((TextView)findViewById(R.id.popup_title_tv)).setText(mTitle);
			title_tv = (TextView)findViewById(R.id.title_tv);
			date_tv = (TextView)findViewById(R.id.date_tv);
			image_iv = (ImageView)findViewById(R.id.image_iv);
			play_iv = (ImageView)findViewById(R.id.play_iv);
			play_iv.setOnClickListener(this);

			news_comment_count = (TextView) findViewById(R.id.news_comment_count);

			comment_ll = (LinearLayout) findViewById(R.id.comment_ll);
			comment_cnt = (TextView) findViewById(R.id.comment_cnt);
			comment_et = (EditText) findViewById(R.id.comment_et);
			comment_regi_rl = (RelativeLayout) findViewById(R.id.comment_regi_rl);
			comment_list_ll = (LinearLayout) findViewById(R.id.comment_list_ll);
			comment_limit_tv = (TextView) findViewById(R.id.comment_limit_tv);
			comment_more_ll = (LinearLayout) findViewById(R.id.comment_more_ll);
			comment_more_tv = (TextView) findViewById(R.id.comment_more_tv);

			comment_regi_rl.setOnClickListener(this);
			comment_more_ll.setOnClickListener(this);

			findViewById(R.id.popup_close_ib)
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			// Fetches the full lesson by the idx taken from the intent; the intent copy is only
			// used to start this request and to fill the comment count until the reply arrives.
			KBONetwork.blockRequest(this)
			.lesson_idx(mLessonData.getIdx()
					, new KBOHttpResponseHandler() {

				public void onResult(int statusCode, Throwable e, boolean bNetFail) {
					if ( bNetFail ) {
						Toast.makeText(LessonDetailActivity.this
								, e.getMessage()
								, Toast.LENGTH_SHORT).show();
						// A failed detail fetch closes the screen instead of showing partial data.
						LessonDetailActivity.this.finish();
					} else {
						JsonObject dataEntry = JKJsonUtil.getJsonObject(getResult(), "data");
						try {
							// If parsing throws, the assignment does not happen, so mLessonData
							// keeps the intent copy and updateData still draws it.
							mLessonData = new Gson().fromJson(dataEntry, LessonData.class);
						} catch (Exception exception) {
							exception.printStackTrace();
						}
						updateData();
					}
				}
			});
			comment_ll.setVisibility(View.VISIBLE);
			news_comment_count.setVisibility(View.VISIBLE);
			// Runs right away, independent of the detail reply; both requests only read
			// mLessonData's idx.
			requestFirstComment();

			initCommentEdit();

			KBONetwork.nonBlockNetwork()
			.stats_pageview(Utils.Unique.getDeviceId(this)
					, "kbo_apppage_00025");
		}
	}
	private void initCommentEdit() {
		// A single LengthFilter stops typing or pasting past 140 characters.
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(MAX_COMMENT_LENGTH);
		comment_et.setFilters(FilterArray);
		// Seeds the counter before the watcher below fires for the first time.
		comment_limit_tv.setText(String.format("0/%d", MAX_COMMENT_LENGTH));
		comment_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Counts the raw text, including spaces that the submit step later trims, for
				// example typing "ab " shows 3/140.
				comment_limit_tv.setText(String.format("%d/%d", s.toString().length(), MAX_COMMENT_LENGTH));
			}
		});

	}
	@Override
	public void onClick(View v) {
		switch ( v.getId() ) {
		case R.id.comment_regi_rl :
			// Posting requires login; otherwise the login screen opens with CLEAR_TOP and the
			// typed text stays in the field.
			if ( UserInformation.getInstance().isLogin() == false ) {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				String comment = comment_et.getText().toString();
				// Trimming means a comment of only spaces counts as empty and gets the prompt
				// toast.
				comment = comment.trim();
				if ( comment.length() == 0 ) {
					Toast.makeText(this, "댓글을 입력해주세요", Toast.LENGTH_LONG).show();
				} else if ( comment.length() > MAX_COMMENT_LENGTH ) {
					Utils.noticeDialog(this, "댓글은 최대 " + MAX_COMMENT_LENGTH + "자만 입력할 수 있습니다.");
				} else {
					UserInformation userInfo = UserInformation.getInstance();
					KBONetwork.blockRequest(this)
					.lesson_comment_regi(mLessonData.getIdx()
							, userInfo.getUserID()
							, userInfo.getNickName()
							, comment
							, new KBOHttpResponseHandler() {
								@Override public void onResult(int statusCode, Throwable e, boolean bNetFail) {
									if ( bNetFail ) {
										Utils.noticeDialog(LessonDetailActivity.this, e.getMessage());
									} else {
										// After a successful post, the field is cleared and the
										// keyboard is hidden, and the whole list is reloaded from
										// page one so the new comment appears in the server's
										// order.
										comment_et.setText("");
										hideKeypad();
										requestFirstComment();
									}
								}
							});
				}

			}

			break;
		case R.id.comment_more_ll :
			// The tap is ignored when there is no list yet or every comment is already loaded.
			if ( mNewsComments != null
					&& mNewsComments.hasNextPage() ) {
				JKIndicator.showDialog(LessonDetailActivity.this);
				mNewsComments.updateNextPage(LessonDetailActivity.this, new KBOHttpResponseHandler(){
					@Override
					public void onResult(int statusCode, Throwable e, boolean bNetFail) {
						// The indicator is hidden and the UI refreshed on both outcomes, so a
						// failed page still leaves the more bar in a consistent state.
						JKIndicator.hideDialog();
						if ( bNetFail ) {
							Utils.noticeDialog(LessonDetailActivity.this, e.getMessage());
						}
						updateCommentUI();
					}
				});
			}
			break;
		case R.id.play_iv :
			// Without a video id the play button only shows a retry toast.
			if ( mLessonData.hasVideoid() == true ) {
				IntentHelper.showYouTube(this
						, mLessonData.getVideoid()
						, mLessonData.getIdx());
			} else {
				Utils.toast(this, "영상 재생을 실패했습니다. 잠시 후 다시 시도해주세요.");
			}
			break;
		}
	}
	private void loadIntent() {
		Intent intent = getIntent();
		// Missing extras leave the default title, and a missing or malformed JSON extra leaves
		// mLessonData null, which onCreate treats as no lesson.
		if ( intent.hasExtra("top_title") ) {
			mTitle = intent.getStringExtra("top_title");
		}
		try {
			String jsonData = intent.getStringExtra("json_lessondata");
			mLessonData = new Gson().fromJson(jsonData, LessonData.class);
		} catch (Exception e) {
			e.printStackTrace();
			mLessonData = null;
		}
	}
	private void updateData() {
		title_tv.setText(mLessonData.getTitle());
		date_tv.setText(mLessonData.getRegdate());
		// The play button is only made visible together with the image; with no image, only the
		// image is hidden and play_iv keeps its layout visibility.
		if ( mLessonData.hasImage() ) {
			image_iv.setVisibility(View.VISIBLE);
			play_iv.setVisibility(View.VISIBLE);
			JKViewLayoutFixChecker checker = new JKViewLayoutFixChecker();
			// Waits until image_iv has a laid-out size so the fit-to-width display can use it; on
			// timeout the image is loaded plainly without width fitting.
			checker.checkView(image_iv, new JKViewLayoutFixChecker.OnLayoutFixed() {
				@Override public void onLayoutFixed(View view, boolean bTimeOut) {
					if ( bTimeOut == false ) {
						AUILHelper.displayFitWidth(mLessonData.getImage()
								, image_iv
								, AUILHelper.getDisplayOption(0, true, false));
					} else {
						ImageLoader.getInstance()
						.displayImage(mLessonData.getImage()
								, image_iv
								, AUILHelper.getDisplayOption(0, true, false));
					}
				}
			});
		} else {
			image_iv.setVisibility(View.GONE);
		}
	}
	private void requestFirstComment() {
		// Runs before the new array exists, so it reflects the previous list, or the lesson's own
		// count when there is none.
		updateCommentUI();
		mNewsComments = new NewsCommentArray();
		mNewsComments.setItemCountPerPage(COMMENT_PAGE_COUNT);
		mNewsComments.updateFirstPage(this, new KBOHttpResponseHandler(){
			@Override
			public void onResult(int statusCode, Throwable e, boolean bNetFail) {
				if ( bNetFail ) { mNewsComments = null; }
				updateCommentUI();
			}
		});
		// The listener is attached after updateFirstPage starts its non-blocking request, and it
		// routes the first page to a rebuild and later pages to an append.
		mNewsComments.setUpdatedListener(new JKNetworkPageArray.OnUpdatedData<NewsComment>() {
			@Override
			public void onUpdatedData(ArrayList<NewsComment> addedData
					, boolean bFirstData) {
				if ( bFirstData ) {
					createCommentList(addedData);
				}
				else {
					addCommentList(addedData);
				}
			}
		});
	}

	// 댓글 UI
	private void updateCommentUI() {
		// Null means no list has loaded yet or the last first-page load failed: the counter shows
		// the lesson's count and the more bar is hidden.
		if ( mNewsComments == null ) {
			comment_cnt.setText("");
			news_comment_count.setText(mLessonData.getCommentCount());
			comment_more_ll.setVisibility(View.GONE);
		} else {
			comment_cnt.setText("" + mNewsComments.getTotalCount());
			news_comment_count.setText("" + mNewsComments.getTotalCount());
			if ( mNewsComments.hasNextPage() ) {
				// Worked example: with 45 total and 20 loaded, and getRemainItem reporting 25, the
				// label reads "20개의 글 더보기 (20/45)"; after one more page with 5 remaining it reads
				// "5개의 글 더보기 (40/45)".
				int remainCnt = mNewsComments.getRemainItem();
				comment_more_ll.setVisibility(View.VISIBLE);
				comment_more_tv.setText(String.format("%d개의 글 더보기 (%d/%d)"
						, Math.min(COMMENT_PAGE_COUNT, remainCnt)
						, mNewsComments.size()
						, mNewsComments.getTotalCount()));
			} else {
				comment_more_ll.setVisibility(View.GONE);
			}
		}
	}
	private void createCommentList(ArrayList<NewsComment> addedData) {
		// Clearing first means a reload never leaves rows from the old list.
		comment_list_ll.removeAllViews();
		addCommentList(addedData);
	}
	private void addCommentList(ArrayList<NewsComment> addedData) {
		// Existing row count offsets the positions, so the first item of the second page gets
		// position 20, matching its index in mNewsComments for getItem in commentClick.
		int total = comment_list_ll.getChildCount();
		for ( int i = 0; i < addedData.size(); i++ ) {
			NewsComment data = addedData.get(i);
			Log.d("test", i + " : " + data.uid);
			if(data.uid.equals(UserInformation.getInstance().getUserID()) == true){
				Log.d("test", "okkk");
			} else {
				Log.d("test", "nooo");
			}
			LayoutInflater lf = LayoutInflater.from(this);
			// Inflated with the list as parent but not attached, so the row gets layout params
			// from the parent; addView then adds it with full width and wrap height.
			View listitem = lf.inflate(R.layout.listitem_news_comment, comment_list_ll, false);
			NewsCommentHolder holder = new NewsCommentHolder();
			holder.setClickInterface(commentClick);
			holder.initView(listitem, total + i);
			holder.updateData(data, total + i);
			// The holder is stored on the row view.
			listitem.setTag(holder);
			comment_list_ll.addView(listitem
					, LinearLayout.LayoutParams.MATCH_PARENT
					, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
	}
	/**
	 * Pages lesson comments through the shared paging base class. requestData asks for
	 * getItemCountPerPage items starting at getOffset for the current lesson, parseTotalCount
	 * reads "count", and parseFromNetworkResult turns the "data" array into NewsComment objects.
	 */
	public class NewsCommentArray 
	extends JKNetworkPageArray<NewsComment> {

		@Override
		public JKNetwork requestData(Context ctx, boolean bFirstData, KBOHttpResponseHandler handler) {
			KBONetwork network = KBONetwork.nonBlockNetwork();
			network.lesson_comment_list(mLessonData.getIdx()
					, getItemCountPerPage()
					, getOffset()
					, handler);
			return network;
		}

		@Override
		public int parseTotalCount(JsonObject networkEntry) {
			return JKJsonUtil.getInt(networkEntry, "count");
		}

		@Override
		public ArrayList<NewsComment> parseFromNetworkResult(JsonObject networkEntry) {
			JsonArray datas = JKJsonUtil.getJsonArray(networkEntry, "data");
			ArrayList<NewsComment> result = new ArrayList<NewsComment>();
			// A malformed array is logged, and the empty list created above is returned instead of
			// failing the page.
			try {
				result = new Gson().fromJson(datas
						, new TypeToken<ArrayList<NewsComment>>(){}.getType());
			} catch ( Exception exception ) {
				exception.printStackTrace();

			}
			return result;
		}

	}

	/**
	 * Gson fills these public fields by name from each element of the comment list's "data" array.
	 */
	public class NewsComment {
		public String idx;
		public String uid;
		public String nickname;
		public String date_inserted;
		public String date_modified;
		public String comment;
		public String blind_yn;
		public String blind_reason;

		/**
		 * Null or empty modification time gives an empty date label; otherwise the seconds are
		 * dropped by reformatting to minute precision.
		 */
		public String getModifiedDate() {
			if ( date_modified == null
					|| date_modified.length() == 0 ) { return ""; }
			return Utils.formattedDate(date_modified
					, "yyyy-MM-dd HH:mm:ss"
					, "yyyy-MM-dd HH:mm");
		}
		/**
		 * Only the exact lowercase "y" hides a comment; null, empty or any other value counts as
		 * visible.
		 */
		public boolean isBlind() {
			if ( blind_yn == null
					|| blind_yn.length() == 0 ) { return false; }
			return blind_yn.equals("y");
		}
	}
	/**
	 * Binds one comment row and owns its edit and delete flow. The edit action swaps the text view
	 * for an editor, and the update action sends the edited text and swaps back only once the
	 * server accepts it.
	 */
	public class NewsCommentHolder
	extends JKViewHolder<NewsComment> {
		EditText comment_et ;
		LinearLayout comment_ll;
		TextView nickname_tv
		, date_tv
		, comment_tv
		, comment_edit
		, comment_delete
		, commemt_update;
		RelativeLayout comment_top;
		Button comment_report;

		@Override
		public void initView(View targetView, int position) {
			comment_ll = (LinearLayout)targetView.findViewById(R.id.comment_ll);
			nickname_tv = (TextView)targetView.findViewById(R.id.nickname_tv);
			date_tv = (TextView)targetView.findViewById(R.id.date_tv);
			comment_tv = (TextView)targetView.findViewById(R.id.comment_tv);
			comment_et = (EditText)targetView.findViewById(R.id.comment_et);
			comment_top = (RelativeLayout) targetView.findViewById(R.id.comment_top);
			comment_report = (Button)targetView.findViewById(R.id.comment_report);
			comment_delete = (TextView)targetView.findViewById(R.id.delete_tv);
			comment_edit = (TextView)targetView.findViewById(R.id.edit_tv);
			commemt_update = (TextView)targetView.findViewById(R.id.update_tv);
		}

		@Override
		public void updateData(final NewsComment data, int position) {
			nickname_tv.setText(data.nickname);
			date_tv.setText(data.getModifiedDate());
			// Report clicks go to the holder itself as listener, with the row position as tag;
			// addCommentList set commentClick as the holder's click interface.
			comment_report.setTag(position);
			comment_report.setOnClickListener(this);
			comment_delete.setTag(position);
			comment_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AlertDialog.Builder builder = new AlertDialog.Builder(LessonDetailActivity.this);
					builder.setTitle("알림")
					.setMessage("댓글을 삭제하시겠습니까?")
					.setCancelable(true)
					.setPositiveButton("삭제", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Deletes by lesson idx and comment idx behind a confirmation dialog.
							KBONetwork.blockRequest(LessonDetailActivity.this)
							.lesson_comment_delete(mLessonData.getIdx()
								, data.idx
								, new KBOHttpResponseHandler() {
								public void onResult(int statusCode, Throwable e, boolean bNetFail) {
									super.onResult(statusCode, e, bNetFail);
									if ( bNetFail ) {
										Utils.toast(LessonDetailActivity.this, e.getMessage());
									} else {
										Utils.toast(LessonDetailActivity.this, "댓글이 삭제되었습니다.");
										// Success only hides this row's view; the loaded list and
										// the displayed totals stay unchanged until the next
										// reload.
										comment_ll.setVisibility(View.GONE);
									}
								}
							});
						}
					})
					.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
			comment_edit.setTag(position);
			comment_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Log.d("test", "edit tt");
					// Edit mode hides edit and delete, shows update, and replaces the comment text
					// with the prefilled editor.
					comment_delete.setVisibility(View.GONE);
					comment_edit.setVisibility(View.GONE);
					
					commemt_update.setVisibility(View.VISIBLE);
				
					
					comment_tv.setVisibility(View.GONE);
					comment_et.setVisibility(View.VISIBLE);
					comment_et.requestFocus();
				}
			});
			commemt_update.setTag(position);
			commemt_update.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Sends whatever the row's editor holds, which starts as the original comment
					// set in the non-blind branch below.
					KBONetwork.blockRequest(LessonDetailActivity.this).lesson_comment_update(mLessonData.getIdx()
							, data.idx 
							, comment_et.getText().toString() 
							, new KBOHttpResponseHandler() {
						public void onResult(int statusCode, Throwable e, boolean bNetFail) {
							super.onResult(statusCode, e, bNetFail);
							if ( bNetFail ) {
								Utils.toast(LessonDetailActivity.this, e.getMessage());
							} else {
								// The row is updated locally from the editor text; on failure it
								// stays in edit mode so the user can retry.
								comment_tv.setText(comment_et.getText().toString());
								comment_tv.setVisibility(View.VISIBLE);
								comment_et.setVisibility(View.GONE);
								
								comment_delete.setVisibility(View.VISIBLE);
								comment_edit.setVisibility(View.VISIBLE);
								
								commemt_update.setVisibility(View.GONE);
								
							}
						}
					});
				}
			});
			// Edit and delete appear only on the signed-in user's own comments; any other comment
			// hides them.
			if(data.uid.equals(UserInformation.getInstance().getUserID()) == true){
				comment_delete.setVisibility(View.VISIBLE);
				comment_edit.setVisibility(View.VISIBLE);
			} else {
				comment_delete.setVisibility(View.GONE);
				comment_edit.setVisibility(View.GONE);
			}

			// A blinded comment hides the top row and shows the blind reason in its own color; the
			// editor is not filled for it.
			if ( data.isBlind() ) {
				comment_top.setVisibility(View.GONE);
				comment_tv.setText(data.blind_reason);
				comment_tv.setTextColor(getResources().getColor(R.color.news_comment_blind));
			} else {
				comment_top.setVisibility(View.VISIBLE);
				comment_tv.setText(data.comment);
				comment_tv.setTextColor(getResources().getColor(R.color.news_comment_normal));
				comment_et.setText(data.comment);
				comment_et.setTextColor(getResources().getColor(R.color.news_comment_normal));
			}
		}

	}
	
	private JKViewHolder.JKViewHolderClickInterface commentClick = new JKViewHolder.JKViewHolderClickInterface() {
		
		@Override
		public void onViewHolderClicked(int position, int viewID, boolean isLongClick) {
			Log.d("test p", position + "");
			switch(viewID){
			case R.id.comment_report :
				// Positions match list indices because addCommentList numbers rows continuously
				// across pages.
				NewsComment data = mNewsComments.getItem(position);
				Log.d("test","000");
			}
		}
	}; 

	private void hideKeypad() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Uses the posting field's window token to close the soft keyboard after a successful
		// post.
		imm.hideSoftInputFromWindow(comment_et.getWindowToken(), 0);
	}
}
