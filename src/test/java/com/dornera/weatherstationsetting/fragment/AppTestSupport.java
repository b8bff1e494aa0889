package com.dornera.weatherstationsetting.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.dornera.weatherstationsetting.MainActivity;
import com.dornera.weatherstationsetting.R;
import com.dornera.weatherstationsetting.net.UdpHelper;

import device.DeviceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Starts the device stand-in and the app as a user does, and waits for what their threads bring
 * back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected DeviceStandIn device;

    @Before
    public void startDevice() throws Exception {
        forgetEarlierApps();
        device = new DeviceStandIn();
        new Thread(device).start();
    }

    @After
    public void stopDevice() {
        device.close();
    }

    /**
     * Each run of the app is a new process; here the receive thread lives on between tests, so
     * the pages of earlier tests are taken off its listeners.
     */
    static void forgetEarlierApps() throws Exception {
        Field listeners = UdpHelper.class.getDeclaredField("dataListeners");
        listeners.setAccessible(true);
        listeners.set(UdpHelper.getInstance(), null);
    }

    static MainActivity startApp() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Fragment_base page(MainActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        return (Fragment_base) ((MyFragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    static String text(Fragment_base page, String tag) {
        return ((EditText) page.view.findViewWithTag(tag)).getText().toString();
    }

    /** Idles the main looper until the condition holds, failing after timeoutMs. */
    static void waitUntil(long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Reads ffffffff from the device, then presses 召唤参数, which unlocks the code label. */
    static View unlockedCodeLabel(Fragment_base dust) throws Exception {
        EditText code = dust.view.findViewById(R.id.txtBCDCode);
        waitUntil(3000, () -> "ffffffff".equals(code.getText().toString()));
        dust.view.findViewById(R.id.btnReadParam).performClick();
        waitUntil(3000, () -> "召唤参数成功".equals(latestDialog()));
        View label = dust.view.findViewById(R.id.lbBCDCode);
        assertTrue(label.isClickable());
        return label;
    }

    static String latestDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }
}
