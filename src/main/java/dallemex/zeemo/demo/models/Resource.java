/*
 * Supplies the two factories the models use. Each joins host and script path by plain
 * concatenation and wraps the URL in a GsonRequest that decodes into className.
 */
package dallemex.zeemo.demo.models;

import com.android.volley.Response;
import com.google.gson.JsonObject;

import java.util.Map;

import dallemex.zeemo.demo.network.GsonRequest;

public abstract class Resource {

    /**
     * The raw Class and raw return type let subclasses return GsonRequest of their own type
     * through an unchecked conversion.
     */
    protected static <T> GsonRequest get(String host, String carpeta, Class className,
                                         final Response.Listener<T> listener,
                                         final Response.ErrorListener errorListener) {
        String url = host + carpeta;
        return new GsonRequest<>(url, className, listener, errorListener);
    }
    protected static <T> GsonRequest post(String host, String carpeta, Class className,
                                          Map<String, String> params, JsonObject body,
                                          final Response.Listener<T> listener,
                                          final Response.ErrorListener errorListener) {
        // No separator is inserted, so host must end with a slash, as URL_HOST does.
        String url = host + carpeta;
        return new GsonRequest<>(url, className, params, body, listener, errorListener);
    }

}
