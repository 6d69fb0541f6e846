/*
 * Wraps a Drive REST client so that each file operation runs on one private single-thread executor
 * and hands back a Play services Task instead of blocking the caller. A backup searches the app
 * data folder by name, then creates a new file if nothing matched or overwrites the first match,
 * and on success records the backup name, size and time through ImportExportHelper. A restore
 * searches for the fixed backup name, tells the intro activity whether one was found, and
 * downloads each match into memory before passing it to ImportExportHelper. The Context passed in
 * decides which activity callbacks, toasts or telemetry events follow.
 */
package com.jalnono.android.Code.Common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.jalnono.android.Activities.Common.Intro_UserActivity;
import com.jalnono.android.Activities.Settings.Data.BackUpData_Activity;
import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Firebase.BundleHelper;
import com.jalnono.android.Code.Firebase.TelemetryEngine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A utility for performing read/write operations on Drive files via the REST API.
 */

public class DriveServiceHelper {
        private static final String TAG = "DriveServiceHelper";
        /**
         * A single thread means the Drive requests queued through this instance run one at a time
         * in the order they were submitted.
         */
        private final Executor mExecutor = Executors.newSingleThreadExecutor();
        private final Drive mDriveService;

    /**
     * Creates an instance of {@link DriveServiceHelper}.
     *
     * @param driveService an instance of {@link Drive} to use as the drive service.
     */
    public DriveServiceHelper(Drive driveService) {
        mDriveService = driveService;
    }

    /**
     * Creates the backup file in the app data folder and returns its file ID.
     */
    public Task<String> createFile(File contentFile) {
        // The request runs off the calling thread; an exception, including the IOException below,
        // completes the returned Task unsuccessfully rather than reaching the caller directly.
        return Tasks.call(mExecutor, () -> {
            // The new file is always named jalnono_backup.txt and placed in appDataFolder, the
            // per-app hidden space that queryFiles and the restore lookup search.
            com.google.api.services.drive.model.File metadata = new com.google.api.services.drive.model.File()
                    .setName("jalnono_backup.txt").setParents(Collections.singletonList("appDataFolder"));

            // The local file is uploaded as-is with the application/json MIME type.
            FileContent mediaContent = new FileContent("application/json", contentFile);

            // setFields("id") limits the response to the new file's ID, which is all this method
            // returns.
            com.google.api.services.drive.model.File googleFile = mDriveService.files().create(metadata, mediaContent).setFields("id").execute();
            if (googleFile == null) {
                throw new IOException("Null result when requesting file creation.");
            }

            return googleFile.getId();
        });
    }

    /**
     * Overwrites a file and returns its file ID.
     */

    public Task<String> updateFile(com.google.api.services.drive.model.File file, java.io.File contentFile){
        // update is called with null metadata, so only new media content is sent for the existing
        // file's ID.
        return Tasks.call(mExecutor, new Callable<String>() {
            @Override
            public String call() throws Exception {

                FileContent mediaContent = new FileContent("application/json", contentFile);
                // File's new content.
                com.google.api.services.drive.model.File googleFile= mDriveService.files().update(file.getId(),null,mediaContent).setFields("id").execute();
                if (googleFile == null) {
                    throw new IOException("Null result when requesting file creation.");
                }
                return googleFile.getId();
            }
        });
    }

