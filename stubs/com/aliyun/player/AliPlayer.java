// Stand-in for the Aliyun player SDK's AliPlayer (the native renderer and the VOD server cannot run on this JVM): plays a UrlSource or VidAuth on a clock of the main looper and calls its listeners there, in the SDK's order; duration, size and frames come from the source's metadata (MediaMetadataRetriever; for a VidAuth the VOD server's record under its vid, with the play auth's expiry checked and its quality as the one track); an http(s) source is requested first and answers its HTTP errors; a URL without a duration is a live stream.
package com.aliyun.player;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.Surface;

import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.HashMap;

public class AliPlayer implements IPlayer {

    private static final long TICK_MS = 500;
    private static final int IDLE = 0, PREPARED = 2, STARTED = 3, PAUSED = 4, STOPPED = 5, COMPLETION = 6, ERROR = 7;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerConfig config = new PlayerConfig();
    private CacheConfig cacheConfig = new CacheConfig();
    private OnSnapShotListener onSnapShotListener;
    private OnInfoListener onInfoListener;
    private OnPreparedListener onPreparedListener;
    private OnRenderingStartListener onRenderingStartListener;
    private OnErrorListener onErrorListener;
    private OnCompletionListener onCompletionListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnStateChangedListener onStateChangedListener;
    private OnTrackChangedListener onTrackChangedListener;
    private boolean autoPlay;
    private boolean loop;
    private UrlSource urlSource;
    private VidAuth vidAuth;
    private volatile int state = IDLE;
    private MediaInfo mediaInfo;
    private TrackInfo currentTrack;
    private String metadataSource;
    private boolean rendered;
    private long duration;
    private long position;
    private int videoWidth;
    private int videoHeight;
    private float speed = 1;
    private float volume = 1;

    private final Runnable load = this::load;
    private final Runnable tick = this::tick;

    AliPlayer() {
    }

    public PlayerConfig getConfig() {
        return config;
    }

    public void setConfig(PlayerConfig config) {
        this.config = config;
    }

    /**
     * The cache settings are stored but never used here, whereas the SDK caches played media in
     * mDir when mEnable is set.
     */
    public void setCacheConfig(CacheConfig cacheConfig) {
        this.cacheConfig = cacheConfig;
    }

    public void setOnSnapShotListener(OnSnapShotListener listener) {
        onSnapShotListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnRenderingStartListener(OnRenderingStartListener listener) {
        onRenderingStartListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        onStateChangedListener = listener;
    }

    public void setOnTrackChangedListener(OnTrackChangedListener listener) {
        onTrackChangedListener = listener;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setDataSource(UrlSource source) {
        urlSource = source;
        vidAuth = null;
    }

    public void setDataSource(VidAuth source) {
        vidAuth = source;
        urlSource = null;
    }

    /** Nothing is drawn on this JVM, so the surface is not kept. */
    public void setSurface(Surface surface) {
    }

    /**
     * This does nothing here; in the SDK it tells the renderer that the surface's size changed.
     */
    public void surfaceChanged() {
    }

    /** Loads the source on the main looper, then reports prepared or the error. */
    public void prepare() {
        handler.removeCallbacks(tick);
        // Loading runs on the main looper, so the HTTP check and the metadata read happen on that
        // thread, whereas the SDK prepares on its own threads and only calls back.
        handler.post(load);
    }

    public void start() {
        if (state != PREPARED && state != PAUSED) {
            return;
        }
        setState(STARTED);
        if (!rendered) {
            rendered = true;
            handler.post(() -> {
                if (onRenderingStartListener != null) {
                    onRenderingStartListener.onRenderingStart();
                }
            });
        }
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MS);
    }

    public void pause() {
        if (state == STARTED) {
            handler.removeCallbacks(tick);
            setState(PAUSED);
        }
    }

    @Override
    public void stop() {
        handler.removeCallbacks(load);
        handler.removeCallbacks(tick);
        if (state != IDLE && state != STOPPED) {
            setState(STOPPED);
        }
    }

    /**
     * What plays or is paused stops (reported as stopped); the loaded source is back at its start,
     * ready to play, and without one the player is idle.
     */
    @Override
    public void reset() {
        if (state == STARTED || state == PAUSED) {
            setState(STOPPED);
        }
        handler.removeCallbacks(load);
        handler.removeCallbacks(tick);
        position = 0;
        int ready = mediaInfo != null ? PREPARED : IDLE;
        if (state != ready) {
            setState(ready);
        }
    }

    /** No listener is called after release. */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        state = IDLE;
    }

