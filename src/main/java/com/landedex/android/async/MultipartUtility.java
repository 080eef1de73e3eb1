/*
 * Builds a multipart/form-data POST by writing parts to the connection's output stream in call
 * order. The constructor opens the connection and stream, addFormField and addFilePart each write
 * one boundary-framed part, and finish writes the closing boundary, checks the status and returns
 * the body. finish must come last and only once, because it closes the stream. Every call blocks,
 * so none may run on the main thread.
 */
package com.landedex.android.async;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A multipart/form-data POST over HttpURLConnection: form fields and files, then finish() for the reply.
 */
public class MultipartUtility {
    private static final String LINE = "\r\n";
    /**
     * nanoTime gives each instance its own boundary. No field value or file may contain this text,
     * since the server splits the body on it.
     */
    private final String boundary = "----landedex" + System.nanoTime();
    private final String charset;
    private final HttpURLConnection connection;
    private final OutputStream out;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        connection = (HttpURLConnection) new URL(requestURL).openConnection();
        // On HttpURLConnection, enabling output turns the default GET into a POST.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Opening the output stream connects, so every request header has to be set before this
        // line.
        out = connection.getOutputStream();
    }

    private void write(String text) throws IOException {
        out.write(text.getBytes(charset));
    }

    public void addFormField(String name, String value) throws IOException {
        // Layout: dashes and boundary, the disposition header, a blank line, the value, then CRLF.
        // The name is placed inside quotes as given, so it must contain no quote.
        write("--" + boundary + LINE + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE + LINE + value + LINE);
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        try (InputStream in = new FileInputStream(uploadFile)) {
            write("--" + boundary + LINE + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\""
                    + uploadFile.getName() + "\"" + LINE + "Content-Type: application/octet-stream" + LINE + LINE);
            byte[] buffer = new byte[4096];
            // Copies the file in 4096-byte chunks until read returns -1; try-with-resources closes
            // the file even if a write fails.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // This CRLF ends the file bytes before the next boundary.
            write(LINE);
        }
    }

    /** Ends the request and returns the reply body; throws unless the server answers HTTP 200. */
    public String finish() throws IOException {
        // Two trailing dashes after the boundary mark the last part.
        write("--" + boundary + "--" + LINE);
        out.close();
        // getResponseCode sends the request if needed and waits for the status line.
        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            throw new IOException("Server returned HTTP " + status);
        }
        StringBuilder reply = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // readLine strips line breaks, so a multi-line reply comes back joined without
                // them.
                reply.append(line);
            }
        } finally {
            // Runs even if reading fails, so the connection is released on that path too.
            connection.disconnect();
        }
        return reply.toString();
    }
}
