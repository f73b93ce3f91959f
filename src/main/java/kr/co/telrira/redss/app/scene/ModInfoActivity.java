/*
 * Lets a signed-in user change their password, phone number and address, or leave the service,
 * from one screen. onCreate binds the views, then setData fills the form and the shared memberJoin
 * from the UserInformation singleton. The address search returns through onActivityResult and
 * overwrites the zip code and address fields. Each action in onClick validates locally, asks for
 * confirmation in an AlertDialog, and only then sends a request through
 * MARKETNetwork.blockRequest. On success the singleton is either updated or, for leaving, cleared,
 * and a LogOut notification is sent.
 */
package kr.co.telrira.redss.app.scene;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.HashMap;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.core.KBOActivity;
import kr.co.telrira.redss.app.data.MemberJoin;
import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.network.KBOHttpResponseHandler;
import kr.co.telrira.redss.app.network.MARKETNetwork;
import kr.co.telrira.redss.app.util.JKNotificationCenter;
import kr.co.telrira.redss.app.util.Utils;

public class ModInfoActivity extends KBOActivity implements View.OnClickListener {
    EditText pass_et, newpass_et, newpassre_et, phone_et, address2_et;
    TextView state_pass_tv, state_newpass_tv, state_newpassre_tv, phone_tv,
             address_tv, address1_tv, zipcode_tv;
    /**
     * Holds the zip code split into two parts, plus the address and phone. setData and
     * onActivityResult fill it, and the address submit completes it and sends it.
     */
    MemberJoin memberJoin;

    int changePass = 0;
    int changePhone = 0;
    int changeAddress = 0;

