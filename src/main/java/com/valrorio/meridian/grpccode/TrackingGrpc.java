/*
 * Defines the gRPC client and server plumbing for the track.Tracking service, which has a unary
 * GetAllAssets call and a server-streaming TrackAssets call, both answering with AssetUpdateList
 * messages. Lazily built, cached method descriptors are the shared core: the three client stub
 * kinds open calls through them, and bindService pairs them with MethodHandlers that route each
 * incoming call by numeric id to an AsyncService implementation. Clients start from newStub,
 * newBlockingStub or newFutureStub with a Channel. Servers extend TrackingImplBase, or pass any
 * AsyncService to bindService, and register the resulting definition. Messages are encoded with
 * the protobuf lite marshallers.
 */
package com.valrorio.meridian.grpccode;

import com.google.common.util.concurrent.ListenableFuture;
import io.grpc.BindableService;
import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.MethodDescriptor;
import io.grpc.ServerServiceDefinition;
import io.grpc.ServiceDescriptor;
import io.grpc.protobuf.lite.ProtoLiteUtils;
import io.grpc.stub.AbstractAsyncStub;
import io.grpc.stub.AbstractBlockingStub;
import io.grpc.stub.AbstractFutureStub;
import io.grpc.stub.AbstractStub;
import io.grpc.stub.ClientCalls;
import io.grpc.stub.ServerCalls;
import io.grpc.stub.StreamObserver;
import io.grpc.stub.annotations.GrpcGenerated;
import io.grpc.stub.annotations.RpcMethod;

import java.util.Iterator;

/**
 * Static holder for the descriptors, stub factories and binding code; the private constructor
 * below blocks instantiation.
 */
@GrpcGenerated
public final class TrackingGrpc {

    private TrackingGrpc() {}

    /**
     * Fully qualified proto service name; it prefixes every method's full name, so GetAllAssets
     * becomes track.Tracking/GetAllAssets on the wire.
     */
    public static final String SERVICE_NAME = "track.Tracking";

    // Static method descriptors that strictly reflect the proto.
    private static volatile MethodDescriptor<trackProto.AllAssetRequest,
            trackProto.AssetUpdateList> getGetAllAssetsMethod;

    /**
     * Returns the one shared descriptor for GetAllAssets, building it on first use. The volatile
     * field plus the second null check inside the lock mean concurrent first callers build it once
     * and every thread sees a fully built object. Copying the field into a local keeps the common
     * path to a single volatile read.
     */
    @RpcMethod(
            fullMethodName = SERVICE_NAME + '/' + "GetAllAssets",
            requestType = trackProto.AllAssetRequest.class,
            responseType = trackProto.AssetUpdateList.class,
            methodType = MethodDescriptor.MethodType.UNARY)
    public static MethodDescriptor<trackProto.AllAssetRequest,
            trackProto.AssetUpdateList> getGetAllAssetsMethod() {
        MethodDescriptor<trackProto.AllAssetRequest, trackProto.AssetUpdateList> getGetAllAssetsMethod;
        if ((getGetAllAssetsMethod = TrackingGrpc.getGetAllAssetsMethod) == null) {
            synchronized (TrackingGrpc.class) {
                if ((getGetAllAssetsMethod = TrackingGrpc.getGetAllAssetsMethod) == null) {
                    // The marshallers parse incoming bytes using the default instance as
                    // prototype; the type and full name set here match the RpcMethod annotation
                    // above.
                    TrackingGrpc.getGetAllAssetsMethod = getGetAllAssetsMethod =
                            MethodDescriptor.<trackProto.AllAssetRequest, trackProto.AssetUpdateList>newBuilder()
                                    .setType(MethodDescriptor.MethodType.UNARY)
                                    .setFullMethodName(MethodDescriptor.generateFullMethodName(SERVICE_NAME, "GetAllAssets"))
                                    .setSampledToLocalTracing(true)
                                    .setRequestMarshaller(ProtoLiteUtils.marshaller(
                                            trackProto.AllAssetRequest.getDefaultInstance()))
                                    .setResponseMarshaller(ProtoLiteUtils.marshaller(
                                            trackProto.AssetUpdateList.getDefaultInstance()))
                                    .build();
                }
            }
        }
        return getGetAllAssetsMethod;
    }

