/*
 * Hosts Dravibex 3D contents inside a LinearLayout and turns what the contents report into
 * numbered triggers for a ViewOnDravibexListener. initialize reads the engine version, engine path
 * and contents path from a map, adds a RelativeLayout root, creates two main-looper handlers,
 * checks OpenGL ES 2.0 and engine readiness through a TriDLoader, seeds the sound state from the
 * ringer mode and returns a status string. Message 0 on messageHandler builds the menu and
 * contents views and starts the contents; message 100 starts play and message 200 shows the menu.
 * The contents talk back through an OnNotifyListener with (parms, value) pairs, while the menu,
 * the sensor callback and the lifecycle methods share fields such as soundOff, vibrateMode,
 * menuShown, menuRatio and screenLayout.
 */
package kr.co.dravibex;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mocoplex.adlib.adrra.trid.OnNotifyListener;
import com.mocoplex.adlib.adrra.trid.TriDLoader;
import com.mocoplex.adlib.dravibex.util.EngineSettings;
import com.mocoplex.adlib.dravibex.util.DravibexUtil;
import com.mocoplex.adlib.dravibex.view.DravibexMenuCallback;
import com.mocoplex.adlib.dravibex.view.ViewDravibexMenu;
import com.mocoplex.adlib.dravibex.view.ViewOnDravibexListener;
import com.mocoplex.adlib.dravibex.view.ViewTriDContentsView;

import java.io.File;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.dravibex.DravibexConfig.DravibexType;
import kr.co.dravibex.DravibexConfig.MenuState;
import kr.co.dravibex.sensor.SensorCallback;
import kr.co.dravibex.sensor.SensorTracker;

public class DravibexViewLoader extends LinearLayout implements DravibexMenuCallback {

    /**
     * Static, so one value is shared by every instance; set from the TriDLoader in message 0, or
     * to false when the fallback engine path is used.
     */
    static boolean localEngine = false;
    String engineVersion = "";
    String enginePath = "";
    /**
     * Must be non-empty for initialize to go on; message 0 hands it to goToApp.
     */
    private String contentsPath = "";

    /**
     * Seeded from the ringer mode in initialize; when true, updateSoundIcon shows the vibrate icon
     * whatever soundOff is.
     */
    private boolean vibrateMode = false;
    /**
     * Drives every "sound" notification to the contents ("off" when true); flipped by menu action
     * 2.
     */
    boolean soundOff = false;

    /**
     * Set only when the contents report play tap or ready; the 4-second timer in message 0 reads
     * it.
     */
    boolean playReady = false;
    /**
     * Remembered by notifyScreenLayout so message 100 and replay can send the same layout again.
     */
    String screenLayout = "FULL"; // FULL, VIRTUAL, BANNER, ICON
    String layoutParam = "";
    String dataPath = "";
    /**
     * Set to true just before each menu check and back to false when menuState is DISABLE; a later
     * "layout" report redraws the menu only while it is true.
     */
    boolean menuShown = false;

    MenuState menuState = MenuState.ALL;
    DravibexType dravibexType = DravibexType.INTERSTITIAL;

    /**
     * Taken from the second value of a "layout" report and passed to showMenu.
     */
    float menuRatio = 0.0f;

    Activity activity;
    Context context;
    RelativeLayout rootLayout;
    ViewDravibexMenu dravibexMenu;
    ViewTriDContentsView contentsView;
    private ViewOnDravibexListener dravibexListener;
    OnNotifyListener notifyListener;
    TriDLoader triLoader;
    SensorTracker sensorTracker;

    /**
     * Created on the main looper in initialize and passed to each TriDLoader; handles messages 0,
     * 100 and 200.
     */
    Handler messageHandler;
    /**
     * Also passed to each TriDLoader; each message it gets makes it read the loader's state.
     */
    Handler stateHandler;


    public DravibexViewLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public DravibexViewLoader(Context context) {
        super(context);
        this.context = context;
    }

    // =========================================
    // view event
    // =========================================

