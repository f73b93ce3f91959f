/*
 * Callbacks for the success or failure of an ad request.
 */
package kr.co.dravibex;

import com.mocoplex.adlib.AdError;

public interface DravibexAdListener {

    void onReceiveAd();

    void onFailedToReceiveAd(AdError error);
}
