package com.lantelor.xiaozaokjmain.main.map;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;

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
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.share.ShareSearch;
import com.hzqszx.ddyk.R;
import com.lantelor.xiaozaokjmain.base.common.debug.XLog;
import com.lantelor.xiaozaokjmain.systemui.helper.permission.PermissionUtils;
import com.lantelor.xiaozaokjmain.util2.ToastUtils;

public class MapActivity extends Activity implements View.OnClickListener {

    /**
     * Tag passed to every XLog call in this class.
     */
    private static final String EMPTY_TEXT = "";

    private MapView mapView;
    /**
     * Taken from mapView in initViews; moveCamera and addMarker use it unchecked, so onCreate must
     * run initViews before them.
     */
    private AMap aMap;

    private Button basicMapButton;

    private Button rsMapButton;
    private RadioGroup languageGroup;

    // 获取一次定位的客户端
    private AMapLocationClient onceLocationClient;
    /**
     * Passed with the permission request so onRequestPermissionsResult knows to start
     * onceLocationClient once permission is granted.
     */
    private static final int REQUEST_ONCE_LOCATION = 1000;

    // 获取签到定位的客户端
    private AMapLocationClient signInLocationClient;
    /**
     * Passed with the permission request so onRequestPermissionsResult knows to start
     * signInLocationClient once permission is granted.
     */
    private static final int REQUEST_SIGN_IN_LOCATION = 1001;

    /**
     * Target for the driving-route share URL that shareDrivingRoute gets back from the service.
     */
    private WebView webView;


