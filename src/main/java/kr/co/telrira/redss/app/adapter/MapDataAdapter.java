package kr.co.telrira.redss.app.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import kr.co.telrira.redss.app.data.KBOMapData;

/**
 * Base of the map list adapters. Subclasses build their rows in getView.
 */
public abstract class MapDataAdapter extends ArrayAdapter<KBOMapData> {
	protected Context mContext;

	public MapDataAdapter(Context context, ArrayList<KBOMapData> objects) {
		super(context, 0, objects);
		mContext = context;
	}
}
