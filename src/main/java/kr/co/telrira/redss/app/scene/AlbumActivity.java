/*
 * Lists every file in the app's picture directory in a grid and lets the user pick one. A tap
 * opens AlbumImageViewActivity on that file. If the viewer comes back with RESULT_OK, this
 * activity returns the chosen file's absolute path to its own caller as "image_path" and finishes.
 * The selected file is kept in the instance state so the result can still be matched after the
 * activity is recreated.
 */
package kr.co.telrira.redss.app.scene;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.adapter.AlbumGridAdapter;
import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.core.KBOActivity;
import kr.co.telrira.redss.app.util.Utils;

public class AlbumActivity extends KBOActivity implements View.OnClickListener, AdapterView.OnItemClickListener {


	public GridView mAlbum_gv; 
	
	public AlbumGridAdapter mAdapter;

	private File mSelectedFile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);

		// Restores the file picked before recreation; onActivityResult needs it to build the
		// result.
		if (savedInstanceState != null && savedInstanceState.containsKey("selected_file")) {
			mSelectedFile = new File(savedInstanceState.getString("selected_file"));
		}

		mAlbum_gv = (GridView) findViewById(R.id.album_gv);
		findViewById(R.id.popup_close_ib).setOnClickListener(this);
		((TextView)findViewById(R.id.popup_title_tv)).setText("받은 앨범");


		updateGridView();
		
		mAlbum_gv.setOnItemClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mSelectedFile != null) {
			outState.putString("selected_file", mSelectedFile.getAbsolutePath());
		}
	}

	@Override
	public void onClick(View v) {

		switch(v.getId()) {

		case R.id.popup_close_ib :
			finish();
			break;
			
		}
	}

	private void updateGridView() {

		// Clears the previous adapter before the list is rebuilt.
		mAlbum_gv.setAdapter(null);
		mAdapter = null;
		
		File pictureDir = C.Directory.Picture(this);
		File[] orgFiles = pictureDir.listFiles();
		
		// listFiles returns null when the directory is missing or cannot be read; an existing but
		// empty directory gives an empty array, which shows an empty grid with no notice.
		if (orgFiles == null) {
			Utils.noticeDialog(this, "다운로드 받은 사진이 없습니다.");
			return;
		}
		
		ArrayList<File> files = new ArrayList<File>();
		for (int idx = 0; idx < orgFiles.length; idx++) {
			files.add(orgFiles[idx]);
		}
		
		mAdapter = new AlbumGridAdapter(this, files);
		mAlbum_gv.setAdapter(mAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		
		// position indexes the files in the order listFiles returned them.
		mSelectedFile = mAdapter.getItem(position);
		
		Intent intent = new Intent(this, AlbumImageViewActivity.class);
		intent.putExtra("image_url", "file://" + mSelectedFile.getAbsolutePath());
		startActivityForResult(intent, C.RequestCode.Picture_album);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (requestCode == C.RequestCode.Picture_album && resultCode == RESULT_OK) {
			
			Intent result = new Intent();
			// mSelectedFile was set by the tap that launched the viewer, or restored in onCreate
			// after recreation.
			result.putExtra("image_path", mSelectedFile.getAbsolutePath());
			setResult(RESULT_OK, result);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
}
