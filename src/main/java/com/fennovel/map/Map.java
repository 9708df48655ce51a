/*
 * Adapts a Google Maps MapView to the app's own map API, wrapping SDK objects in My* classes and
 * turning SDK callbacks into the app's listener interfaces. The host calls getMap with a MapView,
 * forwards lifecycle events through onPause, onResume and the like, and waits for onMapReady,
 * which stores the GoogleMap that most other methods dereference. Reverse geocoding and route
 * planning fetch JSON over HTTP through Request.getGoogleLocation, while place search uses a
 * lazily built Places client on worker threads. Route drawing feeds its points into setCenter,
 * which fits the camera to their extreme coordinates, and the phone's marker is kept in
 * mMarkerMobile across location updates until clear drops it.
 */
package com.fennovel.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.fennovel.map.action.Request;
import com.fennovel.map.listener.OnCameraChangeListener;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnInfoWindowClickListener;
import com.fennovel.map.listener.OnMapLoadedCallback;
import com.fennovel.map.listener.OnMarkerClickListener;
import com.fennovel.map.listener.OnMyLocationListener;
import com.fennovel.map.listener.OnRoutePlanCallback;
import com.fennovel.map.listener.OnSearchResultListener;
import com.fennovel.map.protocol.ObjectHttpResponseHandler;
import com.talrator.tujun2.util.AppUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class Map implements OnMapReadyCallback {
    Activity mActivity;
    public MapView mMapView;
    com.fennovel.map.listener.OnMapReadyCallback mOnMapReadyCallback;
    private GoogleMap mGoogleMap;
    private UiSettings mUiSettings;
    /**
     * Marker for the phone's own position, created on the first location fix and moved on later
     * fixes.
     */
    public MyMarker mMarkerMobile;
    public MyBitmapDescriptor mobile;
    /**
     * Latest fix delivered to the listener installed by myLocation.
     */
    public Location mLocation;
    /**
     * Places client, built on the first searchLocation call and reused by later searches.
     */
    private GoogleApiClient mGoogleApiClientGeo;
    /**
     * Points holding the largest and smallest latitude and longitude that setCenter has seen, used
     * as the corners of the camera bounds.
     */
    private MyLatLng latMax;
    private MyLatLng latMin;
    private MyLatLng lngMax;
    private MyLatLng lngMin;
    /**
     * Set when the custom info window is rendered and cleared by hideInfoWindow.
     */
    private boolean isShowWindow = false;
    OnMapLoadedCallback mOnMapLoadedCallback;
    /**
     * App-level map type codes; getMapType and setMapType translate them to and from the SDK's
     * constants.
     */
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    private static final CharacterStyle STYLE_BOLD = new StyleSpan(Typeface.BOLD);
    /**
     * Bounds passed to every autocomplete request to bias its predictions.
     */
    private final LatLngBounds BOUNDS_GREATER_SYDNEY =
            new LatLngBounds(new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));

    public GoogleMap getMainMap() {
        return mGoogleMap;
    }

    /**
     * Must be called first. It starts the MapView with the saved state and requests the GoogleMap
     * asynchronously, so mGoogleMap stays null until onMapReady runs, and isNull reports that gap.
     */
    public View getMap(Activity context, View pMapView, Bundle savedInstanceState) {
        mActivity = context;
        mMapView = (MapView) pMapView;
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(Map.this);
        return mMapView;
    }


    /**
     * Only hybrid counts as satellite. Every other SDK type, including terrain and plain
     * satellite, reports MAP_TYPE_NORMAL.
     */
    public final int getMapType() {
        return mGoogleMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID ? MAP_TYPE_SATELLITE : MAP_TYPE_NORMAL;
    }

    /**
     * Values other than the two MAP_TYPE constants are ignored, leaving the current type
     * unchanged.
     */
    public final void setMapType(int pType) {
        if (pType == MAP_TYPE_SATELLITE) {
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else if (pType == MAP_TYPE_NORMAL) {
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    public void setOnMapReadyCallback(com.fennovel.map.listener.OnMapReadyCallback pOnMapReadyCallback) {
        this.mOnMapReadyCallback = pOnMapReadyCallback;
    }

    public boolean isNull() {
        if (mGoogleMap == null) {
            return true;
        }
        return false;
    }


    @Override
    public void onMapReady(GoogleMap pGoogleMap) {
        // Stores the map before notifying the listener, so the callback can already use every
        // method that needs mGoogleMap.
        mGoogleMap = pGoogleMap;
        mUiSettings = mGoogleMap.getUiSettings();
        // Rotation is turned off, so the map stays north-up for the user.
        mUiSettings.setRotateGesturesEnabled(false);
        if (mOnMapReadyCallback != null) {
            mOnMapReadyCallback.onMapReady();
        }
    }

    public float getZoom() {
        return mGoogleMap.getCameraPosition().zoom;
    }


    /**
     * Removes every marker and polyline from the map. It also forgets the phone marker, so the
     * next location fix in phoneOverlay adds a fresh one instead of moving a removed marker.
     */
    public void clear() {
        mGoogleMap.clear();
        if (mMarkerMobile != null) {
            mMarkerMobile = null;
        }
    }


    public float getMaxZoomLevel() {
        // Reports two levels below the SDK maximum; for example, a map that reports 21 gives 19.
        return mGoogleMap.getMaxZoomLevel() - 2;
    }


    public void moveCamera(MyCameraUpdate pMyCameraUpdate) {
        mGoogleMap.moveCamera(pMyCameraUpdate.mCameraUpdate);
    }


    /**
     * Wraps the SDK marker only; mMyLatLng on the returned wrapper is not filled in here.
     */
    public MyMarker addMarker(MyMarkerOptions pMyMarkerOptions) {
        MyMarker vMyMarker = new MyMarker();
        vMyMarker.mMarker = mGoogleMap.addMarker(pMyMarkerOptions.mMarkerOptions);
        return vMyMarker;
    }


    /**
     * Uses a fixed 200 ms animation with no completion callback.
     */
    public void animateCamera(MyCameraUpdate pMyCameraUpdate) {
        mGoogleMap.animateCamera(pMyCameraUpdate.mCameraUpdate, 200, null);

    }


    public final void animateCamera(MyCameraUpdate pMyCameraUpdate, int duration) {
        mGoogleMap.animateCamera(pMyCameraUpdate.mCameraUpdate, duration, null);
    }


    public MyPolyline addPolyline(MyPolylineOptions pMyPolylineOptions) {
        MyPolyline vMyPolyline = new MyPolyline();
        vMyPolyline.mPolyline = mGoogleMap.addPolyline(pMyPolylineOptions.mPolylineOptions);
        return vMyPolyline;
    }


    public void showWindowInfo(MyLatLng pMyLatLng, View pWindowView, int excursion) {
        // Installs an adapter that returns the same view for every marker's window, replacing any
        // adapter set before.
        mGoogleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(pWindowView));
    }

    /**
     * Supplies a caller-built view as the complete info window.
     */
    class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final View mWindow;

        CustomInfoWindowAdapter(View pWindow) {
            mWindow = pWindow;
        }


        @Override
        public View getInfoContents(Marker marker) {
            // The Maps SDK asks for contents only when getInfoWindow returns null, so this is
            // never used while a window view is set.
            return null;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Rendering the window marks it as shown for isShowWindow.
            isShowWindow = true;
            return mWindow;
        }
    }


    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener pOnInfoWindowClickListener) {
        final OnInfoWindowClickListener onInfoWindowClickListener = pOnInfoWindowClickListener;
        mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Builds a new wrapper for each click, copying the marker's position into
                // mMyLatLng for the listener.
                MyMarker vMyMarker = new MyMarker();
                vMyMarker.mMarker = marker;
                vMyMarker.mMyLatLng = new MyLatLng(marker.getPosition().latitude, marker.getPosition().longitude);
                onInfoWindowClickListener.onInfoWindowClick(vMyMarker);
            }
        });
    }


    public void setOnMapLoadedCallback(OnMapLoadedCallback pOnMapLoadedCallback) {
        mOnMapLoadedCallback = pOnMapLoadedCallback;

        // The SDK callback reads the field when it fires, so a later call to this method replaces
        // the listener without re-registering anything.
        mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

            @Override
            public void onMapLoaded() {
                mOnMapLoadedCallback.onMapLoaded();
            }
        });
    }


    public void onPause() {
        // Each lifecycle forwarder does nothing before getMap has supplied a view.
        if (mMapView != null) {
            mMapView.onPause();
        }
    }


    public void onDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }


    public void onResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
    }


    public void onSaveInstanceState(Bundle outState) {
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }


    public void onLowMemory() {
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }


    /**
     * Zoom controls are enabled either way. With no point the camera keeps its target and only
     * zooms to level 4; otherwise it centers on the point at level 12.
     */
    public void location(MyLatLng pMyLatLng) {
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        if (pMyLatLng == null) {
            mGoogleMap.moveCamera(CameraUpdateFactory.zoomTo(4));
        } else {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pMyLatLng.mLatLng, 12));
        }
    }


    public static void init(Context pContext) {

    }


    /**
     * The result is written into pMyLatLng.address as well as passed to the callback. The first
     * result's formatted_address is used. If there are no results, the body does not parse or the
     * request fails, the search_empty text is used instead.
     */
    public static void getAddress(final Context pContext, final MyLatLng pMyLatLng, final OnGetAddressCallback pOnGetAddressCallback) {
        String QUERYADDRESS = "http://ditu.google.cn/maps/api/geocode/json?latlng=%s,%s&sensor=true&language=%s";
        // Formats the coordinates and the app's language-country code into the geocode URL.
        final String url = String.format(QUERYADDRESS, pMyLatLng.latitude, pMyLatLng.longitude, AppUtil.getLanguageCountry());
        Request.getGoogleLocation(pContext, url, new ObjectHttpResponseHandler<String>() {
            @Override
            public void onSuccess(String bean) {
                JSONObject response;
                // Starts from the search_empty text, so a parse failure or an empty results array
                // reports that text.
                String address = pContext.getString(R.string.search_empty);
                try {
                    response = new JSONObject(bean);
                    JSONArray jsonArray = response.getJSONArray("results");
                    if (jsonArray.length() > 0) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        // optString returns an empty string rather than throwing when the key is
                        // absent.
                        address = jsonObject.optString("formatted_address");
                        Log.e("address", address);
                    }
                } catch (Exception e) {
                }
                pMyLatLng.address = address;
                pOnGetAddressCallback.onGetAddress(pMyLatLng.address);
            }

            @Override
            public void onFailure(int statusCode, String rsp, Throwable throwable) {
                pMyLatLng.address = pContext.getString(R.string.search_empty);
                pOnGetAddressCallback.onGetAddress(pMyLatLng.address);
            }
        });
    }


    /**
     * Before the map is ready the wrapper comes back with a null projection rather than failing.
     */
    public MyProjection getProjection() {
        MyProjection vMyProjection = new MyProjection();
        if (mGoogleMap != null) {
            vMyProjection.mProjection = mGoogleMap.getProjection();
        }
        return vMyProjection;
    }


    public MyLatLng getTarget() {
        return new MyLatLng(mGoogleMap.getCameraPosition().target.latitude, mGoogleMap.getCameraPosition().target.longitude);
    }


    public MyCameraPosition getCameraPosition() {
        MyCameraPosition vMyCameraPosition = new MyCameraPosition();
        vMyCameraPosition.mCameraPosition = mGoogleMap.getCameraPosition();
        return vMyCameraPosition;
    }


    public void setOnCameraChangeListener(final OnCameraChangeListener pOnCameraChangeListener) {
        // Each camera change is wrapped in a new MyCameraPosition before reaching the app
        // listener.
        mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition pCameraPosition) {
                MyCameraPosition vMyCameraPosition = new MyCameraPosition();
                vMyCameraPosition.mCameraPosition = pCameraPosition;
                pOnCameraChangeListener.onCameraChange(vMyCameraPosition);
            }
        });
    }


    public void searchPoi(MyLatLng pMyLatLng, OnSearchResultListener pOnSearchResultListener) {

    }


    public void searchSugget(String keywods, OnSearchResultListener pOnSearchResultListener) {

    }


    /**
     * Finds the extreme points and builds the corners from them; for example (10,20), (12,18) and
     * (11,25) give northeast (12,25) and southwest (10,18). It needs at least one point unless the
     * extreme fields are already set.
     */
    public void setCenter(List<MyLatLng> points) {
        for (int i = 0; i < points.size(); i++) {
            MyLatLng vMyLatLng = points.get(i);
            // The first point seeds all four extremes and skips the comparisons.
            if (latMax == null) {
                latMax = vMyLatLng;
                latMin = vMyLatLng;
                lngMax = vMyLatLng;
                lngMin = vMyLatLng;
                continue;
            }
            if (vMyLatLng.latitude > latMax.latitude) {
                latMax = vMyLatLng;
            }
            if (vMyLatLng.latitude < latMin.latitude) {
                latMin = vMyLatLng;
            }
            if (vMyLatLng.longitude > lngMax.longitude) {
                lngMax = vMyLatLng;
            }
            if (vMyLatLng.longitude < lngMin.longitude) {
                lngMin = vMyLatLng;
            }
        }
        MyLatLng northeast = new MyLatLng(latMax.latitude, lngMax.longitude);
        MyLatLng southwest = new MyLatLng(latMin.latitude, lngMin.longitude);
        MyLatLngBounds vMyLatLngBounds = new MyLatLngBounds(northeast, southwest);
        MyCameraUpdate vMyCameraUpdate = new MyCameraUpdate();
        moveCamera(vMyCameraUpdate.newLatLngBounds(vMyLatLngBounds));

        // After fitting the bounds the camera zooms out one step, leaving a margin around the
        // points.
        vMyCameraUpdate = new MyCameraUpdate();
        moveCamera(vMyCameraUpdate.zoomOut());
    }


    public void setOnMarkerClickListener(final OnMarkerClickListener pOnMarkerClickListener) {
        mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The phone's own location marker consumes the click without notifying the listener
                if ("phone".equals(marker.getTitle())) {
                    return true;
                }
                MyMarker vMyMarker = new MyMarker();
                vMyMarker.mMarker = marker;
                vMyMarker.mMyLatLng = new MyLatLng(marker.getPosition().latitude, marker.getPosition().longitude);
                pOnMarkerClickListener.onMarkerClick(vMyMarker);
                // Returning false lets the SDK's default handling run, which centers the marker
                // and shows its info window.
                return false;
            }
        });
    }

    /**
     * Drops start and end markers at once, then asks the Directions API for a route and draws it
     * when the response arrives.
     */
    public void routePlan(final MyLatLng start, final MyLatLng end, int startIconRes, int endIconRes, int mode, final OnRoutePlanCallback pCallback) {
        addMarker(new MyMarkerOptions().position(start).icon(new MyBitmapDescriptor(startIconRes)));
        addMarker(new MyMarkerOptions().position(end).icon(new MyBitmapDescriptor(endIconRes)));

        // Mode codes 1 to 4 map to the API's travel modes; any other code leaves the mode empty in
        // the URL.
        String modeStr = "";
        switch (mode) {
            case 1:
                modeStr = "driving";
                break;
            case 2:
                modeStr = "walking";
                break;
            case 3:
                modeStr = "bicycling";
                break;
            case 4:
                modeStr = "transit";
                break;
        }
        String QUERYDIRECTIONS = "http://maps.googleapis.com/maps/api/directions/json?origin=%s&destination=%s&sensor=false&mode=%s";
        // Each endpoint is written as "lat,lng".
        final String url = String.format(QUERYDIRECTIONS, start.latitude + "," + start.longitude, end.latitude + "," + end.longitude, modeStr);
        Request.getGoogleLocation(mActivity, url, new ObjectHttpResponseHandler<String>() {

            @Override
            public void onSuccess(String bean) {
                pCallback.onSuccess();
                try {
                    JSONObject response = new JSONObject(bean);

                    // Only the first route and its first leg are drawn; a response missing any of
                    // these draws nothing.
                    JSONArray routes = response.optJSONArray("routes");
                    if (routes != null && routes.length() > 0) {
                        JSONObject route = routes.getJSONObject(0);
                        JSONArray legs = route.optJSONArray("legs");

                        if (legs != null && legs.length() > 0) {
                            JSONObject leg = legs.getJSONObject(0);

                            JSONArray steps = leg.optJSONArray("steps");
                            if (steps != null && steps.length() > 0) {
                                // The polyline runs from start, through each step's start and end
                                // locations in order, to end.
                                List<MyLatLng> points = new ArrayList<MyLatLng>();
                                points.add(start);
                                for (int i = 0; i < steps.length(); i++) {
                                    JSONObject step = steps.getJSONObject(i);
                                    JSONObject startJSONObject = step.optJSONObject("start_location");
                                    JSONObject endJSONObject = step.optJSONObject("end_location");
                                    MyLatLng startLL = new MyLatLng(startJSONObject.optDouble("lat"), startJSONObject.optDouble("lng"));
                                    MyLatLng endLL = new MyLatLng(endJSONObject.optDouble("lat"), endJSONObject.optDouble("lng"));
                                    points.add(startLL);
                                    points.add(endLL);
                                }
                                points.add(end);
                                if (points.size() > 1) {
                                    MyPolylineOptions ooPolyline = new MyPolylineOptions().width(8).color(mActivity.getResources().getColor(R.color.track)).addAll(points);
                                    // The route line is drawn first, then setCenter fits the
                                    // camera to all its points.
                                    addPolyline(ooPolyline);
                                    setCenter(points);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    pCallback.onFailure();
                }
            }

            @Override
            public void onFailure(int statusCode, String rsp, Throwable throwable) {
                pCallback.onFailure();
            }
        });
    }

    public void myLocation() {
        // Each fix is stored and moves or creates the phone marker; the my-location layer must be
        // enabled for fixes to arrive.
        mGoogleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {

            @Override
            public void onMyLocationChange(Location location) {
                mLocation = location;
                phoneOverlay();
            }
        });
        mGoogleMap.setMyLocationEnabled(true);
    }

    private void phoneOverlay() {
        if (mLocation != null) {
            // A new descriptor for the phone icon is built on every fix.
            mobile = new MyBitmapDescriptor(R.drawable.mobile);
            //修改已添加的moblieOverLay的显示位置，也就是上面创建的当前位置
            if (mMarkerMobile != null) {
                mMarkerMobile.setPosition(new MyLatLng(mLocation.getLatitude(), mLocation.getLongitude()));
            } else {

                MyMarkerOptions vMarkerOptions = new MyMarkerOptions().position(new MyLatLng(mLocation.getLatitude(), mLocation.getLongitude())).icon(mobile);
                mMarkerMobile = addMarker(vMarkerOptions);
                // The "phone" title is what the marker click handler checks to swallow clicks on
                // this marker.
                mMarkerMobile.setTitle("phone");
            }

        }
    }


    public void searchLocation(final Context pContext, final String keywords, final OnSearchResultListener pOnSearchResultListener) {
        if (mGoogleApiClientGeo == null) {
            // enableAutoManage ties the client to the activity's lifecycle and needs mActivity to
            // be a FragmentActivity, or the cast throws.
            mGoogleApiClientGeo = new GoogleApiClient
                    .Builder(mActivity)
                    .enableAutoManage((FragmentActivity) mActivity, 0, new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult pConnectionResult) {

                        }
                    })
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle pBundle) {
                            // getSearchResult blocks in getAutocomplete, so it runs on a new
                            // thread rather than the connection callback's thread.
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    getSearchResult(keywords, pOnSearchResultListener);
                                }
                            }).start();
                            // Unregistering keeps later reconnections from re-running this first
                            // search's keywords.
                            mGoogleApiClientGeo.unregisterConnectionCallbacks(this);
                        }

                        @Override
                        public void onConnectionSuspended(int i) {

                        }
                    })
                    .addApi(Places.GEO_DATA_API)
                    .build();
        } else {
            // With a client already built the search starts directly; if it has not connected yet,
            // getAutocomplete returns null and the listener gets null.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    getSearchResult(keywords, pOnSearchResultListener);
                }
            }).start();
        }
    }


    private void getSearchResult(final String keywords, final OnSearchResultListener pOnSearchResultListener) {
        final ArrayList<AutocompletePrediction> vResultList = getAutocomplete(keywords);
        // Filled from the place lookups' callbacks, one entry per successful lookup.
        final List<LocationResult> vLocations = new ArrayList<LocationResult>();
        if (vResultList == null || vResultList.size() == 0) {
            // No predictions, or a failed or disconnected autocomplete, is reported as null rather
            // than an empty list.
            pOnSearchResultListener.onSearchResult(null);
        } else {
            for (AutocompletePrediction vAutocompletePrediction : vResultList) {
                final PendingResult<PlaceBuffer> placeResult =
                        Places.GeoDataApi.getPlaceById(mGoogleApiClientGeo, vAutocompletePrediction.getPlaceId());
                placeResult.setResultCallback(new ResultCallback<PlaceBuffer>() {


                    @Override
                    public void onResult(PlaceBuffer places) {
                        // A failed lookup adds nothing to vLocations.
                        if (!places.getStatus().isSuccess()) {
                            places.release();
                            return;
                        }
                        Place place = places.get(0);
                        LocationResult vLocation = new LocationResult();
                        vLocation.keywords = place.getName().toString();
                        vLocation.address = place.getAddress().toString();
                        LatLng vLatLng = place.getLatLng();
                        vLocation.latLng = new MyLatLng(vLatLng.latitude, vLatLng.longitude);
                        vLocation.distance = "";
                        if (MyLocation.latlng != null) {
                            // Distance is computed only when MyLocation holds a position;
                            // otherwise it stays an empty string.
                            vLocation.distance = MapDistance.getInstance().getLongDistance(MyLocation.latlng.longitude, MyLocation.latlng.latitude, vLatLng.longitude, vLatLng.latitude);
                        }
                        vLocations.add(vLocation);
                        // Releasing the buffer after reading frees it; the place data is already
                        // copied into vLocation.
                        places.release();
                        // Report only once every prediction has been resolved
                        if (vLocations.size() == vResultList.size()) {
                            pOnSearchResultListener.onSearchResult(vLocations);
                        }

                    }
                });


            }
        }

    }


    // Blocks until predictions arrive, so it must run off the main thread
    private ArrayList<AutocompletePrediction> getAutocomplete(CharSequence constraint) {
        ArrayList<AutocompletePrediction> resultList = null;
        // Returns null when the client is not connected.
        if (mGoogleApiClientGeo.isConnected()) {

            PendingResult<AutocompletePredictionBuffer> results =
                    Places.GeoDataApi
                            .getAutocompletePredictions(mGoogleApiClientGeo, constraint.toString(),
                                    BOUNDS_GREATER_SYDNEY, null);

            // Waits up to 60 seconds for the predictions.
            AutocompletePredictionBuffer autocompletePredictions = results
                    .await(60, TimeUnit.SECONDS);


            final Status status = autocompletePredictions.getStatus();
            if (!status.isSuccess()) {

                // The buffer is released on failure, since freezeAndClose is not reached to close
                // it.
                autocompletePredictions.release();
                return null;
            }
            // Copies the predictions into a list that outlives the closed buffer.
            resultList = DataBufferUtils.freezeAndClose(autocompletePredictions);
        }
        return resultList;
    }


    public void getMyLocation(OnMyLocationListener pOnMyLocationListener) {
        // Replaces any listener set by myLocation, so the phone marker stops following fixes after
        // this call.
        mGoogleMap.setOnMyLocationChangeListener(pOnMyLocationListener);
        mGoogleMap.setMyLocationEnabled(true);
    }


    public String getType() {
        // Identifies this map backend to callers.
        return "google";
    }

    public void hideMapControls() {
        mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
    }

    public void hideMyLocationButton() {
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
    }

    public void hideInfoWindow() {
        // Resets only the flag that isShowWindow reports.
        isShowWindow = false;
    }

    public void setIsSeachCar(boolean pIsSearchCar) {

    }

    public boolean isShowWindow() {
        return isShowWindow;
    }
}
