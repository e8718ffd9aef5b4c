package app;

import java.io.DataInputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The program's own settings record store. Each record holds entries of a short section, a short
 * key and a long value.
 */
public class Storage {

	public static final String NAME = "settings";

	public static void init() {
		try {
			// Creates the store if it is absent, so later opens find it.
			RecordStore.openRecordStore(NAME, true).closeRecordStore();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public static void load() {
		ConfigStore config = new ConfigStore();
		try {
			RecordStore store = RecordStore.openRecordStore(NAME, true);
			for (RecordEnumeration e = store.enumerateRecords(null, null, false); e.hasNextElement();) {
				byte record[] = e.nextRecord();
				DataInputStream in = GameManager.openDataStream(record, 0, record.length);
				// Each entry is 12 bytes (2 + 2 + 8); a trailing rest shorter than that is
				// skipped.
				while (in.available() >= 12)
					config.put(in.readShort(), in.readShort(), in.readLong());
			}
			store.closeRecordStore();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		// Set even after a failure, keeping whatever entries were read before it.
		GameManager.config = config;
	}
}
