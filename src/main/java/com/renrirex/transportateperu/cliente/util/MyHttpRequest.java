/*
 * Runs a single HTTP request off the main thread with an AsyncTask and reports the result back on
 * the main thread. The constructors and setters fill shared fields: URL, method, params, an
 * optional Activity and an optional OnResponse. sendRequest then builds a fresh task in Ready; its
 * background step builds the request, executes it and packs either the response or the caught
 * exception into a ResponseWork. onPostExecute sends that ResponseWork to the OnResponse when one
 * is set, otherwise to the overridable hook methods, or to onResponseActivityNull when a bound
 * Activity is finishing. Static helpers read and open the device's network settings.
 */
package com.renrirex.transportateperu.cliente.util;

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

public  class  MyHttpRequest
{

    /**
     * When set, this receives success and failure in place of the overridable hook methods.
     */
    OnResponse OR;
    HttpRequestType TYPE;
    Bundle PARAMS;
    String URL;
    /**
     * Controls whether response bodies are written to the verbose log; it is changed through
     * showResponseinlog.
     */
    boolean flag_response_in_log = true;
    /**
     * Rebuilt on each sendRequest call, because an AsyncTask instance can run only once.
     */
    AsyncTask<Bundle, Integer, ResponseWork> Task;
    Bundle FILEPARAMS;
    /**
     * Set by the Activity constructors and by setActivity; when true, onPostExecute checks
     * mmActivity before delivering the result.
     */
    boolean flag_used_setactivity = false;
    Activity mmActivity; // para evitar captar la respuesta en actividades que ya terminaron

    //contructores con activity para evitar captar la respuesta si la actividad ya termino
    public MyHttpRequest(Bundle Params, String url, HttpRequestType type, Activity activity)
    {
        flag_used_setactivity = true;
        this.PARAMS = Params;
        this.URL = url;
        this.TYPE = type;
        this.mmActivity = activity;
    }

    public MyHttpRequest(String url, HttpRequestType type, Activity activity)
    {
        this.PARAMS = null;
        this.URL = url;
        this.TYPE = type;
        this.flag_used_setactivity = true;
        this.mmActivity = activity;
    }


    /**
     * With neither an Activity nor an OnResponse, results reach only the hook methods, which do
     * nothing unless a subclass overrides them.
     */
    public MyHttpRequest(Bundle Params, String url, HttpRequestType type)
    {
        this.PARAMS = Params;
        this.URL = url;
        this.TYPE = type;
    }
    public MyHttpRequest(String url, HttpRequestType type)
    {
        this.PARAMS = null;
        this.URL = url;
        this.TYPE = type;
    }

    public MyHttpRequest(Bundle Params, String url, HttpRequestType type, OnResponse onResponse)
    {
        this.PARAMS = Params;
        this.URL = url;
        this.TYPE = type;
        this.OR = onResponse;
    }

    public MyHttpRequest(String url, HttpRequestType type, OnResponse onResponse)
    {
        this.PARAMS = null;
        this.URL = url;
        this.TYPE = type;
        this.OR = onResponse;
    }

    public MyHttpRequest(String url, HttpRequestType type, Bundle FileParams)
    {
        this.FILEPARAMS = FileParams;
        this.PARAMS = null;
        this.URL = url;
        this.TYPE = type;
    }

    public MyHttpRequest(Bundle Params, String url, HttpRequestType type, Bundle FileParams)
    {
        this.FILEPARAMS = FileParams;
        this.PARAMS = Params;
        this.URL = url;
        this.TYPE = type;
    }

    public MyHttpRequest(String url, HttpRequestType type, Bundle FileParams, OnResponse onResponse)
    {
        this.FILEPARAMS = FileParams;
        this.PARAMS = null;
        this.URL = url;
        this.TYPE = type;
        this.OR = onResponse;
    }

    public static void openWifiSettings (Activity c)
    {
        // Launches the system screen for picking a Wi-Fi network through its action string.
        c.startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
    }


