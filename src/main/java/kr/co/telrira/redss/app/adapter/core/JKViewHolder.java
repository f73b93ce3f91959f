/*
 * Base row holder. JKListAdapter calls initView once when a row view is created and updateData on
 * every bind. It can also be the click and long-click listener for child views. It passes the
 * view's Integer tag as the position and its id to the click interface, and ignores views whose
 * tag is not an Integer.
 */
package kr.co.telrira.redss.app.adapter.core;

import android.view.View;

public abstract class JKViewHolder<T> implements View.OnClickListener , View.OnLongClickListener{

	public static interface JKViewHolderClickInterface {
		public void onViewHolderClicked(int position,int id, boolean isLongClicked);
	}
	
	public JKViewHolderClickInterface mClickInterface;
	
	public JKViewHolder() {
	};
	
	public JKViewHolder(JKViewHolderClickInterface click) {
		mClickInterface = click;
	};
	
	public void setClickInterface(JKViewHolderClickInterface click) {
		mClickInterface = click;
	}

	public abstract void initView(View layout , int position);
	public abstract void updateData(T newObject , int position);
	
	@Override
	public void onClick(View v) {
		if(mClickInterface != null && v.getTag() instanceof Integer) {
			mClickInterface.onViewHolderClicked((Integer)v.getTag(), v.getId() , false);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// A long click is reported as handled only when it was passed on; otherwise the system may
		// treat it as a normal click.
		boolean ret = false;
		if(mClickInterface != null && v.getTag() instanceof Integer) {
			mClickInterface.onViewHolderClicked((Integer)v.getTag(), v.getId() , true);
			ret = true;
		}
		return ret;
	}
}
