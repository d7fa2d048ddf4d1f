/*
 * OkHttp request body that streams a file in 2048-byte chunks and reports upload progress on the
 * Android main thread. Before writing each chunk, writeTo posts a progress percentage. Afterwards
 * it always posts a completion marker, which the notifier turns into onComplete.
 */
package com.calbevo.upload;

import android.os.Handler;
import android.os.Looper;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUploadBody extends RequestBody {

    private File file;
    private UploadProgressListener listener;

    public FileUploadBody(File f, UploadProgressListener listener) {
        file = f;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public MediaType contentType() {
        // The media type is application/json whatever the file holds.
        return MediaType.get("application/json");
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Progress is posted before the chunk just read is counted, so it reports the bytes
        // already written. For a 5000-byte file the reports are 0, 40 and 81 percent, and no 100
        // percent report follows.
        long totalBytes = file.length();
        byte[] buffer = new byte[2048];
        FileInputStream fileStream = new FileInputStream(file);
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            long uploadedBytes = 0;
            int read;
            while ((read = fileStream.read(buffer)) != -1) {
                handler.post(new UploadProgressNotifier(uploadedBytes, totalBytes));
                uploadedBytes += read;
                sink.write(buffer, 0, read);
            }
        } finally {
            fileStream.close();
            // The completion marker is posted from finally, so onComplete runs even when reading
            // or writing throws.
            handler.post(new UploadProgressNotifier(-1, -1));
        }
    }

    public interface UploadProgressListener {
        void onProgress(int percentage);

        void onComplete();
    }

    private class UploadProgressNotifier implements Runnable {
        private long bytesWritten, totalBytes;

        public UploadProgressNotifier(long bytesWritten, long totalBytes) {
            this.bytesWritten = bytesWritten;
            this.totalBytes = totalBytes;
        }

        @Override
        public void run() {
            // -1/-1 marks the end of the upload
            if (bytesWritten == -1 && totalBytes == -1) {
                listener.onComplete();
            } else {
                // Guards the division when totalBytes is 0, in which case no progress is reported.
                if (totalBytes != 0) {
                    listener.onProgress((int) ((bytesWritten * 100) / totalBytes));
                }
            }
        }
    }
}
