/*
 * Plays a VAST video ad for a slot in a FrameLayout with a progress bar, a skip countdown, a skip
 * button and an ad-info link, reporting progress to AdCallback and to tracking URLs. getVideoView
 * first runs init, which fetches the VAST XML synchronously and fills the media URL, the skip
 * offset and the tracking fields; it then builds the views and listeners. playVideo must follow
 * getVideoView, because it starts the video built there. Once the player is prepared,
 * updateVideoTime reposts itself every second until a skip or completion removes it. Each tracking
 * hit is a new HttpRequest whose reply is ignored.
 */
package com.lanrerex.adserver.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.lanrerex.adserver.AdCallback;
import com.lanrerex.adserver.HttpRequest;
import com.lanrerex.adserver.utils.AdConstants;
import com.lanrerex.adserver.utils.AdLog;
import com.lanrerex.adserver.utils.TRACKING_EVENTS_TYPE;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.w3c.dom.Document;

public class AdVideoPlayer {
    private String url = "";
    /**
     * Media file URL; stays empty until init parses the VAST reply.
     */
    private String VIDEO_URL = "";

    /* Tracking Constants */
    private String TRACKING_START = "";
    private String TRACKING_MIDPOINT = "";
    private String TRACKING_THIRDQUARTILE = "";
    private String TRACKING_COMPLETE = "";
    private String TRACKING_FIRST = "";
    private String TRACKING_SKIP = "";

    private String TRACKING_CLICKTHROUGH = "";
    private String TRACKING_CLICKTRACKING = "";

    /**
     * Skip offset in whole seconds, parsed in init; it stays 0 if init fails before reaching it.
     */
    private int SKIP_OFFSET;
    /**
     * Used by init. An AsyncTask can be executed only once, so this instance supports a single
     * init.
     */
    HttpRequest request = new HttpRequest();

    Context context;

    private final static AdLog.Tag TAG = new AdLog.Tag(AdVideoPlayer.class);
    String slotId;

    // View
    FrameLayout videocontainer;
    VideoView video;
    ProgressBar progressBar;
    TextView skippable, adInfo;
    Button skipBtn;
    AdCallback videoAdCallback;
    View slot;

    Handler updateHandler = new Handler();
    /**
     * Video duration in whole seconds, set in onPrepared.
     */
    int finalTime;
    /**
     * Follows the play/pause toggle and playVideo; completion does not reset it.
     */
    boolean isPlaying = false;

    /**
     * Leaves context, slot and url unset, so getVideoView cannot build views from an instance made
     * this way.
     */
    public AdVideoPlayer() {
    }

    public AdVideoPlayer(Context context, String slotId, AdCallback adCallback, View view) {
        this.context = context;
        this.slotId = slotId;
        this.videoAdCallback = adCallback;
        this.slot = view;
        // VIDEO_TAG_URL already ends in "?", so only the slot parameter is appended.
        this.url = AdConstants.Url.VIDEO_TAG_URL + "slotid=" + slotId;
    }

