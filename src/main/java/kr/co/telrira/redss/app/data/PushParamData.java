/*
 * Carries the parameters of one push message, as strings, between Android components through
 * Parcel. The first constructor takes every value plus a gamedata list. The Parcel constructor and
 * writeToParcel move the 17 string fields in one fixed order, and CREATOR rebuilds instances from
 * that order. gamedata is not written to the parcel, so an instance rebuilt by CREATOR has
 * gamedata null. isPopEnable and isNotificationShow turn the y/n strings into flags with opposite
 * defaults.
 */
package kr.co.telrira.redss.app.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.co.telrira.redss.app.helper.PushActionHelper;

public class PushParamData implements Parcelable
{
	public String url;
	public String article_idx;
	public String comment_idx;
	public String notishow_yn;
	public String popshow_yn;
	public String bgurl;
	public String action;
	public String action2;
	public String pgcode;
	public String alogo;
	public String aname;
	public String ascore;
	public String hlogo;
	public String hname;
	public String hscore;
	public String game_status;
	public String cancel;
	
	public ArrayList<PushActionHelper.PushParam> gamedata;
	
	public PushParamData(ArrayList<PushActionHelper.PushParam> gamedata, String url, String article_idx, String comment_idx, String notishow_yn, String popshow_yn, String bgurl, String action, String action2, String pgcode, String alogo, String aname, String ascore, String hlogo, String hname, String hscore, String game_status, String cancel)
	{
		this.gamedata = gamedata;
		this.url = url;
		this.article_idx = article_idx;
		this.comment_idx = comment_idx;
		this.notishow_yn = notishow_yn;
		this.popshow_yn = popshow_yn;
		this.bgurl = bgurl;
		this.action = action;
		this.action2 = action2;
		this.pgcode = pgcode;
		this.alogo = alogo;
		this.aname = aname;
		this.ascore = ascore;
		this.hlogo = hlogo;
		this.hname = hname;
		this.hscore = hscore;
		this.game_status = game_status;
		this.cancel = cancel;
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes; adding or moving a field means changing
	 * both, or every later value lands in the wrong field.
	 */
	public PushParamData(Parcel in)
	{
		url = in.readString();
		article_idx = in.readString();
		comment_idx = in.readString();
		notishow_yn = in.readString();
		popshow_yn = in.readString();
		bgurl = in.readString();
		action = in.readString();
		action2 = in.readString();
		pgcode = in.readString();
		alogo = in.readString();
		aname = in.readString();
		ascore = in.readString();
		hlogo = in.readString();
		hname = in.readString();
		hscore = in.readString();
		game_status = in.readString();
		cancel = in.readString();
	}

	/**
	 * Off by default: only the exact "y" enables it, so null, "" or "Y" give false.
	 */
	public boolean isPopEnable()
	{
		return popshow_yn != null && popshow_yn.length() != 0 ?
				popshow_yn.equals("y") : false;
	}
	
	/**
	 * On by default: only the exact "n" hides it, and null, "" or any other value give true.
	 */
	public boolean isNotificationShow()
	{
		return notishow_yn == null || notishow_yn.length() == 0 || !notishow_yn.equals("n");
	}
	
	@Override
	public int describeContents()
	{
		// No file descriptors are written into the parcel, so no special contents are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(url);
		dest.writeString(article_idx);
		dest.writeString(comment_idx);
		dest.writeString(notishow_yn);
		dest.writeString(popshow_yn);
		dest.writeString(bgurl);
		dest.writeString(action);
		dest.writeString(action2);
		dest.writeString(pgcode);
		dest.writeString(alogo);
		dest.writeString(aname);
		dest.writeString(ascore);
		dest.writeString(hlogo);
		dest.writeString(hname);
		dest.writeString(hscore);
		dest.writeString(game_status);
		dest.writeString(cancel);
	}
	
	/**
	 * Parcelable requires this field; newArray returns an array of nulls for the framework to
	 * fill.
	 */
	public static final Parcelable.Creator<PushParamData> CREATOR = new Parcelable.Creator<PushParamData>()
	{
		@Override
		public PushParamData createFromParcel(Parcel in)
		{
			return new PushParamData(in);
		}
		
		@Override
		public PushParamData[] newArray(int size)
		{
			return new PushParamData[size];
		}
	};
}
