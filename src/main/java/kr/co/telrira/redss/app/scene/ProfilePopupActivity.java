/*
 * Shows a member's profile in a transparent, full-width popup, either for another member or for
 * the signed-in user. onCreate reads the profile type from the intent and resolves mMemberData
 * from a JSON extra, from the current map data by member id, or from the user's own information.
 * It then binds the views and calls updateUI, which hides the buttons that don't apply and hands
 * off to updateData to fill the views. Clicks open full-size images, the profile editor or a chat,
 * or toggle the friend bookmark on the server, after which updateData redraws from the shared
 * mMemberData.
 */
package kr.co.telrira.redss.app.scene;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.core.KBOActivity;
import kr.co.telrira.redss.app.data.KBOMapData;
import kr.co.telrira.redss.app.data.MapDataManager;
import kr.co.telrira.redss.app.data.MemberData;
import kr.co.telrira.redss.app.data.MemberMapData;
import kr.co.telrira.redss.app.data.TeamDataManager;
import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.helper.AUILHelper;
import kr.co.telrira.redss.app.helper.KBOHelper;
import kr.co.telrira.redss.app.helper.MessageNetworkHelper;
import kr.co.telrira.redss.app.network.old.KBOHttpResponseHandler_old;
import kr.co.telrira.redss.app.network.old.KBONetwork_old;
import kr.co.telrira.redss.app.util.JKNotificationCenter;
import kr.co.telrira.redss.app.util.Utils;

public class ProfilePopupActivity extends KBOActivity implements View.OnClickListener
{
	/**
	 * Values of the "profile_type" intent extra; any value other than PROFILETYPE_MEMBER makes
	 * onCreate load the signed-in user's own data.
	 */
	public static final int PROFILETYPE_MYPROFILE 		= 1;
	public static final int PROFILETYPE_MEMBER			= 2;
	
	ImageButton profile_ib, chat_ib, bookmark_ib;
	ImageView icon_iv;
	TextView nickname_tv, status_tv, age_tv, type_tv;
	ImageView symbol_iv;
	LinearLayout sub_icon_ll;
	
	private int mCurrentProfileType = PROFILETYPE_MEMBER;
	/**
	 * Read by every view update; set once in onCreate and changed afterwards only by the friend
	 * toggle in onClick.
	 */
	private MemberData mMemberData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
		// The title feature and transparent background are set before any content is attached,
		// since Android rejects window features requested after setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_profile_popup);
        getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        
        mCurrentProfileType = getIntent().getIntExtra("profile_type", PROFILETYPE_MEMBER);
        
