/*
 * Keeps a list that fills itself from the network one page at a time. Subclasses send the request
 * and parse both the items and the server's total count from the JSON result. updateFirstPage
 * clears everything and loads again from the start. updateNextPage appends the next page, but only
 * while the total is larger than the number of loaded items. Just one request is tracked, and
 * starting another cancels it. After each response the caller's handler runs first, then the
 * OnUpdatedData listener, which gets the new items or an empty list on failure.
 */
package kr.co.telrira.redss.app.adapter.core;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import kr.co.telrira.redss.app.network.KBOHttpResponseHandler;
import kr.co.telrira.redss.app.network.core.JKNetwork;

public abstract class JKNetworkPageArray<T> extends ArrayList<T> {
	
	private JKNetwork mCurrentRequest;
	private OnUpdatedData<T> mUpdatedListener;
	/**
	 * Only stored and returned here; this class never reads it itself.
	 */
	private int mItemCountPerPage = 10;
	private int mCurrentPage,mTotalCount;
	
	public static interface OnUpdatedData<T> {
		void onUpdatedData(ArrayList<T> newData , boolean isFirst);
	}
	
	public void cancel() {
		if(mCurrentRequest != null) {
			mCurrentRequest.cancel();
			mCurrentRequest = null;
		}
	}

	public void updateFirstPage(final Context ctx , final KBOHttpResponseHandler handler) {
		mTotalCount = 0;
		mCurrentPage = 0;
		clear();
		// Cancelling before the new request keeps a late answer to an earlier request from
		// appending to the cleared list.
		cancel();
		mCurrentRequest = requestData(ctx, true , new KBOHttpResponseHandler() {

			@Override
			public void onResult(int statusCode, Throwable error, boolean fail) {
				mCurrentRequest = null;
				ArrayList<T> result = null;
				if(!fail) {
					mCurrentPage++;
					JsonObject jsonObj = getResult();
					mTotalCount = parseTotalCount(jsonObj);
					result = parseFromNetworkResult(jsonObj);
					addAll(result);
					// Must run after addAll, because it compares the total with the new size.
					checkTotalSize(result.size());
				}
				handler.requestCallResult(this, statusCode, error, fail);
				if(mUpdatedListener!= null) {
					if(result == null)
						result = new ArrayList<T>();
					mUpdatedListener.onUpdatedData(result, true);
				}
			}
			
		});
	
	}
	
	public void updateNextPage(final Context ctx , final KBOHttpResponseHandler handler) {
		if(hasNextPage()) {
			cancel();
			// The previous request is cancelled first, so only one next-page load can append at a
			// time.
			mCurrentRequest = requestData(null, false , new KBOHttpResponseHandler() {

				@Override
				public void onResult(int statusCode, Throwable error, boolean fail) {
					mCurrentRequest = null;
					ArrayList<T> result = null;
					if(!fail) {
						mCurrentPage++;
						JsonObject jsonObj = getResult();
						mTotalCount = parseTotalCount(jsonObj);
						result = parseFromNetworkResult(jsonObj);
						addAll(result);
						checkTotalSize(result.size());
					}
					handler.requestCallResult(this, statusCode, error, fail);
					if(mUpdatedListener!= null) {
						if(result == null)
							result = new ArrayList<T>();
						mUpdatedListener.onUpdatedData(result, false);
					}
				}
			});
		}
	}
	
	/**
	 * An empty page while the total still exceeds what is held means the server has no more. The
	 * total is then cut to the size, which ends paging. Example: total 30, size 20, empty page
	 * gives a total of 20, and hasNextPage becomes false.
	 */
	private void checkTotalSize(int receviedCount) {
		if(receviedCount == 0 && mTotalCount > size()) {
			mTotalCount = size();
		}
	}
	
	public boolean hasNextPage() {
		return mTotalCount > size();
	}
	
	/**
	 * Example: total 25 with 10 loaded gives 15; once everything is loaded it gives 0.
	 */
	public int getRemainItem() {
		return hasNextPage() ? mTotalCount - size():0;
	}
	
	/**
	 * The offset for the next request equals the number of items already loaded.
	 */
	public int getOffset() {
		return size();
	}
	
	public int getCurrentPage() {
		return mCurrentPage;
	}
	
	public int getTotalCount() {
		return mTotalCount;
	}
	
	public void setItemCountPerPage(int count) {
		mItemCountPerPage = count;
	}
	
	public int getItemCountPerPage() {
		return mItemCountPerPage;
	}
	
	public T getItem(int position) {
		if(size() <= position ) {
			return null;
		} else {
			return (T) get(position);
		}
	}
	
	public void setUpdatedListener(OnUpdatedData<T> listener) {
		mUpdatedListener = listener;
	}
	
	public abstract JKNetwork requestData(Context ctx,boolean isFirst , KBOHttpResponseHandler reponseHandler);
	public abstract ArrayList<T> parseFromNetworkResult(JsonObject ret);
	public abstract int parseTotalCount(JsonObject ret);

}
