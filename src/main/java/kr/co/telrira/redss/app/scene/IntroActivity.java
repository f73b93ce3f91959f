/*
 * Runs the launch as a chain of asynchronous requests, where each callback starts the next step:
 * version check, team list, banners, app info, auto-login, then the main screen. The chain stops
 * early only when the user picks an update from the popup or the team list fails. Failures in the
 * other steps just move on to the next step. onDestroy sets mFinished, and every callback checks
 * it first, so a late reply neither continues the chain nor shows a dialog. When the main screen
 * already exists, the chain is skipped and only the launch extras are forwarded.
 */
package kr.co.telrira.redss.app.scene;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import kr.co.telrira.redss.app.KBOApplication;
import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.core.ActivityValidateCheck;
import kr.co.telrira.redss.app.data.AdvertiseManager;
import kr.co.telrira.redss.app.data.TeamDataManager;
import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.helper.KBOHelper;
import kr.co.telrira.redss.app.helper.SharedPrefHandler;
import kr.co.telrira.redss.app.network.KBONetwork;
import kr.co.telrira.redss.app.network.newkbo.HttpHandler;
import kr.co.telrira.redss.app.network.old.KBOHttpResponseHandler_old;
import kr.co.telrira.redss.app.network.old.KBONetwork_old;
import kr.co.telrira.redss.app.util.JKJSONExtension;
import kr.co.telrira.redss.app.util.Utils;

/**
 * Launcher. Runs the start-up work in this order: version check, team list, banners, app info,
 * auto-login, then opens MainActivity with the extras it was started with (push extras such as
 * run_from_gcm); MainActivity shows the tutorial on first run. A failed team list load shows its
 * message and closes with ResultCode.Intro_Fail.
 */
public class IntroActivity extends Activity {

