/*
 * Feeds an autocomplete field with place predictions from the Google Places Autocomplete web
 * service, limited to Peru, and then resolves a chosen prediction to coordinates. The Filter's
 * performFiltering runs autocomplete on a worker thread, and publishResults swaps resultList on
 * the main thread, which getCount, getItem and getView all read. When the user picks a row, the
 * caller passes getItemat's prediction to getLocation. That stores it in SelDir and sends a
 * geocode request by place_id, and the shared httpRequest callback copies the first result's
 * geometry into SelDir. The outcome reaches the caller only through IGoogleDirection: onGetPlace
 * on success, onWrongPlace otherwise.
 */
package com.renrirex.apptaxi.cliente.body;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.renrirex.apptaxi.cliente.R;
import com.renrirex.transportateperu.cliente.db.ResponseJson;
import com.renrirex.apptaxi.cliente.util.MyHttpRequest;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class GoogleDirectionAdapter extends BaseAdapter implements Filterable {
    private static final String LOG_TAG = "ExampleApp";

    private static final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/place";
    private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
    private static final String OUT_JSON = "/json";

    private static final String API_KEY = "YOUR_GOOGLE_API_KEY";
    Activity activity;
    /**
     * Replaced as a whole in publishResults, never edited in place, so rows always reflect the
     * last completed filter.
     */
    private ArrayList<ResponseJson.GoogleDirection> resultList;
    IGoogleDirection listener;
    /**
     * Prediction passed to getLocation; the geocode callback writes its geometry and hands this
     * same object to the listener.
     */
    ResponseJson.GoogleDirection SelDir;

    public GoogleDirectionAdapter(Activity activity, IGoogleDirection listener) {
        this.activity = activity;
        setIGoogleDirection(listener);
        resultList = new ArrayList<ResponseJson.GoogleDirection>();
    }

    public void setIGoogleDirection(IGoogleDirection listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; rows are told apart only by position.
        return 0;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public String getItem(int position) {
        // Returns only the row text; getItemat returns the whole prediction, including the
        // place_id that getLocation needs.
        return resultList.get(position).description;
    }

    public ResponseJson.GoogleDirection getItemat(int position) {
        return resultList.get(position);
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves resultList unchanged and reports zero results. This runs
                // on a worker thread, so the new list is only handed to publishResults.
                if (constraint != null) {
                    // autocomplete returns null when the request or the parsing fails
                    ArrayList<ResponseJson.GoogleDirection> found = autocomplete(constraint.toString());
                    found = found != null ? found : new ArrayList<ResponseJson.GoogleDirection>();

                    // Assign the data to the FilterResults
                    filterResults.values = found;
                    filterResults.count = found.size();
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The list is swapped here, on the main thread, right before the list view is told.
                if (results != null && results.values != null) {
                    resultList = (ArrayList<ResponseJson.GoogleDirection>) results.values;
                }
                // Zero results, including the null-constraint case, invalidate the data set
                // instead of reporting a change.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows reuse the ViewHolder stored as the tag, so findViewById runs once per
        // inflated row.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.serviciomapa_direccion_item, null);

            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.tvNombre);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.textView.setText(resultList.get(position).description);
        return convertView;
    }

    /**
     * Blocks on the network on the calling thread, which is why it is called from
     * performFiltering. It returns null on URL, connection or JSON errors, and a list of
     * predictions otherwise.
     */
    public static ArrayList<ResponseJson.GoogleDirection> autocomplete(String input) {
        ArrayList<ResponseJson.GoogleDirection> resultList = null;

        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            // URLEncoder encodes as form data, so an input of av larco is sent as av+larco.
            String encodedInput = "&input=" + URLEncoder.encode(input, "utf8");

            URL url = new URL(PLACES_API_BASE + TYPE_AUTOCOMPLETE + OUT_JSON + "?key=" + API_KEY + "&components=country:pe" +encodedInput);
            // getPath prints only the path, leaving out the query string with the key and input.
            System.out.println("URL: " + url.getPath());
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            // The response is read in 1024-character chunks until read returns -1 at end of
            // stream.
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Error processing Places API URL", e);
            // The finally block still disconnects before this return, and resultList is still null
            // here.
            return resultList;
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error connecting to Places API", e);
            return resultList;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {
            // Create a JSON object hierarchy from the results
            final JsonElement jsonElement = new JsonParser().parse(jsonResults.toString());
            // Only the predictions array is kept, and Gson maps each element onto a
            // GoogleDirection.
            final JsonArray array = jsonElement.getAsJsonObject().get("predictions").getAsJsonArray();


            final String lista = array.toString();
            resultList = new Gson().fromJson(lista, new TypeToken<List<ResponseJson.GoogleDirection>>() {
            }.getType());

        } catch (JsonParseException e) {
            // resultList stays null here, and performFiltering turns that into an empty list.
            Log.e(LOG_TAG, "Cannot process JSON results", e);
        }
        return resultList;
    }

    /**
     * A single request object is reused for every lookup; getLocation cancels any request still
     * pending before sending a new one.
     */
    MyHttpRequest httpRequest = new MyHttpRequest("https://maps.googleapis.com/maps/api/geocode/json", MyHttpRequest.HttpRequestType.GET) {
        @Override
        public void onResponseSuccess(String responsebody, ResponseWork responsework) {
            try {
                final JsonElement jsonElement = new JsonParser().parse(responsebody);
                final JsonArray array = jsonElement.getAsJsonObject().get("results").getAsJsonArray();
                final ArrayList<ResponseJson.GoogleDirection> myListType = new Gson().fromJson(array.toString(), new TypeToken<List<ResponseJson.GoogleDirection>>() {
                }.getType());
                // Only the first geocode result is used, and only its geometry is copied, so
                // SelDir keeps its description and place_id. An empty result list, a missing
                // selection or a parse error all end in onWrongPlace.
                if (myListType.size() > 0) {
                    if (SelDir != null) {
                        SelDir.geometry = myListType.get(0).geometry;
                        if (listener != null) {
                            listener.onGetPlace(SelDir);
                        }
                    } else {
                        if (listener != null) {
                            listener.onWrongPlace();
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onWrongPlace();
                    }
                }
            } catch (JsonParseException e) {
                if (listener != null) {
                    listener.onWrongPlace();
                }
            }
        }

        @Override
        public void onResponseFailed(ResponseWork responsework) {
            // A failed request is reported exactly like a place that could not be resolved.
            if (listener != null) {
                listener.onWrongPlace();
            }
        }
    };

    public static class ViewHolder {
        TextView textView;
    }

    /**
     * The prediction must carry a place_id, such as one from getItemat; the answer comes back only
     * through the listener once the response callback runs.
     */
    public void getLocation(ResponseJson.GoogleDirection gd) {
        this.SelDir = gd;
        httpRequest.cancelRequest();
        Bundle bundle = new Bundle();
        // The parameters are passed as a Bundle holding the key and the chosen place_id.
        bundle.putString("key", API_KEY);
        bundle.putString("place_id", gd.place_id);
        httpRequest.showResponseinlog(false);
        httpRequest.setParams(bundle);
        httpRequest.sendRequest();
    }

    /**
     * onGetPlace receives the object given to getLocation, now with geometry; onWrongPlace carries
     * no detail about the cause.
     */
    public interface IGoogleDirection {
        void onGetPlace(ResponseJson.GoogleDirection direction);

        void onWrongPlace();
    }
}
