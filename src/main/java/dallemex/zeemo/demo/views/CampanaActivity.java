/*
 * Shows a campaign or survey page in a WebView and lets the user mark it as a favourite. onCreate
 * reads the company id, dni, cargo and grupo stored in "MyPref" and appends them to the url passed
 * in the intent. It then asks the server, through the shared Volley queue, for the title and like
 * state, and loads the page. The like item in the menu sends the opposite state, and the response
 * listeners keep the like flag and the heart icon in step. Back navigation walks the WebView
 * history first and then returns to MainActivity. MyWebViewClient sends PDF links to another app
 * and shows a progress bar while pages load.
 */
package dallemex.zeemo.demo.views;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import dallemex.zeemo.demo.R;
import dallemex.zeemo.demo.models.Commons;
import dallemex.zeemo.demo.models.LikeCampanaRequest;
import dallemex.zeemo.demo.network.Application;
import dallemex.zeemo.demo.network.GsonRequest;

public class CampanaActivity extends AppCompatActivity {

    WebView webView;
    /**
     * idP and tipoP are set only when onCreate finds a connection, and the like action checks idP
     * to detect that case.
     */
    String url, idempresa, dni, idP, tipoP;
    TextView titulo;
    public static SharedPreferences pref;
    private static Context context;
    ProgressBar progress;
    MenuItem iconLike;
    /**
     * like holds the favourite state from the server and is false until its first answer arrives.
     */
    Boolean like = false, push=false;
    /**
     * True between a page's start and finish, so the progress bar is shown and hidden once per
     * load even if the start or finish callbacks repeat.
     */
    Boolean flg_loading=false;
    /**
     * Reference width used by getScale: the screen width divided by it gives the WebView's initial
     * zoom.
     */
    private static final int PIC_WIDTH = 320;

    public static RequestQueue requestQueue;

