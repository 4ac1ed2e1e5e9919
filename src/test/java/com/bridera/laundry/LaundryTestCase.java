package com.bridera.laundry;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bridera.laundry.bus.ApplicationBus;
import com.bridera.laundry.stub.LaundryServer;
import com.bridera.laundry.ui.activity.LaundryBossPagerActivity;
import com.bridera.laundry.ui.activity.LoginActivity;
import com.bridera.laundry.utilities.Configurations;
import com.squareup.otto.Bus;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs each test against a fresh server stand-in, with the app pointed at it as the start does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LaundryTestCase {

    public static final String PHONE = "5551234567";
    public static final String PIN = "1234";

    protected LaundryServer server;
    protected BaseApplication app;
    /** The controller of the activity that next() built last, to stop or recreate it. */
    protected ActivityController<? extends Activity> controller;

    @Before
    public void startServer() throws Exception {
        // The bus is a process-wide singleton: drop what earlier tests' screens registered.
        for (String name : new String[]{"handlersByType", "producersByType"}) {
            Field field = Bus.class.getDeclaredField(name);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(ApplicationBus.getInstance())).clear();
        }
        server = LaundryServer.start();
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        app.setBaseUrl(server.baseUrl());
        Configurations.CARD_TOKENIZER_URL = server.tokenizerUrl();
        Configurations.SNS_ENDPOINT = server.snsUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds; replies arrive from Retrofit's threads. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    protected static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the next activity the app starts and builds it as the system would. */
    protected <T extends Activity> T next(Class<T> type) {
        Intent[] started = new Intent[1];
        // Permission requests are the system's screens; skip them.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null && started[0].getComponent() != null);
        assertNotNull("no activity started", started[0]);
        if (!type.getName().equals(started[0].getComponent().getClassName())) {
            throw new AssertionError("started " + started[0].getComponent().getClassName());
        }
        ActivityController<T> built = Robolectric.buildActivity(type, started[0]).setup();
        controller = built;
        return built.get();
    }

    protected LoginActivity login(String phone, String pin) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etPhoneNumber, phone);
        type(login, R.id.etPin, pin);
        click(login.findViewById(R.id.btnSignin));
        return login;
    }

    /** Signs in with the seeded account and opens the pager, as LoginFragment does. */
    protected LaundryBossPagerActivity signIn() {
        login(PHONE, PIN);
        LaundryBossPagerActivity pager = next(LaundryBossPagerActivity.class);
        ShadowLooper.idleMainLooper();
        return pager;
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
