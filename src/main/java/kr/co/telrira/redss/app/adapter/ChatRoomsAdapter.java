package kr.co.telrira.redss.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.data.ChatData;
import kr.co.telrira.redss.app.data.MemberData;
import kr.co.telrira.redss.app.helper.AUILHelper;
import kr.co.telrira.redss.app.helper.JKListDeleteHelper;

/**
 * Chat room list with a delete mode. Checked rows are tracked by position in the
 * JKListDeleteHelper.
 */
public class ChatRoomsAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ChatData> mDatas;

    private JKListDeleteHelper<ChatData> mDeleteHelper;

    public ChatRoomsAdapter(Context ctx, ArrayList<ChatData> datas, JKListDeleteHelper<ChatData> deleteHelper ) {
        mContext = ctx;
        mDatas = datas;
        mDeleteHelper = deleteHelper;

        // Clears selections left over from an earlier list, since stored positions would point at
        // different rooms.
        mDeleteHelper.clear();

    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public ChatData getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_chat_room, parent, false);
            holder = new ViewHolder( convertView );
            convertView.setTag( holder );
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        if( holder != null ){
            holder.updateData( getItem(position), position );
        }

        return convertView;
    }


    /**
     * Returns the backing list itself, so changes to it need notifyDataSetChanged.
     */
    public ArrayList<ChatData> getItems(){
        return mDatas;
    }


    public class ViewHolder{
        ImageView icon_iv;
        TextView nickname_tv;
        TextView latest_tv;
        TextView date_tv;
        RelativeLayout newmessage_rl;
        TextView newmessage_tv;
        ImageView check_iv;


        public ViewHolder( View root ){
            icon_iv = (ImageView)root.findViewById( R.id.icon_iv );
            nickname_tv = (TextView)root.findViewById( R.id.nickname_tv );
            latest_tv = (TextView)root.findViewById( R.id.latest_tv );
            date_tv = (TextView)root.findViewById( R.id.date_tv );
            newmessage_rl = (RelativeLayout)root.findViewById( R.id.newmessage_rl );
            newmessage_tv = (TextView)root.findViewById( R.id.newmessage_tv );
            check_iv = (ImageView)root.findViewById( R.id.check_iv );
        }

        /**
         * The check box state is set on every bind because rows are recycled between positions.
         */
        public void updateData( ChatData chatData, int position ){

            // 체크 모드일때
            if( mDeleteHelper.getDeleteMode() ){


                check_iv.setVisibility( View.VISIBLE );

                // 선택된 체크 박스는 선택하기
                if( mDeleteHelper.existIndex( position )){
                    check_iv.setSelected( true );
                }else{
                    check_iv.setSelected( false );
                }

            }else{
                check_iv.setVisibility( View.GONE );
            }


            if( chatData.mTargetUserData != null ) {
                if (chatData.mTargetUserData instanceof MemberData) {
                    AUILHelper.displayMemberImage((MemberData) chatData.mTargetUserData, icon_iv, R.drawable.member_noimg, ".100");
                }
            }


            if( chatData.mUnReadCount > 0 ){
                newmessage_rl.setVisibility( View.VISIBLE );

                // Concatenating with "" turns the count into text. setText(int) would treat the
                // number as a resource id.
                newmessage_tv.setText( ""+chatData.mUnReadCount );
            }else{
                newmessage_rl.setVisibility( View.GONE );
            }

            // mTargetUserData must be non-null here, even though the icon branch above checks for
            // null.
            nickname_tv.setText( chatData.mTargetUserData.getNickName() );
            latest_tv.setText( chatData.mLatestMessage );
            date_tv.setText( chatData.getDateString() );
        }
    }
}
