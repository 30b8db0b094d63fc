// Stand-in for the Aliyun player SDK's AliMediaDownloader (the VOD server cannot be reached from this JVM): prepare checks the VidAuth's play auth (Base64 JSON whose AuthInfo carries the ExpireTime, as the stand-in player's VOD server checks it) and answers the source's track from the VOD server's record under its vid (MediaMetadataRetriever duration and bitrate; the VidAuth's quality is the one track); start writes the selected track's file into the save dir in steps on the main looper's clock, from what is already saved, with its progress; stop pauses; listeners are called on the main looper.
package com.aliyun.downloader;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.VidAuth;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;

public class AliMediaDownloader {

    public interface OnPreparedListener {
        void onPrepared(MediaInfo mediaInfo);
    }

    public interface OnProgressListener {
        void onDownloadingProgress(int percent);
    }

    public interface OnErrorListener {
        void onError(ErrorInfo errorInfo);
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    private static final long STEP_MS = 500;
    private static final int STEP_BYTES = 64 * 1024;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPreparedListener;
    private OnProgressListener onProgressListener;
    private OnErrorListener onErrorListener;
    private OnCompletionListener onCompletionListener;
    private String saveDir;
    private VidAuth vidAuth;
    private MediaInfo mediaInfo;
    private TrackInfo item;
    private File file;

    private final Runnable step = this::step;

    AliMediaDownloader() {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    /** Asks the VOD server for the source on the main looper, then reports its tracks or the error. */
    public void prepare(VidAuth vidAuth) {
        this.vidAuth = vidAuth;
        handler.post(this::load);
    }

    /** The track to download by its index; its file is the vid and index in the save dir. */
    public void selectItem(int index) {
        for (TrackInfo track : mediaInfo.getTrackInfos()) {
            if (track.getIndex() == index) {
                item = track;
            }
        }
        file = new File(saveDir, vidAuth.getVid() + "_" + index + "." + item.getVodFormat());
    }

    public String getFilePath() {
        return file.getPath();
    }

    public void start() {
        handler.removeCallbacks(step);
        // Steps run every 500 ms at 64 KiB each, whatever the network, whereas the SDK's download
        // speed follows the real transfer.
        handler.postDelayed(step, STEP_MS);
    }

    public void stop() {
        handler.removeCallbacks(step);
    }

    /** No listener is called after release. */
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }

    private void load() {
        if (!authValid(vidAuth.getPlayAuth())) {
            onErrorListener.onError(new ErrorInfo(ErrorCode.ERROR_SERVER_POP_UNKNOWN,
                    "InvalidAuthInfo: the play auth is not valid or has expired"));
            return;
        }
        MediaInfo info = new MediaInfo();
        TrackInfo track = new TrackInfo(0, TrackInfo.Type.TYPE_VOD, vidAuth.getQuality());
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(vidAuth.getVid());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            if (duration == null || bitrate == null) {
                onErrorListener.onError(new ErrorInfo(ErrorCode.ERROR_GENERAL_EIO, "unknown media: " + vidAuth.getVid()));
                return;
            }
            info.setDuration(Integer.parseInt(duration));
            info.setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
            // The size is estimated as duration in ms times bitrate in bit/s over 8000; for
            // example, 60000 ms at 800000 bit/s gives 60000 × 800000 / 8000 = 6,000,000 bytes. The
            // SDK takes the size the VOD server reports for the track.
            track.setVodFileSize(Long.parseLong(duration) * Long.parseLong(bitrate) / 8000);
        } catch (RuntimeException e) {
            onErrorListener.onError(new ErrorInfo(ErrorCode.ERROR_GENERAL_EIO, String.valueOf(e.getMessage())));
            return;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
        // The format is always mp4 here; the SDK reports the format the VOD server gives for the
        // track.
        track.setVodFormat("mp4");
        info.setVideoId(vidAuth.getVid());
        info.getTrackInfos().add(track);
        mediaInfo = info;
        onPreparedListener.onPrepared(info);
    }

    /** Appends the next piece of the track to its file and reports the percent saved. */
    private void step() {
        long size = item.getVodFileSize();
        long saved = file.length();
        int piece = (int) Math.min(STEP_BYTES, size - saved);
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            // Zero bytes are written in place of media, so the saved file cannot be played, unlike
            // the SDK, which saves the fetched video.
            out.write(new byte[piece]);
        } catch (IOException e) {
            onErrorListener.onError(new ErrorInfo(ErrorCode.ERROR_GENERAL_EIO, String.valueOf(e.getMessage())));
            return;
        }
        saved += piece;
        onProgressListener.onDownloadingProgress((int) (saved * 100 / size));
        if (saved < size) {
            handler.postDelayed(step, STEP_MS);
        } else {
            onCompletionListener.onCompletion();
        }
    }

    private static boolean authValid(String playAuth) {
        try {
            JSONObject auth = new JSONObject(new String(Base64.decode(playAuth, Base64.DEFAULT), StandardCharsets.UTF_8));
            JSONObject authInfo = new JSONObject(auth.get("AuthInfo").toString());
            return Instant.parse(authInfo.getString("ExpireTime")).toEpochMilli() > System.currentTimeMillis();
        } catch (Exception e) {
            return false;
        }
    }
}
