/*
 * Runs a settings popup where the user can turn four kinds of push notification on or off, see the
 * installed and latest app versions, open terms pages and start an update. onCreate binds the
 * views and then calls updateData, which copies the push flags held by the application object into
 * the check boxes. Each row click sends the opposite flag to the server. Only when the server
 * accepts it does the callback update both the box and the application object, so the application
 * object is the shared store that updateData reads and the callbacks write.
 */
package kr.co.telrira.redss.app.scene;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import java.net.URISyntaxException;

import kr.co.telrira.redss.app.KBOApplication;
import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.core.KBOActivity;
import kr.co.telrira.redss.app.network.old.KBOHttpResponseHandler_old;
import kr.co.telrira.redss.app.network.old.KBONetwork_old;
import kr.co.telrira.redss.app.util.Utils;

public class SettingActivity extends KBOActivity implements View.OnClickListener {

    private KBOApplication mKBOApp = null;
    private CheckBox app_cb;
    private CheckBox team_cb;
    private CheckBox fanzone_cb;
    private CheckBox message_cb;
    private TextView version_tv;
    private TextView latest_tv;
    private TextView latest_version;
    private TextView latest_version_tv;
    private ImageButton update_ib;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        ((TextView) findViewById(R.id.popup_title_tv)).setText(R.string.setting_title);
        findViewById(R.id.popup_close_ib).setOnClickListener(this);

        mKBOApp = (KBOApplication) getApplication();

        app_cb = (CheckBox) findViewById(R.id.app_cb);
        team_cb = (CheckBox) findViewById(R.id.team_cb);
        fanzone_cb = (CheckBox) findViewById(R.id.fanzone_cb);
        message_cb = (CheckBox) findViewById(R.id.message_cb);
        version_tv = (TextView) findViewById(R.id.version_tv);
        latest_tv = (TextView) findViewById(R.id.latest_tv);
        update_ib = (ImageButton) findViewById(R.id.update_ib);
        latest_version = (TextView) findViewById(R.id.latest_version);
        latest_version_tv = (TextView) findViewById(R.id.latest_version_tv);


        // Taps on the boxes themselves are ignored, so a box changes only after the server accepts
        // the change; the surrounding rows receive the clicks instead.
        app_cb.setClickable(false);
        team_cb.setClickable(false);
        fanzone_cb.setClickable(false);
        message_cb.setClickable(false);

        findViewById(R.id.app_rl).setOnClickListener(this);
        findViewById(R.id.team_rl).setOnClickListener(this);
        findViewById(R.id.fanzone_rl).setOnClickListener(this);
        findViewById(R.id.message_rl).setOnClickListener(this);

        findViewById(R.id.terms_kbo_rl).setOnClickListener(this);
        findViewById(R.id.terms_loc_rl).setOnClickListener(this);
        findViewById(R.id.terms_market_rl).setOnClickListener(this);

        update_ib.setOnClickListener(this);

        updateData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_rl:
                // The requested value is the inverse of what is shown, kept in a final local so
                // the callback can apply it. For example, a checked box sends false.
                final boolean setChecked = !app_cb.isChecked();
                // The request carries the new flag and this device's id; onResult runs once the
                // server answers.
                KBONetwork_old.blockNetwork(this).setAppPushSetting(setChecked, Utils.Unique.getDeviceId(this), new KBOHttpResponseHandler_old(true) {

                    @Override
                    public void onResult(int statusCode, Throwable error, boolean resultJSON) {
                        // A true resultJSON is handled as failure: the error message is shown and
                        // neither the box nor the stored flag changes.
                        if (resultJSON) {
                            Utils.noticeDialog(SettingActivity.this, error.getMessage());
                        } else {
                            app_cb.setChecked(setChecked);
                            mKBOApp.setmApp_push_recv(setChecked);
                        }
                    }
                });

                break;
            case R.id.team_rl:
                // Uses the same flow as the app row (invert, send, apply on success) for the team
                // flag.
                final boolean setChecked2 = !team_cb.isChecked();
                KBONetwork_old.blockNetwork(this).setTeamPushSetting(setChecked2, Utils.Unique.getDeviceId(this), new KBOHttpResponseHandler_old(true) {

                    @Override
                    public void onResult(int statusCode, Throwable error, boolean resultJSON) {
                        if (resultJSON) {
                            Utils.noticeDialog(SettingActivity.this, error.getMessage());
                        } else {
                            team_cb.setChecked(setChecked2);
                            mKBOApp.setmTeam_push_recv(setChecked2);
                        }
                    }
                });

