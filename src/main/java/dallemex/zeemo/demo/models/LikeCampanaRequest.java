/*
 * Builds the POST requests for campaign and survey likes and decodes each reply into
 * LikeCampanaRequest, whose like and titulo fields receive the server's values. Each method
 * forwards its map, a null JSON body and both listeners to Resource.post, aiming at URL_HOST plus
 * its own script. The request comes back without being queued, so the caller must add it to a
 * RequestQueue. The campaign pair and the survey pair differ only in the script they call.
 */
package dallemex.zeemo.demo.models;

import android.support.annotation.Nullable;

import com.android.volley.Response;

import java.util.Map;

import dallemex.zeemo.demo.network.GsonRequest;

import static dallemex.zeemo.demo.network.Application.URL_HOST;

/**
 * LikeCampana data.
 */
@SuppressWarnings("unused")
public class LikeCampanaRequest extends Resource {

    private static final String URL_GETLIKE = "getLikes_campana.php";
    private static final String URL_SETLIKE = "saveActividad_weblike.php";
    private static final String URL_GETLIKE_ENC = "getLikes_encuesta.php";
    private static final String URL_SETLIKE_ENC = "saveEncuesta_weblike.php";
    private static final String URL_ENCUESTA = "encuesta_formenviar.php";

    /**
     * Gson sets this from the reply. If the reply has no such key it keeps the int default 0.
     */
    public int like;
    /**
     * Stays null when the reply has no titulo key.
     */
    public String titulo;

    public static GsonRequest<LikeCampanaRequest> getLike(Map<String, String> params,
                                                        @Nullable final Response.Listener<LikeCampanaRequest> listener,
                                                        @Nullable final Response.ErrorListener errorListener) {
        return post(URL_HOST, URL_GETLIKE, LikeCampanaRequest.class, params, null, listener, errorListener);
    }

    public static GsonRequest<LikeCampanaRequest> setLike(Map<String, String> params,
                                                          @Nullable final Response.Listener<LikeCampanaRequest> listener,
                                                          @Nullable final Response.ErrorListener errorListener) {
        return post(URL_HOST, URL_SETLIKE, LikeCampanaRequest.class, params, null, listener, errorListener);
    }

    /**
     * Same request shape as getLike, but sent to the survey likes script.
     */
    public static GsonRequest<LikeCampanaRequest> getLikeEnc(Map<String, String> params,
                                                             @Nullable final Response.Listener<LikeCampanaRequest> listener,
                                                             @Nullable final Response.ErrorListener errorListener) {
        return post(URL_HOST, URL_GETLIKE_ENC, LikeCampanaRequest.class, params, null, listener, errorListener);
    }

    /**
     * Survey counterpart of setLike, posting to the survey like-saving script.
     */
    public static GsonRequest<LikeCampanaRequest> setLikeEnc(Map<String, String> params,
                                                             @Nullable final Response.Listener<LikeCampanaRequest> listener,
                                                             @Nullable final Response.ErrorListener errorListener) {
        return post(URL_HOST, URL_SETLIKE_ENC, LikeCampanaRequest.class, params, null, listener, errorListener);
    }
}
