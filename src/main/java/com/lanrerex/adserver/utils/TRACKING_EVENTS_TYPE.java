/*
 * VAST tracking event names used as keys of the tracking-URL map; AdVideoPlayer reads start, the
 * three quartile points, complete and skip.
 */
package com.lanrerex.adserver.utils;

public enum TRACKING_EVENTS_TYPE {
    // INLINE이벤트 세트
    creativeView,
    start,
    midpoint,
    firstQuartile,
    thirdQuartile,
    complete,

    // skip
    skip,

    // mute/unmute
    mute,
    unmute,

    // pause/resume(playing)
    pause,
    rewind,
    resume,

    // fullscreen/expand/collapse
    fullscreen,
    expand,
    collapse,

    // acceptInvitation
    acceptInvitation,
    close
}