    /**
     * Cache for the TrackAssets descriptor; null until the getter below first runs.
     */
    private static volatile MethodDescriptor<trackProto.AssetRequestList,
            trackProto.AssetUpdateList> getTrackAssetsMethod;

    /**
     * Same lazy, lock-guarded construction for TrackAssets, which is server streaming: one
     * AssetRequestList in, a stream of AssetUpdateList messages out.
     */
    @RpcMethod(
            fullMethodName = SERVICE_NAME + '/' + "TrackAssets",
            requestType = trackProto.AssetRequestList.class,
            responseType = trackProto.AssetUpdateList.class,
            methodType = MethodDescriptor.MethodType.SERVER_STREAMING)
    public static MethodDescriptor<trackProto.AssetRequestList,
            trackProto.AssetUpdateList> getTrackAssetsMethod() {
        MethodDescriptor<trackProto.AssetRequestList, trackProto.AssetUpdateList> getTrackAssetsMethod;
        if ((getTrackAssetsMethod = TrackingGrpc.getTrackAssetsMethod) == null) {
            synchronized (TrackingGrpc.class) {
                if ((getTrackAssetsMethod = TrackingGrpc.getTrackAssetsMethod) == null) {
                    TrackingGrpc.getTrackAssetsMethod = getTrackAssetsMethod =
                            MethodDescriptor.<trackProto.AssetRequestList, trackProto.AssetUpdateList>newBuilder()
                                    .setType(MethodDescriptor.MethodType.SERVER_STREAMING)
                                    .setFullMethodName(MethodDescriptor.generateFullMethodName(SERVICE_NAME, "TrackAssets"))
                                    .setSampledToLocalTracing(true)
                                    .setRequestMarshaller(ProtoLiteUtils.marshaller(
                                            trackProto.AssetRequestList.getDefaultInstance()))
                                    .setResponseMarshaller(ProtoLiteUtils.marshaller(
                                            trackProto.AssetUpdateList.getDefaultInstance()))
                                    .build();
                }
            }
        }
        return getTrackAssetsMethod;
    }

    /** Creates a new async stub that supports all call types for the service */
    public static TrackingStub newStub(Channel channel) {
        // The factory is how the base class produces the stub; build below repeats the same
        // construction when a caller derives a stub with changed call options.
        return AbstractAsyncStub.newStub(
                new AbstractStub.StubFactory<TrackingStub>() {
                    @Override
                    public TrackingStub newStub(Channel channel, CallOptions callOptions) {
                        return new TrackingStub(channel, callOptions);
                    }
                }, channel);
    }

    /** Creates a new blocking-style stub that supports unary and streaming output calls on the service */
    public static TrackingBlockingStub newBlockingStub(
            Channel channel) {
        // Calls through this stub hold the calling thread until a reply arrives; it covers both
        // shapes this service has, unary and server streaming.
        return AbstractBlockingStub.newStub(
                new AbstractStub.StubFactory<TrackingBlockingStub>() {
                    @Override
                    public TrackingBlockingStub newStub(Channel channel, CallOptions callOptions) {
                        return new TrackingBlockingStub(channel, callOptions);
                    }
                }, channel);
    }

    /** Creates a new ListenableFuture-style stub that supports unary calls on the service */
    public static TrackingFutureStub newFutureStub(
            Channel channel) {
        // Future stubs cover unary calls only, so this one exposes GetAllAssets and no
        // TrackAssets.
        return AbstractFutureStub.newStub(
                new AbstractStub.StubFactory<TrackingFutureStub>() {
                    @Override
                    public TrackingFutureStub newStub(Channel channel, CallOptions callOptions) {
                        return new TrackingFutureStub(channel, callOptions);
                    }
                }, channel);
    }

    /** Base class for the server implementation of the service Tracking */
    public abstract static class TrackingImplBase implements BindableService, AsyncService {

