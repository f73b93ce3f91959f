/*
 * Lets one piece of code mark an integer key busy and another run a callback once that key is
 * released or a time limit passes. A process-wide singleton maps each active key to a one-element
 * boolean array used as both lock and released flag; active registers it, release sets the flag,
 * wakes a waiter and drops the key, and wait blocks a worker thread on it.
 */
package kr.co.telrira.redss.app.util;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class JKSynchronizer {
	private static volatile JKSynchronizer _instace = null;
	private HashMap<Integer, Object> mMap = new HashMap<Integer, Object>();
	
	public interface OnNotifyInterface {
		public void onNotify();
	}
	
	private JKSynchronizer() {
		
	}
	
	public static JKSynchronizer getInstance() {
		if (_instace == null) {
			synchronized(JKSynchronizer.class) {
				if (_instace == null) {
					_instace = new JKSynchronizer();
				}
			}
		}
		
		return _instace;
	}
	
	public synchronized boolean checkActive(Integer key) {
		return mMap.containsKey(key);
	}
	
	/**
	 * Releasing first wakes any waiter of an earlier activation before the new flag replaces it.
	 */
	public synchronized void active(Integer key) {
		release(key);
		mMap.put(key, new boolean[1]);
	}
	
	public synchronized void release(Integer key) {
		if (mMap.containsKey(key)) {
			Object obj = mMap.get(key);
			synchronized (obj) {
				((boolean[]) obj)[0] = true;
				obj.notify();
			}
			mMap.remove(key);
		}
	}
	
	public synchronized void wait(final Integer key, final long millis, final OnNotifyInterface notify) {
		Handler aHandler = null;
		// A handler is captured only on the main thread, so the callback is posted back there;
		// from other threads it runs on the worker or directly on the caller.
		if (Looper.getMainLooper() == Looper.myLooper()) {
			aHandler = new Handler();
		}
		final Handler handler = aHandler;
		
		if (mMap.containsKey(key)) {
			final Object obj = mMap.get(key);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						synchronized (obj) {
							// The flag catches a release that came before this thread took the
							// lock, which a bare wait would miss; a millis of 0 waits until
							// release.
							if (!((boolean[]) obj)[0]) {
								obj.wait(millis);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (handler != null) {
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									if (notify != null) {
										notify.onNotify();
									}
								}
							});
						} else {
							if (notify != null) {
								notify.onNotify();
							}
						}
					}
				}
			}).start();
		} else {
			if (handler != null) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if (notify != null) {
							notify.onNotify();
						}
					}
				});
			} else {
				if (notify != null) {
					notify.onNotify();
				}
			}
		}
	}
}