    /**
     * phone receives the dashless number accepted by the last address submit.
     */
    String zip1, zip2, phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modinfo);

        ((TextView)findViewById(R.id.popup_title_tv)).setText("정보변경");

        ((TextView)findViewById(R.id.id_tv)).setText(UserInformation.getInstance().getUserID());

        findViewById(R.id.popup_close_ib).setOnClickListener(this);
        findViewById(R.id.password_tv).setOnClickListener(this);
        findViewById(R.id.address_tv).setOnClickListener(this);
        findViewById(R.id.address_submit_tv).setOnClickListener(this);
        findViewById(R.id.leave_tv).setOnClickListener(this);

        pass_et = (EditText)findViewById(R.id.pass_et);
        newpass_et = (EditText)findViewById(R.id.newpass_et);
        newpassre_et = (EditText)findViewById(R.id.newpassre_et);
        state_pass_tv = (TextView)findViewById(R.id.state_pass_tv);
        state_newpass_tv = (TextView)findViewById(R.id.state_newpass_tv);
        state_newpassre_tv = (TextView)findViewById(R.id.state_newpassre_tv);
        phone_et = (EditText)findViewById(R.id.phone_et);
        // The watcher reformats the number as it is typed; the checks on submit drop its dashes.
        phone_et.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        phone_tv = (TextView)findViewById(R.id.phone_tv);
        address_tv = (TextView)findViewById(R.id.address_tv);
        address_tv.setOnClickListener(this);
        zipcode_tv = (TextView)findViewById(R.id.zipcode_tv);
        address1_tv = (TextView)findViewById(R.id.address1_tv);
        address2_et = (EditText)findViewById(R.id.address2_et);

        // memberJoin must exist before setData runs, because setData writes the zip code parts and
        // address into it. setData also needs the views bound above.
        memberJoin = new MemberJoin();
        setData();
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.popup_close_ib:
                finish();
                break;
            case R.id.password_tv:
                // The checks run top to bottom and stop at the first failure: current password,
                // new password, repeat, then equality. Each field needs at least 6 characters.
                // Only the failing field's message is shown, and the other two are hidden.
                if(pass_et.getText().length() == 0 || pass_et.getText().length() < 6) {
                    state_pass_tv.setVisibility(View.VISIBLE);
                    state_newpass_tv.setVisibility(View.GONE);
                    state_newpassre_tv.setVisibility(View.GONE);
                    state_pass_tv.setText("비밀번호를 입력해주세요");

                } else if(newpass_et.getText().length() == 0 || newpass_et.getText().length() < 6) {
                    state_pass_tv.setVisibility(View.GONE);
                    state_newpass_tv.setVisibility(View.VISIBLE);
                    state_newpassre_tv.setVisibility(View.GONE);
                    state_newpass_tv.setText("비밀번호를 입력해주세요.");

                } else if(newpassre_et.getText().length() == 0 || newpassre_et.getText().length() < 6) {
                    state_pass_tv.setVisibility(View.GONE);
                    state_newpass_tv.setVisibility(View.GONE);
                    state_newpassre_tv.setVisibility(View.VISIBLE);
                    state_newpassre_tv.setText("비밀번호를 입력해주세요.");

                } else if(!newpass_et.getText().toString().equals(newpassre_et.getText().toString())) {
                    state_pass_tv.setVisibility(View.GONE);
                    state_newpass_tv.setVisibility(View.VISIBLE);
                    state_newpassre_tv.setVisibility(View.GONE);
                    state_newpass_tv.setText("비밀번호가 일치하지 않습니다.");

                } else {
                    // All checks passed, so every message is hidden. The request is sent only
                    // after the user confirms with 예.
                    state_pass_tv.setVisibility(View.GONE);
                    state_newpass_tv.setVisibility(View.GONE);
                    state_newpassre_tv.setVisibility(View.GONE);

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("비밀번호를 변경하시겠습니까?")
                            .setTitle("알림");
                    builder.setNegativeButton("아니오", null);
                    builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Only the current and new passwords go to update_pass; the repeated
                            // entry is used just for the local equality check.
                            MARKETNetwork.blockRequest(ModInfoActivity.this).update_pass(pass_et.getText().toString(), newpass_et.getText().toString(), new KBOHttpResponseHandler() {
                                @Override
                                public void onResult(int statusCode, Throwable error, boolean is_fail) {
                                    if(is_fail) {
                                        Log.d("test", "fail");
                                        Utils.noticeDialog(ModInfoActivity.this, error.getMessage());
                                    } else {
                                        // A successful password change updates nothing in
                                        // UserInformation; it only shows a notice.
                                        Utils.noticeDialog(ModInfoActivity.this, "비밀번호를 변경하였습니다.");
                                        Log.d("test", "suc");
                                    }
                                }
                            });
                        }
                    });
                    builder.create().show();
                }
                break;
            case R.id.address_tv:
            {
                // Opens the address search page in KBOWebActivity. Request code 16385 ties its
                // result to onActivityResult, which accepts it only with result code KBOWeb_Popup.
                Intent intent = new Intent(this, KBOWebActivity.class);
                intent.putExtra("web_url", "http://admin.example/admin/doc/add_test.php");
                intent.putExtra("top_title", "주소 검색");
                startActivityForResult(intent, 16385);
            }
                break;
            case R.id.address_submit_tv:
                // A phone number, without its dashes, passes here with 9 to 11 characters starting
                // with "01". The branch below then accepts only 10 or 11, so a 9-character entry
                // is still rejected.
                String number = phone_et.getText().toString().replace("-", "");
                if(number.length() == 0 || number.length() < 9 || number.length() > 11) {
                    Utils.noticeDialog(this, "핸드폰번호를 입력해주세요.");
                } else if(!number.startsWith("01")) {
                    Utils.noticeDialog(this, "핸드폰번호를 입력해주세요.");
                } else {
                    // address1_tv is a TextView, so only setData or a search result fills it.
                    // Empty means no address has been chosen yet.
                    if(address1_tv.getText().length() == 0) {
                        Utils.noticeDialog(this, "주소를 검색해주세요.");
                    } else if(address2_et.getText().length() == 0) {
                        Utils.noticeDialog(this, "상세주소를 입력해주세요.");

                    } else {
                        // For example, "010-1234-5678" loses its dashes to become "01012345678".
                        // That is 11 characters, so it is kept as phone.
                        if(number.length() == 10) {
                            phone = number;
                        } else if(number.length() == 11) {
                            phone = number;
                        } else {
                            Utils.noticeDialog(this, "핸드폰번호를 입력해주세요.");
                            return;
                        }
                        // The zip code parts are not set here. memberJoin keeps whatever setData
                        // or the last search result put there.
                        memberJoin.setAddress(address1_tv.getText().toString());
                        memberJoin.setAddresssub(address2_et.getText().toString());
                        memberJoin.setcPhoneNum(phone);

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("회원정보를 변경하시겠습니까?")
                                .setTitle("알림");
                        builder.setNegativeButton("아니오", null);
                        builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The same memberJoin object is sent and then read back on
                                // success, so the singleton receives exactly the values that were
                                // submitted.
                                MARKETNetwork.blockRequest(ModInfoActivity.this).update_info(memberJoin, new KBOHttpResponseHandler() {
                                    @Override
                                    public void onResult(int statusCode, Throwable error, boolean is_fail) {
                                        if(is_fail) {
                                            Utils.noticeDialog(ModInfoActivity.this, error.getMessage());
                                        } else {
                                            Utils.noticeDialog(ModInfoActivity.this, "회원정보를 변경하였습니다.");

                                            // The stored zip is the two parts joined with no dash.
                                            // For example, "123" and "45" store "12345", and the
                                            // fallback parts store "00000".
                                            UserInformation.getInstance().setZip(memberJoin.getZipCode1() + memberJoin.getZipCode2());
                                            UserInformation.getInstance().setAddress(memberJoin.getAddress());
                                            UserInformation.getInstance().setAddress_sub(memberJoin.getAddresssub());
                                            UserInformation.getInstance().setCphone(memberJoin.getcPhoneNum());
                                        }
                                    }
                                });
                            }
                        });
                        builder.create().show();
                    }
                }
                break;
            case R.id.leave_tv:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("탈퇴하시겠습니까?")
                        .setTitle("알림");
                builder.setNegativeButton("아니오", null);
                builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // On success the app logs out as KBONetwork_old.logOut does, says so and
                        // closes this screen.
                        MARKETNetwork.blockRequest(ModInfoActivity.this).update_leave(new KBOHttpResponseHandler() {
                            @Override
                            public void onResult(int statusCode, Throwable error, boolean is_fail) {
                                if(is_fail) {
                                    Utils.noticeDialog(ModInfoActivity.this, error.getMessage());
                                } else {
                                    // The user ID is read before UserInformation.clear(), so the
                                    // LogOut notification still carries it under logout_userid.
                                    HashMap<String, Object> userInfo = new HashMap<String, Object>();
                                    userInfo.put("logout_userid", UserInformation.getInstance().getUserID());
                                    UserInformation.clear();
                                    JKNotificationCenter.getInstance().sendNotification(C.Notification.LogOut, null, userInfo);
                                    Utils.noticeDialogWithFinish(ModInfoActivity.this, "탈퇴하였습니다.");
                                }
                            }
                        });
                    }
                });
                builder.create().show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result from the address search (16385) that has result code KBOWeb_Popup and
        // non-null data is handled. Any other result, including a cancel, leaves the form and
        // memberJoin unchanged.
        if(requestCode == 16385 && resultCode == C.ResultCode.KBOWeb_Popup && data != null) {
            MemberJoin m = new MemberJoin();
            Gson gson = new Gson();
            // The "data" extra is a JSON string that Gson parses into a MemberJoin carrying the
            // chosen zip code, address and detail address.
            m = gson.fromJson(data.getStringExtra("data"), MemberJoin.class);

            // A zip code of 5 or 6 digits, after its dashes are dropped, splits after the third
            // digit. "12345" gives "123" and "45", and "123-456" gives "123" and "456". Any other
            // length, including empty, falls back to "000" and "00".
            String memzip = m.getZipcode().replace("-", "");
            if (memzip.length() >= 5 && memzip.length() <= 6) {
                memberJoin.setZipCode1(memzip.substring(0, 3));
                memberJoin.setZipCode2(memzip.substring(3, memzip.length()));
            } else {
                memberJoin.setZipCode1("000");
                memberJoin.setZipCode2("00");
            }

            // The labels show the search result as returned, dash included, while memberJoin holds
            // the split digits. The detail address field is overwritten with the result's detail
            // address.
            zipcode_tv.setText(m.getZipcode());
            address1_tv.setText(m.getAddress());
            address2_et.setText(m.getAddresssub());
        }
    }

    /**
     * Copies the stored profile into memberJoin and the form, using the same 5-to-6-digit zip
     * split as onActivityResult. It must run after the views and memberJoin are set up in
     * onCreate.
     */
    public void setData() {
        String memzip = UserInformation.getInstance().getZip().replace("-", "");
        if (memzip.length() >= 5 && memzip.length() <= 6) {
            memberJoin.setZipCode1(memzip.substring(0, 3));
            memberJoin.setZipCode2(memzip.substring(3, memzip.length()));
        } else {
            memberJoin.setZipCode1("000");
            memberJoin.setZipCode2("00");
        }
        memberJoin.setAddress(UserInformation.getInstance().getAddress());

        // The phone is set without dashes. The formatting watcher added in onCreate also sees this
        // setText, so the field can show a reformatted number.
        phone_et.setText(UserInformation.getInstance().getCphone().replace("-", ""));

        // The zip code label keeps the stored form, including any dashes. Only memberJoin gets the
        // split digits.
        zipcode_tv.setText(UserInformation.getInstance().getZip());
        address1_tv.setText(UserInformation.getInstance().getAddress());
        address2_et.setText(UserInformation.getInstance().getAddress_sub());
    }
}
