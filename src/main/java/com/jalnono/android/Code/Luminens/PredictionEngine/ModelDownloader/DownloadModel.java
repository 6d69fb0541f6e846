/*
 * Downloads a model bundle in the background as an AsyncTask. It first fetches a JSON config
 * checked against a given MD5, then the model files the config names for the type, then the vocab
 * file, each checked against the MD5 listed in the config. Every file is written to a temp file in
 * the model directory and renamed into place only after its hash matches. The result reaches
 * onPostExecute on the main thread, which records the version on success, sends telemetry and
 * calls the listener.
 */
package com.jalnono.android.Code.Luminens.PredictionEngine.ModelDownloader;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.api.client.util.IOUtils;
import com.google.gson.JsonObject;
import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Firebase.BundleHelper;
import com.jalnono.android.Code.Firebase.TelemetryEngine;
import com.jalnono.android.Code.Luminens.PredictionEngine.PredictionEngineHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.MessageDigest;

public class DownloadModel extends AsyncTask<Context, Void, Boolean> {
    private final DownloadModelOption mOption;
    private final DownloadModelListener mListener;

    public DownloadModel(DownloadModelOption option, DownloadModelListener listener) {
        mOption = option;
        mListener = listener;
    }

    @Override
    protected Boolean doInBackground(Context... contexts) {
        // Only the first Context is used, so execute must be given at least one.
        return downloadConfig(contexts[0]);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Runs with doInBackground's result. setModelVersion is called only when every file
        // downloaded and matched its hash.
        Bundle bundle = BundleHelper.getInstance().GetDeviceBundle();
        bundle.putString("Type", mOption.getType().toString());
        bundle.putString("Version", mOption.getVersion());
        if(success){
            PredictionEngineHelper.getInstance().setModelVersion(mOption.getType(), mOption.getVersion());
            TelemetryEngine.GetInstance().Send_Event("ModelDownloader_Success", bundle);
        }else {
            TelemetryEngine.GetInstance().Send_Event("ModelDownloader_Failure", bundle);
        }
        // the listener can be null
        if(mListener != null)
            mListener.callback(mOption, success);
        super.onPostExecute(success);
    }

    private boolean downloadFile(Context context, String fileToDownloadUrl, String expectedHash){
        // The local file name is the last path segment of the URL; for example, ".../3/vocab.txt"
        // gives "vocab.txt".
        String[] parts = fileToDownloadUrl.split("/");
        String fileToDownload = parts[parts.length - 1];

        Bundle bundle = BundleHelper.getInstance().GetDeviceBundle();
        bundle.putString("URL", fileToDownloadUrl);
        bundle.putString("File", fileToDownload);
        File tempFile = null;
        try {
            File directory = new File(PredictionEngineHelper.getInstance().getModelPath(context));
            File file = new File(directory, fileToDownload);
            // Resolves the target canonically and requires its parent to be the model directory
            // itself. A name such as ".." resolves elsewhere and is rejected with an IOException.
            File parent = file.getCanonicalFile().getParentFile();
            if (parent == null || !parent.equals(directory.getCanonicalFile())) {
                throw new IOException("Invalid file name: " + fileToDownload);
            }

            // The temp file is created in the target directory so that renameTo stays within one
            // directory. This way a partly written download never appears under the real name.
            tempFile = File.createTempFile("download", null, directory);

            InputStream inputStream = new URL(fileToDownloadUrl).openStream();
            OutputStream outputStream = new FileOutputStream(tempFile);
            IOUtils.copy(inputStream, outputStream);
            outputStream.flush();
            outputStream.close();
            inputStream.close();

            // The file is only moved into place once the hash matches
            String downloadedFileHash = getMD5Hash(tempFile);
            // A null expected hash skips the check. The comparison ignores case because getMD5Hash
            // emits lowercase hex. If hashing failed and returned null while a hash is expected,
            // equalsIgnoreCase(null) is false and the file is rejected.
            if(expectedHash != null && !expectedHash.equalsIgnoreCase(downloadedFileHash)){
                tempFile.delete();
                bundle.putString("MD5", downloadedFileHash);
                TelemetryEngine.GetInstance().Send_Event("ModelDownloader_FileDownload_Failure", bundle);
                return false;
            }
            if (!tempFile.renameTo(file)) {
                throw new IOException("Unable to move downloaded file: " + fileToDownload);
            }
            TelemetryEngine.GetInstance().Send_Event("ModelDownloader_FileDownload_Success", bundle);
            return true;
        } catch (Exception e) {
            if (tempFile != null) {
                tempFile.delete();
            }
            LoggingHelper.LogError("Error", e, true);
            bundle.putString("Error", "Exception-check-nonfatal-crashlog");
            TelemetryEngine.GetInstance().Send_Event("ModelDownloader_FileDownload_Failure", bundle);
        }
        return false;
    }

