/*
 * Full-screen popup inflated from a layout and added to a given parent. A click on its image opens
 * the Sport2i screen with the "record" and "player" arguments. The back key is consumed while the
 * popup has focus. A touch listener field accepts a press on the image only where the pixel under
 * the finger is not transparent.
 */
package kr.co.telrira.redss.app.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.helper.JKViewLayoutFixChecker;
import kr.co.telrira.redss.app.util.Sport2i;

public class Sports2iPopupView extends  RelativeLayout implements  View.OnClickListener {

    LinearLayout detail_ll;
    ImageView detail_iv;
    Activity mMainActivity;

    public static Sports2iPopupView showPopupView(Activity act, ViewGroup contentParent) {
        // The root of inflate_sports2ipopup must be this class, or the cast fails.
        Sports2iPopupView popup = (Sports2iPopupView) LayoutInflater.from(act).inflate(R.layout.inflate_sports2ipopup, contentParent, false);
        popup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        popup.mMainActivity = act;
        contentParent.addView(popup);

        // The layout-fixed callback does nothing.
        new JKViewLayoutFixChecker().checkView(popup, new JKViewLayoutFixChecker.OnLayoutFixed() {
            @Override
            public void onLayoutFixed(View v, boolean hasLayouting) {
            }
        });
        return popup;
    }

    public Sports2iPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is set on attach because child views are not yet looked up when the
        // constructor runs.
        findViewById(R.id.detail_iv).setOnClickListener(this);
    }


    // Consumes the back key so the popup is not closed by it.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both down and up events of the back key are consumed, so they never reach views above.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Log.d("test", "close");
            return true;
        }

        return super.dispatchKeyEvent(event);
    }




    @Override
    public void onClick(View v) {
        // Only detail_iv is handled; other ids fall through.
        switch(v.getId()) {
            case R.id.detail_iv: {
                Sport2i.sport2i(mMainActivity, "record", "player");
                Log.d("test", "clicked");
            }
            break;
        }

    }

    // Accepts a touch only where the image pixel under the finger is not transparent.
    private final OnTouchListener changeColorListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Only ACTION_DOWN on detail_iv is checked; event coordinates are view-local, matching
            // bitmap pixels.
            if(v.getId() == R.id.detail_iv && event.getAction()== MotionEvent.ACTION_DOWN){

                try{
                    // If the drawing cache is null or the point lies outside the bitmap, the
                    // exception is caught and the touch is refused.
                    Bitmap bmp = Bitmap.createBitmap(v.getDrawingCache());
                    int color = bmp.getPixel((int)event.getX(), (int)event.getY());

                    if (color == Color.TRANSPARENT) {
                        Log.d("test", "trans exit");
                        return false;
                    }
                    Log.d("test", "start");
                    return true;
                }catch(Exception ex){
                    ex.printStackTrace();
                    Log.d("test", "exception");
                }

            }
            return false;
        }
    };
}
