/*
 * Registration step where a company lists up to three countries. The first country comes from the
 * "pais1" preference and is shown in a text field. The rest of the country list is fetched from
 * the server into paises, whose first entry is the "Agregar país" placeholder. Two spinners offer
 * that list, and a pick in one spinner is removed from the other's list. enviar posts the
 * countries joined with ";" along with the registration id and a timestamp; on success it opens
 * the confirmation screen and drops "pais1".
 */
package dallemex.zeemo.demo.views;

import android.content.Intent;
import android.content.SharedPreferences;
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

import java.text.DateFormat;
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

public class CreacionPaisesActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    public static SharedPreferences pref;
    public static SharedPreferences.Editor editor;
    public static RequestQueue requestQueue;

    private EditText pais1EditText;
    private Spinner pais2Spinner, pais3Spinner;

    private String pais1, pais2, pais3;

    /**
     * Index 0 holds the placeholder, added before the request is sent, and both onNothingSelected
     * and enviar compare against it.
     */
    private List<String> paises = new ArrayList<>();
    /**
     * Each spinner's adapter holds one of these lists, so onItemSelected refills the list in place
     * and notifies the adapter instead of setting a new one.
     */
    private List<String> aux_paises2 = new ArrayList<>(), aux_paises3 = new ArrayList<>();
    /**
     * Blocks repeated taps while a send is running. It is reset when the send cannot start or when
     * it fails.
     */
    private Boolean flag_button = true;

    final Response.Listener<DataRequest> opcListener = new Response.Listener<DataRequest>() {
        @Override
        public void onResponse(DataRequest response) {
            System.out.println(response.toString());

            for(int i=0; i<response.paises.length; i++)
                paises.add(response.paises[i]);

            // Removes the first country so it cannot be picked again. pais1 must be in the
            // server's list: otherwise indexOf gives -1 and remove(-1) throws
            // IndexOutOfBoundsException.
            paises.remove(paises.indexOf(pais1));

            // Both spinners start from the same list. For example, with pais1 "Perú" and a server
            // list of Argentina, Chile and Perú, each spinner gets Agregar país, Argentina and
            // Chile.
            aux_paises2.addAll(paises);
            aux_paises3.addAll(paises);

            ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(CreacionPaisesActivity.this, android.R.layout.simple_spinner_item, aux_paises2);
            dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            pais2Spinner.setAdapter(dataAdapter2);
            ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>(CreacionPaisesActivity.this, android.R.layout.simple_spinner_item, aux_paises3);
            dataAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            pais3Spinner.setAdapter(dataAdapter3);
        }
    };
    Response.ErrorListener opcErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Commons.alert(CreacionPaisesActivity.this, "Error de conexión", "Ocurrió un error al conectar con el servidor. Por favor, inténtelo más tarde.");
            error.printStackTrace();
        }
    };

    final Response.Listener<RegisterRequest> listener = new Response.Listener<RegisterRequest>() {
        @Override
        public void onResponse(RegisterRequest response) {
            System.out.println(response.toString());
            Intent intent = new Intent(CreacionPaisesActivity.this, ConfirmacionRegistroActivity.class);
            startActivity(intent);
            // pais1 is dropped only after a successful send, so a retry after an error still finds
            // it.
            editor.remove("pais1").commit();
        }
    };
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Commons.alert(CreacionPaisesActivity.this, "Error de conexión", "Ocurrió un error al conectar con el servidor. Por favor, inténtelo más tarde.");
            error.printStackTrace();
            flag_button=true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creacion_paises);
        Commons.appBarRightIcon(getSupportActionBar(), R.drawable.logo_titulo);
        Commons.setUpButton(getSupportActionBar());

        pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = pref.edit();

        pais1EditText = findViewById(R.id.etPais1);
        pais2Spinner = findViewById(R.id.pais2Spinner);
        pais2Spinner.setOnItemSelectedListener(this);
        pais3Spinner = findViewById(R.id.pais3Spinner);
        pais3Spinner.setOnItemSelectedListener(this);

        pais1 = pref.getString("pais1","");
        pais1EditText.setText(pais1);

        getOpciones();
    }

    /**
     * Puts the placeholder first and then queues the country request, whose listener appends the
     * server's countries after it.
     */
    private void getOpciones(){
        paises.add("Agregar país");

        GsonRequest<DataRequest> postRequest = DataRequest.getPaises(null, opcListener, opcErrorListener);

        requestQueue = Application.getRequestQueue();
        requestQueue.add(postRequest);
    }

    /**
     * Sends the chosen countries. flag_button stays false once the request is queued, so further
     * taps do nothing unless errorListener resets it.
     */
    public void enviar(View v) {
        if(!flag_button) return;
        flag_button=false;

        if(!Commons.isNetworkAvailable(this)){
            Commons.alert(this, "Error de conexión", "No hay conexión a Internet. Por favor, inténtelo más tarde.");
            flag_button=true;
            return;
        }

        // Appends only real choices. For example, pais1 "Perú", pais2 "Chile" and pais3 the
        // placeholder give "Perú;Chile". Before the list loads, no choice is made yet.
        String paes = pais1;
        if(pais2 != null && !pais2.contentEquals(paises.get(0))) paes+=";"+pais2;
        if(pais3 != null && !pais3.contentEquals(paises.get(0))) paes+=";"+pais3;

        // Timestamp written as day-month-year with 24-hour time, in the device's default time
        // zone.
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        Date date = new Date();
        String fecha = dateFormat.format(date);

        Map params = new HashMap();
        // If idemp is absent, an empty string is sent as the id.
        params.put("idregistro", pref.getString("idemp", ""));
        params.put("paises", paes);
        params.put("fecha", fecha);

        GsonRequest<RegisterRequest> postRequest = RegisterRequest.paises(params, listener, errorListener);

        requestQueue = Application.getRequestQueue();
        requestQueue.add(postRequest);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        String item = parent.getItemAtPosition(pos).toString();

        switch(parent.getId()) {
            case R.id.pais2Spinner:
                pais2 = item;
                aux_paises3.clear();
                aux_paises3.addAll(paises);
                // Hides the country picked in pais2 from pais3's list so the same country is not
                // sent twice, and keeps pais3's pick shown where the list shifted.
                if(pos!=0) aux_paises3.remove(aux_paises3.indexOf(pais2));
                ((ArrayAdapter) pais3Spinner.getAdapter()).notifyDataSetChanged();
                // Example: pais3 is on Chile, at position 2 of Agregar país, Argentina, Chile.
                // Picking Argentina in pais2 leaves Agregar país, Chile, so Chile moves to
                // position 1 and the selection is set to 1.
                if(pais3 != null && aux_paises3.indexOf(pais3) != pais3Spinner.getSelectedItemPosition()) pais3Spinner.setSelection(aux_paises3.indexOf(pais3));
                break;
            case R.id.pais3Spinner:
                pais3 = item;
                aux_paises2.clear();
                aux_paises2.addAll(paises);
                // Same as above with the roles swapped: pais3's pick is hidden from pais2's list,
                // and pais2's pick stays shown.
                if(pos!=0) aux_paises2.remove(aux_paises2.indexOf(pais3));
                ((ArrayAdapter) pais2Spinner.getAdapter()).notifyDataSetChanged();
                if(pais2 != null && aux_paises2.indexOf(pais2) != pais2Spinner.getSelectedItemPosition()) pais2Spinner.setSelection(aux_paises2.indexOf(pais2));
                break;
        }
    }

    /**
     * With no selection, both extra countries fall back to the placeholder, which enviar leaves
     * out.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        pais2 = paises.get(0);
        pais3 = paises.get(0);
    }
}
