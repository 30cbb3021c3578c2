package org.lorvetra.andy.clicksync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvetra.andy.PlayStoreService;
import org.lorvetra.andy.clicksync.adapter.DeviceAdapter;
import org.lorvetra.andy.clicksync.domain.Device;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** The app's screens through MainActivity as the manifest starts it, against the host stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String COOKIE = "SID=signed-in";
    private static final String PLAY_STORE_PAGE = "https://play.google.com/store/apps";

    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;
    private PlayStoreService mHost;

    @Before
    public void startApp() {
        new File("target/andy.properties").delete();
        install("com.example.notes", "Notes", 0, new BitmapDrawable(null, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        install("com.example.system", "System", ApplicationInfo.FLAG_SYSTEM, new ColorDrawable(Color.RED));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("org.lorvetra.andy.clicksync");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        mController = Robolectric.buildActivity(MainActivity.class, launch).setup();
        mActivity = mController.get();
    }

    @After
    public void stopHost() throws InterruptedException {
        if (mHost != null) {
            mHost.stop();
        }
    }

    private void install(String packageName, String label, int flags, Drawable icon) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.applicationInfo.icon = 1;
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.installPackage(info);
        packageManager.addDrawableResolution(packageName, 1, icon);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 500);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private ListView list() {
        return mActivity.findViewById(R.id.list_devices);
    }

    private int position(String packageName) {
        ListView apps = list();
        for (int i = 0; i < apps.getCount(); i++) {
            if (packageName.equals(text(apps.getAdapter().getView(i, null, apps), R.id.text_app_package_name))) {
                return i;
            }
        }
        return -1;
    }

    /** The login button loads the sign-in page; the test plays the page, which ends on the Play Store. */
    private void signIn() {
        mActivity.findViewById(R.id.button_login).performClick();
        WebView webView = mActivity.findViewById(R.id.web_auth);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://accounts.google.com/"));

        CookieManager.getInstance().setCookie(PLAY_STORE_PAGE, COOKIE);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, PLAY_STORE_PAGE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openNotes(String hostCookie, String... devices) {
        mHost = new PlayStoreService("1", hostCookie, devices);
        mHost.start();
        signIn();
        int position = position("com.example.notes");
        list().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog dialog() throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void signInOpensTheAppList() {
        signIn();

        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.text_applications).getVisibility());
    }

    @Test
    public void appListShowsInstalledNonSystemApps() {
        GradientDrawable foreground = new GradientDrawable();
        foreground.setSize(108, 108);
        install("com.example.clock", "Clock", 0, new AdaptiveIconDrawable(new ColorDrawable(Color.BLUE), foreground));
        signIn();

        assertTrue(position("com.example.clock") >= 0);

        View row = list().getAdapter().getView(position("com.example.notes"), null, list());
        assertEquals("Notes", text(row, R.id.text_app_item_name));
        assertEquals(-1, position("com.example.system"));
    }

    @Test
    public void tappingAnAppListsTheDevicesAndTappingOneInstallsIt() throws InterruptedException {
        openNotes(COOKIE, "d1:Pixel 8:Google");

        ListView devices = list();
        waitFor(() -> devices.getCount() == 1);
        assertEquals("Notes", ((TextView) mActivity.findViewById(R.id.text_app_name)).getText().toString());
        Dialog loading = ShadowDialog.getShownDialogs().get(0);
        assertTrue(loading instanceof ProgressDialog);
        assertFalse(loading.isShowing());

        View row = devices.getAdapter().getView(0, null, devices);
        assertEquals("d1", text(row, R.id.text_device_id));
        devices.performItemClick(row, 0, 0);

        assertEquals(mActivity.getString(R.string.install_success), shadowOf(dialog()).getMessage());
        assertEquals(List.of("d1 https://play.google.com/store/apps/details?id=com.example.notes"), mHost.installs);
    }

    @Test
    public void recreatedDeviceScreenStartsAgainAtSignIn() throws InterruptedException {
        openNotes(COOKIE, "d1:Pixel 8:Google");
        waitFor(() -> list().getCount() == 1);

        mActivity = mController.recreate().get();

        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.button_login).getVisibility());
    }

    @Test
    public void noDevicesShowsTheNoDevicesText() throws InterruptedException {
        openNotes(COOKIE);

        waitFor(() -> mActivity.findViewById(R.id.text_devices).getVisibility() == View.VISIBLE);
    }

    @Test
    public void refusedCookieShowsTheErrorAndLeadsBackToSignIn() throws InterruptedException {
        openNotes("SID=other", "d1:Pixel 8:Google");

        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.button_login).getVisibility());
    }

    @Test
    public void installOnADeviceTheHostDoesNotKnowShowsTheHostsError() throws InterruptedException {
        openNotes(COOKIE, "d1:Pixel 8:Google");
        ListView devices = list();
        waitFor(() -> devices.getCount() == 1);

        ((DeviceAdapter) devices.getAdapter()).setDevices(List.of(new Device("d2", "Galaxy", "Samsung")));
        devices.performItemClick(null, 0, 0);

        assertEquals(mActivity.getString(R.string.message_error_status) + " Unknown device d2.",
                shadowOf(dialog()).getMessage());
    }
}
