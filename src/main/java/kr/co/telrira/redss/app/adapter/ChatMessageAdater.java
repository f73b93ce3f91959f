/*
 * Feeds chat messages to a ListView, one row per ChatMessageBase. Every row inflates the same
 * layout. The ViewHolder shows only the child whose ID the message reports through getLayoutID and
 * hides the rest. It then looks up that child's views and lets the message fill them through
 * setMessage, setDate, setImage and setIconImage. Tapping the image opens the downloaded picture,
 * or downloads it first and refreshes the list. Tapping the sender icon fetches that user's info
 * and opens a profile popup for members.
 */
package kr.co.telrira.redss.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.data.ChatDataManager;
import kr.co.telrira.redss.app.data.ChatImageMessage;
import kr.co.telrira.redss.app.data.ChatMessageBase;
import kr.co.telrira.redss.app.data.ChatMessageManager;
import kr.co.telrira.redss.app.data.KBOBaseData;
import kr.co.telrira.redss.app.data.MemberData;
import kr.co.telrira.redss.app.helper.AUILHelper;
import kr.co.telrira.redss.app.helper.IntentHelper;
import kr.co.telrira.redss.app.helper.MessageNetworkHelper;
import kr.co.telrira.redss.app.network.old.KBOHttpResponseHandler_old;
import kr.co.telrira.redss.app.network.old.KBONetwork_old;
import kr.co.telrira.redss.app.scene.AlbumImageViewActivity;
import kr.co.telrira.redss.app.util.JKImageUtil;
import kr.co.telrira.redss.app.util.Utils;

public class ChatMessageAdater extends BaseAdapter {

    private Context mContext;
    private ArrayList<ChatMessageBase> mChatDatas;

    /**
     * The list is kept by reference, so changes made to it appear after notifyDataSetChanged.
     */
    public ChatMessageAdater(Context ctx, ArrayList<ChatMessageBase> data) {
        mContext = ctx;
        mChatDatas = data;
    }

    @Override
    public int getCount() {
        return mChatDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mChatDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so an ID moves to another message when messages are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A recycled row reuses the holder kept in the view's tag. Each bind still finds the child
        // views again, because the visible child can differ from one message to the next.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_message, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.updateData((ViewGroup) convertView, mChatDatas.get(position), position);

        return convertView;
    }

    public class ViewHolder implements View.OnClickListener {
        TextView mMessage;
        TextView mDate;

        ImageView mImageView;
        ImageView icon_iv;

        private void updateView(ViewGroup root, int originID, int position) {

            View origin = null;

            // Each direct child of the row whose ID equals originID is shown and every other child
            // is hidden; origin ends up as the last match.
            for (int i = 0; i < root.getChildCount(); i++) {
                View child = root.getChildAt(i);
                if (originID == child.getId()) {
                    child.setVisibility(View.VISIBLE);
                    origin = child;
                } else {
                    child.setVisibility(View.GONE);
                }
            }

            if (origin != null) {
                mMessage = (TextView) origin.findViewById(R.id.message_tv);
                mDate = (TextView) origin.findViewById(R.id.date_tv);

                mImageView = (ImageView) origin.findViewById(R.id.image_iv);
                icon_iv = (ImageView) origin.findViewById(R.id.icon_iv);
                if (mImageView != null) {
                    // The position goes into the tag so onClick can find the message; the holder
                    // itself is the listener.
                    mImageView.setTag( position );
                    mImageView.setOnClickListener(this);
                }

                if (icon_iv != null) {
                    icon_iv.setTag( position );
                    icon_iv.setOnClickListener(this);
                }
            }
        }

        private void updateData(ViewGroup root, ChatMessageBase base, int position) {
            updateView(root, base.getLayoutID(), position);
            // The message decides which setters to call, so what a row shows depends on the
            // message's concrete type.
            base.updateToViewHolder(this);
        }

        /**
         * Text and image share one child layout, so showing the text hides the image, and setImage
         * does the reverse.
         */
        public void setMessage(String message) {
            if (mMessage != null) {
                mMessage.setText(message);
                mMessage.setVisibility(View.VISIBLE);

                if (mImageView != null) {
                    mImageView.setVisibility(View.GONE);
                }
            }
        }

        public void setDate(String date) {
            if (mDate != null) {
                mDate.setText(date);
            }
        }

