package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * A record store holding records 1..n. A record counts as present once it has been written
 * (records not yet written are kept empty).
 */
public final class SaveStore {

	private final String name;

	public SaveStore(String name, int n) {
		this.name = name;
		try {
			RecordStore rs = RecordStore.openRecordStore(name, true);
			while (rs.getNextRecordID() <= n)
				rs.addRecord(null, 0, 0);
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}

	public final boolean hasRecord(int id) {
		byte[] d = readRecord(id);
		return d != null && d.length > 0;
	}

	/** Record id, or null when it cannot be read. */
	public final byte[] readRecord(int id) {
		try {
			RecordStore rs = RecordStore.openRecordStore(name, true);
			try {
				return rs.getRecord(id);
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/** Creates or replaces record id. */
	public final void writeRecord(byte[] data, int id) {
		try {
			RecordStore rs = RecordStore.openRecordStore(name, true);
			try {
				while (rs.getNextRecordID() <= id)
					rs.addRecord(null, 0, 0);
				rs.setRecord(id, data, 0, data.length);
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}
}
