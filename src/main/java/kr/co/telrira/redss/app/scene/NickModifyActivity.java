/*
 * Edits the user's nickname, prefilled from the "nick_name" intent extra. A length filter caps it
 * at MAX_NICK_LENGTH and a live "n/20" counter tracks it. The close button and the IME Done action
 * both go through the overridden finish(). That method asks whether to save when the text is
 * non-empty and differs from the original. On yes it sends the update and, on success, returns the
 * new nickname as a RESULT_OK "nick_name" extra before closing. Inside the dialog super.finish()
 * is used, so closing does not prompt again.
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

public class NickModifyActivity extends KBOActivity implements View.OnClickListener {

    EditText nickname_et;
    TextView input_tv;
    /**
     * 닉네임 최대 제한
     */
    public final int MAX_NICK_LENGTH = 20;

    /**
     * This is the baseline finish() compares against to decide whether the nickname changed.
     */
    String mOriginNick = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nick_modify);

        ((TextView) findViewById(R.id.popup_title_tv)).setText(R.string.nick_title);
        findViewById(R.id.popup_close_ib).setOnClickListener(this);

        input_tv = (TextView) findViewById(R.id.input_tv);
        nickname_et = (EditText) findViewById(R.id.nickname_et);
        findViewById(R.id.clear_ib).setOnClickListener(this);

        /**
         * 문자열 최대 길이 제한
         */
        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(MAX_NICK_LENGTH)};
        // LengthFilter truncates typed or pasted text beyond 20 characters.
        nickname_et.setFilters(filters);
        mOriginNick = getIntent().getStringExtra("nick_name");

        nickname_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the current length over the cap, for example a 7-character
                // nickname gives "7/20".
                input_tv.setText(String.format("%d/%d", s.toString().length(), MAX_NICK_LENGTH));
            }
        });
        nickname_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;

                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        // Done routes through the overridden finish(), so the save prompt applies
                        // here too.
                        finish();
                        result = true;
                        break;
                }

                return result;
            }
        });

        // setText fires afterTextChanged, so the counter starts correct (a 5-character nickname
        // shows "5/20"), and setSelection puts the cursor at the end.
        nickname_et.setText(mOriginNick);
        nickname_et.setSelection(mOriginNick.length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_ib:
                nickname_et.setText("");
                // The counter is written as "0/20" right after clearing.
                input_tv.setText(String.format("%d/%d", 0, MAX_NICK_LENGTH));
                break;
            case R.id.popup_close_ib:
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        final String nickName = nickname_et.getText().toString();

        // 닉네임이 바뀌었으면 저장 여부를 묻는다.
        if (nickName.length() > 0 && !mOriginNick.equals(nickName)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("닉네임을 수정하셨습니다. 저장하시겠습니까?").setTitle("알림");
            builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                // "No" closes through super.finish(), skipping the prompt and setting no result,
                // so the caller keeps the old nickname.
                public void onClick(DialogInterface dialog, int id) {
                    /**
                     * 팝업 종료
                     */
                    NickModifyActivity.super.finish();
                }
            });

            builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // On failure the error is shown and the screen stays open, so the user can try
                    // again.
                    KBONetwork_old.blockNetwork(NickModifyActivity.this).updateNicknameProfile(nickName, new KBOHttpResponseHandler_old(true) {
                        @Override
                        public void onResult(int code, Throwable e, boolean fail) {
                            if (fail)
                                Utils.noticeDialog(NickModifyActivity.this, e.getMessage());
                            else {
                                Intent intent = new Intent();
                                intent.putExtra("nick_name", nickName);
                                // The caller gets the saved nickname back under the same
                                // "nick_name" key this screen reads on start.
                                setResult(RESULT_OK, intent);

                                /**
                                 * 팝업 종료
                                 */
                                NickModifyActivity.super.finish();
                            }
                        }
                    });

                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        } else
            super.finish();
    }
}
