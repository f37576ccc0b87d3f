/*
 * Keeps a live set of tracked tag beacons for one location by opening a gRPC stream to the tags
 * host and turning its update and delete events into listener callbacks. A Builder collects
 * subscriptions that must all share one location key, and build requires at least one.
 * startUpdatingTags calls connect, which opens a new channel, asks for initial snapshots where
 * needed, and starts the tracking stream inside a cancellable context. stopUpdatingTags and
 * dispose cancel that context and shut the channel, and dispose also drops all listeners.
 * getAllAssetsAsync is a separate static one-shot query that opens its own channel.
 */
package com.valrorio.meridian.tags;

import io.grpc.Context;
import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.Metadata;
import io.grpc.stub.MetadataUtils;
import io.grpc.stub.StreamObserver;
import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.grpccode.TrackingGrpc;
import com.valrorio.meridian.grpccode.trackProto;
import com.valrorio.meridian.internal.util.Sku;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.requests.TagsRequest;
import com.valrorio.meridian.util.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TagStream {

    private static final MeridianLogger logger = MeridianLogger.forTag("TagStream")
            .andFeature(MeridianLogger.Feature.TAGS);
    /**
     * Location key shared by every subscription; connect uses its id as the location id for tag,
     * label and map requests.
     */
    private final EditorKey key;
    /**
     * Context that the trackAssets call runs in; cancelling it ends the stream. It is null until
     * connect reaches the point of starting the stream.
     */
    private Context.CancellableContext cancellation;
    /**
     * One-shot flag set just before a deliberate cancel, so that the onError raised by that cancel
     * is not logged. onError clears it again.
     */
    private boolean disposing;
    /**
     * Beacons currently known from the stream, guarded by synchronizing on the list itself;
     * entries are updated in place, so listeners keep receiving the same instances.
     */
    private final List<TagBeacon> beacons = new ArrayList<>();
    private final ArrayList<Subscription> subscriptions = new ArrayList<>();
    /**
     * Guarded by synchronizing on the list in handleUpdates and dispose; dispose empties it, so
     * later batches reach no one.
     */
    private final ArrayList<Listener> listeners = new ArrayList<>();
    /**
     * Non-null only while connected; connect, stopUpdatingTags and dispose each shut it down and
     * reset it to null.
     */
    private ManagedChannel channel = null;

    private TagStream(EditorKey key, ArrayList<Subscription> subscriptions, Listener listener) {
        this.key = key;
        if (subscriptions != null) {
            this.subscriptions.addAll(subscriptions);
        }
        if (listener != null) {
            this.listeners.add(listener);
        }
    }

    public static class Builder {
        private EditorKey appKey;
        private final ArrayList<Subscription> subscriptions = new ArrayList<>();
        private Listener listener;

        /**
         * The first key seen becomes the builder's location key, and any later different key
         * fails. For example, addTagLabel(a, "x") then addZone(b, "z") with b not equal to a
         * throws.
         */
        private void checkAppKey(EditorKey key) {
            if (appKey != null) {
                if (!appKey.equals(key)) {
                    throw new IllegalStateException("AppKeys do not match, an instance of TagStream can only target one Location");
                }
            }

            if (appKey == null) {
                appKey = key;
            }

        }

        public Builder addTagLabel(EditorKey appKey, String label) {
            checkAppKey(appKey);
            subscriptions.add(new TagLabelSubscription(appKey, label));
            return this;
        }

        public Builder addZone(EditorKey key, String zoneKey) {
            checkAppKey(key);
            subscriptions.add(new ZoneSubscription(key, zoneKey));
            return this;
        }

        /**
         * A map subscription is checked against the map key's parent, so the map must belong to
         * the same location as the other subscriptions.
         */
        public Builder addMapKey(EditorKey key) {
            checkAppKey(key.getParent());
            subscriptions.add(new MapSubscription(key));
            return this;
        }

        public Builder addTagMac(EditorKey appKey, String tagMac) {
            checkAppKey(appKey);
            subscriptions.add(new TagMacSubscription(appKey, tagMac));
            return this;
        }

        public Builder addAppKey(EditorKey appKey) {
            checkAppKey(appKey);
            subscriptions.add(new LocationSubscription(appKey));
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Fails fast on an empty builder, because connect would otherwise send a request list with
         * no asset requests.
         */
        public TagStream build() {
            if (subscriptions.size() <= 0) {
                throw new IllegalStateException("No subscriptions specified.");
            }
            return new TagStream(appKey, subscriptions, listener);
        }
    }

    private abstract static class Subscription {

    }

    private static class TagLabelSubscription extends Subscription {

        final String label;
        final EditorKey key;

        TagLabelSubscription(EditorKey appKey, String label) {
            this.label = label;
            key = appKey;
        }
    }

    private static class ZoneSubscription extends Subscription {
        final String zoneId;
        final EditorKey key;

        ZoneSubscription(EditorKey appKey, String zoneId) {
            this.zoneId = zoneId;
            this.key = appKey;
        }

    }

    private static class MapSubscription extends Subscription {
        final EditorKey mapKey;

        MapSubscription(EditorKey mapKey) {
            this.mapKey = mapKey;
            // Rejected here because connect and the builder both rely on the map key having a
            // parent location.
            if (mapKey == null || mapKey.getParent() == null) {
                throw new IllegalStateException("MapKey is required to have valid parent");
            }
        }
    }

    private static class LocationSubscription extends Subscription {
        final EditorKey appKey;

        LocationSubscription(EditorKey appKey) {
            this.appKey = appKey;
        }
    }

    private static class TagMacSubscription extends Subscription {

        final String mac;
        final EditorKey key;

        TagMacSubscription(EditorKey appKey, String tagMac) {
            mac = tagMac;
            key = appKey;
        }


    }

    /**
     * Does nothing unless the shared Sku allows tags, so no channel is opened otherwise.
     */
    public void startUpdatingTags(){
        if (Sku.getShared().showTags()) {
            connect();
        }
    }

    /**
     * disposing is set before cancel so that the resulting onError is swallowed rather than logged
     * as a failure.
     */
    public void stopUpdatingTags() {
        if (channel != null) {
            this.disposing = true;
            cancellation.cancel(null);
            channel.shutdown();
            channel = null;
        }
    }

    private void connect() {
        try {

            // A second connect replaces the previous stream: the old context is cancelled and its
            // channel shut down before the new channel is built.
            if (channel != null) {
                this.disposing = true;
                if (cancellation != null) {
                    cancellation.cancel(null);
                }
                channel.shutdown();
                channel = null;
                cancellation = null;
            }
            // Opens a plaintext-configured channel to the tags host on fixed port 50051; each
            // connect builds a new channel.
            channel = ManagedChannelBuilder.forAddress(Meridian.getShared().getTagsBaseUri().getHost(), 50051).build();
            TrackingGrpc.TrackingStub stub = TrackingGrpc.newStub(channel);
            final StreamObserver<trackProto.AssetUpdateList> observableObserver = new StreamObserver<trackProto.AssetUpdateList>() {
                @Override
                public void onNext(trackProto.AssetUpdateList assetUpdateList) {
                    handleUpdates(assetUpdateList);
                }

                // Applies one batch: UPDATE events merge into beacons, DELETE events remove
                // matches, and other types are only logged. Listeners then get at most one updated
                // call and one removed call per batch. Exceptions are caught so a bad batch does
                // not escape onNext.
                void handleUpdates(trackProto.AssetUpdateList list) {

                    try {
                        ArrayList<TagBeacon> updates = new ArrayList<>(1);
                        ArrayList<TagBeacon> removes = new ArrayList<>(1);
                        for (trackProto.AssetUpdate update : list.getAssetUpdatesList()) {
                            if (update.getEventType() == trackProto.AssetUpdate.EventType.UPDATE) {
                                TagBeacon beacon = TagBeacon.fromAssetUpdate(update);
                                synchronized (beacons) {
                                    // Matching relies on TagBeacon equality. When a match is
                                    // found, the stored instance is updated and reported instead
                                    // of the freshly built one.
                                    int index = beacons.indexOf(beacon);
                                    if (index >= 0) {
                                        beacon = beacons.get(index);
                                        beacon.updateFrom(update);
                                    } else {
                                        beacons.add(beacon);
                                    }
                                    updates.add(beacon);
                                }
                            } else if (update.getEventType() == trackProto.AssetUpdate.EventType.DELETE) {
                                TagBeacon beacon = TagBeacon.fromAssetUpdate(update);
                                synchronized (beacons) {
                                    // A delete for a beacon that is not in the list is ignored and
                                    // not reported to listeners.
                                    int index = beacons.indexOf(beacon);
                                    if (index >= 0) {
                                        beacon = beacons.get(index);
                                        beacons.remove(index);
                                        removes.add(beacon);
                                    }
                                }
                            } else {
                                logger.w("Unknown event type %s", update.getEventType());
                            }
                        }

                        // Empty lists are skipped, so a batch with only unknown event types
                        // produces no callbacks.
                        synchronized (listeners) {
                            if (!listeners.isEmpty()) {
                                for (Listener listener : listeners) {
                                    if (updates.size() > 0)
                                        listener.onTagsUpdated(updates);
                                    if (removes.size() > 0)
                                        listener.onTagsRemoved(removes);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        logger.e("Error handling asset updates", ex);
                    }
                }

                @Override
                public void onError(Throwable t) {
                    // The first error after a deliberate cancel only resets the flag. Any later
                    // error is logged with the host name.
                    if (!disposing) {
                        logger.e("Error occurred (" + Meridian.getShared().getTagsBaseUri().getHost() + ")", t);
                    } else {
                        disposing = false;
                    }
                }

                @Override
                public void onCompleted() {

                }
            };

            // Attaches the headers from buildHeaders to every call made through this stub,
            // including the snapshot calls and the tracking stream.
            stub = stub.withInterceptors(MetadataUtils.newAttachHeadersInterceptor(buildHeaders()));
            final TrackingGrpc.TrackingStub service = stub;

            trackProto.AssetRequestList.Builder reqListBuilder = trackProto.AssetRequestList.newBuilder();
            // Builds one AssetRequest per subscription into a single list for trackAssets. Map and
            // location subscriptions also fire an immediate getAllAssets snapshot through the same
            // observer, so current assets flow through handleUpdates.
            for (Subscription subscription : subscriptions) {
                if (subscription instanceof TagMacSubscription) {
                    reqListBuilder = reqListBuilder.addAssetRequests(trackProto.AssetRequest.newBuilder()
                            .setLocationId(key.getId())
                            .setResourceTypeValue(trackProto.AssetRequest.ResourceType.TAG_VALUE)
                            .addResourceIds(((TagMacSubscription) subscription).mac).build());
                    // fetch last known location

                    new TagsRequest.Builder().setAppKey(key).setTagMac(((TagMacSubscription) subscription).mac)
                            .setListener(new MeridianRequest.PageListener() {
                                @Override
                                public void onComplete() {

                                }

                                public void handlePage(List item) {
                                    // Forwards the page only when its first beacon has a location
                                    // with a point; otherwise the result is dropped.
                                    if (item.size() >0 && ((TagBeacon) item.get(0)).getLocation() != null && ((TagBeacon) item.get(0)).getLocation().getPoint()!=null) {
                                        for (Listener listener : listeners) {
                                            listener.onTagsUpdated(item);
                                        }
                                    }
                                }

                                @Override
                                public void onResponse(Object item) {
                                    handlePage((List) item);
                                }
                            }).build().sendRequest();

                } else if (subscription instanceof TagLabelSubscription) {
                    reqListBuilder = reqListBuilder.addAssetRequests(trackProto.AssetRequest.newBuilder()
                            .setLocationId(key.getId())
                            .setResourceTypeValue(trackProto.AssetRequest.ResourceType.LABEL_VALUE)
                            .addResourceIds(((TagLabelSubscription) subscription).label).build());

                } else if (subscription instanceof MapSubscription) {
                    // The floor request uses the stream's location key as location id and the map
                    // key's id as the resource id.
                    trackProto.AssetRequest req = trackProto.AssetRequest.newBuilder()
                            .setLocationId(key.getId())
                            .addResourceIds(((MapSubscription) subscription).mapKey.getId())
                            .setResourceTypeValue(trackProto.AssetRequest.ResourceType.FLOOR_VALUE).build();
                    service.getAllAssets(trackProto.AllAssetRequest.newBuilder()
                            .setLocationId(key.getId())
                            .setFloorId(((MapSubscription) subscription).mapKey.getId()).build(), observableObserver);
                    reqListBuilder = reqListBuilder.addAssetRequests(req);
                } else if (subscription instanceof LocationSubscription) {
                    // A location subscription uses its own key's id both as location id and as
                    // resource id.
                    trackProto.AssetRequest req = trackProto.AssetRequest.newBuilder()
                            .setLocationId(((LocationSubscription) subscription).appKey.getId())
                            .addResourceIds(((LocationSubscription) subscription).appKey.getId())
                            .setResourceTypeValue(trackProto.AssetRequest.ResourceType.LOCATION_VALUE).build();
                    service.getAllAssets(trackProto.AllAssetRequest.newBuilder().setLocationId(((LocationSubscription) subscription).appKey.getId()).build(), observableObserver);
                    reqListBuilder = reqListBuilder.addAssetRequests(req);
                } else if (subscription instanceof ZoneSubscription) {
                    // Unlike the tag and label branches, the zone request takes its location id
                    // from the subscription's own key.
                    trackProto.AssetRequest zoneRequest = trackProto.AssetRequest.newBuilder()
                            .setLocationId(((ZoneSubscription) subscription).key.getId())
                            .addResourceIds(((ZoneSubscription) subscription).zoneId)
                            .setResourceTypeValue(trackProto.AssetRequest.ResourceType.ZONE_VALUE)
                            .build();
                    reqListBuilder = reqListBuilder.addAssetRequests(zoneRequest);
                }
            }

            final trackProto.AssetRequestList.Builder requestList = reqListBuilder;
            // Cleared before starting the stream so that a real failure on the new stream is
            // logged.
            disposing = false;
            // Derived from the caller's current context; only the trackAssets call below runs
            // inside it, so cancelling it targets that stream and not the earlier getAllAssets
            // calls.
            cancellation = Context.current().withCancellation();
            try {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        service.trackAssets(requestList.build(), observableObserver);
                    }
                };

                cancellation.run(r);
            } catch (Exception ex) {
                logger.e("Exception occurred while configuring", ex);
                // Marks the cancel as deliberate so that any onError it triggers is not logged a
                // second time.
                disposing = true;
                cancellation.cancel(null);
            }

        } catch (Exception ex) {
            logger.e("Exception occurred while configuring", ex);
            // The outer failure path only shuts the channel; a context created before the failure
            // is left as is.
            if (channel != null) {
                channel.shutdown();
                channel = null;
            }
        }
    }

    /**
     * Same teardown as stopUpdatingTags, but it checks cancellation for null and also clears
     * listeners, so the instance stops reporting even if events are still in flight.
     */
    public void dispose() {
        if (channel != null) {
            if (cancellation != null) {
                this.disposing = true;
                cancellation.cancel(null);
            }
            channel.shutdown();
            channel = null;
        }
        synchronized (listeners) {
            listeners.clear();
        }
    }

    /**
     * If any custom HTTP headers are configured, each one with a non-empty value becomes an ASCII
     * metadata entry and no token header is added. The authorization token header is used only
     * when there are no custom headers. For example, {"x-a":"1","x-b":""} yields only x-a.
     */
    private static Metadata buildHeaders() {
        Metadata headers = new Metadata();
        Map<String, String> customHeaders = Meridian.getShared().getCustomHttpHeaders();
        if (customHeaders != null && customHeaders.size() > 0) {
            for (final String k : customHeaders.keySet()) {
                // Metadata.Key.of validates the header name, so an invalid custom header name
                // throws here; the exception reaches the caller's catch block.
                Metadata.Key<String> key = Metadata.Key.of(k, Metadata.ASCII_STRING_MARSHALLER);
                String value = customHeaders.get(k);
                if (!Strings.isNullOrEmpty(value)) {
                    headers.put(key, value);
                }
            }
        } else if (!Strings.isNullOrEmpty(Meridian.getShared().getEditorToken())) {
            headers.put(Metadata.Key.of("authorization", Metadata.ASCII_STRING_MARSHALLER), "Token " + Meridian.getShared().getEditorToken());
        }
        return headers;
    }

    /**
     * Fetches a one-time snapshot of all assets for a location, optionally narrowed to one floor,
     * on a new channel. Results arrive only through the listeners: the listener on completion, the
     * errorListener on failure.
     */
    public static void getAllAssetsAsync(final EditorKey appKey, final EditorKey mapKey, MeridianRequest.Listener<List<TagBeacon>> listener, MeridianRequest.ErrorListener errorListener) {
        final ArrayList beacons = new ArrayList();
        // A location id can come from appKey or from mapKey's parent; with neither, the error is
        // reported and no channel is opened.
        if (appKey == null && (mapKey == null || mapKey.getParent() == null)) {
            if (errorListener != null) {
                errorListener.onError(new IllegalArgumentException("The location id must be set in the appKey or the mapKey."));
            }
            return;
        }
        ManagedChannel channel = null;
        try {
            final ManagedChannel newChannel = ManagedChannelBuilder.forAddress(Meridian.getShared().getTagsBaseUri().getHost(), 50051).build();
            channel = newChannel;

            TrackingGrpc.TrackingStub stub = TrackingGrpc.newStub(newChannel);
            final StreamObserver<trackProto.AssetUpdateList> observableObserver = new StreamObserver<trackProto.AssetUpdateList>() {
                @Override
                public void onNext(trackProto.AssetUpdateList assetUpdateList) {
                    handleUpdates(assetUpdateList);
                }

                // Every event is turned into a beacon and collected, whatever its event type, with
                // no merging or de-duplication.
                void handleUpdates(trackProto.AssetUpdateList list) {

                    try {

                        for (trackProto.AssetUpdate update : list.getAssetUpdatesList()) {
                            TagBeacon beacon = TagBeacon.fromAssetUpdate(update);
                            beacons.add(beacon);
                        }
                    } catch (Exception ex) {
                        logger.e("Error handling asset updates", ex);
                    }
                }

                @Override
                public void onError(Throwable t) {
                    logger.e("Error occurred (" + Meridian.getShared().getTagsBaseUri().getHost() + ")", t);
                    if (errorListener != null) {
                        errorListener.onError(t);
                    }
                    // The channel is shut down on both error and completion, so each call cleans
                    // up after itself.
                    newChannel.shutdown();
                }

                @Override
                public void onCompleted() {
                    if (listener != null) {
                        // The accumulated list is delivered once, only when the server completes
                        // the call.
                        listener.onResponse(beacons);
                    }
                    if (newChannel != null) {
                        newChannel.shutdown();
                    }
                }
            };

            stub = stub.withInterceptors(MetadataUtils.newAttachHeadersInterceptor(buildHeaders()));
            final TrackingGrpc.TrackingStub service = stub;

            // appKey takes precedence. For example, with appKey null and a map whose parent is
            // location L, the location id is L's id and the floor id is the map's id.
            String locationId = appKey == null ? mapKey.getParent().getId() : appKey.getId();
            service.getAllAssets(trackProto.AllAssetRequest.newBuilder()
                    .setLocationId(locationId)
                    .setFloorId(mapKey != null ? mapKey.getId() : "").build(), observableObserver);
        } catch (Exception ex) {
            logger.e("Got error: %s", ex.toString());
            if (errorListener != null) {
                errorListener.onError(ex);
            }
            // Covers failures while building the channel or starting the call; the channel is shut
            // down when it was already created.
            if (channel != null) {
                channel.shutdown();
            }
        }
    }

    public interface Listener {

        /**
         * Receives the stored beacon instances, which later updates go on changing in place.
         */
        void onTagsUpdated(List<TagBeacon> beaconList);

        /**
         * Receives the beacons just removed from the stream's set.
         */
        void onTagsRemoved(List<TagBeacon> beaconList);

    }

}
