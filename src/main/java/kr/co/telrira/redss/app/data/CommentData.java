package kr.co.telrira.redss.app.data;

import kr.co.telrira.redss.app.util.Utils;

/**
 * A comment of a FanZone post, as mapped by Gson from the post's "reply" array; field names are
 * the JSON keys. sno1 is the top comment, sno2 the reply ("0" or null for a top comment).
 */
public class CommentData
{
	String idx;
	String uid;
	String nickname;
	String content;
	String regdt;
	
	/**
	 * 삭제된 댓글은 n
	 */
	String useyn;
	
	String sno1;
	String sno2;
	String imgurl;
	
	public String getIdx()
	{
		return idx;
	}
	
	public void setIdx(String idx)
	{
		this.idx = idx;
	}
	
	public String getUid()
	{
		return uid;
	}
	
	public void setUid(String uid)
	{
		this.uid = uid;
	}
	
	public String getNickname()
	{
		return nickname;
	}
	
	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}
	
	public String getContent()
	{
		return content;
	}
	
	public void setContent(String content)
	{
		this.content = content;
	}
	
	public String getRegdt()
	{
		// Shown as "MM.dd HH:mm" like the post's date; other texts are shown as they are.
		if(regdt == null)
		{
			return "";
		}
		else if(regdt.length() == 19)
		{
			return Utils.formattedDate(regdt, "yyyy-MM-dd HH:mm:ss", "MM.dd HH:mm");
		}
		else if(regdt.length() == 21)
		{
			return Utils.formattedDate(regdt, "yyyy-MM-dd HH:mm:ss.S", "MM.dd HH:mm");
		}
		
		return regdt;
	}
	
	public String getUseyn()
	{
		return useyn == null ? "" : useyn;
	}
	
	public String getSno1()
	{
		return sno1;
	}
	
	public void setSno1(String sno1)
	{
		this.sno1 = sno1;
	}
	
	public String getSno2()
	{
		return sno2;
	}
	
	public String getImgurl()
	{
		return imgurl;
	}
	
	public boolean hasImgurl()
	{
		return imgurl != null && imgurl.length() != 0;
	}
}
