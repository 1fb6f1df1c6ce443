package dallemex.zeemo.demo;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import dallemex.zeemo.demo.views.BienvenidoActivity;
import dallemex.zeemo.demo.views.LoadingActivity;
import dallemex.zeemo.demo.views.MainActivity;

import static dallemex.zeemo.demo.Portal.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void freshInstallStoresTokenAndWelcomes() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("dallemex.zeemo.demo");
        assertEquals(LoadingActivity.class.getName(), launcher.getComponent().getClassName());
        Robolectric.buildActivity(LoadingActivity.class, launcher).setup();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs().getString("token", null));
        started(BienvenidoActivity.class);
    }

    @Test
    public void activePersonIsRevalidatedAndOpensTheList() throws Exception {
        loggedIn();
        prefs().edit().putString("cargo", "").commit();
        Robolectric.buildActivity(LoadingActivity.class).setup();
        started(MainActivity.class);
        assertEquals("Ana", prefs().getString("nombre", null));
        assertEquals("Quispe", prefs().getString("apellido", null));
        assertEquals("JEFE VENTAS", prefs().getString("cargo", null));
        assertEquals("G1", prefs().getString("grupo", null));
    }

    @Test
    public void unknownPersonIsAlertedAndWelcomed() throws Exception {
        loggedIn();
        prefs().edit().putString("dni", "0").commit();
        Robolectric.buildActivity(LoadingActivity.class).setup();
        alerted("Error de validación");
        started(BienvenidoActivity.class);
    }

    @Test
    public void serverDownAlertsAndStays() throws Exception {
        loggedIn();
        serverDown(() -> {
            ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
            alerted("Error de conexión");
            assertNull(nothingStarted());
            assertFalse(loading.get().isFinishing());
            return null;
        });
    }
}
