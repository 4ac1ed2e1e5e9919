/*
 * Checks what the shared Otto bus carries when requests fail. The listener records each event it
 * receives in order: a ServerResponse as itself, any ScanResponse as the marker "scan", and
 * relayed strings as they are, so one list shows both what was posted and what was not.
 */
package com.bridera.laundry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bridera.laundry.bus.ApplicationBus;
import com.bridera.laundry.entity.ServerResponse;
import com.bridera.laundry.entity.response.ScanResponse;
import com.bridera.laundry.model.UserManager;
import com.bridera.laundry.ui.activity.ResetPasswordActivity;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class FailureRulesTest extends LaundryTestCase {

    private final List<Object> posted = new ArrayList<>();

    private final Object listener = new Object() {
        @Subscribe
        public void failure(ServerResponse response) {
            posted.add(response);
        }

        @Subscribe
        public void scan(ScanResponse response) {
            posted.add("scan");
        }

        @Subscribe
        public void relayed(String error) {
            posted.add(error);
        }
    };

    @Test
    public void anUnreadableErrorPageIsAFailureAndNotAScan() {
        ApplicationBus.getInstance().register(listener);
        String url = server.baseUrl() + "/qrscan/machines/v2";
        Response page = new Response(url, 502, "Bad Gateway", List.of(), new TypedByteArray("text/html", "<html>Bad gateway</html>".getBytes()));
        // A 502 with an HTML body cannot be read as JSON; it must still come out as a single
        // failure carrying the HTTP status as its code.
        new UserManager(app).serverFailureResponse(RetrofitError.httpError(url, page, null, null));
        assertEquals(1, posted.size());
        ServerResponse failure = (ServerResponse) posted.get(0);
        assertFalse(failure.status);
        assertEquals("502", failure.code);
    }

    @Test
    public void aClosedScreenNoLongerRelaysFailures() {
        // The screen is built and destroyed before the listener registers; only the posted failure
        // itself may appear, with no string relayed from it.
        Robolectric.buildActivity(ResetPasswordActivity.class).setup().destroy();
        ApplicationBus.getInstance().register(listener);
        ServerResponse failure = new ServerResponse();
        failure.message = "Service unavailable";
        ApplicationBus.getInstance().post(failure);
        assertEquals(List.of(failure), posted);
    }
}
