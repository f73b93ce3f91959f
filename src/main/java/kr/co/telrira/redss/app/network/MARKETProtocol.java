/*
 * Builds request descriptions for the market server. Each public method fills a new NetworkContent
 * with a URL, the caller's handler, GET or POST and optional RequestParams, then passes it to
 * createdNetworkContent and returns the same object. The constructor sets the base URL on the
 * JKNetwork parent. Every method except update_info builds its URL through urlWithMethod;
 * update_info assigns a complete URL string itself. Several methods take the user's id, type,
 * email, team or phone from the UserInformation singleton rather than from their arguments, so
 * that singleton must hold the current user before they are called.
 */
package kr.co.telrira.redss.app.network;

import android.util.Log;

import com.loopj.android.http.RequestParams;

import kr.co.telrira.redss.app.data.CommentData;
import kr.co.telrira.redss.app.data.MemberJoin;
import kr.co.telrira.redss.app.data.PostData;
import kr.co.telrira.redss.app.data.ReportData;
import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.network.core.JKNetwork;

public class MARKETProtocol extends JKNetwork {
	
	/**
	 * Runs before any request method can be called, so the base URL is already set on the parent
	 * whenever urlWithMethod is used on this instance.
	 */
	public MARKETProtocol () {
		setBaseUrl("https://api.market.example/");
	}


	/**
	 * mParams is never assigned here, so only the path, the GET method and the handler describe
	 * this request.
	 */
	public NetworkContent getMainPostList(KBOHttpResponseHandler pHandler){
		NetworkContent networkContent = new NetworkContent();
		networkContent.mUrl = urlWithMethod("v2/community.do");
		networkContent.mHandler = pHandler;
		networkContent.mSendType = HTTP.GET;

		createdNetworkContent(networkContent);

		return networkContent;
	}

	/**
	 * The board argument is sent under the key club_idx, while number and offset are passed
	 * through unchanged as ints.
	 */
	public NetworkContent getPostList(String board, int number, int offset, KBOHttpResponseHandler pHandler){
		NetworkContent networkContent = new NetworkContent();
		networkContent.mUrl = urlWithMethod("articles.do");
		networkContent.mHandler = pHandler;
		networkContent.mSendType = HTTP.GET;
		networkContent.mParams = new RequestParams();
		networkContent.mParams.put("club_idx",board);
		networkContent.mParams.put("number", number);
		networkContent.mParams.put("offset", offset);

		createdNetworkContent(networkContent);

		return networkContent;
	}

	/**
	 * Fetches one post with POST rather than GET. The post's idx is the second argument to
	 * urlWithMethod, and uid, device_key and bdloc from the same PostData go in the body.
	 */
	public NetworkContent getPost(PostData postData, KBOHttpResponseHandler pHandler){
		NetworkContent networkContent = new NetworkContent();
		networkContent.mUrl = urlWithMethod("articles.do",postData.getIdx());
		networkContent.mHandler = pHandler;
		networkContent.mSendType = HTTP.POST;

		networkContent.mParams = new RequestParams();
		networkContent.mParams.put("uid", postData.getUid());
		networkContent.mParams.put("device_key", postData.getDeviceKey());
		networkContent.mParams.put("bdloc", postData.getBdloc());


		createdNetworkContent(networkContent);

		return networkContent;
	}

