// Stand-in for Amap search SDK's ShareSearch (Amap's short-link server): answers a driving-route share on the main looper with an Amap URI-API link built from the two points.
package com.amap.api.services.share;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

/**
 * The link is https://uri.amap.com/navigation?from=lon,lat&to=lon,lat&mode=car&policy=<mode>,
 * with result code 1000 (success).
 */
public class ShareSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnShareSearchListener listener;

    public interface OnShareSearchListener {
        void onPoiShareUrlSearched(String url, int rCode);

        void onLocationShareUrlSearched(String url, int rCode);

        void onNaviShareUrlSearched(String url, int rCode);

        void onBusRouteShareUrlSearched(String url, int rCode);

        void onWalkRouteShareUrlSearched(String url, int rCode);

        void onDrivingRouteShareUrlSearched(String url, int rCode);
    }

    public static class ShareFromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public ShareFromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    public static class ShareDrivingRouteQuery {
        private final ShareFromAndTo fromAndTo;
        private final int drivingMode;

        public ShareDrivingRouteQuery(ShareFromAndTo fromAndTo, int drivingMode) {
            this.fromAndTo = fromAndTo;
            this.drivingMode = drivingMode;
        }

        public ShareFromAndTo getShareFromAndTo() {
            return fromAndTo;
        }

        public int getDrivingMode() {
            return drivingMode;
        }
    }

    public ShareSearch(Context context) {
    }

    public void setOnShareSearchListener(OnShareSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the SDK, which asks Amap's server for a short link and may answer with an error code,
     * this builds the long URI-API link locally and never touches the network, so the listener
     * always gets code 1000.
     */
    public void searchDrivingRouteShareUrlAsyn(ShareDrivingRouteQuery query) {
        LatLonPoint from = query.getShareFromAndTo().getFrom();
        LatLonPoint to = query.getShareFromAndTo().getTo();
        final String url = String.format(Locale.US,
                "https://uri.amap.com/navigation?from=%.6f,%.6f&to=%.6f,%.6f&mode=car&policy=%d",
                from.getLongitude(), from.getLatitude(), to.getLongitude(), to.getLatitude(), query.getDrivingMode());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDrivingRouteShareUrlSearched(url, 1000);
                }
            }
        });
    }
}
