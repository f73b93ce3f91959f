/*
 * Fetches one Dravibex ad at a time and reports the outcome to a DravibexAdListener. The
 * constructor creates a DravibexAdManager, sets its adMode and installs the load listener that
 * receives the manager's results. requestAd is gated by the loading flag: it stores the type and
 * listener, takes the adlib key from the loader, and calls loadAd either at once or one second
 * later when the platform is not ready. loadAd turns the ad type into a query number, and the load
 * listener checks engine info, passes the JSON to loader.loadContents and maps its string result
 * to onReceiveAd or a notifyFailure code.
 */
package kr.co.dravibex;

import android.content.Context;
import android.os.Handler;

import com.mocoplex.adlib.AdError;
import com.mocoplex.adlib.dravibex.DravibexAdManager;
import com.mocoplex.adlib.dravibex.OnDravibexAdLoadListener;
import com.mocoplex.adlib.util.LogUtil;

import org.json.JSONObject;

import kr.co.dravibex.DravibexConfig.DravibexType;

/**
 * Requests a single Dravibex ad, hands the JSON result to the DravibexLoader, and turns every
 * outcome into exactly one adListener callback through onReceiveAd or notifyFailure.
 */
public final class DravibexAdRequester extends DravibexAdBase {

    /**
     * Set by requestAd and cleared by notifyFailure or just before loadContents; while true,
     * further requestAd calls are ignored.
     */
    boolean loading = false;
    DravibexLoader loader = null;
    DravibexAdListener adListener = null;

    private Context context;
    private DravibexConfig.DravibexType dravibexType;
    private String adlibKey;
    private DravibexAdManager adManager;

    public DravibexAdRequester(Context context, DravibexLoader loader) {
        this.context = context;
        this.loader = loader;
        this.adManager = new DravibexAdManager(this.context);

        // Test mode in the loader's config forces adMode 1; otherwise the platform's configured
        // Dravibex mode is used.
        if (this.loader != null && this.loader.config.testMode) {
            this.adManager.adMode = 1;
        } else {
            this.adManager.adMode = com.mocoplex.adlib.platform.SdkConfig.SDK_DRAVIBEX_AD_MODE;
        }

        // Every result of adManager.query arrives through this listener: errors pass their code
        // straight to notifyFailure, loaded data goes through the engine check below.
        this.adManager.listener = new OnDravibexAdLoadListener() {
            @Override
            public void onError(int errorCode) {
                LogUtil.getInstance().debug(getClass(), "DI-onError:" + errorCode);
                notifyFailure(errorCode);
            }

            @Override
            public void onAdsLoaded(JSONObject jsonData) {

                // Stays false unless the engine version is positive, the engine path is non-null
                // and the JSON holds a pak_path.
                boolean passed = false;

                try {
                    LogUtil.getInstance().debug(getClass(), "GI-onAdsLoaded:" + jsonData.toString());

                    int engVer = com.mocoplex.adlib.platform.PlatformManager.getInstance().engineInfo.getEngineVersion();
                    String engPath = com.mocoplex.adlib.platform.PlatformManager.getInstance().engineInfo.getEnginePath();
                    LogUtil.getInstance().info(getClass(), "i ver >>> " + engVer);
                    LogUtil.getInstance().info(getClass(), "i path >>> " + engPath);
                    // A missing pak_path key makes getString throw, which the catch below reports
                    // as 400 (INTERNAL_ERROR).
                    LogUtil.getInstance().info(getClass(), "i pakpath >>> " + jsonData.getString("pak_path"));
                    if (engVer > 0 && engPath != null && jsonData.getString("pak_path") != null) {
                        passed = true;
                    }
                } catch (Exception e) {
                    LogUtil.getInstance().error(getClass(), e);
                    notifyFailure(400);
                    return;
                }

                if (passed) {
                    // Cleared here because the success path calls onReceiveAd directly and never
                    // passes through notifyFailure.
                    loading = false;
                    String result = "";
                    try {
                        if (loader != null) {
                            result = loader.loadContents(jsonData);
                        }

                        // Maps the loader's result: "0" is success; "1" gives 501
                        // (DRAVIBEX_NO_PAK), "2" gives 0 (AD_SDK_LOADING), "3" gives 500, "4"
                        // gives 502, and any other string, including "" when there is no loader,
                        // gives 100 (INTERNAL_ERROR).
                        if (result.equals("0")) {
                            if (adListener != null) adListener.onReceiveAd();
                        }
                        else if (result.equals("1")) notifyFailure(501);
                        else if (result.equals("2")) notifyFailure(0);
                        else if (result.equals("3")) notifyFailure(500);
                        else if (result.equals("4")) notifyFailure(502);
                        else notifyFailure(100);

                    } catch (Exception e) {
                        LogUtil.getInstance().error(DravibexAdRequester.this.getClass(), e);
                        notifyFailure(0);
                    }
                } else {
                    // Failed engine check, reported as 500, which notifyFailure turns into
                    // DRAVIBEX_NO_ENGINE.
                    notifyFailure(500);
                }
            }
        };
    }