        /**
         * Final so every subclass binds through the shared static bindService; subclasses override
         * the AsyncService defaults for the calls they serve, and any left alone answer
         * UNIMPLEMENTED.
         */
        @Override
        public final ServerServiceDefinition bindService() {
            return TrackingGrpc.bindService(this);
        }
    }

    public static final class TrackingStub extends AbstractAsyncStub<TrackingStub> {
        private TrackingStub(Channel channel, CallOptions callOptions) {
            super(channel, callOptions);
        }

        /**
         * Used by the stub's with-style methods to return a copy carrying new call options on the
         * same channel; the original stub keeps its options.
         */
        @Override
        protected TrackingStub build(Channel channel, CallOptions callOptions) {
            return new TrackingStub(channel, callOptions);
        }

        /**
         * Starts a unary call and returns at once; the observer later gets one onNext then
         * onCompleted, or onError on failure.
         */
        public void getAllAssets(trackProto.AllAssetRequest request,
                                 StreamObserver<trackProto.AssetUpdateList> responseObserver) {
            ClientCalls.asyncUnaryCall(
                    getChannel().newCall(getGetAllAssetsMethod(), getCallOptions()), request, responseObserver);
        }

        /**
         * Server-streaming call: the observer may get any number of onNext updates, including
         * none, before onCompleted or onError.
         */
        public void trackAssets(trackProto.AssetRequestList request,
                                StreamObserver<trackProto.AssetUpdateList> responseObserver) {
            ClientCalls.asyncServerStreamingCall(
                    getChannel().newCall(getTrackAssetsMethod(), getCallOptions()), request, responseObserver);
        }
    }

    public static final class TrackingBlockingStub extends AbstractBlockingStub<TrackingBlockingStub> {
        private TrackingBlockingStub(Channel channel, CallOptions callOptions) {
            super(channel, callOptions);
        }

        @Override
        protected TrackingBlockingStub build(Channel channel, CallOptions callOptions) {
            return new TrackingBlockingStub(channel, callOptions);
        }

        /**
         * Waits for the single response; a failed call surfaces as a StatusRuntimeException thrown
         * here.
         */
        public trackProto.AssetUpdateList getAllAssets(trackProto.AllAssetRequest request) {
            return ClientCalls.blockingUnaryCall(
                    getChannel(), getGetAllAssetsMethod(), getCallOptions(), request);
        }

        /**
         * Returns once the call starts; each hasNext or next on the iterator may wait for the next
         * update or the end of the stream, and a failure is thrown from those calls.
         */
        public Iterator<trackProto.AssetUpdateList> trackAssets(
                trackProto.AssetRequestList request) {
            return ClientCalls.blockingServerStreamingCall(
                    getChannel(), getTrackAssetsMethod(), getCallOptions(), request);
        }
    }

    public static final class TrackingFutureStub extends AbstractFutureStub<TrackingFutureStub> {
        private TrackingFutureStub(Channel channel, CallOptions callOptions) {
            super(channel, callOptions);
        }

        @Override
        protected TrackingFutureStub build(Channel channel, CallOptions callOptions) {
            return new TrackingFutureStub(channel, callOptions);
        }

        /**
         * The future completes with the single response or fails with the call's error status;
         * cancelling it cancels the call.
         */
        public ListenableFuture<trackProto.AssetUpdateList> getAllAssets(
                trackProto.AllAssetRequest request) {
            return ClientCalls.futureUnaryCall(
                    getChannel().newCall(getGetAllAssetsMethod(), getCallOptions()), request);
        }
    }

    /**
     * Server-side contract with one method per RPC, each replying through the given observer; the
     * defaults send an UNIMPLEMENTED status, so an implementation overrides only the calls it
     * supports.
     */
    public interface AsyncService {

        default void getAllAssets(trackProto.AllAssetRequest request,
                                  StreamObserver<trackProto.AssetUpdateList> responseObserver) {
            ServerCalls.asyncUnimplementedUnaryCall(getGetAllAssetsMethod(), responseObserver);
        }

        default void trackAssets(trackProto.AssetRequestList request,
                                 StreamObserver<trackProto.AssetUpdateList> responseObserver) {
            ServerCalls.asyncUnimplementedUnaryCall(getTrackAssetsMethod(), responseObserver);
        }
    }

