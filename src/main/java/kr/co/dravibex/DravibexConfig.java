package kr.co.dravibex;

public class DravibexConfig {

    /**
     * Requests test ads (ad mode 1) instead of the SDK's default mode.
     */
    public boolean testMode = false;

    public enum DravibexType {
        ICON, BANNER, INTERSTITIAL, INTRO, HOME_SECTION, VIRTUAL
    }

    /**
     * ALL shows every menu button, CLOSE_EXCEPT hides close, CLOSE_ONLY hides replay and sound, DISABLE hides the menu.
     */
    public enum MenuState {
        ALL, CLOSE_EXCEPT, CLOSE_ONLY, DISABLE
    }
}
