// Stand-in for Firebase Performance's FirebasePerfUrlConnection (firebase-perf is not served
// here): no monitoring, the connection is handed back as is.
package com.google.firebase.perf.network;

import java.io.IOException;

/**
 * Lacks the library's openStream and getContent.
 */
public class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) throws IOException {
        return connection;
    }
}
