/*
 * Robolectric tests of how the app starts: the launcher entry must be LoadingActivity, which sends
 * the user either to the welcome screen or to the list depending on the saved login and the
 * server's answer. They also check that Application.onCreate broadcasts the badge count. The
 * Portal helpers reset state with loggedIn, read the shared preferences, and wait on the main
 * looper for screens and alerts.
 */
package dallemex.zeemo.demo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import dallemex.zeemo.demo.network.Application;
import dallemex.zeemo.demo.views.BienvenidoActivity;
import dallemex.zeemo.demo.views.LoadingActivity;
import dallemex.zeemo.demo.views.MainActivity;

import static dallemex.zeemo.demo.Portal.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void freshInstallStoresTokenAndWelcomes() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("dallemex.zeemo.demo");
        // Confirms from the manifest that LoadingActivity is the screen the launcher opens.
        assertEquals(LoadingActivity.class.getName(), launcher.getComponent().getClassName());
        Robolectric.buildActivity(LoadingActivity.class, launcher).setup();
        // On a fresh install the Firebase token is copied into the "token" preference.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs().getString("token", null));
        started(BienvenidoActivity.class);
    }

    @Test
    public void activePersonIsRevalidatedAndOpensTheList() throws Exception {
        loggedIn();
        // Clearing cargo shows that the values checked below were written again from the server's
        // answer and not left over from loggedIn.
        prefs().edit().putString("cargo", "").commit();
        Robolectric.buildActivity(LoadingActivity.class).setup();
        started(MainActivity.class);
        // loggedIn never saves the name or surname locally; they can only come from the record it
        // posted to crearegistro.php.
        assertEquals("Ana", prefs().getString("nombre", null));
        assertEquals("Quispe", prefs().getString("apellido", null));
        assertEquals("JEFE VENTAS", prefs().getString("cargo", null));
        assertEquals("G1", prefs().getString("grupo", null));
    }

    @Test
    public void unknownPersonIsAlertedAndWelcomed() throws Exception {
        loggedIn();
        // A dni other than the registered one makes the server's validation fail, which the test
        // expects to end on the welcome screen.
        prefs().edit().putString("dni", "0").commit();
        Robolectric.buildActivity(LoadingActivity.class).setup();
        alerted("Error de validación");
        started(BienvenidoActivity.class);
    }

    @Test
    public void serverDownAlertsAndStays() throws Exception {
        loggedIn();
        // serverDown restarts the server in a finally block, so later tests find it up even if
        // this step throws.
        serverDown(() -> {
            ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
            alerted("Error de conexión");
            // After the connection error, no screen is queued and LoadingActivity does not finish,
            // so the user stays on it.
            assertNull(nothingStarted());
            assertFalse(loading.get().isFinishing());
            return null;
        });
    }

    @Test
    public void applicationStartPutsTheBadgeOnTheLauncher() {
        Application application = (Application) RuntimeEnvironment.getApplication();
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "BadgeReceiver";
        // Registers a fake launcher that answers BADGE_COUNT_UPDATE, giving the app a receiver to
        // send the badge to.
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
        // badge is static, so the value set here is the one that onCreate sends.
        Application.badge = 4;
        application.onCreate();
        List<Intent> sent = shadowOf(application).getBroadcastIntents();
        // The last broadcast must carry 4; the default of -1 would show that the extra was
        // missing.
        assertEquals(4, sent.get(sent.size() - 1).getIntExtra("badge_count", -1));
    }
}
