package com.jalnono.android.Code.Common.Worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.jalnono.android.Code.Common.ImportExportHelper;

/**
 * Backs up to Drive when auto backup is on and its interval has passed (verifyAutoBackup checks
 * both).
 */
public class AutoBackupWorker extends Worker {

    public AutoBackupWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        ImportExportHelper.GetInstance().verifyAutoBackup(getApplicationContext());
        return Result.success();
    }
}
