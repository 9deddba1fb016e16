/*
 * Handles Firebase Cloud Messaging for the app: on each token refresh it posts the token to the
 * server from a background thread. On each incoming message it settles a title and body, with
 * notification-payload fields overriding data-payload fields, which in turn override fixed
 * defaults. `showRichNotification` then ensures the channels exist and picks a channel by "type".
 * It builds a `MainActivity` intent carrying an "open_url" and every data entry as extras, expands
 * order or booking details into big text, and posts a new notification.
 */
package it.zentavia.clienti;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Servizio per ricevere le notifiche FCM (Firebase Cloud Messaging) per l'app Clienti.
 * Supporta notifiche per ordini e prenotazioni.
 */
public class ZentaviaMessagingService extends FirebaseMessagingService {

    private static final String TAG = "ZentaviaClientiMessaging";
    /**
     * The popup activity and MainActivity declare this same base separately, so change all three
     * together.
     */
    private static final String BASE_URL = "https://ristorante.example/pos/cassa_pos";

    // Canali di notifica
    private static final String CHANNEL_ORDERS = "zentavia_clienti_orders";
    /**
     * Channel ids are what Android keys user channel settings on, so renaming one creates a
     * separate channel with default settings.
     */
    private static final String CHANNEL_BOOKINGS = "zentavia_clienti_bookings";
    private static final String CHANNEL_GENERAL = "zentavia_clienti_general";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "FCM Token refreshed");
        // Runs on every token refresh; a failed upload is only logged, with no retry.
        sendTokenToServer(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d(TAG, "Push received: " + remoteMessage.getData());

        Map<String, String> data = remoteMessage.getData();

        // Used only when neither payload supplies a title or body.
        String title = "Ristorante";
        String body = "Hai una nuova notifica";
        String type = data.getOrDefault("type", "generic");

        // Titolo e testo dal data payload, se presenti
        String notifTitle = data.get("title");
        String notifBody = data.get("body");
        if (notifTitle != null)
            title = notifTitle;
        if (notifBody != null)
            body = notifBody;

        // Il notification payload ha la precedenza sul data payload
        if (remoteMessage.getNotification() != null) {
            if (remoteMessage.getNotification().getTitle() != null)
                title = remoteMessage.getNotification().getTitle();
            if (remoteMessage.getNotification().getBody() != null)
                body = remoteMessage.getNotification().getBody();
        }

        showRichNotification(title, body, type, data);
    }

    private void showRichNotification(String title, String body, String type, Map<String, String> data) {
        // Called before every notification. Creating a channel whose id already exists does not
        // reset its importance, so repeating this is harmless.
        createNotificationChannels();

        // Determina il canale
        String channelId;
        if ("order".equals(type)) {
            channelId = CHANNEL_ORDERS;
        } else if ("booking".equals(type)) {
            channelId = CHANNEL_BOOKINGS;
        } else {
            channelId = CHANNEL_GENERAL;
        }

        // Intent per tap sulla notifica - apre l'app
        Intent intent = new Intent(this, MainActivity.class);
        // `NEW_TASK` is required because a service, not an activity, starts this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Aggiungi action e dati all'intent
        if ("order".equals(type)) {
            // The general type gets no "open_url", so `MainActivity` receives only the copied data
            // extras.
            intent.putExtra("open_url", "https://ristorante.example/clienti/gestione_ordini");
        } else if ("booking".equals(type)) {
            intent.putExtra("open_url", "https://ristorante.example/clienti/gestione_prenotazioni");
        }

        // Passa tutti i dati come extras
        if (data != null) {
            // Copied after "open_url", so a data key of that name replaces the value set above.
            for (Map.Entry<String, String> entry : data.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }

        // The request code comes from the clock, so each notification gets its own
        // `PendingIntent`. A shared code would let `FLAG_UPDATE_CURRENT` overwrite the extras of
        // earlier notifications.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(),
                intent, flags);

        // Testo esteso con i dettagli di ordine o prenotazione
        String bigText = body;
        // Missing keys render as empty text, for example "Totale: EUR ".
        if ("order".equals(type)) {
            String customer = data.getOrDefault("customer", "");
            String items = data.getOrDefault("items", "");
            String total = data.getOrDefault("total", "");
            String status = data.getOrDefault("status", "");
            bigText = "Cliente: " + customer + "\nArticoli: " + items + "\nTotale: EUR " + total
                    + "\nStato: " + status;
        } else if ("booking".equals(type)) {
            String customer = data.getOrDefault("customer", "");
            String dateTime = data.getOrDefault("date_time", "");
            String guests = data.getOrDefault("guests", "");
            String status = data.getOrDefault("status", "");
            bigText = "Cliente: " + customer + "\nData: " + dateTime + "\nPersone: " + guests
                    + "\nStato: " + status;
        }

        // Notifica principale
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(bigText))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setContentIntent(pendingIntent);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) {
            // A clock-based id makes each push a separate notification instead of replacing the
            // previous one.
            manager.notify((int) System.currentTimeMillis(), builder.build());
        }
    }

    private void createNotificationChannels() {
        // Channels exist only from API 26; below that, `NotificationCompat` ignores the channel
        // id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (manager == null)
                return;

            NotificationChannel ordersChannel = new NotificationChannel(
                    CHANNEL_ORDERS, "I Miei Ordini", NotificationManager.IMPORTANCE_HIGH);
            ordersChannel.setDescription("Notifiche sui tuoi ordini");
            ordersChannel.enableVibration(true);
            manager.createNotificationChannel(ordersChannel);

            NotificationChannel bookingsChannel = new NotificationChannel(
                    CHANNEL_BOOKINGS, "Le Mie Prenotazioni", NotificationManager.IMPORTANCE_HIGH);
            bookingsChannel.setDescription("Notifiche sulle tue prenotazioni");
            bookingsChannel.enableVibration(true);
            manager.createNotificationChannel(bookingsChannel);

            NotificationChannel generalChannel = new NotificationChannel(
                    CHANNEL_GENERAL, "Generale", NotificationManager.IMPORTANCE_DEFAULT);
            generalChannel.setDescription("Notifiche generali");
            manager.createNotificationChannel(generalChannel);
        }
    }

    /**
     * Invia il token FCM al server per registrare il dispositivo.
     */
    private void sendTokenToServer(String token) {
        // Networking runs off the main thread, where Android would throw
        // `NetworkOnMainThreadException`.
        new Thread(() -> {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(BASE_URL + "/api/fcm/register");
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setDoOutput(true);
                // Both the connect and read timeouts are 10 seconds.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);

                // The JSON is built by concatenation with double quotes in the token
                // backslash-escaped, and "app" is fixed to "clienti".
                String json = "{\"token\":\"" + token.replace("\"", "\\\"") + "\",\"app\":\"clienti\"}";

                try (OutputStream os = conn.getOutputStream()) {
                    os.write(json.getBytes(StandardCharsets.UTF_8));
                    os.flush();
                }

                // Sends the request and blocks until the status arrives; the status is only
                // logged.
                int responseCode = conn.getResponseCode();
                Log.d(TAG, "Token registration response: " + responseCode);

            } catch (Exception e) {
                // Any failure, network or HTTP setup, is logged and swallowed so the thread ends
                // quietly.
                Log.e(TAG, "Failed to register token", e);
            } finally {
                if (conn != null) {
                    // Runs in `finally` so the connection is released after both success and
                    // failure.
                    conn.disconnect();
                }
            }
        }).start();
    }
}
