/*
 * Starts identity verification in KBOWebActivity and reacts to its result. A result code of 16385
 * swaps the phone icon and the description texts. RESULT_FIRST_USER+2 (3) with a data intent
 * forwards its "data" string to Join3Activity and closes this screen.
 */
package kr.co.telrira.redss.app.scene;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.core.KBOActivity;

public class Join2Activity extends KBOActivity implements
		View.OnClickListener{




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join2);




        findViewById(R.id.auth_tv).setOnClickListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so any result reaching this activity is handled by
        // resultCode alone.
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == 16385) {
            Log.d("test acre", "회원가입 중복");
            ((ImageView) findViewById(R.id.phone1_iv))
                    .setImageDrawable(getResources().getDrawable(R.drawable.join_phone_icon2));
            findViewById(R.id.desc1_tv).setVisibility(View.GONE);
            findViewById(R.id.desc2_tv).setVisibility(View.VISIBLE);
            findViewById(R.id.desc3_tv).setVisibility(View.VISIBLE);
        }else if(resultCode == RESULT_FIRST_USER+2){ // 본인인증 성공
            // With null data the success result is ignored and the screen stays open.
            if(data != null){
                Intent intent = new Intent(this, Join3Activity.class);
                intent.putExtra("data", data.getStringExtra("data"));
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.auth_tv:
                Intent intent = new Intent(this, KBOWebActivity.class);
                intent.putExtra("web_url", "https://m.webshop.example/app/app/okname/mobile/pop_request2.do?popupstop=true&popup=no&in_tp_bit=0&hs_cert_rqst_caus_cd=00&agreeyn=y");
                intent.putExtra("top_title", getResources().getText(R.string.join_confirm));
                // The result comes back through onActivityResult above.
                startActivityForResult(intent, C.RequestCode.join);
                break;
        }
    }
}
