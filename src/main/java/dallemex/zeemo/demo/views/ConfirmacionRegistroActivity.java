/*
 * Reads the company name and email kept in "MyPref", removes both keys and shows a message that
 * names them. aceptar returns to the welcome screen.
 */
package dallemex.zeemo.demo.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import dallemex.zeemo.demo.R;
import dallemex.zeemo.demo.models.Commons;

public class ConfirmacionRegistroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmacion_registro);

        Commons.appBarRightIcon(getSupportActionBar(), R.drawable.logo_titulo);

        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        TextView mensaje = findViewById(R.id.mensaje);

        String empresa = pref.getString("empresa","");
        String correo = pref.getString("correo","");
        // Both removals go through one editor and are written together by commit, after the values
        // have been read into local strings.
        editor.remove("empresa");
        editor.remove("correo").commit();

        mensaje.setText("Se enviará un mail con los datos de autenticación para la app y la web creados para la empresa "+empresa+" al correo "+correo+".\n\nLuego de recibirlos podrá ingresar con su cuenta de empresa, a través de la opción empresa EXISTENTE, y registrar una cuenta personal para que reciba notificaciones sobre las publicaciones que realice en la web.\n\nRecuerde que podrá registrar HASTA 50 USUARIOS con la cuenta empresa que ha creado.");

    }
    /**
     * Opens the welcome screen, and this screen stays on the back stack.
     */
    public void aceptar(View view) {
        Intent intent = new Intent(this, BienvenidoActivity.class);
        startActivity(intent);
    }
}
