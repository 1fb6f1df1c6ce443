/*
 * Takes a company key typed by the user and checks it with the server before user registration can
 * start. A tap on the enter button runs ingresar, which tests the network and the field and then
 * queues a LoginRequest.loginEmpresa call on the shared Volley queue. The answer arrives in
 * listener or errorListener. On an OK answer the company id and name are saved in the "MyPref"
 * preferences and LoginActivity is opened. flag_button keeps a second request from starting while
 * one is in flight.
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

import java.util.HashMap;
import java.util.Map;

import dallemex.zeemo.demo.R;
import dallemex.zeemo.demo.models.Commons;
import dallemex.zeemo.demo.models.LoginRequest;
import dallemex.zeemo.demo.network.Application;
import dallemex.zeemo.demo.network.GsonRequest;

public class EmpresaLoginActivity extends AppCompatActivity {
    private String clave;
    private EditText claveEditText;
    /**
     * Blocks double submission. It is cleared when a tap is accepted and set back once the answer
     * or an error comes, so the key can be entered again after Back from LoginActivity.
     */
    private Boolean flag_button = true;

    /**
     * Static, but assigned again in every onCreate. The listeners write through editor, so
     * onCreate must have run before any answer arrives.
     */
    public static SharedPreferences pref;
    public static SharedPreferences.Editor editor;
    public static RequestQueue requestQueue;

    final Response.Listener<LoginRequest> listener = new Response.Listener<LoginRequest>() {
        @Override
        public void onResponse(LoginRequest response) {
            System.out.println(response.toString());
            // The check ignores case, so "ok" also passes. Any other value shows the alert and
            // leaves the stored company untouched.
            if (response.valida.equalsIgnoreCase("OK")) {
                editor.putString("idemp", response.idregistro);
                // The single commit writes both keys at once. It runs before LoginActivity starts,
                // which then reads idemp and nomemp from the same file.
                editor.putString("nomemp", response.razonsocial).commit();
                Intent intent = new Intent(EmpresaLoginActivity.this, LoginActivity.class);
                // This activity is not finished, so Back from LoginActivity comes here and the key
                // can be typed again.
                startActivity(intent);
            } else {
                Commons.alert(EmpresaLoginActivity.this, "Error de validación", "Los datos ingresados NO corresponden a ninguna empresa registrada.");
            }
            flag_button = true;
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Commons.alert(EmpresaLoginActivity.this, "Error de conexión", "Ocurrió un error al conectar con el servidor. Por favor, inténtelo más tarde.");
            error.printStackTrace();
            flag_button = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empresa_login);
        Commons.appBarRightIcon(getSupportActionBar(), R.drawable.logo_titulo);
        Commons.setUpButton(getSupportActionBar());

        pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = pref.edit();

        claveEditText = findViewById(R.id.etClave);
    }

    private boolean validaRegistro() {
        // clave is read in ingresar just before this call. Only an empty string fails, so a key of
        // spaces such as "  " is sent to the server.
        if (clave.isEmpty()) {
            Commons.alert(this, "Error de registro", "Por favor, llene todos los campos.");
            return false;
        } else {
            return true;
        }
    }

    public void ingresar(View view) {
        if(!flag_button) return;
        flag_button = false;
        clave = claveEditText.getText().toString();

        if (!Commons.isNetworkAvailable(this)) {
            Commons.alert(this, "Error de conexión", "No hay conexión a Internet. Por favor, inténtelo más tarde.");
            // No request is queued on this path, so neither listener will run. The flag has to be
            // restored here.
            flag_button = true;
        } else if (validaRegistro()) {

            //Hacer consulta al servidor sobre el registro del login
            Map<String, String> registroEmp = new HashMap<String, String>();
            registroEmp.put("password", clave);

            // The response goes to the listener fields above. Both of them re-enable the button.
            GsonRequest<LoginRequest> loginRequest = LoginRequest.loginEmpresa(registroEmp, listener, errorListener);
            // The queue comes from Application and is cached in the static field, the same as in
            // the other activities.
            requestQueue = Application.getRequestQueue();
            requestQueue.add(loginRequest);
        } else {
            // validaRegistro has already shown its alert, so only the button lock is released.
            flag_button = true;
        }
    }
}
