/*
 * Holds one board post as Gson fills it from server JSON, with field names matching the JSON keys,
 * plus fields set through setters such as a local image File and its extension. parseArray and
 * parseData are the entry points from a response: one maps an array inside the data object, the
 * other maps the data object itself, and both print any exception and return null. The accessors
 * add display rules on top of the raw strings: empty-string defaults, y-flag checks and date
 * reformatting. prev and next link a post to its neighbouring posts.
 */
package kr.co.telrira.redss.app.data;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;

import kr.co.telrira.redss.app.util.JKJsonUtil;
import kr.co.telrira.redss.app.util.Utils;

public class PostData
{
	String idx;
	String title;
	String content;
	String deviceKey;
	File img;
	String ext;
	String imgdel;
	String bdloc;
	
	/**
	 * 공지의 경우 y
	 */
	String notice;
	
	String imgurl;
	String regdt;
	String uid;
	String teamcode;
	String nickname;
	String comment;
	
	/**
	 * Comments under the post; Gson fills it as a list of CommentData when the JSON carries this
	 * key.
	 */
	ArrayList<CommentData> reply;
	
	/**
	 * Neighbouring posts; Gson builds them as nested PostData objects, and hasPrev and hasNext
	 * test them for null.
	 */
	PostData prev;
	PostData next;
	
	/**
	 * Reads the array stored under the key named by type inside the data object and maps each
	 * element to a PostData; an exception is printed and null is returned, so callers must handle
	 * null.
	 */
	public static ArrayList<PostData> parseArray(JsonObject dataObj, String type)
	{
		ArrayList<PostData> result = null;
		
		try
		{
			JsonObject datas = JKJsonUtil.getJsonObject(dataObj, "data");
			JsonArray data = JKJsonUtil.getJsonArray(datas, type);
			result = new Gson().fromJson(data, new TypeToken<ArrayList<PostData>>(){}.getType());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Maps the whole data object to a single post; like parseArray, it returns null when parsing
	 * throws.
	 */
	public static PostData parseData(JsonObject dataObj)
	{
		PostData result = null;
		
		try
		{
			JsonObject datas = JKJsonUtil.getJsonObject(dataObj, "data");
			result = new Gson().fromJson(datas, PostData.class);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * True only when bdloc is exactly two characters long: "ab" gives true, while "abc", "" or
	 * null give false.
	 */
	public boolean isTeamComunity()
	{
		return bdloc != null && bdloc.length() == 2;
	}
	
	public String getTeamcode()
	{
		return teamcode;
	}
	
	public void setTeamcode(String teamcode)
	{
		this.teamcode = teamcode;
	}
	
	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}
	
	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public String getUid()
	{
		return uid;
	}
	
	public void setUid(String uid)
	{
		this.uid = uid;
	}
	
	public String getIdx()
	{
		return idx;
	}
	
	public boolean hasIdx()
	{
		return idx != null && idx.length() != 0;
	}
	
	public boolean hasImgurl()
	{
		return imgurl != null && imgurl.length() != 0;
	}
	
	/**
	 * Never returns null: a missing or empty URL comes back as "", the same test hasImgurl uses.
	 */
	public String getImgurl()
	{
		return imgurl != null && imgurl.length() != 0 ? imgurl : "";
	}
	
	/**
	 * Returns false for every post, whatever its fields hold.
	 */
	public boolean isNew()
	{
		return false;
	}
	
	public String getComment()
	{
		return comment;
	}
	
	public String getNickname()
	{
		return nickname;
	}
	
	public File getImg()
	{
		return img;
	}

	public void setImg(File img)
	{
		this.img = img;
	}
	
	public String getImgdel()
	{
		return imgdel;
	}

	public void setImgdel(String imgdel)
	{
		this.imgdel = imgdel;
	}

	public String getExt()
	{
		return ext;
	}

	public void setExt(String ext)
	{
		this.ext = ext;
	}
	
	/**
	 * Only the exact lowercase "y" marks a notice; "Y", null and "" all give false.
	 */
	public boolean isNotice()
	{
		return notice != null && notice.length() != 0 ? notice.equals("y") : false;
	}
	
	/**
	 * Reformats the server timestamp to "MM.dd HH:mm" and picks the input pattern by length: 19
	 * characters fit "yyyy-MM-dd HH:mm:ss", and 21 fit the same with a one-digit fraction ".S".
	 * Any other length gives "", and regdt must be non-null here.
	 */
	public String getRegdt()
	{
		if(regdt.length() == 19)
		{
			return Utils.formattedDate(regdt, "yyyy-MM-dd HH:mm:ss", "MM.dd HH:mm");
		}
		else if(regdt.length() == 21)
		{
			return Utils.formattedDate(regdt, "yyyy-MM-dd HH:mm:ss.S", "MM.dd HH:mm");
		}
		
		return "";
	}
	
	public void setRegdt(String regdt)
	{
		this.regdt = regdt;
	}

	public String getBdloc()
	{
		return bdloc;
	}

	public void setBdloc(String bdloc)
	{
		this.bdloc = bdloc;
	}

	public ArrayList<CommentData> getReply()
	{
		return reply;
	}

	public void setReply(ArrayList<CommentData> reply)
	{
		this.reply = reply;
	}
	
	public PostData getPrev()
	{
		return prev;
	}

	public void setPrev(PostData prev)
	{
		this.prev = prev;
	}

	public PostData getNext()
	{
		return next;
	}

	public void setNext(PostData next)
	{
		this.next = next;
	}
	
	public boolean hasPrev()
	{
		return prev != null;
	}
	
	public boolean hasNext()
	{
		return next != null;
	}
	
	public String getDeviceKey()
	{
		return deviceKey;
	}

	public void setDeviceKey(String deviceKey)
	{
		this.deviceKey = deviceKey;
	}

	public void setIdx(String idx)
	{
		this.idx = idx;
	}

	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}
}
