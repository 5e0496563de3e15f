package in.mellavo.guessup_emoji_amzn;

import com.android.volley.Request;
import com.android.volley.a.e;
import com.android.volley.g;
import com.android.volley.i;

import java.util.HashMap;
import java.util.Map;

/**
 * Request for raw response bytes. Response caching is turned off.
 */
class VolleyFileRequest extends Request<byte[]> {
	public Map<String, String> responseHeaders;
	private Map<String, String> mParams;
	private final i.b<byte[]> mListener;

	public VolleyFileRequest(String url, i.b<byte[]> listener,
			i.a errorListener, HashMap<String, String> params) {
		// method 0 is GET
		super(0, url, errorListener);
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
	protected i<byte[]> parseNetworkResponse(g response) {

		// Assigned while the response is parsed, which Volley does before delivery, so listeners
		// can read responseHeaders.
		responseHeaders = response.c;
		return i.a(response.b,
				e.a(response));
	}
}
