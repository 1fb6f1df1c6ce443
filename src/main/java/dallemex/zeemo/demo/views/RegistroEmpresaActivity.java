/*
 * Collects a company's name, address, phone, email and country and registers the company on the
 * server. onCreate wires up the form and requests the country list, which fills the spinner once
 * it arrives; the spinner's selection callbacks keep pais up to date. continuar reads the fields,
 * checks the network and that no value is empty, then sends the registration. On success, the
 * company data and the returned idregistro, stored as idemp, go into MyPref, and
 * CreacionPerfilActivity is started.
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

import dallemex.zeemo.demo.R;
import dallemex.zeemo.demo.models.Commons;
import dallemex.zeemo.demo.models.DataRequest;
import dallemex.zeemo.demo.models.RegisterRequest;
import dallemex.zeemo.demo.network.Application;
import dallemex.zeemo.demo.network.GsonRequest;

public class RegistroEmpresaActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    /**
     * These are static, so they refer to the preferences of the latest instance. The success
     * listener writes through editor.
     */
    public static SharedPreferences pref;
    public static SharedPreferences.Editor editor;

    private Spinner paisSpinner;
    private EditText empEditText;
    private EditText dirEditText;
    private EditText emailEditText;
    private EditText telfEditText;
    /**
     * Backs the spinner. It is filled from the server answer in the order received.
     */
    private List<String> paises = new ArrayList<>();

    public static RequestQueue requestQueue;
    /**
     * continuar copies the form into these fields, and the success listener reads them later to
     * save the company. Repeated clicks are ignored while a request is running, so the fields are
     * not overwritten in the meantime.
     */
    private String empresa;
    private String pais;
    private String email;
    private String direccion;
    private String telf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registro_empresa);
        Commons.appBarRightIcon(getSupportActionBar(), R.drawable.logo_titulo);
        Commons.setUpButton(getSupportActionBar());

        pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = pref.edit();

        paisSpinner = findViewById(R.id.paisSpinner);
        paisSpinner.setOnItemSelectedListener(this);

        empEditText = findViewById(R.id.etEmp);
        dirEditText = findViewById(R.id.etDir);
        telfEditText = findViewById(R.id.etTelf);
        emailEditText = findViewById(R.id.etEmail);

        getOpciones();
    }

    /**
     * Runs once from onCreate. The spinner stays empty until the answer arrives, and stays empty
     * if the request fails, which is alerted.
     */
    private void getOpciones(){
        final GsonRequest<DataRequest> paisesRequest = DataRequest.getPaises(null, opcListener, opcErrorListener);
        requestQueue = Application.getRequestQueue();
        requestQueue.add(paisesRequest);
    }

    final Response.Listener<DataRequest> opcListener = new Response.Listener<DataRequest>() {
        @Override
        public void onResponse(DataRequest response) {
            System.out.println(response.toString());

            // Appends each country string in server order; the adapter shows them in that same
            // order.
            for ( int i = 0; i < response.paises.length; i++ ) {
                paises.add(response.paises[i]);
            }

            ArrayAdapter<String> adaptadorS = new ArrayAdapter<String>(RegistroEmpresaActivity.this,
                    android.R.layout.simple_spinner_item,paises);
            adaptadorS.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            paisSpinner.setAdapter(adaptadorS);
        }
    };

    Response.ErrorListener opcErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Commons.alert(RegistroEmpresaActivity.this, "Error de conexión", "Ocurrió un error al conectar con el servidor. Por favor, inténtelo más tarde.");
            error.printStackTrace();
        }
    };

    /**
     * Only checks for empty strings. Values are not trimmed, so a lone space passes. pais is null
     * until a country is picked.
     */
    private boolean validaRegistro(){
        if(empresa.isEmpty() || direccion.isEmpty() || telf.isEmpty() || email.isEmpty() || pais == null){
            Commons.alert(RegistroEmpresaActivity.this, "Error de registro", "Por favor, llene todos los campos.");
            return false;
        }
        return true;
    }

    /**
     * Guards continuar against double submission. It is false from a click until a local check
     * fails, the request fails, or the email is reported as taken. It stays false after a
     * successful registration.
     */
    private Boolean flag_button=true;

    public void continuar(View view) {
        if(!flag_button){
            return; // request still running, ignore repeated clicks
        }
        flag_button=false;

        empresa = empEditText.getText().toString();
        direccion = dirEditText.getText().toString();
        telf = telfEditText.getText().toString();
        email = emailEditText.getText().toString();

        if(!Commons.isNetworkAvailable(this)){
            Commons.alert(this, "Error de conexión",
                    "No hay conexión a Internet. Por favor, inténtelo más tarde.");
            flag_button=true;
            return;
        }

        if(!validaRegistro()){
            flag_button=true;
            return;
        }

        // Uses the device's local time, zero-padded as day-month-four-digit year, followed by
        // 24-hour time.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String currentDateandTime = sdf.format(new Date());

        Map<String,String> params=new HashMap<>();
        params.put("razonsocial",empresa);
        params.put("direccion",direccion);
        // pais is set once the spinner reports a selection, which first happens after the
        // country list has loaded; validaRegistro refuses it before then.
        params.put("pais",pais);
        params.put("telefono",telf);
        params.put("email",email);
        params.put("dispositivo","android");
        // The device's Android release string.
        params.put("versiondis", Build.VERSION.RELEASE);
        params.put("versionapp",Application.VERSIONAPP);
        params.put("fecha",currentDateandTime);

        final GsonRequest<RegisterRequest> request=RegisterRequest.registraEmpresa(params,listener,errorListener);
        requestQueue = Application.getRequestQueue();
        requestQueue.add(request);
    }

    final Response.Listener<RegisterRequest> listener=new Response.Listener<RegisterRequest>() {
        @Override
        public void onResponse(RegisterRequest response) {
            System.out.println(response.toString());
            // Only NO, in any letter case, counts as success. Any other value is treated as an
            // email that is already used.
            if(response.emailexiste.equalsIgnoreCase("NO")){
                editor.putString("empresa", empresa);
                editor.putString("correo",email);
                editor.putString("pais1",pais);
                // commit writes all four pending values together and synchronously, before the
                // next screen starts. The main screen later reads idemp from this file.
                editor.putString("idemp",response.idregistro).commit();

                Intent intent = new Intent(RegistroEmpresaActivity.this, CreacionPerfilActivity.class);
                startActivity(intent);
            }else{
                Commons.alert(RegistroEmpresaActivity.this, "Error de registro",
                        "El email ingresado ya ha sido utilizado para crear una cuenta. Por favor, ingrese un email diferente.");
                flag_button=true;
            }
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Commons.alert(RegistroEmpresaActivity.this, "Error de conexión",
                    "Ocurrió un error al conectar con el servidor. Por favor, inténtelo más tarde.");
            error.printStackTrace();
            flag_button=true;
        }
    };

    @Override
    public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
        // Stores the text of the chosen row, which is the country name from the server list.
        pais = parent.getItemAtPosition(position).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
        // Falls back to the first country in the loaded list.
        pais = paises.get(0);
    }
}
