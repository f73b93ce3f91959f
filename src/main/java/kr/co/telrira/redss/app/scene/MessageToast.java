/*
 * Shows a long, full-width banner at the top of the screen with the last sender and the last
 * message from the given lists. A tap on the banner turns into navigation: to the login screen
 * when signed out, otherwise into the nest through MessageNetworkHelper.
 */
package kr.co.telrira.redss.app.scene;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.data.ChatMessage;
import kr.co.telrira.redss.app.data.KBOBaseData;
import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.helper.MessageNetworkHelper;

public class MessageToast extends Toast {
    public MessageToast(Context context) {
        super(context);
    }

    /**
     * The sender and the text are the last element of users and of messages. A null list leaves
     * that side null. An empty list that is not null throws IndexOutOfBoundsException from
     * get(-1).
     */
    public static MessageToast show(final Activity act, ArrayList<KBOBaseData> users, ArrayList<ChatMessage> messages)
    {
        final View view = LayoutInflater.from(act).inflate(R.layout.popup_message, null);
        TextView title = view.findViewById(R.id.title_tv);
        final KBOBaseData data = null == users ? null : users.get(users.size() - 1);
        ChatMessage msg = null == messages ? null : messages.get(messages.size() - 1);
        // A missing sender or text falls back to a fixed notice. Otherwise the line reads
        // "nickname : message", so sender "nick" with text "hi" shows "nick : hi".
        if(null == data || null == msg)
        {
            title.setText("새로운 메시지가 도착하였습니다.");
        }
        else
        {
            title.setText(String.format("%s : %s", data.getNickName(), msg.getMessage()));
        }

        final MessageToast toast = new MessageToast(act);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        // FILL_HORIZONTAL stretches the custom view across the screen width, and the zero offsets
        // pin it to the top edge.
        toast.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL, 0, 0);

        toast.show();

        // The listener is attached after show() and captures the same view and toast. A tap
        // cancels the banner first, then either opens login or enters the nest for the last user,
        // or the chat room tab when there is no user.
        view.findViewById(R.id.message_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                toast.cancel();
                if(!UserInformation.getInstance().isLogin()) {
                    // 로그인이 되어 있지 않은 상태. 로그인시키고,
                    Intent intent = new Intent(act, LoginActivity.class);
                    // SINGLE_TOP with CLEAR_TOP reuses a LoginActivity already on the stack and
                    // drops the activities above it. The chat_room_show extra goes to the login
                    // screen, and its result returns to act under C.RequestCode.Login.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("chat_room_show", true);
                    act.startActivityForResult(intent, C.RequestCode.Login);
                } else if(null == data) {
                    MessageNetworkHelper.enterNest(act, true);
                } else {
                    MessageNetworkHelper.enterNest(act, data.getUserID(), data, false);
                }
            }
        });

        return null;
    }
}
