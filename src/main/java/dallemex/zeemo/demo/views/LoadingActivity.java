/*
 * Runs at startup and chooses the first screen. It stores the Firebase token and checks the
 * "login" flag in "MyPref". With no flag it goes to BienvenidoActivity. With the flag it sends the
 * stored ids and device data to LoginRequest.valida. When the server reports the account ACTIVO,
 * listener refreshes the profile and opens MainActivity, or CampanaActivity if the launch came
 * from a push carrying idCampana. In that push case it also lowers the badge and reports the item
 * as read. Any other account state shows an alert and returns to BienvenidoActivity.
 */
package dallemex.zeemo.demo.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import me.leolin.shortcutbadger.ShortcutBadger;

import dallemex.zeemo.demo.R;
import dallemex.zeemo.demo.models.Commons;
import dallemex.zeemo.demo.models.LoginRequest;
import dallemex.zeemo.demo.models.RegisterRequest;
import dallemex.zeemo.demo.network.Application;
import dallemex.zeemo.demo.network.GsonRequest;

public class LoadingActivity extends AppCompatActivity {

    public static SharedPreferences pref;
    public static SharedPreferences.Editor editor;
    public static RequestQueue requestQueue;

    final Response.Listener<LoginRequest> listener = new Response.Listener<LoginRequest>() {
        @Override
        public void onResponse(LoginRequest response) {
            System.out.println(response.toString());
            // A null estado takes the same path as any state other than ACTIVO, which is the
            // re-registration branch.
            if (response.estado != null && response.estado.equalsIgnoreCase("ACTIVO")) {
                editor.putString("nombre", response.nombre);
                editor.putString("apellido", response.apellido);
                // Underscores in the cargo become spaces, so "JEFE_DE_AREA" is stored as "JEFE DE
                // AREA".
                editor.putString("cargo", response.cargo.replace("_", " "));
                // One commit writes all four profile fields before the next screen reads them.
                editor.putString("grupo", response.grupo).commit();

                // check if opened from push
                if (getIntent().getStringExtra("idCampana") != null) {
                    // The shared badge counter drops by one for each opened push. ShortcutBadger
                    // then applies the new count to the launcher icon.
                    Application.badge--;
                    ShortcutBadger.applyCount(getApplicationContext(), Application.badge);
                    String ruta = getIntent().getStringExtra("ruta");
                    // idCampana must be a decimal string. Integer.valueOf throws
                    // NumberFormatException otherwise.
                    Integer id_campana = Integer.valueOf(getIntent().getStringExtra("idCampana"));
                    // The match is case-sensitive. A route containing "Campana" gives "campana",
                    // and anything else is treated as "encuesta".
                    String tipo = ruta.contains("Campana") ? "campana" : "encuesta";

                    Context mContext = getApplicationContext();
                    Intent intent = new Intent(mContext, CampanaActivity.class);
                    // This local pref shadows the static field but opens the same "MyPref" file.
                    SharedPreferences pref = mContext.getSharedPreferences("MyPref", MODE_PRIVATE);
                    String id_empresa = pref.getString("idemp", "");
                    String dni = pref.getString("dni", "");

                    // send leido to server
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("idempresa", id_empresa);
                    params.put("dni", dni);
                    params.put("metodo", "leido");
                    // For id 7 the field becomes "7_l" for a campana and "encu7_l" for an
                    // encuesta.
                    if (tipo == "campana") {
                        params.put("campo", id_campana + "_l");
                    } else {
                        params.put("campo", "encu" + id_campana + "_l");
                    }

                    // The read notice is sent without waiting. notifyListener ignores the body and
                    // saveError only prints, so the campaign opens whether or not the notice
                    // succeeds.
                    GsonRequest<RegisterRequest> loadAppRequest = RegisterRequest.save(params, notifyListener, saveError);
                    requestQueue = Application.getRequestQueue();
                    requestQueue.add(loadAppRequest);

                    // open the campaign
                    intent.putExtra("url", ruta);
                    intent.putExtra("push", true);
                    // The intent is started from the application context rather than this
                    // activity, so Android requires FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
                    startActivity(intent);
                }
            } else {
                Commons.alert(LoadingActivity.this, "Error de validación", "Los datos de su cuenta actual ya NO son válidos. Por favor, regístrese de nuevo.");
                Intent intent = new Intent(LoadingActivity.this, BienvenidoActivity.class);
                startActivity(intent);
            }
            // Every branch ends here, so Back never returns to the loading screen.
            finish();
        }
    };

    final Response.Listener<RegisterRequest> notifyListener = new Response.Listener<RegisterRequest>() {
        @Override
        public void onResponse(RegisterRequest response) {}
    };

    Response.ErrorListener saveError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
        }
    };

    /**
     * Shows an alert but neither navigates nor finishes, so the app stays on the loading layout
     * after a failed validation call.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Commons.alert(LoadingActivity.this, "Error de conexión", "Ocurrió un error al conectar con el servidor. Por favor, inténtelo más tarde.");
            error.printStackTrace();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = pref.edit();

        validarLogin();
    }

    private void validarLogin() {
        String token = FirebaseInstanceId.getInstance().getToken();
        // The token is committed first and then read back below as the "token" parameter, so the
        // server gets this fresh value.
        editor.putString("token", token).commit();

        // LoginActivity sets this flag only after a successful registration.
        if (pref.getBoolean("login", false)) {

            //Hacer consulta al servidor sobre el registro del login
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            String currentDate = dateFormat.format(new Date());

            Map<String, String> logRegistro = new HashMap<String, String>();
            logRegistro.put("idempresa", pref.getString("idemp", ""));
            // idmovil and dni were saved by LoginActivity from the registration answer.
            logRegistro.put("idregistro", pref.getString("idmovil", ""));
            logRegistro.put("token", pref.getString("token", ""));
            logRegistro.put("dni", pref.getString("dni", ""));
            logRegistro.put("cargo", pref.getString("cargo", ""));
            logRegistro.put("dispositivo", "android");
            logRegistro.put("versiondis", Build.VERSION.RELEASE);
            logRegistro.put("versionapp", Application.VERSIONAPP);
            logRegistro.put("zonahoraria", TimeZone.getDefault().getID());
            logRegistro.put("fecha", currentDate);
            GsonRequest<LoginRequest> loginRequest = LoginRequest.valida(logRegistro, listener, errorListener);
            requestQueue = Application.getRequestQueue();
            requestQueue.add(loginRequest);

        } else {
            startActivity(new Intent(this, BienvenidoActivity.class));
            finish();
        }
    }
}
