/*
 * Shows a menu popup for the signed-in user, with photo, nickname, status message and
 * favourite-team logo, plus links to profile editing, logout, member-info editing and two web
 * pages. setInfo fills the header from the UserInformation singleton; it runs in onCreate and
 * again in each onResume, so edits made in MyProfileActivity show up on return. Logout finishes
 * the popup only after the server reports success.
 */
package kr.co.telrira.redss.app.scene;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.core.KBOActivity;
import kr.co.telrira.redss.app.data.MemberData;
import kr.co.telrira.redss.app.data.TeamDataManager;
import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.helper.AUILHelper;
import kr.co.telrira.redss.app.helper.KBOHelper;
import kr.co.telrira.redss.app.helper.KBOIntentHelper;
import kr.co.telrira.redss.app.network.old.KBOHttpResponseHandler_old;
import kr.co.telrira.redss.app.network.old.KBONetwork_old;
import kr.co.telrira.redss.app.util.Utils;

public class MykboPopupActivity extends KBOActivity implements View.OnClickListener{
    /* UIVIew */
    TextView usernick_tv;
    TextView usermessage_tv;
    ImageView userprofile_iv;
    ImageView userfavor_iv;
    LinearLayout mykbo_tenofkbo_ll;
    RelativeLayout mykbo_tenofkbo_rl;

    /**
     * Holds just the main photo URL and sex, which is what displayMemberImage is given here.
     */
    private MemberData mMemberData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mykbo_popup);

        ((TextView)findViewById(R.id.popup_title_tv)).setText(getString(R.string.etcmenu_mykbo));
        findViewById(R.id.popup_close_ib).setOnClickListener(this);

        findViewById(R.id.mykbo_edit_tv).setOnClickListener(this);
        findViewById(R.id.mykbo_logout_tv).setOnClickListener(this);
        findViewById(R.id.mykbo_market_rl).setOnClickListener(this);
        findViewById(R.id.mykbo_modinfo_rl).setOnClickListener(this);
        findViewById(R.id.mykbo_tenofkbo_rl).setOnClickListener(this);

        usernick_tv      = (TextView) findViewById(R.id.mykbo_nickname_tv);
        usermessage_tv   = (TextView) findViewById(R.id.mykbo_message_tv);
        userprofile_iv   = (ImageView) findViewById(R.id.mykbo_profile_iv);
        userfavor_iv     = (ImageView) findViewById(R.id.mykbo_favor_iv);

        mykbo_tenofkbo_rl = (RelativeLayout) findViewById(R.id.mykbo_tenofkbo_rl);
        mykbo_tenofkbo_ll = (LinearLayout) findViewById(R.id.mykbo_tenofkbo_ll);

        // onResume follows onCreate, so on first launch setInfo runs twice.
        setInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mykbo_edit_tv:
                Intent intent = new Intent(this, MyProfileActivity.class);
                startActivity(intent);
                break;
            case R.id.mykbo_logout_tv:
                // On failure a notice dialog shows the error and the popup stays open.
                KBONetwork_old.blockNetwork(this).logOut(UserInformation.getInstance().getUserID(), new KBOHttpResponseHandler_old(true) {
                    @Override
                    public void onResult(int statusCode, Throwable error, boolean fail) {
                        if (fail) {
                            Utils.noticeDialog(MykboPopupActivity.this, error.getMessage());
                        } else {
                            MykboPopupActivity.this.finish();
                        }
                    }
                });
                break;
            case R.id.mykbo_market_rl:
                // Both web entries open the in-app web screen with a title taken from string
                // resources.
                KBOIntentHelper.showKBOWebActivity(this, "https://market.example/app/mypageMain.do?app=y", getResources().getString(R.string.mykbo_market_title));
                break;
            case R.id.mykbo_modinfo_rl:
                Intent intent1 = new Intent(this, ModInfoActivity.class);
                startActivity(intent1);
                break;
            case R.id.mykbo_tenofkbo_rl:
                KBOIntentHelper.showKBOWebActivity(this, "http://admin.example/admin/src/client/client.quizMyTen.php", getResources().getString(R.string.mykbo_tenofkbo_title));
                break;
            case R.id.popup_close_ib:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        setInfo();
    }

    public void setInfo() {
        UserInformation user = UserInformation.getInstance();
        // When no user is logged in, nothing is changed and the views keep their layout defaults.
        if(user.isLogin()) {
            mMemberData = new MemberData();
            mMemberData.setmProfileImgUrl(user.getMainProfileImageUrl());
            mMemberData.setmSex(user.getSex());

            AUILHelper.displayMemberImage(mMemberData, userprofile_iv, R.drawable.member_noimg, ".200");
            usernick_tv.setText(user.getNickName());
            usermessage_tv.setText(user.getStatusMessage());

            // Without a club code, the method returns before touching the logo, which keeps its
            // previous image.
            if(user.getMyClubCode() == null || user.getMyClubCode().length() == 0) return;

            TeamDataManager manager = TeamDataManager.getInstance();
            // The club code is looked up against the "origin_code" field to find the team's index
            // in mAllTeams; that team's logo index then selects the drawable from the club logo
            // set.
            TeamDataManager.TeamData teamData = manager.mAllTeams.get(manager.getIndexFromCode(user.getMyClubCode(), "origin_code"));
            userfavor_iv.setImageDrawable(KBOHelper.getClubLogos(this).getDrawable(teamData.mLogoIndex));
        }
    }
}
