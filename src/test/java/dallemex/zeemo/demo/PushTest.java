/*
 * Tests push handling. MyFirebaseMessagingService counts a publication push in Application.badge,
 * shows a "Nueva Notificación" dialog, and sends a mark to the server. A push whose route is not a
 * publication is treated as personal. The tests also cover a notification tap reaching
 * LoadingActivity and MyFirebaseInstanceIDService storing a refreshed token. Marks are read from
 * server.marcas as "idempresa|dni|campo" strings, and the waits poll for them because they arrive
 * over the network.
 */
package dallemex.zeemo.demo;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import dallemex.zeemo.demo.network.Application;
import dallemex.zeemo.demo.network.MyFirebaseInstanceIDService;
import dallemex.zeemo.demo.network.MyFirebaseMessagingService;
import dallemex.zeemo.demo.views.CampanaActivity;
import dallemex.zeemo.demo.views.LoadingActivity;
import dallemex.zeemo.demo.views.MainActivity;
import portal.PortalServer;

import static dallemex.zeemo.demo.Portal.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Builds the push payload: the route, plus idCampana when the push is about a publication.
     */
    private static Map<String, String> data(String ruta, String idCampana) {
        Map<String, String> data = new HashMap<>();
        data.put("ruta", ruta);
        if (idCampana != null) data.put("idCampana", idCampana);
        return data;
    }

    /**
     * campo is the publication id with a suffix: "_r" once a push arrives, "_l" once it is read;
     * survey ids are prefixed "encu".
     */
    private static boolean marked(PortalServer.Persona persona, String campo) {
        return server.marcas.contains(persona.idempresa + "|" + persona.dni + "|" + campo);
    }

    @Test
    public void campaignPushIsCountedShownMarkedAndOpened() throws Exception {
        PortalServer.Persona persona = loggedIn();
        String id = publicar(persona.idempresa, "campana", "Bono navideño");
        String ruta = Application.URL_HOST + "campana.php?idCampana=" + id;
        // Starting from -1 shows that the list sets the badge, here to one unread campaign.
        Application.badge = -1;
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> Application.badge == 1);

        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(data(ruta, id), "Nuevo bono para todos"));
        // The badge grows by one during onMessageReceived itself, with no waiting.
        assertEquals(2, Application.badge);
        AlertDialog dialog = dialog("Nueva Notificación");
        assertEquals("Nuevo bono para todos", shadowOf(dialog).getMessage().toString());
        // Receiving the campaign push marks it on the server with "_r".
        await(() -> marked(persona, id + "_r"));
        String encuesta = publicar(persona.idempresa, "encuesta", "Clima laboral");
        // A survey push with no body text is still counted, and its mark uses the "encu" prefix.
        service.onMessageReceived(new RemoteMessage(data(Application.URL_HOST + "encuesta.php?idEncuesta=" + encuesta, encuesta), null));
        await(() -> marked(persona, "encu" + encuesta + "_r"));
        assertEquals(3, Application.badge);

        // A publication push offers "Ver", which opens it; a personal push shows "Aceptar".
        assertEquals("Ver", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent campana = started(CampanaActivity.class);
        assertEquals(ruta, campana.getStringExtra("url"));
        // The "push" extra tells CampanaActivity it was opened from a notification.
        assertTrue(campana.getBooleanExtra("push", false));
        // Opening marks the campaign read, so the server's badge counts only the survey.
        await(() -> marked(persona, id + "_l"));
        // The campaign is read now; the survey is not.
        assertEquals("{\"badge\":1}", post("obtenerbadge.php", "idempresa", persona.idempresa, "dni", persona.dni));
    }

    @Test
    public void personalPushLeavesTheBadgeAndReloadsTheList() throws Exception {
        loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no publications the badge settles at 0; the count of marks is saved to show that
        // personal pushes add none.
        await(() -> Application.badge == 0);
        int marcas = server.marcas.size();

        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage(data("Reunión general a las 5", null), "Reunión general"));
        // A route that is not a publication URL makes the push personal and leaves the badge at 0.
        assertEquals(0, Application.badge);
        AlertDialog dialog = dialog("Nueva Notificación");
        assertEquals("Aceptar", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        WebView web = main.findViewById(R.id.webview);
        // Accepting a personal push reloads the list's WebView once.
        await(() -> shadowOf(web).getReloadInvocations() == 1);

        // A push without data is a personal one too.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(new HashMap<>(), "Sin datos"));
        dialog = dialog("Nueva Notificación");
        assertEquals("Sin datos", shadowOf(dialog).getMessage().toString());
        assertEquals("Aceptar", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(marcas, server.marcas.size());
    }

    @Test
    public void tappedSurveyPushOpensItAndMarksItRead() throws Exception {
        PortalServer.Persona persona = loggedIn();
        String id = publicar(persona.idempresa, "encuesta", "Clima laboral");
        String ruta = Application.URL_HOST + "encuesta.php?idEncuesta=" + id;
        // The badge starts at 2 so the tap can be seen lowering it to 1.
        Application.badge = 2;
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class)
                .putExtra("idCampana", id).putExtra("ruta", ruta);
        // A tapped notification reaches LoadingActivity with idCampana and ruta, and goes straight
        // to the publication.
        Robolectric.buildActivity(LoadingActivity.class, tap).setup();
        assertEquals(ruta, started(CampanaActivity.class).getStringExtra("url"));
        assertEquals(1, Application.badge);
        await(() -> marked(persona, "encu" + id + "_l"));
    }

    @Test
    public void refreshedTokenIsStored() {
        prefs().edit().putString("token", "viejo").commit();
        // A refreshed token replaces the old "viejo" value in the preferences.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs().getString("token", null));
    }
}
