/*
 * Registration form for a user of the company chosen in EmpresaLoginActivity. onCreate binds the
 * views and calls getOpciones, which fills the company name and requests the cargo and country
 * lists for the stored company id. When those arrive, opcListener loads them into the two
 * spinners, and onItemSelected keeps cargo and pais in step with the spinners. registrar validates
 * the form and sends it with device data to LoginRequest.registraUser. On success it stores the
 * returned ids, the profile and login=true, then moves to MainActivity.
 */
package dallemex.zeemo.demo.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import dallemex.zeemo.demo.R;
import dallemex.zeemo.demo.models.Commons;
import dallemex.zeemo.demo.models.DataRequest;
import dallemex.zeemo.demo.models.LoginRequest;
import dallemex.zeemo.demo.network.Application;
import dallemex.zeemo.demo.network.GsonRequest;

public class LoginActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * nombre, apellido and email are read in registrar. cargo and pais are set only by the spinner
     * callbacks and stay null until one fires.
     */
    private String nombre, apellido, email, cargo, pais;
    private EditText empresaEditText, nombreEditText, apellidoEditText, emailEditText;
    private Spinner cargoSpinner, paisSpinner;
    /**
     * Index 0 of each list holds a placeholder added in getOpciones. validaRegistro treats that
     * entry as "nothing chosen".
     */
    private List<String> cargos = new ArrayList<String>();
    private List<String> paises = new ArrayList<String>();
    /**
     * Cleared when a tap is accepted. Only errorListener sets it back, because success finishes
     * the activity.
     */
    private Boolean flag_button = true;

    public static SharedPreferences pref;
    public static SharedPreferences.Editor editor;
    public static RequestQueue requestQueue;

    final Response.Listener<DataRequest> opcListener = new Response.Listener<DataRequest>() {
        @Override
        public void onResponse(DataRequest response) {
            System.out.println(response.toString());
            // Server items are appended after the placeholder. With three cargos the list holds
            // four entries, and position 0 is still the placeholder.
            for (int i = 0; i < response.cargos.length; i++) {
                cargos.add(response.cargos[i]);
            }
            for (int i = 0; i < response.paises.length; i++) {
                paises.add(response.paises[i]);
            }

            // The spinners get adapters only once this answer arrives. Until then cargo and pais
            // remain null, which validaRegistro rejects.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(LoginActivity.this, android.R.layout.simple_spinner_item, cargos);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            cargoSpinner.setAdapter(adapter);
            ArrayAdapter<String> adapterpais = new ArrayAdapter<String>(LoginActivity.this, android.R.layout.simple_spinner_item, paises);
            adapterpais.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            paisSpinner.setAdapter(adapterpais);
        }
    };

    Response.ErrorListener opcErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Commons.alert(LoginActivity.this, "Error de conexión", "Ocurrió un error al conectar con el servidor. Por favor, inténtelo más tarde.");
            error.printStackTrace();
        }
    };

    final Response.Listener<LoginRequest> listener = new Response.Listener<LoginRequest>() {
        @Override
        public void onResponse(LoginRequest response) {
            System.out.println(response.toString());

            // idmovil and dni come from the server and the rest from the form. LoadingActivity
            // later sends idmovil as idregistro, together with dni.
            editor.putString("idmovil", response.idmovil);
            editor.putString("dni", response.dni);
            editor.putString("nombre", nombre);
            editor.putString("apellido", apellido);
            editor.putString("email", email);
            editor.putString("cargo", cargo);
            editor.putString("pais", pais);
            // grupo starts empty. LoadingActivity replaces it with the server's value on the next
            // validation.
            editor.putString("grupo", "");
            // login=true makes LoadingActivity validate on the next start instead of showing
            // BienvenidoActivity. The single commit writes every key above.
            editor.putBoolean("login", true).commit();

            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Commons.alert(LoginActivity.this, "Error de conexión", "Ocurrió un error al conectar con el servidor. Por favor, inténtelo más tarde.");
            error.printStackTrace();
            // Only failures re-enable the button. A successful answer leaves this screen.
            flag_button = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Commons.appBarRightIcon(getSupportActionBar(), R.drawable.logo_titulo);
        Commons.setUpButton(getSupportActionBar());

        pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = pref.edit();

        cargoSpinner = findViewById(R.id.cargoSpinner);
        cargoSpinner.setOnItemSelectedListener(this);
        paisSpinner = findViewById(R.id.paisSpinner);
        paisSpinner.setOnItemSelectedListener(this);

        empresaEditText = findViewById(R.id.etEmp);
        nombreEditText = findViewById(R.id.etNombre);
        apellidoEditText = findViewById(R.id.etApellido);
        emailEditText = findViewById(R.id.etEmail);

        // This must run after the views are bound, because getOpciones writes into
        // empresaEditText.
        getOpciones();
    }

    private void getOpciones() {
        // nomemp and idemp were saved by EmpresaLoginActivity after the company key was accepted.
        empresaEditText.setText(pref.getString("nomemp", ""));
        // The placeholders go in before the request, so they always sit at index 0 ahead of the
        // server items.
        cargos.add("Seleccione su cargo");
        paises.add("Seleccione su país");

        //Consulta al servidor sobre másters de registro
        Map<String, String> logRegistro = new HashMap<String, String>();
        // The company id is sent under the key "idregistro", the same as in registrar.
        logRegistro.put("idregistro", pref.getString("idemp", ""));
        GsonRequest<DataRequest> dataRequest = DataRequest.getOpciones(logRegistro, opcListener, opcErrorListener);
        requestQueue = Application.getRequestQueue();
        requestQueue.add(dataRequest);
    }

    private boolean validaRegistro() {
        // Checks run in order, so only the first problem is reported. Text made only of spaces
        // counts as filled.
        if (nombre.isEmpty() || apellido.isEmpty() || email.isEmpty()) {
            Commons.alert(this, "Error de registro", "Por favor, llene todos los campos.");
        } else if (cargo == null || cargo.contentEquals(cargos.get(0))) {
            Commons.alert(this, "Error de registro", "Por favor, seleccione un cargo.");
        } else if (pais == null || pais.contentEquals(paises.get(0))) {
            Commons.alert(this, "Error de registro", "Por favor, seleccione un país.");
        } else {
            return true;
        }
        return false;
    }

    public void registrar(View view) {
        nombre = nombreEditText.getText().toString();
        apellido = apellidoEditText.getText().toString();
        email = emailEditText.getText().toString();

        // The fields are read above even when the tap is then ignored, which has no other effect.
        if(!flag_button) return;
        flag_button = false;

        if (!Commons.isNetworkAvailable(this)) {
            Commons.alert(this, "Error de conexión", "No hay conexión a Internet. Por favor, inténtelo más tarde.");
            flag_button = true;
        } else if (validaRegistro()) {

            //Hacer consulta al servidor sobre el registro del login
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            String currentDate = dateFormat.format(new Date());

            Map<String, String> logRegistro = new HashMap<String, String>();
            logRegistro.put("idregistro", pref.getString("idemp", ""));
            logRegistro.put("token", pref.getString("token", ""));
            logRegistro.put("nombre", nombre);
            logRegistro.put("apellido", apellido);
            logRegistro.put("email", email);
            logRegistro.put("cargo", cargo);
            logRegistro.put("pais", pais);
            // grupo and telefono are always sent empty from this form.
            logRegistro.put("grupo", "");
            logRegistro.put("telefono", "");
            logRegistro.put("dispositivo", "android");
            logRegistro.put("versiondis", Build.VERSION.RELEASE);
            logRegistro.put("versionapp", Application.VERSIONAPP);
            logRegistro.put("zonahoraria", TimeZone.getDefault().getID());
            logRegistro.put("fecha", currentDate);

            GsonRequest<LoginRequest> loginRequest = LoginRequest.registraUser(logRegistro, listener, errorListener);
            requestQueue = Application.getRequestQueue();
            requestQueue.add(loginRequest);

        } else {
            // The validation alert has already been shown, so only the lock is released.
            flag_button = true;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // One listener serves both spinners. The view id tells which field to update.
        switch (parent.getId()) {
            case R.id.cargoSpinner:
                cargo = parent.getItemAtPosition(position).toString();
                break;
            case R.id.paisSpinner:
                pais = parent.getItemAtPosition(position).toString();
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Both fields go back to their placeholders even if only one spinner lost its selection,
        // so validation then asks for a new choice.
        cargo = cargos.get(0);
        pais = paises.get(0);
    }
}
