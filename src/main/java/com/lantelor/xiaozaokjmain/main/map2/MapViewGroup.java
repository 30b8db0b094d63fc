package com.lantelor.xiaozaokjmain.main.map2;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.share.ShareSearch;
import com.hzqszx.ddyk.R;
import com.lantelor.xiaozaokjmain.systemui.helper.permission.PermissionUtils;
import com.lantelor.xiaozaokjmain.base.common.debug.XLog;
import com.lantelor.xiaozaokjmain.util2.ToastUtils;
import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.main.MyApplication;

/**
 * @Description 包含WebView, 用于加载网页版的路线URL
 */
public class MapViewGroup extends FrameLayout implements View.OnClickListener {

    private final static String LOG_TAG = "mvg";

    public MapViewGroup(@NonNull Context context) {
        super(context);
        init(context);
    }

    public MapViewGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @RequiresApi(api = VERSION_CODES.LOLLIPOP)
    public MapViewGroup(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public MapViewGroup(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Held so it can be unregistered on detach; null means nothing is registered, which
     * onAttachedToWindow uses to decide whether to register again.
     */
    private BroadcastReceiver urlReceiver;

    public void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with attachToRoot false and then added by hand; the findViewById calls in
        // initViews depend on this child being added first.
        View child = inflater.inflate(R.layout.view_group_map, this, false);
        addView(child);
        registerUrlReceiver(context);
        initViews();
    }

    private void registerUrlReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lantelor.xiaozaokjmain.MapViewGroup.main.map.startMapAppByMapSdkWebViewLoadUrl");
        urlReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts without extras, or whose url extra is not a String, are ignored and
                // leave the WebView unchanged.
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }
                Object urlExtra = bundle.get("url");
                if (!(urlExtra instanceof String)) {
                    return;
                }
                String url = (String) urlExtra;
                // This is where the share URL produced by searchDrivingRoute ends up, and it
                // relies on initViews having set webView.
                webView.loadUrl(url);
            }
        };
        // The receiver is not exported, so it gets only broadcasts sent from inside this app. It
        // is unregistered in onDetachedFromWindow and registered again in onAttachedToWindow.
        context.registerReceiver(urlReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    private AMap aMap;
    private WebView webView;
    private TextView placeNameView;
    private TextView addressView;

    private void initViews() {
        MapView mapView = findViewById(R.id.map);
        webView = findViewById(R.id.url_view);
        placeNameView = findViewById(R.id.txtPlaceName);
        addressView = findViewById(R.id.txtAddress);

        ImageView imgRoute = findViewById(R.id.imgRoute);
        imgRoute.setOnClickListener(this);

        // The MapView gets a null saved state because this group keeps none; aMap is fetched once
        // and its zoom buttons are hidden.
        mapView.onCreate(null);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.getUiSettings().setZoomControlsEnabled(false);
    }

    /**
     * Applied destination, read by onClick; it stays null until both setters have been called.
     */
    private Double latitude, longitude;
    /**
     * Each setter stores its half here. For example, setLatitude(30.2) alone changes nothing, then
     * setLongitude(120.1) applies (30.2, 120.1) and clears both, so the next update again needs
     * both halves.
     */
    private Double pendingLatitude, pendingLongitude;

    public void setLatitude(Double latitude) {
        this.pendingLatitude = latitude;
        applyPendingLocation();
    }

    public void setLongitude(Double longitude) {
        this.pendingLongitude = longitude;
        applyPendingLocation();
    }

    private void applyPendingLocation() {
        if (pendingLatitude == null || pendingLongitude == null) {
            return;
        }
        this.latitude = pendingLatitude;
        this.longitude = pendingLongitude;

        pendingLatitude = null;
        pendingLongitude = null;

        LatLng latLng = new LatLng(latitude, longitude);
        moveCamera(latLng);
        setMarker(latLng);
    }

    private void moveCamera(LatLng latLng) {
        // Following CameraPosition(target, zoom, tilt, bearing), the camera is centred on the
        // point at zoom 18 with tilt and bearing of 30 each, and it moves without animation.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
                new CameraPosition(latLng, 18, 30, 30));
        aMap.moveCamera(cameraUpdate);
    }

    private void setMarker(LatLng latLng) {
        // Clearing first keeps a single marker on the map, but it also removes anything else drawn
        // on aMap.
        aMap.clear();
        MarkerOptions markerOptions = new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location_marker));
        aMap.addMarker(markerOptions);
    }

    public void setPlaceName(String placeName) {
        // Null becomes empty text, so an earlier name does not stay visible.
        placeNameView.setText(placeName != null ? placeName : "");
    }

    public void setAddress(String address) {
        addressView.setText(address != null ? address : "");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.imgRoute:
                // Without an applied destination, nothing is launched and a short toast is shown.
                if (latitude == null || longitude == null) {
                    ToastUtils.showShort("\u76ee\u7684\u5730\u5750\u6807\u4fe1\u606f\u7f3a\u5931\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                    break;
                }
                try {
                    openRouteInMap(latitude, longitude);
                } catch (ActivityNotFoundException e) {
                    // 如果没有安装地图app, 改为通过路线分享URL查看路线
                    Activity activity = MyApplication.getTopActivity();
                    if (activity == null) {
                        ToastUtils.showShort("\u67e5\u770b\u8def\u7ebf\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                        break;
                    }
                    // The fallback path is static, so the destination is handed over through the
                    // static fields that showRouteFromCurrentLocation reads.
                    savedLatitude = latitude;
                    savedLongitude = longitude;
                    // Passing true for prompt makes locateWithPermission go through the permission
                    // request before locating.
                    showRouteFromCurrentLocation(activity, true);
                }
                break;
            default:
                break;
        }
    }

    private void openRouteInMap(double latitude, double longitude) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // %s prints the doubles in Java's default form, for example 30.25 and 120.1. startActivity
        // throws ActivityNotFoundException when no app handles this scheme, and onClick catches
        // it.
        i.setData(Uri.parse(String.format("androidamap://route/plan?sourceApplication=lantelor&dlat=%s&dlon=%s&dev=0&m=0&t=0", latitude, longitude)));
        getContext().startActivity(i);
    }

    /**
     * Shared by every instance and by the static helpers; onClick's fallback is the only place
     * that sets them, and any instance's detach clears them.
     */
    private static Double savedLatitude;
    private static Double savedLongitude;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (urlReceiver == null) {
            registerUrlReceiver(getContext());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Context context = getContext();
        if (urlReceiver != null && context != null) {
            context.unregisterReceiver(urlReceiver);
            urlReceiver = null;
        }
        // Clearing here makes a later showRouteFromCurrentLocation call show the
        // missing-destination toast instead of routing to an old point.
        savedLatitude = null;
        savedLongitude = null;
    }

    /**
     * 请先获取location坐标
     */
    public static void showRouteFromCurrentLocation(@NonNull final Activity activity, final boolean prompt) {
        if (savedLatitude == null || savedLongitude == null) {
            ToastUtils.showShort("\u76ee\u7684\u5730\u5750\u6807\u4fe1\u606f\u7f3a\u5931\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
            return;
        }
        // Copied into finals before the asynchronous location fix, so clearing the static fields
        // afterwards does not change this route's destination.
        final double latitude = savedLatitude;
        final double longitude = savedLongitude;
        locateWithPermission(activity, prompt, new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                XLog.logVerbose(LOG_TAG,
                        "\u5b9a\u4f4d\u6210\u529f\uff1a(" + location.getLatitude() + "," + location.getLongitude() + ")");
                // Only error code 0 leads on to the route search; any other code ends with a
                // toast. The log line above runs for failed fixes too.
                if (location.getErrorCode() == 0) {
                    searchDrivingRoute(activity, new LatLonPoint(location.getLatitude(), location.getLongitude()),
                            new LatLonPoint(latitude, longitude));
                } else {
                    ToastUtils.showShort("\u663e\u793a\u8def\u7ebf\u5931\u8d25, \u8bf7\u7a0d\u540e\u91cd\u8bd5");
                }
            }
        });
    }

    private static void locateWithPermission(Activity activity, boolean prompt, AMapLocationListener listener) {
        String[] permissions = new String[] {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
        // Without prompt, the location starts with no permission check.
        if (!prompt) {
            startLocation(activity, listener);
            return;
        }
        // A true result stops here with nothing located; false continues on to startLocation.
        if (PermissionUtils.requestPermissions(activity, MainActivity.REQUEST_PERMISSION_MAP, permissions)) {
            return;
        }
        startLocation(activity, listener);
    }

    private static void startLocation(Activity activity, AMapLocationListener callerListener) {
        // A new client is created for each call, and the wrapper listener below destroys it after
        // the first fix.
        AMapLocationClient locationClient = new AMapLocationClient(activity);
        AMapLocationClientOption option = new AMapLocationClientOption();
        // 高精度定位模式
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 只定一次
        option.setOnceLocation(true);
        option.setOnceLocationLatest(false);
        // Once-location is set and caching is off, so the client is configured to produce a single
        // new fix rather than reuse a stored one.
        option.setLocationCacheEnable(false);
        locationClient.setLocationOption(option);
        locationClient.stopLocation();
        AMapLocationListener listener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                callerListener.onLocationChanged(location);
                // Stopped and destroyed after forwarding the first fix, so the caller's listener
                // runs once per fix delivered.
                locationClient.stopLocation();
                locationClient.onDestroy();
            }
        };
        locationClient.setLocationListener(listener);
        locationClient.startLocation();
    }

    private static void searchDrivingRoute(@NonNull final Activity activity, LatLonPoint from, LatLonPoint to) {
        ShareSearch.ShareFromAndTo fromAndTo = new ShareSearch.ShareFromAndTo(from, to);
        ShareSearch.ShareDrivingRouteQuery query = new ShareSearch.ShareDrivingRouteQuery(fromAndTo, 0);
        ShareSearch share = new ShareSearch(activity.getApplicationContext());
        ShareSearch.OnShareSearchListener listener = new ShareSearch.OnShareSearchListener() {
            private void sendShareUrl(String shareUrl, int rCode) {
                // Only rCode 1000 sends the URL on. The broadcast uses the receiver's action, and
                // setPackage limits it to this app, which matches the receiver registered as not
                // exported.
                if (rCode == 1000) {
                    Intent i = new Intent("com.lantelor.xiaozaokjmain.MapViewGroup.main.map.startMapAppByMapSdkWebViewLoadUrl");
                    i.setPackage(activity.getPackageName());
                    i.putExtra("url", shareUrl);
                    activity.sendBroadcast(i);
                } else {
                    ToastUtils.showShort("\u67e5\u770b\u8def\u7ebf\u5931\u8d25, \u8bf7\u7a0d\u540e\u91cd\u8bd5");
                }
            }

            // Every share callback goes through sendShareUrl, although only the driving-route
            // search is started here.
            @Override
            public void onBusRouteShareUrlSearched(String shareUrl, int rCode) {
                sendShareUrl(shareUrl, rCode);
            }

            @Override
            public void onDrivingRouteShareUrlSearched(String shareUrl, int rCode) {
                sendShareUrl(shareUrl, rCode);
            }

            @Override
            public void onWalkRouteShareUrlSearched(String shareUrl, int rCode) {
                sendShareUrl(shareUrl, rCode);
            }

            @Override
            public void onLocationShareUrlSearched(String shareUrl, int rCode) {
                sendShareUrl(shareUrl, rCode);
            }

            @Override
            public void onNaviShareUrlSearched(String shareUrl, int rCode) {
                sendShareUrl(shareUrl, rCode);
            }

            @Override
            public void onPoiShareUrlSearched(String shareUrl, int rCode) {
                sendShareUrl(shareUrl, rCode);
            }
        };
        share.setOnShareSearchListener(listener);
        // The search is asynchronous, so its result reaches a WebView only if some MapViewGroup is
        // attached with its receiver registered when the broadcast is sent.
        share.searchDrivingRouteShareUrlAsyn(query);
    }
}
