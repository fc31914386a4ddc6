/*
 * Computes CRC-16/CCITT-FALSE over a byte array (start 0xFFFF, polynomial 0x1021, bits taken high
 * to low, no final XOR) and splits a CRC into two lowercase hex bytes.
 */
package com.ralvanix.shuipin.util;

/**
 * 循环冗余校验码
 */
public class CRC16Util {

    private static int crc16_ccitt_false(byte[] bytes, int offset, int length) {
        int crc = 0xFFFF;//16进制的4个F 相当于2进制的16个1
        int polynomial = 0x1021;//生成多项式
        for (int i = offset; i < offset + length; i++) {
            byte b = bytes[i];
            for (int j = 0; j < 8; j++) {
                boolean bit = ((b >> (7 - j) & 1) == 1);//每一个字节bit从高到低 依次取
                boolean c15 = ((crc >> 15 & 1) == 1);
                crc <<= 1;//左移一位
                if (c15 ^ bit) crc ^= polynomial;
            }
        }
        // Only bit 15 feeds back, but the int keeps the bits shifted above 16, so they are masked
        // off here.
        crc &= 0xffff;
        return crc;
    }

    /**
     * 计算crc16校验码
     */
    public static int calcCrc16(byte[] bytes) {
        return crc16_ccitt_false(bytes, 0, bytes.length);
    }

    /**
     * 获取CRC 高位在前 低位在后 并且变成二位16进制
     */
    public static String[] getCrc(int crc) {
        // For example, 0x29B1 → "29b1" → {"29", "b1"}, and %04x pads 0x5 to "0005".
        String crcString = String.format("%04x", crc);
        return new String[]{crcString.substring(0, 2), crcString.substring(2, 4)};
    }
}
