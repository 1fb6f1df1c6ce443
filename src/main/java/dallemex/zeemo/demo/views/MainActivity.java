/*
 * Shows a server-built list page in a WebView for the stored user, sets the launcher icon badge
 * from the server, and shows notification dialogs. onCreate sets up the WebView and the shared
 * preferences. On every resume, onResume rebuilds the page URL from the saved idemp, dni, cargo
 * and grupo values, loads it, and queues the badge request when the network is up. Links tapped
 * inside the page open in CampanaActivity instead of loading in place. showNotificationAlert is
 * static and uses the static activity, context and webView that onCreate stores, so it needs
 * onCreate to have run first.
 */
package dallemex.zeemo.demo.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import dallemex.zeemo.demo.R;
import dallemex.zeemo.demo.models.Commons;
import dallemex.zeemo.demo.models.DataRequest;
import dallemex.zeemo.demo.models.RegisterRequest;
import dallemex.zeemo.demo.network.Application;
import dallemex.zeemo.demo.network.GsonRequest;

public class MainActivity extends AppCompatActivity {
    public static final String URL_WEBVIEW="listado.php";
    public static final String URL_ENCUESTA="encuesta.php";
    /**
     * Page width in pixels that the starting zoom is based on; see getScale.
     */
    private static final int PIC_WIDTH = 320;

    /**
     * These are static so that the static showNotificationAlert and its listeners can reach them
     * without an instance. Each one holds the value set by the latest onCreate or onResume.
     */
    public static SharedPreferences pref;
    public static RequestQueue requestQueue;

    private static Context context;
    private static Activity activity;
    static WebView webView;

    /**
     * Used by every read receipt sent from showNotificationAlert; it only logs the estado field
     * the server returns.
     */
    static final Response.Listener<RegisterRequest> notifyListener=new Response.Listener<RegisterRequest>() {
        @Override
        public void onResponse(RegisterRequest response) {
            System.out.println("estado= "+response.estado);
        }
    };

    static Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
        }
    };

    ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));
        context = getApplicationContext();
        activity=this;

        // This is the same file the registration screen writes idemp to. Keys that are missing
        // read as empty strings below.
        pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

        webView = findViewById(R.id.webview);
        progress=findViewById(R.id.progressBar);

        webView.setPadding(0, 0, 0, 0);
        // Sets the zoom in percent so that a page PIC_WIDTH pixels wide fills the screen width.
        webView.setInitialScale(getScale());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new MyWebViewClient());
    }

    @Override
    public void onResume(){
        super.onResume();

        // These are read on every resume, so values saved by other screens take effect without
        // recreating this activity.
        String idEmp = pref.getString("idemp", "");
        String dni = pref.getString("dni", "");
        String cargo = pref.getString("cargo", "");
        String grupo = pref.getString("grupo", "");

        ((TextView)findViewById(R.id.titulo)).setText(cargo);

        // cargo and grupo are encoded, a space as %20. The ids are appended exactly as stored.
        String url = Application.URL_HOST + URL_WEBVIEW + "?idempresa=" + idEmp
                + "&dni=" + dni + "&cargo=" + Uri.encode(cargo) + "&dispositivo=android&grupo="+Uri.encode(grupo)
                +"&app="+ Application.VERSIONAPP;
        // When offline, neither the page nor the badge request is sent, and the WebView keeps
        // whatever it showed before.
        if(Commons.isNetworkAvailable(this)){
            webView.loadUrl(url);

            final GsonRequest<DataRequest> request = DataRequest.getBadge(idEmp, dni, badgeListener, badgeError);
            requestQueue = Application.getRequestQueue();
            requestQueue.add(request);
        }else{
            Commons.alert(this, "Error de conexión",
                    "No hay conexión a Internet. Por favor, inténtelo más tarde.");
        }
    }

    /**
     * Stores the count in Application.badge and puts it on the launcher icon through
     * ShortcutBadger. It uses the static context, so it does not need this instance to still be
     * visible.
     */
    final Response.Listener<DataRequest> badgeListener=new Response.Listener<DataRequest>() {
        @Override
        public void onResponse(DataRequest response) {
            System.out.println("badge= "+response.badge);
            Application.badge=response.badge;
            ShortcutBadger.applyCount(MainActivity.context,Application.badge);
        }
    };

    Response.ErrorListener badgeError=new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
        }
    };

    /**
     * Returns the screen width as a percentage of PIC_WIDTH. For example, a display 1080 pixels
     * wide gives 1080 / 320 = 3.375; times 100 that is 337.5, which is truncated to 337.
     */
    private int getScale(){
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        double val = (double) width / PIC_WIDTH;
        val = val * 100d;
        return (int) val;
    }

    /**
     * Can be called from any thread, because the dialog is posted to the main looper. A tipo of
     * "personal" gets a single Aceptar button that reloads the list page. Any other tipo gets Ver,
     * which marks the notification read and opens notifURL in CampanaActivity, and Cerrar, which
     * just dismisses.
     */
    public static void showNotificationAlert(final String notifURL, final int idP, final String tipo, final String msj){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                if(!"personal".equals(tipo)){
                    new AlertDialog.Builder(activity)
                            .setTitle("Nueva Notificación")
                            .setMessage(msj)
                            .setPositiveButton("Ver", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Marca la notificación como leída en el servidor
                                    SharedPreferences pref = context.getSharedPreferences("MyPref", MODE_PRIVATE);
                                    String idEmp=pref.getString("idemp","");
                                    String dni=pref.getString("dni","");

                                    Map<String,String> params=new HashMap<>();
                                    params.put("idempresa",idEmp);
                                    params.put("dni",dni);
                                    params.put("metodo","leido");
                                    // The field to mark as read comes from tipo and idP. For
                                    // example, idP 7 gives "7_l" for campana and "encu7_l" for any
                                    // other tipo that is not personal.
                                    if("campana".equals(tipo)){
                                        params.put("campo", idP+"_l");
                                    }else{
                                        params.put("campo", "encu" + idP + "_l");
                                    }

                                    final GsonRequest<RegisterRequest> request= RegisterRequest.save(params,notifyListener,errorListener);
                                    requestQueue = Application.getRequestQueue();
                                    requestQueue.add(request);

                                    Intent intent = new Intent(context, CampanaActivity.class);
                                    intent.putExtra("url", notifURL);
                                    intent.putExtra("push",true);
                                    // This flag is required because the activity is started from
                                    // the application context, not from an activity.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                            })
                            .setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            })
                            .setIcon(R.drawable.e_f)
                            .show();
                }else{
                    new AlertDialog.Builder(activity)
                            .setTitle("Nueva Notificación")
                            .setMessage(msj)
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    webView.reload();
                                }
                            })
                            .setIcon(R.drawable.warning)
                            .show();
                }
            }
        });
    }

    /**
     * Keeps only the URLs loaded in code inside this WebView. It hands every link the page
     * navigates to over to CampanaActivity, and shows the progress bar while a page loads.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent intent = new Intent(getApplicationContext(), CampanaActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
            // Returning true stops the WebView from loading the link itself.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Drops the WebView cache, disk files included, after every page that finishes
            // loading.
            view.clearCache(true);
            progress.setVisibility(View.GONE);
        }
    }
}
