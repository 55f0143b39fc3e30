/*
 * Answers named method calls about videos on the device: listing them, thumbnails, stored
 * metadata, duration, location, SHA-1, GIF checks, permission checks and requests, and starting
 * upload and download jobs. The dispatcher reads each argument by key and passes it, with the
 * reply object, to a private helper. Slow work runs on a new thread or in FileUploadWorker or
 * FileDownloadWorker, and replies or events go back through runOnUiThread. Upload replies at once
 * with a name; when its observer sees the job end, it writes the outcome to upload_request in
 * videos.db and emits an event through the application's event sink. A permission request parks
 * its reply in pendingPermissionResult until onRequestPermissionsResult answers it.
 */
package app.bradevex.danz;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import androidx.work.e;
import androidx.work.f_2;
import androidx.work.j_2;
import androidx.work.n_2;
import androidx.work.o_2;

import h.b.a.a;

import j.b.c.a.d;
import j.b.c.a.k_2;
import j.b.c.a.m_2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every helper below replies through the k_2.d object it is handed, either directly on the calling
 * thread or later from a background thread or an observer.
 */
public class VideoPickerPlugin implements k_2.c, m_2.d {
    private final Activity activity;
    /**
     * Holds the reply of the latest requestPermission call until the permission callback answers
     * it; a second request before that callback overwrites the first reply, which then never gets
     * answered.
     */
    private k_2.d pendingPermissionResult;

    public VideoPickerPlugin(Activity activity) {
        this.activity = activity;
    }

    /**
     * Finds the video's media-store row by its file path and asks for that row's stored MINI_KIND
     * thumbnail. It returns null when the path is null, when no row matches, or when the store has
     * no thumbnail.
     */
    private Bitmap loadMediaStoreThumbnail(ContentResolver contentResolver, String videoPath) {
        if (videoPath == null) {
            return null;
        }

        // Matches the DATA column exactly against the path, so a path spelled differently from the
        // stored one finds no row.
        Cursor cursor = contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=?",
                new String[]{videoPath},
                null
        );

        Bitmap thumb = null;

        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
            int id = cursor.getInt(columnIndex);
            // The cursor is closed as soon as the id has been read, before the thumbnail lookup,
            // so it stays open only for the query itself.
            cursor.close();
            thumb = MediaStore.Video.Thumbnails.getThumbnail(
                    contentResolver, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
        } else {
            Log.w("video_picker", "No Cursor ID for: " + videoPath);
            if (cursor != null) {
                cursor.close();
            }
        }

