/*
 * Builds one plain-text share from the incoming extras and passes it to the system chooser, then
 * finishes at once. The body is the content, a blank line, then the link title and url, each on
 * its own line. A missing part is left out together with its separator.
 */
package kr.co.telrira.redss.app.scene;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import kr.co.telrira.redss.app.constant.C;

/**
 * Hands the share_* extras to the system share chooser as one text and closes.
 */
public class ShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent in = getIntent();
		String subject = in.getStringExtra(C.Extra.SHARE_SUBJECT);
		String content = in.getStringExtra(C.Extra.SHARE_CONTENT);
		String linkTitle = in.getStringExtra(C.Extra.SHARE_LINKTITLE);
		String linkUrl = in.getStringExtra(C.Extra.SHARE_LINKURL);

		StringBuilder text = new StringBuilder();
		if (content != null) {
			text.append(content);
		}
		// Example: content "Hi", title "News" and url "u" give "Hi\n\nNews\nu". Without content
		// the text starts at the title. A title with no url is dropped.
		if (linkUrl != null && linkUrl.length() > 0) {
			if (text.length() > 0) {
				text.append("\n\n");
			}
			if (linkTitle != null && linkTitle.length() > 0) {
				text.append(linkTitle).append("\n");
			}
			text.append(linkUrl);
		}

		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		if (subject != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		// Always set, even to an empty string when there is neither content nor url.
		send.putExtra(Intent.EXTRA_TEXT, text.toString());

		startActivity(Intent.createChooser(send, "공유하기"));
		// Finishing right after the chooser starts keeps this activity off the back stack.
		finish();
	}
}