    /**
     * Fetches the size of a file and returns it in kilobytes.
     */
    public Task<Integer> getFileSize(String fileId){
        return Tasks.call(mExecutor, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Only the size field is requested from Drive.
                com.google.api.services.drive.model.File file = mDriveService.files().get(fileId).setFields("size").execute();
                file.getAppProperties();
                // Integer division truncates: 3,500 bytes gives 3 KB, and anything under 1,024
                // bytes gives 0.
                return (int) (file.getSize()/1024);
            }
        });
    }

    /**
     * Query drive files and returns its Metadata.
     */
    public Task<FileList> queryFiles(String filename){
        return Tasks.call(mExecutor, new Callable<FileList>() {
            @Override
            public FileList call() throws Exception {
                // Escape backslashes and quotes so the name can't alter the query.
                String escapedName = filename == null ? null
                        : filename.replace("\\", "\\\\").replace("'", "\\'");
                // The query matches the exact name within appDataFolder only; a null filename
                // becomes the literal name 'null' through string concatenation.
                FileList result = mDriveService.files().list()
                        .setQ("name='"+escapedName+"'")
                        .setSpaces("appDataFolder")
                        .execute();
                return result;
            }
        });
    }

    /**
     * Downloads the content of a file identified by {@code fileId} and returns the result
     * through a {@link OutputStream}.
     */
    public Task<OutputStream> downloadFile(String fileId) {
        return Tasks.call(mExecutor, new Callable<OutputStream>() {
            @Override
            public OutputStream call() throws Exception {
                // The whole file is buffered in memory, and this stream is what backupFound
                // receives.
                OutputStream outputStream = new ByteArrayOutputStream();
                mDriveService.files().get(fileId).executeMediaAndDownloadTo(outputStream);
                return outputStream;
            }
        });
    }

    /**
     * The lookup uses filename, but a newly created file is always named jalnono_backup.txt.
     */
    public void backup(Context context, String filename, java.io.File contentFile, int fileSizeKb){
        queryBackup(context, filename, contentFile, fileSizeKb);
    }

    public void restore(Context context){
        queryRestore(context);
    }

    /**
     * Any exception while reading the downloaded backup is reported to the activity as a missing
     * backup, so this path expects the context to be an Intro_UserActivity.
     */
    final void backupFound (Context context, OutputStream outputStream, boolean autobackup) {
        try{
            ImportExportHelper.GetInstance().ReadCloudBackupFile(context, outputStream, autobackup);
        }
        catch (Exception e){
            ((Intro_UserActivity)context).onBackupNotFound();
            e.printStackTrace();
        }

    }

    /**
     * A failed query or a list with no file of the fixed name ends in onBackupNotFound.
     */
    private void queryRestore (Context context) {

        LoggingHelper.d(TAG, "Querying for files.");
        queryFiles ("jalnono_backup.txt")
                .addOnSuccessListener(fileList -> {
                    boolean isBackupExists = false;
                    // Every file with the matching name triggers onBackupFound and its own
                    // download, so two matches lead to two restore attempts.
                    for (com.google.api.services.drive.model.File file : fileList.getFiles()) {
                        if (file.getName().equals("jalnono_backup.txt"))
                        {
                            isBackupExists = true;

                            ((Intro_UserActivity)context).onBackupFound();

                            // The download is started from a background thread; its success
                            // listener, registered without an executor, runs on the main thread.
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    downloadFile(file.getId())
                                            .addOnSuccessListener(outputStream -> backupFound (context, outputStream, false));
                                }
                            });
                        }
                    }

                    if(!isBackupExists){
                        ((Intro_UserActivity)context).onBackupNotFound();
                    }
                })
                .addOnFailureListener(exception -> {
                    LoggingHelper.LogError(TAG, "Unable to query files.", exception, true);
                    ((Intro_UserActivity)context).onBackupNotFound();
                });

    }

    /**
     * A BackUpData_Activity context marks a manual backup that shows toasts and calls back the
     * activity; any other context counts as automatic and reports telemetry instead.
     */
    private void queryBackup(Context context, String filename, java.io.File contentFile, int fileSizeKb) {
        boolean isAuto = true;
        if ( context instanceof BackUpData_Activity ) {
            isAuto = false;
            Toast.makeText(context, "Backup Started", Toast.LENGTH_SHORT).show();
        }

        // The listener lambdas need an effectively final copy of the flag.
        boolean finalIsAuto = isAuto;
        LoggingHelper.d(TAG, "Querying for files.");

        queryFiles (filename)
                .continueWithTask(task -> {
                    if (!task.isSuccessful()){
                        return null;
                    }
                    FileList fileList = task.getResult();
                    // An empty result creates a fresh file; otherwise only the first listed file
                    // is overwritten and any other matches stay as they are.
                    if (fileList.getFiles().size() == 0)
                    {
                        // no backup exists
                        return createFile(contentFile);
                    } else {
                        // overwrite current backup
                        return updateFile(fileList.getFiles().get(0),contentFile);
                    }
                })
                .addOnCompleteListener(task -> {
                    // Failure here covers a failed query as well as a failed create or update.
                    if (!task.isSuccessful()) {
                        Log.e(TAG, "Couldn't create file.");

                        if (!finalIsAuto) {
                            Toast.makeText(context, "Backup Failed", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        try {
                            // Records the fixed name jalnono_backup.txt, the size the caller
                            // passed in rather than the size on Drive, and the current time.
                            ImportExportHelper.GetInstance().SavePrefManagerValues(context, "jalnono_backup.txt", fileSizeKb, new Date());

                            if ( context instanceof BackUpData_Activity ) {
                                BackUpData_Activity act = (BackUpData_Activity) context;
                                act.callback();

                                Toast.makeText(context, "Backup Completed", Toast.LENGTH_SHORT).show();
                            }
                            else {
                                TelemetryEngine.GetInstance().Send_Event("Auto_Backup_complete", BundleHelper.getInstance().GetDeviceBundle());
                            }

                            LoggingHelper.d(TAG, "Backup Updated");
                        } catch (Exception exception) {

                            // The upload has already succeeded at this point, so errors while
                            // saving preferences or notifying are only logged.
                            LoggingHelper.LogError(TAG, exception);

                        }
                    }
                });
    }
}