        return thumb;
    }

    /**
     * Fallback used by getVideoThumbnail when the media store has no thumbnail: it decodes a frame
     * from the file at MINI_KIND size and can return null.
     */
    private Bitmap createVideoThumbnail(String videoPath) {
        return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 and returns the bytes, which is the form the
     * thumbnail reply carries.
     */
    private byte[] compressBitmapToJpeg(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * LOLLIPOP is API level 21, so the reply is 1 on API 21 and newer and 0 on older devices; the
     * dispatcher's uploadVideoFile case reads the chosen value back under the key encodingFormat.
     */
    private void replyBestSupportedVideoCodec(k_2.d result) {
        int minVersionForHEVC = Build.VERSION_CODES.LOLLIPOP;
        result.a(Build.VERSION.SDK_INT >= minVersionForHEVC ? 1 : 0);
    }

    /**
     * Replies at once with the job name, then registers an observer that writes the result into
     * videos.db and emits an uploaded or uploadError event. The reply therefore carries no upload
     * outcome; callers learn it only through the event.
     */
    private void uploadVideoFile(
            String uri,
            int uploadRequestId,
            String deviceUuid,
            String assetIdentifierOnDevice,
            String videoFileSha1,
            int bestCodec,
            String videoUuid,
            boolean resendUpload,
            int videoId,
            boolean videoMakePublic,
            double videoStart,
            double videoEnd,
            k_2.d result) {

        // Key names here are what FileUploadWorker receives.
        e.a dataBuilder = new e.a();
        dataBuilder.a("uri", uri);
        dataBuilder.a("uploadRequestId", uploadRequestId);
        dataBuilder.a("deviceUuid", deviceUuid);
        dataBuilder.a("assetIdentifierOnDevice", assetIdentifierOnDevice);
        dataBuilder.a("videoFileSha1", videoFileSha1);
        dataBuilder.a("videoEncodingFormat", bestCodec);
        dataBuilder.a("videoSegmentUuid", videoUuid);
        dataBuilder.a("skipFileUpload", resendUpload);
        dataBuilder.a("videoId", videoId);
        dataBuilder.a("videoMakePublic", videoMakePublic);
        dataBuilder.a("videoStart", videoStart);
        dataBuilder.a("videoEnd", videoEnd);

        // The job name joins the segment uuid and the codec number, e.g. uuid "abc" with codec 1
        // gives "abc1", so the same segment in another codec gets its own name.
        String uploadName = videoUuid + bestCodec;

        j_2.a requestBuilder = new j_2.a(FileUploadWorker.class);
        requestBuilder.a(dataBuilder.a());
        j_2 uploadWorkRequest = requestBuilder.a();

        o_2 wm = o_2.a();
        wm.a(uploadName, f_2.KEEP, uploadWorkRequest).a();

        // Send ID to Flutter code
        result.a(uploadName);

        // An anonymous class instead of a lambda, so that this inside the callback is the observer
        // itself, which is what the removal at the end of the callback needs.
        final androidx.lifecycle.s<n_2> observer = new androidx.lifecycle.s<n_2>() {
            @Override
            public void a(n_2 workInfo) {
                // Returns early when the update is null or when workInfo.b().b() is false; only
                // the updates that pass this check write to the database and send an event.
                if (workInfo == null || !workInfo.b().b()) {
                    return;
                }

                Log.d("video_picker", "uploadRequestId: " + uploadRequestId + " - Observer + " + workInfo + " URI " + uri);

                // Reads statusCode and body from the job's output; statusCode falls back to 0 when
                // absent, so a missing code counts as not uploaded in the update below.
                int statusCode = workInfo.a().a("statusCode", 0);
                String body = workInfo.a().a("body");

                Log.d("video_picker", "Status code: " + statusCode);
                Log.d("video_picker", "Body       : " + body);

                // Looked up on each update rather than stored, so the event goes to whatever sink
                // the application holds at that moment, and is skipped when there is none.
                d.b eventSink = ((DanzApplication) activity.getApplication()).getEventSink();

                File databasePath = activity.getApplicationContext().getDatabasePath("videos.db");
                a databaseHolder = new a(databasePath.getPath(), 0, true, 0);

                Log.d("video_picker", "uploadRequestId: " + uploadRequestId + " - databaseHolder.open()");
                // The text of workInfo.b() is what gets stored as error_description and sent as
                // errorMessage when the upload did not succeed.
                String errorMessage = workInfo.b().toString();
                String encoderUuid = null;

                // Parse the encoder_uuid
                if (workInfo.b().equals(n_2.a.SUCCEEDED)) {
                    try {
                        encoderUuid = new JSONObject(body)
                                .getJSONObject("data")
                                .getString("encoder_request_uuid");
                    } catch (Exception e) {
                        Log.e("video_picker", "Could not parse encoder request response", e);
                    }
                }

                // encoderUuid is assigned twice above, so the lambda below cannot capture it; this
                // final copy is what it reads.
                final String encoderUuidForTask = encoderUuid;

                // Builds the database update as a task so it can run either on the holder's
                // handler or inline on this thread, whichever the check after it picks.
                final Runnable sqlRunnable = () -> {
                    databaseHolder.a(null);

                    SQLiteDatabase database = databaseHolder.e();

                    // Success here means HTTP status 200 only, e.g. 201 stores upload_success 0
                    // with the error text, even when the job itself ended SUCCEEDED.
                    boolean uploaded = statusCode == 200;
                    long uploadedLong = uploaded ? 1 : 0;
                    long nowMillis = System.currentTimeMillis();

                    Log.d("video_picker", "uploadRequestId: " + uploadRequestId + " - compileStatement");
                    SQLiteStatement statement = database.compileStatement(
                            "UPDATE upload_request SET "
                                    + "     encoder_request_uuid = ?, "
                                    + "     upload_success = ?, "
                                    + "     status_code = ?, "
                                    + "     error_description = ?, "
                                    + "     updated_at = ? "
                                    + "     WHERE upload_request_id = ?");

                    // Parameters are bound in the order of the placeholders in the statement:
                    // uuid, success flag, status code, error text, timestamp, then the request id
                    // in the WHERE clause.
                    if (encoderUuidForTask == null) {
                        statement.bindNull(1);
                    } else {
                        statement.bindString(1, encoderUuidForTask);
                    }
                    statement.bindLong(2, uploadedLong);
                    statement.bindLong(3, statusCode);
                    // A successful upload clears error_description to NULL, so a row that failed
                    // before and is later uploaded loses its old error text.
                    if (uploaded) {
                        statement.bindNull(4);
                    } else {
                        statement.bindString(4, errorMessage);
                    }
                    statement.bindLong(5, nowMillis);
                    statement.bindLong(6, uploadRequestId);

                    Log.d("video_picker", "uploadRequestId: " + uploadRequestId + " - executeUpdateDelete - START");
                    // Updates whichever rows carry this upload_request_id; when none match,
                    // nothing changes and no error is raised.
                    statement.executeUpdateDelete();
                    Log.d("video_picker", "uploadRequestId: " + uploadRequestId + " - executeUpdateDelete - END");
                    database.close();
                };

                // When the handler exists the update is only queued, so the event below can reach
                // the listener before the row is written.
                Handler backgroundHandler = databaseHolder.f();
                if (backgroundHandler == null) {
                    Log.d("video_picker", "Running SQL tasks on this thread");
                    sqlRunnable.run();
                } else {
                    backgroundHandler.post(sqlRunnable);
                }

                Log.d("video_picker", "uploadRequestId: " + uploadRequestId + " - sendEvent)");

                // The event choice follows the job state, not the HTTP code, so the uploaded event
                // and the stored upload_success can disagree for a non-200 success.
                if (workInfo.b().equals(n_2.a.SUCCEEDED)) {
                    if (eventSink != null) {
                        Map<String, Object> eventMap = new HashMap<>();
                        eventMap.put("event", "uploaded");
                        eventMap.put("videoSegmentUuid", videoUuid);
                        eventMap.put("encoderRequestUuid", encoderUuid);
                        eventMap.put("uploadRequestId", uploadRequestId);
                        eventMap.put("videoId", videoId);
                        eventMap.put("makePublic", videoMakePublic);
                        eventMap.put("videoStart", videoStart);
                        eventMap.put("videoEnd", videoEnd);

                        activity.runOnUiThread(() -> {
                            eventSink.a(eventMap);
                        });

                    }
                } else {
                    Log.w("video_picker", "Upload failed + " + workInfo);

                    if (eventSink != null) {
                        Map<String, Object> eventMap = new HashMap<>();
                        eventMap.put("event", "uploadError");
                        eventMap.put("videoSegmentUuid", videoUuid);
                        // An error event always carries a null encoderRequestUuid, and adds
                        // errorCode and errorMessage that the uploaded event lacks.
                        eventMap.put("encoderRequestUuid", null);
                        eventMap.put("uploadRequestId", uploadRequestId);
                        eventMap.put("videoId", videoId);
                        eventMap.put("makePublic", videoMakePublic);
                        eventMap.put("videoStart", videoStart);
                        eventMap.put("videoEnd", videoEnd);
                        eventMap.put("errorCode", statusCode);
                        eventMap.put("errorMessage", errorMessage);

                        activity.runOnUiThread(() -> {
                            eventSink.a(eventMap);
                        });
                    }
                }

                // Removes this observer from the same object it was registered on, so each upload
                // records its outcome and sends its event at most once.
                o_2.a().a(uploadWorkRequest.a()).b(this);
            }
        };

        // Registration happens after the reply with the job name, so the observer is attached only
        // once the name has gone back to the caller.
        o_2.a().a(uploadWorkRequest.a()).a(observer);
    }

    /**
     * Unlike upload, the reply is held until the job ends: the observer answers with file size,
     * SHA-1 and timing on SUCCEEDED, or with DOWNLOAD_FAILED and the same map otherwise.
     */
    private void downloadVideoFile(
            String uri,
            String deviceUuid,
            String assetIdentifier,
            String assetIdentifierOnDevice,
            int videoId,
            boolean videoMakePublic,
            double videoStart,
            double videoEnd,
            k_2.d result
    ) {

        // Key names are the input FileDownloadWorker receives.
        e.a dataBuilder = new e.a();
        dataBuilder.a("uri", uri);
        dataBuilder.a("deviceUuid", deviceUuid);
        dataBuilder.a("assetIdentifier", assetIdentifier);
        dataBuilder.a("assetIdentifierOnDevice", assetIdentifierOnDevice);
        dataBuilder.a("videoId", videoId);
        dataBuilder.a("videoMakePublic", videoMakePublic);
        dataBuilder.a("videoStart", videoStart);
        dataBuilder.a("videoEnd", videoEnd);

        j_2.a requestBuilder = new j_2.a(FileDownloadWorker.class);

        requestBuilder.a(dataBuilder.a());

        j_2 downloadWorkRequest = requestBuilder.a();

        // One name per video, e.g. videoId 42 gives "app.bradevex.download.video.id.42". Repeated
        // downloads of the same video share that name.
        String downloadName = "app.bradevex.download.video.id." + videoId;
        o_2.a().a(downloadName, f_2.REPLACE, downloadWorkRequest).a();

        // The reply object is answered from inside this observer, so it must stay valid until the
        // download job ends; the pass-through check below keeps it to one answer.
        androidx.lifecycle.s<n_2> observer = new androidx.lifecycle.s<n_2>() {
            @Override
            public void a(n_2 workInfo) {
                Log.d("video_picker", "Observer + " + workInfo);

                if (workInfo == null || !workInfo.b().b()) {
                    return;
                }

                // File size and SHA-1 come from the job output; size falls back to 0 and sha1 can
                // be null when the worker did not set them.
                long fileSize = workInfo.a().a("videoFileSize", 0L);
                String sha1 = workInfo.a().a("sha1");

                Map<String, Object> respMap = new HashMap<>();
                respMap.put("fileSize", fileSize);
                // Both assetIdentifier and filePath echo assetIdentifierOnDevice, the on-device
                // location; the assetIdentifier argument is only passed on to the worker.
                respMap.put("assetIdentifier", assetIdentifierOnDevice);
                respMap.put("filePath", assetIdentifierOnDevice);
                respMap.put("videoFileSha1", sha1);
                respMap.put("videoStart", videoStart);
                respMap.put("videoEnd", videoEnd);

                // The failure reply still carries respMap as details, so the caller gets the
                // timing fields and whatever size and hash the worker reported.
                if (workInfo.b().equals(n_2.a.SUCCEEDED)) {
                    Log.d("video_picker", "Upload success + " + workInfo);
                    result.a(respMap);
                } else {
                    String errorMessage = workInfo.b().toString();
                    result.a(
                            "DOWNLOAD_FAILED",
                            errorMessage,
                            respMap
                    );
                }

                // Removes itself as in upload, since the reply may only be answered once.
                o_2.a().a(downloadWorkRequest.a()).b(this);
            }
        };

        o_2.a().a(downloadWorkRequest.a()).a(observer);
    }


    /**
     * Replies with the DATA paths of every video the media store lists, newest first by datetaken,
     * skipping rows whose path is null.
     */
    private void listAllVideosInDevice(k_2.d result) {
        List<String> paths = new ArrayList<String>();

        String[] columns = new String[]{
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME
        };

        Cursor cursor = activity.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                columns,
                null,
                null,
                "datetaken DESC");

        if (cursor != null) {
            try {
                // The do-while reads the row the cursor is placed on before calling moveToNext,
                // and the finally closes the cursor on success and on error alike.
                cursor.moveToFirst();

                do {
                    String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    if (filePath != null) {
                        paths.add(filePath);
                    }
                } while (cursor.moveToNext());
            } catch (Exception e) {
                Log.e("video_picker", "Could not retrieve videos from Device", e);
                result.a("VIDEOS_NOT_FOUND", "Could not retrieve videos from Device", e);
                return;
            } finally {
                cursor.close();
            }
        } else {
            result.a("VIDEOS_NOT_FOUND", "cursor is not null", null);
            return;
        }

        result.a(paths);
    }

    /**
     * Replies with whatever CoordinateParser makes of the file's location metadata, or
     * FILE_NOT_FOUND with the path when no file exists there.
     */
    private void getLocationMetadata(String filePath, k_2.d result) throws IOException {

        File file = new File(filePath);

        if (file.exists()) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getAbsolutePath());

                String strLocation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
                if (strLocation != null) {
                    Log.d("video_picker", "Location metadata: " + strLocation);
                }

                // The location string can be null here when the file has no location tag; it is
                // passed on as it is, and parse failures only reach the log through the callback.
                Map<String, Double> parsedCoords = CoordinateParser.parseCoordinates(strLocation, (exception, value ) -> {
                    Log.e("video_picker", "Could not parse coordinates as doubles: " + value);
                });

                result.a(parsedCoords);
            } finally {
                // release runs after the reply has been sent, or when reading the file throws.
                retriever.release();
            }
        } else {
            Log.e("video_picker", ".mp4 file doesn´t exist.");
            result.a("FILE_NOT_FOUND", filePath, null);
        }
    }


    /**
     * Maps the name first, then compares the check result with PERMISSION_GRANTED, so the reply is
     * a plain true or false.
     */
    private boolean hasPermission(String permission) {
        String permissionName = toAndroidPermission(permission);

        Log.d("SimplePermission","Checking permission : " + permissionName);

        return g.c.b.a.a(activity, permissionName) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Converts the caller's permission names to Android ones; WHEN_IN_USE_LOCATION and
     * ALWAYS_LOCATION both become ACCESS_FINE_LOCATION, so checking either gives the same answer.
     */
    private String toAndroidPermission(String permission) {
        switch (permission) {
            case "ACCESS_COARSE_LOCATION":
                return Manifest.permission.ACCESS_COARSE_LOCATION;
            case "ACCESS_FINE_LOCATION":
            case "WHEN_IN_USE_LOCATION":
            case "ALWAYS_LOCATION":
                return Manifest.permission.ACCESS_FINE_LOCATION;
            case "CAMERA":
                return Manifest.permission.CAMERA;
            case "CALL_PHONE":
                return Manifest.permission.CALL_PHONE;
            case "READ_PHONE_STATE":
                return Manifest.permission.READ_PHONE_STATE;
            case "VIBRATE":
                return Manifest.permission.VIBRATE;
            case "READ_CONTACTS":
                return Manifest.permission.READ_CONTACTS;
            case "WRITE_CONTACTS":
                return Manifest.permission.WRITE_CONTACTS;
            case "READ_SMS":
                return Manifest.permission.READ_SMS;
            case "SEND_SMS":
                return Manifest.permission.SEND_SMS;
            case "READ_EXTERNAL_STORAGE":
                return Manifest.permission.READ_EXTERNAL_STORAGE;
            case "WRITE_EXTERNAL_STORAGE":
                return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            case "RECORD_AUDIO":
                return Manifest.permission.RECORD_AUDIO;
            default:
                return "ERROR";
        }
    }

    /**
     * Replies with the WRITER metadata string only when it parses as JSON; a missing tag or
     * non-JSON text gives a null reply, and other failures give READ_METADATA_EROR with the path.
     */
    private void readVideoMetadata(String filePath, k_2.d result) throws IOException {
        File file = new File(filePath);

        if (file.exists()) {
            Log.d("video_picker", ".mp4 file Exists");

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            String metadataStr = null;

            try {
                retriever.setDataSource(file.getAbsolutePath());

                // Logs every metadata key from 0 to 999 that has a value, for diagnostics only;
                // nothing read here reaches the reply.
                for (int i = 0; i < 1000; i++) {
                    String metadata = retriever.extractMetadata(i);
                    if (metadata != null) {
                        Log.d("video_picker", "MetadataI: " + i + " : " + metadata);
                    }
                }

                metadataStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_WRITER);
                Log.d("video_picker", "Metadata: " + metadataStr);

                if (metadataStr == null) {
                    result.a(null);
                } else {
                    // Only replies with the user data when it is valid JSON
                    new JSONObject(metadataStr);
                    result.a(metadataStr);
                }
            } catch (JSONException e) {
                Log.w("video_picker", "Could not parse json (2): " + metadataStr);
                result.a(null);
            } catch (Exception e) {
                result.a("READ_METADATA_EROR", filePath, e);
            } finally {
                retriever.release();
            }
        } else {
            Log.e("video_picker", ".mp4 file doesn´t exist.");
            result.a("FILE_NOT_FOUND", filePath, null);
        }
    }

    /**
     * Passes the mapped name as a one-element array with 0 as the last argument;
     * onRequestPermissionsResult checks requestCode against that same 0.
     */
    private void requestPermission(String permission) {
        String permissionName = toAndroidPermission(permission);

        Log.d("SimplePermission","Requesting permission : " + permissionName);
        String[] permissions = new String[1];
        permissions[0] = permissionName;
        androidx.core.app.a.a(activity, permissions, 0);
    }

    /**
     * Null and empty paths are rejected on the calling thread; the lookups and decoding then run
     * on a new thread, and every reply is posted back through runOnUiThread.
     */
    private void getVideoThumbnail(String videoPath, k_2.d result) {
        if (videoPath == null) {
            result.a("VIDEO_PATH_NULL", "The videoPath cannot be null", null);
            return;
        }

        if ("".equals(videoPath)) {
            result.a("VIDEO_PATH_EMPTY", "The videoPath cannot be empty", null);
            return;
        }

        // Order of attempts: the media-store thumbnail, then a frame decoded from the file if it
        // still exists, else THUMBNAIL_NOT_FOUND or FILE_NOT_FOUND.
        new Thread(() -> {
            Bitmap thumb = loadMediaStoreThumbnail(activity.getContentResolver(), videoPath);

            if (thumb != null) {
                byte[] image = compressBitmapToJpeg(thumb);

                activity.runOnUiThread(() -> {
                    result.a(image);
                });
            } else {
                // The file check tells apart a file that is gone from one the media store simply
                // has no thumbnail for.
                File file = new File(videoPath);
                if (file.exists()) {
                    Log.w("video_picker", "The file exists but a thumbnail could not be found. Attempting to generate it: " + videoPath);

                    Bitmap thumb2 = createVideoThumbnail(videoPath);

                    if (thumb2 != null) {
                        byte[] image = compressBitmapToJpeg(thumb2);
                        activity.runOnUiThread(() -> {
                            result.a(image);
                        });
                    } else {
                        activity.runOnUiThread(() -> {
                            result.a("THUMBNAIL_NOT_FOUND", "The thumbnail is not available and could not be generated: " + videoPath, null);
                        });
                    }
                } else {
                    activity.runOnUiThread(() -> {
                        result.a("FILE_NOT_FOUND", "The file no longer exists: " + videoPath, null);
                    });
                }
            }
        }).start();
    }

    /**
     * Replies null for a null path, otherwise true or false from the path text alone; the file is
     * never opened.
     */
    private void isGif(String videoPath, k_2.d result) {
        Boolean retorno;

        if (videoPath == null) {
            retorno = null;
        } else {
            // Both tests run on the lowercased path, e.g. "/x/Clip.GIF" is true, and so is any
            // path containing the folder text "whatsapp animated gifs", whatever its extension.
            boolean seraGif = videoPath.toLowerCase().endsWith(".gif")
                    ||
                    videoPath.toLowerCase().contains("whatsapp animated gifs");
            if (seraGif) {
                Log.d("video_picker", "IS GIF: " + videoPath);
            }
            retorno = seraGif;
        }

        result.a(retorno);
    }

    /**
     * Hashes on a new thread; every reply, the hex digest or an error, is posted back through
     * runOnUiThread.
     */
    private void computeFileSha1(String filePath, k_2.d result) {

        File file = new File(filePath);
        new Thread(() -> {
            try {
                String fileSha1 = HashUtils.sha1Hex(file);
                activity.runOnUiThread(() -> {
                    result.a(fileSha1);
                });
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it is caught first to
                // reply FILE_NOT_FOUND rather than SHA1_ERROR.
                activity.runOnUiThread(() -> result.a("FILE_NOT_FOUND", e.getMessage(), e));
            } catch (IOException | NoSuchAlgorithmException e) {
                activity.runOnUiThread(() -> result.a("SHA1_ERROR", e.getMessage(), e));
            }
        }).start();
    }

    /**
     * Replies with the duration tag parsed as a long, a null reply when the file has no such tag,
     * or FILE_NOT_FOUND when the file does not exist.
     */
    private void getVideoDuration(String filePath, k_2.d result) throws IOException {
        File file = new File(filePath);

        if (file.exists()) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getAbsolutePath());
                String metadata = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                if (metadata == null) {
                    Log.w("video_picker", "Duration metadata is null: " + filePath);
                    result.a(null);
                } else {
                    // The duration tag is in milliseconds, e.g. "12345" replies 12345.
                    result.a(Long.parseLong(metadata));
                }
            } finally {
                retriever.release();
            }
        } else {
            Log.e("video_picker", ".mp4 file doesn´t exist.");
            result.a("FILE_NOT_FOUND", filePath, null);
        }
    }

    /**
     * Dispatches on the method name; each case reads its arguments by key and calls one helper,
     * which does the replying.
     */
    @Override
    public void a(
            j.b.c.a.j_2 call,
            k_2.d result
    ) throws IOException {
        String assetIdentifierOnDevice;
        String videoFileSha1;
        String deviceUuid;

        String method = call.a;
        Log.d("video_picker", "Attempt to run method: " + method);

        switch (method) {

            case "getVideoThumbnail":
                String assetId = call.a("assetIdentifier");
                getVideoThumbnail(assetId, result);
                break;

            case "listAllVideosInDevice":
                listAllVideosInDevice(result);
                break;

            case "uploadVideoFile":

                String uri = call.a("uri");
                int uploadRequestId = call.a("uploadRequestId");
                deviceUuid = call.a("deviceUuid");
                assetIdentifierOnDevice = call.a("assetIdentifierOnDevice");
                videoFileSha1 = call.a("videoFileSha1");
                int bestCodec = call.a("encodingFormat");
                String videoUuid = call.a("videoSegmentUuid");
                // The dispatcher always passes false, so skipFileUpload is always false for
                // uploads started from here.
                boolean resendUpload = false;
                int videoId = call.a("videoId");
                boolean videoMakePublic = call.a("makePublic");
                double videoStart = call.a("videoStart");
                double videoEnd = call.a("videoEnd");

                uploadVideoFile(
                        uri,
                        uploadRequestId,
                        deviceUuid,
                        assetIdentifierOnDevice,
                        videoFileSha1,
                        bestCodec,
                        videoUuid,
                        resendUpload,
                        videoId,
                        videoMakePublic,
                        videoStart,
                        videoEnd,
                        result);

                break;

            case "downloadVideoFile":
                String downloadUri = call.a("uri");
                deviceUuid = call.a("deviceUuid");
                // These locals are declared in the getVideoThumbnail and uploadVideoFile cases;
                // Java scopes them to the whole switch, and each is assigned here before it is
                // read.
                assetId = call.a("assetIdentifier");
                assetIdentifierOnDevice = call.a("assetIdentifierOnDevice");
                videoId = call.a("videoId");
                videoMakePublic = call.a("makePublic");
                videoStart = call.a("videoStart");
                videoEnd = call.a("videoEnd");

                downloadVideoFile(
                        downloadUri,
                        deviceUuid,
                        assetId,
                        assetIdentifierOnDevice,
                        videoId,
                        videoMakePublic,
                        videoStart,
                        videoEnd,
                        result
                );
                break;

            case "bestSupportedVideoCodec":
                replyBestSupportedVideoCodec(result);
                break;

            case "checkPermission":
                String permission = call.a("permission");
                // Answered right away on this thread with the check result, unlike
                // requestPermission, which answers from the callback.
                result.a(hasPermission(permission));
                break;

            case "requestPermission":
                permission = call.a("permission");
                // The reply is stored before the request goes out, so it is in place when
                // onRequestPermissionsResult runs.
                pendingPermissionResult = result;
                requestPermission(permission);
                break;

            case "sha1OfFile":
                String filePath = call.a("filePath");
                computeFileSha1(filePath, result);
                break;

            case "getUserDataFromVideoAsset":
                String videoPath = call.a("assetIdentifier");
                readVideoMetadata(videoPath, result);
                break;

            case "isGif":
                videoPath = call.a("assetIdentifier");
                isGif(videoPath, result);
                break;

            case "videoDuration":
                videoPath = call.a("assetIdentifier");
                getVideoDuration(videoPath, result);
                break;

            case "getLocationMetadata":
                String videoPathMetadata = call.a("assetIdentifier");
                getLocationMetadata(videoPathMetadata, result);
                break;

            // Any method name not matched above is answered with a no-argument call on the reply.
            default:
                result.a();
        }
    }

    /**
     * Turns the permission outcome into a status number for the stored reply: 0 when nothing
     * usable came back, 2 when a rationale should be shown, 3 when granted, 4 otherwise.
     */
    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first permission is looked at, because requestPermission always asks for
        // exactly one. An interrupted request comes back with empty arrays, and gives status 0.
        String permission = permissions.length > 0 ? permissions[0] : null;

        /* Convert to Dart status RESULT */
        int status = 0 ;
        if (requestCode == 0 && grantResults.length > 0 ) {
            // Tested before the grant state, so a permission the user may still be asked for again
            // reports 2.
            boolean rationale = androidx.core.app.a.a(activity, permission);
            if (rationale) {
                // denied, but the user may still be asked again
                status = 2;
            } else {

                // Reached only when no rationale is due, so a permission that is still not granted
                // is reported as 4.
                if (g.c.b.a.a(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                    status = 3;
                } else {
                    //set to never ask again
                    Log.e("SimplePermission","set to never ask again" +
                            permission);
                    status = 4;
                }
            }
        }
        Log.d("SimplePermission","Requesting permission status : " + status);

        // The field is cleared before answering, so a later callback with no request pending finds
        // null and sends no second reply.
        k_2.d pendingResult = pendingPermissionResult;
        pendingPermissionResult = null;
        if (pendingResult != null) {
            pendingResult.a(status);
        }

        // Returns true only for a granted permission, status 3.
        return status == 3;
    }

}
