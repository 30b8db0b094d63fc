/*
 * Keeps a single shared instance whose helper is created by init. Every other method opens the
 * database through that helper, so calling one before init throws a NullPointerException. save and
 * delete address a row by user id and video id. All the query methods go through query, which
 * reads rows in rowid order and rebuilds each one into a DownloadTask with a fresh VidAuth.
 */
package com.lantelor.xiaozaokjmain.main.schoolroom.player.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.aliyun.player.source.VidAuth;
import com.lantelor.xiaozaokjmain.main.schoolroom.player.download.task.DownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The download tasks in SQLite, one row per user and video, in the order they were first saved.
 * init must run before the queries.
 */
public class DownloadDatabase {
    private static final String TABLE = "download_task";
    private static final DownloadDatabase instance = new DownloadDatabase();

    private SQLiteOpenHelper helper;

    public static DownloadDatabase getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The application context keeps the helper from holding an activity. Calling init again
        // just replaces the helper.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "download.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // status is stored as the enum's name, so renaming a Status value breaks reading
                // old rows, while reordering the values does not.
                db.execSQL("CREATE TABLE " + TABLE + " (user_id INTEGER, video_id TEXT, type INTEGER,"
                        + " object_id INTEGER, sub_id INTEGER, title TEXT, quality TEXT, play_auth TEXT,"
                        + " status TEXT, percent INTEGER, size INTEGER, down_size INTEGER, file_path TEXT,"
                        + " PRIMARY KEY (user_id, video_id))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Updates the task's row, or adds it when there is none. */
    public void save(DownloadTask task) {
        ContentValues values = new ContentValues();
        values.put("user_id", task.getUserId());
        values.put("video_id", task.getVideoId());
        values.put("type", task.getType());
        values.put("object_id", task.getId());
        values.put("sub_id", task.getSubId());
        values.put("title", task.getTitle());
        values.put("quality", task.getQuality());
        values.put("play_auth", task.getVidAuth() == null ? null : task.getVidAuth().getPlayAuth());
        values.put("status", task.getStatus().name());
        values.put("percent", task.getPercent());
        values.put("size", task.getSize());
        values.put("down_size", task.getDownSize());
        values.put("file_path", task.getDownloadedFilePath());
        // On first use, getWritableDatabase creates the file and calls onCreate to make the table.
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] key = {String.valueOf(task.getUserId()), task.getVideoId()};
        // Updating in place keeps the row's rowid, which the query order follows; a new row is
        // inserted only when no row matched.
        if (db.update(TABLE, values, "user_id = ? AND video_id = ?", key) == 0) {
            db.insert(TABLE, null, values);
        }
    }

    public void delete(DownloadTask task) {
        helper.getWritableDatabase().delete(TABLE, "user_id = ? AND video_id = ?",
                new String[]{String.valueOf(task.getUserId()), task.getVideoId()});
    }

    public List<DownloadTask> queryAllTasks() {
        return query(null);
    }

    public List<DownloadTask> queryByVideoIds(List<String> videoIds, Long userId) {
        StringBuilder marks = new StringBuilder();
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(userId));
        for (String videoId : videoIds) {
            // For example, ids ["a", "b"] give "user_id = ? AND video_id IN (?, ?)" with args
            // [userId, "a", "b"].
            marks.append(marks.length() == 0 ? "?" : ", ?");
            args.add(videoId);
        }
        return query("user_id = ? AND video_id IN (" + marks + ")", args.toArray(new String[0]));
    }

    public List<DownloadTask> queryByUserId(Long userId) {
        return query("user_id = ?", String.valueOf(userId));
    }

    /** The user's tasks of one object (objectType is the task's type, id its id). */
    public List<DownloadTask> queryByObject(Long userId, Integer objectType, Long id) {
        return query("user_id = ? AND type = ? AND object_id = ?",
                String.valueOf(userId), String.valueOf(objectType), String.valueOf(id));
    }

    private List<DownloadTask> query(String selection, String... args) {
        List<DownloadTask> tasks = new ArrayList<>();
        // Without a selection the args are passed as null; queryAllTasks calls this with none.
        Cursor cursor = helper.getReadableDatabase().query(TABLE, null, selection,
                selection == null ? null : args, null, null, "rowid");
        // finally closes the cursor even when reading a row throws.
        try {
            while (cursor.moveToNext()) {
                tasks.add(read(cursor));
            }
        } finally {
            cursor.close();
        }
        return tasks;
    }

    private static DownloadTask read(Cursor cursor) {
        DownloadTask task = new DownloadTask();
        task.setUserId(getLong(cursor, "user_id"));
        task.setVideoId(cursor.getString(cursor.getColumnIndexOrThrow("video_id")));
        Long type = getLong(cursor, "type");
        // type is an INTEGER column read as a Long, so NULL stays null before it is narrowed to
        // Integer.
        task.setType(type == null ? null : type.intValue());
        task.setId(getLong(cursor, "object_id"));
        task.setSubId(getLong(cursor, "sub_id"));
        task.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        task.setQuality(cursor.getString(cursor.getColumnIndexOrThrow("quality")));
        // valueOf throws IllegalArgumentException for a stored name that is not a Status value.
        task.setStatus(DownloadTask.Status.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("status"))));
        task.setPercent(cursor.getInt(cursor.getColumnIndexOrThrow("percent")));
        task.setSize(cursor.getLong(cursor.getColumnIndexOrThrow("size")));
        task.setDownSize(cursor.getLong(cursor.getColumnIndexOrThrow("down_size")));
        task.setDownloadedFilePath(cursor.getString(cursor.getColumnIndexOrThrow("file_path")));
        // The VidAuth is rebuilt from the row's video id, quality and play auth; a task saved
        // without auth gets one with a null play auth.
        VidAuth vidAuth = new VidAuth();
        vidAuth.setVid(task.getVideoId());
        vidAuth.setPlayAuth(cursor.getString(cursor.getColumnIndexOrThrow("play_auth")));
        vidAuth.setQuality(task.getQuality(), false);
        task.setVidAuth(vidAuth);
        return task;
    }

    /**
     * isNull is checked first, so a NULL column gives null rather than a number.
     */
    private static Long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }
}
