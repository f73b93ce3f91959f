/*
 * Presents three distance choices, read from the search_range integer array, as buttons over a
 * transparent, title-less window and hands the picked distance back to the caller as the activity
 * result. onCreate binds the buttons and loads the array before updateUI labels them, and onClick
 * packs the choice and then closes the screen.
 */
package kr.co.telrira.redss.app.scene;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.core.KBOActivity;

public class SearchRangeActivity extends KBOActivity implements View.OnClickListener {

    Button first_bt;
    Button second_bt;
    Button third_bt;
    int[] ranges;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature has to be requested before super.onCreate and setContentView install
        // content, otherwise Android rejects the request at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_range);

        first_bt = (Button) findViewById(R.id.first_bt);
        second_bt = (Button) findViewById(R.id.second_bt);
        third_bt = (Button) findViewById(R.id.third_bt);
        first_bt.setOnClickListener(this);
        second_bt.setOnClickListener(this);
        third_bt.setOnClickListener(this);

        // The array must hold at least three values, because updateUI and onClick read indexes 0
        // to 2.
        ranges = getResources().getIntArray(R.array.search_range);

        updateUI();
    }

    public void updateUI() {
        // For an array whose first value is 5, the first button reads "5km".
        first_bt.setText(String.format("%dkm", ranges[0]));
        second_bt.setText(String.format("%dkm", ranges[1]));
        third_bt.setText(String.format("%dkm", ranges[2]));
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();

        // A chosen button stores its distance under "search_range" with RESULT_OK. Any other view
        // sets no result, so the caller receives the default cancelled result.
        switch (v.getId()) {
            case R.id.first_bt:
                data.putExtra("search_range", ranges[0]);
                setResult(RESULT_OK, data);
                break;
            case R.id.second_bt:
                data.putExtra("search_range", ranges[1]);
                setResult(RESULT_OK, data);
                break;
            case R.id.third_bt:
                data.putExtra("search_range", ranges[2]);
                setResult(RESULT_OK, data);
                break;
            default:
                break;
        }
        finish();
    }

}
