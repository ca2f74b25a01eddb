/*
 * Backs an address autocomplete list with suggestions from the Google Places autocomplete service,
 * restricted to Peru. Typing triggers getFilter, which calls autocomplete on the filter's worker
 * thread; publishResults then swaps in the new list on the UI thread. When the user picks a row,
 * getLocation stores that suggestion in SelDir and asks the Geocoding service for its place_id.
 * The response handler copies the first result's geometry into SelDir and hands it to the
 * IGoogleDirection listener, while an empty result, bad JSON or a failed request reaches
 * onWrongPlace instead.
 */
package com.renrirex.transportateperu.cliente.body;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.renrirex.transportateperu.cliente.R;
import com.renrirex.transportateperu.cliente.db.ResponseJson;
import com.renrirex.transportateperu.cliente.util.MyHttpRequest;
import com.google.gson.Gson;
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

    /**
     * Geocoding request reused for every pick; it is filled in and sent by getLocation.
     */
    MyHttpRequest MHR = new MyHttpRequest("https://maps.googleapis.com/maps/api/geocode/json", MyHttpRequest.HttpRequestType.GET) {
        @Override
        public void onResponseSuccess(String responsebody, ResponseWork responsework) {
            try {
                JsonParser parser = new JsonParser();
                JsonElement JE = parser.parse(responsebody).getAsJsonObject().get("results").getAsJsonArray();
                ArrayList<ResponseJson.GoogleDirection> dirs = new Gson().fromJson(JE.toString(), new TypeToken<List<ResponseJson.GoogleDirection>>() {
                }.getType());

                // A place_id that geocodes to nothing is reported as a wrong place, as is a
                // response that arrives with no selection stored.
                if (dirs.size() > 0) {

                    if (SelDir != null) {
                        // Only the geometry is taken from the geocode result, so the suggestion
                        // keeps its own description and place_id.
                        SelDir.geometry = dirs.get(0).geometry;
                        if (IGD != null) {
                            IGD.onGetPlace(SelDir);
                        }
                    } else {
                        if (IGD != null) {
                            IGD.onWrongPlace();
                        }
                    }

                } else {
                    if (IGD != null) {
                        IGD.onWrongPlace();
                    }
                }
            } catch (JsonParseException e) {
                if (IGD != null) {
                    IGD.onWrongPlace();
                }
            }
        }

        @Override
        public void onResponseFailed(ResponseWork responsework) {
            if (IGD != null) {
                IGD.onWrongPlace();
            }
        }
    };


    /**
     * Rows currently shown; publishResults replaces the whole list rather than changing it in
     * place.
     */
    private ArrayList<ResponseJson.GoogleDirection> resultList;

    private static final String LOG_TAG = "ExampleApp";

    private static final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/place";
    private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
    private static final String OUT_JSON = "/json";

    /**
     * Sent as the key on both the autocomplete and geocode requests, and masked with *** in the
     * logged URL.
     */
    private static final String API_KEY = "YOUR_GOOGLE_API_KEY";

    /**
     * Suggestion last passed to getLocation; the geocode response adds its coordinates.
     */
    ResponseJson.GoogleDirection SelDir;
    IGoogleDirection IGD;
    Activity A;

    public interface IGoogleDirection {

        public void onGetPlace(ResponseJson.GoogleDirection GD);

        public void onWrongPlace();
    }

    public GoogleDirectionAdapter(Activity a, IGoogleDirection idg) {
        A = a;
        setIGoogleDirection(idg);
        resultList = new ArrayList<>();
    }

    public void setIGoogleDirection(IGoogleDirection igd) {
        IGD = igd;
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable id; every position reports 0.
        return 0;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public String getItem(int position) {
        // Returns the description text rather than the whole entry; getItemat gives the full
        // GoogleDirection for a position.
        return resultList.get(position).description;
    }

    public ResponseJson.GoogleDirection getItemat(int position) {
        return resultList.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves values null and count 0, so publishResults keeps the
                // old rows but invalidates the list.
                if (constraint != null) {
                    ArrayList<ResponseJson.GoogleDirection> found = autocomplete(constraint.toString());
                    // keep the list non-null so the adapter never fails on a failed lookup
                    found = found != null ? found : new ArrayList<ResponseJson.GoogleDirection>();
                    filterResults.values = found;
                    filterResults.count = found.size();
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The rows change here, on the UI thread, right before the list is told.
                if (results != null && results.values != null) {
                    resultList = (ArrayList<ResponseJson.GoogleDirection>) results.values;
                }
                // An empty result calls notifyDataSetInvalidated rather than notifyDataSetChanged.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder VH;
        if (convertView == null) {
            convertView = A.getLayoutInflater().inflate(R.layout.serviciomapa_direccion_item, null);
            VH = new ViewHolder();
            VH.TV = (TextView) convertView.findViewById(R.id.tvNombre);
            convertView.setTag(VH);
        } else {
            VH = (ViewHolder) convertView.getTag();
        }
        VH.TV.setText(resultList.get(position).description);
        return convertView;
    }

    /**
     * Blocking HTTP call, so it must run off the UI thread, as performFiltering does. It returns
     * null on a bad URL, an I/O error or unparsable JSON, and otherwise returns the entries under
     * "predictions". The input is URL-encoded as UTF-8, e.g. "av larco" becomes "av+larco".
     */
    public static ArrayList<ResponseJson.GoogleDirection> autocomplete(String input) {
        ArrayList<ResponseJson.GoogleDirection> resultList = null;
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            String base1 = "https://maps.googleapis.com/maps/api/place/autocomplete/json?key=" + API_KEY + "&components=country:pe";
            String base2 = "&input=" + URLEncoder.encode(input, "utf8");
            URL url = new URL(base1 + base2);
            System.out.println("URL: " + url.toString().replace(API_KEY, "***"));
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            // Reads the response body in 1024-character chunks until end of stream.
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Error processing Places API URL", e);
            return resultList;
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error connecting to Places API", e);
            return resultList;
        } finally {
            // Runs on every path, including the early returns in the catch blocks, so the
            // connection is always released.
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {
            JsonParser parser = new JsonParser();
            JsonElement JE = parser.parse(jsonResults.toString()).getAsJsonObject().get("predictions").getAsJsonArray();
            String lista = JE.toString();
            resultList = new Gson().fromJson(lista, new TypeToken<List<ResponseJson.GoogleDirection>>() {}.getType());
        } catch (JsonParseException e) {
            Log.e(LOG_TAG, "Cannot process JSON results", e);
        }
        return resultList;
    }

    public static class ViewHolder {
        TextView TV;
    }

    /**
     * Cancels any geocode still in flight before sending a new one, so only the latest pick is
     * answered. The request carries the key and the place_id of the chosen suggestion.
     */
    public void getLocation(ResponseJson.GoogleDirection gd) {
        SelDir = gd;
        MHR.cancelRequest();
        Bundle B = new Bundle();
        B.putString("key", API_KEY);
        B.putString("place_id", gd.place_id);
        MHR.showResponseinlog(false);
        MHR.setParams(B);
        MHR.sendRequest();
    }

}
