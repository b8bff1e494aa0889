package com.dornera.weatherstationsetting.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.dornera.weatherstationsetting.MainActivity;
import com.dornera.weatherstationsetting.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/** Starts the app as a user does and waits for what its threads bring back. */
class AppTestSupport {

    static MainActivity startApp() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Fragment_base page(MainActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        return (Fragment_base) ((MyFragmentPagerAdapter) pager.getAdapter()).getItem(index);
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

    static String latestDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }
}
