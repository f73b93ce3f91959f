/*
 * Base fragment with an empty releaseResource hook for subclasses.
 */
package kr.co.telrira.redss.app.core;

import android.support.v4.app.Fragment;

public class KBOFragment extends Fragment {
	public void releaseResource() {
	}
}
