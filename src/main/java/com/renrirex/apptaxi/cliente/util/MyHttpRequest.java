/*
 * Runs one HTTP call on an AsyncTask with the Apache HttpClient and hands the outcome back on the
 * UI thread. A constructor fixes the URL, the request type and optional Bundle parameters.
 * sendRequest builds a fresh task in Ready and executes it; the background step turns the Bundle
 * into a query string, a form body or raw bytes, then fills a ResponseWork with either the body
 * and status or the caught exception. onPostExecute routes that ResponseWork to the OnResponse
 * listener if one was given, otherwise to the overridable onResponseSuccess/onResponseFailed
 * hooks, or to onResponseActivityNull when a registered Activity is finishing. Static helpers read
 * and open the Wi-Fi and mobile-data settings.
 */
package com.renrirex.apptaxi.cliente.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class MyHttpRequest {

	/**
	 * Only a constructor can set this listener; when it is present it replaces the overridable
	 * hooks for both outcomes.
	 */
	public interface OnResponse {
		public void onResponseSuccess(String ResponseBody, ResponseWork RW);
		public void onResponseFailed(ResponseWork RW);
	}

	/**
	 * Non-static inner result holder filled in doInBackground. Type 0 means an exception was
	 * caught and the exception fields are set. Type 1 means a response arrived, whatever its
	 * status code, and the body, code and raw HttpResponse are set.
	 */
	public class ResponseWork {

		HttpResponse Response;
		String ResponseBody;
		String ResponseExceptionMessage;
		int ResponseCode, Type;
		Exception ResponseException;
		String ResponseExceptionClass;

		@Override
		public String toString() {
			return "Response > Code : " + ResponseCode + " | Exeption : " + ResponseExceptionClass
					+ " | Message : " + ResponseBody;
		}

		public String getResponseExceptionMessage() {
			return ResponseExceptionMessage;
		}

		public void setResponseExceptionMessage(String responseExceptionMessage) {
			ResponseExceptionMessage = responseExceptionMessage;
		}

		public int getResponseCode() {
			return ResponseCode;
		}

		public void setResponseCode(int responseCode) {
			ResponseCode = responseCode;
		}

		public int getType() {
			return Type;
		}

		public void setType(int type) {
			Type = type;
		}

		public String getResponseBody() {
			return ResponseBody;
		}

		public void setResponseBody(String responseBody) {
			ResponseBody = responseBody;
		}

		public HttpResponse getResponse() {
			return Response;
		}

		public void setResponse(HttpResponse response) {
			Response = response;
		}

		public Exception getResponseException() {
			return ResponseException;
		}

		public void setResponseException(Exception responseException) {
			ResponseException = responseException;
		}

		public String getResponseExceptionClass() {
			return ResponseExceptionClass;
		}

		public void setResponseExceptionClass(String responseExceptionClass) {
			ResponseExceptionClass = responseExceptionClass;
		}

	}

	/**
	 * Picks the HTTP method and body format in doInBackground; RAW is sent as a POST.
	 */
	public enum HttpRequestType {

		MULTIPART, DELETE, PUT, POST, GET, RAW;
	}

	/**
	 * Replaced on every sendRequest, so cancelRequest reaches only the most recently started call.
	 */
	AsyncTask<Bundle, Integer, ResponseWork> Task;
	Bundle PARAMS, FILEPARAMS;
	HttpRequestType TYPE;
	/**
	 * flag_used_setactivity turns on the isFinishing check in onPostExecute; the Activity
	 * constructors and setActivity set it.
	 */
	boolean flag_response_in_log = true, flag_used_setactivity = false;
	String URL;
	OnResponse OR;
	Activity mmActivity;

	/**
	 * Fires the PICK_WIFI_NETWORK intent action so the user can choose a Wi-Fi network.
	 */
	public static void openWifiSettings(Activity a) {
		a.startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
	}

	public static void openMobileDataSettings(Activity a) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Settings.ACTION_DATA_ROAMING_SETTINGS);
		a.startActivity(intent);
	}

	/**
	 * Reports only whether Wi-Fi is switched on, not whether it is connected.
	 */
	public static boolean getStateWifi(Activity a) {
		WifiManager wm = (WifiManager) a.getSystemService(Context.WIFI_SERVICE);
		return wm.isWifiEnabled();
	}

	/**
	 * Reads the "mobile_data" setting and treats a missing value as off, since the default is 0.
	 */
	public static boolean getStatwDataMobile(Activity a) {
		return Settings.Secure.getInt(a.getContentResolver(), "mobile_data", 0) == 1;
	}

	@SuppressWarnings("deprecation")
	public static boolean getSateRoaming(Activity a) {
		return Settings.Secure.getInt(a.getContentResolver(),
				Settings.Secure.DATA_ROAMING, 0) == 1;
	}

	/**
	 * Returns null when no network is active, as ConnectivityManager reports it.
	 */
	public NetworkInfo getNetworkInfo(Activity a) {
		ConnectivityManager connManager = (ConnectivityManager) a
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connManager.getActiveNetworkInfo();
	}

	public void showResponseinlog(boolean b) {
		flag_response_in_log = b;
	}

	public MyHttpRequest(Bundle Params, String url, HttpRequestType type) {
		PARAMS = Params;
		URL = url;
		TYPE = type;
	}

	/**
	 * Registering the Activity means a result that arrives while it is finishing goes to
	 * onResponseActivityNull instead of the normal hooks.
	 */
	public MyHttpRequest(Bundle Params, String url, HttpRequestType type, Activity a) {
		flag_used_setactivity = true;
		PARAMS = Params;
		URL = url;
		TYPE = type;
		mmActivity = a;
	}

	public MyHttpRequest(Bundle Params, String url, HttpRequestType type,
			Bundle FileParams) {
		FILEPARAMS = FileParams;
		PARAMS = Params;
		URL = url;
		TYPE = type;
	}

	public MyHttpRequest(Bundle Params, String url, HttpRequestType type,
			OnResponse or) {
		PARAMS = Params;
		URL = url;
		TYPE = type;
		OR = or;
	}

	public MyHttpRequest(String url, HttpRequestType type, Bundle FileParams,
			OnResponse or) {
		FILEPARAMS = FileParams;
		PARAMS = null;
		URL = url;
		TYPE = type;
		OR = or;
	}

	public MyHttpRequest(String url, HttpRequestType type, Activity a) {
		PARAMS = null;
		URL = url;
		TYPE = type;
		flag_used_setactivity = true;
		mmActivity = a;
	}

	public MyHttpRequest(String url, HttpRequestType type) {
		PARAMS = null;
		URL = url;
		TYPE = type;
	}

	public MyHttpRequest(String url, HttpRequestType type, Bundle FileParams) {
		FILEPARAMS = FileParams;
		PARAMS = null;
		URL = url;
		TYPE = type;
	}

	public MyHttpRequest(String url, HttpRequestType type, OnResponse or) {
		PARAMS = null;
		URL = url;
		TYPE = type;
		OR = or;
	}

	/**
	 * Builds a new task each time because an AsyncTask instance can execute only once.
	 */
	private void Ready() {
		Task = new AsyncTask<Bundle, Integer, ResponseWork>() {

			@Override
			protected ResponseWork doInBackground(Bundle... params) {

				ResponseWork RW = new ResponseWork();
				// Starts as Type 0, so any caught exception leaves the result marked as failed.
				RW.setType(0);

				try {

					HttpRequestBase mHttpRequestBase = null;

					Log.v("REQUEST FROM " + this.hashCode(), ">" + URL);

					switch (TYPE) {

						case GET:

							mHttpRequestBase = new HttpGet();
							mHttpRequestBase.setURI(new URI(URL));

							// For GET and DELETE the params go into the query string, and
							// attachUriWithQuery overwrites the URI set just above.
							if (PARAMS != null)
								attachUriWithQuery(mHttpRequestBase, URL, PARAMS);

							break;

						case DELETE:

							mHttpRequestBase = new HttpDelete();
							mHttpRequestBase.setURI(new URI(URL));

							if (PARAMS != null)
								attachUriWithQuery(mHttpRequestBase, URL, PARAMS);

							break;

						case POST:

							mHttpRequestBase = new HttpPost();
							mHttpRequestBase.setURI(new URI(URL));

							// POST and PUT send the Bundle as an application/x-www-form-urlencoded
							// body.
							if (PARAMS != null) {
								UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(paramsToList(PARAMS));
								((HttpPost) mHttpRequestBase).setEntity(formEntity);
							}

							break;

						case PUT:

							mHttpRequestBase = new HttpPut();
							mHttpRequestBase.setURI(new URI(URL));

							if (PARAMS != null) {
								UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(paramsToList(PARAMS));
								((HttpPut) mHttpRequestBase).setEntity(formEntity);
							}

							break;

						case RAW:
							mHttpRequestBase = new HttpPost();
							mHttpRequestBase.setURI(new URI(URL));
							// The Bundle must hold a String under "raw"; only that value is sent,
							// as UTF-8 bytes, and other keys are ignored.
							if (PARAMS != null) {
								((HttpPost) mHttpRequestBase).setEntity(new ByteArrayEntity(PARAMS.getString("raw").getBytes("UTF-8")));
							}
							break;

						default:
							break;

					}

					// A new client is made for each request, with 15 s allowed to connect and 60 s
					// of read inactivity before a timeout IOException.
					HttpClient client = new DefaultHttpClient();
					HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000); // Timeout Limit
					HttpConnectionParams.setSoTimeout(client.getParams(), 60000); // Timeout Limit
					HttpResponse response = client.execute(mHttpRequestBase);
					HttpEntity responseEntity = response.getEntity();
					StatusLine responseStatus = response.getStatusLine();
					// A missing status line gives code 0 and an entity-less response gives a null
					// body; both still count as Type 1.
					int statusCode = responseStatus != null ? responseStatus
							.getStatusCode() : 0;
					String responseBody = responseEntity != null ? EntityUtils
							.toString(responseEntity, "UTF-8") : null;

					if (flag_response_in_log)
						Log.v("RESPONSE ME " + this.hashCode(), String.valueOf(responseBody));
					else
						Log.v("RESPONSE ME " + this.hashCode(), "RESPONSE hide for showResponseinlog(false)");

					// Type 1 is set only after the body has been fully read, so a failure while
					// reading still ends as Type 0.
					RW.setType(1);
					RW.setResponseBody(responseBody);
					RW.setResponseCode(statusCode);
					RW.setResponse(response);

				} catch (URISyntaxException e) {
					RW.setResponseExceptionMessage(e.getMessage());
					RW.setResponseException(e);
					RW.setResponseExceptionClass(e.getClass().getSimpleName());
					Log.e("RESPONSE ME " + this.hashCode(), RW.toString());

				} catch (UnsupportedEncodingException e) {
					RW.setResponseExceptionMessage(e.getMessage());
					RW.setResponseException(e);
					RW.setResponseExceptionClass(e.getClass().getSimpleName());
					Log.e("RESPONSE ME " + this.hashCode(), RW.toString());

				} catch (ClientProtocolException e) {
					RW.setResponseExceptionMessage(e.getMessage());
					RW.setResponseException(e);
					RW.setResponseExceptionClass(e.getClass().getSimpleName());
					Log.e("RESPONSE ME " + this.hashCode(), RW.toString());

				} catch (IOException e) {
					// IOException must come after ClientProtocolException and
					// UnsupportedEncodingException because both are its subclasses; every catch
					// records the message, the exception and its simple class name the same way.
					RW.setResponseExceptionMessage(e.getMessage());
					RW.setResponseException(e);
					RW.setResponseExceptionClass(e.getClass().getSimpleName());
					Log.e("RESPONSE ME " + this.hashCode(), RW.toString());
				}

				return RW;
			}

			@Override
			protected void onPostExecute(ResponseWork RW) {
				// Runs on the UI thread; the finishing-Activity check comes before either
				// listener, so no success or failure callback reaches a closing screen.
				if (RW.getType() == 0) {

					// When flag_used_setactivity is set, mmActivity must be non-null or this check
					// throws.
					if (flag_used_setactivity && mmActivity.isFinishing()) {
						Log.e("ACTIVITY RESPONSE NULL>", "NULL");
						onResponseActivityNull(RW);
						return;
					}

					if (OR != null)
						OR.onResponseFailed(RW);

					else
						onResponseFailed(RW);
				}

				else if (RW.getType() == 1) {

					if (flag_used_setactivity && mmActivity.isFinishing()) {
						Log.e("ACTIVITY RESPONSE NULL>", "NULL");
						onResponseActivityNull(RW);
						return;
					}

					if (OR != null)
						OR.onResponseSuccess(RW.getResponseBody(), RW);
					else
						onResponseSuccess(RW.getResponseBody(), RW);

				}
			}
		};
	}

	/**
	 * Takes effect for any result delivered after this call, because the flag is read in
	 * onPostExecute.
	 */
	public void setActivity(Activity a) {
		flag_used_setactivity = true;
		mmActivity = a;
	}

	/**
	 * Empty hooks used when no OnResponse was given; subclass MyHttpRequest, for example
	 * anonymously, to receive results here.
	 */
	public void onResponseSuccess(String response, MyHttpRequest.ResponseWork rw) {

	}

	public void onResponseFailed(MyHttpRequest.ResponseWork rw) {

	}

	/**
	 * Called instead of success or failure when a registered Activity is finishing.
	 */
	public void onResponseActivityNull(MyHttpRequest.ResponseWork rw) {

	}

	/**
	 * Each call builds and starts a fresh task; calling it twice runs two requests, and Task then
	 * points only at the second.
	 */
	public void sendRequest() {
		Ready();
		Task.execute();
	}

	public void cancelRequest() {

		if (Task != null) {
			Log.v("REQUEST FROM " + Task.hashCode(), "CANCELADO MANUALMENTE");
			// After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so no hook
			// fires for a cancelled request.
			if (Task.getStatus() == AsyncTask.Status.RUNNING || Task.getStatus() == AsyncTask.Status.PENDING)
				Task.cancel(true);
		}

		else
			Log.v("REQUEST FROM NULL", "CANCELADO MANUALMENTE");
	}

	/**
	 * Read only when a request's background step runs, not when the object is constructed.
	 */
	public void setParams(Bundle b) {
		PARAMS = b;
	}

	public void setFileParams(Bundle b) {
		FILEPARAMS = b;
	}

	/**
	 * Drops null values and turns everything else into its toString(); for example {id=7,
	 * name=null} gives the single pair id=7. Every kept pair is also written to the verbose log.
	 */
	private static List<BasicNameValuePair> paramsToList(Bundle params) {
		ArrayList<BasicNameValuePair> formList = new ArrayList<BasicNameValuePair>(
				params.size());
		for (String key : params.keySet()) {
			Object value = params.get(key);
			if (value != null) {
				formList.add(new BasicNameValuePair(key, value.toString()));
				Log.v("Param " + key, "value : " + value.toString());
			}
		}

		return formList;
	}

	private static void attachUriWithQuery(HttpRequestBase request, String url, Bundle params) throws URISyntaxException {

        Uri uri = Uri.parse(url);
		Uri.Builder uriBuilder = uri.buildUpon();

        for (BasicNameValuePair param : paramsToList(params)) {
			uriBuilder.appendQueryParameter(param.getName(), param.getValue());
        }

        uri = uriBuilder.build();
        request.setURI(new URI(uri.toString()));
    }

}
