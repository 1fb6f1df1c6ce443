/*
 * Builds POST requests for company registration, job titles, countries and activity logging. Each
 * goes to URL_HOST plus its script, and the reply is decoded into RegisterRequest, which fills
 * estado, emailexiste and idregistro. Every method passes a null JSON body to Resource.post and
 * returns the request without queueing it. MyFirebaseMessagingService uses save to log that a
 * campaign or survey push arrived.
 */
package dallemex.zeemo.demo.models;

import android.support.annotation.Nullable;

import com.android.volley.Response;

import java.util.Map;

import dallemex.zeemo.demo.network.GsonRequest;

import static dallemex.zeemo.demo.network.Application.URL_HOST;

@SuppressWarnings("unused")
public class RegisterRequest extends Resource {

    private static final String URL_REGISTRAEMPRESA = "movil_creaempresa.php";
    private static final String URL_CARGOS = "movil_creacargos.php";
    private static final String URL_PAISES = "movil_creapaises.php";
    private static final String URL_SAVE = "saveActividad.php";

    /**
     * Gson leaves these fields null when the reply lacks the matching key.
     */
    public String estado;
    public String emailexiste;
    public String idregistro;


    public static GsonRequest<RegisterRequest> registraEmpresa(Map<String, String> params,
                                                               @Nullable final Response.Listener<RegisterRequest> listener,
                                                               @Nullable final Response.ErrorListener errorListener) {
        return post(URL_HOST, URL_REGISTRAEMPRESA, RegisterRequest.class, params, null, listener, errorListener);
    }

    public static GsonRequest<RegisterRequest> cargos(Map<String, String> params,
                                                      @Nullable final Response.Listener<RegisterRequest> listener,
                                                      @Nullable final Response.ErrorListener errorListener) {
        return post(URL_HOST, URL_CARGOS, RegisterRequest.class, params, null, listener, errorListener);
    }


    public static GsonRequest<RegisterRequest> paises(Map<String, String> params,
                                                      @Nullable final Response.Listener<RegisterRequest> listener,
                                                      @Nullable final Response.ErrorListener errorListener) {
        return post(URL_HOST, URL_PAISES, RegisterRequest.class, params, null, listener, errorListener);
    }

    /**
     * For campaign 7 the push service sends campo "7_r", and for survey 7 it sends "encu7_r",
     * along with idempresa, dni and metodo "recibido". It ignores the reply and only prints
     * errors.
     */
    public static GsonRequest<RegisterRequest> save(Map<String, String> params,
                                                    @Nullable final Response.Listener<RegisterRequest> listener,
                                                    @Nullable final Response.ErrorListener errorListener) {
        return post(URL_HOST, URL_SAVE, RegisterRequest.class, params, null, listener, errorListener);
    }
}
