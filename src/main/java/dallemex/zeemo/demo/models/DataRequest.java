/*
 * Builds Volley requests whose JSON replies GsonRequest decodes into DataRequest. Each URL is
 * URL_HOST plus a fixed script name. getOpciones and getPaises post a parameter map, while
 * getBadge sends a GET with its two values in the query string. Gson fills paises, cargos and
 * badge from the reply. Requests come back unqueued, so the caller must add them to a RequestQueue
 * such as Application.getRequestQueue().
 */
package dallemex.zeemo.demo.models;

import android.support.annotation.Nullable;

import com.android.volley.Response;

import java.util.Map;

import dallemex.zeemo.demo.network.GsonRequest;

import static dallemex.zeemo.demo.network.Application.URL_HOST;

@SuppressWarnings("unused")
public class DataRequest extends Resource {

    private static final String URL_GETOPCIONES = "movil_obtenerpaiscargogrupo.php";
    private static final String URL_GETPAISES = "movil_listadopaises.php";
    private static final String URL_BADGE = "obtenerbadge.php";

    public String[] paises;
    public String[] cargos;
    public int badge;

    public static GsonRequest<DataRequest> getOpciones(Map<String, String> params,
                                                       @Nullable final Response.Listener<DataRequest> listener,
                                                       @Nullable final Response.ErrorListener errorListener) {
        // Passes a null JSON body, so only params go to GsonRequest as request content.
        return post(URL_HOST, URL_GETOPCIONES, DataRequest.class, params, null, listener, errorListener);
    }

    public static GsonRequest<DataRequest> getPaises(Map<String, String> params,
                                                     @Nullable final Response.Listener<DataRequest> listener,
                                                     @Nullable final Response.ErrorListener errorListener) {
        return post(URL_HOST, URL_GETPAISES, DataRequest.class, params, null, listener, errorListener);
    }

    public static GsonRequest<DataRequest> getBadge(String idempresa, String dni,
                                                    @Nullable final Response.Listener<DataRequest> listener,
                                                    @Nullable final Response.ErrorListener errorListener) {
        // The values are concatenated as given: idempresa "12" and dni "345" give
        // obtenerbadge.php?idempresa=12&dni=345, and a null argument becomes the text null.
        return get(URL_HOST, URL_BADGE+"?idempresa="+idempresa+"&dni="+dni, DataRequest.class, listener, errorListener);
    }

}
