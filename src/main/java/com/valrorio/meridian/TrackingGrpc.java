/*
 * Client stubs and a server base for a gRPC service named track.Tracking with two calls:
 * TrackAssets, which streams AssetUpdateList replies for one AssetRequestList, and GetAllAssets,
 * which returns one AssetUpdateList. Method and service descriptors are built lazily with
 * double-checked locking on the class and cached in volatile fields, and the stubs and the server
 * binding fetch them through the static getters. Clients pick an async, blocking or future stub
 * over a Channel; servers subclass TrackingImplBase and register bindService, where MethodHandlers
 * routes each call to the overridden method by a numeric id.
 */
package com.valrorio.meridian;

import com.google.common.util.concurrent.ListenableFuture;
import com.valrorio.meridian.grpccode.trackProto;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.MethodDescriptor;
import io.grpc.ServerServiceDefinition;
import io.grpc.ServiceDescriptor;
import io.grpc.stub.AbstractStub;
import io.grpc.stub.ClientCalls;
import io.grpc.stub.ServerCalls;
import io.grpc.stub.StreamObserver;

import java.util.Iterator;

public final class TrackingGrpc {

	/**
	 * Only static members and nested types are used, so the class is never instantiated.
	 */
	private TrackingGrpc() {}

	/**
	 * This is also the service half of each full method name, which the builders below spell out
	 * again as a literal, so the two must change together.
	 */
	public static final String SERVICE_NAME = "track.Tracking";

	// Static method descriptors that strictly reflect the proto.
	private static volatile MethodDescriptor<trackProto.AssetRequestList, trackProto.AssetUpdateList> getTrackAssetsMethod;

	/**
	 * Each cached descriptor is null until its getter first runs; volatile lets other threads see
	 * the fully built object once it is published.
	 */
	private static volatile MethodDescriptor<trackProto.AllAssetRequest, trackProto.AssetUpdateList> getGetAllAssetsMethod;

	private static volatile ServiceDescriptor serviceDescriptor;

	public static MethodDescriptor<trackProto.AssetRequestList, trackProto.AssetUpdateList> getTrackAssetsMethod() {
		MethodDescriptor<trackProto.AssetRequestList, trackProto.AssetUpdateList> getTrackAssetsMethod;
		// Reading the volatile field into a local once keeps the fast path to a single read, and
		// the second check inside the lock stops two threads from both building a descriptor.
		if ((getTrackAssetsMethod = TrackingGrpc.getTrackAssetsMethod) == null) {
			synchronized (TrackingGrpc.class) {
				if ((getTrackAssetsMethod = TrackingGrpc.getTrackAssetsMethod) == null) {
					// Server streaming means one request and many replies. The full name becomes
					// track.Tracking/TrackAssets, and the lite-proto marshallers take default
					// instances to know which message types to parse.
					TrackingGrpc.getTrackAssetsMethod = getTrackAssetsMethod =
							MethodDescriptor.<trackProto.AssetRequestList, trackProto.AssetUpdateList>newBuilder()
									.setType(MethodDescriptor.MethodType.SERVER_STREAMING)
									.setFullMethodName(MethodDescriptor.generateFullMethodName(
											"track.Tracking", "TrackAssets"))
									.setSampledToLocalTracing(true)
									.setRequestMarshaller(
											io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(trackProto.AssetRequestList.getDefaultInstance()))
									.setResponseMarshaller(
											io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(trackProto.AssetUpdateList.getDefaultInstance()))
									.build();
				}
			}
		}
		return getTrackAssetsMethod;
	}

	public static MethodDescriptor<trackProto.AllAssetRequest, trackProto.AssetUpdateList> getGetAllAssetsMethod() {
		MethodDescriptor<trackProto.AllAssetRequest, trackProto.AssetUpdateList> getGetAllAssetsMethod;
		if ((getGetAllAssetsMethod = TrackingGrpc.getGetAllAssetsMethod) == null) {
			synchronized (TrackingGrpc.class) {
				if ((getGetAllAssetsMethod = TrackingGrpc.getGetAllAssetsMethod) == null) {
					// Unary means one request and one reply; the full name becomes
					// track.Tracking/GetAllAssets.
					TrackingGrpc.getGetAllAssetsMethod = getGetAllAssetsMethod =
							MethodDescriptor.<trackProto.AllAssetRequest, trackProto.AssetUpdateList>newBuilder()
									.setType(MethodDescriptor.MethodType.UNARY)
									.setFullMethodName(MethodDescriptor.generateFullMethodName(
											"track.Tracking", "GetAllAssets"))
									.setSampledToLocalTracing(true)
									.setRequestMarshaller(
											io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(trackProto.AllAssetRequest.getDefaultInstance()))
									.setResponseMarshaller(
											io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(trackProto.AssetUpdateList.getDefaultInstance()))
									.build();
				}
			}
		}
		return getGetAllAssetsMethod;
	}

	/**
	 * Creates a new async stub that supports all call types for the service
	 */
	public static TrackingStub newStub(Channel channel) {
		return new TrackingStub(channel);
	}

	/**
	 * Creates a new blocking-style stub that supports unary and streaming output calls on the service
	 */
	public static TrackingBlockingStub newBlockingStub(
			Channel channel) {
		return new TrackingBlockingStub(channel);
	}

	/**
	 * Creates a new ListenableFuture-style stub that supports unary calls on the service
	 */
	public static TrackingFutureStub newFutureStub(
			Channel channel) {
		return new TrackingFutureStub(channel);
	}

	/**
	 * Subclasses override the two call methods; any method left alone answers the client with an
	 * UNIMPLEMENTED status.
	 */
	public static abstract class TrackingImplBase {

