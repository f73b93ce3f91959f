/*
 * Runs a member sign-up form: it takes a partly filled MemberJoin passed as JSON in the "data"
 * intent extra and collects an ID, a password with its confirmation, an email and a favourite
 * club. Text watchers re-run the ID and password checks on each edit and store the outcome in the
 * checkId, checkPass and checkPassre flags, while club taps set korteam. The ID flag reaches its
 * passing value only after a server duplicate check, so the user must edit the ID, press the check
 * button, then join. insertMember reads every flag and, when all pass, fills the MemberJoin, posts
 * it and moves on to Join4Activity on success.
 */
package kr.co.telrira.redss.app.scene;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.core.KBOActivity;
import kr.co.telrira.redss.app.data.MemberJoin;
import kr.co.telrira.redss.app.data.TeamDataManager;
import kr.co.telrira.redss.app.helper.KBOHelper;
import kr.co.telrira.redss.app.network.KBOHttpResponseHandler;
import kr.co.telrira.redss.app.network.MARKETNetwork;
import kr.co.telrira.redss.app.util.Utils;

/**
 * Serves as the click listener for the buttons, the email domain picker and each club cell that
 * createLogos builds.
 */
public class Join3Activity extends KBOActivity implements View.OnClickListener{
	
	EditText id_et,pass_et,passre_et,mail_et1,mail_et2;
	TextView info_tv,id_tv,pass_tv,passre_tv;
	LinearLayout clublogo_ll,mail_ll;
	/**
	 * Holds only the cells that show a real team, in team order, so a list position equals the
	 * index stored in that cell's tag.
	 */
	ArrayList<LinearLayout> clublogoItems = new ArrayList<LinearLayout>();
	private TypedArray mClubLogos;
	private MemberJoin memberJoin;
	/**
	 * checkId is 0 for an empty or out-of-range ID, 1 for a valid length that has not yet passed
	 * the duplicate check, and 2 once the server reports the ID free; checkPass and checkPassre
	 * are 1 when valid and 0 otherwise.
	 */
	int checkId,checkPass,checkPassre;
	
