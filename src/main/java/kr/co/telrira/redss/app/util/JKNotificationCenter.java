package kr.co.telrira.redss.app.util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * App-wide observer registry keyed by notification codes. Delivery is synchronous on the
 * sender's thread, to a copy of the observer list, so an observer may remove itself (or others)
 * while it is being told.
 */
public class JKNotificationCenter {

	public interface JKNotificationObserver {
		void onNotification(int notificationCode, Object sender, HashMap<String, Object> notificationData);
	}

	private static JKNotificationCenter sInstance;

	private final HashMap<Integer, ArrayList<JKNotificationObserver>> mObservers = new HashMap<Integer, ArrayList<JKNotificationObserver>>();

	public static synchronized JKNotificationCenter getInstance() {
		if (sInstance == null) {
			sInstance = new JKNotificationCenter();
		}
		return sInstance;
	}

	/**
	 * Adding the same observer twice for one code registers it once.
	 */
	public synchronized void addObserver(int notificationCode, JKNotificationObserver observer) {
		if (observer == null) {
			return;
		}
		ArrayList<JKNotificationObserver> list = mObservers.get(notificationCode);
		if (list == null) {
			list = new ArrayList<JKNotificationObserver>();
			mObservers.put(notificationCode, list);
		}
		if (!list.contains(observer)) {
			list.add(observer);
		}
	}

	/**
	 * Removes the observer from every code.
	 */
	public synchronized void removeObserver(JKNotificationObserver observer) {
		if (observer == null) {
			return;
		}
		for (ArrayList<JKNotificationObserver> list : mObservers.values()) {
			list.remove(observer);
		}
	}

	public void sendNotification(int notificationCode, Object sender, HashMap<String, Object> notificationData) {
		ArrayList<JKNotificationObserver> targets;
		synchronized (this) {
			ArrayList<JKNotificationObserver> list = mObservers.get(notificationCode);
			if (list == null || list.isEmpty()) {
				return;
			}
			targets = new ArrayList<JKNotificationObserver>(list);
		}

		for (JKNotificationObserver observer : targets) {
			// skip observers that an earlier one removed during this delivery
			synchronized (this) {
				ArrayList<JKNotificationObserver> list = mObservers.get(notificationCode);
				if (list == null || !list.contains(observer)) {
					continue;
				}
			}
			observer.onNotification(notificationCode, sender, notificationData);
		}
	}
}
