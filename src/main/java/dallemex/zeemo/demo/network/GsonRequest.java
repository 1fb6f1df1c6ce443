/*
 * Wraps a Volley request so the answer's bytes are read as text, using the charset from the
 * headers or UTF-8 when none is given, and then turned into an instance of clazz by one shared
 * Gson. Both public constructors hand off to the private one: the GET form sends no params or
 * body, and the POST form passes both on. For a POST, getParams supplies the form pairs that
 * Volley's own getBody encodes, unless a JSON body is set, in which case getBody and
 * getBodyContentType send that JSON instead. Parsing happens on Volley's network thread, and
 * deliverResponse hands the parsed object to the listener on the main thread.
 */
package dallemex.zeemo.demo.network;

import android.support.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * A Volley request whose answer is parsed with Gson into the model class. A GET sends nothing; a
 * POST sends its params as the form, or its JSON body when one is given.
 */
public class GsonRequest<T> extends Request<T> {

    /**
     * One Gson instance serves every request; Gson keeps no per-call state, so concurrent network
     * threads can share it.
     */
    private static final Gson gson = new Gson();

    private final Class<T> clazz;
    private final Map<String, String> params;
    private final JsonObject body;
    private final Response.Listener<T> listener;

    public GsonRequest(String url, Class<T> clazz, @Nullable Response.Listener<T> listener,
                       @Nullable Response.ErrorListener errorListener) {
        // Null params and body make getParams return null, so Volley's default getBody sends
        // nothing.
        this(Method.GET, url, clazz, null, null, listener, errorListener);
    }

    public GsonRequest(String url, Class<T> clazz, @Nullable Map<String, String> params, @Nullable JsonObject body,
                       @Nullable Response.Listener<T> listener, @Nullable Response.ErrorListener errorListener) {
        this(Method.POST, url, clazz, params, body, listener, errorListener);
    }

    private GsonRequest(int method, String url, Class<T> clazz, Map<String, String> params, JsonObject body,
                        Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.params = params;
        this.body = body;
        this.listener = listener;
    }

    @Override
    protected Map<String, String> getParams() {
        // These pairs are only sent when body is null, because getBody below skips super.getBody
        // whenever a JSON body exists.
        return params;
    }

    @Override
    public String getBodyContentType() {
        // Volley's default form type is kept unless a body is set, so it still matches what
        // super.getBody builds from getParams.
        return body == null ? super.getBodyContentType() : "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // toString gives the compact JSON text, which is encoded as UTF-8 to match the charset
        // declared above.
        return body == null ? super.getBody() : body.toString().getBytes(Charset.forName("UTF-8"));
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // The cache entry built from the response headers lets Volley cache the parsed answer.
            return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            // An unknown charset or malformed JSON becomes a ParseError, so the errorListener is
            // called and the listener is not.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // With a null listener, a successful answer is dropped without notice.
        if (listener != null) listener.onResponse(response);
    }
}
