/*
 * Reads a parsed VAST DOM document once, in the constructor, into media file URLs, a skip offset,
 * tracking URLs grouped by event, and the first click-through and click-tracking URLs. Each
 * section is found with getElementsByTagName over the whole document, so matching elements are
 * collected wherever they are nested. The getters return the model's own mutable list, map and
 * VideoClicks objects, not copies.
 */
package com.lanrerex.adserver.video;

import com.lanrerex.adserver.utils.TRACKING_EVENTS_TYPE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The parts of a VAST document that AdVideoPlayer plays: media files, the Linear skipoffset, Tracking events
 * and VideoClicks.
 */
public class VASTModel {

    private final List<VASTMediaFile> mediaFiles = new ArrayList<>();
    private final HashMap<TRACKING_EVENTS_TYPE, List<String>> trackingUrls = new HashMap<>();
    private final VideoClicks videoClicks = new VideoClicks();
    private String skipOffset;

    public VASTModel(Document doc) {
        NodeList nodes = doc.getElementsByTagName("MediaFile");
        for (int i = 0; i < nodes.getLength(); i++) {
            mediaFiles.add(new VASTMediaFile(text((Element) nodes.item(i))));
        }

        nodes = doc.getElementsByTagName("Linear");
        // The first Linear element that has a skipoffset attribute wins, and the loop stops as
        // soon as skipOffset is set.
        for (int i = 0; i < nodes.getLength() && skipOffset == null; i++) {
            Element linear = (Element) nodes.item(i);
            if (linear.hasAttribute("skipoffset")) skipOffset = linear.getAttribute("skipoffset").trim();
        }

        nodes = doc.getElementsByTagName("Tracking");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element tracking = (Element) nodes.item(i);
            TRACKING_EVENTS_TYPE type;
            try {
                // DOM getAttribute returns an empty string when the attribute is absent, so
                // valueOf throws and the element is skipped. Names must match a constant exactly,
                // because valueOf is case sensitive.
                type = TRACKING_EVENTS_TYPE.valueOf(tracking.getAttribute("event").trim());
            } catch (IllegalArgumentException e) {
                continue;
            }
            // Lists are created per event type on first use. URLs keep document order, and
            // duplicates are kept.
            List<String> urls = trackingUrls.get(type);
            if (urls == null) {
                urls = new ArrayList<>();
                trackingUrls.put(type, urls);
            }
            urls.add(text(tracking));
        }

        nodes = doc.getElementsByTagName("ClickThrough");
        // Only the first ClickThrough and the first ClickTracking are used. A field stays null
        // when its element is absent.
        if (nodes.getLength() > 0) videoClicks.clickThrough = text((Element) nodes.item(0));
        nodes = doc.getElementsByTagName("ClickTracking");
        if (nodes.getLength() > 0) videoClicks.clickTracking = text((Element) nodes.item(0));
    }

    /**
     * getTextContent joins all descendant text, CDATA included, and trim drops the whitespace
     * around URLs written on their own lines.
     */
    private static String text(Element element) {
        return element.getTextContent().trim();
    }

    public List<VASTMediaFile> getMediaFiles() {
        return mediaFiles;
    }

    /**
     * The skipoffset of the Linear ad as written ("HH:MM:SS"), or null when the ad is not skippable.
     */
    public String getSkipOffset() {
        return skipOffset;
    }

    /**
     * This is the live map, so a caller that changes it changes the model.
     */
    public HashMap<TRACKING_EVENTS_TYPE, List<String>> getTrackingUrls() {
        return trackingUrls;
    }

    public VideoClicks getVideoClicks() {
        return videoClicks;
    }

    public static class VASTMediaFile {
        private final String value;

        VASTMediaFile(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public static class VideoClicks {
        private String clickThrough;
        private String clickTracking;

        public String getClickThrough() {
            return clickThrough;
        }

        public String getClickTracking() {
            return clickTracking;
        }
    }
}