    /**
     * Starts this screen from the caller with a plain explicit intent and no extras.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, MapActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // basicmap tries the external app first; if no activity can handle the URI, startActivity
        // throws ActivityNotFoundException and the same destination is routed in-app instead.
        // rsmap skips the external app and always uses the in-app route.
        switch (v.getId()) {
            case R.id.basicmap:
                try {
                    openNavigationApp(30.276818,120.163733);
                } catch (ActivityNotFoundException e) {
                    routeFromCurrentTo(30.276818,120.163733);
                }
                break;
            case R.id.rsmap:
                routeFromCurrentTo(30.276818,120.163733);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basicmap_activity);
        mapView = findViewById(R.id.map);
        webView = findViewById(R.id.url_view);
        // MapView must get onCreate with the saved state before initViews calls getMap. onResume,
        // onPause, onSaveInstanceState and onDestroy below forward to it in the same way.
        mapView.onCreate(savedInstanceState);
        initViews();
        // Same fixed coordinates that onClick uses as the route destination, so the marker sits
        // where routes end.
        LatLng latLng = new LatLng(30.276818,120.163733);
        moveCamera(latLng);
        addMarker(latLng);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Both clients are created only on demand, so either may still be null if its feature was
        // never used.
        if (signInLocationClient != null) {
            signInLocationClient.onDestroy();
        }
        if (onceLocationClient != null) {
            onceLocationClient.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 定位权限申请结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_ONCE_LOCATION: {
                // Starts the client that the matching start method stored in its field before it
                // asked for permission; a denial only shows a toast.
                if (PermissionUtils.parsePermissionResult(permissions, grantResults).isAllGranted()) {
                    onceLocationClient.startLocation();
                } else {
                    ToastUtils.showShort("无定位相关权限, 获取当前定位失败");
                }
            }
            break;
            case REQUEST_SIGN_IN_LOCATION: {
                if (PermissionUtils.parsePermissionResult(permissions, grantResults).isAllGranted()) {
                    signInLocationClient.startLocation();
                } else {
                    ToastUtils.showShort("无定位相关权限, 签到失败");
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    // 启动签到定位
    private void startSignInLocation() {
        // Destroys the client from any earlier sign-in so only one is alive and an old listener
        // cannot fire again.
        if (signInLocationClient != null) {
            signInLocationClient.onDestroy();
        }
        signInLocationClient = new AMapLocationClient(this);

        // 参数设置
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        // 设置定位场景为签到场景
        locationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        // With the cache off, each sign-in needs a fresh fix rather than a stored one.
        locationOption.setLocationCacheEnable(false);
        signInLocationClient.setLocationOption(locationOption);

        // 在需要定位时, 需要先stop正在运行的定位client
        signInLocationClient.stopLocation();

        // 设置定位结果监听
        signInLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // Error code 0 means a valid fix, which goes on to reverse geocoding; any other
                // code is logged with its detail and shown as a toast.
                if (location.getErrorCode() == 0) {
                    LatLonPoint point =
                            new LatLonPoint(location.getLatitude(), location.getLongitude());
                    XLog.logVerbose(EMPTY_TEXT, "签到成功，签到经纬度：(" +
                            location.getLatitude() + "," +
                            location.getLongitude() + ")");
                    // 根据签到点的经纬度获取具体地址
                    reverseGeocode(point);
                } else {
                    int errCode = location.getErrorCode();
                    XLog.logVerbose(EMPTY_TEXT,errCode+", "+location.getLocationDetail()+", "+location.getErrorInfo());
                    ToastUtils.showShort(getErrorMessage(errCode));
                }
                // Stops after the first callback in both branches, so each sign-in gives at most
                // one result.
                signInLocationClient.stopLocation();
            }
        });

        // 开始定位签到
        if (!PermissionUtils.requestPermissions(MapActivity.this, REQUEST_SIGN_IN_LOCATION,
                new String[]{})) {
            signInLocationClient.startLocation();
        }

    }

    // 定位一次获取当前位置
    private void startOnceLocation(AMapLocationListener listener) {

        // Rebuilt on every call, like the sign-in client. The caller's listener is wrapped so that
        // the client stops after passing on its first result.
        if (onceLocationClient != null) {
            onceLocationClient.onDestroy();
        }
        onceLocationClient = new AMapLocationClient(this);
        // 参数设置
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 单次定位
        locationOption.setOnceLocation(true);
        // 设置是否获取最新一次定位结果
        locationOption.setOnceLocationLatest(false);
        // 不使用缓存定位
        locationOption.setLocationCacheEnable(false);
        onceLocationClient.setLocationOption(locationOption);

        // 在需要定位时, 需要先stop正在运行的定位client
        onceLocationClient.stopLocation();

        // 设置定位结果监听
        onceLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // Passes on every result, failures included; the caller's listener must check the
                // error code itself.
                listener.onLocationChanged(location);
                onceLocationClient.stopLocation();


            }
        });

        // 开始定位
        if (!PermissionUtils.requestPermissions(MapActivity.this, REQUEST_ONCE_LOCATION,
                new String[]{})) {
            // Same rule as sign-in: started here only when no permission request is pending;
            // otherwise the REQUEST_ONCE_LOCATION callback starts it.
            onceLocationClient.startLocation();
        }

    }

    private void addMarker(LatLng latLng) {
        // Clearing first removes earlier markers and overlays, so repeated calls leave one marker
        // on the map.
        aMap.clear();
        // Default marker icon tinted with hue 210.
        aMap.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory
                        .defaultMarker(
                                210.0F
                        )));
    }

    private void openNavigationApp(double destLatitude, double destLongitude) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // With the fixed destination, %s on the doubles gives dlat=30.276818&dlon=120.163733 in
        // the route URI.
        intent.setData(Uri.parse(String.format("androidamap://route/plan?sourceApplication=sampleapp&dlat=%s&dlon=%s&dev=0&m=0&t=0",
                destLatitude, destLongitude)));
        // Throws ActivityNotFoundException when no installed app handles the URI; onClick catches
        // it and falls back to routeFromCurrentTo.
        startActivity(intent);
    }

    private void reverseGeocode(LatLonPoint latLonPoint) {
        // A new search object with its own listener is built for each call, so lookups do not
        // share state.
        GeocodeSearch geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                XLog.logFormatted(EMPTY_TEXT, "onRegeocodeSearched(regeocodeResult, %d)", rCode);
                // Only rCode 1000 is taken as success. Any other code, or a null result, address
                // or formatted address, shows the same not-found toast.
                if (rCode == 1000) {
                    if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                            && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                        // Appending the empty string converts the address to a String; the null
                        // check above keeps the text "null" from being shown.
                        String addressName = regeocodeResult.getRegeocodeAddress().getFormatAddress() + "";
                        XLog.logFormatted(EMPTY_TEXT, "addressName=%s", addressName);
                        ToastUtils.showShort(addressName);
                    } else {
                        ToastUtils.showShort("未搜索到相关数据");
                    }
                } else {
                    ToastUtils.showShort("未搜索到相关数据");
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

            }
        });

        // Looks up the address around the point within a radius of 200, with coordinates given as
        // GeocodeSearch.AMAP.
        RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 200f,
                GeocodeSearch.AMAP);

        // 异步通信, 执行的任务封装在监听方法中
        geocodeSearch.getFromLocationAsyn(regeocodeQuery);
    }

    // 移动镜头
    private void moveCamera(LatLng latLng) {
        // Zoom 18, with tilt and bearing each set to 30.
        CameraUpdate cu = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 18f, 30, 30));
        aMap.moveCamera(cu);
    }

    private void initViews() {
        // Keeps the existing map object if initViews runs a second time.
        if (aMap == null) {
            aMap = mapView.getMap();
        }

        basicMapButton = findViewById(R.id.basicmap);
        basicMapButton.setOnClickListener(this);

        rsMapButton = findViewById(R.id.rsmap);
        rsMapButton.setOnClickListener(this);

        languageGroup = findViewById(R.id.check_language);
        languageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only checking radio_en starts a sign-in location; every other choice in the
                // group is ignored.
                if (checkedId == R.id.radio_en) {
                    startSignInLocation();
                }
            }
        });

        // Hides the on-map zoom buttons; gesture zoom is left unchanged.
        aMap.getUiSettings().setZoomControlsEnabled(false);

    }

    /**
     * 显示从当前位置到目标点的驾车路线
     *
     * @param lat 目标点纬度
     * @param lon 目标点经度
     */
    private void routeFromCurrentTo(double lat, double lon) {
        // The destination is captured by the listener, and the route starts wherever the single
        // location fix lands.
        startOnceLocation(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {

                // Logged before the error check, so coordinates are logged even for failed fixes.
                XLog.logVerbose(EMPTY_TEXT, location.getLatitude() + "," + location.getLongitude() + ")");
                if (location.getErrorCode() == 0) {
                    LatLonPoint start = new LatLonPoint(location.getLatitude(), location.getLongitude());
                    LatLonPoint end;
                    end = new LatLonPoint(lat, lon);
                    // Runs only for a valid fix; the share lookup then runs asynchronously.
                    shareDrivingRoute(start, end);
                } else {
                    int errCode = location.getErrorCode();
                    XLog.logVerbose(EMPTY_TEXT, errCode + ", " + location.getLocationDetail() + ", " + location.getErrorInfo());
                    // Adds a suffix saying the route cannot be shown to the location error text.
                    ToastUtils.showShort(getErrorMessage(errCode) + ", 无法显示路线");
                }
            }
        });
    }

    /**
     * 分享驾车路线
     *
     * @param from 开始位置
     * @param to   结束位置
     */
    private void shareDrivingRoute(LatLonPoint from, LatLonPoint to) {
        ShareSearch.ShareFromAndTo fromAndTo = new ShareSearch.ShareFromAndTo(from, to);
        // Builds a driving-route share query for these two points with mode 0.
        ShareSearch.ShareDrivingRouteQuery query = new ShareSearch.ShareDrivingRouteQuery(
                fromAndTo, 0);
        // Uses the application context.
        ShareSearch shareSearch = new ShareSearch(getApplicationContext());
        shareSearch.setOnShareSearchListener(new ShareSearch.OnShareSearchListener() {
            // Every share callback comes here; only rCode 1000 loads the URL into the WebView, and
            // other codes are dropped without a message.
            private void loadShareUrl(String shareUrl, int rCode) {
                if (rCode == 1000) {
                    webView.loadUrl(shareUrl);
                }
            }

            @Override
            public void onPoiShareUrlSearched(String shareUrl, int rCode) {
                loadShareUrl(shareUrl, rCode);
            }

            @Override
            public void onDrivingRouteShareUrlSearched(String shareUrl, int rCode) {
                loadShareUrl(shareUrl, rCode);
            }

            @Override
            public void onWalkRouteShareUrlSearched(String shareUrl, int rCode) {
                loadShareUrl(shareUrl, rCode);
            }

            @Override
            public void onBusRouteShareUrlSearched(String shareUrl, int rCode) {
                loadShareUrl(shareUrl, rCode);
            }

            @Override
            public void onNaviShareUrlSearched(String shareUrl, int rCode) {
                loadShareUrl(shareUrl, rCode);
            }

            @Override
            public void onLocationShareUrlSearched(String shareUrl, int rCode) {
                loadShareUrl(shareUrl, rCode);
            }
        });
        // Asynchronous; for this query the URL comes back through onDrivingRouteShareUrlSearched.
        shareSearch.searchDrivingRouteShareUrlAsyn(query);
    }

    /**
     * Turns a location error code into toast text: code 4 gets a no-network message, and every
     * other code, listed or not, gets the same default.
     */
    private String getErrorMessage(int errCode) {
        switch (errCode) {
            case 4:
                return "无网络，定位失败";
            case 12:
                return "";
            case 15:
                return "";
            case 18:
                return "";
            case 19:
                return "";
            default:
                return "";
        }
    }
}