        public void setImage(Bitmap bm) {
            if (bm != null && mImageView != null) {
                mImageView.setVisibility(View.VISIBLE);

                // JKImageUtil rounds the bitmap's corners with a radius of 20 before it is
                // displayed.
                Bitmap roundBm = JKImageUtil.getRoundedCornerBitmap(bm, 20);

                mImageView.setImageBitmap(roundBm);

                if (mMessage != null) {
                    mMessage.setVisibility(View.GONE);
                }
            }
        }

        public void setImage(int resID) {
            if (mImageView != null) {
                // A resource that can't be decoded gives a null bitmap, which setImage ignores.
                Bitmap bm = BitmapFactory.decodeResource(mImageView.getResources(), resID);
                setImage(bm);
            }
        }

        public void setIconImage(String userID) {
            if (icon_iv != null) {


                // The icon stays as it was when no message manager is current or when getting one
                // throws.
                ChatMessageManager chatMM = null;

                try {
                    chatMM = ChatDataManager.getCurrentManager().getCurrentMessageManager();

                    if (chatMM == null) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                KBOBaseData userData = chatMM.getUserData(userID);

                if (userData != null) {
                    if (userData instanceof MemberData) {
                        // Only member senders get a picture, with member_noimg as the placeholder.
                        // Senders of other types, or ones the manager doesn't know, leave the icon
                        // unchanged.
                        AUILHelper.displayMemberImage((MemberData) userData, icon_iv, R.drawable.member_noimg, ".100");
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.image_iv:
                    {

                        // The tag holds the Integer set in updateView, unboxed here.
                        int position = (int)v.getTag();
                        Object data = ChatMessageAdater.this.getItem( position );

                        if( data instanceof ChatImageMessage ) {

                            final ChatImageMessage msg = (ChatImageMessage) data;

                            // A downloaded image opens full screen from its URI. Otherwise the
                            // image is fetched into the picture directory under a newly generated
                            // file name.
                            if( msg.isDownloaded() ){
                                // 파일이 있으면 펼쳐보기
                                Intent intent = new Intent( ChatMessageAdater.this.mContext,  AlbumImageViewActivity.class );
                                intent.putExtra( "image_url", msg.getImageUri() );
                                ChatMessageAdater.this.mContext.startActivity( intent );

                            }else{

                                // 파일이 없으며 다운로드
                                final String fileName = ChatMessageManager.identityImageFileName();
                                final File filePath = new File(C.Directory.Picture( ChatMessageAdater.this.mContext ), fileName);



                                // The manager is captured now, so the callback updates this same
                                // manager even if the current one changes during the download.
                                final ChatMessageManager cmm = ChatDataManager.getCurrentManager().getCurrentMessageManager();

                                KBONetwork_old.blockNetwork( ChatMessageAdater.this.mContext ).downloadImageFile(msg.getImageUri(), filePath, new KBOHttpResponseHandler_old(true) {
                                    @Override
                                    public void onResult(int statusCode, Throwable throwable, boolean fail) {
                                        if( fail ){
                                            // On failure the user sees the error text in a dialog,
                                            // and the message is left as it was.
                                            Utils.noticeDialog( ChatMessageAdater.this.mContext, throwable.getMessage());
                                        }else{

                                            // Only the file name is stored on the message; the
                                            // file itself sits in the picture directory. The
                                            // message is saved through the manager, and
                                            // notifyDataSetChanged then redraws the list.
                                            msg.mImagePath = fileName;
                                            cmm.updateMessage( ChatMessageAdater.this.mContext, msg );

                                            ChatMessageAdater.this.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }

                        }
                    }
                    break;

                case R.id.icon_iv:
                    {
                        int position = (int)v.getTag();

                        ChatMessageBase data = (ChatMessageBase)ChatMessageAdater.this.getItem( position );

                        // The lookup uses the message's target user; results that are not
                        // MemberData, failures included, are ignored.
                        MessageNetworkHelper.getUserInfo(data.mTargetUserID, new MessageNetworkHelper.OnReceivedUserInfoInterface() {
                            @Override
                            public void onReceivedUserInfo(KBOBaseData userData, Throwable errorMessage) {
                                if( userData instanceof MemberData ){
                                    MemberData data = (MemberData)userData;
                                    IntentHelper.showProfilePopup( mContext, data );
                                }
                            }
                        });
                    }
                    break;



            }
        }
    }
}
