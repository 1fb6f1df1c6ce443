package dallemex.zeemo.demo;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.Arrays;

import dallemex.zeemo.demo.views.BienvenidoActivity;
import dallemex.zeemo.demo.views.ConfirmacionRegistroActivity;
import dallemex.zeemo.demo.views.CreacionPaisesActivity;
import dallemex.zeemo.demo.views.CreacionPerfilActivity;
import dallemex.zeemo.demo.views.EmpresaLoginActivity;
import dallemex.zeemo.demo.views.RegistroEmpresaActivity;
import portal.PortalServer;

import static dallemex.zeemo.demo.Portal.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistroTest {

    @Test
    public void welcomeOpensNewOrExistingCompany() throws Exception {
        BienvenidoActivity bienvenido = Robolectric.buildActivity(BienvenidoActivity.class).setup().get();
        tap(bienvenido, "Empresa NUEVA");
        started(RegistroEmpresaActivity.class);
        tap(bienvenido, "Empresa EXISTENTE");
        started(EmpresaLoginActivity.class);
    }

    /** Opens the screen with the server down, so that its list fails to load, which is alerted. */
    private static <T extends Activity> T withoutList(Class<T> screen) throws Exception {
        return serverDown(() -> {
            T activity = Robolectric.buildActivity(screen).setup().get();
            alerted("Error de conexión");
            return activity;
        });
    }

    private RegistroEmpresaActivity registro(String empresa, String email) throws Exception {
        RegistroEmpresaActivity registro = Robolectric.buildActivity(RegistroEmpresaActivity.class).setup().get();
        Spinner paises = registro.findViewById(R.id.paisSpinner);
        await(() -> paises.getAdapter() != null);
        paises.setSelection(7);
        ((EditText) registro.findViewById(R.id.etEmp)).setText(empresa);
        ((EditText) registro.findViewById(R.id.etDir)).setText("Av. Arequipa 123");
        ((EditText) registro.findViewById(R.id.etTelf)).setText("014445555");
        ((EditText) registro.findViewById(R.id.etEmail)).setText(email);
        return registro;
    }

    @Test
    public void companyIsRegisteredAndStored() throws Exception {
        String email = unique("admin") + "@andina.pe";
        tap(registro("Andina SAC", email), "Continuar");
        started(CreacionPerfilActivity.class);
        PortalServer.Empresa empresa = empresaOf(email);
        assertEquals("Perú", empresa.pais);
        assertEquals(empresa.id, prefs().getString("idemp", null));
        assertEquals("Andina SAC", prefs().getString("empresa", null));
        assertEquals(email, prefs().getString("correo", null));
        assertEquals("Perú", prefs().getString("pais1", null));
        assertEquals("{\"valida\":\"OK\",\"idregistro\":\"" + empresa.id + "\",\"razonsocial\":\"Andina SAC\"}",
                post("movil_validaempresapersona.php", "password", empresa.clave));
    }

    @Test
    public void companyRegistrationRefusesEmptyFieldsUsedEmailAndNoNetwork() throws Exception {
        int companies = server.empresas.size();
        tap(registro("", unique("x") + "@andina.pe"), "Continuar");
        assertEquals("Por favor, llene todos los campos.", alerted("Error de registro"));
        RegistroEmpresaActivity sinPaises = withoutList(RegistroEmpresaActivity.class);
        for (int field : new int[]{R.id.etEmp, R.id.etDir, R.id.etTelf, R.id.etEmail}) ((EditText) sinPaises.findViewById(field)).setText("x@andina.pe");
        tap(sinPaises, "Continuar");
        assertEquals("Por favor, llene todos los campos.", alerted("Error de registro"));
        assertEquals(companies, server.empresas.size());

        RegistroEmpresaActivity registro = registro("Otra SAC", empresa(null, null).email);
        tap(registro, "Continuar");
        assertTrue(alerted("Error de registro").contains("ya ha sido utilizado"));
        tap(registro, "Continuar");
        assertTrue(alerted("Error de registro").contains("ya ha sido utilizado"));
        assertNull(nothingStarted());

        ShadowConnectivityManager network = shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class));
        network.setActiveNetworkInfo(null);
        tap(registro, "Continuar");
        alerted("Error de conexión");
    }

    @Test
    public void cargosAreSentJoinedThenCountries() throws Exception {
        PortalServer.Empresa empresa = empresa(null, null);
        prefs().edit().putString("idemp", empresa.id).commit();
        CreacionPerfilActivity perfil = Robolectric.buildActivity(CreacionPerfilActivity.class).setup().get();
        tap(perfil, "Continuar");
        assertEquals("Es necesario ingresar al menos un perfil.", alerted("Error de registro"));

        ((EditText) perfil.findViewById(R.id.etPerf2)).setText("Ventas");
        ((EditText) perfil.findViewById(R.id.etPerf3)).setText("RRHH");
        tap(perfil, "Continuar");
        started(CreacionPaisesActivity.class);
        assertEquals(Arrays.asList("Ventas", "RRHH"), empresa.cargos);
    }

    @Test
    public void countriesLeaveOutPais1AndEachOthersPick() throws Exception {
        PortalServer.Empresa empresa = empresa(null, null);
        prefs().edit().putString("idemp", empresa.id).putString("pais1", "Perú").commit();
        CreacionPaisesActivity paises = Robolectric.buildActivity(CreacionPaisesActivity.class).setup().get();
        assertEquals("Perú", ((EditText) paises.findViewById(R.id.etPais1)).getText().toString());
        Spinner pais2 = paises.findViewById(R.id.pais2Spinner), pais3 = paises.findViewById(R.id.pais3Spinner);
        await(() -> pais2.getAdapter() != null && pais3.getAdapter() != null);
        assertEquals(10, pais2.getCount());
        assertEquals("Agregar país", pais2.getItemAtPosition(0));
        for (int i = 0; i < pais2.getCount(); i++) assertNotEquals("Perú", pais2.getItemAtPosition(i));

        pais3.setSelection(5);
        assertEquals("Ecuador", pais3.getSelectedItem());
        pais2.setSelection(3);
        assertEquals("Chile", pais2.getSelectedItem());
        await(() -> pais3.getCount() == 9);
        for (int i = 0; i < pais3.getCount(); i++) assertNotEquals("Chile", pais3.getItemAtPosition(i));
        assertEquals("Ecuador", pais3.getSelectedItem());

        tap(paises, "Enviar");
        started(ConfirmacionRegistroActivity.class);
        assertEquals(Arrays.asList("Perú", "Chile", "Ecuador"), empresa.paises);
        assertFalse(prefs().contains("pais1"));
    }

    @Test
    public void countriesWithoutTheListSendPais1Alone() throws Exception {
        PortalServer.Empresa empresa = empresa(null, null);
        prefs().edit().putString("idemp", empresa.id).putString("pais1", "Perú").commit();
        tap(withoutList(CreacionPaisesActivity.class), "Enviar");
        started(ConfirmacionRegistroActivity.class);
        assertEquals(Arrays.asList("Perú"), empresa.paises);
    }

    @Test
    public void confirmationNamesCompanyAndEmailOnce() throws Exception {
        prefs().edit().putString("empresa", "Andina SAC").putString("correo", "admin@andina.pe").commit();
        ConfirmacionRegistroActivity confirmacion = Robolectric.buildActivity(ConfirmacionRegistroActivity.class).setup().get();
        String mensaje = ((TextView) confirmacion.findViewById(R.id.mensaje)).getText().toString();
        assertTrue(mensaje.contains("empresa Andina SAC al correo admin@andina.pe."));
        assertFalse(prefs().contains("empresa") || prefs().contains("correo"));
        tap(confirmacion, "Aceptar");
        started(BienvenidoActivity.class);
    }
}
