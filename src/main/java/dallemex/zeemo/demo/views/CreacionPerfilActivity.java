/*
 * Registration step where a company enters up to three profile names. continuar reads the three
 * fields and checks for a connection and for at least one non-empty name. It joins the non-empty
 * names with ";" and posts them with the stored company id and a timestamp, and on success it
 * opens the country step. flag_button blocks repeated taps until a check or the request fails.
 */
package dallemex.zeemo.demo.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import dallemex.zeemo.demo.R;
import dallemex.zeemo.demo.models.Commons;
import dallemex.zeemo.demo.models.RegisterRequest;
import dallemex.zeemo.demo.network.Application;
import dallemex.zeemo.demo.network.GsonRequest;

public class CreacionPerfilActivity extends AppCompatActivity {

    public static SharedPreferences pref;
    public static SharedPreferences.Editor editor;
    public static RequestQueue requestQueue;

    private EditText perf1EditText;
    private EditText perf2EditText;
    private EditText perf3EditText;

    private String perf1, perf2, perf3;

    private Boolean flag_button = true;

    /**
     * On success flag_button stays false, and the country step opens on top of this screen.
     */
    final Response.Listener<RegisterRequest> listener = new Response.Listener<RegisterRequest>() {
        @Override
        public void onResponse(RegisterRequest response) {
            System.out.println(response.toString());
            Intent intent = new Intent(CreacionPerfilActivity.this, CreacionPaisesActivity.class);
            startActivity(intent);
        }
    };
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Commons.alert(CreacionPerfilActivity.this, "Error de conexión", "Ocurrió un error al conectar con el servidor. Por favor, inténtelo más tarde.");
            error.printStackTrace();
            flag_button=true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creacion_perfil);
        Commons.appBarRightIcon(getSupportActionBar(), R.drawable.logo_titulo);
        Commons.setUpButton(getSupportActionBar());

        pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = pref.edit();

        perf1EditText = findViewById(R.id.etPerf1);
        perf2EditText = findViewById(R.id.etPerf2);
        perf3EditText = findViewById(R.id.etPerf3);
    }

    /**
     * Reads perf1 to perf3, so continuar must fill them first. A field holding only spaces is not
     * empty here and passes the check.
     */
    private boolean validaRegistro() {
        boolean val = true;

        if (perf1.isEmpty() && perf2.isEmpty() && perf3.isEmpty()) {
            val = false;
            Commons.alert(this, "Error de registro", "Es necesario ingresar al menos un perfil.");
        }
        return val;
    }

    public void continuar(View v) {
        if(!flag_button) return;
        flag_button=false;

        perf1 = perf1EditText.getText().toString();
        perf2 = perf2EditText.getText().toString();
        perf3 = perf3EditText.getText().toString();

        // The connection check comes before validation, so when offline the user sees the
        // connection alert even with every field empty.
        if(!Commons.isNetworkAvailable(this)){
            Commons.alert(this, "Error de conexión", "No hay conexión a Internet. Por favor, inténtelo más tarde.");
            flag_button=true;
            return;
        }
        if(!validaRegistro()){
            flag_button=true;
            return;
        }

        // perfs == "" compares references, so it is true only while perfs still holds this same
        // literal, that is until a name is assigned. Example: perf1 empty, perf2 "Ventas" and
        // perf3 "Gerente" give "Ventas;Gerente".
        String perfs = "";

        if(!perf1.isEmpty()) perfs=perf1;
        if(!perf2.isEmpty()){
            if(perfs=="") perfs=perf2;
            else perfs+= ";" + perf2;
        }
        if(!perf3.isEmpty()) {
            if (perfs == "") perfs = perf3;
            else perfs += ";" + perf3;
        }

        // Timestamp written as day-month-year with 24-hour time, in the device's default time
        // zone.
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        Date date = new Date();
        String fecha = dateFormat.format(date);

        Map params = new HashMap();
        // If idemp is absent, an empty string is sent as the id.
        params.put("idregistro", pref.getString("idemp",""));
        params.put("cargos", perfs);
        params.put("fecha", fecha);

        GsonRequest<RegisterRequest> postRequest = RegisterRequest.cargos(params, listener, errorListener);

        requestQueue = Application.getRequestQueue();
        requestQueue.add(postRequest);
    }
}
