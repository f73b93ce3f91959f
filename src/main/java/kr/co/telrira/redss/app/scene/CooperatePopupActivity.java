/*
 * A contact popup with three tappable images: two open the dialer with a preset number, and one
 * opens a mail composer with a preset address. Each launch is wrapped so that a toast appears
 * instead of a crash when no app handles the intent. The close button finishes the activity.
 */
package kr.co.telrira.redss.app.scene;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.core.KBOActivity;
import kr.co.telrira.redss.app.util.Utils;

public class CooperatePopupActivity extends KBOActivity implements View.OnClickListener
{
    //region member variables
    ImageView coo_call_iv;
    ImageView coo_mail_iv;
    ImageView del_call_iv;

    /**
     * Holds the most recently built contact intent; it is used only between its creation and
     * startActivity.
     */
    Intent intent;
    //endregion

    //region Override super methods

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_cooperate_popup);

        findViewById(R.id.popup_close_ib).setOnClickListener(this);

        ((TextView)findViewById(R.id.popup_title_tv)).setText(getString(R.string.etcmenu_cooperate));

        coo_call_iv = (ImageView) findViewById(R.id.cooperate_call);
        coo_call_iv.setOnClickListener(this);

        coo_mail_iv = (ImageView) findViewById(R.id.cooperate_email);
        coo_mail_iv.setOnClickListener(this);

        del_call_iv = (ImageView) findViewById(R.id.delivery_call);
        del_call_iv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.cooperate_call:
                // ACTION_DIAL only fills in the number; the user still places the call, so no call
                // permission is involved.
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0200000000"));
                try {
                    startActivity(intent);
                }catch (Exception e)
                {
                    // startActivity throws when no installed app handles the intent, for example
                    // on a device without a dialer.
                    Utils.toast(this, "전화 애플리케이션이 설치되지 않았습니다");
                }

                break;

            case R.id.cooperate_email:
                // ACTION_SENDTO with a mailto: URI limits the choice to email apps.
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:contact@partner.example"));
                try {
                    startActivity(intent);
                }catch (Exception e)
                {
                    Utils.toast(this, "메일 애플리케이션이 설치되지 않았습니다");
                }
                break;

            case R.id.delivery_call:
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:15550000"));
                try {
                    startActivity(intent);
                }catch (Exception e)
                {
                    Utils.toast(this, "전화 애플리케이션이 설치되지 않았습니다");
                }
                break;

            case R.id.popup_close_ib: {
                finish();
                break;
            }
        }
    }
    //endregion
}
