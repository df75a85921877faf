/*
 * Collects params and headers, then execute builds the matching HttpClient request and runs it on
 * a new DefaultHttpClient. The status code, reason phrase and body it stores are read through the
 * getters. The status fields are overwritten on every reply, but the body only when the reply
 * carries one.
 */
package net.dalmevia.Playas.restclient;

import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Sends one REST request with its headers and params. GET and DELETE put the params in the query
 * string, POST and PUT send them form-encoded. The status code, its text and the body are kept for
 * any reply; when no reply came the response stays null and the code 0.
 */
public class RestClient {

	private ArrayList<NameValuePair> params;
	private ArrayList<NameValuePair> headers;
	private String url;
	private int responseCode;
	private String message;
	private String response;

	public RestClient(String url)
	{
		this.url = url;
		params = new ArrayList<NameValuePair>();
		headers = new ArrayList<NameValuePair>();
	}

	public void addParam(String name, String value)
	{
		params.add(new BasicNameValuePair(name, value));
	}

	public void addHeader(String name, String value)
	{
		headers.add(new BasicNameValuePair(name, value));
	}

	public void execute(RequestMethod method) throws Exception
	{
		HttpUriRequest request;
		// Any method other than GET, DELETE and POST falls to default and is sent as a PUT.
		switch (method) {
		case GET:
			// getQuery always starts with ?, so url is expected to carry no query string of its
			// own.
			request = new HttpGet(url + getQuery());
			break;
		case DELETE:
			request = new HttpDelete(url + getQuery());
			break;
		case POST:
			// The params go into a UTF-8 form body, so "x y" is sent as a=x+y.
			request = new HttpPost(url);
			((HttpEntityEnclosingRequestBase) request).setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			break;
		default:
			request = new HttpPut(url);
			((HttpEntityEnclosingRequestBase) request).setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			break;
		}
		for (NameValuePair h : headers) {
			request.addHeader(h.getName(), h.getValue());
		}
		Log.i("RESTCLIENT", method + " " + request.getURI());

		// Each call uses a new client. A network failure throws before any field is set, so
		// earlier values remain.
		HttpResponse httpResponse = new DefaultHttpClient().execute(request);
		responseCode = httpResponse.getStatusLine().getStatusCode();
		message = httpResponse.getStatusLine().getReasonPhrase();
		HttpEntity entity = httpResponse.getEntity();
		// With no entity, response keeps its previous value, which is null on a fresh client.
		if (entity != null) {
			response = EntityUtils.toString(entity, "UTF-8");
		}
	}

	private String getQuery() throws Exception
	{
		String query = "";
		for (NameValuePair p : params) {
			// Names and values are URL-encoded as UTF-8: a="x y" and b="ñ" give ?a=x+y&b=%C3%B1,
			// and no params give an empty string.
			query += (query.length() == 0 ? "?" : "&") + URLEncoder.encode(p.getName(), "UTF-8") + "=" + URLEncoder.encode(p.getValue(), "UTF-8");
		}
		return query;
	}

	public String getResponse() {
		return response;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getErrorMessage() {
		return message;
	}
}
