/*
 * Shows a push popup whose only content is one image, and closes it through the OnClosedGcmPopup
 * callback on a back key, a press on the layout itself or a press on the image. createLayout
 * builds the view and then sets pushHelper, backImage and the callback. All three must be set
 * before the view is attached, because onAttachedToWindow reads the push parameter and setData
 * draws backImage. A press on an opaque pixel of the image opens the intro screen through
 * pushHelper and then closes; a press on a fully transparent pixel only closes.
 */
package kr.co.telrira.redss.app.scene;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.gcm.GcmPopupService;
import kr.co.telrira.redss.app.helper.PushActionHelper;

public class AdLinkPushLayout extends FrameLayout {

    LinearLayout mainLayout;
    PushActionHelper pushHelper;
    String url;
    Bitmap backImage;
    GcmPopupService.OnClosedGcmPopup gcmPopup;


    public static AdLinkPushLayout createLayout(Context context, PushActionHelper pushHelper, Bitmap backImage, GcmPopupService.OnClosedGcmPopup onClosedGcmPopup) {

        AdLinkPushLayout ll = new AdLinkPushLayout(context);
        ll.pushHelper = pushHelper;
        ll.gcmPopup = onClosedGcmPopup;
        ll.backImage = backImage;

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(lp);

        return ll;
    }

    ImageView ad_iv;

    public AdLinkPushLayout(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null root drops the root's XML layout params, so addView gives it
        // FrameLayout's default match-parent params.
        mainLayout = (LinearLayout) inflater.inflate(R.layout.inflate_linkpush, null);

        addView(mainLayout);

        ad_iv = (ImageView) mainLayout.findViewById(R.id.ad_iv);
        // The drawing cache is the bitmap that changeColorListener samples to find the colour
        // under the finger.
        ad_iv.setDrawingCacheEnabled(true);
        ad_iv.setOnTouchListener(changeColorListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        setFocusableInTouchMode(true);
        setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A press that reaches the layout itself, or a touch reported outside it,
                // dismisses the popup.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE
                        || event.getAction() == MotionEvent.ACTION_DOWN) {
                    gcmPopup.onClosedGcmPopup();
                    return true;
                }
                return false;
            }
        });


        setData(pushHelper.getPushParam());
    }


    /**
     * Sets the width to the measured text width in pixels, rounded, so a measured 120.6 becomes
     * 121; the view must already have layout params.
     */
    private void resizeTextView(TextView textView) {

        Paint paint = textView.getPaint();
        String text = textView.getText().toString();
        ViewGroup.LayoutParams params = textView.getLayoutParams();
        params.width = (int) Math.round(paint.measureText(text));
        textView.setLayoutParams(params);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // The key action is not checked, so the down and the up event of the back key each call
        // the close callback.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            gcmPopup.onClosedGcmPopup();
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    public void setData(PushActionHelper.PushParam param) {

        if (param != null) {
            ad_iv.setImageBitmap(backImage);
            url = param.url;
        }
    }

    private final View.OnTouchListener changeColorListener = new View.OnTouchListener() {

        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                try {
                    Bitmap bm = Bitmap.createBitmap(v.getDrawingCache());
                    // Touch coordinates are in the image view's own pixels; a point outside the
                    // cached bitmap makes getPixel throw, and the catch turns that into a plain
                    // close.
                    int touchedRGB = bm.getPixel((int) event.getX(), (int) event.getY());
                    // 0 is a fully transparent pixel in Android's ARGB colour int, so taps on
                    // see-through parts of the image only dismiss.
                    if (touchedRGB == 0) {
                        gcmPopup.onClosedGcmPopup();
                    } else {
                        pushHelper.activeIntroActivity(getContext());
                        gcmPopup.onClosedGcmPopup();
                        return true;
                    }
                } catch(Exception ex) {
                    ex.printStackTrace();
                    gcmPopup.onClosedGcmPopup();
                }
            }
            return false;
        }
    };
}