	private String test = "";
	/**
	 * "0" means no club has been picked yet; insertMember refuses to submit while it holds this
	 * value.
	 */
	private String korteam = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join3);
		
		test = getIntent().getStringExtra("data");
	    
		// The member object built here is kept and later completed with the ID, email, password
		// and club before it is sent.
		memberJoin =new Gson().fromJson(test,MemberJoin.class);
		
		id_et = (EditText) findViewById(R.id.id_et);
		// Any change to the ID drops checkId back to 0 or 1, so an ID that passed the duplicate
		// check must be checked again after an edit.
		id_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				checkId();
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {}
			
			@Override
			public void afterTextChanged(Editable arg0) {}
		});
		id_tv = (TextView) findViewById(R.id.state_id_tv);
		pass_et = (EditText) findViewById(R.id.password_et);
		pass_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				checkPass();
			}
		});
		pass_tv = (TextView) findViewById(R.id.state_pass_tv);
		passre_et = (EditText) findViewById(R.id.passwordre_et);
		passre_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				checkPassRe();
			}
		});
		passre_tv = (TextView) findViewById(R.id.state_passre_tv);
		
		
		findViewById(R.id.checkId_ib).setOnClickListener(this);
		findViewById(R.id.join_tv).setOnClickListener(this);
		findViewById(R.id.join_more_mail).setOnClickListener(this);
		
		
		info_tv = (TextView) findViewById(R.id.info_tv);
		// Swapping spaces for non-breaking spaces stops the TextView from wrapping this text at
		// word gaps.
		info_tv.setText(info_tv.getText().toString().replace(" ", "\u00a0"));
		
		mail_ll =  (LinearLayout) findViewById(R.id.mail_ll);
		mail_ll.setOnClickListener(this);
		findViewById(R.id.mail_naver).setOnClickListener(this);
		findViewById(R.id.mail_daum).setOnClickListener(this);
		findViewById(R.id.mail_gmail).setOnClickListener(this);
		findViewById(R.id.mail_hanmail).setOnClickListener(this);
		findViewById(R.id.mail_nate).setOnClickListener(this);
		findViewById(R.id.mail_paran).setOnClickListener(this);
		findViewById(R.id.mail_yahoo).setOnClickListener(this);
		mail_et1 = (EditText) findViewById(R.id.mail_et1);
		mail_et2 = (EditText) findViewById(R.id.mail_et2);
		
		
		clublogo_ll =  (LinearLayout) findViewById(R.id.clublogo_ll);
		mClubLogos = KBOHelper.getClubLogos(this);
		createLogos();
		
		
		diCheck();
		
		
	}
	
	/**
	 * Clearing the container and the list first keeps the grid and clublogoItems from doubling up
	 * if this runs again.
	 */
	private void createLogos() {
        clublogo_ll.removeAllViews();
        clublogoItems.clear();

        TeamDataManager teamManager = TeamDataManager.getInstance();
        LayoutInflater inflater = LayoutInflater.from(this);


        int clubCount = teamManager.mTeams.size();
        // Ceiling division into rows of five: 10 teams give 2 rows, and 11 teams give 2 + 1 = 3
        // rows.
        int rowCount = ((clubCount/5) + ((clubCount%5==0)?0:1));
        LinearLayout row = null;
        TeamDataManager.TeamData teamData = null;
        View item = null;
        LinearLayout clublogo_rl = null;
        ImageView clublogo_iv = null;
        TextView club_name_tv = null;

        LinearLayout.LayoutParams params = null;
        int itemIndex = 0;
        
        for(int i = 0; i < rowCount; i++){
        	row = new LinearLayout(this);
        	params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        	row.setLayoutParams(params);
        	row.setOrientation(LinearLayout.HORIZONTAL);
        	
        	// Each row is always filled with five inflated cells; for 11 teams, the last row holds
        	// one team and four empty cells. The empty cells get no listener or tag, so they keep
        	// the columns aligned but cannot be selected.
        	for(int j = 0 ; j < 5; j++){
            	itemIndex = i*5+j;
            	item =  inflater.inflate(R.layout.common_join_item, row, false);
            	clublogo_rl = (LinearLayout) item.findViewById(R.id.clublogo_rl);

                if(itemIndex < clubCount) {
                    teamData = teamManager.mTeams.get(itemIndex);
                    clublogo_iv = (ImageView) item.findViewById(R.id.clublogo_iv);
                    club_name_tv = (TextView) item.findViewById(R.id.club_name_tv);

                    clublogo_rl.setOnClickListener(this);
                    // The tag carries the team index back to onClick, which passes it to
                    // setSelectedIndex.
                    clublogo_rl.setTag(itemIndex);

                    // mLogoIndex picks the logo out of the typed array loaded in onCreate, so it
                    // must be a valid index into that array.
                    clublogo_iv.setImageDrawable(mClubLogos.getDrawable(teamData.mLogoIndex));
                    club_name_tv.setText(teamData.mSpname);

                    clublogoItems.add((LinearLayout) item);
                }
                row.addView(item);
        	}
        	clublogo_ll.addView(row);
        }

    }
	
	private void diCheck(){
		
		
	}
	
	/**
	 * Marks one club as chosen by showing its check mark and selecting its title, while hiding the
	 * marks on all other cells. Indexes at or beyond the list size change nothing.
	 */
	private void setSelectedIndex(int idx) {
        Log.d("test", idx + "/" + clublogoItems.size());


        if(clublogoItems.size() > idx) {
            LinearLayout item = null;
            View check = null;
            View title = null;

            for(int i = 0 ; i < clublogoItems.size() ; i++) {
                item = clublogoItems.get(i);
                check = item.findViewById(R.id.check_ib);
                title = item.findViewById(R.id.club_name_tv);

                if(i == idx) {
                    check.setVisibility(View.VISIBLE);
                    title.setSelected(true);
                } else {
                    check.setVisibility(View.GONE);
                    title.setSelected(false);
                }

            }
            // For index 10 the marks still move, but korteam keeps its previous value.
            if (idx == 10){
            	Log.d("test","no");
            }else{
            	TeamDataManager.TeamData teamData = TeamDataManager.getInstance().mTeams.get(idx);
                // The stored club value is the team's mSpname in upper case, which is what
                // insertMember later sends.
                korteam = teamData.mSpname.toUpperCase();
                Log.d("test",korteam);
            }
        }
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.checkId_ib:
			checkDupId();
			break;
		case R.id.join_more_mail:
			mail_ll.setVisibility(View.VISIBLE);
			break;
		case R.id.join_tv:
			insertMember();
			break;
		// Tapping the picker's own container clears the domain field and closes the picker without
		// choosing a domain.
		case R.id.mail_ll:
			mail_et2.setText("");
			mail_ll.setVisibility(View.GONE);
			break;
		case R.id.mail_naver:
			mail_et2.setText("naver.com");
			mail_ll.setVisibility(View.GONE);
			break;
		case R.id.mail_nate:
			mail_et2.setText("nate.com");
			mail_ll.setVisibility(View.GONE);
			break;
		case R.id.mail_yahoo:
			mail_et2.setText("yahoo.com");
			mail_ll.setVisibility(View.GONE);
			break;
		case R.id.mail_daum:
			mail_et2.setText("daum.net");
			mail_ll.setVisibility(View.GONE);
			break;
		case R.id.mail_paran:
			mail_et2.setText("paran.com");
			mail_ll.setVisibility(View.GONE);
			break;
		case R.id.mail_hanmail:
			mail_et2.setText("hanmail.com");
			mail_ll.setVisibility(View.GONE);
			break;
		case R.id.mail_gmail:
			mail_et2.setText("gmail.com");
			mail_ll.setVisibility(View.GONE);
			break;
		case R.id.clublogo_rl:
			// The tag was set as an Integer in createLogos; it is read through Number and passed
			// on as an int.
			setSelectedIndex(((Number) v.getTag()).intValue());
			break;
		}
	}
	
	/**
	 * Only the length is checked here, from 6 to 12 characters inclusive; uniqueness is left to
	 * checkDupId.
	 */
	public void checkId(){
		
		if (id_et.getText().length()==0){
			checkId=0;
			id_tv.setText("아이디를 입력해주세요.");
			id_tv.setTextColor(getResources().getColor(R.color.join_red));
			id_tv.setVisibility(View.VISIBLE);
		}else if (id_et.getText().length()>=6 && id_et.getText().length()<=12){
			checkId=1;
			id_tv.setText("중복체크 버튼을 눌러주세요.");
			id_tv.setTextColor(getResources().getColor(R.color.join_red));
			id_tv.setVisibility(View.VISIBLE);
		}else {
			checkId=0;
			id_tv.setText("아이디의 길이는 6자이상 12자 이하로 가능합니다.");
			id_tv.setTextColor(getResources().getColor(R.color.join_red));
			id_tv.setVisibility(View.VISIBLE);
		}
		
		
		
	}
	
	public void checkDupId() {
		// The request is sent only when the ID has a valid length; otherwise the tap does nothing.
		if(checkId>=1){
      	MARKETNetwork.blockRequest(this).checkId(id_et.getText().toString(), new KBOHttpResponseHandler(){

            @SuppressWarnings("unchecked")
            @Override
            public void onResult(int statusCode, Throwable error, boolean fail) {

				// On a network failure checkId is left as it was, so the user can press the check
				// button again.
				if(fail) {
					id_tv.setText("서버와 통신에 실패했습니다. 잠시 후 다시 시도해주세요.");
					id_tv.setTextColor(getResources().getColor(R.color.join_red));
					id_tv.setVisibility(View.VISIBLE);
				} else {
					// The count is compared with its quoted form, so the server value must be a
					// string whose toString output includes the quotes; anything else counts as
					// taken.
					if (getResult().get("cnt").toString().equals("\"0\"")) {
						checkId=2;
						id_tv.setText("사용 가능한 아이디입니다.");
						id_tv.setTextColor(getResources().getColor(R.color.join_blue));
						id_tv.setVisibility(View.VISIBLE);
					} else {
						checkId=0;
						id_tv.setText("이미 사용중인 아이디입니다.");
						id_tv.setTextColor(getResources().getColor(R.color.join_red));
						id_tv.setVisibility(View.VISIBLE);
					}
				}
			}
		});
      }
	}
	/**
	 * Validates the password and, because it can make a confirmation that was typed earlier match
	 * or stop matching, also updates the confirmation state whenever that field is not empty.
	 */
	public void checkPass(){
		if (pass_et.getText().length()==0){
			pass_tv.setText("비밀번호를 입력해주세요.");
			pass_tv.setTextColor(getResources().getColor(R.color.join_red));
			pass_tv.setVisibility(View.VISIBLE);
			checkPass = 0;
		}else if (pass_et.getText().length()>=6 && pass_et.getText().length()<=12){
			// Reached when the confirmation is empty or equal; for "abcdef" and "abcdef" both
			// fields turn valid, while an empty confirmation leaves passre_tv and checkPassre
			// untouched.
			if(passre_et.getText().length()==0 || pass_et.getText().toString().equals(passre_et.getText().toString())){
				if(passre_et.getText().length()!=0 && pass_et.getText().toString().equals(passre_et.getText().toString())){
					pass_tv.setText("사용가능한 비밀번호 입니다.");
					pass_tv.setTextColor(getResources().getColor(R.color.join_blue));
					pass_tv.setVisibility(View.VISIBLE);
					checkPass = 1;
					passre_tv.setText("사용가능한 비밀번호 입니다.");
					passre_tv.setTextColor(getResources().getColor(R.color.join_blue));
					passre_tv.setVisibility(View.VISIBLE);
					checkPassre = 1;
				}else{
					pass_tv.setText("사용가능한 비밀번호 입니다.");
					pass_tv.setTextColor(getResources().getColor(R.color.join_blue));
					pass_tv.setVisibility(View.VISIBLE);
					checkPass = 1;
				}
			}else{
				pass_tv.setText("사용가능한 비밀번호 입니다.");
				pass_tv.setTextColor(getResources().getColor(R.color.join_blue));
				pass_tv.setVisibility(View.VISIBLE);
				checkPass = 1;
				passre_tv.setText("비밀번호가 일치하지 않습니다.");
				passre_tv.setTextColor(getResources().getColor(R.color.join_red));
				passre_tv.setVisibility(View.VISIBLE);
				checkPassre = 0;
			}
		}else{
			pass_tv.setText("비밀번호는 6자이상 12자 이하로 가능합니다.");
			pass_tv.setTextColor(getResources().getColor(R.color.join_red));
			pass_tv.setVisibility(View.VISIBLE);
			checkPass = 0;
		}
	}
	/**
	 * Checks only the confirmation's length and whether it equals the password; it leaves
	 * checkPass and pass_tv alone.
	 */
	public void checkPassRe(){
		if (passre_et.getText().length()==0){
			passre_tv.setText("비밀번호를 입력해주세요.");
			passre_tv.setTextColor(getResources().getColor(R.color.join_red));
			passre_tv.setVisibility(View.VISIBLE);
			checkPassre = 0;
		}else if (passre_et.getText().length()>=6 && passre_et.getText().length()<=12){
			if(pass_et.getText().toString().equals(passre_et.getText().toString())){
				passre_tv.setText("사용가능한 비밀번호 입니다.");
				passre_tv.setTextColor(getResources().getColor(R.color.join_blue));
				passre_tv.setVisibility(View.VISIBLE);
				checkPassre = 1;
			}else{
				passre_tv.setText("비밀번호가 일치하지 않습니다.");
				passre_tv.setTextColor(getResources().getColor(R.color.join_red));
				passre_tv.setVisibility(View.VISIBLE);
				checkPassre = 0;
			}
		}else{
			passre_tv.setText("비밀번호는 6자이상 12자 이하로 가능합니다.");
			passre_tv.setTextColor(getResources().getColor(R.color.join_red));
			passre_tv.setVisibility(View.VISIBLE);
			checkPassre = 0;
		}
	}
	
	/**
	 * The checks run in order and only the first failing one shows a toast, so the user fixes one
	 * problem at a time.
	 */
	public void insertMember() {
		
		if (checkId != 2){
			Utils.toast(this, "아이디를 중복확인을 해주세요.");
		} else if (checkId != 2){
			Utils.toast(this, "아이디를 확인해주세요.");
		}else if (checkPass != 1){
			Utils.toast(this, "비밀번호를 확인해주세요.");
		}else if (checkPassre != 1){
			Utils.toast(this, "비밀번호를 확인해주세요.");
		}else if (mail_et1.getText().length()==0 || mail_et2.getText().length()==0){
			Utils.toast(this, "이메일을 확인해주세요.");
		}else if ("0".equals(korteam)){
			Utils.toast(this, "선호구단을 선택해주세요.");
		} else {
			
			memberJoin.setUserId(id_et.getText().toString());
			// The email is built as the local part, then "@", then the domain field, which a
			// picker button may have filled.
			memberJoin.setEmail(mail_et1.getText().toString()+"@"+mail_et2.getText());
			memberJoin.setPwd(pass_et.getText().toString());
			memberJoin.setTeamIf(korteam);
			
	      	MARKETNetwork.blockRequest(this).insertMemberInfo(memberJoin, new KBOHttpResponseHandler(){
	
	            @SuppressWarnings("unchecked")
	            @Override
	            public void onResult(int statusCode, Throwable error, boolean fail) {
					if(fail) {
						Utils.toast(Join3Activity.this, "서버와 통신에 실패했습니다. 잠시 후 다시 시도해주세요.");
					} else {
						// Success is detected the same quoted way as the duplicate check: the
						// status must print as the quoted word success.
						if (getResult().get("status").toString().equals("\"success\"")) {
							Intent intent = new Intent(Join3Activity.this, Join4Activity.class);
				    		startActivity(intent);
				    		// Finishing this screen keeps the back button from returning to the
				    		// completed form.
				    		finish();
						}else{
							Utils.toast(Join3Activity.this, "회원가입에 실패했습니다. 다시 시도해 주세요.");
						}
					}
				}
			});
		}
		
		
	}

}
