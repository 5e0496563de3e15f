/*
 * A Volley GET request that hands the raw response body to its listener as bytes, with caching
 * turned off. parseNetworkResponse runs on a Volley worker thread. It saves the response headers
 * in a public field before deliverResponse passes the bytes to the listener.
 */
package in.mellavo.guessup_emoji_amzn;

import com.android.volley.Request;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

class VolleyFileRequest extends Request<byte[]> {
	public Map<String, String> responseHeaders;
	private Map<String, String> mParams;
	private final Response.Listener<byte[]> mListener;

	public VolleyFileRequest(String url, Response.Listener<byte[]> listener,
			Response.ErrorListener errorListener, HashMap<String, String> params) {
		super(Request.Method.GET, url, errorListener);
		this.setShouldCache(false);
		mListener = listener;
		mParams = params;
	}

	@Override
	protected Map<String, String> getParams() {
		return mParams;
	}

	@Override
	protected void deliverResponse(byte[] response) {
		mListener.onResponse(response);
	}

	@Override
	protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {

		// Kept so callers can read the headers of the last response after delivery.
		responseHeaders = response.headers;
		return Response.success(response.data,
				HttpHeaderParser.parseCacheHeaders(response));
	}
}
