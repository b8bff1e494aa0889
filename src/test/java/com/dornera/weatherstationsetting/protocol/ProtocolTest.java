/*
 * Checks frame building and parsing without a network. Commands builds frames, Resolver picks the
 * reply type by mark code, and DictManager turns DeviceParams into bytes and back. The layout
 * asserted throughout is 55 AA in bytes 0 and 1, the mark code at 17, a length field at 19, the
 * entry count at 21 and entries from 23. A CRC over all but the last two bytes ends the frame,
 * high byte first.
 */
package com.dornera.weatherstationsetting.protocol;

import static org.junit.Assert.*;

import com.dornera.weatherstationsetting.model.DeviceParam;
import com.dornera.weatherstationsetting.model.DictManager;
import com.dornera.weatherstationsetting.utils.CRC16;
import com.dornera.weatherstationsetting.utils.Utils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class ProtocolTest {

    private static DeviceParam param(int id, String value) {
        // The table entry is cloned so that setting the value leaves DictManager's own entry
        // unchanged for other tests.
        DeviceParam param = DictManager.getInstance().getDeviceParam(id).clone();
        param.setValue(value);
        return param;
    }

    /** Checks the mark code, the length field and the CRC (high byte first) of a frame. */
    private static void assertFrame(byte[] frame, int markCode) {
        assertEquals(0x55, frame[0] & 0xff);
        assertEquals(0xAA, frame[1] & 0xff);
        // getShort reads low byte first, so byte 17 holds the mark code and byte 18 its high byte.
        assertEquals(markCode, Utils.getShort(frame, 17));
        short crc = CRC16.getCRC(frame, frame.length - 2);
        assertEquals(CRC16.gethi(crc), frame[frame.length - 2]);
        assertEquals(CRC16.getlo(crc), frame[frame.length - 1]);
    }

    @Test
    public void crcIsModbus() {
        // Only the first nine bytes count, so the trailing "xx" shows that length is honoured;
        // 0x4B37 is the known CRC-16/MODBUS check value for "123456789".
        assertEquals((short) 0x4B37, CRC16.getCRC("123456789xx".getBytes(), 9));
    }

    @Test
    public void callParamListsTheIdsLowByteFirst() {
        byte[] frame = Commands.CallParam(Arrays.asList((short) 2001, (short) 2029));
        // 29 bytes are the 23 header bytes, two ids of two bytes each, and the two CRC bytes; the
        // field at 19 holds 27, the length without the CRC.
        assertEquals(29, frame.length);
        assertFrame(frame, 1);
        assertEquals(27, Utils.getShort(frame, 19));
        assertEquals(2, Utils.getShort(frame, 21));
        // 2001 is 0x07D1 and 2029 is 0x07ED, each written low byte first.
        assertArrayEquals(new byte[]{(byte) 0xD1, 0x07, (byte) 0xED, 0x07}, Arrays.copyOfRange(frame, 23, 27));
    }

    @Test
    public void writeParamCarriesEachEntryAsDictManagerEncodesIt() {
        DeviceParam interval = param(2024, "45");
        DeviceParam address = param(2029, "12345678");
        byte[] frame = Commands.WriteParam(Arrays.asList(interval, address));
        assertFrame(frame, 2);
        assertEquals(frame.length - 2, Utils.getShort(frame, 19));
        assertEquals(2, Utils.getShort(frame, 21));
        // An entry is the id low byte first, one length byte, then the data; the address entry
        // below shows ED 07, then 4, then four bytes.
        byte[] first = DictManager.getInstance().getBytes(interval);
        byte[] second = DictManager.getInstance().getBytes(address);
        // Entries follow one another from byte 23 in list order, with nothing between them and the
        // CRC.
        assertArrayEquals(first, Arrays.copyOfRange(frame, 23, 23 + first.length));
        assertArrayEquals(second, Arrays.copyOfRange(frame, 23 + first.length, frame.length - 2));
        // the terminal address goes out with its byte order reversed
        assertArrayEquals(new byte[]{(byte) 0xED, 0x07, 4, 0x78, 0x56, 0x34, 0x12}, second);
    }

    @Test
    public void timmingCarriesTheDateYearLowByteFirst() {
        Calendar now = Calendar.getInstance();
        byte[] frame = Commands.timming();
        // 30 bytes: byte 19 holds 7, the count of date bytes in 21 to 27, which are the year low
        // byte first, then month, day, hour, minute and second, then two CRC bytes.
        assertEquals(30, frame.length);
        assertFrame(frame, 3);
        assertEquals(7, frame[19]);
        assertEquals(now.get(Calendar.YEAR), Utils.getShort(frame, 21));
        // Calendar months count from 0, so the month in the frame is one higher.
        assertEquals(now.get(Calendar.MONTH) + 1, frame[23]);
        assertEquals(now.get(Calendar.DAY_OF_MONTH), frame[24]);
    }

    @Test
    public void resolverChoosesTheAckByMarkCode() {
        // An empty write frame is the smallest full frame; only byte 17 is changed, since the high
        // byte of each mark code is 0, and the CRC stays as built.
        byte[] frame = Commands.WriteParam(new ArrayList<DeviceParam>());
        assertTrue(Resolver.Convert(frame) instanceof WriteParamAck);
        frame[17] = 1;
        assertTrue(Resolver.Convert(frame) instanceof ReadParamAck);
        frame[17] = 3;
        assertTrue(Resolver.Convert(frame) instanceof TimingAck);
        frame[17] = 4;
        // Mark code 4 has no reply type, and a 10-byte frame is too short to reach byte 17; both
        // give null.
        assertNull(Resolver.Convert(frame));
        assertNull(Resolver.Convert(new byte[10]));
    }

    @Test
    public void everyTypeRoundTrips() {
        // The values cover one byte (200), more than two bytes (70000), a short's sign bit
        // (40000), a fraction, text and the reversed address.
        List<DeviceParam> sent = Arrays.asList(param(2002, "200"), param(2001, "300"),
                param(2034, "70000"), param(2003, "1.5"), param(2000, "扬尘在线监测"),
                param(2029, "12345678"), param(2024, "40000"));
        // a one-byte type goes out as one byte
        assertArrayEquals(new byte[]{(byte) 0xD2, 0x07, 1, (byte) 200}, DictManager.getInstance().getBytes(sent.get(0)));
        // The frame goes back through getParameters, the same path the device takes for mark code
        // 2; each value must come back as the same string.
        List<DeviceParam> read = DictManager.getInstance().getParameters(Commands.WriteParam(sent));
        assertEquals(sent.size(), read.size());
        for (int i = 0; i < sent.size(); i++) {
            assertEquals(sent.get(i).getId(), read.get(i).getId());
            assertEquals(sent.get(i).getValue(), read.get(i).getValue());
        }
    }

    @Test
    public void unknownIdsAreSkippedAndACutFrameKeepsWhatWasRead() {
        byte[] known = DictManager.getInstance().getBytes(param(2001, "300"));
        // 23 header bytes, an entry for id 1999 (CF 07) with length 1 and data 9, the known entry,
        // and two CRC bytes left at zero; byte 21 sets the count to 2.
        byte[] frame = new byte[23 + 4 + known.length + 2];
        frame[21] = 2;
        System.arraycopy(new byte[]{(byte) 0xCF, 0x07, 1, 9}, 0, frame, 23, 4);
        System.arraycopy(known, 0, frame, 27, known.length);
        // 1999 is not in the table, so getParameters steps over its four bytes and still reads the
        // entry after it.
        List<DeviceParam> read = DictManager.getInstance().getParameters(frame);
        assertEquals(1, read.size());
        assertEquals("300", read.get(0).getValue());

        byte[] two = Commands.WriteParam(Arrays.asList(param(2001, "301"), param(2024, "20")));
        // The frame is cut after the first entry and four bytes of the second; the whole first
        // entry is kept and the partial second one is dropped.
        read = DictManager.getInstance().getParameters(Arrays.copyOf(two, 23 + known.length + 4));
        assertEquals(1, read.size());
        assertEquals("301", read.get(0).getValue());
    }
}
