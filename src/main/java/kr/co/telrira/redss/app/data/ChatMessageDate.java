/*
 * Represents a date divider row in the chat list. It keeps midnight of a given day, computed by
 * formatting the time as "yyyy.MM.dd" and parsing it back. It compares calendar days, shows a long
 * Korean date heading, and has empty preview text.
 */
package kr.co.telrira.redss.app.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.adapter.ChatMessageAdater;

public class ChatMessageDate extends ChatMessageBase {
	
	private Date mDate;
	
	public ChatMessageDate(long time)
	{
		Date date = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
		String strDate = sdf.format(date);
		
		try {
			// The format-then-parse round trip drops the time of day, so 15:30 becomes 00:00 of
			// the same day in the default time zone.
			mDate = sdf.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	public ChatMessageDate(Date date)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
		String strDate = sdf.format(date);
		
		try {
			mDate = sdf.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	public boolean isSameDay(Date date)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
		String src = dateFormat.format(mDate);
		String target = dateFormat.format(date);
		
		// Compares day strings, so any two times on the same local day match.
		return src.equals(target);
	}
	
	@Override
	public int getLayoutID() {
		
		return R.id.date_rl;
	}
	
	@Override
	public void updateToViewHolder(ChatMessageAdater.ViewHolder holder) {
		holder.setDate(getDate());
	}
	
	@Override
	public String getDate() {
		// Produces year, month, day and weekday name with Korean unit suffixes.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy년 MM월dd일 E요일", Locale.KOREA);
		return dateFormat.format(mDate);
	}
	
	@Override
	public long getTime() {
		return mDate.getTime();
	}
	
	@Override
	public String getMessage() {
		// Divider rows contribute no preview text.
		return "";
	}

}
