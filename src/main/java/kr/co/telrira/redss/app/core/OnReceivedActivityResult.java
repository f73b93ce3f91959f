/*
 * Lets a listener receive an activity's request code, result code and result Intent.
 */
package kr.co.telrira.redss.app.core;

import android.content.Intent;

public interface OnReceivedActivityResult {

    void onReceivedActivityResult(int requestCode, int resultCode, Intent data);
}
