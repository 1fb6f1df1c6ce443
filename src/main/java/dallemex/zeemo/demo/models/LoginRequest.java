/*
 * Posts login, validation and registration forms to server scripts under URL_HOST. Each reply is
 * decoded into LoginRequest, whose string fields carry the person and company data sent back. All
 * three methods go through Resource.post with a null body and return an unqueued GsonRequest. The
 * caller supplies the form map and must add the request to a RequestQueue. Both listeners may be
 * null, as annotated.
 */
package dallemex.zeemo.demo.models;

import android.support.annotation.Nullable;

import com.android.volley.Response;

import java.util.Map;

import dallemex.zeemo.demo.network.GsonRequest;

import static dallemex.zeemo.demo.network.Application.URL_HOST;

@SuppressWarnings("unused")
public class LoginRequest extends Resource {

    private static final String URL_VALIDA = "getPersonas.php";
    private static final String URL_LOGINEMPRESA = "movil_validaempresapersona.php";
    private static final String URL_REGISTRAUSER = "crearegistro.php";

    /**
     * Every field is a plain string filled by Gson. Any key absent from the reply leaves its field
     * null, so readers must check before use.
     */
    public String valida;
    public String nombre;
    public String apellido;
    public String cargo;
    public String dni;
    public String grupo;
    public String estado;
    public String idmovil;
    public String razonsocial;
    public String idregistro;


    public static GsonRequest<LoginRequest> loginEmpresa(Map<String, String> params,
                                                         @Nullable final Response.Listener<LoginRequest> listener,
                                                         @Nullable final Response.ErrorListener errorListener) {
        return post(URL_HOST, URL_LOGINEMPRESA, LoginRequest.class, params, null, listener, errorListener);
    }

    public static GsonRequest<LoginRequest> registraUser(Map<String, String> params,
                                                         @Nullable final Response.Listener<LoginRequest> listener,
                                                         @Nullable final Response.ErrorListener errorListener) {
        return post(URL_HOST, URL_REGISTRAUSER, LoginRequest.class, params, null, listener, errorListener);
    }


    /**
     * Posts the caller's map unchanged to the getPersonas script held in URL_VALIDA.
     */
    public static GsonRequest<LoginRequest> valida(Map<String, String> params,
                                                   @Nullable final Response.Listener<LoginRequest> listener,
                                                   @Nullable final Response.ErrorListener errorListener) {
        return post(URL_HOST, URL_VALIDA, LoginRequest.class, params, null, listener, errorListener);
    }
}
