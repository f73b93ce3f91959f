// Stand-in for the closed mocoplex Adlib SDK (no registry serves it): no ad network, no 3D engine.
package com.mocoplex.adlib.dravibex.view;

public interface ViewOnDravibexListener {
    void onTrigger(int action, String state);
}
