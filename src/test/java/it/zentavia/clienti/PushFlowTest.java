package it.zentavia.clienti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Push -> notifica -> tocco -> MainActivity -> popup -> azione, come l'app li collega. */
@RunWith(RobolectricTestRunner.class)
public class PushFlowTest {

    private static final String BASE_URL = "https://ristorante.example/pos/cassa_pos";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void notificationsAllowed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    private static Map<String, String> data(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2)
            data.put(keyValues[i], keyValues[i + 1]);
        return data;
    }

    /** Il servizio riceve il push; torna l'unica notifica mostrata. */
    private Notification push(Map<String, String> data, RemoteMessage.Notification payload) {
        Robolectric.setupService(ZentaviaMessagingService.class).onMessageReceived(new RemoteMessage(data, payload));
        List<Notification> all = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String loadedUrl(Activity main) {
        return shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void orderPushShowsNotificationPageAndPopup() {
        Notification n = push(data("type", "order", "customer", "Mario", "items", "2x Pizza", "total", "18.50",
                "status", "Pronto", "title", "Ordine pronto", "body", "Vieni a ritirarlo"), null);
        assertEquals("zentavia_clienti_orders", n.getChannelId());
        assertEquals("Ordine pronto", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Vieni a ritirarlo", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Cliente: Mario\nArticoli: 2x Pizza\nTotale: EUR 18.50\nStato: Pronto",
                n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        ActivityController<MainActivity> main = Robolectric
                .buildActivity(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
        assertEquals("https://ristorante.example/clienti/gestione_ordini", loadedUrl(main.get()));
        Intent popupIntent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(NotificationPopupActivity.class.getName(), popupIntent.getComponent().getClassName());

        Activity popup = Robolectric.buildActivity(NotificationPopupActivity.class, popupIntent).setup().get();
        assertEquals("Ordine pronto", text(popup, R.id.popup_title));
        assertEquals("Ordine: 2x Pizza\nTotale: EUR 18.50", text(popup, R.id.popup_body));
        assertEquals("Stato: Pronto", text(popup, R.id.popup_status));
        LinearLayout details = popup.findViewById(R.id.popup_details);
        assertEquals(6, details.getChildCount());
        assertEquals("Articoli: 2x Pizza", ((TextView) details.getChildAt(0)).getText().toString());
        assertEquals("Totale: EUR 18.50", ((TextView) details.getChildAt(2)).getText().toString());
        assertEquals("Stato: Pronto", ((TextView) details.getChildAt(4)).getText().toString());

        Button action = popup.findViewById(R.id.popup_action1);
        assertEquals("Visualizza Ordine", action.getText().toString());
        action.performClick();
        assertTrue(popup.isFinishing());
        Intent back = shadowOf(popup).getNextStartedActivity();
        assertEquals(BASE_URL + "/webapp", back.getStringExtra("open_url"));

        // L'azione torna alla MainActivity aperta senza "type": nessun secondo popup
        main.newIntent(back);
        assertEquals(BASE_URL + "/webapp", loadedUrl(main.get()));
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void bookingPushShowsNotificationPageAndPopup() {
        Notification n = push(data("type", "booking", "customer", "Anna", "date_time", "20/12 20:30",
                "guests", "4", "status", "Confermata"), null);
        assertEquals("zentavia_clienti_bookings", n.getChannelId());
        assertEquals("Cliente: Anna\nData: 20/12 20:30\nPersone: 4\nStato: Confermata",
                n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent())
                .setup().get();
        assertEquals("https://ristorante.example/clienti/gestione_prenotazioni", loadedUrl(main));

        Activity popup = Robolectric
                .buildActivity(NotificationPopupActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Prenotazione per 4 persone\nData: 20/12 20:30", text(popup, R.id.popup_body));
        Button action = popup.findViewById(R.id.popup_action1);
        assertEquals("Visualizza Prenotazione", action.getText().toString());
        action.performClick();
        assertEquals(BASE_URL + "/webapp/prenotazioni",
                shadowOf(popup).getNextStartedActivity().getStringExtra("open_url"));
    }

    @Test
    public void pushWithoutTypeGoesToGeneralChannelAndOpensNoPopup() {
        Notification n = push(data("body", "Novità dal ristorante"), null);
        assertEquals("zentavia_clienti_general", n.getChannelId());
        assertEquals("Ristorante", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Novità dal ristorante", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent())
                .setup().get();
        assertEquals(BASE_URL + "/webapp", loadedUrl(main));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void notificationPayloadWinsOverData() {
        Notification n = push(data("type", "order", "title", "Dal data", "body", "Testo data"),
                new RemoteMessage.Notification("Dalla notifica", "Testo notifica"));
        assertEquals("Dalla notifica", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Testo notifica", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void popupWithoutExtrasClosesAtOnce() {
        assertTrue(Robolectric.buildActivity(NotificationPopupActivity.class).setup().get().isFinishing());
    }

    @Test
    public void popupOfUnknownTypeShowsBodyAloneAndChiudiCloses() {
        Intent intent = new Intent(context, NotificationPopupActivity.class)
                .putExtra("type", "promo").putExtra("title", "Promo").putExtra("body", "Dolce in omaggio");
        Activity popup = Robolectric.buildActivity(NotificationPopupActivity.class, intent).setup().get();
        assertEquals("Dolce in omaggio", text(popup, R.id.popup_body));
        assertEquals(View.GONE, popup.findViewById(R.id.popup_status).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.popup_details).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.popup_action1).getVisibility());

        assertFalse(popup.isFinishing());
        popup.findViewById(R.id.popup_dismiss).performClick();
        assertTrue(popup.isFinishing());
    }
}
