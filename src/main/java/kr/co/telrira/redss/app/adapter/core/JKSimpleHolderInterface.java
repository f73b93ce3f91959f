/*
 * Serves as a base for holder interfaces whose rows all share one layout. checkLayoutView always
 * returns true, so JKListAdapter reuses any recycled view tagged with a holder. Subclasses supply
 * only the inflation and the holder.
 */
package kr.co.telrira.redss.app.adapter.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class JKSimpleHolderInterface<T> implements JKListAdapter.JKViewHolderInterface<T> {

	@Override
	public abstract View getLayoutView(T object, LayoutInflater inflater, ViewGroup parent);

	@Override
	public abstract JKViewHolder<T> createViewHolder(T object);

	@Override
	public boolean checkLayoutView(View v, T object) {
		//always use convertView
		return true;
	}

}
