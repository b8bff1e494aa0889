/*
 * Turns a received datagram into an ack object, choosing the type from the mark code at offsets
 * 17-18.
 */
package com.dornera.weatherstationsetting.protocol;

import com.dornera.weatherstationsetting.utils.Utils;

public class Resolver {

    public static IAckData Convert(byte[] bytes) {
        try {
            // 第17字节
            byte markCodeLow = bytes[17];
            // 第18字节
            byte markCodeHigh = bytes[18];
            // Byte 17 comes first in the two-byte array handed to getShort.
            short markCode=Utils.getShort(new byte[]{markCodeLow,markCodeHigh}, 0);

            if (markCode == 1) {
                // 读参数
                return new ReadParamAck(markCode, bytes);
            } else if (markCode == 2) {
                // 写参数
                return new WriteParamAck(markCode);

            } else if (markCode == 3) {
                // 时钟
                return new TimingAck(markCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for unknown mark codes, and when parsing throws, for example on a buffer shorter
        // than 19 bytes.
        return null;
    }

}
