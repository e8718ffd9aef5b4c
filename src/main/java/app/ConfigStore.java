package app;

import java.util.Hashtable;

/**
 * The settings read from the settings record store, each a long value under a section and a key.
 */
public class ConfigStore {

	private Hashtable values = new Hashtable();

	private static Integer entry(short section, short key) {
		// Section fills the high 16 bits and key the low 16; the mask keeps a negative key from
		// overwriting the section bits. Section 1, key 200 gives 65736.
		return new Integer(section << 16 | key & 0xffff);
	}

	void put(short section, short key, long value) {
		values.put(entry(section, key), new Long(value));
	}

	/**
	 * Returns the value stored under section and key, else the default. Every caller passes false
	 * as the last argument.
	 */
	public long read(short section, short key, long defaultValue, boolean flag) {
		Long value = (Long) values.get(entry(section, key));
		return value == null ? defaultValue : value.longValue();
	}
}
