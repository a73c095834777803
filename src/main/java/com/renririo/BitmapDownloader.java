/*
 * Downloads an image over HTTP and decodes it into a Bitmap, with retries and an overall deadline.
 * Download hands the work to a single background thread and waits up to DownloadTimeoutMs.
 * downloadWithRetry calls DownloadBitmap up to MaxRetryCount times, with short sleeps between
 * attempts. DownloadBitmap fetches the bytes, decodes them and closes the stream. Failures reach
 * the caller as a null result from Download rather than as an exception. The public timeout and
 * retry fields are read at call time, so callers set them before calling Download.
 */
package com.renririo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.leanplum.internal.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class BitmapDownloader {
    // MaxRetryCount:  up to (MaxRetryCount - 1) retries after first fail
    public int MaxRetryCount = 3;

    /**
     * Overall limit in milliseconds for one Download call, covering all attempts and waits; the
     * connection and read limits below apply per attempt.
     */
    public long DownloadTimeoutMs = 6000;
    public int ConnectionTimeoutMs = 3000;
    public int ReadTimeoutMs = 5000;

    /**
     * One thread serves every Download call on this instance, so concurrent calls queue, and time
     * spent queued counts against each caller's DownloadTimeoutMs.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public Bitmap Download(String url) {
        final Future<Bitmap> future = executor.submit(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                return downloadWithRetry(url);
            }
        });

        try {
            // The deadline covers all attempts together. With the defaults, each of 3 attempts may
            // spend up to 3000 ms connecting and 5000 ms per read, which can exceed 6000 ms, and
            // the caller then gets null.
            return future.get(DownloadTimeoutMs, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            // cancel(true) interrupts the worker; downloadWithRetry notices the interrupt during
            // its sleep between attempts and stops retrying.
            future.cancel(true);
            Log.e(String.format("Timeout downloading image:%s after %dms", url, DownloadTimeoutMs));
            return null;
        } catch (Exception e) {
            future.cancel(true);
            Log.e("Error downloading image", e.getMessage());
            return null;
        }
    }

    private Bitmap downloadWithRetry(String url) {
        Bitmap rv = null;
        // Attempts are numbered from 1, so MaxRetryCount of 3 means at most 3 downloads and 2
        // waits, and 0 or less means no attempt and a null result.
        for (int i = 1; i <= MaxRetryCount; i++) {
            if (i != 1) {
                Log.i(String.format("Retry %d download image:%s", i, url));
            }

            rv = DownloadBitmap(url);
            if (rv != null) {
                // Success
                break;
            }
            else {
                // Empty image - download error

                if (i < MaxRetryCount) {
                    // No wait follows the final attempt, so a last failure returns at once.
                    try {
                        // CalcTimeout's value goes straight to Thread.sleep, which takes
                        // milliseconds, so waits are 1, 2, then 3 ms for every later attempt.
                        int timeout = CalcTimeout(i);
                        Log.i(String.format("Wait %s", timeout));

                        Thread.sleep(timeout);
                    } catch (InterruptedException e) {
                        // Download cancelled the task after its timeout: stop retrying.
                        Log.e("Error retry delay", e.getMessage());
                        return rv;
                    }
                }
            }
        }

        return rv;
    }

    private Bitmap DownloadBitmap(String url) {
        InputStream inputStream = null;
        try {
            URL urlObject = new URL(url);
            // The cast means a non-HTTP(S) URL throws, and an HTTP error status makes
            // getInputStream throw; both end in the catch below as a null result that triggers a
            // retry.
            HttpURLConnection connection = (HttpURLConnection) urlObject.openConnection();
            connection.setConnectTimeout(ConnectionTimeoutMs);
            connection.setReadTimeout(ReadTimeoutMs);

            inputStream = connection.getInputStream();

            if(inputStream != null) {
                byte[] bytes = ReadByteArray(inputStream);

                Log.e(String.format("Successfully download image %s with size: %s", url, bytes.length));
                // decodeByteArray returns null for bytes it cannot decode, such as an empty body
                // or an HTML error page, which also makes the caller retry.
                Bitmap rv = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                return rv;
            }
            else {
                // No stream returned by the connection
                Log.d(String.format("Empty inputStream when loading image (maybe bad image url): %s", url));
                return null;
            }
        } catch(Exception e) {
            // Network error or connection/read timeout
            Log.e(String.format("Error loading image:%s with error:%s and message:%s", url, e.getClass().getName(), e.getMessage()));
            return null;
        }
        finally {
            // Runs on every path, including the early returns, so the response stream is closed
            // whether the attempt succeeded or not.
            CloseStream(inputStream);
        }
    }

    private void CloseStream(InputStream inputStream) {
        try {
            if(inputStream != null) inputStream.close();
        } catch (IOException e) {
            Log.e("Error close input stream:", e.getMessage());
        }
        catch (Exception e) {
            Log.e("Generic error close input stream:", e.getMessage());
        }
    }

    /**
     * Reads the whole body into memory in 1024-byte chunks until read returns -1 at end of stream.
     */
    private byte[] ReadByteArray(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        outputStream.flush();
        byte[] bytes = outputStream.toByteArray();
        return bytes;
    }

    /**
     * Maps the attempt number to a wait: below 1 gives 0, 1 gives 1, 2 gives 2, and anything from
     * 3 up gives 3.
     */
    private int CalcTimeout(int i) {
        if(i < 1) {
            return 0;
        }

        return Math.min(i, 3);
    }
}
