/*
 * A static popup that sets its title from a string resource; its only action is the close button,
 * which finishes the activity.
 */
package kr.co.telrira.redss.app.scene;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.core.KBOActivity;

public class CustomerPopupActivity extends KBOActivity implements View.OnClickListener
{

    //region Override super methods

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_customer_popup);

        findViewById(R.id.popup_close_ib).setOnClickListener(this);

        ((TextView)findViewById(R.id.popup_title_tv)).setText(getString(R.string.etcmenu_customer));
    }

    @Override
    public void onClick(View v) {

        // Only popup_close_ib is registered with this listener, so one case is enough.
        switch (v.getId()) {
            case R.id.popup_close_ib: {
                finish();
                break;
            }
        }
    }
    //endregion
}