	/**
	 * Sends the same fields as writePostText, plus a file part. It passes "file" instead of "text"
	 * to urlWithMethod after articles.do.
	 */
	public NetworkContent writePost(PostData data, KBOHttpResponseHandler pHandler){
		NetworkContent networkContent = new NetworkContent();
		networkContent.mUrl = urlWithMethod("articles.do","file");
		networkContent.mHandler = pHandler;
		networkContent.mSendType = HTTP.POST;
		networkContent.mParams = new RequestParams();
		// idx is added only when the PostData reports having one; otherwise the request carries no
		// idx key at all.
		if( data.hasIdx() ){
			networkContent.mParams.put("idx", data.getIdx());
		}
		networkContent.mParams.put("teamcode", data.getTeamcode());
		networkContent.mParams.put("uid", data.getUid());
		networkContent.mParams.put("nickname", data.getNickname());
		networkContent.mParams.put("title", data.getTitle());
		networkContent.mParams.put("content", data.getContent());
		networkContent.mParams.put("imgurl", data.getImgurl());
		networkContent.mParams.put("imgdel", data.getImgdel());
		// The file part is typed image/jpeg and named temp. plus the PostData extension, so an ext
		// of jpg gives temp.jpg. If adding it throws, the stack trace is printed and the request
		// is still handed on without the file.
		try {
			networkContent.mParams.put("file", data.getImg(), "image/jpeg", "temp." + data.getExt());
		}catch (Exception e){
			e.printStackTrace();
		}
		createdNetworkContent(networkContent);

		return networkContent;
	}

	public NetworkContent writePostText(PostData data, KBOHttpResponseHandler pHandler){
		NetworkContent networkContent = new NetworkContent();
		networkContent.mUrl = urlWithMethod("articles.do","text");
		networkContent.mHandler = pHandler;
		networkContent.mSendType = HTTP.POST;
		networkContent.mParams = new RequestParams();
		// Same rule as in writePost: idx is present only when hasIdx is true.
		if( data.hasIdx() ){
			networkContent.mParams.put("idx", data.getIdx());
		}
		networkContent.mParams.put("teamcode", data.getTeamcode());
		networkContent.mParams.put("uid", data.getUid());
		networkContent.mParams.put("nickname", data.getNickname());
		networkContent.mParams.put("title", data.getTitle());
		networkContent.mParams.put("content", data.getContent());
		networkContent.mParams.put("imgurl", data.getImgurl());
		networkContent.mParams.put("imgdel", data.getImgdel());
		// Apart from the "text" path argument, the body matches writePost field for field, with no
		// file part.
		createdNetworkContent(networkContent);

		return networkContent;
	}

	public NetworkContent deletePost(PostData data, KBOHttpResponseHandler pHandler){
		// The array is passed to urlWithMethod in this order, "delete" first and then the post
		// idx.
		String[] param = {"delete",data.getIdx()};
		NetworkContent networkContent = new NetworkContent();
		networkContent.mUrl = urlWithMethod("articles.do",param);
		networkContent.mHandler = pHandler;
		networkContent.mSendType = HTTP.POST;
		networkContent.mParams = new RequestParams();
		// The user id comes from UserInformation rather than from the PostData, and under the key
		// user_id, whereas the comment calls use uid.
		networkContent.mParams.put("user_id", UserInformation.getInstance().getUserID());
		createdNetworkContent(networkContent);

		return networkContent;
	}

	public NetworkContent addComment(CommentData data, KBOHttpResponseHandler pHandler){
		// The order is the reverse of deletePost's array: the post idx comes first, then
		// "comment".
		String[] param = {data.getIdx(),"comment"};
		NetworkContent networkContent = new NetworkContent();
		networkContent.mUrl = urlWithMethod("articles.do",param);
		networkContent.mHandler = pHandler;
		networkContent.mSendType = HTTP.POST;
		networkContent.mParams = new RequestParams();
		networkContent.mParams.put("uid", data.getUid());
		networkContent.mParams.put("nickname", data.getNickname());
		networkContent.mParams.put("content", data.getContent());
		// The comment's sno1 is sent as parent_idx.
		networkContent.mParams.put("parent_idx", data.getSno1());
		createdNetworkContent(networkContent);

		return networkContent;
	}

	public NetworkContent deleteComment(CommentData datas, KBOHttpResponseHandler pHandler){
		NetworkContent networkContent = new NetworkContent();
		// Targets the comment by sno1 and identifies the caller as uid from UserInformation.
		networkContent.mUrl = urlWithMethod("comments.do",datas.getSno1());
		networkContent.mHandler = pHandler;
		networkContent.mSendType = HTTP.POST;
		networkContent.mParams = new RequestParams();
		networkContent.mParams.put("uid", UserInformation.getInstance().getUserID());
		createdNetworkContent(networkContent);

		return networkContent;
	}

