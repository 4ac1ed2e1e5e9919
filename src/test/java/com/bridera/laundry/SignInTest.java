/*
 * Sign-in tests: the seeded account opens the pager with its profile name, a missing phone and a
 * wrong PIN show their messages, and an unreachable server shows a toast and leaves no session
 * token.
 */
package com.bridera.laundry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.bridera.laundry.ui.activity.LaundryBossPagerActivity;
import com.bridera.laundry.ui.activity.LoginActivity;

import org.junit.Test;

public class SignInTest extends LaundryTestCase {

    @Test
    public void seededAccountOpensThePagerWithItsProfile() {
        LaundryBossPagerActivity pager = signIn();
        assertEquals("Dana Rivers", app.getProfile().name);
        assertEquals("Dana Rivers", text(pager, R.id.btn_account_change_name));
    }

    @Test
    public void emptyPhoneAndWrongPinShowTheirMessages() {
        login("", PIN);
        assertEquals(app.getString(R.string.phone_number_missing), toast());
        login(PHONE, "9999");
        // The toast from the empty phone is still there, so the wait is for a different one, the
        // server's answer.
        waitFor(() -> toast() != null && !toast().equals(app.getString(R.string.phone_number_missing)));
        assertEquals("Invalid phone number or PIN", toast());
        // A refused sign-in answers 401, on which LoginFragment reopens the login screen.
        next(LoginActivity.class);
    }

    @Test
    public void aServerThatCannotBeReachedIsReported() {
        // With the server stopped, the login request can't connect.
        server.stop();
        login(PHONE, PIN);
        waitFor(() -> toast() != null);
        assertNotNull(toast());
        assertNull(app.getUserSessionToken());
    }
}
