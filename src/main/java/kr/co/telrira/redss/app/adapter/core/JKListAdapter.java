/*
 * Adapts a plain list or a network-paged list to a ListView. Building and binding each row is left
 * to a JKViewHolderInterface. When the list is a JKNetworkPageArray that still has pages to fetch,
 * one extra row is added after the data. Drawing that row starts updateNextPage. Its response
 * clears the in-flight flag and then either redraws the list, or shows the error message in a
 * Toast.
 */
package kr.co.telrira.redss.app.adapter.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import java.util.ArrayList;

import kr.co.telrira.redss.app.network.KBOHttpResponseHandler;

public class JKListAdapter<T> extends BaseAdapter {
	
	public static interface JKViewHolderInterface<T> {
		boolean checkLayoutView(View v, T object);
		View getLayoutView(T object, LayoutInflater inflater, ViewGroup parent);
		JKViewHolder<T> createViewHolder(T object);
	}
	
	public static interface JKNetworkPageInterface {
		void onStartPageLoading(View v);
		void onEndPageLoading(View v);
		View getNextPageLoadingView(LayoutInflater inflater, ViewGroup parent);
	}
	
	Context mContext;
	ArrayList<T> mDatas;
	JKViewHolderInterface<T> mViewHolderInterface;
	JKNetworkPageInterface mPageInterface;
	/**
	 * Refers to the same object as mDatas, and only when that list is a JKNetworkPageArray;
	 * otherwise it is null and paging is off.
	 */
	private JKNetworkPageArray<T> mPageDatas;
	private boolean activeNetworkRequest = false;
	
	/**
	 * The paging check runs only here, so a list swapped into mDatas later never gets a loading
	 * row.
	 */
	public JKListAdapter(Context ctx , ArrayList<T> datas , JKViewHolderInterface holder) {
		mContext = ctx;
		mDatas = datas;
		mViewHolderInterface = holder;
		if(mDatas instanceof JKNetworkPageArray) {
			mPageDatas = (JKNetworkPageArray)mDatas;
		}
	}
	
	public void setNetworkPageInterface(JKNetworkPageInterface pageInterface) {
		mPageInterface = pageInterface;
	}
	
	@Override
	public int getCount() {
		// Example: 10 items loaded of a total of 25 gives a count of 11, and position 10 is the
		// loading row.
		if(mPageDatas != null && mPageDatas.hasNextPage()) {
			return mPageDatas.size()+1;
		} else {
			return mDatas.size();
		}
	}

	@Override
	public T getItem(int position) {
		// Returns null for the loading row position, since that row has no backing item.
		if(mDatas.size() <= position ) {
			return null;
		} else {
			return (T) mDatas.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		// A position equal to the loaded size can only be the extra loading row counted by
		// getCount.
		if(mPageDatas!= null && mPageDatas.size() == position) {
			if(mPageInterface != null) {
				convertView = mPageInterface.getNextPageLoadingView(LayoutInflater.from(mContext),parent);
			}
			// The flag stops repeated getView calls for this row from starting a second request.
			// It is cleared when the request ends. Only a page that arrived redraws the list; after a
			// failure the row asks again when it is scrolled back into view.
			if(! activeNetworkRequest) {
				activeNetworkRequest = true;
				if(mPageInterface!=null) {
					mPageInterface.onStartPageLoading(convertView);
				}
				final View pageingView = convertView;
				mPageDatas.updateNextPage(mContext , new KBOHttpResponseHandler() {
					
					@Override
					public void onResult(int statusCode, Throwable error, boolean fail) {
						if(fail)
							Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_LONG).show();
						if(mPageInterface!=null) {
							mPageInterface.onEndPageLoading(pageingView);
						}
						activeNetworkRequest = false;
						if(!fail)
							notifyDataSetChanged();
					}
				});
			}
		} else {
			T data = getItem(position);
			JKViewHolder<T> holder;
			if(convertView != null) {
				// A recycled view is reused only if it carries a JKViewHolder tag and the holder
				// interface accepts it for this item's layout; otherwise a new one is built.
				if(convertView.getTag() == null || !(convertView.getTag() instanceof JKViewHolder)) {
					convertView = null;
				} else if(!mViewHolderInterface.checkLayoutView(convertView , data)) {
					convertView = null;
				}
			} 
			if(convertView == null) {
				// A new view gets a new holder whose initView runs once. Storing the holder as the
				// tag lets later binds skip that step.
				convertView = mViewHolderInterface.getLayoutView(data, LayoutInflater.from(mContext), parent);
				holder = mViewHolderInterface.createViewHolder(data);
				holder.initView(convertView,position);
				convertView.setTag(holder);
			} else {
				holder = (JKViewHolder<T>) convertView.getTag();
			}
			// Runs for new and recycled rows alike, so the row always shows the item at this
			// position.
			holder.updateData(data,position);
		}
		return convertView;
	}

	public void removeData(int position) {
		// A position at or past the end is ignored without redrawing.
		if(mDatas.size() > position) {
			mDatas.remove(position);
			notifyDataSetChanged();
		}
	}
}
