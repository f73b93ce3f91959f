/*
 * Lists the webzine issues fetched from the server in a grid and lets each cell download, cancel
 * or open its PDF. The list is fetched once, in onCreate. Each cell's state comes from the
 * adapter, which shares the DownloadManager and the preferences that hold each issue's download id
 * under its title. The grid is redrawn on every resume, after a new download is queued, when a
 * cancel is announced through the notification center, and when DownloadManager reports a finished
 * download while the screen is in front.
 */
package kr.co.telrira.redss.app.scene;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.adapter.WebzineGridAdapter;
import kr.co.telrira.redss.app.alert.DownloadCancelAlert;
import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.core.KBOActivity;
import kr.co.telrira.redss.app.data.WebzineData;
import kr.co.telrira.redss.app.network.KBOHttpResponseHandler;
import kr.co.telrira.redss.app.network.KBONetwork;
import kr.co.telrira.redss.app.util.JKNotificationCenter;
import kr.co.telrira.redss.app.util.Utils;

/**
 * Webzine issues in a grid. A cell downloads its PDF into C.Directory.Webzine through
 * DownloadManager (id kept in prefs under the issue title), offers to cancel while downloading,
 * and opens the PDF once it is there.
 */
public class WebzinePopupActivity extends KBOActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, JKNotificationCenter.JKNotificationObserver {

	public static final String PREF_NAME = "webzine";
	private static final String MIME_PDF = "application/pdf";

	GridView webzine_gv;

	private ArrayList<WebzineData> mWebzines;
	private WebzineGridAdapter mGridAdapter;
	private DownloadManager mDownloadManager;
	private SharedPreferences mPrefs;

	/**
	 * Registered only between onResume and onPause. Any completed download, not only a webzine
	 * one, redraws the whole grid.
	 */
	private final BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshGrid();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webzine_popup);

		TextView title = (TextView) findViewById(R.id.popup_title_tv);
		title.setText(getString(R.string.webzine_title));
		findViewById(R.id.popup_close_ib).setOnClickListener(this);

		webzine_gv = (GridView) findViewById(R.id.webzine_gv);
		webzine_gv.setOnItemClickListener(this);

		mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		mPrefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		// The adapter reads C.Directory.WebzinePath, so it is set here first.
		C.Directory.Webzine(this);

		JKNotificationCenter.getInstance().addObserver(C.Notification.Cancel_Download, this);
		KBONetwork.nonBlockNetwork().stats_pageview(Utils.Unique.getDeviceId(this), C.PageCode.WebZine);

		reloadList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		if (Build.VERSION.SDK_INT >= 33) {
			// The completion broadcast comes from the system download service, so on API 33 and
			// later the receiver is registered as exported.
			registerReceiver(mDownloadReceiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			registerReceiver(mDownloadReceiver, filter);
		}
		// Catches downloads that finished while the receiver was unregistered.
		refreshGrid();
	}

	@Override
	protected void onPause() {
		// Pairs with the registration in onResume, so each pause unregisters exactly what the
		// resume registered.
		unregisterReceiver(mDownloadReceiver);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops Cancel_Download notifications from reaching a destroyed activity.
		JKNotificationCenter.getInstance().removeObserver(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.popup_close_ib:
			finish();
			break;
		default:
			break;
		}
	}

	private void reloadList() {
		KBONetwork.blockRequest(this).webzine(new KBOHttpResponseHandler() {
			@Override
			public void onResult(int statusCode, Throwable throwable, boolean bFail) {
				if (bFail) {
					Utils.noticeDialog(WebzinePopupActivity.this, throwable.getMessage());
				} else {
					mWebzines = WebzineData.parseArray(getResult());
					// A body that does not parse still gets an empty list and an adapter, so the
					// grid is set even with no issues.
					if (mWebzines == null) {
						mWebzines = new ArrayList<WebzineData>();
					}
					// A new adapter replaces any earlier one. refreshGrid does nothing until this
					// line has run.
					mGridAdapter = new WebzineGridAdapter(WebzinePopupActivity.this, mWebzines, mDownloadManager, mPrefs);
					webzine_gv.setAdapter(mGridAdapter);
				}
			}
		});
	}

	private void refreshGrid() {
		if (mGridAdapter != null) {
			mGridAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		WebzineData data = mGridAdapter.getItem(position);
		// The state is checked again now, as a download may have ended since the cell was drawn.
		mGridAdapter.CheckStatus(data, view, (ImageView) view.findViewById(R.id.status_iv));
		Object state = view.getTag();

		// The cell's tag, read after CheckStatus above, picks the action: "execute" opens the
		// file, "downloading" offers to cancel, and anything else starts a download.
		if ("execute".equals(state)) {
			openWebzine(data);
		} else if ("downloading".equals(state)) {
			Intent intent = new Intent(this, DownloadCancelAlert.class);
			// The alert gets the stored download id, or 0 when none was saved under this title.
			intent.putExtra("id", mPrefs.getLong(data.getTitle(), 0));
			startActivity(intent);
		} else {
			downloadWebzine(data);
		}
	}

	private File webzineFile(WebzineData data) {
		// The file name is the issue title, which is also the preference key, so issues sharing a
		// title share one file and one id.
		return new File(C.Directory.Webzine(this), data.getTitle() + ".pdf");
	}

	private void downloadWebzine(WebzineData data) {
		if (!data.hasPdf_url()) {
			Utils.toast(this, "웹진 파일이 없습니다.");
			return;
		}
		File file = webzineFile(data);
		// An earlier copy at the same path is removed before the new request writes there.
		if (file.exists()) {
			file.delete();
		}
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(data.getPdf_url()));
		request.setTitle(data.getTitle());
		request.setDescription(data.getDesc());
		request.setMimeType(MIME_PDF);
		request.setDestinationUri(Uri.fromFile(file));
		long downloadId = mDownloadManager.enqueue(request);
		// commit writes before returning, and the new id replaces any earlier one for this title,
		// so the refresh below reads the new one.
		mPrefs.edit().putLong(data.getTitle(), downloadId).commit();
		refreshGrid();
	}

	private void openWebzine(WebzineData data) {
		// The downloaded file is handed over by DownloadManager's content uri; a file uri is
		// the fallback.
		Uri uri = null;
		try {
			uri = mDownloadManager.getUriForDownloadedFile(mPrefs.getLong(data.getTitle(), 0));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when no id was stored, the download did not succeed, or the lookup threw.
		if (uri == null) {
			uri = Uri.fromFile(webzineFile(data));
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, MIME_PDF);
		// Lets the chosen viewer read the content uri from the download provider.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Utils.toast(this, "PDF 파일을 열 수 있는 앱이 없습니다.");
		} catch (Exception e) {
			e.printStackTrace();
			Utils.toast(this, "웹진 파일을 열 수 없습니다.");
		}
	}

	@Override
	public void onNotification(int notificationCode, Object sender, HashMap<String, Object> notificationData) {
		// A download cancelled from its notification: the cell offers the download again.
		refreshGrid();
	}
}
