/*
 * Smooths a stream of RSSI readings over a sliding window of at most 15 values, and getRssi
 * returns the smoothed value as each reading arrives. Until the window is full it returns the
 * plain mean. After that it drops the oldest reading and returns the mean without one highest and
 * one lowest value. The window can be carried through a Parcel, and clear and getRssi synchronize
 * on the lock object.
 */
package com.albevia.budiu.framework.bluetooth.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Rssi 信号平滑过滤
 */
public class RssiFilter implements Parcelable {
    private ArrayList<Integer> mRssiList = new ArrayList<Integer>();

    public static final int MAXSIZE = 15;

    // Object lock.
    private Integer lock = new Integer(0);

    public RssiFilter() {
    }

    /**
     * Restore a RssiFilter
     * 
     * @param in Parcel
     */
    public RssiFilter(Parcel in) {
        lock = in.readInt();
        mRssiList = (ArrayList<Integer>) in.readSerializable();
    }

    /**
     * clear data
     */
    public void clear() {
        synchronized (lock) {
            mRssiList.clear();
        }
    }

    /**
     * 平滑Rssi记录
     * 
     * @param value
     * @return
     */
    public int getRssi(int value) {
        synchronized (lock) {
            int result = 0;
            // While fewer than 15 values are held, the new one is added and all are averaged; for
            // example -60, -70 and -65 give -195 / 3 = -65. The 15th reading also lands here and
            // fills the window.
            if (mRssiList.size() < MAXSIZE) {
                mRssiList.add(value);
                for (int i : mRssiList) {
                    result += i;
                }
                result = result / mRssiList.size();
            } else {
                // From the 16th reading on, removing the oldest before adding keeps the window at
                // exactly 15.
                mRssiList.remove(0);
                mRssiList.add(value);

                int sum = 0;
                // 以首个值作为最大最小值的起点，去掉一个最大值和一个最小值后求平均
                int min = mRssiList.get(0);
                int max = min;
                for (int i : mRssiList) {
                    sum += i;
                    if (i > max) {
                        max = i;
                    } else if (i < min) {
                        min = i;
                    }
                }
                // Dividing by 15 - 2 = 13 matches the values left after dropping max and min; for
                // example sum -900, max -40 and min -80 give (-900 + 120) / 13 = -60, and integer
                // division truncates toward zero.
                result = (sum - (max + min)) / (MAXSIZE - 2);
            }
            return result;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The lock's value is written first and the list second, as a Serializable; the Parcel
        // constructor reads them back in the same order.
        out.writeInt(lock);
        out.writeSerializable(mRssiList);
    }

    public static final Parcelable.Creator<RssiFilter> CREATOR = new Parcelable.Creator<RssiFilter>() {
        @Override
        public RssiFilter createFromParcel(Parcel in) {
            return new RssiFilter(in);
        }

        @Override
        public RssiFilter[] newArray(int size) {
            return new RssiFilter[size];
        }
    };
}
