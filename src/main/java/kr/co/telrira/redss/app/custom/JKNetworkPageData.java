/*
 * Builds up a paged list of items loaded from the network. Subclasses build each request in
 * requestData. updateFirstPage clears everything and loads again, while updateNextPage appends as
 * long as the server's count exceeds the items held. Each response is parsed into new instances of
 * the item class, and only one request is tracked at a time, since starting a load cancels the
 * current one.
 */
package kr.co.telrira.redss.app.custom;

import android.content.Context;

import java.util.ArrayList;

import kr.co.telrira.redss.app.network.old.KBOHttpResponseHandler_old;
import kr.co.telrira.redss.app.network.old.KBONetwork_old;
import kr.co.telrira.redss.app.util.JKIndicator;
import kr.co.telrira.redss.app.util.JKJSONExtension;
import kr.co.telrira.redss.app.util.JSONArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JKNetworkPageData<T> implements JSONArrayList.JSONParser {
	private int mTotalCount;
	private int mCurrentPage;
	private KBONetwork_old mCurrentRequest;
	private int mItemCountPerPage = 10;
	private ArrayList<T> mDatas = new ArrayList<T>();
	private Class<T> mItemClass;
	private String mJSONArrayName;
	
	public JKNetworkPageData(Class<T> cls, String jsonArrayName) {
		mItemClass = cls;
		mJSONArrayName = jsonArrayName;
	}
	
	public void cancel() {
		if(mCurrentRequest != null){
			mCurrentRequest.cancelAllRequests(true);
			JKIndicator.hideDialog();
			mCurrentRequest = null;
		}
	}
	
	public abstract KBONetwork_old requestData(Context ctx, boolean isReset, KBOHttpResponseHandler_old handler);
	
	public void updateFirstPage(Context ctx, final KBOHttpResponseHandler_old handler) {
		mTotalCount = 0;
		mCurrentPage = 0;
		mDatas.clear();
		cancel();
		// When the handler reports status false, the page counter advances and the result is
		// parsed. Either way, the caller's handler then receives the outcome.
		mCurrentRequest = requestData(ctx, true, new KBOHttpResponseHandler_old(false) {
			@Override
			public void onResult(int job_id, Throwable e, boolean status) {
				mCurrentRequest = null;
				if(!status){
					mCurrentPage++;
					parseFromData(getResult());
				}
				
				handler.requestCallResult(this, job_id, e, status);
			}
		});
	}
	
	public void updateNextPage(Context ctx, final KBOHttpResponseHandler_old handler) {
		if (hasNextPage()) {
			cancel();
			mCurrentRequest = requestData(null, false, new KBOHttpResponseHandler_old(false) {
				@Override
				public void onResult(int job_id, Throwable e, boolean status) {
					mCurrentRequest = null;
					if(!status){
						mCurrentPage++;
						parseFromData(getResult());
					}
					
					handler.requestCallResult(this, job_id, e, status);
				}
			});
		}
	}
	
	public int getCurrentCount() {
		return mDatas.size();
	}
	
	/**
	 * A count of 25 with 20 items loaded gives true, and with 25 loaded gives false. Before any
	 * response the count is 0, so updateNextPage does nothing.
	 */
	public boolean hasNextPage() {
		return mTotalCount > getCurrentCount();
	}
	
	public int getOffset() {
		return mDatas.size();
	}
	
	public int getCurrentPage() {
		return mCurrentPage;
	}
	
	public int getTotalCount() {
		return mTotalCount;
	}
	
	public void setItemCountPerPage(int cnt) {
		mItemCountPerPage = cnt;
	}
	
	public int getItemCountPerPage() {
		return mItemCountPerPage;
	}
	
	public T getItem(int position) {
		// A position at or past the end returns null; a negative one still throws from ArrayList.
		if (mDatas.size() <= position)
			return null;
		return mDatas.get(position);
	}
	
	public ArrayList<T> getItems() {
		return mDatas;
	}

	@Override
	public void parseFromData(JSONObject obj) {
		// The total comes from the "count" field and is 0 when that field is absent.
		mTotalCount = obj.optInt("count");
		JSONArray arrObj = JKJSONExtension.optJSONArray(obj, mJSONArrayName);
		for (int i = 0; i < arrObj.length(); i++) {
			JSONObject itemObj = arrObj.optJSONObject(i);
			try {
				// Each item needs a no-argument constructor and must implement JSONParser. An item
				// that fails to build, cast or parse is skipped with its stack trace printed, and
				// the loop goes on.
				T itemData = mItemClass.newInstance();
				JSONArrayList.JSONParser parser = (JSONArrayList.JSONParser)itemData;
				if (parser != null) {
					parser.parseFromData(itemObj);
					mDatas.add(itemData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public JSONObject encodeData() {
		return null;
	}
}
