/*
 * Welcome screen with two click handlers that each take the tapped View and open a screen:
 * regEmpresa opens company registration and loginEmpresa opens company login, leaving this screen
 * on the back stack.
 */
package dallemex.zeemo.demo.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import dallemex.zeemo.demo.R;

public class BienvenidoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bienvenido);
    }

    public void regEmpresa(View v){
        Intent intent = new Intent(this, RegistroEmpresaActivity.class);
        startActivity(intent);
    }

    public void loginEmpresa(View v){
        Intent intent = new Intent(this, EmpresaLoginActivity.class);
        startActivity(intent);
    }
}