	/**
	 * Set true in onDestroy. The requests outlive this activity, so every callback returns early
	 * when it is set; otherwise a late reply would start further steps or show a dialog on a
	 * destroyed window.
	 */
	private boolean mFinished = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);

		// The main screen is already up (e.g. a push was tapped): only hand the extras on.
		if (ActivityValidateCheck.isValidate()) {
			startMain();
			// Returning here skips the access statistic and all the start-up requests below.
			return;
		}

		// The access statistic is sent with no response handler, and the chain starts right after
		// without waiting for it.
		KBONetwork.nonBlockNetwork().stats_access(Utils.Unique.getDeviceId(this));
		checkVersion();
	}

	@Override
	protected void onDestroy() {
		mFinished = true;
		super.onDestroy();
	}

	/**
	 * 1. 버전 확인
	 * data: app_version (latest version name), update_kind (notice / hard / soft), update_message
	 */
	private void checkVersion() {
		String versionName = Utils.AppInfo.getAppVersion(this, true);
		// A failed check is not fatal and goes straight to the team list. On success, the reply
		// decides through showUpdatePopup whether the chain waits on a dialog first.
		KBONetwork_old.nonBlockNetwork().appUpdateCheck(versionName, getPackageName(), new KBOHttpResponseHandler_old(false) {
			@Override
			public void onResult(int statusCode, Throwable error, boolean fail) {
				if (mFinished)
					return;
				if (fail) {
					loadTeams();
					return;
				}

				JSONObject data = getResult().optJSONObject("data");
				KBOApplication app = (KBOApplication) getApplication();
				// Stored on the application object, so other code can read the latest version name
				// without asking the server again.
				app.mLatestVersion = JKJSONExtension.optString(data, "app_version");

				String kind = JKJSONExtension.optString(data, "update_kind");
				String message = JKJSONExtension.optString(data, "update_message");
				showUpdatePopup(kind, message);
			}
		});
	}

	/**
	 * Picks the dialog from the update kind. Hard offers only the market. Soft offers the market
	 * or continuing. A notice with text continues after OK. Any other kind, or a notice with an
	 * empty message, continues at once without a dialog. For example, kind notice with message ""
	 * goes straight to loadTeams. The dialog is not cancelable, so the back key cannot dismiss it
	 * and leave the chain stuck with neither button pressed.
	 */
	private void showUpdatePopup(String kind, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage(message);
		builder.setCancelable(false);

		if (C.UpdateKind.HARD.equals(kind)) {
			// 필수 업데이트: 업데이트 외에는 진행할 수 없음
			builder.setPositiveButton("업데이트", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					openMarket();
				}
			});
		} else if (C.UpdateKind.SOFT.equals(kind)) {
			builder.setPositiveButton("업데이트", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					openMarket();
				}
			});
			builder.setNegativeButton("다음에", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					loadTeams();
				}
			});
		} else if (C.UpdateKind.NOTICE.equals(kind) && message.length() > 0) {
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					loadTeams();
				}
			});
		} else {
			// With no dialog there is no button to continue from, so the chain goes on here and
			// returns before builder.show().
			loadTeams();
			return;
		}

		builder.show();
	}

	private void openMarket() {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(C.DOWNLOAD_URI)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// finish runs even when no app could open the market link, so choosing update always ends
		// the launch here and the team list is never loaded.
		finish();
	}

	/**
	 * 2. 팀 목록
	 */
	private void loadTeams() {
		KBONetwork_old.nonBlockNetwork().getTeams(new KBOHttpResponseHandler_old(false) {
			@Override
			public void onResult(int statusCode, Throwable error, boolean fail) {
				if (mFinished)
					return;
				JSONArray teams = JKJSONExtension.optJSONArray(getResult(), "data");
				// An empty team list is treated like a failure. The error's own message is shown
				// only for a failed request that carries one; every other case shows the fixed
				// text.
				if (fail || teams.length() == 0) {
					String message = (fail && error != null) ? error.getMessage() : "팀 정보를 가져오는데 실패하였습니다.";
					new AlertDialog.Builder(IntroActivity.this)
						.setTitle(R.string.app_name)
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Intro_Fail is the result the caller receives; no later step of
								// the chain runs after this.
								setResult(C.ResultCode.Intro_Fail);
								finish();
							}
						})
						.show();
					return;
				}

				// Hands the reply to the shared team manager; the returned instance is not needed
				// here.
				TeamDataManager.getInstance(getResult());

				loadBanners();
			}
		});
	}

	/**
	 * 3. 배너 (filtered by the favourite club, or KBO)
	 */
	private void loadBanners() {
		KBONetwork_old.nonBlockNetwork().getBannerList(new KBOHttpResponseHandler_old(false) {
			@Override
			public void onResult(int statusCode, Throwable error, boolean fail) {
				if (mFinished)
					return;
				// A failed banner request leaves the current AdvertiseManager untouched and
				// continues. On success, the old instance is released first so the new list is
				// parsed into a fresh one.
				if (!fail) {
					AdvertiseManager.releaseInstance();
					AdvertiseManager manager = AdvertiseManager.getInstance();
					// Auto-login runs only later in the chain, so this reads the login state from
					// before it.
					manager.parseFromData(UserInformation.getInstance().getMyClubCodeForAd(IntroActivity.this), getResult());
					manager.checkEventNotification(IntroActivity.this);
				}
				loadAppInfo();
			}
		});
	}

	/**
	 * 4. 앱 정보
	 * data: column_yn, webzine_yn, videonews_yn ("n" hides that home section), top_ad_yn,
	 * gob_mode_yn ("y" turns it on), allstar_vote_yn ("1" shows the all-star/post-season block),
	 * android_event_count (the "new" badge on events)
	 */
	private void loadAppInfo() {
		// This step uses the newer gateway through HttpHandler with empty params, so it takes a
		// JsonHttpResponseHandler instead of the old handler. Every success and failure overload
		// below ends in autoLogin, so the chain continues whatever shape the reply has.
		HttpHandler.post(C.URL_NEW.APP_INFO, new RequestParams(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (mFinished)
					return;
				// A null body or a missing data object skips all the flags below and leaves them
				// as they were.
				JSONObject data = response == null ? null : response.optJSONObject("data");
				if (data != null) {
					KBOApplication.setShow_column("n".equalsIgnoreCase(JKJSONExtension.optString(data, "column_yn")));
					KBOApplication.setShow_webzine("n".equalsIgnoreCase(JKJSONExtension.optString(data, "webzine_yn")));
					KBOApplication.setShow_videonews("n".equalsIgnoreCase(JKJSONExtension.optString(data, "videonews_yn")));
					KBOApplication.setShow_top_ad("y".equalsIgnoreCase(JKJSONExtension.optString(data, "top_ad_yn")));
					KBOApplication.setmGob_mode("y".equalsIgnoreCase(JKJSONExtension.optString(data, "gob_mode_yn")));

					SharedPrefHandler prefHandler = SharedPrefHandler.getInstance(IntroActivity.this);
					// Needs an exact "1", unlike the case-insensitive y/n comparisons above.
					// android_event_count falls back to 0 when the key is absent.
					prefHandler.setAllStarVoteYn("1".equals(JKJSONExtension.optString(data, "allstar_vote_yn")));
					prefHandler.setAndroidEventCount(data.optInt("android_event_count", 0));
				}
				autoLogin();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				// An array reply carries no data object, so the flags stay as they were and the
				// chain simply moves on.
				if (!mFinished)
					autoLogin();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				if (!mFinished)
					autoLogin();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				if (!mFinished)
					autoLogin();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (!mFinished)
					autoLogin();
			}
		});
	}

	/**
	 * 5. 자동 로그인 (saved by a login with auto-login checked)
	 */
	private void autoLogin() {
		// Auto-login runs only when the saved switch is on, both saved values are non-empty and no
		// user is logged in yet. In every other case the main screen opens at once.
		SharedPreferences pref = getSharedPreferences("kr.co.telrira.redss.app", Context.MODE_PRIVATE);
		String id = pref.getString("auto_id", "");
		String pass = pref.getString("auto_pass", "");

		if (!pref.getBoolean("auto_islogin", false) || id.length() == 0 || pass.length() == 0
				|| UserInformation.getInstance().isLogin()) {
			startMain();
			return;
		}

		KBOHelper.login(this, id, pass, true, new KBOHttpResponseHandler_old(false) {
			@Override
			public void onResult(int statusCode, Throwable error, boolean fail) {
				// A failed auto-login starts the app logged out.
				if (!mFinished)
					startMain();
			}
		});
	}

	/**
	 * 6. 메인 화면 (push extras handed on; MainActivity shows the tutorial on first run)
	 */
	private void startMain() {
		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings an existing main screen forward and delivers this
		// intent to its onNewIntent instead of creating a second one. That is how a tapped push
		// reaches a running app.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// All launch extras are copied, including run_from_gcm, which MainActivity checks to
			// run the push action.
			intent.putExtras(extras);
		}
		startActivity(intent);
		// The intro leaves the back stack, so back from the main screen does not return here.
		finish();
	}
}
