/*
 * Copies the body of an HTTP GET response into a file. It uses HttpURLConnection and an 8 KB
 * buffer. The connection is disconnected in every case, whether the copy succeeds or fails.
 */
package com.valrorio.appviewer.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file. It blocks, so it runs off the main thread.
 */
public final class FileDownloader {

    private FileDownloader() {}

    /** Writes what the URL answers into dest; an answer other than 200 is an IOException. */
    public static void download(String url, File dest, Context context) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // getResponseCode is checked before dest is opened. Any code other than 200, even a
            // 204 or a 404, throws before the file is created or truncated.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            // try-with-resources closes both streams even if the copy fails. A failure partway
            // through leaves a partial file in dest.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(dest)) {
                byte[] buffer = new byte[8192];
                int read;
                // read returns -1 at end of stream. Only the count actually read is written, so
                // the last, shorter chunk is not padded.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        } finally {
            // This runs after both success and failure, including the non-200 case.
            connection.disconnect();
        }
    }
}
