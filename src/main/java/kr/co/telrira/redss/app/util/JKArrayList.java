package kr.co.telrira.redss.app.util;

import java.util.ArrayList;

/**
 * A list whose elements can also be found by their hash key.
 */
public class JKArrayList<T> extends ArrayList<T> {
	private static final long serialVersionUID = -3381259541950861374L;

	public interface JKArrayListInterface {
		String getHashKey();
	}

	/**
	 * The first element whose getHashKey() equals hashKey, or null. Elements that have no hash key
	 * are skipped.
	 */
	public T get(String hashKey) {
		if (hashKey == null) {
			return null;
		}
		for (int i = 0; i < size(); i++) {
			T item = get(i);
			if (item instanceof JKArrayListInterface
					&& hashKey.equals(((JKArrayListInterface) item).getHashKey())) {
				return item;
			}
		}
		return null;
	}
}