    /**
     * Switch keys that tell a shared MethodHandlers which RPC it serves; they only need to be
     * distinct, and their values imply no order.
     */
    private static final int METHODID_TRACK_ASSETS = 0;
    private static final int METHODID_GET_ALL_ASSETS = 1;

    /**
     * One handler class for every call shape: bindService creates one per RPC with its id, and the
     * runtime calls the invoke matching the registered shape. Requests arrive untyped, so each
     * case casts to that RPC's message types; the casts hold because bindService pairs each id
     * with its own descriptor.
     */
    private static final class MethodHandlers<Req, Resp> implements
            ServerCalls.UnaryMethod<Req, Resp>,
            ServerCalls.ServerStreamingMethod<Req, Resp>,
            ServerCalls.ClientStreamingMethod<Req, Resp>,
            ServerCalls.BidiStreamingMethod<Req, Resp> {
        private final AsyncService serviceImpl;
        private final int methodId;

        MethodHandlers(AsyncService serviceImpl, int methodId) {
            this.serviceImpl = serviceImpl;
            this.methodId = methodId;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void invoke(Req request, StreamObserver<Resp> responseObserver) {
            // An id with no case here means the constants and bindService disagree, which ends in
            // an AssertionError.
            switch (methodId) {
                case METHODID_TRACK_ASSETS:
                    serviceImpl.trackAssets((trackProto.AssetRequestList) request,
                            (StreamObserver<trackProto.AssetUpdateList>) responseObserver);
                    break;
                case METHODID_GET_ALL_ASSETS:
                    serviceImpl.getAllAssets((trackProto.AllAssetRequest) request,
                            (StreamObserver<trackProto.AssetUpdateList>) responseObserver);
                    break;
                default:
                    throw new AssertionError();
            }
        }

        /**
         * Request-observer form used for client and bidirectional streaming; the service has
         * neither, so every id falls to the default.
         */
        @Override
        @SuppressWarnings("unchecked")
        public StreamObserver<Req> invoke(StreamObserver<Resp> responseObserver) {
            switch (methodId) {
                default:
                    throw new AssertionError();
            }
        }
    }

    /**
     * Pairs each descriptor with a handler wrapper of matching shape, server streaming for
     * TrackAssets and unary for GetAllAssets, around the given service. Because the builder starts
     * from getServiceDescriptor, build checks that every method listed there has a handler, so a
     * new RPC must be added in both places.
     */
    public static final ServerServiceDefinition bindService(AsyncService service) {
        return ServerServiceDefinition.builder(getServiceDescriptor())
                .addMethod(
                        getTrackAssetsMethod(),
                        ServerCalls.asyncServerStreamingCall(
                                new MethodHandlers<
                                        trackProto.AssetRequestList,
                                        trackProto.AssetUpdateList>(
                                        service, METHODID_TRACK_ASSETS)))
                .addMethod(
                        getGetAllAssetsMethod(),
                        ServerCalls.asyncUnaryCall(
                                new MethodHandlers<
                                        trackProto.AllAssetRequest,
                                        trackProto.AssetUpdateList>(
                                        service, METHODID_GET_ALL_ASSETS)))
                .build();
    }

    /**
     * Lazily built service descriptor, guarded the same way as the method descriptors.
     */
    private static volatile ServiceDescriptor serviceDescriptor;

    /**
     * Returns the cached descriptor listing both methods. It calls the method getters while
     * holding the class lock, which works because they take that same lock and Java locks are
     * reentrant.
     */
    public static ServiceDescriptor getServiceDescriptor() {
        ServiceDescriptor result = serviceDescriptor;
        if (result == null) {
            synchronized (TrackingGrpc.class) {
                result = serviceDescriptor;
                if (result == null) {
                    serviceDescriptor = result = ServiceDescriptor.newBuilder(SERVICE_NAME)
                            .addMethod(getTrackAssetsMethod())
                            .addMethod(getGetAllAssetsMethod())
                            .build();
                }
            }
        }
        return result;
    }
}
