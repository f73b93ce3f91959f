/*
 * Tracks which list positions are selected while delete mode is on and maps them back to list
 * items. Switching the mode always clears the selection.
 */
package kr.co.telrira.redss.app.helper;

import java.util.ArrayList;

public class JKListDeleteHelper<T> {
	/**
	 * Holds positions in the order they were first selected, without duplicates.
	 */
	private ArrayList<Integer> mSelectIndexs = new ArrayList<Integer>();

	private boolean mDeleteMode = false;
	
	public JKListDeleteHelper() {
	}
	
	public void clear() {
		mSelectIndexs.clear();
	}

	public void setDeleteMode(boolean value) {
		clear();
		mDeleteMode = value;
	}
	public boolean getDeleteMode() {
		return mDeleteMode;
	}

	public void addIndex(int index) {
		if(index >= 0 && !mSelectIndexs.contains(new Integer(index)))
			mSelectIndexs.add(new Integer(index));
	}
	public void removeIndex(int index) {
		// Boxing to Integer makes remove work by value; remove(int) would remove by position.
		if(mSelectIndexs.contains(new Integer(index)))
			mSelectIndexs.remove(new Integer(index));
	}
	public void toggleIndex(int index) {
		if(mSelectIndexs.contains(new Integer(index)))
			mSelectIndexs.remove(new Integer(index));
		else
			mSelectIndexs.add(new Integer(index));
	}
	public boolean existIndex(int index) {
		return mSelectIndexs.contains(index);
	}

	/**
	 * Keeps selection order and skips positions past the end; with 3 items and selections [2, 5,
	 * 0] it returns [item 2, item 0].
	 */
	public ArrayList<T> extractItem(ArrayList<T> items) {
		ArrayList<T> selectedItems = new ArrayList<T>();
		int itemCnt = items.size();
		for(Integer select : mSelectIndexs) {
			if(itemCnt > select) {
				selectedItems.add(items.get(select));
			}
		}
		return selectedItems;
	}
}
