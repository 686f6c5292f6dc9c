package com.albevia.budiu.framework.map;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcel helpers that carry null: every value but a boolean is written after a presence byte
 * (0 null, 1 present), and each read takes the same shape back.
 */
public class ParcelableUtils {

	public static void write(Parcel dest, boolean value) {
		dest.writeByte((byte) (value ? 1 : 0));
	}

	public static boolean readBoolean(Parcel in) {
		return in.readByte() != 0;
	}

	public static void write(Parcel dest, String value) {
		dest.writeByte((byte) (value == null ? 0 : 1));
		if (value != null) {
			dest.writeString(value);
		}
	}

	public static String readString(Parcel in) {
		return in.readByte() == 0 ? null : in.readString();
	}

	/**
	 * The value's class is written with it, so readParcelable needs none.
	 *
	 * @param flags -1 when value is null, else the value's describeContents()
	 */
	public static void write(Parcel dest, Parcelable value, int flags) {
		dest.writeByte((byte) (value == null ? 0 : 1));
		if (value != null) {
			dest.writeParcelable(value, Math.max(flags, 0));
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends Parcelable> T readParcelable(Parcel in) {
		if (in.readByte() == 0) {
			return null;
		}
		T value = (T) in.readParcelable(ParcelableUtils.class.getClassLoader());
		// A bundle's own values (e.g. a FenceInfo) are read later, with the app's class loader.
		if (value instanceof Bundle) {
			((Bundle) value).setClassLoader(ParcelableUtils.class.getClassLoader());
		}
		return value;
	}

	/**
	 * @param flags -1 when the list is null or empty, else its first item's describeContents()
	 */
	public static void write(Parcel dest, List<? extends Parcelable> values, int flags) {
		dest.writeByte((byte) (values == null ? 0 : 1));
		if (values != null) {
			dest.writeInt(values.size());
			for (Parcelable value : values) {
				write(dest, value, flags);
			}
		}
	}

	public static <T extends Parcelable> List<T> readParcelableList(Parcel in) {
		if (in.readByte() == 0) {
			return null;
		}
		int size = in.readInt();
		List<T> list = new ArrayList<T>(size);
		for (int i = 0; i < size; i++) {
			T value = readParcelable(in);
			list.add(value);
		}
		return list;
	}
}
