package com.albevia.budiu.framework.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import com.albevia.budiu.framework.bluetooth.adrecord.AdRecordStore;
import com.albevia.budiu.framework.bluetooth.util.RssiFilter;

/**
 * A device seen by a scan: the BluetoothDevice, its scan record and AD records, the latest
 * (smoothed) RSSI with its time, and the protocol version read from the advertised service UUID.
 * It is parcelled into broadcasts, so every field travels in the parcel.
 */
public class BluetoothLeDevice implements Parcelable {

	/**
	 * RSSI measured at 1 m and the path-loss exponent of the log-distance model used by
	 * getAccuracy.
	 */
	private static final int MEASURED_POWER = -59;
	private static final double PATH_LOSS_EXPONENT = 2.0;

	private final BluetoothDevice mDevice;
	private final byte[] mScanRecord;
	private final AdRecordStore mRecordStore;
	private final RssiFilter mRssiFilter;
	private int mCurrentRssi;
	private long mCurrentTimestamp;
	private int mVersion;

	public BluetoothLeDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestamp) {
		mDevice = device;
		mScanRecord = scanRecord;
		mRecordStore = new AdRecordStore(scanRecord);
		mRssiFilter = new RssiFilter();
		updateRssiReading(timestamp, rssi);
	}

	protected BluetoothLeDevice(Parcel in) {
		mDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
		mScanRecord = in.createByteArray();
		mRecordStore = new AdRecordStore(mScanRecord);
		mRssiFilter = in.readParcelable(RssiFilter.class.getClassLoader());
		mCurrentRssi = in.readInt();
		mCurrentTimestamp = in.readLong();
		mVersion = in.readInt();
	}

	public AdRecordStore getAdRecordStore() {
		return mRecordStore;
	}

	public BluetoothDevice getDevice() {
		return mDevice;
	}

	public String getAddress() {
		return mDevice.getAddress();
	}

	public String getName() {
		return mDevice.getName();
	}

	/**
	 * The smoothed RSSI of the readings so far.
	 */
	public int getRssi() {
		return mCurrentRssi;
	}

	/**
	 * Wall-clock time of the latest reading.
	 */
	public long getTimestamp() {
		return mCurrentTimestamp;
	}

	public synchronized void updateRssiReading(long timestamp, int rssi) {
		mCurrentRssi = mRssiFilter.getRssi(rssi);
		mCurrentTimestamp = timestamp;
	}

	public int getVersion() {
		return mVersion;
	}

	public void setVersion(int version) {
		mVersion = version;
	}

	/**
	 * Estimated distance in metres from the smoothed RSSI, 10 ^ ((power at 1 m - rssi) / (10 * n)):
	 * -59 gives 1 m, -69 about 3.2 m, -79 10 m. An RSSI of 0 means no reading and gives -1.
	 */
	public double getAccuracy() {
		int rssi = mCurrentRssi;
		if (rssi == 0) {
			return -1;
		}
		return Math.pow(10, (MEASURED_POWER - rssi) / (10 * PATH_LOSS_EXPONENT));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeParcelable(mDevice, flags);
		out.writeByteArray(mScanRecord);
		out.writeParcelable(mRssiFilter, flags);
		out.writeInt(mCurrentRssi);
		out.writeLong(mCurrentTimestamp);
		out.writeInt(mVersion);
	}

	public static final Parcelable.Creator<BluetoothLeDevice> CREATOR = new Parcelable.Creator<BluetoothLeDevice>() {
		@Override
		public BluetoothLeDevice createFromParcel(Parcel in) {
			return new BluetoothLeDevice(in);
		}

		@Override
		public BluetoothLeDevice[] newArray(int size) {
			return new BluetoothLeDevice[size];
		}
	};
}