	public NetworkContent deleteComment2(CommentData datas, KBOHttpResponseHandler pHandler){
		// Uses sno2 after the leading "sub" argument. Unlike deleteComment, this method assigns no
		// RequestParams, so no user id is sent with it.
		String[] param = {"sub",datas.getSno2()};
		NetworkContent networkContent = new NetworkContent();
		networkContent.mUrl = urlWithMethod("comments.do",param);
		networkContent.mHandler = pHandler;
		networkContent.mSendType = HTTP.POST;

		createdNetworkContent(networkContent);

		return networkContent;
	}

	public NetworkContent report(ReportData data, KBOHttpResponseHandler pHandler){
		NetworkContent networkContent = new NetworkContent();
		networkContent.mUrl = urlWithMethod("reports.do");
		networkContent.mHandler = pHandler;
		networkContent.mSendType = HTTP.POST;
		networkContent.mParams = new RequestParams();
		// The three index fields are copied from ReportData unconditionally, and only uid is taken
		// from UserInformation.
		networkContent.mParams.put("main_idx", data.getMain_idx());
		networkContent.mParams.put("cmt_idx", data.getCmt_idx());
		networkContent.mParams.put("sub_idx", data.getSub_idx());
		networkContent.mParams.put("uid", UserInformation.getInstance().getUserID());
		networkContent.mParams.put("reason", data.getReason());
		createdNetworkContent(networkContent);

		return networkContent;
	}

	public NetworkContent checkId(String userId,KBOHttpResponseHandler pHandler){
		NetworkContent networkContent = new NetworkContent();
		// Sends just userId as a GET, unlike the signup call below, which posts the full member
		// record.
		networkContent.mUrl = urlWithMethod("ajaxChkMemberInfo.do");
		networkContent.mHandler = pHandler;
		networkContent.mSendType = HTTP.GET;
		networkContent.mParams = new RequestParams();
		networkContent.mParams.put("userId", userId);
		createdNetworkContent(networkContent);
		return networkContent;
	}


	public NetworkContent insertMemberInfo(MemberJoin memberJoin,KBOHttpResponseHandler pHandler){
		NetworkContent networkContent = new NetworkContent();
		networkContent.mUrl = urlWithMethod("ajaxInsertMemberInfoM.do");
		networkContent.mHandler = pHandler;
		networkContent.mSendType = HTTP.POST;
		Log.d("test",memberJoin.toString());
		networkContent.mParams = new RequestParams();
		networkContent.mParams.put("userId", memberJoin.getUserId());
		networkContent.mParams.put("userName", memberJoin.getUserName());
		// zipCode1, zipCode2, address and accessType are fixed literals rather than memberJoin
		// values.
		networkContent.mParams.put("zipCode1", "000");
		networkContent.mParams.put("zipCode2", "000");
		networkContent.mParams.put("address", "-");
		networkContent.mParams.put("phoneNum", memberJoin.getPhoneNum());
		// phoneNum and cPhoneNum both take memberJoin.getPhoneNum, so the two keys always carry
		// the same value.
		networkContent.mParams.put("cPhoneNum", memberJoin.getPhoneNum());
		networkContent.mParams.put("email", memberJoin.getEmail());
		networkContent.mParams.put("sex", memberJoin.getSex());
		networkContent.mParams.put("smsCk", memberJoin.getSmsCk());
		networkContent.mParams.put("ssnCk", memberJoin.getSsnCk());
		networkContent.mParams.put("ipinCk", memberJoin.getIpinCk());
		networkContent.mParams.put("pwd", memberJoin.getPwd());
		networkContent.mParams.put("ssnDupCd", memberJoin.getSsnDupCd());
		networkContent.mParams.put("ssnCoCd", memberJoin.getSsnCoCd());
		networkContent.mParams.put("jobIf", memberJoin.getJobIf());
		networkContent.mParams.put("teamIf", memberJoin.getTeamIf());
		networkContent.mParams.put("birth", memberJoin.getBirth());
		networkContent.mParams.put("birthYear", memberJoin.getBirthYear());
		networkContent.mParams.put("agreeTerms", memberJoin.getAgreeTerms());
		networkContent.mParams.put("platform", memberJoin.getPlatform());
		networkContent.mParams.put("accessType", "android");
		createdNetworkContent(networkContent);
		return networkContent;
	}

