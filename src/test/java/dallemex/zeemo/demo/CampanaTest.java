/*
 * Tests CampanaActivity, which shows a campaign or survey page in a WebView. The first test checks
 * the URL it loads, built from the person's saved data, and that the heart toggles a like on the
 * server. Another checks what happens without a network. The survey test covers the WebView
 * client: links back to the list, PDF links, JavaScript alerts, load errors and the back key. Each
 * test starts from loggedIn and publicar, so it has its own company, person and publication on the
 * server.
 */
package dallemex.zeemo.demo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import dallemex.zeemo.demo.network.Application;
import dallemex.zeemo.demo.views.CampanaActivity;
import dallemex.zeemo.demo.views.MainActivity;
import portal.PortalServer;

import static dallemex.zeemo.demo.Portal.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CampanaTest {

    /** Opens the screen on the publication; the stand-in answers at once, before the menu stands. */
    private static CampanaActivity open(String ruta, String titulo) throws Exception {
        // The page address comes in the "url" extra; setup runs the screen through create, start
        // and resume.
        CampanaActivity campana = Robolectric.buildActivity(CampanaActivity.class, new Intent().putExtra("url", ruta)).setup().get();
        TextView title = campana.findViewById(R.id.titulo);
        // The title reaches the view only through a network answer, so the helper waits for it
        // instead of reading it right away.
        await(() -> titulo.equals(title.getText().toString()));
        return campana;
    }

    private static Context owner(AlertDialog dialog) {
        // The dialog's context wraps the activity, so unwrapping one level gives back the screen
        // that owns the dialog, which assertSame can then compare.
        return ((ContextWrapper) dialog.getContext()).getBaseContext();
    }

    private static int heart(Menu menu) {
        // Robolectric records which resource a drawable was created from; that id tells whether
        // the filled or the outline heart is showing.
        return shadowOf(menu.findItem(R.id.action_like).getIcon()).getCreatedFromResId();
    }

    @Test
    public void campaignShowsItsTitleAndTheHeartTogglesTheLike() throws Exception {
        PortalServer.Persona persona = loggedIn();
        String id = publicar(persona.idempresa, "campana", "Bono navideño");
        // The form that getLikes_campana.php is queried with to read this person's like for the
        // campaign.
        String[] leer = {"idempresa", persona.idempresa, "dni", persona.dni, "idcampana", id};
        // The like is stored before the screen opens, so the heart must start filled.
        post("saveActividad_weblike.php", "idempresa", persona.idempresa, "dni", persona.dni, "idcampana", id, "estado", "1");
        String ruta = Application.URL_HOST + "campana.php?idCampana=" + id;
        CampanaActivity campana = open(ruta, "Bono navideño");
        // The loaded URL is the route followed by the person's company, dni and cargo (with the
        // space encoded as %20), the device, the group and the app parameter.
        assertEquals(ruta + "&idempresa=" + persona.idempresa + "&dni=" + persona.dni + "&cargo=JEFE%20VENTAS&dispositivo=android&grupo=G1&app=v1",
                shadowOf((WebView) campana.findViewById(R.id.webview)).getLastLoadedUrl());
        Menu menu = ((Toolbar) campana.findViewById(R.id.toolbar)).getMenu();
        assertEquals(R.drawable.ic_heart, heart(menu));

        // The first tap removes the like: the heart turns to the outline and the server answers
        // like 0. A second tap restores both.
        menu.performIdentifierAction(R.id.action_like, 0);
        await(() -> heart(menu) == R.drawable.ic_heart_outline);
        assertTrue(post("getLikes_campana.php", leer).startsWith("{\"like\":0"));
        menu.performIdentifierAction(R.id.action_like, 0);
        await(() -> heart(menu) == R.drawable.ic_heart);
        assertTrue(post("getLikes_campana.php", leer).startsWith("{\"like\":1"));

        // With the server down, a third tap shows "Error de registro", owned by this screen, and
        // the check below shows the heart is left filled.
        assertSame(campana, owner(serverDown(() -> {
            menu.performIdentifierAction(R.id.action_like, 0);
            return dialog("Error de registro");
        })));
        assertEquals(R.drawable.ic_heart, heart(menu));
    }

    @Test
    public void screenOpenedOfflineAlertsOnLike() throws Exception {
        // Removing the active network makes the screen alert as it opens, and the like tap alerts
        // again.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        CampanaActivity campana = Robolectric.buildActivity(CampanaActivity.class, new Intent().putExtra("url", Application.URL_HOST + "campana.php?idCampana=1")).setup().get();
        alerted("Error de conexión");
        ((Toolbar) campana.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_like, 0);
        alerted("Error de conexión");
    }

    @Test
    public void surveyLinksBackErrorsAndPageAlerts() throws Exception {
        PortalServer.Persona persona = loggedIn();
        String ruta = Application.URL_HOST + "encuesta.php?idEncuesta=" + publicar(persona.idempresa, "encuesta", "Clima laboral");
        CampanaActivity campana = open(ruta, "Clima laboral");
        WebView web = campana.findViewById(R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // Returning true means the app handles the list link itself and opens MainActivity, so the
        // WebView does not load it.
        assertTrue(client.shouldOverrideUrlLoading(web, Application.URL_HOST + "listado.php?idempresa=" + persona.idempresa));
        started(MainActivity.class);
        client.shouldOverrideUrlLoading(web, Application.URL_HOST + "files/reglamento.pdf");
        // A PDF link starts an intent of type application/pdf; peek leaves it in the queue.
        assertEquals("application/pdf", nothingStarted().getType());
        // That PDF intent is taken off the queue. With activity checking on, Robolectric finds
        // nothing that can open a PDF, so the screen shows a toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        client.shouldOverrideUrlLoading(web, Application.URL_HOST + "files/reglamento.pdf");
        assertEquals("No se encontró ninguna aplicación que pueda abrir PDF en su dispositivo.", ShadowToast.getTextOfLatestToast());
        // Checking is turned off again so that later starts in this test are not checked.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        boolean[] confirmed = {false};
        // The page's JavaScript alert becomes a native dialog; confirmed turns true once the
        // JsResult is confirmed.
        shadowOf(web).getWebChromeClient().onJsAlert(web, ruta, "Gracias por responder", new JsResult(result -> confirmed[0] = true));
        AlertDialog alert = await(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals("Gracias por responder", shadowOf(alert).getMessage().toString());
        assertSame(campana, owner(alert));
        // Pressing the positive button confirms the JsResult, which lets the page continue.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> confirmed[0]);

        // A load error shows a connection alert owned by the screen and replaces the page with
        // empty HTML.
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "sin conexión", ruta);
        assertSame(campana, owner(dialog("Error de conexión")));
        assertEquals("<html></html>", shadowOf(web).getLastLoadData().data);

        campana.onBackPressed();
        Intent main = started(MainActivity.class);
        // Back brings the existing MainActivity to the front instead of stacking a new one, and
        // this screen finishes.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertTrue(campana.isFinishing());
    }
}
