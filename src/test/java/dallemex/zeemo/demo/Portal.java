package dallemex.zeemo.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import dallemex.zeemo.demo.network.Application;
import portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the server stand-in on the port that URL_HOST names, a bounded wait on the
 * main looper for Volley's answers, and the preferences, intents and alerts they check.
 */
public final class Portal {

    public static final PortalServer server = new PortalServer();
    private static final int PORT = URI.create(Application.URL_HOST).getPort();
    private static int unique = 0;

    static {
        try {
            server.start(PORT);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Idles the main looper until the condition holds, ten seconds at most. */
    public static <T> T await(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        for (T value; ; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            if (System.currentTimeMillis() > end) throw new AssertionError("no answer in time");
        }
    }

    /** Runs the step with the server down and returns its result; the server is up again afterwards. */
    public static <T> T serverDown(Callable<T> step) throws Exception {
        server.stop();
        try {
            return step.call();
        } finally {
            server.start(PORT);
        }
    }

    /** Posts the form to the page and returns the answer, e.g. post("publicar.php", "idempresa", "1", ...). */
    public static String post(String page, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i > 0 ? "&" : "").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(Application.URL_HOST + page).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            for (int b; (b = in.read()) >= 0; ) answer.write(b);
        }
        return answer.toString("UTF-8");
    }

    public static String unique(String prefix) {
        return prefix + System.nanoTime() + (++unique);
    }

    /** A company registered on the server, with its cargos and countries where given; returns it. */
    public static PortalServer.Empresa empresa(String cargos, String paises) throws Exception {
        String email = unique("rrhh") + "@empresa.pe";
        post("movil_creaempresa.php", "razonsocial", "Andina SAC", "email", email, "pais", "Perú");
        PortalServer.Empresa empresa = empresaOf(email);
        if (cargos != null) post("movil_creacargos.php", "idregistro", empresa.id, "cargos", cargos);
        if (paises != null) post("movil_creapaises.php", "idregistro", empresa.id, "paises", paises);
        return empresa;
    }

    /** The company that the stand-in holds under this email. */
    public static PortalServer.Empresa empresaOf(String email) {
        for (PortalServer.Empresa e : server.empresas.values()) if (e.email.equals(email)) return e;
        return null;
    }

    /** The last person that the stand-in registered for this company. */
    public static PortalServer.Persona personaOf(String idempresa) {
        PortalServer.Persona persona = null;
        for (PortalServer.Persona p : server.personas.values()) if (p.idempresa.equals(idempresa)) persona = p;
        return persona;
    }

    /** A person of a new company, registered on the server and logged in on this install, as LoginActivity leaves it. */
    public static PortalServer.Persona loggedIn() throws Exception {
        // The app's one queue outlives a test: an earlier test's answers still due would land in this one.
        Application.getRequestQueue().cancelAll(request -> true);
        PortalServer.Empresa empresa = empresa("JEFE_VENTAS", "Perú");
        post("crearegistro.php", "idregistro", empresa.id, "nombre", "Ana", "apellido", "Quispe", "email", "ana@andina.pe",
                "cargo", "JEFE_VENTAS", "pais", "Perú", "grupo", "G1", "token", "t0");
        PortalServer.Persona persona = personaOf(empresa.id);
        prefs().edit().putString("idemp", empresa.id).putString("idmovil", persona.idmovil).putString("dni", persona.dni)
                .putString("cargo", "JEFE VENTAS").putString("grupo", "G1").putBoolean("login", true).commit();
        return persona;
    }

    /** Publishes a campana or encuesta for the company and returns its id. */
    public static String publicar(String idempresa, String tipo, String titulo) throws Exception {
        String answer = post("publicar.php", "idempresa", idempresa, "tipo", tipo, "titulo", titulo, "texto", "Detalle");
        return answer.replaceAll("\\D", "");
    }

    /** Clicks the screen's button that shows this word. */
    public static void tap(Activity activity, String word) {
        ViewGroup form = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < form.getChildCount(); i++) {
            View view = form.getChildAt(i);
            if (view instanceof Button && ((Button) view).getText().toString().equals(word)) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + word);
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    /** Waits for the next screen that the app starts and checks which it is. */
    public static Intent started(Class<?> screen) throws Exception {
        Intent intent = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static Intent nothingStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** Waits for a new dialog with this title and returns it. */
    public static AlertDialog dialog(String title) throws Exception {
        AlertDialog dialog = await(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        ShadowAlertDialog.reset();
        return dialog;
    }

    /** Waits for an alert with this title and returns its message. */
    public static String alerted(String title) throws Exception {
        return shadowOf(dialog(title)).getMessage().toString();
    }
}
