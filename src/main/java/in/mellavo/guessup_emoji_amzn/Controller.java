/*
 * Sends one POST per call to the url given at construction, with the params map as form fields,
 * and passes the parsed JSON reply to Track.respHandler under the action name. A reply that is not
 * valid JSON, or a transport error, is only logged with the controller/action pair, so the caller
 * gets no failure signal.
 */
package in.mellavo.guessup_emoji_amzn;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Posts form parameters to the server url and hands the JSON answer to Track.respHandler.
 */
public class Controller {

	private final String url;

	public Controller(String url) {
		this.url = url;
	}

	public void sendHttpRequest(String controller, final String action, final HashMap<String, String> params) {
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					Track.respHandler(action, new JSONObject(response), false);
				} catch (Exception e) {
					Log.i("GuessUp", "Bad answer for " + controller + "/" + action + ":" + response);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i("GuessUp", "Request failed for " + controller + "/" + action + ":" + error);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};
		// This reads Track.context, so Track.setContext must have run before any request is sent.
		Volley.newRequestQueue(Track.context).add(request);
	}
}
