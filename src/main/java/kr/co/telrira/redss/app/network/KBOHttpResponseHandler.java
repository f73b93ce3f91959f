/*
 * Handles HTTP results by turning a JSON reply into an error unless its status field equals
 * "success", ignoring case. The error text is the reply's message field, or a fixed Korean
 * fallback when that field is empty. Raw string replies never yield an error. When a failure
 * arrives with a Throwable, a notice dialog shows its message only if the handler was built with a
 * context and showErrorMessage set to true.
 */
package kr.co.telrira.redss.app.network;

import android.content.Context;

import com.google.gson.JsonObject;

import kr.co.telrira.redss.app.network.core.JKHttpResponseHandler;
import kr.co.telrira.redss.app.network.core.JKNetErrorChecker;
import kr.co.telrira.redss.app.util.JKJsonUtil;
import kr.co.telrira.redss.app.util.Utils;

public class KBOHttpResponseHandler extends JKHttpResponseHandler {

	final String TAG = "IHHttpResponseHandler";
	Context mContext;
	boolean mShowErrorMessage = false;

	public KBOHttpResponseHandler() {
	}

	public KBOHttpResponseHandler(Context ctx, boolean showErrorMessage) {
		mContext = ctx;
		mShowErrorMessage = showErrorMessage;
	}

	/**
	 * This constructor leaves mShowErrorMessage false, so failures never show a dialog.
	 */
	public KBOHttpResponseHandler(JKNetErrorChecker checker) {
		super(checker);
	}

	@Override
	public void onResult(int statusCode, Throwable throwable, final boolean fail) {
		if (fail && throwable != null) {
			if (mShowErrorMessage) {
				Utils.noticeDialog(mContext, throwable.getMessage());
			}
		}
	}

	@Override
	public JKNetErrorChecker createDefaultErrorChecker() {
		return new JKNetErrorChecker() {
			@Override
			public Throwable errorCheck(String response) {
				Throwable error = null;
				return error;
			}

			@Override
			public Throwable errorCheck(JsonObject json) {

				Throwable error = null;

				String status = JKJsonUtil.getString(json, "status");

				// For example, a status of "fail" with an empty message yields the fallback text,
				// while a status of "SUCCESS" yields no error.
				if (!status.equalsIgnoreCase("success")) {
					String message = JKJsonUtil.getString(json, "message");
					if (message.length() == 0) {
						error = new Throwable("서버와의 통신을 실패하였습니다.");
					} else {
						error = new Throwable(message);
					}
				}
				return error;
			}
		};
	}
}
