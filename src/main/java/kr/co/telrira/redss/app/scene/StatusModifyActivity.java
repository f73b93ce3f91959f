/*
 * Edits the status message passed in as "status_message", capping it at MAX_STATUS_LENGTH
 * characters and showing a live count. The close button and the keyboard's done action both leave
 * through the overridden finish. When the text has changed, finish asks whether to save, and it
 * sends the new text to the server before returning it to the caller.
 */
package kr.co.telrira.redss.app.scene;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.core.KBOActivity;
import kr.co.telrira.redss.app.network.old.KBOHttpResponseHandler_old;
import kr.co.telrira.redss.app.network.old.KBONetwork_old;
import kr.co.telrira.redss.app.util.Utils;

public class StatusModifyActivity extends KBOActivity implements View.OnClickListener {

    /**
     * Shared by the input filter and the "n/20" counter.
     */
    public final int MAX_STATUS_LENGTH = 20;

    TextView input_tv;
    EditText status_et;
    String mOrigin = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_status_modify);

        ((TextView) findViewById(R.id.popup_title_tv)).setText(R.string.status_title);
        findViewById(R.id.popup_close_ib).setOnClickListener(this);

        input_tv = (TextView) findViewById(R.id.input_tv);
        status_et = (EditText) findViewById(R.id.status_et);

        findViewById(R.id.clear_ib).setOnClickListener(this);

        InputFilter[] FilterArray = new InputFilter[1];
        // LengthFilter cuts off typed or pasted text past 20 characters, so the counter never goes
        // above its maximum.
        FilterArray[0] = new InputFilter.LengthFilter(MAX_STATUS_LENGTH);
        status_et.setFilters(FilterArray);

        mOrigin = getIntent().getStringExtra("status_message");

        status_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // After typing "hello", for example, the counter reads "5/20".
                input_tv.setText(String.format("%d/%d", s.toString().length(), MAX_STATUS_LENGTH));
            }
        });

        status_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isConsumed = false;

                // The keyboard's done action closes through the overridden finish, so the save
                // prompt still applies. Other actions are left unconsumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    finish();
                    isConsumed = true;
                }
                return isConsumed;
            }
        });

        // Setting the text fires the watcher, which fills in the counter; the cursor is then moved
        // to the end of the original message.
        status_et.setText(mOrigin);
        status_et.setSelection(mOrigin.length());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popup_close_ib:
                finish();
                break;
            case R.id.clear_ib:
                // Clearing counts as a change when the original was non-empty, so closing
                // afterwards brings up the prompt.
                status_et.setText("");
                input_tv.setText(String.format("%d/%d", 0, MAX_STATUS_LENGTH));
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        final String statusMessage = status_et.getText().toString();
        // The current text is compared with the text received at start; an unchanged message
        // closes at once without setting a result.
        if (!mOrigin.equals(statusMessage)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder
                    .setMessage("상태메시지를 수정하셨습니다. 저장하시겠습니까?")
                    .setTitle("알림")
            ;
            // "No" calls the superclass finish directly, which closes without a result and without
            // coming back into this prompt.
            builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    StatusModifyActivity.super.finish();
                }
            });
            builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // "Yes" sends the new message. Only on success is the text put under
                    // "status_message" with RESULT_OK and the screen closed; when resultJSON is
                    // true the error is shown and the screen stays open.
                    KBONetwork_old.blockNetwork(StatusModifyActivity.this).updateStatusProfile(statusMessage, new KBOHttpResponseHandler_old(true) {

                        @Override
                        public void onResult(int statusCode, Throwable error, boolean resultJSON) {
                            if (resultJSON) {
                                Utils.noticeDialog(StatusModifyActivity.this, error.getMessage());
                            } else {
                                Intent data = new Intent();
                                data.putExtra("status_message", statusMessage);
                                setResult(RESULT_OK, data);
                                StatusModifyActivity.super.finish();
                            }
                        }
                    });
                }
            });

            AlertDialog dlg = builder.create();
            dlg.show();
        } else {
            super.finish();
        }
    }

}