    public View getVideoView() {
        // HTTP CALL & PARSE VAST XML ==> HAVE INFO VALUES
        try {
            // init must run first, because the views and listeners below read the URL and tracking
            // fields it fills.
            init();
        } catch (IOException e) {
            e.printStackTrace();
        }

        videocontainer = new FrameLayout(context);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        fl.gravity = Gravity.CENTER;

        // VideoView Setting
        video = new VideoView(context);
        video.setVideoPath(VIDEO_URL);
        video.setLayoutParams(fl);

        // ProgressBar Setting
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 24);
        lp.gravity = Gravity.BOTTOM;
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(lp);
        progressBar.getProgressDrawable().setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_IN);

        // skipBtn Setting
        FrameLayout.LayoutParams skipBtnParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        skipBtnParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        skipBtnParams.setMargins(0, 0, 50, 180);
        skipBtn = new Button(context);
        skipBtn.setLayoutParams(skipBtnParams);

        skipBtn.setBackgroundColor(Color.parseColor("#70000000"));
        skipBtn.setMinWidth(0);
        skipBtn.setMinHeight(0);
        skipBtn.setMinimumWidth(0);
        skipBtn.setMinimumHeight(0);
        skipBtn.setPadding(70, 30, 70, 30);
        skipBtn.setTextSize(18);
        skipBtn.setTextColor(Color.YELLOW);
        skipBtn.setText("SKIP");
        // Hidden until the countdown reaches SKIP_OFFSET in updateVideoTime.
        skipBtn.setVisibility(View.INVISIBLE);

        // skippable TextView Setting
        FrameLayout.LayoutParams skipParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        skipParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        skipParams.setMargins(0, 0, 60, 180);
        skippable = new TextView(context);
        skippable.setLayoutParams(skipParams);

        skippable.setTextSize(18);
        skippable.setShadowLayer(5, 5, 5, Color.parseColor("#000000"));
        skippable.setTypeface(Typeface.DEFAULT_BOLD);
        skippable.setText("");
        skippable.setTextColor(Color.WHITE);

        // Ad info TextView Setting
        FrameLayout.LayoutParams infoParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        infoParams.setMargins(60, 0, 0, 80);
        infoParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        adInfo = new TextView(context);
        adInfo.setLayoutParams(infoParams);

        adInfo.setGravity(Gravity.CENTER);
        adInfo.setTextSize(14);
        adInfo.setBackgroundColor(Color.parseColor("#70000000"));
        adInfo.setPadding(35, 15, 35, 15);
        adInfo.setText("광고정보 더보기");
        adInfo.setTextColor(Color.WHITE);
        // Shown from the first whole second of playback onward.
        adInfo.setVisibility(View.INVISIBLE);

        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Notifies the host, hits the skip tracking URL, then hides the player.
                // TRACKING_SKIP stays "" when the VAST reply has no skip URL.
                videoAdCallback.adsCallback(AdConstants.Event.SKIP, "", slot);

                Map trackingMap = new HashMap<>();
                trackingMap.put("url", TRACKING_SKIP);
                HttpRequest sendTrack = new HttpRequest();
                sendTrack.execute(trackingMap);

                skipBtn.setVisibility(View.GONE);
                video.setVisibility(View.GONE);
                videocontainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                // Stops the once-a-second loop so no quartile events fire after a skip.
                updateHandler.removeCallbacks(updateVideoTime);

            }
        });

        adInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /* adInfo Button */
                HashMap<String, String> inputMap = new HashMap<>();
                // The tracking URL goes to the server, while the click-through URL is handed to
                // the host with the CLICK event.
                inputMap.put("url", TRACKING_CLICKTRACKING);
                HttpRequest httpRequest = new HttpRequest();
                httpRequest.execute(inputMap);

                videoAdCallback.adsCallback(AdConstants.Event.CLICK, TRACKING_CLICKTHROUGH, slot);
            }
        });

        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Milliseconds become whole seconds, so 30500 ms gives 30.
                finalTime = video.getDuration() / 1000;

                // Starts the update loop 10 ms after preparation.
                updateHandler.postDelayed(updateVideoTime, 10);
                AdLog.i(TAG, "onPrepared: 비디오 로딩 완료...");
            }
        });

        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // COMPLETE is reported and tracked before the player is hidden and the loop is
                // stopped.
                videoAdCallback.adsCallback(AdConstants.Event.COMPLETE, "", slot);

                Map trackingMap = new HashMap<>();
                trackingMap.put("url", TRACKING_COMPLETE);
                HttpRequest sendTrack = new HttpRequest();
                sendTrack.execute(trackingMap);

                videocontainer.setVisibility(View.GONE);
                video.setVisibility(View.GONE);
                updateHandler.removeCallbacks(updateVideoTime);
            }
        });

        // Children added later draw on top, so skipBtn sits above skippable, with which it shares
        // the bottom-right corner.
        videocontainer.addView(video);
        videocontainer.addView(adInfo);
        videocontainer.addView(skippable);
        videocontainer.addView(progressBar);
        videocontainer.addView(skipBtn);

        videocontainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdLog.i(TAG, "onClick: 클릭! isPlaying?? === " + isPlaying);
                // A tap anywhere else on the container toggles pause and resume, and isPlaying
                // flips to match.
                if (isPlaying) {
                    video.pause();
                } else {
                    video.start();
                }
                isPlaying = !isPlaying;
            }
        });

        return videocontainer;
    }

    /**
     * Sends the start tracking hit on every call, so calling it twice reports start twice.
     */
    public void playVideo() {
        video.start();
        isPlaying = true;

        Map trackingMap = new HashMap<>();
        trackingMap.put("url", TRACKING_START);
        HttpRequest sendTrack = new HttpRequest();
        sendTrack.execute(trackingMap);
    }

    void init() throws IOException {
        Map stringMap = new HashMap<>();
        stringMap.put("url", url);
        try {
            AsyncTask task = request.execute(stringMap);
            Map resultMap = (Map) task.get();
            // The reply's "script" entry holds the VAST XML text.
            Document mainDoc = XmlTools.stringToDocument(resultMap.get("script").toString());

            VASTModel vastModel = new VASTModel(mainDoc);
            // Only the first media file is played.
            VIDEO_URL = String.valueOf(vastModel.getMediaFiles().get(0).getValue());

            String[] offset = vastModel.getSkipOffset().split(":");
            // The "HH:MM:SS(.mmm)" offset becomes seconds, so "00:00:05.500" gives 0 + 0 + 5 = 5;
            // the fraction is truncated.
            SKIP_OFFSET = Integer.parseInt(offset[0]) * 3600 + Integer.parseInt(offset[1]) * 60 + (int) Double.parseDouble(offset[2]);

            TRACKING_CLICKTHROUGH = String.valueOf(vastModel.getVideoClicks().getClickThrough().toString());
            TRACKING_CLICKTRACKING = String.valueOf(vastModel.getVideoClicks().getClickTracking().toString());

            HashMap<TRACKING_EVENTS_TYPE, List<String>> temp = vastModel.getTrackingUrls();
            // Only the first URL of each event is kept. The start, quartile and complete lists are
            // read without a null check, while skip is optional and leaves TRACKING_SKIP empty
            // when absent.
            TRACKING_START = temp.get(TRACKING_EVENTS_TYPE.start).get(0);
            TRACKING_FIRST = temp.get(TRACKING_EVENTS_TYPE.firstQuartile).get(0);
            TRACKING_MIDPOINT = temp.get(TRACKING_EVENTS_TYPE.midpoint).get(0);
            TRACKING_THIRDQUARTILE = temp.get(TRACKING_EVENTS_TYPE.thirdQuartile).get(0);
            TRACKING_COMPLETE = temp.get(TRACKING_EVENTS_TYPE.complete).get(0);
            List<String> skipUrls = temp.get(TRACKING_EVENTS_TYPE.skip);
            if (skipUrls != null && !skipUrls.isEmpty()) {
                TRACKING_SKIP = skipUrls.get(0);
            }

        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
    }

    // UI Thread Update
    private Runnable updateVideoTime = new Runnable() {
        @Override
        public void run() {
            // Playback position in whole seconds, compared below with second-level thresholds.
            int fluctuateTime = video.getCurrentPosition() / 1000;
            // The countdown text is swapped for the button on the tick where the position equals
            // SKIP_OFFSET exactly.
            if (SKIP_OFFSET == fluctuateTime) {
                skippable.setVisibility(View.GONE);
                skipBtn.setVisibility(View.VISIBLE);
            }
            if (fluctuateTime > 0) {
                adInfo.setVisibility(View.VISIBLE);
                // With an offset of 5 at second 2, the text reads "3 초 후 SKIP". The span colours
                // characters 0 to 2, here the digit and the space.
                String seconds = String.valueOf(SKIP_OFFSET - fluctuateTime);
                SpannableStringBuilder sp = new SpannableStringBuilder(seconds + " 초 후 SKIP");
                sp.setSpan((new ForegroundColorSpan(Color.YELLOW)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                skippable.setText(sp);
            }

            // The bar's range is the duration in seconds, so its progress advances one step per
            // second.
            progressBar.setMax(finalTime);
            progressBar.setProgress(fluctuateTime);

            // For a 30-second video, the quartile points fall at 30/4 = 7, 30/2 = 15 and 90/4 = 22
            // seconds. The isPlaying check keeps events from firing while paused.
            if (video.isPlaying() && finalTime / 4 == fluctuateTime) {
                videoAdCallback.adsCallback(AdConstants.Event.FIRSTQUARTILE, "", slot);
                Map trackingMap = new HashMap<>();
                trackingMap.put("url", TRACKING_FIRST);
                HttpRequest sendTrack = new HttpRequest();
                sendTrack.execute(trackingMap);
            }
            if (video.isPlaying() && finalTime / 2 == fluctuateTime) {
                videoAdCallback.adsCallback(AdConstants.Event.MIDPOINT, "", slot);

                Map trackingMap = new HashMap<>();
                trackingMap.put("url", TRACKING_MIDPOINT);
                HttpRequest sendTrack = new HttpRequest();
                sendTrack.execute(trackingMap);
            }
            if (video.isPlaying() && finalTime * 3 / 4 == fluctuateTime) {
                videoAdCallback.adsCallback(AdConstants.Event.THIRDQUARTILE, "", slot);

                Map trackingMap = new HashMap<>();
                trackingMap.put("url", TRACKING_THIRDQUARTILE);
                HttpRequest sendTrack = new HttpRequest();
                sendTrack.execute(trackingMap);
            }

            // Reschedules itself every second; only the removeCallbacks calls on skip and
            // completion end the loop.
            updateHandler.postDelayed(this, 1000);;
        }
    };

}
