/*
 * Shared connection builder that opens only https URLs, instruments each connection for Firebase
 * performance monitoring and applies fixed timeouts.
 */
package app.http;

import android.net.Uri;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import net.openid.appauth.Preconditions;
import net.openid.appauth.connectivity.ConnectionBuilder;

public final class HttpUrlConnectionFactory implements ConnectionBuilder {
    /**
     * 15000 ms to connect.
     */
    private static final int CONNECT_TIMEOUT_MS =
            (int) TimeUnit.SECONDS.toMillis(15);
    /**
     * 10000 ms for each read.
     */
    private static final int READ_TIMEOUT_MS =
            (int) TimeUnit.SECONDS.toMillis(10);

    /**
     * The only instance, since the constructor is private.
     */
    public static final HttpUrlConnectionFactory INSTANCE =
            new HttpUrlConnectionFactory();

    private HttpUrlConnectionFactory() { }

    /**
     * Opens a new {@link HttpURLConnection} to the specified https URL, with connect and read
     * timeouts set and without following redirects.
     * @throws IOException if the connection cannot be created.
     */
    @Override
    public HttpURLConnection openConnection(Uri url) throws IOException {
        Preconditions.checkNotNull(url, "url must not be null");
        // Any other scheme, such as http, fails here before a connection is opened.
        Preconditions.checkArgument("https".equals(url.getScheme()), "only https connections are permitted");

        URL u = new URL(url.toString());
        // Wraps the plain connection for performance monitoring; the cast holds because an https
        // URL opens an HttpURLConnection subclass.
        HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(u.openConnection());
        conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
        conn.setReadTimeout(READ_TIMEOUT_MS);
        // Redirect responses go back to the caller instead of being followed.
        conn.setInstanceFollowRedirects(false);
        return conn;
    }
}
