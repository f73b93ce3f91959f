package kr.co.telrira.redss.app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The app-wide blocking progress indicator. Only one is shown at a time: showing it again is a
 * no-op (or moves it to the new activity), and hiding it when nothing is shown does nothing.
 */
public class JKIndicator {
	private static Dialog sDialog;
	private static Activity sOwner;

	public static void showDialog(final Context ctx) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					showDialog(ctx);
				}
			});
			return;
		}

		// Only an activity can hold a dialog window.
		if (!(ctx instanceof Activity)) {
			return;
		}
		Activity act = (Activity) ctx;
		if (act.isFinishing() || act.isDestroyed()) {
			return;
		}

		if (sDialog != null) {
			if (sOwner == act && sDialog.isShowing()) {
				return;
			}
			dismiss();
		}

		Dialog dialog = new Dialog(act);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(new ProgressBar(act));
		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}

		try {
			dialog.show();
			sDialog = dialog;
			sOwner = act;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void hideDialog() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					hideDialog();
				}
			});
			return;
		}
		dismiss();
	}

	private static void dismiss() {
		Dialog dialog = sDialog;
		Activity owner = sOwner;
		sDialog = null;
		sOwner = null;

		if (dialog == null) {
			return;
		}
		try {
			if (dialog.isShowing() && owner != null && !owner.isDestroyed()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
