/*
 * A Volley request whose reply body is decoded as a JSON object and handed to the caller's
 * listener on the main thread. For GET, the constructor folds the params into the URL before
 * Volley sees it. Other methods keep the params for getParams, which Volley form-encodes as the
 * body.
 */
package gr.valrorio.crossgenerarion.Rest;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A request whose reply is a JSON object. A GET carries its params in the query string; any other
 * method sends what getParams returns as its form body.
 */
public class CustomRequest extends Request<JSONObject> {

    private final Response.Listener<JSONObject> listener;
    private final Map<String, String> params;

    public CustomRequest(int method, String url, Map<String, String> params,
                         Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // withQuery runs before super, because Volley takes the final URL at construction.
        super(method, method == Method.GET ? withQuery(url, params) : url, errorListener);
        this.listener = listener;
        this.params = params;
    }

    /**
     * Null values are skipped. Uri.Builder percent-encodes each pair and appends it after any
     * query already present, so a base URL with customeruid=42 becomes base?customeruid=42&…, in
     * HashMap iteration order.
     */
    private static String withQuery(String url, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build().toString();
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header and defaults to UTF-8; a body that
            // isn't a JSON object becomes a ParseError for the error listener.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // Volley calls this on the main thread, so listeners may update views directly.
        listener.onResponse(response);
    }
}
