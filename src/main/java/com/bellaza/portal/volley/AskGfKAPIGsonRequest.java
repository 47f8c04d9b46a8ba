package com.bellaza.portal.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bellaza.portal.api.json.SkipConvertToJsonStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * A POST to the portal API: the body is the request object as JSON, the answer is parsed into T.
 * Fields marked SkipConvertToJson (MD1's listeners) are never written.
 */
public final class AskGfKAPIGsonRequest<T> extends Request<T> {
	private static final String CHARSET = "utf-8";

	private final Gson mGson = new GsonBuilder()
			.setExclusionStrategies(new SkipConvertToJsonStrategy())
			.create();
	private final Class<T> mClass;
	private final Map<String, String> mHeaders;
	private final Object mBody;
	private final Response.Listener<T> mListener;

	/**
	 * @param headers extra headers, or null for none
	 */
	public AskGfKAPIGsonRequest(String url, Class<T> clazz, Map<String, String> headers, Object body,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		mClass = clazz;
		mHeaders = headers;
		mBody = body;
		mListener = listener;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return mHeaders != null ? mHeaders : super.getHeaders();
	}

	@Override
	public String getBodyContentType() {
		return "application/json; charset=" + CHARSET;
	}

	@Override
	public byte[] getBody() {
		return mGson.toJson(mBody).getBytes(Charset.forName(CHARSET));
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, CHARSET));
			return Response.success(mGson.fromJson(json, mClass), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}
}
