/*
 * Robolectric tests of the basket page. Scanning machines adds rows, loyalty, wallet and
 * dryer-minute discounts change the footer totals, and payments either complete or fail into a
 * correction dialog. The footer is the list's last row, holding the buttons and totals. Helpers
 * ask the adapter for a fresh view of it on each read, so every read shows the adapter's current
 * state. Each test starts signed in on the pager screen.
 */
package com.bridera.laundry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridera.laundry.entity.Loyalty;
import com.bridera.laundry.service.FireIDService;
import com.bridera.laundry.ui.activity.LaundryBossPagerActivity;
import com.bridera.laundry.ui.adapter.LaundryBossPageAdapter;
import com.bridera.laundry.ui.fragment.BasketFragment;
import com.bridera.laundry.ui.fragment.FragmentVendRiteCycleSetup;
import com.bridera.laundry.ui.fragment.ScanFragment;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class BasketJobsTest extends LaundryTestCase {

    private LaundryBossPagerActivity pager;

    @Before
    public void openPager() {
        pager = signIn();
    }

    @Test
    public void removingARowUpdatesBadgeAndTotalsAndTheFooterOpensNothing() {
        add(1, R.id.btn_washer_left);
        add(2, R.id.btn_dryer_right);
        assertEquals("2", text(pager, R.id.txtvwBasketCount));
        // The fees asserted in these tests are 3% of the grand total, rounded half up: $4.00 gives
        // $0.12 and $1.00 gives $0.03.
        assertTotals("$4.00", "+$0.12", "$4.00", "$4.12");
        ListView list = basket().getView().findViewById(R.id.list_basket_items);
        tap(list, 1);
        // Confirming the dialog removes the row, leaving only the dryer.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("1", text(pager, R.id.txtvwBasketCount));
        assertEquals("Dryer", app.getBasketItem().get(0).machineType);
        assertTotals("$1.00", "+$0.03", "$1.00", "$1.03");
        // Clearing the last dialog lets a footer tap that opens nothing show up as null.
        ShadowAlertDialog.reset();
        int footer = list.getAdapter().getCount() - 1;
        tap(list, footer);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // ListView hands taps and D-pad clicks only to enabled rows.
        assertFalse(list.getAdapter().isEnabled(footer));
    }

    @Test
    public void loyaltyWalletAndDryerMinutesLowerWhatIsOwedUntilUnapplied() throws IOException {
        add(1, R.id.btn_washer_left);
        add(2, R.id.btn_dryer_right);
        // The $5.00 loyalty balance covers the whole $4.00, and the fee vanishes with it. A second
        // tap unapplies it and restores $4.12.
        tapAndSee(R.id.btn_apply_loyalty, " Applied $4.00", "$0.00");
        tapAndSee(R.id.btn_apply_loyalty, "Apply  $5.00", "$4.12");
        tapAndSee(R.id.btn_apply_Wallet, " Applied $4.00", "$0.00");
        tapAndSee(R.id.btn_apply_Wallet, "Apply  $10.00", "$4.12");
        click(footer(R.id.btn_apply_dryer));
        // The dryer calculation answers asynchronously. Twenty minutes cover the dryer's $1.00,
        // leaving $3.00 plus a $0.09 fee.
        waitFor(() -> footerText(R.id.btn_apply_dryer).equals("20 min Applied"));
        assertTotals("$4.00", "+$0.09", "$3.00", "$3.09");
        tapAndSee(R.id.btn_apply_dryer, "Apply 30 min", "$4.12");

        // The app still shows 30 minutes while the server holds 0. The next apply is refused from
        // the server's reply, and the footer stays as it was.
        spendDryerMinutesElsewhere();
        click(footer(R.id.btn_apply_dryer));
        waitFor(() -> toast() != null);
        assertEquals("Not enough dryer minutes: the balance is 0 min", toast());
        assertEquals("Apply 30 min", footerText(R.id.btn_apply_dryer));
        assertEquals("$4.12", footerText(R.id.txt_basket_rewards_total_cost));
    }

    @Test
    public void discountsAreCappedByWhatIsOwedAndByTheBalance() {
        add(3, R.id.btn_washer_left);
        add(2, R.id.btn_dryer_right);
        // $5.50 minus $5.00 loyalty leaves $0.50. Its fee of $0.015 rounds to $0.02, giving $0.52.
        tapAndSee(R.id.btn_apply_loyalty, " Applied $5.00", "$0.52");
        assertEquals("Loyalty balance: $0.00", footerText(R.id.txt_basket_loyalty_balance));
        assertTotals("$5.50", "+$0.02", "$0.50", "$0.52");
        // The wallet takes only the $0.50 grand total, not the fee, leaving $9.50 of $10.00.
        tapAndSee(R.id.btn_apply_Wallet, " Applied $0.50", "$0.00");
        assertEquals("Wallet balance: $9.50", footerText(R.id.txt_basket_Wallet_balance));
        // Nothing is owed, so no dryer calculation is requested.
        Dialog shown = ShadowDialog.getLatestDialog();
        tapAndSee(R.id.btn_apply_dryer, "Apply 30 min", "$0.00");
        assertSame(shown, ShadowDialog.getLatestDialog());
        // With loyalty removed, the wallet's $0.50 still applies: $5.00 plus a $0.15 fee gives
        // $5.15.
        tapAndSee(R.id.btn_apply_loyalty, "Apply  $5.00", "$5.15");
    }

    @Test
    public void discountsCoveringEverythingToTheCentPayWithoutACard() {
        add(1, R.id.btn_washer_left);
        add(2, R.id.btn_dryer_right);
        loyalty("0.20");
        // $4.00 minus $0.20 is $3.80. Its fee of $0.114 rounds to $0.11, giving $3.91.
        tapAndSee(R.id.btn_apply_loyalty, " Applied $0.20", "$3.91");
        tapAndSee(R.id.btn_apply_Wallet, " Applied $3.80", "$0.00");
        // Nothing is owed, so no dryer calculation is requested.
        Dialog shown = ShadowDialog.getLatestDialog();
        tapAndSee(R.id.btn_apply_dryer, "Apply 30 min", "$0.00");
        assertSame(shown, ShadowDialog.getLatestDialog());
        // With nothing owed, Pay succeeds without a card being picked.
        click(footer(R.id.btn_start_payment));
        assertTrue(paid().contains("Payment successful"));
    }

    @Test
    public void dryerMinutesAfterLoyaltyCapItAtWhatIsOwed() {
        add(1, R.id.btn_washer_left);
        add(2, R.id.btn_dryer_right);
        // $3.50 of loyalty leaves $0.50 owed, or $0.52 with its fee.
        loyalty("3.50");
        tapAndSee(R.id.btn_apply_loyalty, " Applied $3.50", "$0.52");
        click(footer(R.id.btn_apply_dryer));
        waitFor(() -> footerText(R.id.btn_apply_dryer).equals("20 min Applied"));
        // Dryer minutes take the dryer's $1.00, so loyalty drops to $3.00 and $0.50 returns to its
        // balance.
        assertEquals(" Applied $3.00", footerText(R.id.btn_apply_loyalty));
        assertEquals("Loyalty balance: $0.50", footerText(R.id.txt_basket_loyalty_balance));
        assertTotals("$4.00", "+$0.00", "$0.00", "$0.00");
        click(footer(R.id.btn_start_payment));
        assertTrue(paid().contains("Payment successful"));
    }

    @Test
    public void payByCardAfterVerifyingByDiscountsAloneAndForAVend() {
        String washerPaid = "Machine #1 - Speed Queen SC20[Normal($3.00)] - Payment successful";
        add(1, R.id.btn_washer_right);
        // The first card pays without a check.
        pay(0);
        assertTrue(paid().contains(washerPaid));
        assertEquals(View.GONE, pager.findViewById(R.id.txtvwBasketCount).getVisibility());

        add(1, R.id.btn_washer_right);
        // The second card first opens a verification dialog asking for CVV and ZIP code.
        pay(1);
        Dialog verify = ShadowDialog.getLatestDialog();
        // A laid-out width shows the OK button is actually visible.
        assertTrue(verify.findViewById(R.id.btnOk).getWidth() > 0);
        ((TextView) verify.findViewById(R.id.etCVV)).setText("456");
        ((TextView) verify.findViewById(R.id.etZipCode)).setText("62704");
        click(verify.findViewById(R.id.btnOk));
        assertTrue(paid().contains(washerPaid));
        assertTrue(app.getCreditCard().get(1).getVerified());

        add(1, R.id.btn_washer_right);
        tapAndSee(R.id.btn_apply_loyalty, " Applied $3.00", "$0.00");
        click(footer(R.id.btn_start_payment));
        assertTrue(paid().contains(washerPaid));
        // The loyalty balance falls from $5.00 to $2.00 after the $3.00 payment.
        waitFor(() -> footerText(R.id.btn_apply_loyalty).equals("Apply  $2.00"));
        assertEquals("Apply  $2.00", footerText(R.id.btn_apply_loyalty));

        // ShadowMediaPlayer needs media info for a data source. This provider answers every source
        // with a 300 ms clip.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
        scan(4);
        waitFor(() -> vendSetup() != null);
        Bundle data = new Bundle();
        data.putString("transactionUID", vendSetup().machineInfo.transactionUID);
        data.putString("item", "Detergent Pod");
        data.putString("price", "1.25");
        // A push carrying the setup's transactionUID, an item and a price reaches FireIDService,
        // which leads to the vend item being added to the basket.
        Robolectric.setupService(FireIDService.class).onMessageReceived(new RemoteMessage(data));
        waitFor(() -> !app.getBasketItem().isEmpty());
        pay(0);
        assertTrue(paid().contains("Machine #4 - VendRite 500[Detergent Pod($1.25)] - Payment successful"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths, for the dialog's Send label
    public void aMachineThatDoesNotStartIsRefundedThroughTheCorrection() {
        // Cancel refunds nothing; the next basket offers the wallet balance the server kept.
        add(3, R.id.btn_washer_right);
        // Machine 3's $4.50 is covered by the wallet, so nothing goes to a card.
        tapAndSee(R.id.btn_apply_Wallet, " Applied $4.50", "$0.00");
        click(footer(R.id.btn_start_payment));
        Dialog started = failureDialog();
        ListView rows = started.findViewById(R.id.lvMachineList);
        click(rows.getChildAt(0).findViewById(R.id.rbStarted));
        // The row scrolls out and back: the list builds it again, and the pick stays.
        rows.getAdapter().getView(0, null, rows);
        click(started.findViewById(R.id.btnCancel));
        assertFalse(text(pager, R.id.txtRes).contains(app.getString(R.string.label_processing_error)));
        // The wallet shows $5.50, which is $10.00 less the kept $4.50.
        waitFor(() -> footerText(R.id.btn_apply_Wallet).equals("Apply  $5.50"));
        assertEquals("Apply  $5.50", footerText(R.id.btn_apply_Wallet));
        waitFor(() -> !progressShowing());
        assertFalse(progressShowing());

        add(1, R.id.btn_washer_right);
        add(3, R.id.btn_washer_right);
        // The $5.50 wallet applies to the $7.50 for machines 1 and 3, and the rest goes to the
        // first card.
        click(footer(R.id.btn_apply_Wallet));
        pay(0);
        Dialog dialog = failureDialog();
        // The Send label fits on one line.
        assertEquals(1, ((TextView) dialog.findViewById(R.id.btnSend)).getLineCount());
        ListView machines = dialog.findViewById(R.id.lvMachineList);
        View row = machines.getChildAt(0);
        // Only machine 3 failed, so the list has just its row.
        assertEquals(1, machines.getAdapter().getCount());
        assertEquals("Machine #3 - Speed Queen SC40[Normal($4.50)]", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        click(dialog.findViewById(R.id.btnSend));
        waitFor(() -> toast() != null);
        assertEquals("Refunded 1 and completed 0 transaction(s)", toast());
        assertTrue(text(pager, R.id.txtRes).contains("Processing error: Machine #3 - Speed Queen SC40[Normal($4.50)]"));
        assertTrue(app.getBasketItem().isEmpty());
        // Machine 1 kept its $3.00 of the wallet; machine 3's $2.50 came back.
        waitFor(() -> footerText(R.id.btn_apply_Wallet).equals("Apply  $2.50"));
        assertEquals("Apply  $2.50", footerText(R.id.btn_apply_Wallet));
        waitFor(() -> !progressShowing());
        assertFalse(progressShowing());
    }

    /**
     * True while any ProgressDialog shown during the test is still showing.
     */
    private static boolean progressShowing() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    private Dialog failureDialog() {
        // Waits until the latest dialog is showing and holds the machine list, which marks the
        // failure dialog.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.lvMachineList) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The loyalty balance the app holds for the scanned laundromat. */
    private void loyalty(String balance) {
        // Replaces the whole list with one WASHCO/MAIN01 entry and keeps the 30 dryer minutes next
        // to the new balance.
        app.setCurrentCustomerLoyalty(new Gson().fromJson("[{custid:'WASHCO',locid:'MAIN01',balance:'" + balance
                + "',balance_dryer_minutes:'30'}]", new TypeToken<ArrayList<Loyalty>>() { }.getType()));
    }

    private BasketFragment basket() {
        // Reads fragmentBasket, which instantiateItem keeps pointing at the fragment the pager
        // shows.
        return ((LaundryBossPageAdapter) pager.mViewPager.getAdapter()).fragmentBasket;
    }

    private FragmentVendRiteCycleSetup vendSetup() {
        Object setup = pager.getSupportFragmentManager().findFragmentById(R.id.fragment_scan_home);
        // Returns null until the scan page's container holds the VendRite setup, so waitFor can
        // poll it.
        return setup instanceof FragmentVendRiteCycleSetup ? (FragmentVendRiteCycleSetup) setup : null;
    }

    /** Delivers the scanner's result for a machine's QR code to the scan page. */
    private void scan(int machine) {
        pager.selectPage(0);
        ScanFragment scan = (ScanFragment) pager.mViewPager.getAdapter().instantiateItem(pager.mViewPager, 0);
        // Uses request code 101 and the "SCAN_RESULT" extra. The text carries the same custid and
        // locid as the loyalty entries, plus the machine number.
        scan.onActivityResult(101, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "WASHCO:MAIN01:" + machine));
    }

    /** Scans the machine and taps the add button of the setup that opens. */
    private void add(int machine, int button) {
        scan(machine);
        // Waits for both the add button and a non-zero dryer-minute balance, so setup and balances
        // have loaded before the tap.
        waitFor(() -> pager.findViewById(button) != null && !app.getDryerMinutes("MAIN01", "WASHCO").equals("0"));
        click(pager.findViewById(button));
    }

    private View footer(int id) {
        ListView list = basket().getView().findViewById(R.id.list_basket_items);
        // The footer is the last adapter position. A new view is built each time rather than read
        // from the screen.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(id);
    }

    private String footerText(int id) {
        return ((TextView) footer(id)).getText().toString();
    }

    private void tapAndSee(int button, String label, String total) {
        click(footer(button));
        assertEquals(label, footerText(button));
        assertEquals(total, footerText(R.id.txt_basket_rewards_total_cost));
    }

    private void assertTotals(String subtotal, String fee, String grandTotal, String total) {
        assertEquals(subtotal, footerText(R.id.txt_basket_subtotal));
        assertEquals(fee, footerText(R.id.txt_credit_card_fee));
        assertEquals(grandTotal, footerText(R.id.txt_grand_total));
        assertEquals(total, footerText(R.id.txt_basket_rewards_total_cost));
    }

    /** Selects a card tile in the footer grid and taps Pay. */
    private void pay(int card) {
        // Picks the card tile by its child index in the grid.
        click(((RecyclerView) footer(R.id.grid_basket_credit_cards)).getChildAt(card));
        click(footer(R.id.btn_start_payment));
    }

    private String paid() {
        // Waits for the completion panel and then returns the result text listing each machine's
        // outcome.
        waitFor(() -> basket().getView().findViewById(R.id.payment_complete).getVisibility() == View.VISIBLE);
        return text(pager, R.id.txtRes);
    }

    /** A real touch on a list row, held long enough for the list to count it as a tap. */
    private static void tap(ListView list, int position) {
        // ListView children are only the visible rows, so the child index is the position minus
        // the first visible one.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        long time = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        // Down and up at the same point and time, with no move in between, count as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
        // Moves the clock 200 ms so the list's delayed click handling runs.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /** Another device of the same account spends all 30 dryer minutes on dryer 2. */
    private void spendDryerMinutesElsewhere() throws IOException {
        // Posts straight to the charge endpoint with the user's session token, spending all 30
        // dryer minutes on machine 2 outside the app.
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "/payments/transaction/charge/v3").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("session_token", app.getUserSessionToken());
        http.getOutputStream().write(("{\"cart\":{\"custid\":\"WASHCO\",\"locid\":\"MAIN01\",\"discounts\":{\"dryerminutes\":true},"
                + "\"items\":[{\"mid\":\"2\",\"vend\":{\"minutes\":30}}]}}").getBytes());
        assertEquals(200, http.getResponseCode());
        // Clearing toasts here means the later wait only sees the app's own refusal.
        ShadowToast.reset();
    }
}
