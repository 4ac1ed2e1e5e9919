/*
 * Runs the sign-in screens end to end under Robolectric against the stub server: splash routing,
 * the minimum-version check, the saved PIN, the language switch, PIN reset, the OTP dialog, local
 * input checks and LocaleHelper. open builds a fresh LoginActivity each time, so anything carried
 * from one screen to the next must come from stored settings or the session. Several steps wait on
 * toasts because replies arrive off the main thread.
 */
package com.bridera.laundry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.bridera.laundry.ui.activity.LaundryBossPagerActivity;
import com.bridera.laundry.ui.activity.LoginActivity;
import com.bridera.laundry.ui.activity.ResetPasswordActivity;
import com.bridera.laundry.ui.activity.SplashScreenActivity;
import com.bridera.laundry.ui.fragment.LoginFragment;
import com.bridera.laundry.stub.LaundryServer;
import com.bridera.laundry.utilities.LocaleHelper;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class LoginJobsTest extends LaundryTestCase {

    private static LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void splashOpensLoginWithoutSessionAndPagerWithOne() throws InterruptedException {
        // Left during its wait, the splash opens nothing.
        Robolectric.buildActivity(SplashScreenActivity.class).setup().pause();
        // The sleep is meant to outlast that wait; nothing started afterwards shows the pause
        // cancelled it.
        Thread.sleep(3500);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
        // Without a session the splash goes to login; after signIn stores one, the same splash
        // goes to the pager.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        next(LoginActivity.class);
        signIn();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        next(LaundryBossPagerActivity.class);
    }

    @Test
    public void aNewerMinimumVersionAsksForTheUpdate() throws ReflectiveOperationException {
        // The stub's private seed object is edited by reflection so its login reply demands
        // version 1.10.
        Field seed = LaundryServer.class.getDeclaredField("seed");
        seed.setAccessible(true);
        ((JsonObject) seed.get(server)).addProperty("MinimumSupportedAppVersions", "1.10");
        login(PHONE, PIN);
        // ProgressDialog is itself an AlertDialog, so the wait skips the login spinner to reach
        // the version dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(app.getString(R.string.label_new_version),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The update prompt leaves the app without a session token.
        assertNull(app.getUserSessionToken());
    }

    @Test
    public void savedPinFillsTheNextLoginScreen() {
        LoginActivity login = open();
        type(login, R.id.etPhoneNumber, PHONE);
        type(login, R.id.etPin, PIN);
        // Ticking the box before signing in stores phone and PIN for the next screen; unticking it
        // at the second sign-in clears them again.
        click(login.findViewById(R.id.checkboxSavePin));
        click(login.findViewById(R.id.btnSignin));
        login = open();
        assertEquals(PHONE, text(login, R.id.etPhoneNumber));
        assertEquals(PIN, text(login, R.id.etPin));
        assertTrue(((CheckBox) login.findViewById(R.id.checkboxSavePin)).isChecked());
        click(login.findViewById(R.id.checkboxSavePin));
        click(login.findViewById(R.id.btnSignin));
        assertEquals("", text(open(), R.id.etPhoneNumber));
    }

    /**
     * Picks a language row in the dialog and confirms; the login screen finishes and the app
     * restarts through the splash, so the returned screen is the freshly built login. Row 0 is
     * English and row 1 Spanish, as the assertions show.
     */
    private LoginActivity switchLanguage(LoginActivity login, int row) {
        click(login.findViewById(R.id.rlSwitchLanguage));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.findViewById(R.id.rvOptionsList);
        click(list.getChildAt(row).findViewById(R.id.rlItem));
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(login.isFinishing());
        next(SplashScreenActivity.class);
        return next(LoginActivity.class);
    }

    @Test
    public void languageRowSwitchesToSpanishAndBack() {
        LoginActivity login = switchLanguage(open(), 1);
        assertEquals("Iniciar sesión", text(login, R.id.btnSignin));
        assertEquals("Español", text(login, R.id.tvUserLanguage));
        login = switchLanguage(login, 0);
        assertEquals("Sign in", text(login, R.id.btnSignin));
        // Switching to Spanish a second time checks the choice survives a round trip, not only a
        // first change.
        login = switchLanguage(login, 1);
        assertEquals("Iniciar sesión", text(login, R.id.btnSignin));
    }

    @Test
    public void forgotPinValidatesThenResetsAndReturnsToLogin() {
        click(open().findViewById(R.id.txtvwForgetPin));
        ResetPasswordActivity reset = next(ResetPasswordActivity.class);
        // The submit button is taken as the third child of the reset field's parent.
        ViewGroup form = (ViewGroup) reset.findViewById(R.id.txtEmailReset).getParent();
        // An empty field is refused locally with reset_validation before any request.
        click(form.getChildAt(2));
        assertEquals(app.getString(R.string.reset_validation), toast());
        type(reset, R.id.txtEmailReset, PHONE);
        click(form.getChildAt(2));
        // The toast changes once the server answers, and that reply names the phone sent.
        waitFor(() -> !app.getString(R.string.reset_validation).equals(toast()));
        assertEquals("PIN reset instructions were sent to " + PHONE, toast());
        next(LoginActivity.class);
    }

    @Test
    public void otpDialogRequiresACodeAndSendsIt() {
        LoginActivity login = open();
        LoginFragment fragment = (LoginFragment) login.getSupportFragmentManager()
                .findFragmentById(R.id.fl_Login_Createaccount_Continer);
        // A successful OTP request only closes its progress dialog and shows no toast.
        fragment.apiCallRequestOTP(PHONE);
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertFalse(progress.isShowing());
        assertNull(toast());
        fragment.showVerifyOTPDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with an empty code is refused locally; the code 12345 is then sent, the stub
        // rejects it, and the dialog closes.
        click(dialog.findViewById(R.id.btnOk));
        assertEquals(app.getString(R.string.error_please_enter_the_otp), toast());
        ((EditText) dialog.findViewById(R.id.etOTP)).setText("12345");
        click(dialog.findViewById(R.id.btnOk));
        waitFor(() -> toast().equals("The OTP is wrong or has expired"));
        assertEquals("The OTP is wrong or has expired", toast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void signInRejectsBadPhoneMissingPinAndZeroPhones() {
        LoginActivity login = open();
        // Each row is phone, PIN and the expected toast: letters, a blank PIN, all zeros and a
        // leading zero.
        String[][] cases = {
                {"abc", PIN, app.getString(R.string.error_phone_wrong)},
                {PHONE, " ", app.getString(R.string.pin_number_missing)},
                {"0000000000", PIN, app.getString(R.string.error_phone_all_zero)},
                {"0551234567", PIN, app.getString(R.string.error_phone_start_zero)}};
        for (String[] c : cases) {
            type(login, R.id.etPhoneNumber, c[0]);
            type(login, R.id.etPin, c[1]);
            click(login.findViewById(R.id.btnSignin));
            // The phone is the assertion message, naming the case that failed.
            assertEquals(c[0], c[2], toast());
        }
        // None of the four cases may open any dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void localeHelperKeepsAndAppliesTheLanguage() {
        assertEquals("", LocaleHelper.getLanguage(app));
        LocaleHelper.setLocale(app, "es");
        assertEquals("es", LocaleHelper.getLanguage(app));
        // The context is forced to English; onAttach then applies the stored Spanish, so the same
        // string differs between the two.
        Configuration english = new Configuration(app.getResources().getConfiguration());
        english.setLocale(Locale.ENGLISH);
        Context context = app.createConfigurationContext(english);
        assertEquals("Sign in", context.getString(R.string.btn_sign_in));
        assertEquals("Iniciar sesión", LocaleHelper.onAttach(context).getString(R.string.btn_sign_in));
    }
}