    private boolean downloadConfig(Context applicationContext) {
        // The config must download and pass its hash first, because the model and vocab file names
        // and their MD5 values are read from it.
        if(downloadFile(applicationContext, mOption.getConfigUrl(), mOption.getConfigHash())){
            // The config path is the model directory string joined directly to the config file
            // name, with no separator added.
            JsonObject config = PredictionEngineHelper.getInstance().getConfig(PredictionEngineHelper.getInstance().getModelPath(applicationContext) + mOption.getConfig());
            if(config == null)
                return false;

            // Classification needs one model, from the "tflite" entry. Ner needs two,
            // "bert_tflite" then "recog_tflite". The first failed file ends the task with false.
            if(mOption.getType().equals(DownloadModelType.Classification)){
                JsonObject fileDetails = config.getAsJsonObject("tflite");
                String fileName = fileDetails.get("file").getAsString();
                String expectedModelHash = fileDetails.get("MD5").getAsString();
                if(!downloadFile(applicationContext, mOption.getURL(fileName), expectedModelHash))
                    return false;
            }else if(mOption.getType().equals(DownloadModelType.Ner)){
                JsonObject fileDetails = config.getAsJsonObject("bert_tflite");
                String fileName = fileDetails.get("file").getAsString();
                String expectedModelHash = fileDetails.get("MD5").getAsString();
                if(!downloadFile(applicationContext, mOption.getURL(fileName), expectedModelHash))
                    return false;

                fileDetails = config.getAsJsonObject("recog_tflite");
                fileName = fileDetails.get("file").getAsString();
                expectedModelHash = fileDetails.get("MD5").getAsString();
                if(!downloadFile(applicationContext, mOption.getURL(fileName), expectedModelHash))
                    return false;
            }

            // Both types finish with the vocab file, and its download result becomes the task's
            // overall result.
            JsonObject fileDetails = config.getAsJsonObject("vocab");
            String fileName = fileDetails.get("file").getAsString();
            String expectedModelHash = fileDetails.get("MD5").getAsString();
            return downloadFile(applicationContext, mOption.getURL(fileName), expectedModelHash);
        }
        return false;
    }

    /**
     * Streams the file through MD5 in 32 KB chunks. read returns -1 at end of file, which ends the
     * loop. Any exception yields null.
     */
    private String getMD5Hash(File file){
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[32768];
            int read;
            do {
                read = fileInputStream.read(buffer, 0, buffer.length);
                if (read > 0)
                    digest.update(buffer, 0, read);
            } while (read > 0);
            byte[] md5sum = digest.digest();
            return ByteArraytoHexString(md5sum);
        }catch (Exception ex){
            return null;
        }
    }

    private String ByteArraytoHexString(byte[] bytes){
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < bytes.length; ++i) {
            // Masking with 0xFF maps the signed byte to 0..255, so a byte of -1 gives "ff" rather
            // than a sign-extended value. One-digit values get a leading zero, so 10 becomes "0a",
            // and the 16-byte digest becomes 32 chars.
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                stringBuilder.append('0');
            }
            stringBuilder.append(hex);
        }
        return stringBuilder.toString();
    }

}
