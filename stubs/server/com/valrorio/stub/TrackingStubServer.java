/*
 * start must run before any call, since it loads the shared StubTags and starts the
 * single-threaded timer whose steps reach every open TrackAssets stream through a listener. Each
 * stream keeps its own set of the tags it has reported, and its listener is removed when the
 * client cancels.
 */
package com.valrorio.stub;

import com.valrorio.meridian.grpccode.TrackingGrpc;
import com.valrorio.meridian.grpccode.trackProto;

import io.grpc.Metadata;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.grpc.ServerInterceptors;
import io.grpc.Status;
import io.grpc.TlsServerCredentials;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.ServerCallStreamObserver;
import io.grpc.stub.StreamObserver;

import org.json.JSONException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Stub of the tracking service "track.Tracking" (stubs/server), built on the app's own
 * grpccode.TrackingGrpc server base: gRPC over TLS (the HTTP stub's certificate,
 * stubs/data/stub-keystore.p12) on the loopback address at the port TagStream connects to, 50051.
 * Callers need the authorization metadata of a signed-in user of the HTTP stub ("Token <t>").
 * GetAllAssets answers the tags of a location, or of one floor, from StubTags; TrackAssets streams,
 * at each step of the tags, an UPDATE for each subscribed tag that moved and a DELETE for each tag
 * that no longer matches its subscriptions (left the floor or zone).
 */
public class TrackingStubServer extends TrackingGrpc.TrackingImplBase {

    public static final int PORT = 50051;

    private static final Metadata.Key<String> AUTHORIZATION = Metadata.Key.of("authorization", Metadata.ASCII_STRING_MARSHALLER);

    private final StubServer http;
    private StubTags tags;

    public TrackingStubServer(StubServer http) {
        this.http = http;
    }

    public void start() throws IOException {
        try {
            tags = StubTags.get(http);
        } catch (JSONException e) {
            throw new IOException("Cannot load stubs/data/tags.json", e);
        }
        ServerInterceptor signedIn = new ServerInterceptor() {
            @Override
            public <Q, A> ServerCall.Listener<Q> interceptCall(ServerCall<Q, A> call, Metadata headers, ServerCallHandler<Q, A> next) {
                if (http.signedInUser(headers.get(AUTHORIZATION)) == null) {
                    call.close(Status.UNAUTHENTICATED.withDescription("not signed in"), new Metadata());
                    return new ServerCall.Listener<Q>() {
                    };
                }
                return next.startCall(call, headers);
            }
        };
        NettyServerBuilder.forAddress(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT),
                        TlsServerCredentials.newBuilder().keyManager(http.keyManagers()).build())
                .addService(ServerInterceptors.intercept(this, signedIn))
                .build()
                .start();
        Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(tags::step, tags.stepMillis, tags.stepMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    public void getAllAssets(trackProto.AllAssetRequest request, StreamObserver<trackProto.AssetUpdateList> responseObserver) {
        trackProto.AssetUpdateList.Builder list = trackProto.AssetUpdateList.newBuilder();
        for (StubTags.Tag tag : tags.onMap(request.getLocationId(), request.getFloorId())) {
            list.addAssetUpdates(tags.update(tag, trackProto.AssetUpdate.EventType.UPDATE));
        }
        responseObserver.onNext(list.build());
        responseObserver.onCompleted();
    }

    @Override
    public void trackAssets(trackProto.AssetRequestList request, StreamObserver<trackProto.AssetUpdateList> responseObserver) {
        // The tags each stream has been told about, so that one leaving its subscriptions is deleted.
        Set<StubTags.Tag> matching = new HashSet<>();
        for (StubTags.Tag tag : tags.tags) {
            if (matches(request, tag)) {
                matching.add(tag);
            }
        }
        ServerCallStreamObserver<trackProto.AssetUpdateList> stream = (ServerCallStreamObserver<trackProto.AssetUpdateList>) responseObserver;
        Consumer<List<StubTags.Tag>> onStep = new Consumer<List<StubTags.Tag>>() {
            @Override
            public void accept(List<StubTags.Tag> moved) {
                trackProto.AssetUpdateList.Builder list = trackProto.AssetUpdateList.newBuilder();
                for (StubTags.Tag tag : moved) {
                    if (matches(request, tag)) {
                        matching.add(tag);
                        list.addAssetUpdates(tags.update(tag, trackProto.AssetUpdate.EventType.UPDATE));
                    } else if (matching.remove(tag)) {
                        list.addAssetUpdates(tags.update(tag, trackProto.AssetUpdate.EventType.DELETE));
                    }
                }
                if (list.getAssetUpdatesCount() > 0 && !stream.isCancelled()) {
                    stream.onNext(list.build());
                }
            }
        };
        stream.setOnCancelHandler(() -> tags.removeListener(onStep));
        tags.addListener(onStep);
    }

    private boolean matches(trackProto.AssetRequestList request, StubTags.Tag tag) {
        for (trackProto.AssetRequest each : request.getAssetRequestsList()) {
            if (tags.matches(each, tag)) {
                return true;
            }
        }
        return false;
    }
}
