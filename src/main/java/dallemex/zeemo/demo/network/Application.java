/*
 * Records itself in a static field when constructed, and sets the launcher badge from badge at
 * startup. It also lazily creates the one Volley queue the app shares.
 */
package dallemex.zeemo.demo.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import me.leolin.shortcutbadger.ShortcutBadger;

public class Application extends android.app.Application {

    /**
     * A URL_HOST system property overrides the default. Script names are appended directly, so the
     * value must end with a slash.
     */
    public static final String URL_HOST = System.getProperty("URL_HOST", "https://portal.example/portal/predis/");
    public static final String CARPETA = "portal/predis/";
    public static final String VERSIONAPP = "v1";
    /**
     * The push service increments this count per campaign or survey push and reapplies it. It
     * restarts at 0 with the process.
     */
    public static int badge = 0;

    private static Application instance;
    private static RequestQueue requestQueue;

    public Application() {
        // getRequestQueue needs this set, or Volley receives a null context.
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        ShortcutBadger.applyCount(this, badge);

    }

    public static Context getInstance(){
        return instance;
    }

    /**
     * The app's one request queue, made on first use. The screens and the push service share it.
     */
    public static synchronized RequestQueue getRequestQueue(){
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(instance);
        return requestQueue;
    }

}
