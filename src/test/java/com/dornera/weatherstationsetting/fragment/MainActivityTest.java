/*
 * Checks MainActivity as a whole: three pages, the silent read at start, the server drop-down, the
 * terminal address filled from a QR code, work after the activity is recreated, and the settings
 * screen after camera permission is denied. scan clicks the unlocked code label and builds the
 * CaptureActivity from the intent that was started. It then hands that activity's result back to
 * MainActivity, which passes it to the current page. qrPicture writes the PNG that CaptureActivity
 * reads through the capture.image property.
 */
package com.dornera.weatherstationsetting.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.dornera.weatherstationsetting.MainActivity;
import com.dornera.weatherstationsetting.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.yanzhenjie.permission.PermissionActivity;
import com.zxinglibrary.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

public class MainActivityTest extends AppTestSupport {

    @Test
    public void startShowsThreePagesAndReadsDustSilently() throws Exception {
        // Set before start so that the startup read brings 30 back without any button.
        device.values.put(2024, "30");
        MainActivity activity = startApp();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        Fragment_base dust = page(activity, 0);
        waitUntil(3000, () -> "30".equals(text(dust, "2024")));
        assertEquals("ffffffff", ((EditText) dust.view.findViewById(R.id.txtBCDCode)).getText().toString());
        // The read at start shows no dialog; dialogs come only from button presses.
        assertNull(latestDialog());
        pager.setCurrentItem(1);
        Fragment_base hothouse = page(activity, 1);
        // Page 1 reads the same device once it is shown, so 2024 fills there with the same 30.
        waitUntil(3000, () -> "30".equals(text(hothouse, "2024")));
    }

    @Test
    public void serverDropDownFillsTheAddressAndToggles() throws Exception {
        MainActivity activity = startApp();
        Fragment_base dust = page(activity, 0);
        View arrow = dust.view.findViewById(R.id.img_action_down);
        arrow.performClick();
        // The popup and its eight rows appear asynchronously, so both conditions are waited for
        // together.
        waitUntil(1000, () -> dust.pop.isShowing() && dust.mRecyclerView.getChildCount() == 8);
        // Tapping the fourth row puts its host into the server field and closes the popup.
        dust.mRecyclerView.getChildAt(3).performClick();
        assertEquals("yy.server-a.example", ((EditText) dust.view.findViewById(R.id.txtServerIP)).getText().toString());
        assertFalse(dust.pop.isShowing());
        // The arrow toggles the popup: the second tap opens it and the third closes it.
        arrow.performClick();
        assertTrue(dust.pop.isShowing());
        arrow.performClick();
        assertFalse(dust.pop.isShowing());
    }

    @Test
    public void scannedCodeFillsTheTerminalAddress() throws Exception {
        MainActivity activity = startApp();
        // Both permissions are granted first so that the label starts the scanner directly rather
        // than a permission request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        Fragment_base dust = page(activity, 0);
        EditText code = dust.view.findViewById(R.id.txtBCDCode);
        View label = unlockedCodeLabel(dust);

        scan(activity, label, qrPicture("87654321"));
        assertEquals("87654321", code.getText().toString());
        // The second code is refused with the address dialog, and the field keeps the earlier
        // 87654321.
        scan(activity, label, qrPicture("00001234"));
        assertEquals("终端地址不符合8位地址码规范，请修改", latestDialog());
        assertEquals("87654321", code.getText().toString());

        // backing out of the scanner brings no data
        label.performClick();
        // The result answers the request the label just started, with RESULT_CANCELED and null
        // data.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("87654321", code.getText().toString());
    }

    @Test
    public void recreatedActivitySyncsAndScansOnTheRestoredPage() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate destroys and rebuilds the activity; the rebuilt pages must still get replies
        // and the scan result routed through the current pager item.
        controller.recreate();
        MainActivity activity = controller.get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        Fragment_base dust = page(activity, 0);
        dust.view.findViewById(R.id.btnTimming).performClick();
        waitUntil(3000, () -> "校时成功".equals(latestDialog()));
        scan(activity, unlockedCodeLabel(dust), qrPicture("87654321"));
        assertEquals("87654321", ((EditText) dust.view.findViewById(R.id.txtBCDCode)).getText().toString());
    }

    @Test
    public void deniedScanOpensTheAppSettings() throws Exception {
        MainActivity activity = startApp();
        View label = unlockedCodeLabel(page(activity, 0));
        label.performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        // The label click started the permission library's activity; it is built from that intent
        // and told that the camera was denied.
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        permission.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // Idling the main looper for a second lets the pending work run, which opens the app's
        // details settings and shows the toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("没有权限无法扫描呦", ShadowToast.getTextOfLatestToast());
    }

    private static void scan(MainActivity activity, View label, String picture) {
        label.performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // CaptureActivity reads this property in onCreate, so it must be set before the activity
        // is built.
        System.setProperty("capture.image", picture);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        // CaptureActivity finishes inside onCreate; its result code and data are delivered to
        // MainActivity as the answer to the original request.
        shadowOf(activity).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String qrPicture(String text) throws Exception {
        // A 200 by 200 matrix is drawn black where a module is set and white elsewhere, giving the
        // decoder a plain QR picture.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 200; y++)
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
        // The file is deleted when the JVM exits; its path is what scan puts into capture.image.
        File file = File.createTempFile("qrcode", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file.getPath();
    }
}
