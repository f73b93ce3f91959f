/*
 * Adapts a paged data set for a list and adds one footer row while another page exists. Binding
 * that footer row starts loading the next page. When the result arrives, the list is refreshed,
 * the progress bar is hidden and the request flag is cleared.
 */
package kr.co.telrira.redss.app.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.network.old.KBOHttpResponseHandler_old;

public class JKPageAdapter<T> extends BaseAdapter {
	private Context mContext;
	private JKNetworkPageData<T> mDatas;
	private boolean activeNetworkRequest = false;

	public JKPageAdapter(Context ctx, JKNetworkPageData<T> datas) {
		mContext = ctx;
		mDatas = datas;
	}

	public Context getContext() {
		return mContext;
	}

	public ArrayList<T> getItems() {
		return mDatas.getItems();
	}

	@Override
	public int getCount() {
		// The extra row sits at position getCurrentCount(), which isNetworkLoadPosition and
		// getView test for.
		if (mDatas.hasNextPage()) {
			return mDatas.getCurrentCount() + 1;
		} else {
			return mDatas.getCurrentCount();
		}
	}

	@Override
	public T getItem(int position) {
		return mDatas.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public boolean isNetworkLoadPosition(int position) {
		return (position == mDatas.getCurrentCount());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the footer row is built here; other positions get null from this class.
		if (position == mDatas.getCurrentCount()) {
			View v = LayoutInflater.from(getContext()).inflate(
					R.layout.listitem_networkload, parent, false);
			final ProgressBar bar = (ProgressBar) v
					.findViewById(R.id.progress_pb);
			bar.setVisibility(View.VISIBLE);
			// getView can run again for the footer while a load is pending, and this flag keeps it
			// to one request at a time.
			if (!activeNetworkRequest) {
				activeNetworkRequest = true;
				mDatas.updateNextPage(getContext(), new KBOHttpResponseHandler_old(
						false) {
					@Override
					public void onResult(int errorCode, Throwable err,
							boolean update) {
						// When update is true, err's message is shown; the list is refreshed
						// either way.
						if (update) {
							Toast.makeText(getContext(), err.getMessage(), 2000)
									.show();
						}
						notifyDataSetChanged();
						bar.setVisibility(View.INVISIBLE);
						activeNetworkRequest = false;
					}
				});
			}

			return v;
		}
		return null;
	}
}