    public void seekTo(long positionMs) {
        if (state < PREPARED || state > COMPLETION || state == STOPPED) {
            return;
        }
        position = Math.max(0, duration > 0 ? Math.min(positionMs, duration) : positionMs);
        handler.post(() -> {
            if (onSeekCompleteListener != null) {
                onSeekCompleteListener.onSeekComplete();
            }
        });
    }

    /**
     * Speed here only scales how far each 500 ms tick moves the position. At 1.5, each tick adds
     * 750 ms, so a 3000 ms source completes after four ticks.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getVolume() {
        return volume;
    }

    /**
     * The volume is only stored and read back, and nothing is heard, unlike the SDK, which sets
     * the output volume.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public void selectTrack(int index) {
        TrackInfo selected = null;
        if (mediaInfo != null) {
            for (TrackInfo track : mediaInfo.getTrackInfos()) {
                if (track.getIndex() == index) {
                    selected = track;
                }
            }
        }
        if (selected != null) {
            currentTrack = selected;
        }
        final TrackInfo result = selected;
        handler.post(() -> {
            if (onTrackChangedListener == null) {
                return;
            }
            if (result != null) {
                onTrackChangedListener.onChangedSuccess(result);
            } else {
                onTrackChangedListener.onChangedFail(null, new ErrorInfo(ErrorCode.ERROR_GENERAL_EIO, "no track " + index));
            }
        });
    }

    public TrackInfo currentTrack(TrackInfo.Type type) {
        return currentTrack != null && currentTrack.getType() == type ? currentTrack : null;
    }

    /** The frame at the current position, at the video's size; nothing for a source without a picture. */
    public void snapshot() {
        if (mediaInfo == null) {
            return;
        }
        Bitmap frame = null;
        try (MediaMetadataRetriever retriever = open()) {
            frame = retriever.getFrameAtTime(position * 1000);
        } catch (IOException | RuntimeException ignored) {
        }
        if (frame == null && videoWidth > 0 && videoHeight > 0) {
            // When no frame can be decoded, the snapshot is a blank bitmap at the video's size,
            // whereas the SDK captures the rendered frame.
            frame = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
        }
        if (frame == null) {
            return;
        }
        final Bitmap bitmap = frame;
        handler.post(() -> {
            if (onSnapShotListener != null) {
                onSnapShotListener.onSnapShot(bitmap, bitmap.getWidth(), bitmap.getHeight());
            }
        });
    }

    private void setState(final int newState) {
        state = newState;
        handler.post(() -> {
            if (onStateChangedListener != null) {
                onStateChangedListener.onStateChanged(newState);
            }
        });
    }

