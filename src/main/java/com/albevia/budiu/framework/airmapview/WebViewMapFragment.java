/*
 * Every public setter follows one pattern: it writes the new value into a field, then passes a
 * script call to runScript, which drops the call unless the page has finished loading.
 * onPageLoaded then rebuilds the page from those fields, so the fields, not the page, are the
 * source of truth, and they outlive both page reloads and the view itself. The page's taps and
 * camera gestures come back through MapJavaScriptInterface and are posted to the main thread
 * before any field is touched. Android views laid over the map are positioned in pixels from the
 * same projection the page uses, and are moved again whenever the camera, the padding or the map's
 * size changes.
 */
package com.albevia.budiu.framework.airmapview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.albevia.budiu.app.bean.IconPara;
import com.albevia.budiu.framework.airmapview.listeners.InfoWindowCreator;
import com.albevia.budiu.framework.airmapview.listeners.OnInfoWindowClickListener;
import com.albevia.budiu.framework.airmapview.listeners.OnLatLngScreenLocationCallback;
import com.albevia.budiu.framework.airmapview.listeners.OnMapBoundsCallback;
import com.albevia.budiu.framework.airmapview.listeners.OnMapClickListener;
import com.albevia.budiu.framework.airmapview.listeners.OnMapLoadedListener;
import com.albevia.budiu.framework.airmapview.listeners.OnMapMarkerClickListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A map drawn by a page in a WebView (assets/airmap.html). The fragment keeps everything it is
 * given (camera, markers, circles, polylines, the phone's location mark) and hands each change to
 * the page as a script call; when the page (re)loads it gets the whole kept state at once. The page
 * shows the Web Mercator plane on a plain background: no tiles, nothing is fetched. Screen
 * positions are worked out here with the same projection, so views can be placed over the map.
 */
public class WebViewMapFragment extends Fragment implements AirMapInterface {

    private static final String TAG = WebViewMapFragment.class.getSimpleName();

    /**
     * Loaded again each time onCreateView builds a new WebView.
     */
    private static final String MAP_PAGE = "file:///android_asset/airmap.html";

    /** Name under which the page reaches {@link MapJavaScriptInterface}. */
    private static final String JS_INTERFACE = "AirMapView";

    /**
     * Width in dp of the whole world at zoom 0; it doubles with each zoom level, so at zoom 15 the
     * world is 256 * 32768 = 8388608 dp wide.
     */
    private static final double TILE_SIZE = 256.0D;

    /**
     * clampZoom keeps every stored zoom, including zooms reported by the page, within
     * MIN_ZOOM..MAX_ZOOM.
     */
    private static final int MIN_ZOOM = 3;

    private static final int MAX_ZOOM = 19;

    /** Height in dp of the page's marker pin: info windows of markers open above it. */
    private static final int MARKER_HEIGHT_DP = 36;

    /**
     * Static, so the static geocode methods can use it too; both geocode results and snapshot
     * results are delivered through it.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds the WebView and the views over the map; it is null before onCreateView and after
     * onDestroyView, and then addView does nothing and the map's size falls back to the display's
     * size.
     */
    private FrameLayout mLayout;

    private WebView mWebView;

    /**
     * True only between onPageFinished and the next onPageStarted or onDestroyView; runScript
     * sends nothing while it is false.
     */
    private boolean mLoaded;

    /**
     * Camera centre used until the first setCenter call or page move.
     */
    private LatLng mCenter = new LatLng(39.904030D, 116.407525D);

    /**
     * Starts inside the clamp range and is only changed through clampZoom afterwards.
     */
    private int mZoom = 15;

    private MapType mMapType = MapType.MAP_TYPE_NORMAL;

    /**
     * Left, top, right, bottom in pixels; jsPadding and originDp convert them to dp.
     */
    private final int[] mPadding = new int[4];

    /**
     * Keyed by marker id, so adding a marker whose id is already here replaces the old one; the
     * map's insertion order sets the order of replay and of getMarkers.
     */
    private final Map<Long, AirMapMarker> mMarkers = new LinkedHashMap<Long, AirMapMarker>();

    /**
     * Holds an entry only for markers that were given an icon; jsMarker sends the page's default
     * pin for the rest.
     */
    private final Map<Long, IconPara> mMarkerIcons = new LinkedHashMap<Long, IconPara>();

    /**
     * Keyed by circle id, with the same replace-on-same-id rule as markers.
     */
    private final Map<Long, AirMapCircle> mCircles = new LinkedHashMap<Long, AirMapCircle>();

    /** Circles of drawCircle have no id of their own: they get -1, -2, ... */
    private long mDrawnCircleId = -1;

    /**
     * Keyed by polyline id; a polyline whose id is already here replaces the old one.
     */
    private final Map<Long, AirMapPolyline> mPolylines = new LinkedHashMap<Long, AirMapPolyline>();

    /**
     * jsMyLocation shows the mark only when this is true and mMyLocation is not null.
     */
    private boolean mMyLocationEnabled;

    private LatLng mMyLocation;

    private int mMyAccuracy;

    private int mMyBearing;

    private String mMyLocationIcon;

    /** The page's info window now open: {id, title, content, tips}, or null. */
    private Object[] mOpenInfo;

    /** Views placed over the map, each at a position: {LatLng, y offset in px}. */
    private final Map<View, Object[]> mOverViews = new LinkedHashMap<View, Object[]>();

    /**
     * The over-map view of showInfoWindow; while it is set it is also a key of mOverViews.
     */
    private View mInfoWindow;

    private OnMapLoadedListener mOnMapLoadedListener;

    private OnMapClickListener mOnMapClickListener;

    private OnMapMarkerClickListener mOnMarkerClickListener;

    private OnInfoWindowClickListener mOnInfoWindowClickListener;

    /**
     * When this is set, markerClick asks it for a view before falling back to the page's own info
     * window.
     */
    private InfoWindowCreator mInfoWindowCreator;

    public WebViewMapFragment() {
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A FrameLayout lets the over-map views sit on top of the WebView and be placed by margins
        // from its top-left corner.
        mLayout = new FrameLayout(getActivity());
        mWebView = new WebView(getActivity());
        // The page needs JavaScript both to run the script calls and to call back into
        // MapJavaScriptInterface.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The page calls the methods of this object under the name JS_INTERFACE.
        mWebView.addJavascriptInterface(new MapJavaScriptInterface(), JS_INTERFACE);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A new load clears the page's script state, so calls are held back until
                // onPageFinished replays everything.
                mLoaded = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                onPageLoaded();
            }
        });
        mLayout.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // originDp depends on the map's size, so over-map views must move when the layout is
        // resized; a layout pass that only shifts the view without resizing it needs no new
        // placement.
        mLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    placeOverViews();
                }
            }
        });
        // Cleared before loading, so no script is sent until this load finishes.
        mLoaded = false;
        mWebView.loadUrl(MAP_PAGE);
        return mLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared first so that no script reaches the destroyed WebView; the kept fields stay as
        // they are and fill the next view's page once it loads.
        mLoaded = false;
        if (mWebView != null) {
            mWebView.destroy();
        }
        mWebView = null;
        mLayout = null;
    }

    /**
     * The page has loaded: it gets the kept state in one call, then the loaded listener is told.
     */
    private void onPageLoaded() {
        // The view may have been destroyed between the page load and this callback.
        if (mWebView == null) {
            return;
        }
        mLoaded = true;
        // All kept state goes into one script in a fixed order: type, padding, camera, polylines,
        // circles, markers, location mark, then the open info window.
        StringBuilder js = new StringBuilder();
        js.append("setMapType(").append(quote(mapTypeName())).append(");");
        js.append(jsPadding()).append(';');
        js.append(jsCamera(false)).append(';');
        for (AirMapPolyline polyline : mPolylines.values()) {
            js.append(jsPolyline(polyline)).append(';');
        }
        for (AirMapCircle circle : mCircles.values()) {
            js.append(jsCircle(circle)).append(';');
        }
        for (AirMapMarker marker : mMarkers.values()) {
            js.append(jsMarker(marker)).append(';');
        }
        // Always sent, so a disabled or unset location mark is explicitly hidden.
        js.append(jsMyLocation()).append(';');
        // Reopens the page's info window that the reload closed, as long as its marker was not
        // removed in the meantime.
        if (mOpenInfo != null) {
            js.append(jsInfoWindow(mOpenInfo)).append(';');
        }
        mWebView.loadUrl("javascript:" + js);
        // The listener is told after the replay script has been handed to the WebView.
        if (mOnMapLoadedListener != null) {
            mOnMapLoadedListener.onMapLoaded();
        }
    }

    /**
     * Hands one call to the page. Before the page has loaded nothing is sent: the state is kept
     * and the page gets it all once loaded.
     */
    private void runScript(String js) {
        // Calls made while the page is not loaded are dropped, not queued; nothing is lost because
        // each caller has already stored its change in a field that onPageLoaded replays.
        if (mWebView != null && mLoaded) {
            mWebView.loadUrl("javascript:" + js + ";");
        }
    }

    @Override
    public boolean isInitialized() {
        return mWebView != null;
    }

    /*--------------------------------------------------------------------------------------*\
     *  listeners
    \*--------------------------------------------------------------------------------------*/

    /**
     * Fires once the page has loaded, at once if it already has.
     */
    @Override
    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mOnMapLoadedListener = listener;
        // A listener set after the page has loaded is called right away; a listener set earlier is
        // called by onPageLoaded.
        if (listener != null && mLoaded) {
            listener.onMapLoaded();
        }
    }

    @Override
    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    @Override
    public void setOnMarkerClickListener(OnMapMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    /**
     * With a creator, a tapped marker shows the creator's view over the map instead of the page's
     * own info window. The adapter works on Google map markers, which this map has none of.
     */
    public void setInfoWindowCreator(GoogleMap.InfoWindowAdapter adapter, InfoWindowCreator creator) {
        mInfoWindowCreator = creator;
    }

    /**
     * Opens the page's info window over marker markerId with these texts.
     */
    public void OnMarkerClickListener(long markerId, String title, String content, String tips) {
        // Ids that are not kept markers are ignored.
        if (!mMarkers.containsKey(markerId)) {
            return;
        }
        // Stored before sending so that a page reload reopens this window, and so that
        // removeMarker and hideInfoWindow can tell which window is open.
        mOpenInfo = new Object[]{markerId, title, content, tips};
        runScript(jsInfoWindow(mOpenInfo));
    }

    /*--------------------------------------------------------------------------------------*\
     *  camera
    \*--------------------------------------------------------------------------------------*/

    @Override
    public void setCenter(LatLng latLng) {
        if (latLng == null) {
            return;
        }
        mCenter = latLng;
        cameraChanged(false);
    }

    /**
     * Centres the box and takes the largest zoom that shows all of it inside the padding.
     */
    public void setCenter(LatLngBounds bounds, int padding) {
        // A missing box or a missing corner leaves the camera unchanged.
        if (bounds == null || bounds.southwest == null || bounds.northeast == null) {
            return;
        }
        LatLng sw = bounds.southwest;
        LatLng ne = bounds.northeast;
        // The centre is the midpoint of the corners' degrees, not of their projected positions.
        mCenter = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
        float density = density();
        // Room in dp left for the box: the map's size minus the kept padding on both sides and
        // twice the padding argument, all converted from px to dp.
        double width = mapWidthDp() - (mPadding[0] + mPadding[2] + 2 * padding) / density;
        double height = mapHeightDp() - (mPadding[1] + mPadding[3] + 2 * padding) / density;
        // At zoom 0 the spans are in world dp; each zoom step doubles them, so the fitting zoom is
        // floor(log2(room / span)) on the tighter axis.
        double[] p1 = project(sw, 0);
        double[] p2 = project(ne, 0);
        // abs lets the corners come in either order.
        double spanX = Math.abs(p2[0] - p1[0]);
        double spanY = Math.abs(p2[1] - p1[1]);
        // A box that is a single point has both spans 0 and keeps MAX_ZOOM.
        int zoom = MAX_ZOOM;
        if (spanX > 0 || spanY > 0) {
            double scale = Math.min(spanX > 0 ? width / spanX : Double.MAX_VALUE,
                    spanY > 0 ? height / spanY : Double.MAX_VALUE);
            // Worked example: a 360 dp wide map with no padding and a box 0.1 degrees wide gives
            // spanX = 0.1 / 360 * 256 = 0.0711 dp, scale = 5062, log2 = 12.3, so zoom 12. If the
            // padding leaves no room, scale is 0 or negative, the floor gives Integer.MIN_VALUE or
            // the NaN cast gives 0, and clampZoom then turns either into MIN_ZOOM.
            zoom = (int) Math.floor(Math.log(scale) / Math.log(2));
        }
        mZoom = clampZoom(zoom);
        cameraChanged(false);
    }

    public void animateCenter(LatLng latLng) {
        // Same as setCenter, except the page is told to animate the move.
        if (latLng == null) {
            return;
        }
        mCenter = latLng;
        cameraChanged(true);
    }

    @Override
    public void setZoom(int zoom) {
        // Out-of-range zooms are clamped: 25 becomes 19 and 0 becomes 3.
        mZoom = clampZoom(zoom);
        cameraChanged(false);
    }

    @Override
    public void setCenterZoom(LatLng latLng, int zoom) {
        // A null latLng keeps the current centre, but the zoom is still applied.
        if (latLng != null) {
            mCenter = latLng;
        }
        mZoom = clampZoom(zoom);
        cameraChanged(false);
    }

    public void animateCenterZoom(LatLng latLng, int zoom) {
        if (latLng != null) {
            mCenter = latLng;
        }
        // Like setCenterZoom, but the page animates to the new camera.
        mZoom = clampZoom(zoom);
        cameraChanged(true);
    }

    @Override
    public int getZoom() {
        return mZoom;
    }

    @Override
    public LatLng getCenter() {
        return mCenter;
    }

    public void setMapType(MapType mapType) {
        if (mapType == null) {
            return;
        }
        mMapType = mapType;
        // mapTypeName sends "normal" for every type except satellite and terrain.
        runScript("setMapType(" + quote(mapTypeName()) + ")");
    }

    /**
     * Padding in pixels: the map centre is the centre of what is left inside it.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        // Given in pixels; jsPadding passes them to the page in dp.
        mPadding[0] = left;
        mPadding[1] = top;
        mPadding[2] = right;
        mPadding[3] = bottom;
        runScript(jsPadding());
        // The padding moves the on-screen map centre (see originDp), so every over-map view has to
        // move with it.
        placeOverViews();
    }

    public void getMapScreenBounds(OnMapBoundsCallback callback) {
        if (callback == null) {
            return;
        }
        // The centre's world position minus its on-screen origin gives the world position of the
        // screen's top-left corner; adding the map's height gives the bottom-left corner
        // (south-west), and adding its width gives the top-right corner (north-east). The callback
        // is called before this method returns.
        double[] c = project(mCenter, mZoom);
        double[] o = originDp();
        LatLng sw = unproject(c[0] - o[0], c[1] - o[1] + mapHeightDp(), mZoom);
        LatLng ne = unproject(c[0] - o[0] + mapWidthDp(), c[1] - o[1], mZoom);
        callback.onMapBoundsReady(new LatLngBounds(sw, ne));
    }

    /**
     * Gives the place of latLng on the map in density independent pixels.
     */
    public void getScreenLocation(LatLng latLng, OnLatLngScreenLocationCallback callback) {
        if (latLng == null || callback == null) {
            return;
        }
        // Computed from the kept camera, not asked of the page, and rounded to whole dp; the
        // callback is called before the method returns.
        double[] p = toScreenDp(latLng);
        callback.onLatLngScreenLocationReady(new Point((int) Math.round(p[0]), (int) Math.round(p[1])));
    }

    private void cameraChanged(boolean animate) {
        // Every camera setter goes through here, so the page and the over-map views always move
        // together.
        runScript(jsCamera(animate));
        placeOverViews();
    }

    /*--------------------------------------------------------------------------------------*\
     *  overlays
    \*--------------------------------------------------------------------------------------*/

    /**
     * @param para a custom icon for the marker, or null for the page's pin
     */
    @Override
    public void addMarker(AirMapMarker marker, IconPara para) {
        // A marker without a position is ignored, because jsMarker needs its coordinates.
        if (marker == null || marker.getLatLng() == null) {
            return;
        }
        // Re-adding a marker id replaces the kept marker and sends addMarkerWithId to the page
        // again.
        mMarkers.put(marker.getId(), marker);
        // A null icon removes any icon stored earlier for this id, so a re-added marker goes back
        // to the page's pin.
        if (para != null) {
            mMarkerIcons.put(marker.getId(), para);
        } else {
            mMarkerIcons.remove(marker.getId());
        }
        runScript(jsMarker(marker));
    }

    @Override
    public void removeMarker(AirMapMarker marker) {
        if (marker == null) {
            return;
        }
        mMarkers.remove(marker.getId());
        mMarkerIcons.remove(marker.getId());
        // Drops the kept info window of this marker so that a page reload does not reopen it; the
        // Long is unboxed before being compared with the id.
        if (mOpenInfo != null && (Long) mOpenInfo[0] == marker.getId()) {
            mOpenInfo = null;
        }
        runScript("removeMarker(" + marker.getId() + ")");
    }

    @Override
    public void clearMarkers() {
        mMarkers.clear();
        mMarkerIcons.clear();
        // Every marker is gone, so no kept info window can be reopened.
        mOpenInfo = null;
        runScript("clearMarkers()");
    }

    /**
     * The markers kept, in the order they were added.
     */
    public Collection<AirMapMarker> getMarkers() {
        // A read-only view backed by mMarkers, so it reflects markers added or removed later.
        return Collections.unmodifiableCollection(mMarkers.values());
    }

    @Override
    public void addCircle(AirMapCircle circle) {
        // A circle without a centre is ignored, because jsCircle needs its coordinates.
        if (circle == null || circle.getCenter() == null) {
            return;
        }
        mCircles.put(circle.getId(), circle);
        runScript(jsCircle(circle));
    }

    @Override
    public void removeCircle(AirMapCircle circle) {
        if (circle == null) {
            return;
        }
        mCircles.remove(circle.getId());
        runScript("removeCircle(" + circle.getId() + ")");
    }

    public void clearCircle() {
        // Removes the drawn circles as well as the added ones.
        mCircles.clear();
        runScript("clearCircles()");
    }

    /**
     * The circles kept, from addCircle and drawCircle, in the order they were added.
     */
    public Collection<AirMapCircle> getCircles() {
        // Read-only and backed by mCircles, so later changes show through.
        return Collections.unmodifiableCollection(mCircles.values());
    }

    public void drawCircle(LatLng latLng, int radius) {
        // Defaults: a blue stroke, then width 1, then a fill of 0, which as an ARGB color is fully
        // transparent.
        drawCircle(latLng, radius, android.graphics.Color.BLUE);
    }

    public void drawCircle(LatLng latLng, int radius, int strokeColor) {
        drawCircle(latLng, radius, strokeColor, 1);
    }

    public void drawCircle(LatLng latLng, int radius, int strokeColor, int strokeWidth) {
        drawCircle(latLng, radius, strokeColor, strokeWidth, 0x00000000);
    }

    /**
     * A circle that the caller keeps no handle of; clearCircle removes it. A null centre draws
     * nothing.
     */
    public void drawCircle(LatLng latLng, int radius, int strokeColor, int strokeWidth, int fillColor) {
        if (latLng == null) {
            return;
        }
        // The counter goes down after each use, so each drawn circle gets a new key in mCircles:
        // -1, then -2, and so on.
        addCircle(new AirMapCircle<Object>(null, latLng, radius, fillColor, mDrawnCircleId--,
                strokeWidth, strokeColor));
    }

    @Override
    public void addPolyline(AirMapPolyline polyline) {
        // A polyline with no point list is ignored; null points inside the list are skipped later
        // by jsPolyline.
        if (polyline == null || polyline.getPoints() == null) {
            return;
        }
        // Re-adding an id replaces the kept polyline, and the page receives addPolyline again.
        mPolylines.put(polyline.getId(), polyline);
        runScript(jsPolyline(polyline));
    }

    @Override
    public void removePolyline(AirMapPolyline polyline) {
        if (polyline == null) {
            return;
        }
        mPolylines.remove(polyline.getId());
        runScript("removePolyline(" + polyline.getId() + ")");
    }

    public void removeAllPolylines() {
        // Clears the kept set so that a page reload does not draw the lines again.
        mPolylines.clear();
        runScript("clearPolylines()");
    }

    /**
     * Shows or hides the phone's location mark given by {@link #showMyLocation}.
     */
    @Override
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        // jsMyLocation sends either show or hide, depending on this flag and on whether a location
        // has been given.
        runScript(jsMyLocation());
    }

    /**
     * Sets the phone's location mark: a dot at latLng with an accuracy ring of accuracy meters and
     * an arrow towards bearing (degrees), or the image at iconUri instead of the dot. It shows
     * while the location is enabled.
     */
    public void showMyLocation(LatLng latLng, int accuracy, int bearing, String iconUri) {
        mMyLocation = latLng;
        mMyAccuracy = accuracy;
        mMyBearing = bearing;
        mMyLocationIcon = iconUri;
        // A null latLng makes jsMyLocation hide the mark even while it is enabled.
        runScript(jsMyLocation());
    }

    /*--------------------------------------------------------------------------------------*\
     *  views over the map
    \*--------------------------------------------------------------------------------------*/

    /**
     * Places view over the map with its bottom centre yOffset pixels above latLng. It follows the
     * map when the camera moves.
     */
    public void addView(View view, LatLng latLng, int yOffset) {
        // Views can only be placed while the layout exists, between onCreateView and
        // onDestroyView.
        if (view == null || latLng == null || mLayout == null) {
            return;
        }
        // A view that is still inside another ViewGroup is first detached from it; top-left
        // gravity makes the margins set in placeView count from the layout's corner.
        if (view.getParent() != mLayout) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            mLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP));
        }
        // Adding the same view again only replaces its anchor and offset.
        mOverViews.put(view, new Object[]{latLng, yOffset});
        placeView(view);
    }

    public void removeView(View view) {
        if (view == null) {
            return;
        }
        mOverViews.remove(view);
        // Keeps mInfoWindow from pointing at a view that is no longer shown.
        if (mInfoWindow == view) {
            mInfoWindow = null;
        }
        // Removed from the layout only when it is really a child of it.
        if (mLayout != null && view.getParent() == mLayout) {
            mLayout.removeView(view);
        }
    }

    /**
     * The one info window of the map: a view over the map at latLng that replaces the one shown
     * before.
     */
    public void showInfoWindow(View view, LatLng latLng, int yOffset) {
        // Passing the view that is already shown just moves it to the new position.
        if (mInfoWindow != null && mInfoWindow != view) {
            removeView(mInfoWindow);
        }
        mInfoWindow = view;
        addView(view, latLng, yOffset);
    }

    public void hideInfoWindow() {
        // Closes both kinds of info window: the over-map view, and the page's own window, whose
        // script is sent only if one is open.
        if (mInfoWindow != null) {
            removeView(mInfoWindow);
        }
        if (mOpenInfo != null) {
            mOpenInfo = null;
            runScript("hideInfoWindow()");
        }
    }

    private void placeOverViews() {
        // Iterates over a copy of the keys, so changes to mOverViews made during the loop cannot
        // disturb it.
        for (View view : new ArrayList<View>(mOverViews.keySet())) {
            placeView(view);
        }
    }

    private void placeView(View view) {
        Object[] at = mOverViews.get(view);
        if (at == null) {
            return;
        }
        // The position comes out in dp and is turned into px with the density.
        double[] p = toScreenDp((LatLng) at[0]);
        float density = density();
        // Measured unconstrained so that its natural size is known before layout, for centring it.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        // Worked example: a point at (100, 200) dp, density 2, a view of 80x40 px and yOffset 72
        // give leftMargin 200 - 40 = 160 and topMargin 400 - 40 - 72 = 288, so the view's bottom
        // centre sits 72 px above the point.
        lp.leftMargin = (int) Math.round(p[0] * density) - view.getMeasuredWidth() / 2;
        lp.topMargin = (int) Math.round(p[1] * density) - view.getMeasuredHeight() - (Integer) at[1];
        view.setLayoutParams(lp);
    }

    /*--------------------------------------------------------------------------------------*\
     *  geocoding and snapshot
    \*--------------------------------------------------------------------------------------*/

    @Override
    public void geocode(double lat, double lng, OnAirMapGetGeoCoderResultListener listener) {
        // When the fragment is not attached, getActivity is null, no geocoder is made, and the
        // listener receives failure code 1.
        geocode(getActivity(), lat, lng, listener);
    }

    @Override
    public void geocode(String address, OnAirMapGetGeoCoderResultListener listener) {
        geocode(getActivity(), address, listener);
    }

    /**
     * Reverse geocoding through Android's Geocoder, off the main thread; the listener is called on
     * the main thread.
     */
    public static void geocode(Context context, double lat, double lng,
                               OnAirMapGetGeoCoderResultListener listener) {
        lookUp(context, true, null, lat, lng, listener);
    }

    /**
     * Geocoding of an address through Android's Geocoder, off the main thread; the listener is
     * called on the main thread.
     */
    public static void geocode(Context context, String address, OnAirMapGetGeoCoderResultListener listener) {
        lookUp(context, false, address, 0, 0, listener);
    }

    /**
     * The geocoder asked off the main thread, of lat, lng when reverse, else of address; the listener
     * gets the first place found (or the failure) on the main thread.
     */
    private static void lookUp(Context context, final boolean reverse, final String address, final double lat,
                               final double lng, final OnAirMapGetGeoCoderResultListener listener) {
        // Made on the calling thread; a null result means that every lookup reports failure.
        final Geocoder geocoder = newGeocoder(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Address found = null;
                // A forward lookup with a null address is not tried and reports failure.
                if (geocoder != null && (reverse || address != null)) {
                    try {
                        // At most one place is asked for.
                        List<Address> list = reverse ? geocoder.getFromLocation(lat, lng, 1)
                                : geocoder.getFromLocationName(address, 1);
                        // A forward result without a latitude counts as not found, since
                        // onGetGeoCodeResult needs coordinates.
                        if (list != null && !list.isEmpty() && (reverse || list.get(0).hasLatitude())) {
                            found = list.get(0);
                        }
                    } catch (Exception e) {
                        Log.w(TAG, (reverse ? "reverse geocode" : "geocode") + " failed: " + e);
                    }
                }
                final Address result = found;
                // The listener is always called on the main thread, whether the lookup succeeded
                // or failed.
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With no listener the lookup still runs, but its result is discarded.
                        if (listener == null) {
                            return;
                        }
                        // Failure is reported as result 1 with null strings, or with 0, 0 as
                        // coordinates.
                        if (reverse && result == null) {
                            listener.onGetReverseGeoCodeResult(1, null, null, null, null, null, null);
                        } else if (reverse) {
                            listener.onGetReverseGeoCodeResult(0, addressLine(result),
                                    result.getLocality(), result.getSubLocality(), result.getAdminArea(),
                                    result.getThoroughfare(), result.getSubThoroughfare());
                        } else if (result == null) {
                            listener.onGetGeoCodeResult(1, 0, 0);
                        } else {
                            listener.onGetGeoCodeResult(0, result.getLatitude(), result.getLongitude());
                        }
                    }
                });
            }
        }, "geocode").start();
    }

    private static Geocoder newGeocoder(Context context) {
        // Geocoder.isPresent is false when the platform has no geocoding service.
        if (context == null || !Geocoder.isPresent()) {
            return null;
        }
        // The application context keeps the geocoder from holding on to the activity.
        return new Geocoder(context.getApplicationContext(), Locale.getDefault());
    }

    /**
     * The address lines joined, e.g. a street line and a city line.
     */
    public static String addressLine(Address address) {
        StringBuilder sb = new StringBuilder();
        // getMaxAddressLineIndex is -1 when there are no lines, which gives an empty string; the
        // lines that exist are joined with no separator.
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (address.getAddressLine(i) != null) {
                sb.append(address.getAddressLine(i));
            }
        }
        return sb.toString();
    }

    /**
     * Draws the map as it is on screen into a bitmap; null when the map has no size yet.
     */
    @Override
    public void snapshot(final OnAirMapSnapshotReadyCallback callback) {
        if (callback == null) {
            return;
        }
        Bitmap bmp = null;
        // Draws the whole layout, WebView and over-map views alike, synchronously on the calling
        // thread.
        if (mLayout != null && mLayout.getWidth() > 0 && mLayout.getHeight() > 0) {
            bmp = Bitmap.createBitmap(mLayout.getWidth(), mLayout.getHeight(), Bitmap.Config.ARGB_8888);
            mLayout.draw(new Canvas(bmp));
        }
        final Bitmap result = bmp;
        // The callback is posted rather than called directly, so it always runs after snapshot has
        // returned.
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSnapshotReady(result);
            }
        });
    }

    /*--------------------------------------------------------------------------------------*\
     *  the page's calls
    \*--------------------------------------------------------------------------------------*/

    /**
     * Called by the page (on a WebView thread); every call goes on in the main thread.
     */
    private class MapJavaScriptInterface {

        @JavascriptInterface
        public void mapClick(final double lat, final double lng) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A tap on the map closes any open info window before the click listener is
                    // told.
                    if (mOpenInfo != null || mInfoWindow != null) {
                        hideInfoWindow();
                    }
                    if (mOnMapClickListener != null) {
                        mOnMapClickListener.onMapClick(new LatLng(lat, lng));
                    }
                }
            });
        }

        @JavascriptInterface
        public void markerClick(final long id) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A marker removed after the page reported the tap is ignored.
                    AirMapMarker marker = mMarkers.get(id);
                    if (marker == null) {
                        return;
                    }
                    if (mOnMarkerClickListener != null) {
                        mOnMarkerClickListener.onMapMarkerClick(id);
                    }
                    // A view from the creator takes precedence over the page's info window; it is
                    // placed MARKER_HEIGHT_DP dp above the marker, for example 108 px at density
                    // 3.
                    View view = mInfoWindowCreator != null ? mInfoWindowCreator.createInfoWindow(id) : null;
                    if (view != null) {
                        showInfoWindow(view, marker.getLatLng(), (int) (MARKER_HEIGHT_DP * density()));
                    } else if (mOpenInfo == null || (Long) mOpenInfo[0] != id) {
                        OnMarkerClickListener(id, marker.getTitle(), marker.getSnippet(), null);
                    }
                }
            });
        }

        @JavascriptInterface
        public void infoWindowClick(final long id) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mOnInfoWindowClickListener != null) {
                        mOnInfoWindowClickListener.onInfoWindowClick(id);
                    }
                }
            });
        }

        /**
         * The user moved or zoomed the map on the page.
         */
        @JavascriptInterface
        public void mapMove(final double lat, final double lng, final int zoom) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only the fields are updated, with no script sent back, because the page
                    // already shows this camera; the over-map views then follow the gesture.
                    mCenter = new LatLng(lat, lng);
                    mZoom = clampZoom(zoom);
                    placeOverViews();
                }
            });
        }
    }

    /*--------------------------------------------------------------------------------------*\
     *  scripts
    \*--------------------------------------------------------------------------------------*/

    private String jsCamera(boolean animate) {
        // Doubles use Java's toString, such as 39.90403, or 1.0E-5 for small values, which
        // JavaScript also reads; animate becomes the literal true or false.
        return "setCenterZoom(" + mCenter.latitude + "," + mCenter.longitude + "," + mZoom + "," + animate + ")";
    }

    private String jsPadding() {
        float density = density();
        // Float division turns px into dp, for example 48 px at density 3 becomes 16.0.
        return "setPadding(" + mPadding[0] / density + "," + mPadding[1] / density + ","
                + mPadding[2] / density + "," + mPadding[3] / density + ")";
    }

    private String jsMarker(AirMapMarker marker) {
        IconPara para = mMarkerIcons.get(marker.getId());
        // Without an icon the page receives null, together with a zero size and a zero anchor.
        String icon = para != null && para.uri != null ? quote(para.uri.toString()) : "null";
        int width = para != null ? para.width : 0;
        int height = para != null ? para.height : 0;
        int anchorX = para != null ? para.anchor_x : 0;
        int anchorY = para != null ? para.anchor_y : 0;
        return "addMarkerWithId(" + marker.getLatLng().latitude + "," + marker.getLatLng().longitude + ","
                + marker.getId() + "," + quote(marker.getTitle()) + "," + quote(marker.getSnippet()) + ","
                + icon + "," + width + "," + height + "," + anchorX + "," + anchorY + ")";
    }

    private String jsCircle(AirMapCircle circle) {
        // Colors are sent as signed Java ints, so any color with alpha above 0x7F is a negative
        // number: Color.BLUE is -16776961.
        return "addCircle(" + circle.getId() + "," + circle.getCenter().latitude + ","
                + circle.getCenter().longitude + "," + circle.getRadius() + "," + circle.getStrokeColor() + ","
                + circle.getStrokeWidth() + "," + (int) circle.getFillColor() + ")";
    }

    private String jsPolyline(AirMapPolyline polyline) {
        StringBuilder points = new StringBuilder("[");
        // The list is raw, so each element is cast; null points are left out of the array.
        for (Object o : polyline.getPoints()) {
            LatLng point = (LatLng) o;
            if (point == null) {
                continue;
            }
            // The buffer has length 1 until the first point is added, so a comma is written only
            // between points, giving for example [[1.0,2.0],[3.0,4.0]].
            if (points.length() > 1) {
                points.append(',');
            }
            points.append('[').append(point.latitude).append(',').append(point.longitude).append(']');
        }
        points.append(']');
        return "addPolyline(" + polyline.getId() + "," + points + "," + polyline.getStrokeWidth() + ","
                + polyline.getStrokeColor() + ")";
    }

    private String jsMyLocation() {
        // Hidden whenever the mark is disabled or has no location.
        if (!mMyLocationEnabled || mMyLocation == null) {
            return "hideMyLocation()";
        }
        return "showMyLocation(" + mMyLocation.latitude + "," + mMyLocation.longitude + "," + mMyAccuracy + ","
                + mMyBearing + "," + quote(mMyLocationIcon) + ")";
    }

    private String jsInfoWindow(Object[] info) {
        // info[0] is the marker id; a null text becomes the JavaScript literal null.
        return "showInfoWindow(" + info[0] + "," + quote((String) info[1]) + "," + quote((String) info[2]) + ","
                + quote((String) info[3]) + ")";
    }

    private String mapTypeName() {
        switch (mMapType) {
            case MAP_TYPE_SATELLITE:
                return "satellite";
            case MAP_TYPE_TERRAIN:
                return "terrain";
            default:
                return "normal";
        }
    }

    /**
     * A JavaScript string literal of s, or null. Quotes, backslashes, line breaks, '%' (which a
     * javascript: url would decode) and angle brackets are escaped.
     */
    private static String quote(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("'");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\'' || c == '"' || c == '\\' || c == '%' || c == '<' || c == '>' || c < 0x20) {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('\'').toString();
    }

    /*--------------------------------------------------------------------------------------*\
     *  projection, as the page does it: Web Mercator, 256 dp wide at zoom 0
    \*--------------------------------------------------------------------------------------*/

    private static int clampZoom(int zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static double[] project(LatLng latLng, int zoom) {
        double world = TILE_SIZE * Math.pow(2, zoom);
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        // Clamping the sine keeps the logarithm finite at latitudes of plus or minus 90.
        sin = Math.max(-0.9999D, Math.min(0.9999D, sin));
        // x grows linearly from 0 at longitude -180 to the world's width at 180; y is 0 at the top
        // and half the world at the equator, so (0, 0) at zoom 0 gives (128, 128).
        return new double[]{
                (latLng.longitude + 180.0D) / 360.0D * world,
                (0.5D - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world};
    }

    private static LatLng unproject(double x, double y, int zoom) {
        double world = TILE_SIZE * Math.pow(2, zoom);
        // The inverse of project: y equal to half the world gives n = 0 and thus latitude 0.
        double n = Math.PI - 2 * Math.PI * y / world;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), x / world * 360.0D - 180.0D);
    }

    private float density() {
        Context context = getActivity();
        // Falls back to 1 when the fragment is not attached.
        return context != null ? context.getResources().getDisplayMetrics().density : 1f;
    }

    private double mapWidthDp() {
        // Before layout, or once the view is gone, the display's size is used instead, and 360 x
        // 640 dp when there is no activity either.
        if (mLayout != null && mLayout.getWidth() > 0) {
            return mLayout.getWidth() / density();
        }
        Context context = getActivity();
        return context != null ? context.getResources().getDisplayMetrics().widthPixels / density() : 360;
    }

    private double mapHeightDp() {
        if (mLayout != null && mLayout.getHeight() > 0) {
            return mLayout.getHeight() / density();
        }
        Context context = getActivity();
        return context != null ? context.getResources().getDisplayMetrics().heightPixels / density() : 640;
    }

    /**
     * Where the map centre is on screen, in dp: the middle of the map inside the padding.
     */
    private double[] originDp() {
        float density = density();
        double left = mPadding[0] / density;
        double top = mPadding[1] / density;
        double right = mPadding[2] / density;
        double bottom = mPadding[3] / density;
        // Example: 360 dp wide, with 40 px of left padding at density 2 (20 dp) and no right
        // padding, gives x = 20 + (360 - 20) / 2 = 190.
        return new double[]{left + (mapWidthDp() - left - right) / 2, top + (mapHeightDp() - top - bottom) / 2};
    }

    private double[] toScreenDp(LatLng latLng) {
        double[] p = project(latLng, mZoom);
        double[] c = project(mCenter, mZoom);
        double[] o = originDp();
        // The point's world offset from the camera centre is added to the centre's place on
        // screen, giving dp relative to the map's top-left corner.
        return new double[]{p[0] - c[0] + o[0], p[1] - c[1] + o[1]};
    }
}