    protected ViewOnDravibexListener triggerListener = new ViewOnDravibexListener() {
        // Forwards straight to dispatchTrigger, so nothing arrives once onDestroy has cleared
        // dravibexListener.
        public final void onTrigger(int action, String state) {

            dispatchTrigger(action, state);

        }

    };

    /**
     * Does nothing until message 0 has created a contents view.
     */
    public void onPause() {

        if (contentsView != null) contentsView.onPause();

    }

    /**
     * Besides resuming the view, sends the sound state again, takes focus back and asks for a
     * redraw.
     */
    public void onResume() {

        if (contentsView != null) {

            contentsView.onResume();

            updateSoundIcon();
            if (!contentsView.isFocused()) contentsView.requestFocus();
            contentsView.requestRender();

        }

    }

    public void onDestroy() {

        if (contentsView != null) {
            // Must run before dravibexListener is cleared below, or this last trigger never reaches
            // the listener.
            dispatchTrigger(100, "8");
            contentsView.release();
        }

        // Unregisters any rotation sensor started by a "vr on" report.
        stopSensor();

        dravibexListener = null;

        // All pending messages are dropped, so no queued message runs after destroy.
        if (messageHandler != null)
            messageHandler.removeCallbacksAndMessages(null);

    }

    /**
     * Returns "1" when any of the three map entries is missing or empty, "4" when checkEngineReady
     * fails, "0" on success, and "2" when anything in the try block throws. eventMap is read
     * before the try block, so it must not be null.
     */
    public final String initialize(final Activity activity, ViewOnDravibexListener dravibexListener,
            Map<String, String> eventMap) {

        this.activity = activity;

        String result = "2";
        DravibexUtil.getInstance();
        engineVersion = DravibexUtil.valueOrDefault(eventMap.get("ENGINE_VERSION"), "");
        DravibexUtil.getInstance();
        enginePath = DravibexUtil.valueOrDefault(eventMap.get("ENGINE_PATH"), "");
        DravibexUtil.getInstance();
        contentsPath = DravibexUtil.valueOrDefault(eventMap.get("CONTENTS_PATH"), "");

        // Returning here, before dravibexListener is stored, means no trigger is sent for this
        // case.
        if (engineVersion.equals("") || enginePath.equals("") || contentsPath.equals("")) return "1";

        try {

            // Stored before the first dispatchTrigger, otherwise trigger "1" would be dropped.
            this.dravibexListener = dravibexListener;

            dispatchTrigger(100, "1");

            rootLayout = new RelativeLayout(activity);
            rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT));
            // Views may only be added on the UI thread; runOnUiThread runs this at once when
            // already there and posts it otherwise. A failure sends trigger "7".
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        DravibexViewLoader.this.addView(rootLayout);
                    } catch (Exception e) {
                        dispatchTrigger(100, "7");
                        e.printStackTrace();
                    }
                }
            });
            // Bound to the main looper, so its messages run on the UI thread whatever thread sends
            // them.
            messageHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0: {
                            final DravibexViewLoader loader = DravibexViewLoader.this;

                            // The contents path is captured now and is what goToApp loads at the
                            // end of this case.
                            final String trgPath = contentsPath;

                            // Watchdog: if neither play tap nor play ready has arrived within 4000
                            // ms, trigger "7" is sent. The task runs on the Timer's own thread and
                            // cancels the Timer so it fires once.
                            final Timer timer = new Timer();
                            timer.schedule(new TimerTask() {

                                @Override
                                public void run() {
                                    timer.cancel();
                                    if (!loader.playReady)
                                        dispatchTrigger(100, "7");
                                }
                            }, 4000);

                            OnNotifyListener contentsNotifier = new OnNotifyListener() {

                                // Nulls become "" so the equals checks below never see null; the
                                // raw pair goes to notifyListener before it is interpreted.
                                public final int onNotify(String parms, String value) {
                                    if (parms == null) parms = "";
                                    if (value == null) value = "";
                                    if (loader.notifyListener != null)
                                        loader.notifyListener.onNotify(parms, value);
                                    if (parms.equals("play")) {
                                        if (value.equals("tap")) {
                                            loader.playReady = true;
                                            loader.notifyContents("sound", loader.soundOff ? "off" : "on");
                                        } else if (value.equals("ready")) {
                                            // Sends trigger "2", then message 100 at once to start
                                            // play and message 200 after 3200 ms to show the menu.
                                            loader.playReady = true;
                                            loader.dispatchTrigger(100, "2");
                                            messageHandler.sendEmptyMessage(100);
                                            messageHandler.sendEmptyMessageDelayed(200, 3200);
                                        } else if (value.equals("end")) {
                                            loader.dispatchTrigger(100, "4");
                                        } else if (value.equals("getDataPath")) {
                                            loader.notifyContents("getData", loader.dataPath);
                                        } else if (value.equals("showButton")) {
                                            // Set just before the check, so the test depends only
                                            // on dravibexMenu. Same rules as message 200: DISABLE
                                            // hides the menu; the close button is set for
                                            // INTERSTITIAL or HOME_SECTION unless CLOSE_EXCEPT;
                                            // replay and sound icon only for INTERSTITIAL unless
                                            // CLOSE_ONLY. Example: INTERSTITIAL with CLOSE_ONLY
                                            // shows close but no replay.
                                            loader.menuShown = true;
                                            if (loader.menuShown && loader.dravibexMenu != null) {
                                                if (loader.menuState == MenuState.DISABLE) loader.menuShown = false;
                                                else {
                                                    if (loader.menuState != MenuState.CLOSE_EXCEPT) {
                                                        if (loader.dravibexType == DravibexType.INTERSTITIAL || loader.dravibexType == DravibexType.HOME_SECTION)
                                                            loader.dravibexMenu.setClosePath("adlib/dravibex_btn_close.png");
                                                    }
                                                    if (loader.menuState != MenuState.CLOSE_ONLY) {
                                                        if (loader.dravibexType == DravibexType.INTERSTITIAL) {
                                                            loader.dravibexMenu.setReplayPath("adlib/dravibex_btn_replay.png");
                                                            loader.updateSoundIcon();
                                                        }
                                                    }
                                                    loader.dravibexMenu.showMenu(loader.menuRatio);
                                                }
                                            }
                                        }
                                    } else if (parms.equals("actn")) {
                                        // "close" sends trigger 300 "0", the same as the menu
                                        // close button; any other non-empty value becomes the
                                        // state of trigger 200.
                                        if (!value.equals("")) {
                                            if (value.equals("close")) loader.dispatchTrigger(300, "0");
                                            else loader.dispatchTrigger(200, value);
                                        }
                                    } else if (parms.equals("expend")) {
                                        if (!value.equals("")) {
                                            if (value.equals("start")) loader.dispatchTrigger(100, "10");
                                            else if (value.equals("complete")) loader.dispatchTrigger(100, "11");
                                        }
                                    } else if (parms.equals("layout")) {
                                        // Needs exactly four comma-separated numbers, e.g.
                                        // "0.1,0.8,0.5,0.2" gives setTouchAdMode(true, 0.1, 0.8,
                                        // 0.5, 0.2) and menuRatio 0.8; any other count is ignored.
                                        // A menu already shown is drawn again with the new ratio.
                                        if (!value.equals("")) {
                                            String[] params = value.split(",");
                                            if (params.length == 4) {
                                                loader.contentsView.setTouchAdMode(true, Float.valueOf(params[0]), Float.valueOf(params[1]),
                                                        Float.valueOf(params[2]), Float.valueOf(params[3]));
                                                loader.menuRatio = Float.valueOf(params[1]);

                                                if (loader.menuShown && loader.dravibexMenu != null) {
                                                    if (loader.menuState == MenuState.DISABLE) loader.menuShown = false;
                                                    else {
                                                        if (loader.menuState != MenuState.CLOSE_EXCEPT) {
                                                            if (loader.dravibexType == DravibexType.INTERSTITIAL || loader.dravibexType == DravibexType.HOME_SECTION)
                                                                loader.dravibexMenu.setClosePath("adlib/dravibex_btn_close.png");
                                                        }
                                                        if (loader.menuState != MenuState.CLOSE_ONLY) {
                                                            if (loader.dravibexType == DravibexType.INTERSTITIAL) {
                                                                loader.dravibexMenu.setReplayPath("adlib/dravibex_btn_replay.png");
                                                                loader.updateSoundIcon();
                                                            }
                                                        }
                                                        loader.dravibexMenu.showMenu(loader.menuRatio);
                                                    }
                                                }
                                            }
                                        }
                                    } else if (parms.equals("point")) {
                                        // point events are ignored
                                    } else if (parms.equals("gyro")) {
                                        // gyro on/off map to trigger 500 states "1"/"2", and mic
                                        // on/off below to "3"/"4".
                                        if (!value.equals("")) {
                                            if (value.equals("on")) loader.dispatchTrigger(500, "1");
                                            else if (value.equals("off")) loader.dispatchTrigger(500, "2");
                                        }
                                    } else if (parms.equals("mic")) {
                                        if (!value.equals("")) {
                                            if (value.equals("on")) loader.dispatchTrigger(500, "3");
                                            else if (value.equals("off")) loader.dispatchTrigger(500, "4");
                                        }
                                    } else if (parms.equals("vr")) {
                                        if (!value.equals("")) {
                                            // Stops any earlier tracker first so two rotation
                                            // listeners are never registered; rate 0 is
                                            // SensorManager.SENSOR_DELAY_FASTEST. Readings reach
                                            // sensorCallback, which forwards them as
                                            // setSensorRotation.
                                            if (value.equals("on")) {
                                                loader.stopSensor();
                                                loader.sensorTracker = new SensorTracker(loader.context, "ROTATION_VECTOR", loader.sensorCallback);
                                                // start listening only when the sensor is available
                                                if (loader.sensorTracker.sensorManager != null && loader.sensorTracker.sensor != null)
                                                    loader.sensorTracker.sensorManager.registerListener(loader.sensorTracker, loader.sensorTracker.sensor, 0);

                                                // Trigger "5" is sent even when no rotation sensor
                                                // was found and nothing was registered.
                                                loader.dispatchTrigger(500, "5");
                                            } else if (value.equals("off")) {
                                                loader.stopSensor();

                                                loader.dispatchTrigger(500, "6");
                                            }
                                        }
                                    }

                                    return 0;
                                }

                            };

                            // Reuses the loader from checkEngineReady when there is one; a failed
                            // construction is swallowed and leaves it null, which leads to the
                            // fallback path below.
                            if (loader.triLoader == null) {
                                try {
                                    Context cx = loader.context;
                                    Handler handler = loader.messageHandler;
                                    String version = loader.engineVersion;
                                    String engPath = loader.enginePath;
                                    Handler stateHandler = loader.stateHandler;

                                    EngineSettings.getInstance();
                                    boolean useSDCard = EngineSettings.useSdCard();


                                    loader.triLoader = new TriDLoader(
                                            cx,
                                            handler,
                                            version,
                                            engPath,
                                            stateHandler,
                                            useSDCard
                                    );
                                } catch (Exception e) {
                                }
                            }

                            if (loader.triLoader != null) {
                                // The loader's engine path replaces the one read from the map.
                                loader.enginePath = loader.triLoader.getEnginePath();
                                localEngine = loader.triLoader.isLocalEngine();
                            }

                            if (loader.enginePath.equals("")) {
                                // Fallback path: the app's files directory plus the literal suffix
                                // and engineVersion, e.g. version "3" gives getFilesDir() +
                                // "/tridadrra3".
                                loader.enginePath = String.valueOf(loader.context.getFilesDir().getPath()) + "/tridadrra" + loader.engineVersion;
                                localEngine = false;
                            }

                            try {

                                String path = loader.enginePath;

                                File file = new File(path);
                                // The engine path must exist on disk; otherwise trigger "6" is
                                // sent and no views are built.
                                if (file.exists()) {

                                    // Releases any earlier contents view before the field is
                                    // replaced by a new one.
                                    if (loader.contentsView != null)
                                        loader.contentsView.release();

                                    Context cx = loader.context;

                                    loader.dravibexMenu = new ViewDravibexMenu(cx, loader);
                                    loader.dravibexMenu.setZOrderOnTop(true);

                                    loader.contentsView = new ViewTriDContentsView(cx, contentsNotifier, path, localEngine);
                                    loader.contentsView.setFocusable(true);
                                    loader.contentsView.setFocusableInTouchMode(true);

                                    loader.contentsView.setZOrderOnTop(true);
                                    loader.contentsView.setLayoutParams(new RelativeLayout.LayoutParams(
                                            LayoutParams.FILL_PARENT,
                                            LayoutParams.FILL_PARENT));

                                    // Added on the UI thread; the menu is added after the contents
                                    // view, so it comes later in the root layout's child order.
                                    loader.activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            try {
                                                loader.rootLayout.addView(loader.contentsView,
                                                        new RelativeLayout.LayoutParams(
                                                                LayoutParams.FILL_PARENT,
                                                                LayoutParams.FILL_PARENT));

                                                loader.rootLayout.addView(loader.dravibexMenu,
                                                        new RelativeLayout.LayoutParams(
                                                                LayoutParams.FILL_PARENT,
                                                                LayoutParams.FILL_PARENT));
                                            } catch (Exception e) {
                                                loader.dispatchTrigger(100, "7");
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                } else {
                                    loader.dispatchTrigger(100, "6");
                                }
                            } catch (Exception e) {
                                loader.dispatchTrigger(100, "7");
                                e.printStackTrace();
                            }

                            // Shows the view and loads the contents at trgPath; skipped when no
                            // contents view exists.
                            if (loader.contentsView != null) {
                                loader.contentsView.setVisibility(VISIBLE);
                                loader.contentsView.goToApp(trgPath, null);
                            }
                            break;
                        }
                        case 100:
                            // Starts play: sends play, the sound state and the stored screen
                            // layout, then trigger "3"; with no contents view, trigger "7"
                            // instead.
                            if (contentsView != null) {
                                notifyContents("action", "play");
                                notifyContents("sound", soundOff ? "off" : "on");
                                notifyScreenLayout(screenLayout, layoutParam);
                                dispatchTrigger(100, "3");
                            } else {
                                dispatchTrigger(100, "7");
                            }
                            break;
                        case 200: {
                            final DravibexViewLoader loader = DravibexViewLoader.this;
                            // Reached 3200 ms after play ready; applies the same menu rules as the
                            // showButton report.
                            loader.menuShown = true;
                            if (loader.menuShown && loader.dravibexMenu != null) {
                                if (loader.menuState == MenuState.DISABLE)
                                    loader.menuShown = false;
                                else {
                                    if (loader.menuState != MenuState.CLOSE_EXCEPT) {
                                        if (loader.dravibexType == DravibexType.INTERSTITIAL
                                                || loader.dravibexType == DravibexType.HOME_SECTION)
                                            loader.dravibexMenu.setClosePath("adlib/dravibex_btn_close.png");
                                    }
                                    if (loader.menuState != MenuState.CLOSE_ONLY) {
                                        if (loader.dravibexType == DravibexType.INTERSTITIAL) {
                                            loader.dravibexMenu.setReplayPath("adlib/dravibex_btn_replay.png");
                                            loader.updateSoundIcon();
                                        }
                                    }
                                    loader.dravibexMenu.showMenu(loader.menuRatio);
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            };

            stateHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Reads the TriDLoader's state on each message; only state 2 sends a trigger
                    // ("9"), states 0 and 1 do nothing.
                    int state = triLoader.getState();
                    switch (state) {
                        case 0:
                            break;
                        case 1:
                            break;
                        case 2:
                            dispatchTrigger(100, "9");
                            break;
                        default:
                            break;
                    }
                }
            };

            rootLayout.setVisibility(VISIBLE);

            // Runs after both handlers exist because checkEngineReady passes them to the new
            // TriDLoader; earlier they would still be null.
            if (checkEngineReady()) {

                Context cx = context;

                AudioManager cManager = (AudioManager) cx.getSystemService(Context.AUDIO_SERVICE);
                // Silent gives sound off without vibrate, vibrate gives sound off with the vibrate
                // icon, normal gives sound on; any other mode keeps the defaults.
                int curProfile = cManager.getRingerMode();
                if (curProfile == AudioManager.RINGER_MODE_SILENT) {
                    vibrateMode = false;
                    soundOff = true;
                } else if (curProfile == AudioManager.RINGER_MODE_VIBRATE) {
                    vibrateMode = true;
                    soundOff = true;
                } else if (curProfile == AudioManager.RINGER_MODE_NORMAL) {
                    vibrateMode = false;
                    soundOff = false;
                }

                // Music already playing forces sound off whatever the ringer mode.
                if (((AudioManager) cx.getSystemService(Context.AUDIO_SERVICE)).isMusicActive()) {
                    soundOff = true;
                }

                result = "0";

            } else {
                result = "4";
            }

        } catch (Exception e) {
            return result;
        }

        return result;

    }

    /**
     * Icon priority is vibrate, then off, then on; the contents get the sound state even when no
     * menu exists. Example: vibrate ringer (vibrateMode true, soundOff true) shows the vibrate
     * icon and sends "off".
     */
    final void updateSoundIcon() {
        String soundPath = "";

        if (vibrateMode) soundPath = "adlib/dravibex_vib_mode.png";
        else if (soundOff) soundPath = "adlib/dravibex_sound_off.png";
        else soundPath = "adlib/dravibex_sound_on.png";

        if (dravibexMenu != null) dravibexMenu.setSoundPath(soundPath);

        notifyContents("sound", soundOff ? "off" : "on");

    }

    /**
     * reqGlEsVersion holds the major version in its high 16 bits, so 0x20000 means OpenGL ES 2.0;
     * below that it returns false. Each call replaces triLoader. If ready() is false, states 0 and
     * 1 still count as ready, e.g. state 1 returns true; state 2 or an exception returns false.
     */
    private boolean checkEngineReady() {

        boolean glTest = false;

        ActivityManager activityManager = (ActivityManager) this.context.getSystemService(
                Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        if (configurationInfo.reqGlEsVersion >= 0x20000) {
            glTest = true;
        }

        if (glTest) {
            if (this.context != null) {
                Context cx = this.context;
                Handler handler = this.messageHandler;
                String version = this.engineVersion;
                String engPath = this.enginePath;
                Handler stateHandler = this.stateHandler;

                EngineSettings.getInstance();
                boolean useSDCard = EngineSettings.useSdCard();

                this.triLoader = new TriDLoader(cx, handler, version, engPath, stateHandler, useSDCard);
            }

            if (this.triLoader != null) {
                boolean ret = this.triLoader.ready();

                if (!ret) {
                    try {
                        int state = this.triLoader.getState();
                        switch (state) {
                            case 0:
                                ret = true;
                                break;
                            case 1:
                                ret = true;
                                break;
                            case 2:
                                break;
                            default:
                                break;
                        }

                    } catch (Exception e) {
                    }
                }

                return ret;

            } else {
                return false;
            }

        } else {
            return false;
        }

    }

    // =========================================
    // public interface
    // =========================================

    public void setActivity(Activity activity) {
        // Used by initialize and message 0 for runOnUiThread; initialize overwrites it with its
        // own argument.
        this.activity = activity;
    }

    public void setNotifyListener(OnNotifyListener listener) {
        // Receives every raw (parms, value) pair from the contents before this class interprets
        // it.
        this.notifyListener = listener;
    }

    public void setDravibexType(DravibexType type) {
        // Read when the menu is shown, so it decides which buttons appear.
        dravibexType = type;
    }

    public void setDravibexMenuState(MenuState state) {
        // Also read only when the menu is shown: DISABLE, CLOSE_ONLY and CLOSE_EXCEPT change which
        // buttons appear.
        menuState = state;
    }

    // =========================================
    // notify
    // =========================================

    final void notifyScreenLayout(String layout, String param) {
        // Stores layout and param for later resends, then builds a comma string with this view's
        // current size (0 before layout). Example: BANNER, "p", 720x120 gives "BANNER,p,720,120";
        // ICON adds "1,1,0.3,0.3"; any other name sends "FULL,w,h" without param.
        String strLayout = "";

        screenLayout = layout;
        layoutParam = param;

        int width = this.getWidth();
        int height = this.getHeight();

        if (layout.equals("ICON")) {

            strLayout = String.format("%s,%s,%s,%s,%s,%s,%s,%s",
                    layout,
                    param,
                    String.valueOf(width),
                    String.valueOf(height),
                    "1",
                    "1",
                    "0.3",
                    "0.3"
            );

        } else if (layout.equals("BANNER")) {

            strLayout = String.format("%s,%s,%s,%s",
                    layout,
                    param,
                    String.valueOf(width),
                    String.valueOf(height)
            );

        } else if (layout.equals("VIRTUAL")) {

            strLayout = String.format("%s,%s,%s,%s",
                    layout,
                    param,
                    String.valueOf(width),
                    String.valueOf(height)
            );

        } else {

            strLayout = String.format("FULL,%s,%s",
                    String.valueOf(width),
                    String.valueOf(height)
            );

        }

        notifyContents("screenLayout", strLayout);

    }

    /**
     * Does nothing when no tracker exists, so onDestroy and the vr reports can call it at any
     * time.
     */
    final void stopSensor() {

        if (sensorTracker != null) {
            sensorTracker.sensorManager.unregisterListener(sensorTracker);
            sensorTracker = null;
        }

    }

    // ============================================
    // process sensor
    // ============================================

    SensorCallback sensorCallback = new SensorCallback() {

        @Override
        public final void onSensorValue(String type, String value) {

            // Readings are dropped until a contents view exists; ORIENTATION, ROTATION_VECTOR and
            // MIC become gyro, setSensorRotation and decibel, and other types are ignored.
            if (contentsView == null) return;

            if (type.equals("ORIENTATION")) {
                notifyContents("gyro", value);
            } else if (type.equals("ROTATION_VECTOR")) {
                notifyContents("setSensorRotation", value);
            } else if (type.equals("MIC")) {
                notifyContents("decibel", value);
            }

        }

    };

    // ============================================
    // process info api
    // ============================================

    final void dispatchTrigger(int action, String state) {

        // Only path to the listener: silent before initialize stores it and after onDestroy clears
        // it.
        if (dravibexListener != null) {
            dravibexListener.onTrigger(action, state);
        }

    }

    final void notifyContents(String param, String state) {

        // Dropped while no contents view exists, e.g. before message 0 or after a missing engine
        // path.
        if (contentsView != null) contentsView.notify(param, state);

    }

    // callback for dravibex menu
    @Override
    public final void onMenuAction(int action) {

        // Close sends trigger 300 "0". Replay sends the same sound state and layout that message
        // 100 sends, then trigger "5". The sound toggle clears vibrateMode so the icon becomes
        // plain on/off: soundOff true becomes false, the icon switches to sound on and the
        // contents get "on".
        switch (action) {
            case 0: //close
                dispatchTrigger(300, "0");
                break;
            case 1: //replay
                notifyContents("Replay", "");
                notifyContents("sound", soundOff ? "off" : "on");
                notifyScreenLayout(screenLayout, layoutParam);
                dispatchTrigger(100, "5");
                break;
            case 2: //sound toggle
                vibrateMode = false;
                soundOff = soundOff ? false : true;
                updateSoundIcon();
                if (dravibexMenu != null) dravibexMenu.refresh();
                break;
            default:
                break;
        }

    }

}
