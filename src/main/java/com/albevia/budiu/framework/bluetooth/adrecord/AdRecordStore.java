package com.albevia.budiu.framework.bluetooth.adrecord;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The AD records of one scan record, one per AD type (a later record of the same type replaces an
 * earlier one). Parsing stops at the first zero length byte, which starts the zero padding.
 */
public class AdRecordStore {

	private final SparseArray<AdRecord> mAdRecords;

	public AdRecordStore(byte[] scanRecord) {
		mAdRecords = new SparseArray<AdRecord>();
		if (scanRecord == null) {
			return;
		}
		int index = 0;
		while (index < scanRecord.length) {
			int length = scanRecord[index++] & 0xFF;
			// the length byte counts the type byte and the payload
			if (length == 0 || index + length > scanRecord.length) {
				break;
			}
			int type = scanRecord[index] & 0xFF;
			byte[] data = Arrays.copyOfRange(scanRecord, index + 1, index + length);
			mAdRecords.put(type, new AdRecord(type, data));
			index += length;
		}
	}

	public Collection<AdRecord> getRecordsAsCollection() {
		List<AdRecord> list = new ArrayList<AdRecord>();
		for (int i = 0; i < mAdRecords.size(); i++) {
			list.add(mAdRecords.valueAt(i));
		}
		return list;
	}
}
