// Stand-in for Firebase Performance's FirebasePerfOkHttpClient (firebase-perf is not served
// here): no monitoring, the call is executed as is.
package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Lacks the library's enqueue(Call, Callback).
 */
public class FirebasePerfOkHttpClient {

    private FirebasePerfOkHttpClient() {
    }

    public static Response execute(Call call) throws IOException {
        return call.execute();
    }
}