    /**
     * Uses new Handler() for the delayed retry, so the calling thread needs a Looper.
     */
    public void requestAd(DravibexConfig.DravibexType type, DravibexAdListener listener) {

        if (!loading) {

            loading = true;

            dravibexType = type;
            adListener = listener;

            if (loader != null) {
                adlibKey = loader.getAdlibKey();
            }

            // A null key fails with code 0 (AD_SDK_LOADING) and a null context with 900
            // (INTERNAL_ERROR); both clear loading again.
            if (adlibKey == null) {
                notifyFailure(0);
            } else if (this.context == null) {
                notifyFailure(900);
            } else {
                adManager.adlibKey = adlibKey;
                adManager.requestFlag = false;

                LogUtil.getInstance().info(getClass(), "------------query (Dravibex) -----------");

                boolean netOK = com.mocoplex.adlib.platform.PlatformManager.getInstance().isReady(this.context, adlibKey);

                // When isReady is false, loadAd still runs, but after 1000 ms instead of at once.
                if (netOK) loadAd();
                else {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            loadAd();
                        }
                    }, 1000);
                }
            }
        }

    }

    /**
     * Each DravibexType gets its own number for query, e.g. BANNER gives query(5); an exception
     * from query becomes code 100 (INTERNAL_ERROR).
     */
    public void loadAd() {
        try {
            if (dravibexType == DravibexType.ICON) {
                adManager.query(100);
            } else if (dravibexType == DravibexType.BANNER) {
                adManager.query(5);
            } else if (dravibexType == DravibexType.INTERSTITIAL) {
                adManager.query(6);
            } else if (dravibexType == DravibexType.INTRO) {
                adManager.query(7);
            } else if (dravibexType == DravibexType.HOME_SECTION) {
                adManager.query(8);
            } else if (dravibexType == DravibexType.VIRTUAL) {
                adManager.query(9);
            }
        } catch (Exception e) {
            LogUtil.getInstance().error(getClass(), e);
            notifyFailure(100);
        }
    }

    /**
     * Always clears loading first, even with no listener, so a new request can start. Codes 100,
     * 400 and 900 all become INTERNAL_ERROR; any code not listed, such as 600, sends no callback.
     */
    public void notifyFailure(int errorCode) {
        loading = false;
        if (adListener != null) {
            switch (errorCode) {
                case 0:
                    adListener.onFailedToReceiveAd(AdError.AD_SDK_LOADING);
                    break;
                case 100:
                    adListener.onFailedToReceiveAd(AdError.INTERNAL_ERROR);
                    break;
                case 200:
                    adListener.onFailedToReceiveAd(AdError.NO_AD);
                    break;
                case 300:
                    adListener.onFailedToReceiveAd(AdError.NETWORK_ERROR);
                    break;
                case 400:
                    adListener.onFailedToReceiveAd(AdError.INTERNAL_ERROR);
                    break;
                case 500:
                    adListener.onFailedToReceiveAd(AdError.DRAVIBEX_NO_ENGINE);
                    break;
                case 501:
                    adListener.onFailedToReceiveAd(AdError.DRAVIBEX_NO_PAK);
                    break;
                case 502:
                    adListener.onFailedToReceiveAd(AdError.DRAVIBEX_UNSUPPORTED_3D);
                    break;
                case 900:
                    adListener.onFailedToReceiveAd(AdError.INTERNAL_ERROR);
                    break;
                default:
                    break;
            }
        }
    }

}
