/*
 * Turns hex text into bytes, two characters per byte.
 */
package com.albevia.budiu.framework.bluetooth.util;

public class CHexConver {

    /**
     * 十六进制字符串转为字节数组，大小写均可，例如 "FD36" 或 "fd36" 得到 {0xFD,0x36}；
     * 奇数长度时最后半个字节丢弃
     *
     * @param src
     * @return
     */
    public static byte[] hexStr2Bytes(String src) {
        int len = src.length() / 2;
        byte[] ret = new byte[len];
        for (int i = 0; i < len; i++) {
            int high = Character.digit(src.charAt(i * 2), 16);
            int low = Character.digit(src.charAt(i * 2 + 1), 16);
            // The first digit fills the high nibble: 'F','D' give 15<<4|13 = 0xFD, which the cast
            // stores as -3.
            ret[i] = (byte) ((high << 4) | low);
        }
        return ret;
    }
}
