/*
 * Stores named records in the device record store across two stores. One store holds the payloads,
 * and the other holds title entries of the form store~name~id that map a name to its payload's
 * record id. Every load and save first looks the name up through findRecordId, and each store is
 * opened and closed within a single operation. Failures are swallowed: loads then return null and
 * saves stop silently.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RecordStorage {

	/**
	 * Both stores are opened with create enabled, so the first access creates them.
	 */
	private String dataStoreName = "lq_3dvr46_db";
	private String titleStoreName = "lq_3dvr46_title";

	private static RecordStorage instance = new RecordStorage();

	private RecordStorage() {
	}

	public static RecordStorage getInstance() {
		return instance;
	}

	private static String buildTitleEntry(String titleStoreName, String name, int id) {
		return "" + titleStoreName + "~" + name + "~" + id;
	}

	/**
	 * Takes the text between the first and second '~', so "store~score~3" gives "score"; a name
	 * that contains '~' is cut at that character and so never matches.
	 */
	private static String extractName(String entry) {
		int nameStartIndex = entry.indexOf('~') + 1;
		int nameEndIndex = entry.indexOf('~', nameStartIndex);

		return entry.substring(nameStartIndex, nameEndIndex);
	}

	private static int extractId(String entry) {
		// The id follows the last '~', so "store~score~3" gives 3.
		int idStartIndex = entry.lastIndexOf('~') + 1;
		int idEndIndex = entry.length();

		return Integer.parseInt(entry.substring(idStartIndex, idEndIndex));
	}

	/**
	 * Returns null when the name has no title entry or the read fails.
	 */
	public final byte[] loadBytes(String name) {
		RecordStore rs;

		byte[] data = null;

		int id = findRecordId(name);
		rs = null;

		try {
			if (id != -1) {
				rs = RecordStore.openRecordStore(dataStoreName, true);
				data = rs.getRecord(id);
			}
		} catch (Exception e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}

		return data;
	}

	public final int[] loadInts(String name) {
		RecordStore rs;

		byte[] data = null;

		int id = findRecordId(name);
		rs = null;

		try {
			if (id != -1) {
				rs = RecordStore.openRecordStore(dataStoreName, true);
				data = rs.getRecord(id);
			}
		} catch (Exception e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}

		int[] values = null;
		if (data != null) {
			// Each int is four big-endian bytes, and trailing bytes beyond a multiple of four are
			// ignored; for example, 00 00 01 02 gives 258.
			values = new int[data.length / 4];
			for (int i = 0; i < values.length; i++) {
				values[i] = ((data[i * 4 + 0]) << 24 | (data[i * 4 + 1] & 0xff) << 16
						| (data[i * 4 + 2] & 0xff) << 8 | (data[i * 4 + 3] & 0xff));
			}
		}

		return values;
	}

	public final void saveInts(String name, int[] values) {
		RecordStore rs = null;

		int id = findRecordId(name);

		boolean recordExists = false;

		// Uses the big-endian encoding that loadInts reverses, so 258 becomes 00 00 01 02.
		byte[] data = new byte[values.length * 4];
		for (int i = 0; i < values.length; i++) {
			data[i * 4 + 0] = (byte)((values[i] >> 24) & 0xff);
			data[i * 4 + 1] = (byte)((values[i] >> 16) & 0xff);
			data[i * 4 + 2] = (byte)((values[i] >> 8) & 0xff);
			data[i * 4 + 3] = (byte)(values[i] & 0xff);
		}

		try {
			rs = RecordStore.openRecordStore(dataStoreName, true);

			// Without a title entry a new payload record is added, and its new id is kept for the
			// title entry.
			if (id == -1) {
				id = rs.addRecord(data, 0, data.length);
			} else {
				recordExists = true;
				rs.setRecord(id, data, 0, data.length);
			}
		} catch (Exception e) {
			// The data was not written: no title entry is made for it.
			return;
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}

		try {
			rs = RecordStore.openRecordStore(titleStoreName, true);
			final byte[] entry = buildTitleEntry(titleStoreName, name, id).getBytes();
			// An update overwrites the title record whose id equals the payload id, while a new
			// save appends a title entry that carries the payload id.
			if (recordExists) {
				rs.setRecord(id, entry, 0, entry.length);
			} else {
				rs.addRecord(entry, 0, entry.length);
			}
		} catch (Exception e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}
	}

	private int findRecordId(String title) {
		RecordStore rs;
		rs = null;

		try {
			rs = RecordStore.openRecordStore(titleStoreName, true);
			// Entries are scanned in enumeration order and the first matching name wins; -1 is
			// returned when nothing matches or the store cannot be read.
			RecordEnumeration re = rs.enumerateRecords(null, null, true);
			while (re.hasNextElement()) {
				String entry = new String(rs.getRecord(re.nextRecordId()));

				String name = extractName(entry);
				if (name.equals(title)) {
					return extractId(entry);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}

		return -1;
	}

	/**
	 * Performs the same two-step write as saveInts, storing the bytes as given.
	 */
	public final void saveBytes(String name, byte[] data) {
		RecordStore rs = null;

		int id = findRecordId(name);

		boolean recordExists = false;

		try {
			rs = RecordStore.openRecordStore(dataStoreName, true);

			if (id == -1) {
				id = rs.addRecord(data, 0, data.length);
			} else {
				recordExists = true;
				rs.setRecord(id, data, 0, data.length);
			}
		} catch (Exception e) {
			// The data was not written: no title entry is made for it.
			return;
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}

		try {
			rs = RecordStore.openRecordStore(titleStoreName, true);
			final byte[] entry = buildTitleEntry(titleStoreName, name, id).getBytes();
			if (recordExists) {
				rs.setRecord(id, entry, 0, entry.length);
			} else {
				rs.addRecord(entry, 0, entry.length);
			}
		} catch (Exception e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}
	}

}
