package com.dornera.weatherstationsetting.fragment;

import static com.dornera.weatherstationsetting.fragment.AppTestSupport.*;
import static org.junit.Assert.*;

import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.dornera.weatherstationsetting.MainActivity;
import com.dornera.weatherstationsetting.R;

import device.DeviceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private DeviceStandIn device;

    @Before
    public void startDevice() throws Exception {
        device = new DeviceStandIn();
        new Thread(device).start();
    }

    @After
    public void stopDevice() {
        device.close();
    }

    @Test
    public void startShowsThreePagesAndReadsDustSilently() throws Exception {
        device.values.put(2024, "30");
        MainActivity activity = startApp();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        final Fragment_base dust = page(activity, 0);
        waitUntil(3000, () -> "30".equals(((EditText) dust.view.findViewWithTag("2024")).getText().toString()));
        assertEquals("ffffffff", ((EditText) dust.view.findViewById(R.id.txtBCDCode)).getText().toString());
        assertNull(latestDialog());
    }
}
