// Stands in for the Google Places client: asks the Places web service at the server.host setting.
/*
 * GET {server.host}/maps/api/place/autocomplete/json?input=<text, URL-encoded UTF-8>
 *   {"status":"OK","predictions":[{"place_id":"p1","description":"Name, Address"}]}
 * GET {server.host}/maps/api/place/details/json?placeid=<place_id, URL-encoded>
 *   {"status":"OK","result":{"place_id":"p1","name":"Name","formatted_address":"Address",
 *    "geometry":{"location":{"lat":-33.87,"lng":151.21}}}}
 * server.host defaults to https://maps.googleapis.com. Status "OK" (and "ZERO_RESULTS" with no
 * predictions) is success; any other status, an HTTP code other than 200 or no answer is a failure.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public final class Places {
    public static final Api GEO_DATA_API = new Api();
    public static final GeoData GeoDataApi = new GeoData();
    private static final int TIMEOUT_MS = 20000;

    private Places() {
    }

    /**
     * Each call runs its requests on a new thread; the result can be awaited or handed to a
     * callback on the main thread.
     */
    public static final class GeoData {

        private GeoData() {
        }

        /**
         * Only the text is sent: the bounds and the filter do not narrow the answer here.
         */
        public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient pClient,
                final String pQuery, LatLngBounds pBounds, AutocompleteFilter pFilter) {
            final PendingResult<AutocompletePredictionBuffer> vResult = new PendingResult<AutocompletePredictionBuffer>() {
                @Override
                protected AutocompletePredictionBuffer createFailedResult(Status pStatus) {
                    return new AutocompletePredictionBuffer(pStatus, new ArrayList<AutocompletePrediction>());
                }
            };
            // pClient is never used: each call makes its own HTTP request to the web service on a
            // new thread, while the public class sends its calls through Google Play services with
            // that client.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<AutocompletePrediction> vPredictions = new ArrayList<AutocompletePrediction>();
                    Status vStatus = new Status(Status.SUCCESS);
                    try {
                        JSONObject vAnswer = get("/maps/api/place/autocomplete/json?input=" + URLEncoder.encode(pQuery, "UTF-8"));
                        String vCode = vAnswer.optString("status");
                        if ("OK".equals(vCode) || "ZERO_RESULTS".equals(vCode)) {
                            JSONArray vArray = vAnswer.optJSONArray("predictions");
                            for (int i = 0; vArray != null && i < vArray.length(); i++) {
                                vPredictions.add(new AutocompletePrediction(vArray.getJSONObject(i).getString("place_id")));
                            }
                        } else {
                            vStatus = new Status(Status.ERROR);
                        }
                    } catch (IOException e) {
                        vStatus = new Status(Status.NETWORK_ERROR);
                    } catch (JSONException e) {
                        vStatus = new Status(Status.ERROR);
                    }
                    vResult.setResult(new AutocompletePredictionBuffer(vStatus, vPredictions));
                }
            }).start();
            return vResult;
        }

        /**
         * One details request per id, in order; the lookup fails if any of them fails.
         */
        public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient pClient, final String... pPlaceIds) {
            final PendingResult<PlaceBuffer> vResult = new PendingResult<PlaceBuffer>() {
                @Override
                protected PlaceBuffer createFailedResult(Status pStatus) {
                    return new PlaceBuffer(pStatus, new ArrayList<Place>());
                }
            };
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<Place> vPlaces = new ArrayList<Place>();
                    Status vStatus = new Status(Status.SUCCESS);
                    try {
                        for (String vPlaceId : pPlaceIds) {
                            JSONObject vAnswer = get("/maps/api/place/details/json?placeid=" + URLEncoder.encode(vPlaceId, "UTF-8"));
                            if (!"OK".equals(vAnswer.optString("status"))) {
                                vStatus = new Status(Status.ERROR);
                                break;
                            }
                            JSONObject vPlace = vAnswer.getJSONObject("result");
                            JSONObject vLocation = vPlace.getJSONObject("geometry").getJSONObject("location");
                            vPlaces.add(new Place(vPlace.optString("name"), vPlace.optString("formatted_address"),
                                    new LatLng(vLocation.getDouble("lat"), vLocation.getDouble("lng"))));
                        }
                    } catch (IOException e) {
                        vStatus = new Status(Status.NETWORK_ERROR);
                    } catch (JSONException e) {
                        vStatus = new Status(Status.ERROR);
                    }
                    vResult.setResult(new PlaceBuffer(vStatus, vPlaces));
                }
            }).start();
            return vResult;
        }
    }

    private static JSONObject get(String pPathAndQuery) throws IOException, JSONException {
        String vHost = System.getProperty("server.host", "https://maps.googleapis.com");
        HttpURLConnection vConnection = (HttpURLConnection) new URL(vHost + pPathAndQuery).openConnection();
        vConnection.setConnectTimeout(TIMEOUT_MS);
        vConnection.setReadTimeout(TIMEOUT_MS);
        try {
            if (vConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + vConnection.getResponseCode() + " from " + pPathAndQuery);
            }
            InputStream vIn = vConnection.getInputStream();
            ByteArrayOutputStream vOut = new ByteArrayOutputStream();
            byte[] vBuffer = new byte[4096];
            int vCount;
            while ((vCount = vIn.read(vBuffer)) != -1) {
                vOut.write(vBuffer, 0, vCount);
            }
            vIn.close();
            return new JSONObject(vOut.toString("UTF-8"));
        } finally {
            vConnection.disconnect();
        }
    }
}