        // Member profiles come from a JSON extra when present, else from the map entry for
        // member_id; each failed lookup shows a not-found toast and finishes before any view is
        // touched.
        if(mCurrentProfileType == PROFILETYPE_MEMBER)
        {
	        if(getIntent().hasExtra("json_memberdata"))
	        {
	        	String jsonMember = getIntent().getStringExtra("json_memberdata");
	        	try 
	        	{
					mMemberData = new Gson().fromJson(jsonMember, MemberData.class);
				}
	        	catch (Exception e) 
	        	{
	        		e.printStackTrace();
	        		Toast.makeText(this, "회원정보를 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
	        		finish();
					return;
				}
	        }
	        else
	        {
		        String memberID = getIntent().getStringExtra("member_id");
		        if(memberID == null || MapDataManager.getCurrentMapDatas() == null)
		        {
		        	Toast.makeText(this, "회원정보를 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
	        		finish();
					return;
		        }
		        KBOMapData mapData = MapDataManager.getCurrentMapDatas().findWithMemberID(memberID);
		        if(mapData == null)
		        {
		        	Toast.makeText(this, "회원정보를 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
	        		finish();
					return;
		        }
		        mMemberData = ((MemberMapData)mapData).mMemberData;
	        }
        }
        else
        {
        	mMemberData = UserInformation.getInstance().convertMemberData();
        }
        
        sub_icon_ll = (LinearLayout) findViewById(R.id.sub_icon_ll);
        
        bookmark_ib = (ImageButton) findViewById(R.id.bookmark_ib);
        profile_ib = (ImageButton) findViewById(R.id.profile_ib);
        chat_ib = (ImageButton) findViewById(R.id.chat_ib);
        
        icon_iv = (ImageView) findViewById(R.id.icon_iv);
        
        nickname_tv = (TextView) findViewById(R.id.nickname_tv);
        status_tv = (TextView) findViewById(R.id.status_tv);
        age_tv = (TextView) findViewById(R.id.age_tv);
        type_tv = (TextView) findViewById(R.id.type_tv);
        
        symbol_iv = (ImageView) findViewById(R.id.symbol_iv);
        
        findViewById(R.id.close_ib).setOnClickListener(this);
        bookmark_ib.setOnClickListener(this);
        icon_iv.setOnClickListener(this);
        profile_ib.setOnClickListener(this);
        chat_ib.setOnClickListener(this);
        
        updateUI();
    }
	
	private void updateUI()
	{
		// Own profile keeps only the edit button, hiding bookmark and chat; a member profile hides
		// the edit button; any other type hides nothing.
		switch (mCurrentProfileType) 
		{
			case PROFILETYPE_MYPROFILE:
				bookmark_ib.setVisibility(View.GONE);
				chat_ib.setVisibility(View.GONE);
				break;
			case PROFILETYPE_MEMBER:
				profile_ib.setVisibility(View.GONE);
				break;
	
			default:
				break;
		}
		
		updateData();
	}
	
	private void updateData()
	{	
		// The sub-image row is hidden when the member has no extra images; otherwise it is rebuilt
		// from scratch, so this method can run again after a friend toggle without stacking
		// duplicate images.
		if(mMemberData.mSubImageUrls.size() == 0)
		{
			sub_icon_ll.setVisibility(View.GONE);
		}
		else
		{
			sub_icon_ll.setVisibility(View.VISIBLE);
			reloadSubImage();
		}
		
		// The main picture loads with a ".200" suffix while sub-images use ".100", both falling
		// back to member_noimg.
		AUILHelper.displayMemberImage(mMemberData, icon_iv, R.drawable.member_noimg, ".200");
		
		nickname_tv.setText(mMemberData.mNickName);
		status_tv.setText(mMemberData.mStatusMessage);
		// Age shows only when positive, e.g. 27 becomes "27세"; zero or a negative value hides the
		// label.
		if(mMemberData.getAge() > 0)
		{
			age_tv.setVisibility(View.VISIBLE);
			age_tv.setText(mMemberData.getAge() + "세");
		}
		else
		{
			age_tv.setVisibility(View.GONE);
		}
		type_tv.setText(mMemberData.mCheerType);
		
		TeamDataManager.TeamData myTeam = mMemberData.getMyTeam();
		
		if(myTeam == null)
		{
			symbol_iv.setVisibility(View.GONE);
		}
		else
		{
			symbol_iv.setVisibility(View.VISIBLE);
			symbol_iv.setImageDrawable(KBOHelper.getClubLogo(this, myTeam.mLogoIndex));
		}
		
		bookmark_ib.setSelected(mMemberData.mMyFriend);
	}
	
	private void reloadSubImage()
	{
		sub_icon_ll.removeAllViews();
		
		Resources res = getResources();
		// The first image gets no left margin and later ones get the profile_subicon_leftmargin
		// dimension, so three images get margins 0, m, m.
		int leftMargin = 0;
		for (final String subImageUrl : mMemberData.mSubImageUrls)
		{
			ImageView subImage = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)res.getDimension(R.dimen.profile_subicon_width), (int)res.getDimension(R.dimen.profile_subicon_height));
			params.leftMargin = leftMargin;
			subImage.setLayoutParams(params);
			subImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			sub_icon_ll.addView(subImage);
			// The thumbnail appends ".100" to the URL, while a tap opens the plain URL held by the
			// final loop variable.
			AUILHelper.displayCircleImage(subImageUrl + ".100", subImage, R.drawable.member_noimg);
			leftMargin = (int)res.getDimension(R.dimen.profile_subicon_leftmargin);

			subImage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(ProfilePopupActivity.this, AlbumImageViewActivity.class);
					intent.putExtra("image_url", subImageUrl);
					startActivity(intent);
				}
			});
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
		case R.id.close_ib:
			finish();
			break;
		case R.id.icon_iv:
		{
			// Tapping the main picture opens it only when a non-empty thumbnail URL comes back.
			String imgUrl = mMemberData.getThumbnailUrl(null);
			if(imgUrl.length() > 0)
			{
				Intent intent = new Intent(ProfilePopupActivity.this, AlbumImageViewActivity.class);
				intent.putExtra("image_url", imgUrl);
				startActivity(intent);
			}
			break;
		}
		case R.id.profile_ib:
		{
			Intent editProfileIntent = new Intent(this, MyProfileActivity.class);
			startActivity(editProfileIntent);
			// Finishing after starting the editor keeps this popup from staying behind it.
			finish();
			break;
		}
		case R.id.chat_ib:
			MessageNetworkHelper.enterNest(this, mMemberData.getUserID(), mMemberData, true);
			break;
		case R.id.bookmark_ib:
			// Sends the opposite of the current friend flag. Only after success does the local
			// flag flip, the views redraw and the Changed_profile notification go out, so a
			// failure leaves everything as it was and shows the error.
			KBONetwork_old.blockNetwork(this).updateFriendShip(mMemberData.mId, !mMemberData.mMyFriend, new KBOHttpResponseHandler_old(true) {
				
				@Override
				public void onResult(int statusCode, Throwable e, boolean fail) 
				{
					if(fail)
					{
						Utils.noticeDialog(ProfilePopupActivity.this, e.getMessage());
					}
					else
					{
						mMemberData.mMyFriend = !mMemberData.mMyFriend;
						updateData();

						JKNotificationCenter.getInstance().sendNotification(C.Notification.Changed_profile, null, null);
					}
				}
			});
			break;

		default:
			break;
		}
	}
}
