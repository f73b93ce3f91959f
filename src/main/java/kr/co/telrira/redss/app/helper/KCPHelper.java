/*
 * Routes navigations from a payment page shown in a WebView to external apps, and registers two
 * JavaScript bridges that the page calls. shouldOverrideUrlLoading keeps ordinary web pages in the
 * WebView and hands intent URIs, app schemes and installer links to url_scheme_intent. Both
 * bridges post their work to the main thread before touching the Activity. They share state with
 * the host through m_nStat, which becomes in-progress whenever an external app is started, and
 * through the static card fields.
 */
package kr.co.telrira.redss.app.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import java.net.URISyntaxException;
import java.util.List;

public class KCPHelper {

    /**
     * Values for m_nStat; this class only ever moves it from not-started to in-progress.
     */
    public static final int PROGRESS_STAT_NOT_START = 1;
	public static final int PROGRESS_STAT_IN 	    = 2;
	public static final int PROGRESS_DONE 			= 3;
	
    /**
     * Starts at PROGRESS_STAT_NOT_START and is set to PROGRESS_STAT_IN just before launchMISP or
     * the install dialog starts an activity; nothing here resets it.
     */
    public int      m_nStat = PROGRESS_STAT_NOT_START;
	/**
	 * Static, so the card code and installment last sent by the page are shared by all KCPHelper
	 * instances; both are empty until getCardInfo runs.
	 */
	public static String CARD_CD = "";
	public static String QUOTA = "";
	
	Activity mActivity;
	WebView mWebView;
	
    public KCPHelper(Activity act, WebView webView) {
        mActivity = act;
        setWebView(webView);
    }
    
    /**
     * Registers the bridges under the names the page's script calls, KCPPayApp and KCPPayCardInfo.
     * As with any addJavascriptInterface call, they are visible only to pages loaded after this
     * point.
     */
    public void setWebView(WebView webView) {
    	mWebView = webView;
    	webView.addJavascriptInterface(new KCPPayBridge(), "KCPPayApp");
        webView.addJavascriptInterface(new KCPPayCardInfoBridge(), "KCPPayCardInfo");
    }
    
