package it.zentavia.clienti;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensWebAppAndNewIntentOpensItsUrl() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        WebView webView = controller.get().findViewById(R.id.webview);
        assertEquals("https://ristorante.example/pos/cassa_pos/webapp", shadowOf(webView).getLastLoadedUrl());

        controller.newIntent(new Intent(context, MainActivity.class)
                .putExtra("open_url", "https://ristorante.example/clienti/gestione_ordini"));
        assertEquals("https://ristorante.example/clienti/gestione_ordini", shadowOf(webView).getLastLoadedUrl());
    }
}