                break;
            case R.id.fanzone_rl:
                // Uses the same invert, send and apply-on-success flow for the fanzone flag.
                final boolean setChecked3 = !fanzone_cb.isChecked();
                KBONetwork_old.blockNetwork(this).setFanzonePushSetting(setChecked3, Utils.Unique.getDeviceId(this), new KBOHttpResponseHandler_old(true) {

                    @Override
                    public void onResult(int statusCode, Throwable error, boolean resultJSON) {
                        if (resultJSON) {
                            Utils.noticeDialog(SettingActivity.this, error.getMessage());
                        } else {
                            fanzone_cb.setChecked(setChecked3);
                            mKBOApp.setmFanzone_push_recv(setChecked3);
                        }
                    }
                });

                break;
            case R.id.message_rl:
                // Uses the same invert, send and apply-on-success flow for the message flag.
                final boolean setChecked4 = !message_cb.isChecked();
                KBONetwork_old.blockNetwork(this).setMessagePushSetting(setChecked4, Utils.Unique.getDeviceId(this), new KBOHttpResponseHandler_old(true) {

                    @Override
                    public void onResult(int statusCode, Throwable error, boolean resultJSON) {
                        if (resultJSON) {
                            Utils.noticeDialog(SettingActivity.this, error.getMessage());
                        } else {
                            message_cb.setChecked(setChecked4);
                            mKBOApp.setmMessage_push_recv(setChecked4);
                        }
                    }
                });

                break;
            case R.id.terms_kbo_rl:
            {
                Intent intent = new Intent(SettingActivity.this, WebActivity.class);
                intent.putExtra("web_url", "https://m.market.example/app/joinUsingTerms.do");
                intent.putExtra("top_title", getResources().getText(R.string.setting_terms_kbo));
                startActivity(intent);
            }
                break;
            case R.id.terms_loc_rl:
            {
                Intent intent = new Intent(SettingActivity.this, WebActivity.class);
                intent.putExtra("web_url", "https://api.example/terms/loc_agreement.html");
                intent.putExtra("top_title", getResources().getText(R.string.setting_terms_loc));
                startActivity(intent);
            }
                break;
            case R.id.terms_market_rl:
            {
                Intent intent = new Intent(SettingActivity.this, WebActivity.class);
                intent.putExtra("web_url", "https://m.market.example/app/joinTerms.do");
                intent.putExtra("top_title", getResources().getText(R.string.setting_terms_market));
                startActivity(intent);
            }
                break;

            case R.id.update_ib: {
                // The download address in C.DOWNLOAD_URI is parsed into an intent, which is then
                // started. A URISyntaxException is only printed.
                Intent in = null;
                try {
                    in = Intent.parseUri(C.DOWNLOAD_URI, 0);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                startActivity(in);
            }
            break;

            case R.id.popup_close_ib:
                finish();
                break;
            default:
                break;
        }
    }

    public void updateData() {
        // The boxes mirror the flags kept in the application object, the same values that the row
        // callbacks write on success.
        app_cb.setChecked(mKBOApp.ismApp_push_recv());
        team_cb.setChecked(mKBOApp.ismTeam_push_recv());
        fanzone_cb.setChecked(mKBOApp.ismFanzone_push_recv());
        message_cb.setChecked(mKBOApp.ismMessage_push_recv());

        try {
            // The version name comes from the package manager entry for this app's own package. If
            // the lookup throws, version_tv is left as it was.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version_tv.setText(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // When needUpdate is true, the "latest" label is hidden and the update button and
        // mLatestVersion are shown; otherwise the reverse, so only one of the two states is
        // visible.
        if (mKBOApp.needUpdate()) {
            latest_tv.setVisibility(View.GONE);
            update_ib.setVisibility(View.VISIBLE);
            latest_version.setVisibility(View.VISIBLE);
            latest_version_tv.setVisibility(View.VISIBLE);
            latest_version_tv.setText(mKBOApp.mLatestVersion);
        } else {
            latest_tv.setVisibility(View.VISIBLE);
            update_ib.setVisibility(View.GONE);
            latest_version.setVisibility(View.GONE);
            latest_version_tv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Coming back from the login request runs updateData again so the boxes and version rows
        // show the application object's current values. Other request codes only reach the
        // superclass.
        if(requestCode == C.RequestCode.Login) {
            updateData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
