/*
 * Wraps a user's data object so that a view holder can draw it. reload hands the wrapper to the
 * holder stored in mViewHolder. Each holder kind casts mUserData to the type it shows, either a
 * member or a store.
 */
package kr.co.telrira.redss.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import kr.co.telrira.redss.app.data.KBOBaseData;
import kr.co.telrira.redss.app.data.MemberData;
import kr.co.telrira.redss.app.data.StoreData;

public class ChatUserDataAdater {

    public KBOBaseData mUserData;

    public ChatUserDataAdater(KBOBaseData data) {
        mUserData = data;
    }

    public int getDataType() {
        // Delegates to the wrapped data, so a null mUserData throws here.
        return mUserData.getDataType();
    }

    public String getUserNickName() {
        return "";
    }


    public View createViewHolder(Context ctx, ViewGroup parent) {
        View view = null;

        reload();

        return view;
    }

    public ViewHolder mViewHolder;


    /**
     * Does nothing until mViewHolder is set. The holder's type must match the wrapped data, or its
     * cast throws ClassCastException.
     */
    public void reload() {
        if (mViewHolder != null) {
            mViewHolder.updateData(this);
        }
    }

    /**
     * Holders are inner classes, so each one needs an enclosing ChatUserDataAdater instance to be
     * created.
     */
    public abstract class ViewHolder {
        public abstract void updateData(ChatUserDataAdater userdata);
    }

    public class MemberViewHolder extends ViewHolder {
        public ImageView mIcon_iv;
        public TextView mNickname_tv;
        public TextView mArea_tv;
        public TextView mBody_tv;
        public TextView mFavor_tv;
        public ImageView mLevel_iv;

        public MemberViewHolder(View root) {

        }

        @Override
        public void updateData(ChatUserDataAdater userdata) {
            MemberData mUserData = (MemberData) userdata.mUserData;


        }
    }


    public class StoreViewHolder extends ViewHolder {
        public ImageView mIcon_iv;
        public TextView mNickname_tv;
        public TextView mCategory_tv;
        public RatingBar mScore_rb;
        public TextView mScore_tv;
        public TextView mStore_tv;
        public ImageView mLevel_iv;

        public StoreViewHolder(View root) {

        }

        @Override
        public void updateData(ChatUserDataAdater userdata) {
            StoreData mUserData = (StoreData) userdata.mUserData;


        }
    }
}
