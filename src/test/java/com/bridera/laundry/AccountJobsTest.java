/*
 * Robolectric tests that drive the Account and About pages of the pager screen after signing in
 * through LaundryTestCase helpers. Most tests open the Account tab, make an edit on a child screen
 * and check the toast and the account page's text. They then log in again to check the profile
 * held for the new session. Edits are answered asynchronously, so the checks wait for their toast
 * or text before asserting.
 */
package com.bridera.laundry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bridera.laundry.bus.ApplicationBus;
import com.bridera.laundry.entity.Profile;
import com.bridera.laundry.entity.ServerResponse;
import com.bridera.laundry.ui.activity.LaundryBossPagerActivity;
import com.bridera.laundry.ui.activity.LoginActivity;
import com.bridera.laundry.ui.fragment.AboutFragment;
import com.bridera.laundry.ui.fragment.AccountFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class AccountJobsTest extends LaundryTestCase {

    private LaundryBossPagerActivity pager;
    private AccountFragment account;

    /**
     * Signs in and taps the third tab. instantiateItem on a page already created returns the
     * existing AccountFragment, not a new one.
     */
    private void openAccount() {
        pager = signIn();
        click(((TabLayout) pager.findViewById(R.id.tab_layout)).getTabAt(2).view);
        ViewPager vp = pager.findViewById(R.id.pager_easypay);
        account = (AccountFragment) vp.getAdapter().instantiateItem(vp, 2);
        ViewGroup cards = pager.findViewById(R.id.list_account_credit_cards);
        // Replies to the edit screens are plain ServerResponses: let the card list land first.
        waitFor(() -> cards.getChildCount() == 2);
    }

    /**
     * Clearing toasts first means the wait can only end on this save's success message. The last
     * check proves the edit screen's child fragment was removed from the account page.
     */
    private void saveAndWait(int button, int success) {
        ShadowToast.reset();
        click(pager.findViewById(button));
        waitFor(() -> app.getString(success).equals(toast()));
        assertEquals(app.getString(success), toast());
        assertNull(account.getChildFragmentManager().findFragmentById(R.id.fragment_account));
    }

    /**
     * Logs in with the given phone and the shared PIN and returns the profile held after that
     * login, not the one cached before it.
     */
    private Profile relogin(String phone) {
        login(phone, PIN);
        next(LaundryBossPagerActivity.class);
        return app.getProfile();
    }

    /**
     * Expects the validation message right after the tap, with no wait.
     */
    private void check(int button, String message) {
        click(pager.findViewById(button));
        assertEquals(message, toast());
    }

    @Test
    public void accountPageShowsBalancesAndCardsAndRefreshesThem() {
        openAccount();
        assertEquals("Loyalty balance: $5.00", text(pager, R.id.txt_loyalty_balance));
        assertEquals("Wallet balance: $10.00", text(pager, R.id.txt_wallet_balance));
        assertEquals("Dryer minutes: 30", text(pager, R.id.txt_dryer_balance));
        ViewGroup cards = pager.findViewById(R.id.list_account_credit_cards);
        assertEquals("4444", ((TextView) cards.getChildAt(1).findViewById(R.id.txt_credit_card_last)).getText());
        // Empties the cached lists and blanks the labels, so the text after each refresh tap can
        // only come from a new fetch.
        app.setLoyalty(new ArrayList<>());
        app.setUserWallets(new ArrayList<>());
        type(pager, R.id.txt_loyalty_balance, "");
        type(pager, R.id.txt_dryer_balance, "");
        click(pager.findViewById(R.id.img_loyalty_refresh));
        // The loyalty refresh restores the dryer minutes as well as the loyalty balance.
        waitFor(() -> text(pager, R.id.txt_dryer_balance).equals("Dryer minutes: 30"));
        assertEquals("Dryer minutes: 30", text(pager, R.id.txt_dryer_balance));
        assertEquals("Loyalty balance: $5.00", text(pager, R.id.txt_loyalty_balance));
        type(pager, R.id.txt_wallet_balance, "");
        click(pager.findViewById(R.id.img_wallet_refresh));
        waitFor(() -> text(pager, R.id.txt_wallet_balance).equals("Wallet balance: $10.00"));
        assertEquals("Wallet balance: $10.00", text(pager, R.id.txt_wallet_balance));
        // After the wallet refresh, the balance list holds exactly one row.
        assertEquals(1, ((ViewGroup) pager.findViewById(R.id.list_wallet_balance)).getChildCount());
    }

    @Test
    public void nameEmailAndPhoneEditsUpdateProfileAndAccountPage() {
        openAccount();
        click(pager.findViewById(R.id.btn_account_change_name));
        type(pager, R.id.txt_edit_name, "dana brooks");
        saveAndWait(R.id.btn_save_name, R.string.name_reset_success);
        // A change of letter case alone is sent too.
        click(pager.findViewById(R.id.btn_account_change_name));
        type(pager, R.id.txt_edit_name, "Dana Brooks");
        saveAndWait(R.id.btn_save_name, R.string.name_reset_success);
        click(pager.findViewById(R.id.btn_account_change_email));
        type(pager, R.id.txt_edit_email, "dana@brooks.example");
        type(pager, R.id.txt_edit_email_repeat, "dana@brooks.example");
        saveAndWait(R.id.imgvwSave, R.string.email_reset_success);
        click(pager.findViewById(R.id.btn_account_change_phone));
        type(pager, R.id.account_change_number, "5559876543");
        saveAndWait(R.id.imgvwSave, R.string.phone_reset_success);
        // The change buttons show the new values. Logging in with the new number then returns the
        // new name and email.
        assertEquals("Dana Brooks", text(pager, R.id.btn_account_change_name));
        assertEquals("dana@brooks.example", text(pager, R.id.btn_account_change_email));
        assertEquals("5559876543", text(pager, R.id.btn_account_change_phone));
        assertEquals("Dana Brooks", relogin("5559876543").name);
        assertEquals("dana@brooks.example", app.getProfile().email);
    }

    @Test
    public void pinChangeIsTakenByTheServer() {
        openAccount();
        click(pager.findViewById(R.id.btn_account_change_password));
        type(pager, R.id.txt_edit_password_old_password, PIN);
        type(pager, R.id.txt_edit_password_new_password, "4321");
        type(pager, R.id.txt_edit_password_new_password_repeat, "4321");
        saveAndWait(R.id.imgvwSave, R.string.password_reset_success);
        // The change is proven by logging in with PIN 4321 and reaching the pager screen.
        login(PHONE, "4321");
        next(LaundryBossPagerActivity.class);
    }

    @Test
    public void addressEditLoadsCountriesAndStatesAndSaves() {
        openAccount();
        click(pager.findViewById(R.id.btnAddress));
        AutoCompleteTextView country = pager.findViewById(R.id.txt_edit_country);
        AutoCompleteTextView state = pager.findViewById(R.id.txt_edit_state);
        // Waiting for the state adapter comes before reading either list.
        waitFor(() -> state.getAdapter() != null);
        // Canada is second in the country list, and the state field offers three entries and shows
        // Illinois.
        assertEquals("Canada", country.getAdapter().getItem(1));
        assertEquals(3, state.getAdapter().getCount());
        assertEquals("Illinois", text(pager, R.id.txt_edit_state));
        // The request carries the country's code, so only a listed country is taken.
        type(pager, R.id.txt_edit_country, "Atlantis");
        check(R.id.btn_save_name, app.getString(R.string.error_country_missing));
        type(pager, R.id.txt_edit_country, "United States");
        // A change of letter case alone is sent too.
        type(pager, R.id.txt_edit_city, "SPRINGFIELD");
        saveAndWait(R.id.btn_save_name, R.string.address_reset_success);
        // The city keeps its exact case both locally and after a new login.
        assertEquals("SPRINGFIELD", app.getProfile().address.City);
        assertEquals("SPRINGFIELD", relogin(PHONE).address.City);
    }

    @Test
    public void editScreensReportAFailedReplyOnce() {
        openAccount();
        // Every page of the pager reports it too; an open edit screen adds one report.
        int pages = reports();
        for (int button : new int[]{R.id.btn_account_change_email, R.id.btn_account_change_name,
                R.id.btn_account_change_phone, R.id.btn_account_change_password, R.id.btnAddress}) {
            click(pager.findViewById(button));
            // Each edit screen must add exactly one toast. None would mean it ignores failed
            // replies, and two would mean it reports twice.
            assertEquals(pages + 1, reports());
            // Back closes the edit screen, and idling runs the pop, so the next count starts from
            // the pager's pages alone.
            pager.onBackPressed();
            ShadowLooper.idleMainLooper();
        }
    }

    /** Posts a failed reply with a field error, as UserManager does, and counts its toasts. */
    private int reports() {
        ShadowToast.reset();
        ServerResponse failed = new ServerResponse();
        failed.message = "Phone number 5550001111 is already in use";
        failed.hasErrors = true;
        // errors carries the same text, so screens that read the error list see it too.
        failed.errors = List.of(failed.message);
        ApplicationBus.getInstance().post(failed);
        // Idling the main looper runs whatever the subscribers queued before the toasts are
        // counted.
        ShadowLooper.idleMainLooper();
        return ShadowToast.shownToastCount();
    }

    @Test
    public void editScreensRejectBadInput() {
        openAccount();
        click(pager.findViewById(R.id.btn_account_change_email));
        type(pager, R.id.txt_edit_email, "dana.example.com");
        check(R.id.imgvwSave, app.getString(R.string.error_email_wrong));
        type(pager, R.id.txt_edit_email, "a@b.com");
        type(pager, R.id.txt_edit_email_repeat, "c@b.com");
        check(R.id.imgvwSave, app.getString(R.string.email_mismatch));
        click(pager.findViewById(R.id.btn_account_change_password));
        type(pager, R.id.txt_edit_password_old_password, PIN);
        // A three-digit PIN padded with spaces is rejected with the PIN-length message.
        type(pager, R.id.txt_edit_password_new_password, " 123 ");
        check(R.id.imgvwSave, app.getString(R.string.error_max_pin));
        type(pager, R.id.txt_edit_password_new_password, "4321");
        type(pager, R.id.txt_edit_password_new_password_repeat, "4322");
        check(R.id.imgvwSave, app.getString(R.string.new_pin_mismatch));
        click(pager.findViewById(R.id.btn_account_change_name));
        // The padded "  Ann " is still rejected as a length error.
        type(pager, R.id.txt_edit_name, "  Ann ");
        check(R.id.btn_save_name, app.getString(R.string.error_fullname_length));
        click(pager.findViewById(R.id.btn_account_change_phone));
        type(pager, R.id.account_change_number, "0000000000");
        check(R.id.imgvwSave, app.getString(R.string.error_phone_all_zero));
        type(pager, R.id.account_change_number, "0551234567");
        check(R.id.imgvwSave, app.getString(R.string.error_phone_start_zero));
        // No rejected edit reached the profile, so name and phone keep their signed-in values.
        assertEquals("Dana Rivers", app.getProfile().name);
        assertEquals(PHONE, app.getProfile().phone);
    }

    @Test
    public void notificationSwitchesSendTheSettings() {
        openAccount();
        click(pager.findViewById(R.id.notification_drop_down_click));
        ShadowToast.reset();
        click(pager.findViewById(R.id.swt_sms_notification));
        waitFor(() -> toast() != null);
        assertEquals("Notification settings updated", toast());
        // After the SMS switch, both flags read false on a new login.
        assertFalse(relogin(PHONE).sendSMSNotification);
        assertFalse(app.getProfile().sendPushNotification);
        ShadowToast.reset();
        click(pager.findViewById(R.id.swt_mobile_notification));
        waitFor(() -> toast() != null);
        assertEquals("Notification settings updated", toast());
        // After the push switch, push reads true while SMS stays false.
        assertFalse(relogin(PHONE).sendSMSNotification);
        assertTrue(app.getProfile().sendPushNotification);
    }

    @Test
    public void logoutFromBackAndFromAccountPage() {
        // Back on the pager asks for confirmation. Confirming finishes the screen, opens login and
        // drops the session token.
        LaundryBossPagerActivity first = signIn();
        first.onBackPressed();
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(first.isFinishing());
        next(LoginActivity.class);
        assertNull(app.getUserSessionToken());
        // The second logout, from the account page, is also checked for a cleared profile.
        openAccount();
        click(pager.findViewById(R.id.account_logout));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(pager.isFinishing());
        next(LoginActivity.class);
        assertNull(app.getUserSessionToken());
        assertNull(app.getProfile());
    }

    @Test
    public void aboutPageShows() {
        pager = signIn();
        // The fourth tab must move the pager to index 3. The About view's second child must show
        // the about text.
        click(((TabLayout) pager.findViewById(R.id.tab_layout)).getTabAt(3).view);
        ViewPager vp = pager.findViewById(R.id.pager_easypay);
        assertEquals(3, vp.getCurrentItem());
        AboutFragment about = (AboutFragment) vp.getAdapter().instantiateItem(vp, 3);
        assertTrue(about.getView().isShown());
        assertEquals(app.getString(R.string.about_text), ((TextView) ((ViewGroup) about.getView()).getChildAt(1)).getText().toString());
    }
}
