package dallemex.zeemo.demo.models;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.widget.ImageView;

/**
 * Helpers shared by every screen: alerts, the action bar's logo and up arrow, and the network
 * check made before each request.
 */
public class Commons {

    public static void alert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Aceptar", null)
                .show();
    }

    /**
     * Shows the drawable at the right end of the action bar.
     */
    public static void appBarRightIcon(ActionBar actionBar, int drawable) {
        ImageView icon = new ImageView(actionBar.getThemedContext());
        icon.setImageResource(drawable);
        actionBar.setCustomView(icon, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        actionBar.setDisplayShowCustomEnabled(true);
    }

    /**
     * The up arrow leads to the parent activity that the manifest names.
     */
    public static void setUpButton(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
