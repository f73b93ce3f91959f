/*
 * Shows a titled dialog with one button per string in the given array. Tapping a button passes
 * that entry's index to the listener as which, then closes the dialog.
 */
package kr.co.telrira.redss.app.alert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.telrira.redss.app.R;

public class SelectAlert  extends AlertDialog implements View.OnClickListener{

	/**
	 * Only the last button built is kept here; each button is told apart by its tag, not by this
	 * field.
	 */
	Button mBtn;	
	TextView title_tv;	
	DialogInterface.OnClickListener mListener;
	Context context;
	String title;
	String[] array;
	
	/**
	 * The title and array must be set before show(), because onCreate reads them; a null array
	 * throws there.
	 */
	public static SelectAlert showAlert(Context context,
			DialogInterface.OnClickListener listener , String title , String[] array) {
		SelectAlert alert = new SelectAlert(context);
		alert.mListener = listener;
		alert.context = context;
		alert.title = title;
		alert.array = array;
		
		alert.show();
		return alert;
	}
	
	protected SelectAlert(Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select);
		
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(title);
		
		LayoutInflater vi = getLayoutInflater();
		LinearLayout ll = (LinearLayout) findViewById(R.id.select_list);
		View v;
		// Clears any children the layout already holds, so the list contains exactly one row per
		// array entry.
		ll.removeAllViews();		
		
		for(int i=0;i<array.length;i++){
			v = vi.inflate(R.layout.listitem_select_alert, null);
			mBtn = (Button) v.findViewById(R.id.select_item);
			mBtn.setText(array[i]);
			// The index stored here is read back in onClick. Example: tapping the third entry
			// sends which 2.
			mBtn.setTag(i);
			mBtn.setOnClickListener(this);
			ll.addView(v);
		}
	
}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Every button shares this id, so its tag alone tells which entry was tapped; other ids do
		// nothing.
		case R.id.select_item:
			if (mListener != null)
				mListener.onClick(this, Integer.parseInt(v.getTag().toString()));
			dismiss();
			break;

		default:
			break;
		}	
	}
}
