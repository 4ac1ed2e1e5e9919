/*
 * Exercises the scan page of the signed-in pager activity under Robolectric. Each test takes the
 * ScanFragment on page 0 and feeds it one of three inputs: Wi‑Fi scan results, scanner results or
 * ready-made ScanResponse objects. It then checks which fragment lands in the fragment_scan_home
 * container, or which toast appears. open() must run first, since it sets the pager and scan
 * fields that setup, qr and reply read. qr and reply reset the toast shadow before acting, so the
 * toast read afterwards belongs to that step.
 */
package com.bridera.laundry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bridera.laundry.entity.LocationInfo;
import com.bridera.laundry.entity.MachineInfo;
import com.bridera.laundry.entity.PricingInfo;
import com.bridera.laundry.entity.response.ScanResponse;
import com.bridera.laundry.ui.activity.LaundryBossPagerActivity;
import com.bridera.laundry.ui.fragment.DemoCardFragment;
import com.bridera.laundry.ui.fragment.FragmentDryerCycleSetup;
import com.bridera.laundry.ui.fragment.FragmentWasherCycleSetup;
import com.bridera.laundry.ui.fragment.ScanFragment;
import com.bridera.laundry.utilities.QRScanHelper.FullScannerActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

public class ScanJobsTest extends LaundryTestCase {

    private LaundryBossPagerActivity pager;
    private ScanFragment scan;

    /**
     * Signs in and returns the fragment the pager's adapter gives for position 0, keeping it in
     * scan so the helpers below can call into it directly.
     */
    private ScanFragment open() {
        pager = signIn();
        ViewPager vp = pager.findViewById(R.id.pager_easypay);
        return scan = (ScanFragment) vp.getAdapter().instantiateItem(vp, 0);
    }

    /**
     * The fragment now in the fragment_scan_home container, or null while it is empty; the tests
     * read it to see which setup screen a scan opened.
     */
    private Fragment setup() {
        return pager.getSupportFragmentManager().findFragmentById(R.id.fragment_scan_home);
    }

