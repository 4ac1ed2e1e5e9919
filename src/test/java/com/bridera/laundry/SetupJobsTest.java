/*
 * Checks the setup screens a QR scan opens and what each puts in the basket: washer cycles and
 * modifiers, the dryer's minutes and price, and the vending screen's timeout and its
 * push-delivered item. open() signs in once per test, then scans "WASHCO:MAIN01:" plus a machine
 * number through the scan fragment's onActivityResult. It waits for a new, resumed fragment in
 * fragment_scan_home. Machines 1, 2 and 4 open the washer, dryer and vending screens.
 */
package com.bridera.laundry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bridera.laundry.entity.MachineInfo;
import com.bridera.laundry.service.FireIDService;
import com.bridera.laundry.ui.activity.LaundryBossPagerActivity;
import com.bridera.laundry.ui.fragment.FragmentVendRiteCycleSetup;
import com.bridera.laundry.ui.fragment.FragmentWasherCycleSetup;
import com.bridera.laundry.ui.fragment.ScanFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

public class SetupJobsTest extends LaundryTestCase {

    private LaundryBossPagerActivity pager;

    /** Signs in and scans the QR code of the machine; returns the setup screen it opens. */
    private View open(int machine) {
        // Signs in only on the first call; later calls, and the recreation test that assigns pager
        // itself, scan on the activity already held.
        if (pager == null) {
            pager = signIn();
        }
        ViewPager vp = pager.findViewById(R.id.pager_easypay);
        Fragment before = setup();
        ((ScanFragment) vp.getAdapter().instantiateItem(vp, 0)).onActivityResult(101, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "WASHCO:MAIN01:" + machine));
        // The fragment must differ from the one shown before the scan and be resumed, so a screen
        // left by an earlier scan doesn't end the wait, and its view exists when it is returned.
        waitFor(() -> setup() != null && setup() != before && setup().isResumed());
        return setup().getView();
    }

    private Fragment setup() {
        return pager.getSupportFragmentManager().findFragmentById(R.id.fragment_scan_home);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void washerCycleAndModifierGoToTheBasket() {
        View washer = open(1);
        GridView cycles = washer.findViewById(R.id.grid_washer_options);
        GridView modifiers = washer.findViewById(R.id.grid_washer_options_extra);
        // Position 1 of the cycle grid is Heavy Duty and position 0 of the modifiers is Extra
        // Rinse, as the basket item checked below shows.
        cycles.performItemClick(cycles.getChildAt(1), 1, 1);
        modifiers.performItemClick(modifiers.getChildAt(0), 0, 0);
        // The left button adds the washer to the basket; the count badge sits in the custom view
        // of tab 1.
        click(washer.findViewById(R.id.btn_washer_left));
        TabLayout tabs = pager.findViewById(R.id.tab_layout);
        View badge = tabs.getTabAt(1).getCustomView().findViewById(R.id.txtvwBasketCount);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", ((TextView) badge).getText().toString());
        MachineInfo item = app.getBasketItem().get(0);
        assertEquals("W-1", item.machineId);
        assertEquals(1, item.vendOption.size());
        assertEquals("Heavy Duty", item.vendOption.get(0).name);
        assertEquals(1, item.modifiers.size());
        assertEquals("Extra Rinse", item.modifiers.get(0).name);
    }

    @Test
    public void dryerMinutesStepAndGoToTheBasketTab() {
        View dryer = open(2);
        assertEquals("20", text(dryer, R.id.txt_minutes));
        assertEquals("$1.00", text(dryer, R.id.txt_price));
        // Each increment adds 5 minutes and $0.25: two steps take 20 minutes at $1.00 to 30
        // minutes at $1.50.
        click(dryer.findViewById(R.id.btn_increment));
        click(dryer.findViewById(R.id.btn_increment));
        assertEquals("30", text(dryer, R.id.txt_minutes));
        assertEquals("$1.50", text(dryer, R.id.txt_price));
        click(dryer.findViewById(R.id.btn_decrement));
        click(dryer.findViewById(R.id.btn_decrement));
        // The third decrement would go under 20 minutes, so it changes nothing and leaves the
        // button disabled at the floor.
        click(dryer.findViewById(R.id.btn_decrement));
        assertEquals("20", text(dryer, R.id.txt_minutes));
        assertEquals("$1.00", text(dryer, R.id.txt_price));
        assertFalse(dryer.findViewById(R.id.btn_decrement).isEnabled());
        click(dryer.findViewById(R.id.btn_increment));
        // One step up gives 25 minutes at $1.25; the right button puts that in the basket and
        // moves the pager to page 1.
        click(dryer.findViewById(R.id.btn_dryer_right));
        assertEquals(1, pager.mViewPager.getCurrentItem());
        MachineInfo item = app.getBasketItem().get(0);
        assertEquals("D-2", item.machineId);
        assertEquals("25", item.vendOption.get(0).minutes);
        assertEquals(1.25, Double.parseDouble(item.vendOption.get(0).price), 0.001);
    }

    @Test
    public void vendingTimesOutThenThePushedItemGoesToTheBasket() {
        // Gives every media data source 300 ms and no preparation delay; Robolectric's media
        // player shadow rejects data sources it has no info for, and the vending screen needs this
        // to open here.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
        View vend = open(4);
        // Over a minute without a vend makes the screen offer a rescan.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, vend.findViewById(R.id.btnReScan).getVisibility());
        click(vend.findViewById(R.id.btnReScan));
        assertEquals(View.VISIBLE, pager.findViewById(R.id.btn_scan).getVisibility());
        // No laundromat was found by Wi-Fi, so the machine panel stays hidden.
        assertEquals(View.GONE, pager.findViewById(R.id.rlMachineStatus).getVisibility());

        // A washer's setup is left open under the vend screen; the vend closes only itself.
        open(1);
        // Thirty seconds is short of the timeout seen above, so the vend screen is still open when
        // the push arrives.
        vend = open(4);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertTrue(setup() instanceof FragmentVendRiteCycleSetup);
        // The data a push for the vend carries: the transaction UID, the item and its price;
        // FireIDService receives it as a Firebase message.
        Bundle data = new Bundle();
        data.putString("transactionUID", "VT2");
        data.putString("item", "Detergent Pod");
        data.putString("price", "1.25");
        Robolectric.setupService(FireIDService.class).onMessageReceived(new RemoteMessage(data));
        ShadowLooper.idleMainLooper();
        // The pushed item, price and UID land in the basket under machine V-4, and the pager moves
        // to the basket page, whose header names the location.
        assertEquals(1, pager.mViewPager.getCurrentItem());
        MachineInfo item = app.getBasketItem().get(0);
        assertEquals("V-4", item.machineId);
        assertEquals("Detergent Pod", item.item);
        assertEquals("1.25", item.price);
        assertEquals("VT2", item.transactionUID);
        assertEquals("WashCo Main Street", text(pager.findViewById(R.id.pager_easypay), R.id.txt_full_basket_header));
        assertEquals(View.GONE, pager.findViewById(R.id.rlMachineStatus).getVisibility());
        assertTrue(setup() instanceof FragmentWasherCycleSetup);
    }

    @Test
    public void setupScreensRecreatedByTheSystemGoBackToTheScanPage() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
        pager = signIn();
        ActivityController<? extends Activity> screen = controller;
        TextView time = null;
        for (int machine : new int[]{1, 2, 4}) {
            // Each pass opens one machine's screen, then recreates the activity; the new instance
            // must show the scan page with an empty container.
            time = open(machine).findViewById(R.id.tvTime);
            screen.recreate();
            // recreate builds a new activity, so pager is taken again for setup() and findViewById
            // to look at it.
            pager = (LaundryBossPagerActivity) screen.get();
            ShadowLooper.idleMainLooper();
            assertNull(setup());
            assertEquals(View.VISIBLE, pager.findViewById(R.id.btn_scan).getVisibility());
        }
        // The countdown of the vend screen that was left stops with it.
        String left = time.getText().toString();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(left, time.getText().toString());
    }
}
