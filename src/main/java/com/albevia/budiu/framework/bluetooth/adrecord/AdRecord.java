package com.albevia.budiu.framework.bluetooth.adrecord;

/**
 * One AD structure of an advertisement: its AD type and its payload, without the length and type
 * bytes. Type 2 is the incomplete list of 16-bit service UUIDs.
 */
public final class AdRecord {

	private final int mType;
	private final byte[] mData;

	public AdRecord(int type, byte[] data) {
		mType = type;
		mData = data;
	}

	public int getType() {
		return mType;
	}

	public byte[] getData() {
		return mData;
	}
}