    /**
     * Returns true when the URL is handled here instead of being loaded in the WebView.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        
        // The do/while(false) lets each case break out to the single return with bReturn already
        // set.
        boolean bReturn = false;
              
        do {
            
            // A null or blank URL is consumed, so nothing is loaded.
            if( url == null || url.equals("about:blank") ) {
                bReturn = true;
                break;
            }
        
            // web pages stay in the WebView, except market links and installer downloads
            if( url.startsWith("http://") || url.startsWith("https://") ) {
                // A link ending in .apk, for example, goes out as an intent. Any other http or
                // https URL leaves bReturn false, so the WebView loads it itself.
                if( url.contains("http://market.android.com") || url.contains("http://m.ahnlab.com/kr/site/download")
                        || url.endsWith(".apk") ) {
                    bReturn = url_scheme_intent(view , url);
                }
                break;
            }
            // Returning false leaves mailto and tel links to the WebView's default handling rather
            // than sending them out as intents.
            if( url.startsWith("mailto:") || url.startsWith("tel:") ) {
            	bReturn = false;
            	break;
            }
            // Every remaining scheme, such as intent: or an app's own scheme, is sent to an
            // external app.
            bReturn = url_scheme_intent(view , url);
            
        } while(false);
             
        return bReturn;
    }

    /**
     * Returns true except when parsing or launching fails in the intent branch. In that case it
     * returns false, and the WebView then tries to load the URL.
     */
    private boolean url_scheme_intent(WebView view, String url) {

        boolean bResult = false;

        Log.d("kcplog", "[KCreditSampleActivity] called__test - url=[" + url + "]");

        if (url.startsWith("intent")) {

            // Intent URIs that mention either of two package names are parsed and launched
            // directly.
            if (url.contains("com.lotte.lottesmartpay")) {
                try {
                    Intent paycoIntent = Intent.parseUri(url,Intent.URI_INTENT_SCHEME);
                    restrictToBrowsable(paycoIntent);
                    mActivity.startActivity(paycoIntent);
                }
                catch (URISyntaxException e) {
                    Log.d("kcplog", "[KCreditSampleActivity] URISyntaxException=[" + e.getMessage() + "]");
                    return bResult;
                }
                catch (ActivityNotFoundException e) {
                    Log.d("kcplog", "[KCreditSampleActivity] ActivityNotFoundException=[" + e.getMessage() + "]");
                    return bResult;
                }
            }
            else if(url.contains("com.ahnlab.v3mobileplus")) {
                try {
                    Intent antiVirusIntent = Intent.parseUri(url, 0);
                    restrictToBrowsable(antiVirusIntent);
                    view.getContext().startActivity(antiVirusIntent);
                }
                catch (URISyntaxException e) {
                    Log.d("kcplog", "[KCreditSampleActivity] URISyntaxException=[" + e.getMessage() + "]");
                    return bResult;
                }
                catch (ActivityNotFoundException e) {
                    Log.d("kcplog", "[KCreditSampleActivity] ActivityNotFoundException=[" + e.getMessage() + "]");
                    return bResult;
                }
            }
            else {
                Intent intent;
                try {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                }
                catch (URISyntaxException e) {
                    Log.d("kcplog", "[KCreditSampleActivity] URISyntaxException=[" + e.getMessage() + "]");
                    return bResult;
                }
                // target app not installed: open its market search page
                if (mActivity.getPackageManager().resolveActivity(intent, 0) == null) {
                    String fallbackUrl = intent.getPackage();
                    if (fallbackUrl != null) {
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + fallbackUrl)));
                        return true;
                    }
                }
                // When the target app is installed, or no package is named, only the intent's data
                // URI is opened as a plain ACTION_VIEW, which goes to whichever app handles that
                // scheme.
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getDataString()));
                try {
                    mActivity.startActivity(marketIntent);
                }
                catch (ActivityNotFoundException e) {
                    Log.d("kcplog", "[KCreditSampleActivity] ActivityNotFoundException=[" + e.getMessage() + "]");
                    return bResult;
                }
            }
        }
        else {
            try {
                // Any other scheme goes straight to ACTION_VIEW. A failure shows a long toast
                // asking the user to install the app, and the URL is still reported as handled.
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            catch (Exception e) {
                Toast.makeText(mActivity , "해당 어플을 설치해 주세요." , Toast.LENGTH_LONG).show( );
            }
        }

        return true;
    }

    /**
     * Adds CATEGORY_BROWSABLE and clears the component and selector, so the parsed intent is
     * resolved by action and category and reaches only activities that accept browsable intents.
     */
    private static void restrictToBrowsable(Intent intent) {
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
    }

    // bridge called from the payment page to launch the ISP app
    private class KCPPayBridge {
        
        @JavascriptInterface
        public void launchMISP(final String arg){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    
                    // true when the ISP app has to be installed from the market
                    boolean   isp_app = true;
                    String appUrl = null;
                    
                    // Passing Install skips the scan and forces the market page.
                    if( !arg.equals("Install") ) {
                        List<ApplicationInfo> pkgInfoList = mActivity.getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
                        for (ApplicationInfo appInfo : pkgInfoList) {
                            // System apps are skipped, so only user-installed packages count.
                            if( ( appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 )
                                continue;
                            
                            // The match is by substring, so any package name that contains the id
                            // counts as the ISP app.
                            if (appInfo.packageName.indexOf("kvp.jjy.MispAndroid") > -1) {
                                isp_app = false;
                                break;
                            }
                        }
                    }
                    
                    // With the ISP app installed, arg is opened unchanged; otherwise the market
                    // details page for the ISP app is opened.
                    appUrl = ( isp_app == true) ? "Install" : arg;   
                    
                    if( appUrl.equals("Install") )
                    	appUrl = "market://details?id=kvp.jjy.MispAndroid320";
                    
                    Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
                  
                    m_nStat = PROGRESS_STAT_IN;
                    mActivity.startActivity(in);
                }
            });
        }   
    }
    
    // bridge receiving the selected card code and installment from the payment page
    private class KCPPayCardInfoBridge {
        @JavascriptInterface
        public void getCardInfo(final String card_cd, final String quota){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Log.d("kcplog", "[KCreditSampleActivity] KCPPayCardInfoBridge=[" + card_cd + ", " + quota + "]");
                    
                    CARD_CD      = card_cd;
                    QUOTA        = quota;
                    
                    boolean isSKT_app = false;
                    // Same scan as launchMISP: non-system packages whose name contains the id. The
                    // install prompt appears only when none matches.
                    List<ApplicationInfo> pkgInfoList = mActivity.getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
                    for (ApplicationInfo appInfo : pkgInfoList) {
                        if( ( appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 )
                            continue;
    
                        if (appInfo.packageName.indexOf("com.skt.at") > -1) {
                            isSKT_app = true;
                            break;
                        }
                    }
    
                    if (isSKT_app == false) {
                        alertToNext();
                    }
                }
            });
        }  
        
        /**
         * The dialog cannot be cancelled, so the user must choose. Yes dismisses it, marks
         * progress in-progress and opens the installer's web address with ACTION_VIEW; no only
         * dismisses it.
         */
        private void alertToNext() {
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(mActivity);
            dlgBuilder.setMessage("HANA SK 모듈이 설이 되어있지 않습니다.\n설치 하시겠습니까?");
            dlgBuilder.setCancelable(false);
            dlgBuilder.setPositiveButton("예", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                
                    Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("http://cert.hanaskcard.com/Ansim/HanaSKPay.apk"));
                    m_nStat = PROGRESS_STAT_IN;
                    mActivity.startActivity(in);
                }
            });
            dlgBuilder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDlg = dlgBuilder.create();
            alertDlg.show();
        }
      
        
    }

}
