/*
 * Tests the two-step registration and the list it leads to. EmpresaLoginActivity checks the
 * company key and saves the company. LoginActivity fills its cargo and country spinners from the
 * server, checks the form, and registers the person with the stored token. MainActivity then loads
 * the list page with the person's query and sets the unread badge from the server, and without a
 * network it only shows an alert. Each test creates its own company through the Portal helpers, so
 * the server's data does not collide between tests.
 */
package dallemex.zeemo.demo;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.volley.RequestQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dallemex.zeemo.demo.network.Application;
import dallemex.zeemo.demo.views.CampanaActivity;
import dallemex.zeemo.demo.views.EmpresaLoginActivity;
import dallemex.zeemo.demo.views.LoadingActivity;
import dallemex.zeemo.demo.views.LoginActivity;
import dallemex.zeemo.demo.views.MainActivity;
import portal.PortalServer;

import static dallemex.zeemo.demo.Portal.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    @Test
    public void companyKeyOpensPersonalRegistration() throws Exception {
        // This company has neither cargos nor countries; only its key matters for this screen.
        PortalServer.Empresa empresa = empresa(null, null);
        EmpresaLoginActivity login = Robolectric.buildActivity(EmpresaLoginActivity.class).setup().get();
        tap(login, "Ingresar");
        // An empty key is rejected locally with the fill-all-fields message.
        assertEquals("Por favor, llene todos los campos.", alerted("Error de registro"));
        EditText clave = login.findViewById(R.id.etClave);
        // Prefixing the key makes it wrong, so the server's validation fails and no screen starts.
        clave.setText("otra" + empresa.clave);
        tap(login, "Ingresar");
        alerted("Error de validación");
        assertNull(nothingStarted());

        clave.setText(empresa.clave);
        tap(login, "Ingresar");
        started(LoginActivity.class);
        // Back from the next screen: the key is taken again.
        tap(login, "Ingresar");
        // The second tap must also succeed and open the personal registration again.
        started(LoginActivity.class);
        // The company id and name are saved for LoginActivity, which shows the name.
        assertEquals(empresa.id, prefs().getString("idemp", null));
        assertEquals("Andina SAC", prefs().getString("nomemp", null));
    }

    /**
     * Copies the spinner's entries in order, including the prompt at position 0.
     */
    private static List<Object> items(Spinner spinner) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) items.add(spinner.getItemAtPosition(i));
        return items;
    }

    @Test
    public void personRegistersAndTheLauncherThenOpensTheList() throws Exception {
        PortalServer.Empresa empresa = empresa("Ventas;RRHH", "Perú;Chile");
        // Preferences as EmpresaLoginActivity leaves them, plus a Firebase token "t1" that
        // registration must send.
        prefs().edit().putString("idemp", empresa.id).putString("nomemp", "Andina SAC").putString("token", "t1").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("Andina SAC", ((EditText) login.findViewById(R.id.etEmp)).getText().toString());
        Spinner cargos = login.findViewById(R.id.cargoSpinner), paises = login.findViewById(R.id.paisSpinner);
        // The spinners fill from the server's answer; 3 entries means the prompt plus the two
        // cargos from "Ventas;RRHH".
        await(() -> cargos.getCount() == 3);
        assertEquals(Arrays.asList("Seleccione su cargo", "Ventas", "RRHH"), items(cargos));
        assertEquals(Arrays.asList("Seleccione su país", "Perú", "Chile"), items(paises));
        ((EditText) login.findViewById(R.id.etNombre)).setText("Luis");
        ((EditText) login.findViewById(R.id.etApellido)).setText("Mamani");
        ((EditText) login.findViewById(R.id.etEmail)).setText("luis@andina.pe");
        // Index 2 is RRHH, because index 0 holds the prompt.
        cargos.setSelection(2);
        // Counting people first shows that the rejected form creates nobody on the server.
        int personas = server.personas.size();
        tap(login, "Registrar");
        assertEquals("Por favor, seleccione un país.", alerted("Error de registro"));
        assertEquals(personas, server.personas.size());

        // Index 1 selects Perú, so the form is now complete.
        paises.setSelection(1);
        tap(login, "Registrar");
        started(MainActivity.class);
        // The newest person of this company is the one just registered; the server holds the
        // chosen cargo and the stored token.
        PortalServer.Persona persona = personaOf(empresa.id);
        assertEquals("RRHH", persona.cargo);
        assertEquals("t1", persona.token);
        assertEquals(persona.idmovil, prefs().getString("idmovil", null));
        assertEquals(persona.dni, prefs().getString("dni", null));
        assertEquals("Luis", prefs().getString("nombre", null));
        assertEquals("Perú", prefs().getString("pais", null));
        // With the login flag set, LoadingActivity below skips the welcome screen and opens the
        // list.
        assertTrue(prefs().getBoolean("login", false));

        Robolectric.buildActivity(LoadingActivity.class).setup();
        started(MainActivity.class);
    }

    @Test
    public void listShowsThePublicationsAndTheUnreadBadge() throws Exception {
        PortalServer.Persona persona = loggedIn();
        String leida = publicar(persona.idempresa, "campana", "Bono navideño");
        String encuesta = publicar(persona.idempresa, "encuesta", "Clima laboral");
        // Marking the campaign read ("_l") leaves only the survey unread, so the badge should
        // become 1.
        post("saveActividad.php", "idempresa", persona.idempresa, "dni", persona.dni, "metodo", "leido", "campo", leida + "_l");
        // Starting from -1 proves that this screen sets the badge, and that it is not left over
        // from an earlier test.
        Application.badge = -1;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        WebView web = controller.get().findViewById(R.id.webview);
        String listado = "listado.php?idempresa=" + persona.idempresa + "&dni=" + persona.dni
                + "&cargo=JEFE%20VENTAS&dispositivo=android&grupo=G1&app=v1";
        assertEquals(Application.URL_HOST + listado, shadowOf(web).getLastLoadedUrl());
        await(() -> Application.badge == 1);
        RequestQueue queue = MainActivity.requestQueue;
        // Pausing and resuming keeps the same static request queue.
        controller.pause().resume();
        assertSame(queue, MainActivity.requestQueue);

        String link = Application.URL_HOST + "encuesta.php?idEncuesta=" + encuesta;
        // The list page links to the survey; tapping the link is taken over and opens
        // CampanaActivity with it as the url extra.
        assertTrue(post(listado).contains("<a href=\"" + link + "\">Clima laboral</a>"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, started(CampanaActivity.class).getStringExtra("url"));
    }

    @Test
    public void listOfflineAlertsAndLoadsNothing() throws Exception {
        // With no active network, the list alerts and loads no URL at all.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        alerted("Error de conexión");
        assertNull(shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
