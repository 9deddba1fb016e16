/*
 * Shows the details of a single notification, taken from the launching intent's extras, as a
 * centred, dimmed popup instead of a full screen. The "type" extra picks one of three layouts: an
 * order, a booking, or a plain fallback that shows only the body. For orders and bookings,
 * `addDetailRow` appends one labelled row per non-empty value to the details container. A single
 * action button then opens `MainActivity` with an "open_url" extra and closes the popup. The
 * dismiss button closes it in every case.
 */
package it.zentavia.clienti;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Activity per mostrare notifiche rich come popup/banner minimal.
 * Mostra dettagli ordini e prenotazioni con azioni rapide.
 */
public class NotificationPopupActivity extends Activity {

    private static final String BASE_URL = "https://ristorante.example/pos/cassa_pos";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Finestra come popup al centro
        Window window = getWindow();
        if (window != null) {
            // Full width but content height, so the popup grows with however many detail rows are
            // added. The transparent window background means the only visible background is
            // whatever the inflated layout draws.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Oscura lo sfondo dietro il popup
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // The dim amount runs from 0 (none) to 1 (black) and only takes effect because
            // `FLAG_DIM_BEHIND` is set on the line above.
            window.setDimAmount(0.7f);
        }

        // Has to come after `requestWindowFeature`, because Android rejects window feature
        // requests once content has been added.
        setContentView(R.layout.activity_notification_popup);

        // Dati dalla notifica
        Bundle extras = getIntent().getExtras();
        // With no extras there is nothing to show, so the popup closes at once, and the early
        // return keeps the `getString` calls below from running on null.
        if (extras == null) {
            finish();
            return;
        }

        // A missing "type" becomes "generic", which matches neither branch below and so leads to
        // the fallback layout.
        String type = extras.getString("type", "generic");
        String title = extras.getString("title", "Notifica");
        String body = extras.getString("body", "");
        String status = extras.getString("status", "");

        // Views
        TextView tvTitle = findViewById(R.id.popup_title);
        TextView tvBody = findViewById(R.id.popup_body);
        TextView tvStatus = findViewById(R.id.popup_status);
        LinearLayout detailsContainer = findViewById(R.id.popup_details);
        Button btnAction1 = findViewById(R.id.popup_action1);
        Button btnAction2 = findViewById(R.id.popup_action2);
        Button btnDismiss = findViewById(R.id.popup_dismiss);

        // Titolo
        tvTitle.setText(title);

        if ("order".equals(type)) {
            // Popup ordine
            String items = extras.getString("items", "");
            // The total stays a string. The check further down is a plain text match, so only the
            // exact string "0" suppresses the Totale row; for example, "12.50" yields "Totale: EUR
            // 12.50".
            String total = extras.getString("total", "0");

            tvBody.setText("Ordine: " + items + "\nTotale: EUR " + total);
            tvStatus.setText("Stato: " + status);
            tvStatus.setVisibility(View.VISIBLE);

            // Dettagli ordine
            addDetailRow(detailsContainer, "Articoli", items);
            if (!"0".equals(total)) {
                addDetailRow(detailsContainer, "Totale", "EUR " + total);
            }
            addDetailRow(detailsContainer, "Stato", status);

            // Azioni
            btnAction1.setText("Visualizza Ordine");
            btnAction1.setVisibility(View.VISIBLE);
            // `CLEAR_TOP` with `SINGLE_TOP` reuses a `MainActivity` already in the task instead of
            // stacking a new one. `finish()` removes the popup so Back does not return to it.
            btnAction1.setOnClickListener(v -> {
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("open_url", BASE_URL + "/webapp");
                startActivity(intent);
                finish();
            });

            btnAction2.setVisibility(View.GONE);

        } else if ("booking".equals(type)) {
            // Popup prenotazione
            String dateTime = extras.getString("date_time", "");
            // Because guests defaults to "0" rather than empty, the Persone row is added even when
            // the extra is absent.
            String guests = extras.getString("guests", "0");

            tvBody.setText("Prenotazione per " + guests + " persone\nData: " + dateTime);
            tvStatus.setText("Stato: " + status);
            tvStatus.setVisibility(View.VISIBLE);

            // Dettagli prenotazione
            addDetailRow(detailsContainer, "Data e ora", dateTime);
            addDetailRow(detailsContainer, "Persone", guests);
            addDetailRow(detailsContainer, "Stato", status);

            // Azioni
            btnAction1.setText("Visualizza Prenotazione");
            btnAction1.setVisibility(View.VISIBLE);
            btnAction1.setOnClickListener(v -> {
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("open_url", BASE_URL + "/webapp/prenotazioni");
                startActivity(intent);
                finish();
            });

            btnAction2.setVisibility(View.GONE);
        } else {
            // Fallback
            tvBody.setText(body);
            tvStatus.setVisibility(View.GONE);
            // The whole details container is hidden, since no rows are added in this branch.
            detailsContainer.setVisibility(View.GONE);
            btnAction1.setVisibility(View.GONE);
            btnAction2.setVisibility(View.GONE);
        }

        // Chiudi
        btnDismiss.setOnClickListener(v -> finish());
    }

    /**
     * Appends a text row followed by a 1-pixel grey separator, so calls appear in call order. A
     * null or empty value adds neither, which avoids blank rows and doubled separators. Text size
     * 14 is in sp, while the padding of 8 and the separator height of 1 are raw pixels.
     */
    private void addDetailRow(LinearLayout container, String label, String value) {
        if (value == null || value.isEmpty())
            return;

        TextView tv = new TextView(this);
        tv.setText(label + ": " + value);
        tv.setTextSize(14);
        tv.setTextColor(Color.parseColor("#333333"));
        tv.setPadding(0, 8, 0, 8);

        container.addView(tv);

        // Separator
        View sep = new View(this);
        sep.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1));
        sep.setBackgroundColor(Color.parseColor("#E0E0E0"));
        container.addView(sep);
    }
}
