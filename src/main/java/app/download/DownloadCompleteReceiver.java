/*
 * Reacts to download-complete broadcasts for one download id given at construction. When that
 * download succeeded, it finds the downloaded file in the app's external files directory by name
 * prefix and copies it into the database directory as trainDb_temp.db. It then deletes the source
 * and publishes a signal through SignalNotifier.
 */
package app.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import app.event.SignalNotifier;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadCompleteReceiver extends BroadcastReceiver {
    public Long downloadId;
    public String fileName;

    public DownloadCompleteReceiver(Long downloadId, String fileName) {
        this.downloadId = downloadId;
        this.fileName = fileName;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DownloadManager.Query query = new DownloadManager.Query();
        // A missing extra reads as 0; the cursor is filtered on this id, so the status read below
        // belongs to the broadcast's download.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

        query.setFilterById(id);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                // Broadcasts for any other download are ignored; the Long field is unboxed for
                // this comparison.
                if (this.downloadId == downloadId) {
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        downloadManager.getUriForDownloadedFile(downloadId);
                        String databaseName = "trainDb";
                        File tempFile = context.getDatabasePath(databaseName + "_temp.db");
                        // Any earlier temp copy is removed first, so the exists() check below
                        // depends only on whether this delete succeeded.
                        tempFile.delete();
                        File sourceFile = null;
                        File externalFilesDir = context.getExternalFilesDir(null);
                        if (externalFilesDir != null) {
                            for (File file : externalFilesDir.listFiles()) {
                                // Matches on the part of fileName before its first dot, so
                                // fileName must contain a dot or substring throws. When several
                                // files match, the last one listed wins.
                                if (file.getName().contains(fileName.substring(0, fileName.indexOf(".")))) {
                                    file.getAbsolutePath();
                                    sourceFile = file;
                                }
                            }
                        }
                        if (sourceFile != null && !tempFile.exists()) {

                            // Creates the database directory if needed so FileOutputStream can
                            // create the file.
                            if (tempFile.getParentFile() != null)
                                tempFile.getParentFile().mkdirs();
                            try {
                                InputStream is = new FileInputStream(sourceFile);
                                OutputStream os = new FileOutputStream(tempFile);
                                byte[] buffer = new byte[1024];
                                int length;
                                // Copies in 1024-byte chunks; read returns -1 at end of stream,
                                // which ends the loop.
                                while ((length = is.read(buffer, 0, 1024)) > 0) {
                                    os.write(buffer, 0, length);
                                }
                                os.flush();
                                os.close();
                                is.close();
                                // The downloaded source is removed only after the whole copy
                                // finished without an IOException.
                                sourceFile.delete();
                            } catch (IOException e) {
                                e.printStackTrace();
                                // A partial copy must not replace the database at the next start.
                                tempFile.delete();
                            }
                        }
                        // Published whenever the matching download succeeded, even when no source
                        // file was found or the copy failed.
                        SignalNotifier.instance.publish(67422);
                    }
                }
            }
        }
        cursor.close();
    }
}
