package dallemex.zeemo.demo.network;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import dallemex.zeemo.demo.models.RegisterRequest;
import dallemex.zeemo.demo.views.MainActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String LOG_TAG = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * Kept as fields so the inner backgroundTask can copy them when it is made.
     */
    private String notifURL, notifText, idempresa, dni, tipoP;
    private int idP;
    public static RequestQueue requestQueue;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Missing idemp or dni become empty strings, and those empty values are still sent in the
        // received log.
        SharedPreferences pref = Application.getInstance().getSharedPreferences("MyPref", MODE_PRIVATE);
        idempresa = pref.getString("idemp", "");
        dni = pref.getString("dni", "");
        // A push is personal unless its data route names a campaign or survey, so one without a
        // data payload is personal too. A push without a notification part has no text.
        idP = 0;
        tipoP = "personal";
        notifText = remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null;

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(LOG_TAG, "Message data payload: " + remoteMessage.getData());
            // Raised for every data message, then lowered again for personal ones, so only
            // campaign and survey pushes add to the badge.
            Application.badge++;
            Map<String, String> dataRM = remoteMessage.getData();
            notifURL = dataRM.get("ruta");

            // Campana is tested first, so a route containing both words counts as a campaign. Both
            // types read their id from "idCampana".
            if (notifURL.contains("Campana")) {
                idP = Integer.parseInt(dataRM.get("idCampana"));
                tipoP = "campana";
            } else if (notifURL.contains("Encuesta")) {
                idP = Integer.parseInt(dataRM.get("idCampana"));
                tipoP = "encuesta";
            } else {
                Application.badge--;
            }

            // Pushes the updated count to the launcher icon after each data message.
            ShortcutBadger.applyCount(getApplicationContext(), Application.badge);

        }

        // Clase Handler para poder tener interaccion con AsyncTask y mostrar notis, mediante MainActivity.
        final backgroundTask task = new backgroundTask();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        });

    }

    /**
     * The reply to the received log is ignored.
     */
    final Response.Listener<RegisterRequest> notifyListener = new Response.Listener<RegisterRequest>() {
        @Override
        public void onResponse(RegisterRequest response) {

        }
    };

    /**
     * A failed received log only prints a stack trace and is not retried.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
        }
    };

    // Tarea que muestra la notificación mediante MainActivity y registra el recibido (salvo las de tipo personal).
    private class backgroundTask extends AsyncTask<Void, Void, String> {

        // This push's values, copied when the task is made, so that a later push cannot change them.
        private final String notifURL = MyFirebaseMessagingService.this.notifURL, notifText = MyFirebaseMessagingService.this.notifText,
                idempresa = MyFirebaseMessagingService.this.idempresa, dni = MyFirebaseMessagingService.this.dni, tipoP = MyFirebaseMessagingService.this.tipoP;
        private final int idP = MyFirebaseMessagingService.this.idP;

        @Override
        protected String doInBackground(Void... arg0) {

            MainActivity.showNotificationAlert(notifURL, idP, tipoP, notifText);

            if (tipoP != "personal") {
                Map<String, String> map = new HashMap<>();
                map.put("idempresa", idempresa);
                map.put("dni", dni);
                map.put("metodo", "recibido");
                if (tipoP == "campana") {
                    // e.g. campaign 12 gives campo "12_r", and survey 12 gives "encu12_r".
                    map.put("campo", idP + "_r");
                } else {
                    map.put("campo", "encu" + idP + "_r");
                }
                GsonRequest<RegisterRequest> gson = RegisterRequest.save(map, notifyListener, errorListener);
                requestQueue = Application.getRequestQueue();
                requestQueue.add(gson);
            }
            return "";
        }

        protected void onPostExecute(Long l) {
        }

        protected void onProgressUpdate(Integer... a) {
        }

    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }
}
