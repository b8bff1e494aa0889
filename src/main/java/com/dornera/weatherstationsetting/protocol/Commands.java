/*
 * Builds the binary command frames sent by UdpHelper: a read request for parameter ids, a write of
 * parameter values, and a clock-set frame. Each frame starts with the same fixed header bytes. A
 * two-byte mark code at offsets 17-18 and a length field at 19-20 follow. The payload starts at
 * offset 21. A CRC16 over everything before it fills the last two bytes, high byte first.
 */
package com.dornera.weatherstationsetting.protocol;

import com.dornera.weatherstationsetting.model.DeviceParam;
import com.dornera.weatherstationsetting.model.DictManager;
import com.dornera.weatherstationsetting.utils.CRC16;
import com.dornera.weatherstationsetting.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Commands {
    /**
     * Frame layout: a 21-byte header, a 2-byte id count, 2 bytes per id, then a 2-byte CRC. For
     * example, two ids give 21+2+4+2 = 29 bytes, with a length field of 27.
     */
    public static byte[] CallParam(List<Short> ids) {
        short length = (short) ids.size();
        List<Byte> ls = new ArrayList<Byte>();
        ls.add((byte) 0x55);
        ls.add((byte) 0xAA);
        ls.add((byte) 0x20);
        ls.add((byte) 0);
        ls.add((byte) 0);
        ls.add((byte) 0);
        ls.add((byte) 0);
        ls.add((byte) 0);
        ls.add((byte) 0);
        ls.add((byte) 0);
        ls.add((byte) 0);
        ls.add((byte) 0);
        ls.add((byte) 0);
        ls.add((byte) 0);
        ls.add((byte) 0);
        ls.add((byte) 0);
        ls.add((byte) 0);
        // Offsets 17-18 carry mark code 1, the value Resolver maps back to ReadParamAck.
        ls.add((byte) 1);
        ls.add((byte) 0);
        // Placeholder bytes at offsets 19-20, overwritten below once the final size is known.
        ls.add((byte) 62);
        ls.add((byte) 0);

        byte[] temp = Utils.getBytes(length);
        ls.add(temp[0]);
        ls.add(temp[1]);
        for (Short id : ids) {
            temp = Utils.getBytes(id);
            ls.add(temp[0]);
            ls.add(temp[1]);
        }
        ls.add((byte) 0);
        ls.add((byte) 0);

        byte[] bytes = new byte[ls.size()];
        for (int i = 0; i < ls.size(); i++) {
            bytes[i] = ls.get(i);
        }

        // The length counts every byte except the two CRC bytes.
        temp = Utils.getBytes((short) (ls.size() - 2));
        bytes[19] = temp[0];
        bytes[20] = temp[1];

        int len = bytes.length;
        // The CRC covers bytes 0 to len-3. Its high byte goes to len-2 and its low byte to len-1.
        short crc = CRC16.getCRC(bytes, len - 2);
        bytes[len - 1] = CRC16.getlo(crc);
        bytes[len - 2] = CRC16.gethi(crc);
        return bytes;
    }

    /**
     * Requests every id that DictManager reports.
     */
    public static byte[] CallParam() {
        return CallParam(DictManager.getInstance().getAllDictIds());
    }

    public static byte[] WriteParam(List<DeviceParam> ls) {
        List<Byte> list = new ArrayList<Byte>();
        list.add((byte) 0x55);// 0
        list.add((byte) 0xAA);// 1
        list.add((byte) 0x20);// 2
        list.add((byte) 0);
        list.add((byte) 0);
        list.add((byte) 0);
        list.add((byte) 0);
        list.add((byte) 0);
        list.add((byte) 0);
        list.add((byte) 0);
        list.add((byte) 0);
        list.add((byte) 0);
        list.add((byte) 0);
        list.add((byte) 0);
        list.add((byte) 0);
        list.add((byte) 0);
        list.add((byte) 0);
        // Offsets 17-18 carry mark code 2, which Resolver maps to WriteParamAck.
        list.add((byte) 2);
        list.add((byte) 0);
        list.add((byte) 0);
        list.add((byte) 0);

        byte[] f = Utils.getBytes((short) ls.size());
        list.add(f[0]);// 21
        list.add(f[1]);// 22

        for (DeviceParam p : ls) {
            // Each parameter's encoding comes from DictManager and is appended as is. A null
            // encoding adds no bytes.
            byte[] tp = DictManager.getInstance().getBytes(p);

            if (tp != null) {
                for (int i = 0; i < tp.length; i++)
                    list.add(tp[i]);
            }
        }
        list.add((byte) 0);// crc
        list.add((byte) 0);// crc

        byte[] bytes = new byte[list.size()];// 新建一个数组记为数组1
        for (int i = 0; i < list.size(); i++) {
            bytes[i] = list.get(i);// 把list中的值逐个传进之前建立的数组空间，然后就成了数组bytes
        }

        // set the length of bytes.
        byte[] t = Utils.getBytes((short) (list.size() - 2));
        bytes[19] = t[0];
        bytes[20] = t[1];

        int len = bytes.length;
        short crc = CRC16.getCRC(bytes, len - 2);
        bytes[len - 1] = CRC16.getlo(crc);
        bytes[len - 2] = CRC16.gethi(crc);
        return bytes;
    }

    /**
     * Fixed 30-byte frame with mark code 3 at offset 17 and the constant 0x07 at offset 19. The
     * year goes at 21-22, then month, day, hour, minute and second at 23-27, with the CRC at
     * 28-29.
     */
    public static byte[] timming() {
        byte[] bytes = new byte[]{(byte) 0x55, (byte) 0xAA, 0x20, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x03, 0, 0x07, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0};
        Calendar calendar = Calendar.getInstance();
        byte[] temp = Utils.shortToByteArray((short) calendar.get(Calendar.YEAR));
        // The two halves returned by shortToByteArray are written in reverse order.
        bytes[21] = temp[1];
        bytes[22] = temp[0];
        // Calendar.MONTH counts from 0, so January becomes 1. The time fields use the device's
        // default time zone, for example 14:05:09 gives bytes 14, 5 and 9.
        bytes[23] = (byte) (calendar.get(Calendar.MONTH) + 1);
        bytes[24] = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        bytes[25] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        bytes[26] = (byte) calendar.get(Calendar.MINUTE);
        bytes[27] = (byte) calendar.get(Calendar.SECOND);

        int len = bytes.length;
        short crc = CRC16.getCRC(bytes, len - 2);
        bytes[len - 2] = CRC16.gethi(crc);
        bytes[len - 1] = CRC16.getlo(crc);
        return bytes;
    }

}