    /**
     * Calls the fragment's onActivityResult as the scanner would return, with request code 101 and
     * the code in the SCAN_RESULT extra. The wait ends on a setup fragment or a toast, so while a
     * setup fragment is already shown it returns at once; the tests that expect a toast call it
     * with the container empty.
     */
    private void qr(String code) {
        // Dropping earlier toasts keeps the wait below from ending on a message left by a previous
        // step.
        ShadowToast.reset();
        scan.onActivityResult(101, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        waitFor(() -> setup() != null || toast() != null);
    }

    @Test
    public void wifiScanFindsTheLocationAndSubmitOpensThePickedMachine() {
        open();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // One access point with SSID WashCo-Main; the app sends the SSIDs it sees to the location
        // search, which matches them against the seeded locations.
        shadowOf(wifi).setScanResults(List.of(ShadowScanResult.newInstance("WashCo-Main", "00:11:22:33:44:55", "", -50, 2412)));
        // Announcing fresh results makes the app read the shadow's scan list; the machine spinner
        // getting an adapter is taken below as the sign that the location was found.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true));
        Spinner machines = scan.getView().findViewById(R.id.spSelectMachines);
        waitFor(() -> machines.getAdapter() != null);
        assertEquals("Welcome to WASHCO! You have $5.00 loyalty dollars and $10.00 in your wallet.", text(pager, R.id.tvAbout));
        // Machine 5 is in use, so only 1 to 4 are offered.
        assertEquals(4, machines.getAdapter().getCount());
        // Index 1 of the four offered entries is machine 2, a dryer, as the checks below expect.
        machines.setSelection(1);
        // Runs whatever the selection posted to the main looper before Submit is clicked.
        ShadowLooper.idleMainLooper();
        click(scan.getView().findViewById(R.id.btnSubmit));
        waitFor(() -> setup() != null);
        assertTrue(setup() instanceof FragmentDryerCycleSetup);
        assertEquals("2", ((FragmentDryerCycleSetup) setup()).machineInfo.machineNumber);
    }

    @Test
    public void scannerResultsOpenTheWasherOrShowTheirMessages() {
        open();
        ShadowActivity shadowPager = shadowOf(pager);
        // A denied camera offers a retry, with buttons readable on the dialog's white.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        click(scan.getView().findViewById(R.id.btn_scan));
        ShadowActivity.PermissionsRequest asked = shadowPager.getLastRequestedPermission();
        // The permission request is answered by hand with a denial, using the request code the
        // activity asked with.
        pager.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permission_denied_title), shadowOf(retry).getTitle().toString());
        assertNotEquals(Color.WHITE, retry.getButton(AlertDialog.BUTTON_NEGATIVE).getCurrentTextColor());
        // Once the camera is granted, the same button starts FullScannerActivity for a result
        // instead of asking again.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        click(scan.getView().findViewById(R.id.btn_scan));
        Intent started = shadowPager.getNextStartedActivityForResult().intent;
        assertEquals(FullScannerActivity.class.getName(), started.getComponent().getClassName());
        // The scanner is built from the very intent the pager started, then backed out of; its
        // result code and data are handed back to the pager as the system would, which shows the
        // cancelled toast.
        FullScannerActivity scanner = Robolectric.buildActivity(FullScannerActivity.class, started).setup().get();
        scanner.onBackPressed();
        assertTrue(scanner.isFinishing());
        shadowPager.receiveResult(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals(app.getString(R.string.error_scan_cancelled), toast());

        // Two colon-separated parts name the customer and location but no machine, so the app
        // refuses the code as incomplete.
        qr("WASHCO:MAIN01");
        assertEquals(app.getString(R.string.scan_incomplete), toast());
        click(scan.getView().findViewById(R.id.btn_scan));
        started = shadowPager.getNextStartedActivityForResult().intent;
        // This time the result goes through the pager's activity-result path, as a real scanner
        // return would; machine 1 opens the washer setup for W-1.
        shadowPager.receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "WASHCO:MAIN01:1"));
        waitFor(() -> setup() != null);
        assertEquals("W-1", ((FragmentWasherCycleSetup) setup()).machineInfo.machineId);
    }

    @Test
    public void demoCardShowsItsGridAndPayClosesIt() {
        open().showDemoCard();
        ShadowLooper.idleMainLooper();
        Fragment demo = setup();
        assertTrue(demo instanceof DemoCardFragment);
        assertEquals(View.INVISIBLE, pager.findViewById(R.id.btn_scan).getVisibility());
        assertEquals(4, ((GridView) demo.getView().findViewById(R.id.grid_demo_options)).getAdapter().getCount());
        // Pay shows a dialog, which must be dismissed along with the demo at the end.
        click(demo.getView().findViewById(R.id.btn_pay));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The user leaves the screen for a while: the demo closes 5 s after coming back.
        controller.pause().stop();
        // Ten seconds pass while the activity is stopped; the demo is still there after resuming,
        // so that time does not close it.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        controller.start().resume();
        assertTrue(demo.isAdded());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(demo.isAdded());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Closing the demo brings the scan button back.
        assertEquals(View.VISIBLE, pager.findViewById(R.id.btn_scan).getVisibility());
    }

    @Test
    public void machinesNotReadyOrOfUnknownTypeAreRefused() {
        open();
        qr("WASHCO:MAIN01:5");
        assertEquals(app.getString(R.string.error_machine_not_ready), toast());
        // A bare MachineInfo of type Vending, with readiness left as constructed, gets the
        // not-ready message like machine 5 did.
        MachineInfo vending = machine("V-9", "Vending");
        assertEquals(app.getString(R.string.error_machine_not_ready), reply(vending));
        // Ready, but of a type that is neither washer, dryer nor vending, it gives
        // machine-not-found while it has no vend options.
        MachineInfo unknown = machine("X-9", "Ironer");
        unknown.isMachineReady = true;
        assertEquals(app.getString(R.string.error_machine_not_found), reply(unknown));
        // A type with vend options but neither washer nor dryer opens nothing, silently.
        unknown.vendOption.add(new PricingInfo());
        assertNull(reply(unknown));
        assertNull(setup());
    }

    @Test
    public void basketKeepsWasherDryerAndVendingApartAndVendingOnce() {
        open();
        // A vending item in the basket: a washer cannot join it, and the same vending machine
        // cannot be added a second time.
        app.setBasketItem(machine("V-4", "Vending"));
        qr("WASHCO:MAIN01:1");
        assertEquals(app.getString(R.string.error_dryer_washer_vending), toast());
        qr("WASHCO:MAIN01:4");
        assertEquals(app.getString(R.string.txt_item_already_added), toast());
        // With a dryer in the basket instead, a vending machine is refused too, so vending and
        // laundry machines stay apart in both directions.
        app.clearBasketItem();
        app.setBasketItem(machine("D-2", "Dryer"));
        qr("WASHCO:MAIN01:4");
        assertEquals(app.getString(R.string.error_dryer_washer_vending), toast());
        // None of the refused scans opened a setup screen.
        assertNull(setup());
    }

    /**
     * Skips the network and the scanner. It hands the fragment a ScanResponse with an empty
     * LocationInfo and the given machine, lets the main looper run, and returns the toast raised,
     * or null when there was none.
     */
    private String reply(MachineInfo machine) {
        ScanResponse reply = new ScanResponse();
        reply.locationInfo = new LocationInfo();
        reply.machineInfo = machine;
        ShadowToast.reset();
        scan.onScanResult(reply);
        ShadowLooper.idleMainLooper();
        return toast();
    }

    /**
     * A MachineInfo with only its id and type set; every other field stays as the class constructs
     * it, and the tests change it as needed.
     */
    private static MachineInfo machine(String id, String type) {
        MachineInfo m = new MachineInfo();
        m.machineId = id;
        m.machineType = type;
        return m;
    }
}