    private void load() {
        mediaInfo = null;
        currentTrack = null;
        rendered = false;
        position = 0;
        final ErrorInfo error = readSource();
        if (error != null) {
            setState(ERROR);
            handler.post(() -> {
                if (onErrorListener != null) {
                    onErrorListener.onError(error);
                }
            });
            return;
        }
        setState(PREPARED);
        handler.post(() -> {
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared();
            }
        });
        if (autoPlay) {
            start();
        }
    }

    /** Fills duration, size and media info from the source; answers the error instead when it cannot. */
    private ErrorInfo readSource() {
        boolean remote = false;
        if (vidAuth != null) {
            ErrorInfo authError = checkPlayAuth(vidAuth.getPlayAuth());
            if (authError != null) {
                return authError;
            }
            metadataSource = vidAuth.getVid();
        } else if (urlSource != null && urlSource.getUri() != null) {
            String uri = urlSource.getUri();
            remote = uri.startsWith("http://") || uri.startsWith("https://");
            if (remote) {
                ErrorInfo httpError = request(uri);
                if (httpError != null) {
                    return httpError;
                }
                metadataSource = uri;
            } else {
                metadataSource = uri.startsWith("file://") ? Uri.parse(uri).getPath() : uri;
                if (!new File(metadataSource).isFile()) {
                    return new ErrorInfo(ErrorCode.ERROR_GENERAL_ENOENT, "No such file: " + metadataSource);
                }
            }
        } else {
            return new ErrorInfo(ErrorCode.ERROR_GENERAL_ENOENT, "no data source");
        }
        MediaInfo info = new MediaInfo();
        try (MediaMetadataRetriever retriever = open()) {
            String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (durationText == null && !remote) {
                return new ErrorInfo(ErrorCode.ERROR_GENERAL_EIO, "unknown media: " + metadataSource);
            }
            duration = durationText == null ? 0 : Long.parseLong(durationText);
            videoWidth = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info.setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
        } catch (IOException | RuntimeException e) {
            return new ErrorInfo(ErrorCode.ERROR_GENERAL_EIO, String.valueOf(e.getMessage()));
        }
        info.setDuration((int) duration);
        if (vidAuth != null) {
            info.setVideoId(vidAuth.getVid());
            currentTrack = new TrackInfo(0, TrackInfo.Type.TYPE_VOD, vidAuth.getQuality());
            info.getTrackInfos().add(currentTrack);
        }
        mediaInfo = info;
        return null;
    }

    private MediaMetadataRetriever open() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // The retriever's request carries no Referer header, though the status check in request
        // sends the configured one; the SDK sends the referrer on its media requests.
        if (metadataSource.startsWith("http://") || metadataSource.startsWith("https://")) {
            retriever.setDataSource(metadataSource, new HashMap<String, String>());
        } else {
            retriever.setDataSource(metadataSource);
        }
        return retriever;
    }

    /** A play auth is Base64 JSON whose AuthInfo carries the ExpireTime the VOD server checks. */
    private static ErrorInfo checkPlayAuth(String playAuth) {
        try {
            JSONObject auth = new JSONObject(new String(Base64.decode(playAuth, Base64.DEFAULT), StandardCharsets.UTF_8));
            JSONObject authInfo = new JSONObject(auth.get("AuthInfo").toString());
            if (Instant.parse(authInfo.getString("ExpireTime")).toEpochMilli() <= System.currentTimeMillis()) {
                return new ErrorInfo(ErrorCode.ERROR_SERVER_VOD_INVALIDAUTHINFO_EXPIRETIME,
                        "InvalidAuthInfo.ExpireTime:The specified parameter AuthInfo has expired.");
            }
            return null;
        } catch (Exception e) {
            return new ErrorInfo(ErrorCode.ERROR_SERVER_POP_UNKNOWN, "InvalidParameter.PlayAuth: " + e.getMessage());
        }
    }

    /**
     * One attempt decides here, and mNetworkRetryCount is not applied, whereas the SDK retries
     * that many times before it reports a network error.
     */
    private ErrorInfo request(String uri) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setConnectTimeout(config.mNetworkTimeout);
            connection.setReadTimeout(config.mNetworkTimeout);
            if (config.mReferrer != null) {
                connection.setRequestProperty("Referer", config.mReferrer);
            }
            int status = connection.getResponseCode();
            if (status == 403) {
                return new ErrorInfo(ErrorCode.ERROR_NETWORK_HTTP_403, "HTTP 403");
            } else if (status == 404) {
                return new ErrorInfo(ErrorCode.ERROR_NETWORK_HTTP_404, "HTTP 404");
            } else if (status >= 400) {
                return new ErrorInfo(ErrorCode.ERROR_GENERAL_EIO, "HTTP " + status);
            }
            return null;
        } catch (SocketTimeoutException e) {
            return new ErrorInfo(ErrorCode.ERROR_LOADING_TIMEOUT, String.valueOf(e.getMessage()));
        } catch (IOException e) {
            return new ErrorInfo(ErrorCode.ERROR_GENERAL_EIO, String.valueOf(e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static int parseInt(String text) {
        return text == null ? 0 : Integer.parseInt(text);
    }

    private void tick() {
        position += (long) (TICK_MS * speed);
        boolean end = duration > 0 && position >= duration;
        if (end) {
            position = duration;
        }
        final long current = position;
        // The buffered position is the whole duration, or the current position for a live stream,
        // rather than what has been fetched, as the SDK reports it.
        final long buffered = duration > 0 ? duration : position;
        handler.post(() -> {
            if (onInfoListener != null) {
                onInfoListener.onInfo(new InfoBean(InfoCode.BufferedPosition, buffered));
                onInfoListener.onInfo(new InfoBean(InfoCode.CurrentPosition, current));
            }
        });
        if (end && !loop) {
            setState(COMPLETION);
            handler.post(() -> {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion();
                }
            });
            return;
        }
        // A loop restarts at 0 with no event, whereas the SDK reports a LoopingStart info.
        if (end) {
            position = 0;
        }
        handler.postDelayed(tick, TICK_MS);
    }
}
