/*
 * Checks the push service under Robolectric. A message intent must produce a notification on the
 * default channel that opens Browser with the message id. A new token must be POSTed as JSON to
 * the configured notification service URL. push delivers intents by creating the service and
 * sending one start command, and results are checked with await, which polls a condition every 50
 * ms up to 100 times, five seconds in all. The token test runs a loopback JDK HttpServer on the
 * port and path of the configured URL and records each request as one line: method, content type,
 * body.
 */
package com.ralvalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

public class FcmMessagingServiceTest extends BrowserTestCase {

    /** Starts the service as the push service starts it. */
    private static void push(Intent intent) {
        // No flags and start id 1; create alone would not hand the intent to the service.
        Robolectric.buildService(FcmMessagingService.class, intent).create().startCommand(0, 1);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        // The check runs once more after the last sleep, so a timeout fails with a plain assertion
        // error.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void aMessageBecomesANotificationThatOpensBrowser() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        push(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("title", "Calendar shared").putExtra("alert", "Ann shared Work").putExtra("id", "77"));
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        await(() -> shadowOf(notifications).size() == 1);

        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("default", notification.getChannelId());
        assertNotNull(notifications.getNotificationChannel("default"));
        assertEquals("Calendar shared", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ann shared Work", notification.extras.getString(Notification.EXTRA_TEXT));
        // The intent saved in the PendingIntent is what a tap would start.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Browser.class.getName(), tap.getComponent().getClassName());
        assertEquals("77", tap.getStringExtra("notificationId"));

        // A second message while the first is still shown: each opens its own id.
        push(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("title", "Calendar shared").putExtra("alert", "Bob shared Home").putExtra("id", "78"));
        await(() -> shadowOf(notifications).size() == 2);
        Set<String> ids = new HashSet<>();
        for (Notification shown : shadowOf(notifications).getAllNotifications()) {
            ids.add(shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("notificationId"));
        }
        // Both ids must survive; if the two PendingIntents were treated as one, their saved extras
        // could not differ.
        assertEquals(Set.of("77", "78"), ids);
    }

    @Test
    public void aNewTokenIsRegisteredWithTheNotificationService() throws Exception {
        start();
        // The port and path come from the configured URL, so the server listens exactly where the
        // service sends.
        URL service = new URL(browser.getString(R.string.notification_service_url));
        // Capacity two fits the two tokens pushed here; add throws once the queue is full.
        BlockingQueue<String> requests = new ArrayBlockingQueue<>(2);
        // Held in an array so the handler lambda sees the status changed later in the test.
        int[] status = {200};
        // Bound to loopback only; backlog 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), service.getPort()), 0);
        server.createContext(service.getPath(), exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends no response body.
            exchange.sendResponseHeaders(status[0], -1);
            exchange.close();
        });
        server.start();
        try {
            push(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra(FirebaseMessagingService.EXTRA_TOKEN, "tok-1"));
            String request = requests.poll(5, TimeUnit.SECONDS);
            assertTrue(request, request.startsWith("POST application/json {"));
            // The JSON body starts at the first brace, after the method and content type.
            JSONObject body = new JSONObject(request.substring(request.indexOf('{')));
            assertEquals("tok-1", body.getString("DeviceId"));
            assertEquals(PrefsStorage.getPreferences().getString("INSTALL_ID", ""), body.getString("InstallId"));
            assertEquals("android", body.getString("DeviceTypeId"));
            // ApplicationId is a JSON number, so get returns an Integer that equals the boxed 4.
            assertEquals(4, body.get("ApplicationId"));

            // From here on the server answers 500, and the service must log the failure for tok-2.
            status[0] = 500;
            push(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra(FirebaseMessagingService.EXTRA_TOKEN, "tok-2"));
            // The failure is visible only in the log under this tag.
            await(() -> ShadowLog.getLogsForTag("FcmMessagingService").stream()
                    .anyMatch(log -> log.msg.contains("Unable to send registration Id")));
        } finally {
            // Stopped with no delay so the port is free even when an assertion above fails.
            server.stop(0);
        }
    }
}
