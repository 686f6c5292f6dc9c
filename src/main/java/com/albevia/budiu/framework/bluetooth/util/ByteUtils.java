/*
 * Formats byte arrays as uppercase hex text and reads big-endian unsigned integers from bytes.
 * Every method is static and works on its argument alone.
 */
package com.albevia.budiu.framework.bluetooth.util;

import java.nio.ByteBuffer;

public class ByteUtils {
    /**
     * Indexed by a nibble from 0 to 15, this gives that nibble's hex digit.
     */
    private static final String HEXES = "0123456789ABCDEF";

    /**
     * 字节数组转为 "[01, FF]" 形式，仅用于日志
     *
     * @param array
     * @return
     */
    public static String byteArrayToHexString(byte[] array) {
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        // A null array gives "[]".
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                // Masking with 0xF0 before the shift keeps the sign of a negative byte out, so
                // 0xFF gives index 15, not -1.
                sb.append(HEXES.charAt((array[i] & 0xF0) >> 4));
                sb.append(HEXES.charAt(array[i] & 0x0F));
            }
        }
        sb.append(']');
        return sb.toString();
    }

    /**
     * 字节数组转为连续的大写十六进制字符串，例如 {0xFF,0x46,0x11} 得到 "FF4611"；null 得到 ""
     *
     * @param array
     * @return
     */
    public static String byteArrayToString(byte[] array) {
        StringBuilder sb = new StringBuilder();
        if (array != null) {
            for (byte b : array) {
                sb.append(HEXES.charAt((b & 0xF0) >> 4));
                sb.append(HEXES.charAt(b & 0x0F));
            }
        }
        return sb.toString();
    }

    /**
     * 前两个字节按大端转为整数，例如 {0xE7,0xFE} 得到 0xE7FE
     *
     * @param input
     * @return
     */
    public static int getIntFrom2ByteArray(byte[] input) {
        // Filling the two high bytes with zero makes the result unsigned: {0xE7,0xFE} gives
        // 0x0000E7FE = 59390. The input needs at least two bytes, and any bytes after the second
        // are ignored.
        byte[] result = new byte[4];
        result[0] = 0;
        result[1] = 0;
        result[2] = input[0];
        result[3] = input[1];
        return getIntFromByteArray(result);
    }

    /**
     * 四个字节按大端转为整数
     *
     * @param bytes
     * @return
     */
    public static int getIntFromByteArray(byte[] bytes) {
        // ByteBuffer reads big-endian by default. Only the first four bytes are used, and fewer
        // than four throw BufferUnderflowException.
        return ByteBuffer.wrap(bytes).getInt();
    }

    /**
     * 无符号字节 0..255
     *
     * @param bite
     * @return
     */
    public static int getIntFromByte(byte bite) {
        // The mask drops the sign, so the byte -1 gives 255.
        return bite & 0xFF;
    }
}
