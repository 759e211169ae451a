/*
 * Turns each Firebase Cloud Messaging data message into a system notification that opens Browser,
 * and posts each new registration token to the backend. onMessageReceived passes title, alert and
 * id to sendNotification. onNewToken passes the token to sendRegistrationToServer, which also
 * sends the install id read through PrefsStorage. The service holds no state of its own: the
 * notification channel persists in the system once created, and random numbers from getRequestCode
 * keep each PendingIntent and notification apart.
 */
package com.ralvalor;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import org.json.JSONStringer;

public class FcmMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FcmMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Defaults to empty strings, so a message with no data payload still posts a notification
        // with blank text; a payload missing one of the keys gives null for that value instead.
        String alert = "", title = "", id = "";
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            title = remoteMessage.getData().get("title");
            alert = remoteMessage.getData().get("alert");
            id = remoteMessage.getData().get("id");
        }

        Log.e("notification", "recieved");
        sendNotification(title, alert, id);
    }

    @Override
    public void onNewToken(String token) {

        Log.d(TAG, "Refreshed original token: " + token);

        // This catch also covers a NumberFormatException from parsing the app_id resource, which
        // sendRegistrationToServer raises before its own try block starts.
        try {
            sendRegistrationToServer(token);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }


    private void sendRegistrationToServer(String token) {

        int appId = Integer.parseInt(getString(R.string.app_id));

        HttpURLConnection connection = null;
        try {
            // Produces
            // {"DeviceId":token,"InstallId":...,"DeviceTypeId":"android","ApplicationId":appId},
            // with ApplicationId as a JSON number because appId is an int.
            String json = new JSONStringer()
                    .object()
                    .key("DeviceId")
                    .value(token)
                    .key("InstallId")
                    .value(getInstallId())
                    .key("DeviceTypeId")
                    .value("android")
                    .key("ApplicationId")
                    .value(appId)
                    .endObject()
                    .toString();
            URL url = new URL(getString(R.string.notification_service_url));
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestMethod("POST");
            connection.connect();

            OutputStream outputStream = connection.getOutputStream();
            BufferedWriter outputWriter = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
            outputWriter.write(json);
            outputWriter.flush();
            outputWriter.close();
            outputStream.close();

            // Reading the response code completes the request; any status other than 200 becomes
            // an exception, which the catch below logs, and nothing is retried.
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new Exception("Unable to send registration Id to backend");

            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            // Runs on success and on failure alike, so the connection is released even when the
            // write or the status check throws.
            if (connection != null) connection.disconnect();
        }
    }


    private void sendNotification(String title, String messageBody, String messageId) {

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Tapping opens Browser with the message id as the notificationId extra; CLEAR_TOP
        // finishes the activities above an existing Browser instance.
        Intent intent = new Intent(this, Browser.class);
        intent.putExtra("notificationId", messageId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        int pendingFlags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;

        // A fresh random request code makes each PendingIntent distinct, so one notification's
        // extra does not overwrite another's; ONE_SHOT lets each one fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, getRequestCode(), intent, pendingFlags);

        final String NOTIFICATION_CHANNEL_ID = getString(R.string.default_notification_channel_id);
        String channelName = getString(R.string.default_notification_channel_name);

        // From Android O on, every notification needs a channel; it is created only when missing,
        // because the system keeps a channel's importance and vibration as first created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);
            if (channel == null) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{100, 200});
                notificationManager.createNotificationChannel(channel);
            }
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_notification_icon)
                    .setContentTitle(title)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentText(messageBody)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                    .setContentIntent(pendingIntent);

            // Only this branch attaches notificationId as a notification extra; the pre-O branch
            // below carries it only through the intent.
            Bundle bundle = new Bundle();
            bundle.putString("notificationId", messageId);
            mBuilder.addExtras(bundle);

            // The notification id is a separate random draw, so a new message appears alongside
            // earlier ones instead of replacing them.
            notificationManager.notify(getRequestCode(), mBuilder.build());
            return;
        }

        // Below O the channel id is ignored, and the sound set here plays directly.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setContentTitle(title)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentText(messageBody)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setContentIntent(pendingIntent);
        notificationManager.notify(getRequestCode(), mBuilder.build());

    }

    private static int getRequestCode() {
        Random rnd = new Random();
        // Yields 100 through 900099 inclusive: nextInt returning 0 gives 100, and returning 899999
        // gives 900099.
        return 100 + rnd.nextInt(900000);
    }

    /**
     * Returns null when PrefsStorage.Register has not run, and an empty string when no INSTALL_ID
     * is stored.
     */
    private String getInstallId() {
        SharedPreferences prefs = PrefsStorage.getPreferences();
        if (prefs != null) {
            return prefs.getString("INSTALL_ID", "");
        }
        return null;
    }

}
