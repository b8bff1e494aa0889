/*
 * Drives page 0 against the device over UDP and checks what reaches the device and which dialog
 * the page shows. The cases are reading, writing only changed fields, refusing bad input, setting
 * the clock, restarting the receive thread, and a read with no device. Each test starts a new
 * activity. startDustPage waits for the silent read at start before any button is pressed.
 */
package com.dornera.weatherstationsetting.fragment;

import static org.junit.Assert.*;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dornera.weatherstationsetting.R;
import com.dornera.weatherstationsetting.net.UdpHelper;

import org.junit.Test;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DeviceOperationsTest extends AppTestSupport {

    private Fragment_base startDustPage() throws Exception {
        Fragment_base dust = page(startApp(), 0);
        // Field 2029 stays empty until the first reply arrives, so once it has text the startup
        // read is done and later clicks cannot race it.
        waitUntil(3000, () -> !text(dust, "2029").isEmpty());
        return dust;
    }

    private static void click(Fragment_base page, int id) {
        page.view.findViewById(id).performClick();
    }

    @Test
    public void readFillsTheFieldsAndUnlocksTheCode() throws Exception {
        Fragment_base dust = startDustPage();
        // The device map is changed after the startup read, so only the button's read can bring
        // these values; "1" for 2010 must show as a checked box.
        device.values.put(2024, "30");
        device.values.put(2010, "1");
        device.values.put(2074, "113.5");
        click(dust, R.id.btnReadParam);
        waitUntil(3000, () -> "召唤参数成功".equals(latestDialog()));
        assertEquals("30", text(dust, "2024"));
        assertEquals("113.5", text(dust, "2074"));
        assertTrue(((CheckBox) dust.view.findViewWithTag("2010")).isChecked());
        assertTrue(dust.view.findViewById(R.id.lbBCDCode).isClickable());
        assertTrue(dust.view.findViewById(R.id.txtBCDCode).isEnabled());
    }

    @Test
    public void writeSendsOnlyChangedFields() throws Exception {
        Fragment_base dust = startDustPage();
        TextView label = (TextView) unlockedCodeLabel(dust);
        ((EditText) dust.view.findViewWithTag("2024")).setText("45");
        ((EditText) dust.view.findViewById(R.id.txtBCDCode)).setText("12345678");
        // Only 2024 and the address were edited; the write must carry just those, and the device
        // keeps the rest.
        click(dust, R.id.btnWriteParam);
        waitUntil(3000, () -> "下载参数成功".equals(latestDialog()));
        assertEquals("45", device.values.get(2024));
        assertEquals("12345678", device.values.get(2029));
        // 2003 was never edited, so it still holds the 0 the device started with for numeric ids.
        assertEquals("0", device.values.get(2003));
        assertFalse(dust.view.findViewById(R.id.txtBCDCode).isEnabled());
        // Index 2 of getCompoundDrawables is the right-hand drawable; after a successful write it
        // is gone and the code field is disabled again.
        assertNull(label.getCompoundDrawables()[2]);
    }

    @Test
    public void writeRefusesUnchangedFieldsABadValueAndABadAddress() throws Exception {
        // These values are set before start, so the startup read makes the page equal to the
        // device and a write with no edits is refused.
        device.values.put(2029, "12345678");
        device.values.put(2024, "30");
        Fragment_base dust = startDustPage();
        click(dust, R.id.btnWriteParam);
        waitUntil(1000, () -> "参数未改动".equals(latestDialog()));
        ((EditText) dust.view.findViewWithTag("2024")).setText("abc");
        // With non-numeric text in 2024 the write fails, and the assertion below shows the device
        // still holds 30.
        click(dust, R.id.btnWriteParam);
        waitUntil(1000, () -> "下载参数失败".equals(latestDialog()));
        assertEquals("30", device.values.get(2024));
        ((EditText) dust.view.findViewById(R.id.txtBCDCode)).setText("1234");
        click(dust, R.id.btnWriteParam);
        waitUntil(1000, () -> "终端地址不符合8位地址码规范，请修改".equals(latestDialog()));
    }

    @Test
    public void timeSyncSetsTheDeviceClock() throws Exception {
        Fragment_base dust = startDustPage();
        click(dust, R.id.btnTimming);
        waitUntil(3000, () -> "校时成功".equals(latestDialog()));
        // The device formats its clock as yyyy-MM-dd HH:mm:ss from the frame, so only the date
        // part is compared.
        assertTrue(device.clock.startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
    }

    @Test
    public void listeningStopsAndStartsAgain() throws Exception {
        startDustPage();
        UdpHelper.getInstance().stopListen();
        // the port is freed once the receive thread has left
        waitUntil(1000, () -> {
            // Replies come to port 1902, and binding it here succeeds only once the app's receive
            // socket has closed.
            try (DatagramSocket port = new DatagramSocket(1902)) {
                return true;
            } catch (SocketException e) {
                return false;
            }
        });
        // A second activity must start listening again; its startup read completing shows that
        // replies arrive once more.
        startDustPage();
    }

    @Test
    public void readWithoutAnswerFailsAfterThreeSeconds() throws Exception {
        // With the device socket closed no reply comes, so the failure dialog has to come from the
        // page's own timeout, within the 5000 ms wait.
        device.close();
        Fragment_base dust = page(startApp(), 0);
        click(dust, R.id.btnReadParam);
        waitUntil(5000, () -> "读取参数失败".equals(latestDialog()));
    }
}
