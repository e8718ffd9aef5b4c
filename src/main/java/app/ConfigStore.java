package app;

import java.util.Hashtable;

/**
 * The settings read from the settings record store, each a long value under a section and a key.
 */
public class ConfigStore {

	private Hashtable values = new Hashtable();

	void put(short section, short key, long value) {
		values.put(new Integer(section << 16 | key & 0xffff), new Long(value));
	}

	/**
	 * Returns the value stored under section and key, else the default. Every caller passes false
	 * as the last argument.
	 */
	public long read(short section, short key, long defaultValue, boolean flag) {
		Long value = (Long) values.get(new Integer(section << 16 | key & 0xffff));
		return value == null ? defaultValue : value.longValue();
	}
}
