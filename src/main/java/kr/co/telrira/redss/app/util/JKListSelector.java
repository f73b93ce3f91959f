/*
 * Shows a single-choice AlertDialog built either from an arbitrary list, labelled by each
 * element's toString, or from a ready string array. The static popupMenu helpers construct,
 * optionally append a none entry, and show in one call; the listener receives the tapped row
 * index, which matches the position in the source list.
 */
package kr.co.telrira.redss.app.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

public class JKListSelector {
	
	private ArrayList<?> mDatas;
	private ArrayList<String> mDescs = new ArrayList<String>();
	private String[] mNativeDesc;
	
	public JKListSelector(ArrayList<?> datas) {
		mDatas = datas;
		for (Object obj : mDatas) {
			mDescs.add(obj.toString());
		}
		
	}

	public JKListSelector(String[] datas) {
		mNativeDesc = datas;
	}
	
	public static JKListSelector popupMenu(Context ctx, String title, ArrayList<?> datas, String noneString, DialogInterface.OnClickListener listener) {
		JKListSelector selector = new JKListSelector(datas);
		if (noneString != null) {
			selector.setNoneString(noneString);
		}
		selector.showMenu(ctx, title, listener);

		return selector;
	}

	public static JKListSelector popupMenu(Context ctx, String title, String[] datas, DialogInterface.OnClickListener listener) {
		JKListSelector selector = new JKListSelector(datas);
		selector.showMenu(ctx, title, listener);

		return selector;
	}
	
	/**
	 * Appends after the data labels, so with three items the none row has index 3; it only appears
	 * for list-backed selectors because showMenu prefers mNativeDesc.
	 */
	public void setNoneString(String none) {
		mDescs.add(none);
	}
	
	public void showMenu(Context ctx, String title, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		
		builder.setTitle(title);
		if (mNativeDesc != null) {
			builder.setItems(mNativeDesc, listener);
		} else {
			builder.setItems(mDescs.toArray(new String[0]), listener);
		}
		Dialog dlg = builder.create();
		dlg.show();
	}
	
	
}