    /**
     * Sets the title and like state from the server. When the menu is not built yet, the icon is
     * left to onCreateOptionsMenu, which reads like as it is when the menu is built.
     */
    final Response.Listener<LikeCampanaRequest> getLikeListener = new Response.Listener<LikeCampanaRequest>() {
        @Override
        public void onResponse(LikeCampanaRequest response) {
            System.out.println(response);
            titulo.setText( response.titulo);
            like = response.like==1;
            if(iconLike == null) return;

            if(response.like==1) iconLike.setIcon(R.drawable.ic_heart);
            else iconLike.setIcon(R.drawable.ic_heart_outline);
        }
    };
    Response.ErrorListener getLikeError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            System.out.println(error.toString());
            error.printStackTrace();
        }
    };

    /**
     * Runs after a toggle succeeds. It flips the local flag instead of reading the response, which
     * matches the estado that was sent: with like false, estado "1" goes out, and on success like
     * becomes true and the filled heart is shown. iconLike is the tapped item, set just after the
     * request is queued.
     */
    final Response.Listener<LikeCampanaRequest> setLikeListener = new Response.Listener<LikeCampanaRequest>() {
        @Override
        public void onResponse(LikeCampanaRequest response) {
            System.out.println(response);
            like = !like;
            if (like) {
                iconLike.setIcon(R.drawable.ic_heart);
            }else{
                iconLike.setIcon(R.drawable.ic_heart_outline);
            }
        }
    };
    /**
     * On failure like and the icon stay as they were, so the user can tap again.
     */
    Response.ErrorListener setLikeError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            System.out.println(error.toString());
            Commons.alert(CampanaActivity.this,"Error de registro", "Ocurrio un error al intentar registrar la campaña como favorita. Por favor, intentelo de nuevo.");
            error.printStackTrace();
        }
    };

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campana);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Commons.setUpButton(getSupportActionBar());

        // Application context kept in a static field. The dialogs are shown on this screen, since
        // the application context has no window for them.
        context = getApplicationContext();
        pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

        webView = findViewById(R.id.webview);
        progress = findViewById(R.id.progressBar);
        titulo = findViewById(R.id.titulo);
        titulo.setText("");

        webView.setPadding(0, 0, 0, 0);
        // Initial zoom as a percentage, computed by getScale.
        webView.setInitialScale(getScale());
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new MyWebViewClient());
        // Replaces the page's JavaScript alert with a native dialog. Returning true tells the
        // WebView the alert is handled, and result.confirm() on OK lets the page's script
        // continue.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                new AlertDialog.Builder(CampanaActivity.this)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            result.confirm();
                        }
                    })
                    .create()
                    .show();

                return true;
            }
        });

        // Values stored by earlier screens. A missing key gives an empty string, which is then
        // sent as an empty parameter.
        idempresa=pref.getString("idemp","");
        dni=pref.getString("dni","");
        String cargo=pref.getString("cargo","");
        String grupo=pref.getString("grupo","");

        Intent intent = getIntent();

        push = intent.getBooleanExtra("push", false);
        // The incoming url must already have a query string, because every parameter is appended
        // with "&". cargo and grupo are encoded, a space as %20; the ids are appended as stored.
        url = intent.getStringExtra("url")+"&idempresa="+idempresa+"&dni="+dni+"&cargo="+Uri.encode(cargo)+"&dispositivo=android&grupo="+Uri.encode(grupo)+"&app="+Application.VERSIONAPP;
        if(Commons.isNetworkAvailable(this)){
            // Example: a url such as "pagina.php?idencuesta=7&idempresa=..." splits on "=", so
            // url_p[0] is "pagina.php?idencuesta", which contains "encuesta". url_p[1] is
            // "7&idempresa", and its part before "&" gives idP "7". Only the text before the first
            // "=" decides the type.
            String [] url_p = url.split("=");
            if(url_p[0].contains("encuesta")) tipoP="encuesta";
            else tipoP = "campana";
            idP = url_p[1].split("&")[0];
            // The id key is built from the type, as idencuesta or idcampana.
            Map params = new HashMap();
            params.put("idempresa", idempresa);
            params.put("dni", dni);
            params.put("id"+tipoP, idP);

            GsonRequest<LikeCampanaRequest> getRequest;
            if(tipoP=="encuesta"){
                getRequest = LikeCampanaRequest.getLikeEnc(params, getLikeListener, getLikeError);
            }else {
                getRequest = LikeCampanaRequest.getLike(params, getLikeListener, getLikeError);
            }

            // The app's shared queue, kept in a static field; the like toggle in
            // onOptionsItemSelected reuses it.
            requestQueue = Application.getRequestQueue();
            requestQueue.add(getRequest);
            webView.loadUrl(url);
        }else{
            Commons.alert(this, "Error de conexión", "No hay conexión a Internet. Por favor, inténtelo más tarde.");
        }
    }

    /**
     * Reads the display width in pixels and returns it as a truncated percentage of PIC_WIDTH. For
     * a screen 1080 pixels wide, 1080 / 320 = 3.375, and times 100 that gives 337.
     */
    private int getScale(){
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        double val = (double) width / PIC_WIDTH;
        val = val * 100d;
        return (int) val;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_campana, menu);
        // The item is kept so the response listeners can change its icon. The icon is set here
        // from the current like flag, which an earlier answer of the server may have set.
        iconLike = menu.findItem(R.id.action_like);
        if(like){
            iconLike.setIcon(R.drawable.ic_heart);
        }else{
            iconLike.setIcon(R.drawable.ic_heart_outline);
        }
        return true;
    }

    /**
     * Back first steps through the WebView history and turns zoom support off on each step. With
     * no history left, it brings MainActivity to the front, reusing an instance already in the
     * task through FLAG_ACTIVITY_REORDER_TO_FRONT, and finishes this screen.
     */
    @Override
    public void onBackPressed() {
        if(webView.canGoBack()) {
            webView.goBack();
            webView.getSettings().setSupportZoom(false);
        }else{
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up button walks the WebView history the same way as back.
        if (id == android.R.id.home) {
            if(webView.canGoBack()) {
                webView.goBack();
                webView.getSettings().setSupportZoom(false);
                return true;
            }else{
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
        }else
        if (id == R.id.action_like) {
            // Opened without connection, the screen has no publication to like.
            if(idP == null){
                Commons.alert(this, "Error de conexión", "No hay conexión a Internet. Por favor, inténtelo más tarde.");
                return true;
            }
            // estado asks for the opposite of the current state: "1" marks the item as a favourite
            // when like is false, and "0" unmarks it.
            Map params = new HashMap();
            params.put("idempresa", idempresa);
            params.put("dni", dni);
            params.put("id"+tipoP, idP);
            params.put("estado", !like? "1" : "0" );

            GsonRequest<LikeCampanaRequest> postRequest;
            if(tipoP == "encuesta"){
                postRequest = LikeCampanaRequest.setLikeEnc(params, setLikeListener, setLikeError);
            }else {
                postRequest = LikeCampanaRequest.setLike(params, setLikeListener, setLikeError);
            }
            requestQueue.add(postRequest);
            // Kept so setLikeListener changes the icon of the item that was tapped.
            iconLike = item;
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Decides which links stay in the WebView and drives the progress bar.
     */
    private  class MyWebViewClient extends WebViewClient {


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // PDF links are handed to an external viewer chosen by the system, and the WebView
            // does not load them. A toast is shown if no app can open them.
            if (url.contains(".pdf")) {
                Uri path = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(path, "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                try {
                    startActivity(intent);

                } catch (ActivityNotFoundException e) {
                    Toast.makeText(CampanaActivity.this, "No se encontró ninguna aplicación que pueda abrir PDF en su dispositivo.",
                            Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(CampanaActivity.this, "Unknown error",
                            Toast.LENGTH_SHORT).show();
                }
                return true;
            }else if(url.contains("listado.php")){
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
                return true;
            }

            // Every other link loads in the WebView (returning false), with pinch zoom on and the
            // on-screen zoom buttons hidden.
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);

            return false;

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (!flg_loading) {
                flg_loading = true;
                progress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if(flg_loading) {
                progress.setVisibility(View.GONE);
                flg_loading = false;
            }
        }

        @Override public void onReceivedError(WebView v, int errorCode, String description, String failingUrl) {
            // Prevent WebView from adding its own error page
            Commons.alert(CampanaActivity.this, "Error de conexión", "La página web no se encuentra habilitada. Revise su conexión a Internet.");
            v.loadData("<html></html>", "text/html", null);//empty html to keep it white
        }
    }
}
