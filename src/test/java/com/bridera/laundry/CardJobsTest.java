/*
 * Drives the account screen's saved-card list through its views against the stub server.
 * openAccount signs in, opens the third tab and waits for the two cards the stub returns; save
 * fills the new-card form by position and presses the button after it. Adding and deleting are
 * each confirmed twice, once in the on-screen list and once after a fresh login reloads the cards.
 */
package com.bridera.laundry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridera.laundry.ui.activity.LaundryBossPagerActivity;
import com.bridera.laundry.ui.activity.NewCardActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class CardJobsTest extends LaundryTestCase {

    private static final String VISA = "4012888888881881";

    private LaundryBossPagerActivity pager;
    private ViewGroup cards;

    private void openAccount() {
        pager = signIn();
        // Tab index 2 holds the credit card list; its rows fill in only after the server reply,
        // hence the wait.
        click(((TabLayout) pager.findViewById(R.id.tab_layout)).getTabAt(2).view);
        cards = pager.findViewById(R.id.list_account_credit_cards);
        waitFor(() -> cards.getChildCount() == 2);
    }

    private void save(NewCardActivity card, String name, String number, String expiry, String cvv, String zip) {
        type(card, R.id.txt_card_name, name);
        ViewGroup form = card.findViewById(R.id.credit_card_form);
        // The form's first four children are taken to be number, expiry, CVV and ZIP, in this
        // order.
        String[] fields = {number, expiry, cvv, zip};
        for (int i = 0; i < fields.length; i++) {
            ((TextView) form.getChildAt(i)).setText(fields[i]);
        }
        // The onSave button follows the form.
        click(((ViewGroup) form.getParent()).getChildAt(2));
    }

    private String last4(int row) {
        return ((TextView) cards.getChildAt(row).findViewById(R.id.txt_credit_card_last)).getText().toString();
    }

    @Test
    public void addedCardIsTokenizedSavedAndListed() {
        openAccount();
        click(pager.findViewById(R.id.btn_account_add_credit_card));
        // Robolectric records the start instead of launching it, so the test builds
        // NewCardActivity from that same intent.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NewCardActivity.class.getName(), started.getComponent().getClassName());
        NewCardActivity card = Robolectric.buildActivity(NewCardActivity.class, started).setup().get();
        save(card, "Dana Rivers", VISA, "12/35", "321", "62701");
        waitFor(card::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
        // The result has to be delivered to the pager by hand; only then does the list grow to
        // three rows.
        shadowOf(pager).receiveResult(started, Activity.RESULT_OK, shadowOf(card).getResultIntent());
        waitFor(() -> cards.getChildCount() == 3);
        assertEquals(app.getString(R.string.card_add_success), toast());
        assertEquals("1881", last4(2));
        // A fresh login reloads the cards from the server, so row 2 showing 1881 again shows the
        // card was saved there.
        login(PHONE, PIN);
        next(LaundryBossPagerActivity.class);
        assertEquals("1881", app.getCreditCard().get(2).lastFourDigits);
    }

    @Test
    public void newCardFormNamesEachMissingOrWrongField() {
        NewCardActivity card = Robolectric.buildActivity(NewCardActivity.class).setup().get();
        save(card, "", VISA, "12/35", "321", "62701");
        assertEquals(app.getString(R.string.error_enter_card_name), toast());
        save(card, "Dana", VISA, "", "321", "62701");
        assertEquals(app.getString(R.string.error_please_enter_expiry_month_year), toast());
        save(card, "Dana", VISA, "12/35", "", "62701");
        assertEquals(app.getString(R.string.error_enter_cvv), toast());
        save(card, "Dana", VISA, "12/35", "321", "");
        assertEquals(app.getString(R.string.error_enter_zip_code), toast());
        // Differs from VISA only in its last digit, which must be enough to fail validation.
        save(card, "Dana", "4012888888881882", "12/35", "321", "62701");
        assertEquals(app.getString(R.string.error_please_invalid_credit_card), toast());
        // None of the failing saves may close the screen.
        assertFalse(card.isFinishing());
    }

    @Test
    public void tappedCardIsDeletedOnTheServer() {
        openAccount();
        click(cards.getChildAt(1));
        // The row leaves the list right after confirming, before the server's reply, which is
        // waited for through its toast below.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(1, cards.getChildCount());
        assertEquals("1111", last4(0));
        // The basket reads the app's list.
        assertEquals(1, app.getCreditCard().size());
        waitFor(() -> "Card ending 4444 deleted".equals(toast()));
        assertEquals("Card ending 4444 deleted", toast());
        // Reloading after a new login shows the delete reached the server.
        login(PHONE, PIN);
        next(LaundryBossPagerActivity.class);
        assertEquals(1, app.getCreditCard().size());
    }
}
