/*
 * Computes the check bytes the frames carry: getCRC runs over the first length bytes only, and
 * gethi and getlo split the result so the high byte can be written first.
 */
package com.dornera.weatherstationsetting.utils;

/**
 * CRC-16/MODBUS (polynomial 0xA001 reflected, start 0xFFFF) over the frames.
 */
public class CRC16 {

    public static short getCRC(byte[] bytes, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= bytes[i] & 0xff;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        return (short) crc;
    }

    public static byte gethi(short crc) {
        return (byte) (crc >> 8);
    }

    public static byte getlo(short crc) {
        return (byte) crc;
    }
}