	// 정보 수정
	public NetworkContent update_info( MemberJoin memberJoin,KBOHttpResponseHandler pHandler){
		NetworkContent networkContent = new NetworkContent();
		// A full URL is assigned directly instead of going through urlWithMethod, so this request
		// does not follow the path pattern of the other methods.
		networkContent.mUrl = "https://api-lb.example/Foundation/SetMyInfo.json";
		networkContent.mHandler = pHandler;
		networkContent.mSendType = HTTP.POST;

		networkContent.mParams = new RequestParams();
		networkContent.mParams.put("input_side","redss");
		// Identity, type, email, team and landline phone come from UserInformation. Only the
		// address, address_sub, zip codes and mobile number come from memberJoin.
		networkContent.mParams.put("user_id",UserInformation.getInstance().getUserID());
		networkContent.mParams.put("user_se",UserInformation.getInstance().getmUserSe());
		networkContent.mParams.put("user_email",UserInformation.getInstance().getEmail());
		networkContent.mParams.put("user_team",UserInformation.getInstance().getTeam());
		networkContent.mParams.put("user_address",memberJoin.getAddress());
		networkContent.mParams.put("user_address_sub",memberJoin.getAddresssub());
		networkContent.mParams.put("user_zipcode1",memberJoin.getZipCode1());
		networkContent.mParams.put("user_zipcode2",memberJoin.getZipCode2());
		networkContent.mParams.put("user_phone",UserInformation.getInstance().getPhone());
		networkContent.mParams.put("user_mobile",memberJoin.getcPhoneNum());

		Log.e("content.mParams",networkContent.mParams.toString());
		createdNetworkContent(networkContent);
		return networkContent;
	}

	/*
		비밀번호 변경
		POST /user/update_password
		input_side
		user_id
		user_se
		user_password
		user_password_change
	 */
	public NetworkContent update_pass( String pass,String passChange,KBOHttpResponseHandler pHandler){
		NetworkContent networkContent = new NetworkContent();
		// Built through urlWithMethod with a slash-separated path, unlike the .do names used
		// elsewhere in this class.
		networkContent.mUrl = urlWithMethod("user/update_password");
		networkContent.mHandler = pHandler;
		networkContent.mSendType = HTTP.POST;

		networkContent.mParams = new RequestParams();
		networkContent.mParams.put("input_side","redss");
		// user_id and user_se are read from UserInformation at call time, and the two password
		// strings are passed through as given.
		networkContent.mParams.put("user_id",UserInformation.getInstance().getUserID());
		networkContent.mParams.put("user_se",UserInformation.getInstance().getmUserSe());
		networkContent.mParams.put("user_password",pass);
		networkContent.mParams.put("user_password_change",passChange);

		createdNetworkContent(networkContent);

		return networkContent;
	}

	/*
		회원 탈퇴
		POST /user/update_leave
		input_side
		user_id
		user_se
	 */
	public NetworkContent update_leave( KBOHttpResponseHandler pHandler){
		NetworkContent networkContent = new NetworkContent();
		networkContent.mUrl = urlWithMethod("user/update_leave");
		networkContent.mHandler = pHandler;
		networkContent.mSendType = HTTP.POST;

		networkContent.mParams = new RequestParams();
		// Only identity fields from UserInformation are sent; the method takes no user data of its
		// own.
		networkContent.mParams.put("input_side","redss");
		networkContent.mParams.put("user_id",UserInformation.getInstance().getUserID());
		networkContent.mParams.put("user_se",UserInformation.getInstance().getmUserSe());


		createdNetworkContent(networkContent);

		return networkContent;
	}

}
