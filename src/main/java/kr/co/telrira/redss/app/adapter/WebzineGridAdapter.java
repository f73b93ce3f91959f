/*
 * Shows webzine issues in a grid with cover, title, description and month, and marks each cell
 * with its download state. SharedPreferences map each webzine title to a DownloadManager ID.
 * CheckStatus queries that download and checks for the PDF expected under C.Directory.WebzinePath.
 * The result sets the status icon and stores one of the strings "downloading", "execute" or
 * "download" as the tag of the cell's area view. Stale entries are removed from the preferences:
 * those whose download failed, stopped, vanished or lost its file.
 */
package kr.co.telrira.redss.app.adapter;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.data.WebzineData;
import kr.co.telrira.redss.app.helper.AUILHelper;

public class WebzineGridAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<WebzineData> mDatas;
	private SharedPreferences prefs;
	private DownloadManager dm;


	public WebzineGridAdapter(Context ctx, ArrayList<WebzineData> datas, DownloadManager dm, SharedPreferences prefs) {
		mContext = ctx;
		mDatas = datas;
		this.dm = dm;
		this.prefs = prefs;
	}


	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public WebzineData getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No holder is kept; the child views are looked up again on every call.
		if (convertView == null) { // 처음에만 생성
			convertView = LayoutInflater.from(mContext).inflate(R.layout.griditem_webzine, parent, false);
		}

		LinearLayout area_ll = (LinearLayout) convertView.findViewById(R.id.area_ll);
		ImageView cover_iv = (ImageView) convertView.findViewById(R.id.image_iv);
		ImageView status_iv = (ImageView) convertView.findViewById(R.id.status_iv);
		TextView title_tv = (TextView) convertView.findViewById(R.id.title_tv);
		TextView desc_tv = (TextView) convertView.findViewById(R.id.desc_tv);
		TextView month_tv = (TextView) convertView.findViewById(R.id.month_tv);

		WebzineData data = getItem(position);

		// 커버이미지 처리
		if (data.hasCover_url()) {
			ImageLoader.getInstance().displayImage(data.getCover_url(), cover_iv, AUILHelper.getDisplayOption(R.drawable.webzin_noimg, true, true));
		} else {
			// A recycled cell may still have a load pending for its previous cover; cancelling it
			// keeps that image from replacing the placeholder.
			ImageLoader.getInstance().cancelDisplayTask(cover_iv);
			cover_iv.setImageResource(R.drawable.webzin_noimg);
		}

		// 타이틀 텍스트 처리
		title_tv.setText(data.getTitle());

		// 타이틀 설명 처리
		desc_tv.setText(data.getDesc());

		// 좌측 월간 텍스트 처리
		month_tv.setText(data.getMonth());

		CheckStatus(data, area_ll, status_iv);

		return convertView;
	}


	/**
	 * 1. sp로 dm의 해당 파일 다운로드하는 키값 가져옴.
	 * 2. dm에 해당 키값의 정보가 있으면 status 가져와 뷰 변경시킴.
	 * 3. sp에 해당 키값의 데이터(다운로드 데이터) 없으면, 다운로드 아이콘으로 변경
	 *
	 * @param data 웹진 데이터
	 * @param view 리스트 뷰 중 선택된 하나
	 * @param iv 각 뷰의 다운로드 표시 아이콘
	 */
	public void CheckStatus(WebzineData data, View view, ImageView iv) {

		// A missing key reads as 0, meaning no download is recorded for this title.
		long dm_id = prefs.getLong(data.getTitle(), 0);
		Log.d("dm_id", String.valueOf(dm_id));

		if (!String.valueOf(dm_id).equals("0")) {

			// The file name is the webzine title plus ".pdf", the same title used as the
			// preferences key.
			File f = new File(C.Directory.WebzinePath + "/" + data.getTitle() + ".pdf");

			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(dm_id);

			Cursor c = dm.query(query);
			// No row means the recorded ID is unknown to DownloadManager, so the entry is dropped
			// and the cell offers a download again.
			if (c.moveToFirst()) {
				int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
				Log.d("DM Sample", "Status Check: " + status);

				switch (status) {
					case DownloadManager.STATUS_PENDING:
					case DownloadManager.STATUS_RUNNING:
						iv.setVisibility(View.VISIBLE);
						iv.setImageResource(R.drawable.webzin_down_ing);

						// 다운로드 중 표시
						view.setTag("downloading");
						break;
					case DownloadManager.STATUS_SUCCESSFUL:
						if (f.exists()) {
							// 파일 정상적으로 있으면 바로 사용가능하게끔
							iv.setVisibility(View.GONE);
							view.setTag("execute");
						} else {
							// 없으면 다운로드 아이콘 나오도록함
							prefs.edit().remove(data.getTitle()).commit();
							iv.setVisibility(View.VISIBLE);
							iv.setImageResource(R.drawable.webzin_down);

							view.setTag("download");
						}
						break;
					default:
						// 일시정지, 실패 등 --> 다운로드 취소 처리
						if (f.exists()) f.delete(); // 파일 삭제
						prefs.edit().remove(data.getTitle()).commit();
						iv.setVisibility(View.VISIBLE);
						iv.setImageResource(R.drawable.webzin_down);

						view.setTag("download");
				}
			} else {
				prefs.edit().remove(data.getTitle()).commit();
				iv.setVisibility(View.VISIBLE);
				iv.setImageResource(R.drawable.webzin_down);

				view.setTag("download");
			}
			// The cursor is closed on both paths after its row has been read.
			c.close();
		} else {
			iv.setVisibility(View.VISIBLE);
			iv.setImageResource(R.drawable.webzin_down);

			view.setTag("download");
		}
	}
}
