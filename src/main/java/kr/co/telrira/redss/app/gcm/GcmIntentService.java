package kr.co.telrira.redss.app.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import kr.co.telrira.redss.app.KBOApplication;
import kr.co.telrira.redss.app.helper.PushActionHelper;

/**
 * Handles GCM intents passed on by GcmBroadcastReceiver. Only MESSAGE-type intents with non-empty
 * extras can post anything, and the wake lock is released on every path.
 */
public class GcmIntentService extends IntentService {
    public static final String TAG = "GcmIntentService";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type. Since it is likely that GCM
             * will be extended in the future with new message types, just ignore
             * any message types you're not interested in
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // ignored
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                // ignored
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // If it's a regular GCM message, do some work.
                Log.v(TAG, "Received: " + extras.toString());

                // Post notification of received message.
                sendNotification(extras);
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
    
    /**
     * Shows the push only when "show" is absent or equals 1. A non-numeric value makes
     * Integer.valueOf throw NumberFormatException.
     */
    private void sendNotification(Bundle extras) {
        String strShow = extras.getString("show");
        boolean show = true;
        if (strShow != null && Integer.valueOf(strShow) != 1)
            show = false;

        if (show) {
            PushActionHelper data = new PushActionHelper(extras);

            // Drop the push if the user disabled the matching notification category
            switch (data.getPushType()) {
                // Each type is checked against its own receive switch. NOTICE, EVENT, CANCEL,
                // LINK, IMAGE, TEXT and NONE use ismApp_push_recv, MESSAGE uses
                // ismMessage_push_recv, COMMENT uses ismFanzone_push_recv, and SCORE and RESULT
                // use ismTeam_push_recv. A return drops the push, and a break lets it reach
                // globalPush.
                case NOTICE: if(!((KBOApplication)getApplication()).ismApp_push_recv()) {Log.d("test","notice break;"); return;} break;
                case MESSAGE: if(!((KBOApplication)getApplication()).ismMessage_push_recv()) {Log.d("test","message break;"); return;} break;
                case EVENT: if(!((KBOApplication)getApplication()).ismApp_push_recv()) {Log.d("test","event break;"); return;} break;
                case COMMENT: if(!((KBOApplication)getApplication()).ismFanzone_push_recv()) {Log.d("test","comment break;"); return;} break;
                case CANCEL: if(!((KBOApplication)getApplication()).ismApp_push_recv()) {Log.d("test","cancel break;"); return;} break;
                case SCORE: if(!((KBOApplication)getApplication()).ismTeam_push_recv()) {Log.d("test","score break;"); return;} break;
                case RESULT: if(!((KBOApplication)getApplication()).ismTeam_push_recv()) {Log.d("test","result break;"); return;} break;
                case LINK: if(!((KBOApplication)getApplication()).ismApp_push_recv()) {Log.d("test","link break;"); return;} break;
                case IMAGE: if(!((KBOApplication)getApplication()).ismApp_push_recv()) {Log.d("test","image break;"); return;} break;
                case TEXT: if(!((KBOApplication)getApplication()).ismApp_push_recv()) {Log.d("test","text break;"); return;} break;
                case NONE: if(!((KBOApplication)getApplication()).ismApp_push_recv()) {Log.d("test","none break;"); return;} break;
                default: break;
            }

            // Reached only when "show" allows the push and its category switch is on.
            data.globalPush(this);
        }
    }
}