    public static void openMobileDataSettings(Activity c)
    {
        // NEW_TASK lets the settings screen start in its own task; the action opens the data
        // roaming settings screen.
        Intent intent = new Intent(); intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_DATA_ROAMING_SETTINGS);
        c.startActivity(intent);
    }

    public static boolean getStateWifi(Activity c)
    {
        // Reports whether the Wi-Fi radio is switched on, not whether a connection exists.
        WifiManager wm = (WifiManager)c.getSystemService(Context.WIFI_SERVICE);
        return wm.isWifiEnabled();
    }

    public static boolean getStatwDataMobile(Activity c)
    {
        // Reads the secure setting mobile_data and treats a missing value as 0, so the result is
        // true only when the stored value is 1.
        return Settings.Secure.getInt(c.getContentResolver(),"mobile_data", 0) == 1;
    }

    public static boolean getSateRoaming(Activity c)
    {
        // Same rule as mobile_data: true only when data_roaming is stored as 1.
        return Settings.Secure.getInt(c.getContentResolver(),"data_roaming", 0) == 1;
    }
    /**
     * Returns the active network, or null when the device has none.
     */
    public NetworkInfo getNetworkInfo(Activity c) {
        ConnectivityManager connManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connManager.getActiveNetworkInfo();
    }

    public void showResponseinlog(boolean yessee)
    {
        this.flag_response_in_log = yessee;
    }

    private void Ready()
    {
        // A new anonymous AsyncTask is created on every call, because an AsyncTask throws if it is
        // executed twice.
        this.Task = new AsyncTask<Bundle,Integer,ResponseWork>(){

            @Override
            protected ResponseWork doInBackground(Bundle... forwork) {
                ResponseWork RW = null;
                RW = new ResponseWork();
                // Type 0 marks a failure and becomes 1 only after a response has been fully read,
                // so any caught exception leaves it at 0.
                RW.setType(0);

                HttpRequestBase mHttpRequestBase = null;
                try
                {
                    // hashCode here is the AsyncTask's own, the same one cancelRequest logs, so
                    // all log lines of one request share a tag.
                    Log.v("REQUEST FROM "+hashCode(),">"+URL);
                    switch (TYPE)
                    {

                        case DELETE:
                            mHttpRequestBase = new HttpDelete();
                            // new URI(URL) checks the URL syntax first, so a malformed URL ends in
                            // the URISyntaxException branch before any query is attached.
                            mHttpRequestBase.setURI(new URI(URL));
                            if(PARAMS!=null)
                            {
                                // DELETE and GET carry their params in the query string;
                                // attachUriWithQuery replaces the URI set just above.
                                attachUriWithQuery(mHttpRequestBase, URL, PARAMS);
                            }

                            break;

                        case RAW:
                            mHttpRequestBase = new HttpPost();
                            mHttpRequestBase.setURI(new URI(URL));


                            // RAW sends the String stored under the key raw in PARAMS as the UTF-8
                            // body of a POST.
                            if(PARAMS!=null)
                            {
                                ((HttpPost)mHttpRequestBase).setEntity(new ByteArrayEntity(PARAMS.getString("raw").getBytes("UTF-8")));
                            }
                            break;

                        case PUT: mHttpRequestBase = new HttpPut();
                            mHttpRequestBase.setURI(new URI(URL));
                            if(PARAMS!=null)
                            {
                                // PUT and POST send PARAMS as an application/x-www-form-urlencoded
                                // body built by paramsToList.
                                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(paramsToList(PARAMS));
                                ((HttpPut)mHttpRequestBase).setEntity(formEntity);
                            }
                            break;

                        case POST:
                            mHttpRequestBase = new HttpPost();
                            mHttpRequestBase.setURI(new URI(URL));
                            if(PARAMS!=null)
                            {
                                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(paramsToList(PARAMS));
                                ((HttpPost)mHttpRequestBase).setEntity(formEntity);
                            }
                            break;

                        case GET:
                            mHttpRequestBase = new HttpGet();
                            mHttpRequestBase.setURI(new URI(URL));
                            if(PARAMS!=null)
                            {
                                attachUriWithQuery(mHttpRequestBase, URL, PARAMS);
                            }
                            break;
                    }
                    // A new client is built for each request, so requests share no connections.
                    HttpClient client = new DefaultHttpClient();
                    // Allows up to 15000 ms to connect and 60000 ms of silence while reading; a
                    // timeout surfaces as an IOException and is handled by the last catch.
                    int timeoutConnection = 15000;
                    HttpConnectionParams.setConnectionTimeout(client.getParams(), timeoutConnection);
                    int timeoutSocket = 60000;
                    HttpConnectionParams.setSoTimeout(client.getParams(), timeoutSocket);
                    HttpResponse response  = client.execute(mHttpRequestBase);
                    HttpEntity responseEntity = response.getEntity();
                    StatusLine responseStatus = response.getStatusLine();
                    // A missing status line gives code 0 and a missing entity gives a null body.
                    // Any HTTP status, 404 or 500 included, still counts as a received response
                    // and ends as Type 1, so callers must check the code themselves.
                    int responsecode = responseStatus!=null?responseStatus.getStatusCode():0;
                    String responseBody = responseEntity!=null?EntityUtils.toString(responseEntity,"UTF-8"):null;
                    if (flag_response_in_log) {
                        Log.v("RESPONSE ME " + hashCode(), String.valueOf(responseBody));
                    }
                    else {
                        Log.v("RESPONSE ME " + hashCode(), "RESPONSE hide for showResponseinlog(false)");
                    }
                    RW.setType(1);
                    RW.setResponseBody(responseBody);
                    RW.setResponseCode(responsecode);
                    RW.setResponse(response);
                }
                catch (URISyntaxException e) {
                    // Failures keep Type 0, code 0 and a null body; the message, the exception and
                    // its simple class name are kept for the failure callback.
                    RW.setResponseExceptionMessage(e.getMessage());
                    RW.setResponseException(e);
                    RW.setResponseExceptionClass(e.getClass().getSimpleName());
                    Log.e("RESPONSE ME "+hashCode(),RW.toString());
                }catch(UnsupportedEncodingException e){
                    RW.setResponseExceptionMessage(e.getMessage());
                    RW.setResponseException(e);
                    RW.setResponseExceptionClass(e.getClass().getSimpleName());
                    Log.e("RESPONSE ME "+hashCode(),RW.toString());
                }catch(ClientProtocolException e){
                    RW.setResponseExceptionMessage(e.getMessage());
                    RW.setResponseException(e);
                    RW.setResponseExceptionClass(e.getClass().getSimpleName());
                    Log.e("RESPONSE ME "+hashCode(),RW.toString());
                }catch(IOException e){
                    // UnsupportedEncodingException and ClientProtocolException are subclasses of
                    // IOException, so they have to be caught before this branch; all four branches
                    // record the same fields.
                    RW.setResponseExceptionMessage(e.getMessage());
                    RW.setResponseException(e);
                    RW.setResponseExceptionClass(e.getClass().getSimpleName());
                    Log.e("RESPONSE ME "+hashCode(),RW.toString());
                }
                return RW;
            }

            @Override
            protected void onPostExecute(ResponseWork RW) {
                // Runs on the main thread after doInBackground. It is not called for a task that
                // was cancelled, so a cancelled request reports nothing.
                if(RW.getType()==0)
                {
                    // With a bound Activity that is finishing, the result goes only to
                    // onResponseActivityNull; OnResponse is skipped because it has no such method.
                    if(flag_used_setactivity && mmActivity.isFinishing())
                    {
                        // la actividad ya termino
                        Log.e("ACTIVITY RESPONSE NULL>","NULL");
                        onResponseActivityNull(RW);
                    }
                    else {
                        // la actividad sigue activa, captamos la respuesta
                        if (OR != null) OR.onResponseFailed(RW);
                        else onResponseFailed(RW);
                    }
                }
                else if(RW.getType() == 1)
                {
                    if(flag_used_setactivity && mmActivity.isFinishing())
                    {
                        // la actividad ya termino
                        Log.e("ACTIVITY RESPONSE NULL>","NULL");
                        onResponseActivityNull(RW);
                    }
                    else {
                        // la actividad sigue activa, captamos la respuesta
                        if (OR != null) OR.onResponseSuccess(RW.getResponseBody(), RW);
                        else onResponseSuccess(RW.getResponseBody(), RW);
                    }
                }
            }

        };
    }


    //metodo para establecer una actividad en la solicitud
    public void setActivity (Activity activity)
    {
        // Binding later has the same effect as the Activity constructors, provided it happens
        // before the result arrives.
        this.flag_used_setactivity = true;
        this.mmActivity = activity;
    }

    /**
     * Empty hook used when no OnResponse was given; a subclass overrides it to receive the body,
     * which is null when the response had no entity.
     */
    public void onResponseSuccess(String responsebody, MyHttpRequest.ResponseWork responsework)
    {

    }

    /**
     * Empty hook for failures when no OnResponse was given; the ResponseWork carries the exception
     * details.
     */
    public void onResponseFailed(MyHttpRequest.ResponseWork responsework)
    {

    }

    // se llama en lugar de captar la respuesta cuando la actividad ya termino
    public void onResponseActivityNull(MyHttpRequest.ResponseWork responsework)
    {

    }

    /**
     * Each call builds and starts a new task from the current fields, so setParams between two
     * calls changes the next request.
     */
    public void sendRequest()
    {
        this.Ready();
        // An empty Bundle array is passed because doInBackground reads the shared fields, not its
        // arguments.
        this.Task.execute(new Bundle[0]);
    }

    public void cancelRequest()
    {
        if(this.Task!=null)
        {
            Log.v("REQUEST FROM "+this.Task.hashCode(),"CANCELADO MANUALMENTE");

            // Only a pending or running task is cancelled; cancel(true) may interrupt the worker
            // thread, and neither result callback fires afterwards.
            if(this.Task.getStatus() == AsyncTask.Status.RUNNING || this.Task.getStatus() == AsyncTask.Status.PENDING)
            {
                this.Task.cancel(true);
            }

        }else Log.v("REQUEST FROM "+"NULL","CANCELADO MANUALMENTE");
    }


    /**
     * Selects how Ready builds the request: GET and DELETE put params in the query string, PUT and
     * POST send a form body, and RAW sends a POST with a raw UTF-8 body.
     */
    public static enum HttpRequestType
    {
        MULTIPART,DELETE,PUT,POST,GET,RAW
    }

    public void setParams(Bundle newparams)
    {
        this.PARAMS = newparams;
    }

    public void setFileParams(Bundle newparams)
    {
        this.FILEPARAMS = newparams;
    }

    /**
     * Alternative to subclassing: when set through a constructor, it takes precedence over the
     * hook methods.
     */
    public interface OnResponse
    {
        public void onResponseSuccess(String responsebody, MyHttpRequest.ResponseWork responsework);
        public void onResponseFailed( MyHttpRequest.ResponseWork responsework);

    }

    private static void attachUriWithQuery(HttpRequestBase request, String url, Bundle params)
            throws URISyntaxException {
        Uri uri = Uri.parse(url);
        Uri.Builder uriBuilder = uri.buildUpon();
        for (BasicNameValuePair param : paramsToList(params)) {
            uriBuilder.appendQueryParameter(param.getName(), param.getValue());
        }
        uri = uriBuilder.build();
        request.setURI(new URI(uri.toString()));
    }

    private static List<BasicNameValuePair> paramsToList(Bundle params)
    {
        // Skips null values and turns the others into text with toString, so a Bundle holding n=5
        // and s=null yields only n=5; the list follows keySet order.
        ArrayList<BasicNameValuePair> formList = new ArrayList<BasicNameValuePair>(params.size());
        for (String key : params.keySet())
        {
            Object value = params.get(key);
            if (value != null) // Parameters can have null value
            {
                formList.add(new BasicNameValuePair(key, value.toString()));
                Log.v("Param "+key, "value : "+value.toString());
            }
        }
        return formList;
    }

    /**
     * Result holder filled in doInBackground and read in onPostExecute; as an inner class, each
     * instance is tied to its MyHttpRequest.
     */
    public class ResponseWork
    {
        @Override
        public String toString ()
        {
            // Used in error logs; after a caught failure it shows code 0, the exception class name
            // and a null body.
            return "Response > "+"Code : "+ResponseCode+" | "+"Exeption : "+ResponseExceptionClass+" | "+"Message : "+ResponseBody;
        }

        HttpResponse Response;
        String ResponseBody;
        int ResponseCode;
        /**
         * 0 for a failure and 1 for a received response, as set in doInBackground.
         */
        int Type;
        Exception ResponseException;
        String ResponseExceptionMessage;
        String ResponseExceptionClass;

        public String getResponseExceptionMessage() {
            return ResponseExceptionMessage;
        }

        public void setResponseExceptionMessage( String responseExceptionMessage) {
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

        public void setType(int typess) {
            Type = typess;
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

        public void setResponseException( Exception responseException) {
            ResponseException = responseException;
        }

        public String getResponseExceptionClass() {
            return ResponseExceptionClass;
        }

        public void setResponseExceptionClass( String responseExceptionClass) {
            ResponseExceptionClass = responseExceptionClass;
        }


    }
}