		public void trackAssets(trackProto.AssetRequestList request,
				StreamObserver<trackProto.AssetUpdateList> responseObserver) {
			ServerCalls.asyncUnimplementedUnaryCall(getTrackAssetsMethod(), responseObserver);
		}

		public void getAllAssets(trackProto.AllAssetRequest request,
				StreamObserver<trackProto.AssetUpdateList> responseObserver) {
			ServerCalls.asyncUnimplementedUnaryCall(getGetAllAssetsMethod(), responseObserver);
		}

		public final ServerServiceDefinition bindService() {
			// Each descriptor is paired with a handler of the matching call shape; wrapping
			// TrackAssets as unary or GetAllAssets as streaming would not match the descriptor's
			// type.
			return ServerServiceDefinition.builder(getServiceDescriptor())
					.addMethod(
							getTrackAssetsMethod(),
							ServerCalls.asyncServerStreamingCall(
									new MethodHandlers<
											trackProto.AssetRequestList,
											trackProto.AssetUpdateList>(
											this, METHODID_TRACK_ASSETS)))
					.addMethod(
							getGetAllAssetsMethod(),
							ServerCalls.asyncUnaryCall(
									new MethodHandlers<
											trackProto.AllAssetRequest,
											trackProto.AssetUpdateList>(
											this, METHODID_GET_ALL_ASSETS)))
					.build();
		}
	}

	public static final class TrackingStub extends AbstractStub<TrackingStub> {
		private TrackingStub(Channel channel) {
			super(channel);
		}

		private TrackingStub(Channel channel, CallOptions callOptions) {
			super(channel, callOptions);
		}

		/**
		 * AbstractStub calls this when options such as a deadline are changed, and it returns a
		 * new stub of this type with those options on the same channel.
		 */
		@Override
		protected TrackingStub build(Channel channel, CallOptions callOptions) {
			return new TrackingStub(channel, callOptions);
		}

		public void trackAssets(trackProto.AssetRequestList request,
				StreamObserver<trackProto.AssetUpdateList> responseObserver) {
			// Each call makes a fresh ClientCall with the stub's current options, and replies
			// stream into responseObserver until completion or an error.
			ClientCalls.asyncServerStreamingCall(
					getChannel().newCall(getTrackAssetsMethod(), getCallOptions()), request, responseObserver);
		}

		public void getAllAssets(trackProto.AllAssetRequest request,
				StreamObserver<trackProto.AssetUpdateList> responseObserver) {
			ClientCalls.asyncUnaryCall(
					getChannel().newCall(getGetAllAssetsMethod(), getCallOptions()), request, responseObserver);
		}
	}

	public static final class TrackingBlockingStub extends AbstractStub<TrackingBlockingStub> {
		private TrackingBlockingStub(Channel channel) {
			super(channel);
		}

		private TrackingBlockingStub(Channel channel, CallOptions callOptions) {
			super(channel, callOptions);
		}

		@Override
		protected TrackingBlockingStub build(Channel channel, CallOptions callOptions) {
			return new TrackingBlockingStub(channel, callOptions);
		}

		/**
		 * The returned iterator blocks on each next until a reply, the end of the stream or an
		 * error arrives.
		 */
		public Iterator<trackProto.AssetUpdateList> trackAssets(
				trackProto.AssetRequestList request) {
			return ClientCalls.blockingServerStreamingCall(
					getChannel(), getTrackAssetsMethod(), getCallOptions(), request);
		}

		public trackProto.AssetUpdateList getAllAssets(trackProto.AllAssetRequest request) {
			// Blocks the calling thread until the single reply or an error arrives, and an error
			// surfaces as an exception.
			return ClientCalls.blockingUnaryCall(
					getChannel(), getGetAllAssetsMethod(), getCallOptions(), request);
		}
	}

	/**
	 * Only GetAllAssets is offered here, since a future carries one reply and TrackAssets streams
	 * many.
	 */
	public static final class TrackingFutureStub extends AbstractStub<TrackingFutureStub> {
		private TrackingFutureStub(Channel channel) {
			super(channel);
		}

		private TrackingFutureStub(Channel channel, CallOptions callOptions) {
			super(channel, callOptions);
		}

		@Override
		protected TrackingFutureStub build(Channel channel, CallOptions callOptions) {
			return new TrackingFutureStub(channel, callOptions);
		}

		public ListenableFuture<trackProto.AssetUpdateList> getAllAssets(
				trackProto.AllAssetRequest request) {
			return ClientCalls.futureUnaryCall(
					getChannel().newCall(getGetAllAssetsMethod(), getCallOptions()), request);
		}
	}

	/**
	 * These ids link bindService to the switch in MethodHandlers.invoke; each must be unique and
	 * must appear in both places.
	 */
	private static final int METHODID_TRACK_ASSETS = 0;
	private static final int METHODID_GET_ALL_ASSETS = 1;

	// Dispatches incoming server calls to the service implementation by method id.
	private static final class MethodHandlers<Req, Resp> implements
			ServerCalls.UnaryMethod<Req, Resp>,
			ServerCalls.ServerStreamingMethod<Req, Resp> {
		private final TrackingImplBase serviceImpl;
		private final int methodId;

		MethodHandlers(TrackingImplBase serviceImpl, int methodId) {
			this.serviceImpl = serviceImpl;
			this.methodId = methodId;
		}

		@Override
		@SuppressWarnings("unchecked")
		public void invoke(Req request, StreamObserver<Resp> responseObserver) {
			// The casts are unchecked, but they hold because bindService builds each handler with
			// the id that matches its descriptor's request and reply types.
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
					// An id missing from the switch can only come from a mismatched constant, so
					// it fails loudly instead of dropping the call.
					throw new AssertionError();
			}
		}
	}

	/**
	 * Built under the same class lock from both method descriptors, so the service descriptor
	 * lists the same methods that bindService binds.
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
