package com.valrorio.meridian.grpccode;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public final class trackProto {
    private trackProto() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public static final class MapEvent extends GeneratedMessageLite<MapEvent, MapEvent.Builder> implements MapEventOrBuilder {
        private static final MapEvent DEFAULT_INSTANCE = new MapEvent();
        public static final int ACTION_FIELD_NUMBER = 1;
        public static final int MAP_ID_FIELD_NUMBER = 2;
        private static volatile Parser<MapEvent> PARSER;

        static {
            GeneratedMessageLite.registerDefaultInstance(MapEvent.class, DEFAULT_INSTANCE);
        }

        private int action_;
        private String mapId_;

        private MapEvent() {
            mapId_ = "";
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static MapEvent getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<MapEvent> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static MapEvent parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static MapEvent parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static Builder newBuilder(MapEvent prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static MapEvent parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static MapEvent parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static MapEvent parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static MapEvent parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static MapEvent parseFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static MapEvent parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static MapEvent parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static MapEvent parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static MapEvent parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static MapEvent parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        private void setAction(Action value) {
            this.action_ = value.getNumber();
        }

        private void clearAction() {
            this.action_ = 0;
        }

        @Override
        public int getActionValue() {
            return this.action_;
        }

        @Override
        public Action getAction() {
            Action result = Action.forNumber(this.action_);
            return result == null ? Action.UNRECOGNIZED : result;
        }

        private void setActionValue(int value) {
            this.action_ = value;
        }

        @Override
        public String getMapId() {
            return this.mapId_;
        }

        @Override
        public ByteString getMapIdBytes() {
            return ByteString.copyFromUtf8(this.mapId_);
        }

        private void setMapId(String value) {
            if (value.getClass() != null) {
                this.mapId_ = value;
            } else {
                throw new NullPointerException();
            }
        }

        private void clearMapId() {
            this.mapId_ = getDefaultInstance().getMapId();
        }

        private void setMapIdBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            this.mapId_ = value.toStringUtf8();
        }

        @Override
        protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new MapEvent();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    Object[] objects = new Object[]{"action_", "mapId_"};
                    return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\f\u0002\u0208", objects);
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<MapEvent> parser = PARSER;
                    if (parser == null) {
                        synchronized (MapEvent.class) {
                            parser = PARSER;
                            if (parser == null) {
                                PARSER = parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }

                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        public enum Action implements Internal.EnumLite {
            EXIT(0),
            ENTER(1),
            UNRECOGNIZED(-1);

            public static final int EXIT_VALUE = 0;
            public static final int ENTER_VALUE = 1;
            private static final Internal.EnumLiteMap<Action> internalValueMap;

            static {
                internalValueMap = new Internal.EnumLiteMap<Action>() {
                    @Override
                    public Action findValueByNumber(int number) {
                        return Action.forNumber(number);
                    }
                };
            }

            private final int value;

            Action(int value) {
                this.value = value;
            }

            @Deprecated
            public static Action valueOf(int value) {
                return forNumber(value);
            }

            public static Action forNumber(int value) {
                switch (value) {
                    case 0:
                        return EXIT;
                    case 1:
                        return ENTER;
                    default:
                        return null;
                }
            }

            public static Internal.EnumLiteMap<Action> internalGetValueMap() {
                return internalValueMap;
            }

            public static Internal.EnumVerifier internalGetVerifier() {
                return ActionVerifier.INSTANCE;
            }

            public final int getNumber() {
                if (this == UNRECOGNIZED) {
                    throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
                } else {
                    return this.value;
                }
            }

            private static final class ActionVerifier implements Internal.EnumVerifier {
                static final Internal.EnumVerifier INSTANCE = new ActionVerifier();

                @Override
                public boolean isInRange(int number) {
                    return Action.forNumber(number) != null;
                }
            }
        }

        public static final class Builder extends GeneratedMessageLite.Builder<MapEvent, Builder> implements MapEventOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            public Builder setAction(Action value) {
                this.copyOnWrite();
                ((MapEvent) this.instance).setAction(value);
                return this;
            }

            public Builder clearAction() {
                this.copyOnWrite();
                ((MapEvent) this.instance).clearAction();
                return this;
            }

            @Override
            public int getActionValue() {
                return ((MapEvent) this.instance).getActionValue();
            }

            public Builder setActionValue(int value) {
                this.copyOnWrite();
                ((MapEvent) this.instance).setActionValue(value);
                return this;
            }

            @Override
            public Action getAction() {
                return ((MapEvent) this.instance).getAction();
            }

            @Override
            public String getMapId() {
                return ((MapEvent) this.instance).getMapId();
            }

            @Override
            public ByteString getMapIdBytes() {
                return ((MapEvent) this.instance).getMapIdBytes();
            }

            public Builder setMapId(String value) {
                this.copyOnWrite();
                ((MapEvent) this.instance).setMapId(value);
                return this;
            }

            public Builder clearMapId() {
                this.copyOnWrite();
                ((MapEvent) this.instance).clearMapId();
                return this;
            }

            public Builder setMapIdBytes(ByteString value) {
                this.copyOnWrite();
                ((MapEvent) this.instance).setMapIdBytes(value);
                return this;
            }
        }
    }

    public static final class ZoneEvent extends GeneratedMessageLite<ZoneEvent, ZoneEvent.Builder> implements ZoneEventOrBuilder {
        private static final ZoneEvent DEFAULT_INSTANCE = new ZoneEvent();
        public static final int ACTION_FIELD_NUMBER = 1;
        public static final int ZONE_ID_FIELD_NUMBER = 2;
        private static volatile Parser<ZoneEvent> PARSER;

        static {
            GeneratedMessageLite.registerDefaultInstance(ZoneEvent.class, DEFAULT_INSTANCE);
        }

        private int action_;
        private long zoneId_;

        private ZoneEvent() {
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static ZoneEvent getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<ZoneEvent> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static ZoneEvent parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static ZoneEvent parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static Builder newBuilder(ZoneEvent prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static ZoneEvent parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static ZoneEvent parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static ZoneEvent parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static ZoneEvent parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static ZoneEvent parseFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static ZoneEvent parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static ZoneEvent parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static ZoneEvent parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static ZoneEvent parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static ZoneEvent parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        private void setAction(ZoneEvent.Action value) {
            this.action_ = value.getNumber();
        }

        private void clearAction() {
            this.action_ = 0;
        }

        @Override
        public int getActionValue() {
            return this.action_;
        }

        private void setActionValue(int value) {
            this.action_ = value;
        }

        @Override
        public ZoneEvent.Action getAction() {
            ZoneEvent.Action result = ZoneEvent.Action.forNumber(this.action_);
            return result == null ? ZoneEvent.Action.UNRECOGNIZED : result;
        }

        @Override
        public long getZoneId() {
            return this.zoneId_;
        }

        private void setZoneId(long value) {
            this.zoneId_ = value;
        }

        private void clearZoneId() {
            this.zoneId_ = 0L;
        }

        @Override
        protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new ZoneEvent();
                case NEW_BUILDER:
                    return new ZoneEvent.Builder();
                case BUILD_MESSAGE_INFO:
                    Object[] objects = new Object[]{"action_", "zoneId_"};
                    return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\f\u0002\u0003", objects);
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<ZoneEvent> parser = PARSER;
                    if (parser == null) {
                        synchronized (ZoneEvent.class) {
                            parser = PARSER;
                            if (parser == null) {
                                PARSER = parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }

                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        public enum Action implements Internal.EnumLite {
            EXIT(0),
            ENTER(1),
            UNRECOGNIZED(-1);

            public static final int EXIT_VALUE = 0;
            public static final int ENTER_VALUE = 1;
            private static final Internal.EnumLiteMap<ZoneEvent.Action> internalValueMap;

            static {
                internalValueMap = new Internal.EnumLiteMap<ZoneEvent.Action>() {
                    @Override
                    public ZoneEvent.Action findValueByNumber(int number) {
                        return ZoneEvent.Action.forNumber(number);
                    }
                };
            }

            private final int value;

            Action(int value) {
                this.value = value;
            }

            @Deprecated
            public static ZoneEvent.Action valueOf(int value) {
                return forNumber(value);
            }

            public static ZoneEvent.Action forNumber(int value) {
                switch (value) {
                    case 0:
                        return EXIT;
                    case 1:
                        return ENTER;
                    default:
                        return null;
                }
            }

            public static Internal.EnumLiteMap<ZoneEvent.Action> internalGetValueMap() {
                return internalValueMap;
            }

            public static Internal.EnumVerifier internalGetVerifier() {
                return ActionVerifier.INSTANCE;
            }

            public final int getNumber() {
                if (this == UNRECOGNIZED) {
                    throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
                } else {
                    return this.value;
                }
            }

            private static final class ActionVerifier implements Internal.EnumVerifier {
                static final Internal.EnumVerifier INSTANCE = new ActionVerifier();

                @Override
                public boolean isInRange(int number) {
                    return ZoneEvent.Action.forNumber(number) != null;
                }
            }
        }

        public static final class Builder extends GeneratedMessageLite.Builder<ZoneEvent, Builder> implements ZoneEventOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            public Builder setAction(ZoneEvent.Action value) {
                this.copyOnWrite();
                ((ZoneEvent) this.instance).setAction(value);
                return this;
            }

            public Builder clearAction() {
                this.copyOnWrite();
                ((ZoneEvent) this.instance).clearAction();
                return this;
            }

            @Override
            public int getActionValue() {
                return ((ZoneEvent) this.instance).getActionValue();
            }

            public Builder setActionValue(int value) {
                this.copyOnWrite();
                ((ZoneEvent) this.instance).setActionValue(value);
                return this;
            }

            @Override
            public ZoneEvent.Action getAction() {
                return ((ZoneEvent) this.instance).getAction();
            }

            @Override
            public long getZoneId() {
                return ((ZoneEvent) this.instance).getZoneId();
            }

            public Builder setZoneId(long value) {
                this.copyOnWrite();
                ((ZoneEvent) this.instance).setZoneId(value);
                return this;
            }

            public Builder clearZoneId() {
                this.copyOnWrite();
                ((ZoneEvent) this.instance).clearZoneId();
                return this;
            }
        }
    }

    public interface ZoneEventOrBuilder extends MessageLiteOrBuilder {
        int getActionValue();

        ZoneEvent.Action getAction();

        long getZoneId();

        @Override
        MessageLite getDefaultInstanceForType();

        @Override
        boolean isInitialized();
    }

    public interface MapEventOrBuilder extends MessageLiteOrBuilder {
        int getActionValue();

        MapEvent.Action getAction();

        String getMapId();

        ByteString getMapIdBytes();

        @Override
        MessageLite getDefaultInstanceForType();

        @Override
        boolean isInitialized();
    }

    public static final class Tag extends GeneratedMessageLite<Tag, Tag.Builder> implements TagOrBuilder {
        private static final Tag DEFAULT_INSTANCE = new Tag();
        public static final int ID_FIELD_NUMBER = 1;
        public static final int NAME_FIELD_NUMBER = 2;
        private static volatile Parser<Tag> PARSER;

        static {
            GeneratedMessageLite.registerDefaultInstance(Tag.class, DEFAULT_INSTANCE);
        }

        private String id_;
        private String name_;

        private Tag() {
            this.id_ = "";
            this.name_ = "";
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Tag getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<Tag> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static Tag parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static Tag parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static Builder newBuilder(Tag prototype) {
            return (Tag.Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static Tag parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Tag parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static Tag parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static Tag parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Tag parseFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static Tag parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Tag parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static Tag parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static Tag parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static Tag parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        @Override
        public String getId() {
            return this.id_;
        }

        @Override
        public ByteString getIdBytes() {
            return ByteString.copyFromUtf8(this.id_);
        }

        private void setId(String value) {
            Class<?> valueClass = value.getClass();
            if (valueClass != null) {
                this.id_ = value;
            } else {
                throw new NullPointerException();
            }
        }

        private void clearId() {
            this.id_ = getDefaultInstance().getId();
        }

        private void setIdBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            this.id_ = value.toStringUtf8();
        }

        @Override
        public String getName() {
            return this.name_;
        }

        @Override
        public ByteString getNameBytes() {
            return ByteString.copyFromUtf8(this.name_);
        }

        private void setName(String value) {
            if (value.getClass() != null) {
                this.name_ = value;
            } else {
                throw new NullPointerException();
            }
        }

        private void clearName() {
            this.name_ = getDefaultInstance().getName();
        }

        private void setNameBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            this.name_ = value.toStringUtf8();
        }

        @Override
        protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new Tag();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    Object[] objects = new Object[]{"id_", "name_"};
                    return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0208\u0002\u0208", objects);
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<Tag> parser = PARSER;
                    if (parser == null) {
                        synchronized (Tag.class) {
                            parser = PARSER;
                            if (parser == null) {
                                PARSER = parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }

                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        public static final class Builder extends GeneratedMessageLite.Builder<Tag, Builder> implements TagOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            @Override
            public String getId() {
                return ((Tag) this.instance).getId();
            }

            @Override
            public ByteString getIdBytes() {
                return ((Tag) this.instance).getIdBytes();
            }

            public Builder setId(String value) {
                this.copyOnWrite();
                ((Tag) this.instance).setId(value);
                return this;
            }

            public Builder clearId() {
                this.copyOnWrite();
                ((Tag) this.instance).clearId();
                return this;
            }

            public Builder setIdBytes(ByteString value) {
                this.copyOnWrite();
                ((Tag) this.instance).setIdBytes(value);
                return this;
            }

            @Override
            public String getName() {
                return ((Tag) this.instance).getName();
            }

            @Override
            public ByteString getNameBytes() {
                return ((Tag) this.instance).getNameBytes();
            }

            public Builder setName(String value) {
                this.copyOnWrite();
                ((Tag) this.instance).setName(value);
                return this;
            }

            public Builder clearName() {
                this.copyOnWrite();
                ((Tag) this.instance).clearName();
                return this;
            }

            public Builder setNameBytes(ByteString value) {
                this.copyOnWrite();
                ((Tag) this.instance).setNameBytes(value);
                return this;
            }
        }
    }

    public interface TagOrBuilder extends MessageLiteOrBuilder {
        String getId();

        ByteString getIdBytes();

        String getName();

        ByteString getNameBytes();

        @Override
        MessageLite getDefaultInstanceForType();

        @Override
        boolean isInitialized();
    }

    public static final class AssetUpdate extends GeneratedMessageLite<AssetUpdate, AssetUpdate.Builder> implements AssetUpdateOrBuilder {
        private static final AssetUpdate DEFAULT_INSTANCE = new AssetUpdate();
        public static final int MAC_FIELD_NUMBER = 1;
        public static final int ID_FIELD_NUMBER = 2;
        public static final int NAME_FIELD_NUMBER = 3;
        public static final int LOCATION_ID_FIELD_NUMBER = 4;
        public static final int MAP_ID_FIELD_NUMBER = 5;
        public static final int X_FIELD_NUMBER = 6;
        public static final int Y_FIELD_NUMBER = 7;
        public static final int EVENT_TYPE_FIELD_NUMBER = 8;
        public static final int TIMESTAMP_FIELD_NUMBER = 9;
        public static final int CREATED_FIELD_NUMBER = 10;
        public static final int MODIFIED_FIELD_NUMBER = 11;
        public static final int EXTERNAL_ID_FIELD_NUMBER = 12;
        public static final int IMAGE_URL_FIELD_NUMBER = 13;
        public static final int BATTERY_LEVEL_FIELD_NUMBER = 14;
        public static final int CONTROL_X_FIELD_NUMBER = 15;
        public static final int CONTROL_Y_FIELD_NUMBER = 16;
        public static final int IS_CONTROL_TAG_FIELD_NUMBER = 17;
        public static final int CURRENT_ZONE_ID_FIELD_NUMBER = 18;
        public static final int TAGS_FIELD_NUMBER = 19;
        public static final int TAG_IDS_FIELD_NUMBER = 20;
        public static final int ZONE_EVENTS_FIELD_NUMBER = 21;
        public static final int MAP_EVENTS_FIELD_NUMBER = 22;
        private static volatile Parser<AssetUpdate> PARSER;

        static {
            GeneratedMessageLite.registerDefaultInstance(AssetUpdate.class, DEFAULT_INSTANCE);
        }

        private String mac_;
        private String id_;
        private String name_;
        private String locationId_;
        private String mapId_;
        private double x_;
        private double y_;
        private int eventType_;
        private long timestamp_;
        private String created_;
        private String modified_;
        private String externalId_;
        private String imageUrl_;
        private double batteryLevel_;
        private double controlX_;
        private double controlY_;
        private boolean isControlTag_;
        private long currentZoneId_;
        private Internal.ProtobufList<Tag> tags_;
        private Internal.ProtobufList<String> tagIds_;
        private Internal.ProtobufList<ZoneEvent> zoneEvents_;
        private Internal.ProtobufList<MapEvent> mapEvents_;

        private AssetUpdate() {
            this.mac_ = "";
            this.id_ = "";
            this.name_ = "";
            this.locationId_ = "";
            this.mapId_ = "";
            this.created_ = "";
            this.modified_ = "";
            this.externalId_ = "";
            this.imageUrl_ = "";
            this.tags_ = emptyProtobufList();
            this.tagIds_ = emptyProtobufList();
            this.zoneEvents_ = emptyProtobufList();
            this.mapEvents_ = emptyProtobufList();
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static AssetUpdate getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<AssetUpdate> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static AssetUpdate parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static AssetUpdate parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static Builder newBuilder(AssetUpdate prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static AssetUpdate parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static AssetUpdate parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static AssetUpdate parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static AssetUpdate parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static AssetUpdate parseFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static AssetUpdate parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static AssetUpdate parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static AssetUpdate parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static AssetUpdate parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static AssetUpdate parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        @Override
        public String getMac() {
            return this.mac_;
        }

        @Override
        public ByteString getMacBytes() {
            return ByteString.copyFromUtf8(this.mac_);
        }

        private void setMac(String value) {
            if (value.getClass() != null) {
                this.mac_ = value;
            } else {
                throw new NullPointerException();
            }
        }

        private void clearMac() {
            this.mac_ = getDefaultInstance().getMac();
        }

        private void setMacBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            this.mac_ = value.toStringUtf8();
        }

        @Override
        public String getId() {
            return this.id_;
        }

        @Override
        public ByteString getIdBytes() {
            return ByteString.copyFromUtf8(this.id_);
        }

        private void setId(String value) {
            if (value.getClass() != null) {
                this.id_ = value;
            } else {
                throw new NullPointerException();
            }
        }

        private void clearId() {
            this.id_ = getDefaultInstance().getId();
        }

        private void setIdBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            this.id_ = value.toStringUtf8();
        }

        @Override
        public String getName() {
            return this.name_;
        }

        @Override
        public ByteString getNameBytes() {
            return ByteString.copyFromUtf8(this.name_);
        }

        private void setName(String value) {
            if (value.getClass() != null) {
                this.name_ = value;
            } else {
                throw new NullPointerException();
            }
        }

        private void clearName() {
            this.name_ = getDefaultInstance().getName();
        }

        private void setNameBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            this.name_ = value.toStringUtf8();
        }

        @Override
        public String getLocationId() {
            return this.locationId_;
        }

        @Override
        public ByteString getLocationIdBytes() {
            return ByteString.copyFromUtf8(this.locationId_);
        }

        private void setLocationId(String value) {
            if (value.getClass() != null) {
                this.locationId_ = value;
            } else {
                throw new NullPointerException();
            }
        }

        private void clearLocationId() {
            this.locationId_ = getDefaultInstance().getLocationId();
        }

        private void setLocationIdBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            this.locationId_ = value.toStringUtf8();
        }

        @Override
        public String getMapId() {
            return this.mapId_;
        }

        @Override
        public ByteString getMapIdBytes() {
            return ByteString.copyFromUtf8(this.mapId_);
        }

        private void setMapId(String value) {
            if (value.getClass() != null) {
                this.mapId_ = value;
            } else {
                throw new NullPointerException();
            }
        }

        private void clearMapId() {
            this.mapId_ = getDefaultInstance().getMapId();
        }

        private void setMapIdBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            this.mapId_ = value.toStringUtf8();
        }

        @Override
        public double getX() {
            return this.x_;
        }

        private void setX(double value) {
            this.x_ = value;
        }

        private void clearX() {
            this.x_ = 0.0D;
        }

        @Override
        public double getY() {
            return this.y_;
        }

        private void setY(double value) {
            this.y_ = value;
        }

        private void clearY() {
            this.y_ = 0.0D;
        }

        private void setEventType(AssetUpdate.EventType value) {
            this.eventType_ = value.getNumber();
        }

        private void clearEventType() {
            this.eventType_ = 0;
        }

        @Override
        public int getEventTypeValue() {
            return this.eventType_;
        }

        private void setEventTypeValue(int value) {
            this.eventType_ = value;
        }

        @Override
        public AssetUpdate.EventType getEventType() {
            AssetUpdate.EventType result = AssetUpdate.EventType.forNumber(this.eventType_);
            return result == null ? AssetUpdate.EventType.UNRECOGNIZED : result;
        }

        @Override
        public long getTimestamp() {
            return this.timestamp_;
        }

        private void setTimestamp(long value) {
            this.timestamp_ = value;
        }

        private void clearTimestamp() {
            this.timestamp_ = 0L;
        }

        @Override
        public String getCreated() {
            return this.created_;
        }

        @Override
        public ByteString getCreatedBytes() {
            return ByteString.copyFromUtf8(this.created_);
        }

        private void setCreated(String value) {
            if (value.getClass() != null) {
                this.created_ = value;
            } else {
                throw new NullPointerException();
            }
        }

        private void clearCreated() {
            this.created_ = getDefaultInstance().getCreated();
        }

        private void setCreatedBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            this.created_ = value.toStringUtf8();
        }

        @Override
        public String getModified() {
            return this.modified_;
        }

        @Override
        public ByteString getModifiedBytes() {
            return ByteString.copyFromUtf8(this.modified_);
        }

        private void setModified(String value) {
            if (value.getClass() != null) {
                this.modified_ = value;
            } else {
                throw new NullPointerException();
            }
        }

        private void clearModified() {
            this.modified_ = getDefaultInstance().getModified();
        }

        private void setModifiedBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            this.modified_ = value.toStringUtf8();
        }

        @Override
        public String getExternalId() {
            return this.externalId_;
        }

        @Override
        public ByteString getExternalIdBytes() {
            return ByteString.copyFromUtf8(this.externalId_);
        }

        private void setExternalId(String value) {
            if (value.getClass() != null) {
                this.externalId_ = value;
            } else {
                throw new NullPointerException();
            }
        }

        private void clearExternalId() {
            this.externalId_ = getDefaultInstance().getExternalId();
        }

        private void setExternalIdBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            this.externalId_ = value.toStringUtf8();
        }

        @Override
        public String getImageUrl() {
            return this.imageUrl_;
        }

        @Override
        public ByteString getImageUrlBytes() {
            return ByteString.copyFromUtf8(this.imageUrl_);
        }

        private void setImageUrl(String value) {
            if (value.getClass() != null) {
                this.imageUrl_ = value;
            } else {
                throw new NullPointerException();
            }
        }

        private void clearImageUrl() {
            this.imageUrl_ = getDefaultInstance().getImageUrl();
        }

        private void setImageUrlBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            this.imageUrl_ = value.toStringUtf8();
        }

        @Override
        public double getBatteryLevel() {
            return this.batteryLevel_;
        }

        private void setBatteryLevel(double value) {
            this.batteryLevel_ = value;
        }

        private void clearBatteryLevel() {
            this.batteryLevel_ = 0.0D;
        }

        @Override
        public double getControlX() {
            return this.controlX_;
        }

        private void setControlX(double value) {
            this.controlX_ = value;
        }

        private void clearControlX() {
            this.controlX_ = 0.0D;
        }

        @Override
        public double getControlY() {
            return this.controlY_;
        }

        private void setControlY(double value) {
            this.controlY_ = value;
        }

        private void clearControlY() {
            this.controlY_ = 0.0D;
        }

        @Override
        public boolean getIsControlTag() {
            return this.isControlTag_;
        }

        private void setIsControlTag(boolean value) {
            this.isControlTag_ = value;
        }

        private void clearIsControlTag() {
            this.isControlTag_ = false;
        }

        @Override
        public long getCurrentZoneId() {
            return this.currentZoneId_;
        }

        private void setCurrentZoneId(long value) {
            this.currentZoneId_ = value;
        }

        private void clearCurrentZoneId() {
            this.currentZoneId_ = 0L;
        }

        @Override
        public List<Tag> getTagsList() {
            return this.tags_;
        }

        public List<? extends TagOrBuilder> getTagsOrBuilderList() {
            return this.tags_;
        }

        @Override
        public int getTagsCount() {
            return this.tags_.size();
        }

        @Override
        public Tag getTags(int index) {
            return (Tag) this.tags_.get(index);
        }

        public TagOrBuilder getTagsOrBuilder(int index) {
            return this.tags_.get(index);
        }

        private void ensureTagsIsMutable() {
            Internal.ProtobufList<trackProto.Tag> tmp = this.tags_;
            if (!tmp.isModifiable()) {
                this.tags_ = mutableCopy(tmp);
            }

        }

        private void setTags(int index, Tag value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.ensureTagsIsMutable();
                this.tags_.set(index, value);
            }
        }

        private void addTags(Tag value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.ensureTagsIsMutable();
                this.tags_.add(value);
            }
        }

        private void addTags(int index, Tag value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.ensureTagsIsMutable();
                this.tags_.add(index, value);
            }
        }

        private void addAllTags(Iterable<? extends Tag> values) {
            this.ensureTagsIsMutable();
            AbstractMessageLite.addAll(values, this.tags_);
        }

        private void clearTags() {
            this.tags_ = emptyProtobufList();
        }

        private void removeTags(int index) {
            this.ensureTagsIsMutable();
            this.tags_.remove(index);
        }

        @Override
        public List<String> getTagIdsList() {
            return this.tagIds_;
        }

        @Override
        public int getTagIdsCount() {
            return this.tagIds_.size();
        }

        @Override
        public String getTagIds(int index) {
            return (String) this.tagIds_.get(index);
        }

        @Override
        public ByteString getTagIdsBytes(int index) {
            return ByteString.copyFromUtf8((String) this.tagIds_.get(index));
        }

        private void ensureTagIdsIsMutable() {
            Internal.ProtobufList<String> tmp = this.tagIds_;
            if (!tmp.isModifiable()) {
                this.tagIds_ = mutableCopy(tmp);
            }

        }

        private void setTagIds(int index, String value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.ensureTagIdsIsMutable();
                this.tagIds_.set(index, value);
            }
        }

        private void addTagIds(String value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.ensureTagIdsIsMutable();
                this.tagIds_.add(value);
            }
        }

        private void addAllTagIds(Iterable<String> values) {
            this.ensureTagIdsIsMutable();
            AbstractMessageLite.addAll(values, this.tagIds_);
        }

        private void clearTagIds() {
            this.tagIds_ = emptyProtobufList();
        }

        private void addTagIdsBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            this.ensureTagIdsIsMutable();
            this.tagIds_.add(value.toStringUtf8());
        }

        @Override
        public List<ZoneEvent> getZoneEventsList() {
            return this.zoneEvents_;
        }

        public List<? extends ZoneEventOrBuilder> getZoneEventsOrBuilderList() {
            return this.zoneEvents_;
        }

        @Override
        public int getZoneEventsCount() {
            return this.zoneEvents_.size();
        }

        @Override
        public ZoneEvent getZoneEvents(int index) {
            return (ZoneEvent) this.zoneEvents_.get(index);
        }

        public ZoneEventOrBuilder getZoneEventsOrBuilder(int index) {
            return this.zoneEvents_.get(index);
        }

        private void ensureZoneEventsIsMutable() {
            Internal.ProtobufList<ZoneEvent> tmp = this.zoneEvents_;
            if (!tmp.isModifiable()) {
                this.zoneEvents_ = mutableCopy(tmp);
            }

        }

        private void setZoneEvents(int index, ZoneEvent value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.ensureZoneEventsIsMutable();
                this.zoneEvents_.set(index, value);
            }
        }

        private void addZoneEvents(ZoneEvent value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.ensureZoneEventsIsMutable();
                this.zoneEvents_.add(value);
            }
        }

        private void addZoneEvents(int index, ZoneEvent value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.ensureZoneEventsIsMutable();
                this.zoneEvents_.add(index, value);
            }
        }

        private void addAllZoneEvents(Iterable<? extends ZoneEvent> values) {
            this.ensureZoneEventsIsMutable();
            AbstractMessageLite.addAll(values, this.zoneEvents_);
        }

        private void clearZoneEvents() {
            this.zoneEvents_ = emptyProtobufList();
        }

        private void removeZoneEvents(int index) {
            this.ensureZoneEventsIsMutable();
            this.zoneEvents_.remove(index);
        }

        @Override
        public List<MapEvent> getMapEventsList() {
            return this.mapEvents_;
        }

        public List<? extends MapEventOrBuilder> getMapEventsOrBuilderList() {
            return this.mapEvents_;
        }

        @Override
        public int getMapEventsCount() {
            return this.mapEvents_.size();
        }

        @Override
        public MapEvent getMapEvents(int index) {
            return (MapEvent) this.mapEvents_.get(index);
        }

        public MapEventOrBuilder getMapEventsOrBuilder(int index) {
            return this.mapEvents_.get(index);
        }

        private void ensureMapEventsIsMutable() {
            Internal.ProtobufList<MapEvent> tmp = this.mapEvents_;
            if (!tmp.isModifiable()) {
                this.mapEvents_ = mutableCopy(tmp);
            }

        }

        private void setMapEvents(int index, MapEvent value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.ensureMapEventsIsMutable();
                this.mapEvents_.set(index, value);
            }
        }

        private void addMapEvents(MapEvent value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.ensureMapEventsIsMutable();
                this.mapEvents_.add(value);
            }
        }

        private void addMapEvents(int index, MapEvent value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.ensureMapEventsIsMutable();
                this.mapEvents_.add(index, value);
            }
        }

        private void addAllMapEvents(Iterable<? extends MapEvent> values) {
            this.ensureMapEventsIsMutable();
            AbstractMessageLite.addAll(values, this.mapEvents_);
        }

        private void clearMapEvents() {
            this.mapEvents_ = emptyProtobufList();
        }

        private void removeMapEvents(int index) {
            this.ensureMapEventsIsMutable();
            this.mapEvents_.remove(index);
        }

        @Override
        protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new AssetUpdate();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    Object[] objects = new Object[]{
                            "mac_",
                            "id_",
                            "name_",
                            "locationId_",
                            "mapId_",
                            "x_",
                            "y_",
                            "eventType_",
                            "timestamp_",
                            "created_",
                            "modified_",
                            "externalId_",
                            "imageUrl_",
                            "batteryLevel_",
                            "controlX_",
                            "controlY_",
                            "isControlTag_",
                            "currentZoneId_",
                            "tags_",
                            Tag.class,
                            "tagIds_",
                            "zoneEvents_",
                            ZoneEvent.class,
                            "mapEvents_",
                            MapEvent.class};
                    return newMessageInfo(DEFAULT_INSTANCE,
                            "\u0000\u0016\u0000\u0000\u0001\u0016\u0016\u0000\u0004\u0000\u0001\u0208\u0002\u0208\u0003\u0208\u0004\u0208\u0005\u0208\u0006\u0000\u0007\u0000\b\f\t\u0002\n\u0208\u000b\u0208\f\u0208\r\u0208\u000e\u0000\u000f\u0000\u0010\u0000\u0011\u0007\u0012\u0002\u0013\u001b\u0014\u021a\u0015\u001b\u0016\u001b", objects);
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<AssetUpdate> parser = PARSER;
                    if (parser == null) {
                        synchronized (AssetUpdate.class) {
                            parser = PARSER;
                            if (parser == null) {
                                PARSER = parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }

                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        public enum EventType implements Internal.EnumLite {
            DELETE(0),
            UPDATE(1),
            UNRECOGNIZED(-1);

            public static final int DELETE_VALUE = 0;
            public static final int UPDATE_VALUE = 1;
            private static final Internal.EnumLiteMap<AssetUpdate.EventType> internalValueMap = new Internal.EnumLiteMap<AssetUpdate.EventType>() {
                @Override
                public AssetUpdate.EventType findValueByNumber(int number) {
                    return AssetUpdate.EventType.forNumber(number);
                }
            };
            private final int value;

            EventType(int value) {
                this.value = value;
            }

            @Deprecated
            public static AssetUpdate.EventType valueOf(int value) {
                return forNumber(value);
            }

            public static AssetUpdate.EventType forNumber(int value) {
                switch (value) {
                    case 0:
                        return DELETE;
                    case 1:
                        return UPDATE;
                    default:
                        return null;
                }
            }

            public static Internal.EnumLiteMap<AssetUpdate.EventType> internalGetValueMap() {
                return internalValueMap;
            }

            public static Internal.EnumVerifier internalGetVerifier() {
                return EventTypeVerifier.INSTANCE;
            }

            public final int getNumber() {
                if (this == UNRECOGNIZED) {
                    throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
                } else {
                    return this.value;
                }
            }

            private static final class EventTypeVerifier implements Internal.EnumVerifier {
                static final Internal.EnumVerifier INSTANCE = new EventTypeVerifier();

                @Override
                public boolean isInRange(int number) {
                    return AssetUpdate.EventType.forNumber(number) != null;
                }
            }
        }

        public static final class Builder extends GeneratedMessageLite.Builder<AssetUpdate, AssetUpdate.Builder> implements AssetUpdateOrBuilder {
            private Builder() {
                super(AssetUpdate.DEFAULT_INSTANCE);
            }

            @Override
            public String getMac() {
                return ((AssetUpdate) this.instance).getMac();
            }

            @Override
            public ByteString getMacBytes() {
                return ((AssetUpdate) this.instance).getMacBytes();
            }

            public AssetUpdate.Builder setMac(String value) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).setMac(value);
                return this;
            }

            public AssetUpdate.Builder clearMac() {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).clearMac();
                return this;
            }

            public AssetUpdate.Builder setMacBytes(ByteString value) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).setMacBytes(value);
                return this;
            }

            @Override
            public String getId() {
                return ((AssetUpdate) this.instance).getId();
            }

            @Override
            public ByteString getIdBytes() {
                return ((AssetUpdate) this.instance).getIdBytes();
            }

            public AssetUpdate.Builder setId(String value) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).setId(value);
                return this;
            }

            public AssetUpdate.Builder clearId() {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).clearId();
                return this;
            }

            public AssetUpdate.Builder setIdBytes(ByteString value) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).setIdBytes(value);
                return this;
            }

            @Override
            public String getName() {
                return ((AssetUpdate) this.instance).getName();
            }

            @Override
            public ByteString getNameBytes() {
                return ((AssetUpdate) this.instance).getNameBytes();
            }

            public AssetUpdate.Builder setName(String value) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).setName(value);
                return this;
            }

            public AssetUpdate.Builder clearName() {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).clearName();
                return this;
            }

            public AssetUpdate.Builder setNameBytes(ByteString value) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).setNameBytes(value);
                return this;
            }

            @Override
            public String getLocationId() {
                return ((AssetUpdate) this.instance).getLocationId();
            }

            @Override
            public ByteString getLocationIdBytes() {
                return ((AssetUpdate) this.instance).getLocationIdBytes();
            }

            public AssetUpdate.Builder setLocationId(String value) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).setLocationId(value);
                return this;
            }

            public AssetUpdate.Builder clearLocationId() {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).clearLocationId();
                return this;
            }

            public AssetUpdate.Builder setLocationIdBytes(ByteString value) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).setLocationIdBytes(value);
                return this;
            }

            @Override
            public String getMapId() {
                return ((AssetUpdate) this.instance).getMapId();
            }

            @Override
            public ByteString getMapIdBytes() {
                return ((AssetUpdate) this.instance).getMapIdBytes();
            }

            public AssetUpdate.Builder setMapId(String value) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).setMapId(value);
                return this;
            }

            public AssetUpdate.Builder clearMapId() {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).clearMapId();
                return this;
            }

            public AssetUpdate.Builder setMapIdBytes(ByteString value) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).setMapIdBytes(value);
                return this;
            }

            @Override
            public double getX() {
                return ((AssetUpdate) this.instance).getX();
            }

            public AssetUpdate.Builder setX(double value) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).setX(value);
                return this;
            }

            public AssetUpdate.Builder clearX() {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).clearX();
                return this;
            }

            @Override
            public double getY() {
                return ((AssetUpdate) this.instance).getY();
            }

            public AssetUpdate.Builder setY(double value) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).setY(value);
                return this;
            }

            public AssetUpdate.Builder clearY() {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).clearY();
                return this;
            }

            public AssetUpdate.Builder setEventType(AssetUpdate.EventType value) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).setEventType(value);
                return this;
            }

            public AssetUpdate.Builder clearEventType() {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).clearEventType();
                return this;
            }

            @Override
            public int getEventTypeValue() {
                return ((AssetUpdate) this.instance).getEventTypeValue();
            }

            public AssetUpdate.Builder setEventTypeValue(int value) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).setEventTypeValue(value);
                return this;
            }

            @Override
            public AssetUpdate.EventType getEventType() {
                return ((AssetUpdate) this.instance).getEventType();
            }

            @Override
            public long getTimestamp() {
                return ((AssetUpdate) this.instance).getTimestamp();
            }

            public AssetUpdate.Builder setTimestamp(long value) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).setTimestamp(value);
                return this;
            }

            public AssetUpdate.Builder clearTimestamp() {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).clearTimestamp();
                return this;
            }

            @Override
            public String getCreated() {
                return ((AssetUpdate) this.instance).getCreated();
            }

            @Override
            public ByteString getCreatedBytes() {
                return ((AssetUpdate) this.instance).getCreatedBytes();
            }

            public AssetUpdate.Builder setCreated(String value) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).setCreated(value);
                return this;
            }

            public AssetUpdate.Builder clearCreated() {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).clearCreated();
                return this;
            }

            public AssetUpdate.Builder setCreatedBytes(ByteString value) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).setCreatedBytes(value);
                return this;
            }

            @Override
            public String getModified() {
                return ((AssetUpdate) this.instance).getModified();
            }

            @Override
            public ByteString getModifiedBytes() {
                return ((AssetUpdate) this.instance).getModifiedBytes();
            }

            public AssetUpdate.Builder setModified(String value) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).setModified(value);
                return this;
            }

            public AssetUpdate.Builder clearModified() {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).clearModified();
                return this;
            }

            public AssetUpdate.Builder setModifiedBytes(ByteString value) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).setModifiedBytes(value);
                return this;
            }

            @Override
            public String getExternalId() {
                return ((AssetUpdate) this.instance).getExternalId();
            }

            @Override
            public ByteString getExternalIdBytes() {
                return ((AssetUpdate) this.instance).getExternalIdBytes();
            }

            public AssetUpdate.Builder setExternalId(String value) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).setExternalId(value);
                return this;
            }

            public AssetUpdate.Builder clearExternalId() {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).clearExternalId();
                return this;
            }

            public AssetUpdate.Builder setExternalIdBytes(ByteString value) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).setExternalIdBytes(value);
                return this;
            }

            @Override
            public String getImageUrl() {
                return ((AssetUpdate) this.instance).getImageUrl();
            }

            @Override
            public ByteString getImageUrlBytes() {
                return ((AssetUpdate) this.instance).getImageUrlBytes();
            }

            public AssetUpdate.Builder setImageUrl(String value) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).setImageUrl(value);
                return this;
            }

            public AssetUpdate.Builder clearImageUrl() {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).clearImageUrl();
                return this;
            }

            public AssetUpdate.Builder setImageUrlBytes(ByteString value) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).setImageUrlBytes(value);
                return this;
            }

            @Override
            public double getBatteryLevel() {
                return ((AssetUpdate) this.instance).getBatteryLevel();
            }

            public AssetUpdate.Builder setBatteryLevel(double value) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).setBatteryLevel(value);
                return this;
            }

            public AssetUpdate.Builder clearBatteryLevel() {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).clearBatteryLevel();
                return this;
            }

            @Override
            public double getControlX() {
                return ((AssetUpdate) this.instance).getControlX();
            }

            public AssetUpdate.Builder setControlX(double value) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).setControlX(value);
                return this;
            }

            public AssetUpdate.Builder clearControlX() {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).clearControlX();
                return this;
            }

            @Override
            public double getControlY() {
                return ((AssetUpdate) this.instance).getControlY();
            }

            public AssetUpdate.Builder setControlY(double value) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).setControlY(value);
                return this;
            }

            public AssetUpdate.Builder clearControlY() {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).clearControlY();
                return this;
            }

            @Override
            public boolean getIsControlTag() {
                return ((AssetUpdate) this.instance).getIsControlTag();
            }

            public AssetUpdate.Builder setIsControlTag(boolean value) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).setIsControlTag(value);
                return this;
            }

            public AssetUpdate.Builder clearIsControlTag() {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).clearIsControlTag();
                return this;
            }

            @Override
            public long getCurrentZoneId() {
                return ((AssetUpdate) this.instance).getCurrentZoneId();
            }

            public AssetUpdate.Builder setCurrentZoneId(long value) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).setCurrentZoneId(value);
                return this;
            }

            public AssetUpdate.Builder clearCurrentZoneId() {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).clearCurrentZoneId();
                return this;
            }

            @Override
            public List<Tag> getTagsList() {
                return Collections.unmodifiableList(((AssetUpdate) this.instance).getTagsList());
            }

            @Override
            public int getTagsCount() {
                return ((AssetUpdate) this.instance).getTagsCount();
            }

            @Override
            public Tag getTags(int index) {
                return ((AssetUpdate) this.instance).getTags(index);
            }

            public AssetUpdate.Builder setTags(int index, Tag value) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).setTags(index, value);
                return this;
            }

            public AssetUpdate.Builder setTags(int index, Tag.Builder builderForValue) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).setTags(index, (Tag) builderForValue.build());
                return this;
            }

            public AssetUpdate.Builder addTags(Tag value) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).addTags(value);
                return this;
            }

            public AssetUpdate.Builder addTags(int index, Tag value) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).addTags(index, value);
                return this;
            }

            public AssetUpdate.Builder addTags(Tag.Builder builderForValue) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).addTags((Tag) builderForValue.build());
                return this;
            }

            public AssetUpdate.Builder addTags(int index, Tag.Builder builderForValue) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).addTags(index, (Tag) builderForValue.build());
                return this;
            }

            public AssetUpdate.Builder addAllTags(Iterable<? extends Tag> values) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).addAllTags(values);
                return this;
            }

            public AssetUpdate.Builder clearTags() {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).clearTags();
                return this;
            }

            public AssetUpdate.Builder removeTags(int index) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).removeTags(index);
                return this;
            }

            @Override
            public List<String> getTagIdsList() {
                return Collections.unmodifiableList(((AssetUpdate) this.instance).getTagIdsList());
            }

            @Override
            public int getTagIdsCount() {
                return ((AssetUpdate) this.instance).getTagIdsCount();
            }

            @Override
            public String getTagIds(int index) {
                return ((AssetUpdate) this.instance).getTagIds(index);
            }

            @Override
            public ByteString getTagIdsBytes(int index) {
                return ((AssetUpdate) this.instance).getTagIdsBytes(index);
            }

            public AssetUpdate.Builder setTagIds(int index, String value) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).setTagIds(index, value);
                return this;
            }

            public AssetUpdate.Builder addTagIds(String value) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).addTagIds(value);
                return this;
            }

            public AssetUpdate.Builder addAllTagIds(Iterable<String> values) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).addAllTagIds(values);
                return this;
            }

            public AssetUpdate.Builder clearTagIds() {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).clearTagIds();
                return this;
            }

            public AssetUpdate.Builder addTagIdsBytes(ByteString value) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).addTagIdsBytes(value);
                return this;
            }

            @Override
            public List<ZoneEvent> getZoneEventsList() {
                return Collections.unmodifiableList(((AssetUpdate) this.instance).getZoneEventsList());
            }

            @Override
            public int getZoneEventsCount() {
                return ((AssetUpdate) this.instance).getZoneEventsCount();
            }

            @Override
            public ZoneEvent getZoneEvents(int index) {
                return ((AssetUpdate) this.instance).getZoneEvents(index);
            }

            public AssetUpdate.Builder setZoneEvents(int index, ZoneEvent value) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).setZoneEvents(index, value);
                return this;
            }

            public AssetUpdate.Builder setZoneEvents(int index, ZoneEvent.Builder builderForValue) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).setZoneEvents(index, (ZoneEvent) builderForValue.build());
                return this;
            }

            public AssetUpdate.Builder addZoneEvents(ZoneEvent value) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).addZoneEvents(value);
                return this;
            }

            public AssetUpdate.Builder addZoneEvents(int index, ZoneEvent value) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).addZoneEvents(index, value);
                return this;
            }

            public AssetUpdate.Builder addZoneEvents(ZoneEvent.Builder builderForValue) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).addZoneEvents((ZoneEvent) builderForValue.build());
                return this;
            }

            public AssetUpdate.Builder addZoneEvents(int index, ZoneEvent.Builder builderForValue) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).addZoneEvents(index, (ZoneEvent) builderForValue.build());
                return this;
            }

            public AssetUpdate.Builder addAllZoneEvents(Iterable<? extends ZoneEvent> values) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).addAllZoneEvents(values);
                return this;
            }

            public AssetUpdate.Builder clearZoneEvents() {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).clearZoneEvents();
                return this;
            }

            public AssetUpdate.Builder removeZoneEvents(int index) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).removeZoneEvents(index);
                return this;
            }

            @Override
            public List<MapEvent> getMapEventsList() {
                return Collections.unmodifiableList(((AssetUpdate) this.instance).getMapEventsList());
            }

            @Override
            public int getMapEventsCount() {
                return ((AssetUpdate) this.instance).getMapEventsCount();
            }

            @Override
            public MapEvent getMapEvents(int index) {
                return ((AssetUpdate) this.instance).getMapEvents(index);
            }

            public AssetUpdate.Builder setMapEvents(int index, MapEvent value) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).setMapEvents(index, value);
                return this;
            }

            public AssetUpdate.Builder setMapEvents(int index, MapEvent.Builder builderForValue) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).setMapEvents(index, (MapEvent) builderForValue.build());
                return this;
            }

            public AssetUpdate.Builder addMapEvents(MapEvent value) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).addMapEvents(value);
                return this;
            }

            public AssetUpdate.Builder addMapEvents(int index, MapEvent value) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).addMapEvents(index, value);
                return this;
            }

            public AssetUpdate.Builder addMapEvents(MapEvent.Builder builderForValue) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).addMapEvents((MapEvent) builderForValue.build());
                return this;
            }

            public AssetUpdate.Builder addMapEvents(int index, MapEvent.Builder builderForValue) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).addMapEvents(index, (MapEvent) builderForValue.build());
                return this;
            }

            public AssetUpdate.Builder addAllMapEvents(Iterable<? extends MapEvent> values) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).addAllMapEvents(values);
                return this;
            }

            public AssetUpdate.Builder clearMapEvents() {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).clearMapEvents();
                return this;
            }

            public AssetUpdate.Builder removeMapEvents(int index) {
                this.copyOnWrite();
                ((AssetUpdate) this.instance).removeMapEvents(index);
                return this;
            }
        }
    }

    public interface AssetUpdateOrBuilder extends MessageLiteOrBuilder {
        String getMac();

        ByteString getMacBytes();

        String getId();

        ByteString getIdBytes();

        String getName();

        ByteString getNameBytes();

        String getLocationId();

        ByteString getLocationIdBytes();

        String getMapId();

        ByteString getMapIdBytes();

        double getX();

        double getY();

        int getEventTypeValue();

        AssetUpdate.EventType getEventType();

        long getTimestamp();

        String getCreated();

        ByteString getCreatedBytes();

        String getModified();

        ByteString getModifiedBytes();

        String getExternalId();

        ByteString getExternalIdBytes();

        String getImageUrl();

        ByteString getImageUrlBytes();

        double getBatteryLevel();

        double getControlX();

        double getControlY();

        boolean getIsControlTag();

        long getCurrentZoneId();

        List<Tag> getTagsList();

        Tag getTags(int index);

        int getTagsCount();

        List<String> getTagIdsList();

        int getTagIdsCount();

        String getTagIds(int index);

        ByteString getTagIdsBytes(int index);

        List<ZoneEvent> getZoneEventsList();

        ZoneEvent getZoneEvents(int index);

        int getZoneEventsCount();

        List<MapEvent> getMapEventsList();

        MapEvent getMapEvents(int index);

        int getMapEventsCount();

        @Override
        MessageLite getDefaultInstanceForType();

        @Override
        boolean isInitialized();
    }

    public static final class AllAssetRequest extends GeneratedMessageLite<AllAssetRequest, AllAssetRequest.Builder> implements AllAssetRequestOrBuilder {
        private static final AllAssetRequest DEFAULT_INSTANCE = new AllAssetRequest();
        public static final int LOCATION_ID_FIELD_NUMBER = 1;
        public static final int FLOOR_ID_FIELD_NUMBER = 2;
        private static volatile Parser<AllAssetRequest> PARSER;
        private String locationId_ = "";
        private String floorId_ = "";

        static {
            GeneratedMessageLite.registerDefaultInstance(AllAssetRequest.class, DEFAULT_INSTANCE);
        }

        private AllAssetRequest() {
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static AllAssetRequest getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<AllAssetRequest> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static AllAssetRequest parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static AllAssetRequest parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static Builder newBuilder(AllAssetRequest prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static AllAssetRequest parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static AllAssetRequest parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static AllAssetRequest parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static AllAssetRequest parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static AllAssetRequest parseFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static AllAssetRequest parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static AllAssetRequest parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static AllAssetRequest parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static AllAssetRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static AllAssetRequest parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        @Override
        public String getLocationId() {
            return this.locationId_;
        }

        @Override
        public ByteString getLocationIdBytes() {
            return ByteString.copyFromUtf8(this.locationId_);
        }

        private void setLocationId(String value) {
            if (value.getClass() != null) {
                this.locationId_ = value;
            } else {
                throw new NullPointerException();
            }
        }

        private void clearLocationId() {
            this.locationId_ = getDefaultInstance().getLocationId();
        }

        private void setLocationIdBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            this.locationId_ = value.toStringUtf8();
        }

        @Override
        public String getFloorId() {
            return this.floorId_;
        }

        @Override
        public ByteString getFloorIdBytes() {
            return ByteString.copyFromUtf8(this.floorId_);
        }

        private void setFloorId(String value) {
            if (value.getClass() != null) {
                this.floorId_ = value;
            } else {
                throw new NullPointerException();
            }
        }

        private void clearFloorId() {
            this.floorId_ = getDefaultInstance().getFloorId();
        }

        private void setFloorIdBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            this.floorId_ = value.toStringUtf8();
        }

        @Override
        protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new AllAssetRequest();
                case NEW_BUILDER:
                    return new AllAssetRequest.Builder();
                case BUILD_MESSAGE_INFO:
                    Object[] objects = new Object[]{"locationId_", "floorId_"};
                    return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0208\u0002\u0208", objects);
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<AllAssetRequest> parser = PARSER;
                    if (parser == null) {
                        synchronized (AllAssetRequest.class) {
                            parser = PARSER;
                            if (parser == null) {
                                PARSER = parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }

                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        public static final class Builder extends GeneratedMessageLite.Builder<AllAssetRequest, Builder> implements AllAssetRequestOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            @Override
            public String getLocationId() {
                return ((AllAssetRequest) this.instance).getLocationId();
            }

            @Override
            public ByteString getLocationIdBytes() {
                return ((AllAssetRequest) this.instance).getLocationIdBytes();
            }

            public Builder setLocationId(String value) {
                this.copyOnWrite();
                ((AllAssetRequest) this.instance).setLocationId(value);
                return this;
            }

            public Builder clearLocationId() {
                this.copyOnWrite();
                ((AllAssetRequest) this.instance).clearLocationId();
                return this;
            }

            public Builder setLocationIdBytes(ByteString value) {
                this.copyOnWrite();
                ((AllAssetRequest) this.instance).setLocationIdBytes(value);
                return this;
            }

            @Override
            public String getFloorId() {
                return ((AllAssetRequest) this.instance).getFloorId();
            }

            @Override
            public ByteString getFloorIdBytes() {
                return ((AllAssetRequest) this.instance).getFloorIdBytes();
            }

            public Builder setFloorId(String value) {
                this.copyOnWrite();
                ((AllAssetRequest) this.instance).setFloorId(value);
                return this;
            }

            public Builder clearFloorId() {
                this.copyOnWrite();
                ((AllAssetRequest) this.instance).clearFloorId();
                return this;
            }

            public Builder setFloorIdBytes(ByteString value) {
                this.copyOnWrite();
                ((AllAssetRequest) this.instance).setFloorIdBytes(value);
                return this;
            }
        }
    }

    public interface AllAssetRequestOrBuilder extends MessageLiteOrBuilder {
        String getLocationId();

        ByteString getLocationIdBytes();

        String getFloorId();

        ByteString getFloorIdBytes();

        @Override
        MessageLite getDefaultInstanceForType();

        @Override
        boolean isInitialized();
    }

    public static final class AssetRequestList extends GeneratedMessageLite<AssetRequestList, AssetRequestList.Builder> implements AssetRequestListOrBuilder {
        private static final AssetRequestList DEFAULT_INSTANCE = new AssetRequestList();
        public static final int ASSET_REQUESTS_FIELD_NUMBER = 1;
        private static volatile Parser<AssetRequestList> PARSER;
        private Internal.ProtobufList<AssetRequest> assetRequests_;

        static {
            GeneratedMessageLite.registerDefaultInstance(AssetRequestList.class, DEFAULT_INSTANCE);
        }

        private AssetRequestList() {
            this.assetRequests_ = emptyProtobufList();
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static AssetRequestList getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<AssetRequestList> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static AssetRequestList parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static AssetRequestList parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static Builder newBuilder(AssetRequestList prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static AssetRequestList parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static AssetRequestList parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static AssetRequestList parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static AssetRequestList parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static AssetRequestList parseFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static AssetRequestList parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static AssetRequestList parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static AssetRequestList parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static AssetRequestList parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static AssetRequestList parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        @Override
        public List<AssetRequest> getAssetRequestsList() {
            return this.assetRequests_;
        }

        public List<? extends AssetRequestOrBuilder> getAssetRequestsOrBuilderList() {
            return this.assetRequests_;
        }

        @Override
        public int getAssetRequestsCount() {
            return this.assetRequests_.size();
        }

        @Override
        public AssetRequest getAssetRequests(int index) {
            return (AssetRequest) this.assetRequests_.get(index);
        }

        public AssetRequestOrBuilder getAssetRequestsOrBuilder(int index) {
            return this.assetRequests_.get(index);
        }

        private void ensureAssetRequestsIsMutable() {
            Internal.ProtobufList<trackProto.AssetRequest> tmp = this.assetRequests_;
            if (!tmp.isModifiable()) {
                this.assetRequests_ = mutableCopy(tmp);
            }

        }

        private void setAssetRequests(int index, AssetRequest value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.ensureAssetRequestsIsMutable();
                this.assetRequests_.set(index, value);
            }
        }

        private void addAssetRequests(AssetRequest value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.ensureAssetRequestsIsMutable();
                this.assetRequests_.add(value);
            }
        }

        private void addAssetRequests(int index, AssetRequest value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.ensureAssetRequestsIsMutable();
                this.assetRequests_.add(index, value);
            }
        }

        private void addAllAssetRequests(Iterable<? extends AssetRequest> values) {
            this.ensureAssetRequestsIsMutable();
            AbstractMessageLite.addAll(values, this.assetRequests_);
        }

        private void clearAssetRequests() {
            this.assetRequests_ = emptyProtobufList();
        }

        private void removeAssetRequests(int index) {
            this.ensureAssetRequestsIsMutable();
            this.assetRequests_.remove(index);
        }

        @Override
        protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new AssetRequestList();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    Object[] objects = new Object[]{"assetRequests_", AssetRequest.class};
                    return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001b", objects);
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<AssetRequestList> parser = PARSER;
                    if (parser == null) {
                        synchronized (AssetRequestList.class) {
                            parser = PARSER;
                            if (parser == null) {
                                PARSER = parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }

                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        public static final class Builder extends GeneratedMessageLite.Builder<AssetRequestList, Builder> implements AssetRequestListOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            @Override
            public List<AssetRequest> getAssetRequestsList() {
                return Collections.unmodifiableList(((AssetRequestList) this.instance).getAssetRequestsList());
            }

            @Override
            public int getAssetRequestsCount() {
                return ((AssetRequestList) this.instance).getAssetRequestsCount();
            }

            @Override
            public AssetRequest getAssetRequests(int index) {
                return ((AssetRequestList) this.instance).getAssetRequests(index);
            }

            public Builder setAssetRequests(int index, AssetRequest value) {
                this.copyOnWrite();
                ((AssetRequestList) this.instance).setAssetRequests(index, value);
                return this;
            }

            public Builder setAssetRequests(int index, AssetRequest.Builder builderForValue) {
                this.copyOnWrite();
                ((AssetRequestList) this.instance).setAssetRequests(index, (AssetRequest) builderForValue.build());
                return this;
            }

            public Builder addAssetRequests(AssetRequest value) {
                this.copyOnWrite();
                ((AssetRequestList) this.instance).addAssetRequests(value);
                return this;
            }

            public Builder addAssetRequests(int index, AssetRequest value) {
                this.copyOnWrite();
                ((AssetRequestList) this.instance).addAssetRequests(index, value);
                return this;
            }

            public Builder addAssetRequests(AssetRequest.Builder builderForValue) {
                this.copyOnWrite();
                ((AssetRequestList) this.instance).addAssetRequests((AssetRequest) builderForValue.build());
                return this;
            }

            public Builder addAssetRequests(int index, AssetRequest.Builder builderForValue) {
                this.copyOnWrite();
                ((AssetRequestList) this.instance).addAssetRequests(index, (AssetRequest) builderForValue.build());
                return this;
            }

            public Builder addAllAssetRequests(Iterable<? extends AssetRequest> values) {
                this.copyOnWrite();
                ((AssetRequestList) this.instance).addAllAssetRequests(values);
                return this;
            }

            public Builder clearAssetRequests() {
                this.copyOnWrite();
                ((AssetRequestList) this.instance).clearAssetRequests();
                return this;
            }

            public Builder removeAssetRequests(int index) {
                this.copyOnWrite();
                ((AssetRequestList) this.instance).removeAssetRequests(index);
                return this;
            }
        }
    }

    public interface AssetRequestListOrBuilder extends MessageLiteOrBuilder {
        List<AssetRequest> getAssetRequestsList();

        AssetRequest getAssetRequests(int index);

        int getAssetRequestsCount();

        @Override
        MessageLite getDefaultInstanceForType();

        @Override
        boolean isInitialized();
    }

    public static final class AssetRequest extends GeneratedMessageLite<AssetRequest, AssetRequest.Builder> implements AssetRequestOrBuilder {
        private static final AssetRequest DEFAULT_INSTANCE = new AssetRequest();
        public static final int RESOURCE_TYPE_FIELD_NUMBER = 1;
        public static final int LOCATION_ID_FIELD_NUMBER = 2;
        public static final int RESOURCE_IDS_FIELD_NUMBER = 3;
        private static volatile Parser<AssetRequest> PARSER;
        private int resourceType_;
        private String locationId_;
        private Internal.ProtobufList<String> resourceIds_;

        static {
            GeneratedMessageLite.registerDefaultInstance(AssetRequest.class, DEFAULT_INSTANCE);
        }

        private AssetRequest() {
            this.locationId_ = "";
            this.resourceIds_ = emptyProtobufList();
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static AssetRequest getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<AssetRequest> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static AssetRequest parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static AssetRequest parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static Builder newBuilder(AssetRequest prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static AssetRequest parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static AssetRequest parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static AssetRequest parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static AssetRequest parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static AssetRequest parseFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static AssetRequest parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static AssetRequest parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static AssetRequest parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static AssetRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static AssetRequest parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        private void setResourceType(ResourceType value) {
            this.resourceType_ = value.getNumber();
        }

        private void clearResourceType() {
            this.resourceType_ = 0;
        }

        @Override
        public int getResourceTypeValue() {
            return this.resourceType_;
        }

        private void setResourceTypeValue(int value) {
            this.resourceType_ = value;
        }

        @Override
        public ResourceType getResourceType() {
            ResourceType result = ResourceType.forNumber(this.resourceType_);
            return result == null ? ResourceType.UNRECOGNIZED : result;
        }

        @Override
        public String getLocationId() {
            return this.locationId_;
        }

        @Override
        public ByteString getLocationIdBytes() {
            return ByteString.copyFromUtf8(this.locationId_);
        }

        private void setLocationId(String value) {
            if (value.getClass() != null) {
                this.locationId_ = value;
            } else {
                throw new NullPointerException();
            }
        }

        private void clearLocationId() {
            this.locationId_ = getDefaultInstance().getLocationId();
        }

        private void setLocationIdBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            this.locationId_ = value.toStringUtf8();
        }

        @Override
        public List<String> getResourceIdsList() {
            return this.resourceIds_;
        }

        @Override
        public int getResourceIdsCount() {
            return this.resourceIds_.size();
        }

        @Override
        public String getResourceIds(int index) {
            return (String) this.resourceIds_.get(index);
        }

        @Override
        public ByteString getResourceIdsBytes(int index) {
            return ByteString.copyFromUtf8((String) this.resourceIds_.get(index));
        }

        private void ensureResourceIdsIsMutable() {
            Internal.ProtobufList<String> tmp = this.resourceIds_;
            if (!tmp.isModifiable()) {
                this.resourceIds_ = mutableCopy(tmp);
            }

        }

        private void setResourceIds(int index, String value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.ensureResourceIdsIsMutable();
                this.resourceIds_.set(index, value);
            }
        }

        private void addResourceIds(String value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.ensureResourceIdsIsMutable();
                this.resourceIds_.add(value);
            }
        }

        private void addAllResourceIds(Iterable<String> values) {
            this.ensureResourceIdsIsMutable();
            AbstractMessageLite.addAll(values, this.resourceIds_);
        }

        private void clearResourceIds() {
            this.resourceIds_ = emptyProtobufList();
        }

        private void addResourceIdsBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            this.ensureResourceIdsIsMutable();
            this.resourceIds_.add(value.toStringUtf8());
        }

        @Override
        protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new AssetRequest();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    Object[] objects = new Object[]{"resourceType_", "locationId_", "resourceIds_"};
                    return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0001\u0000\u0001\f\u0002\u0208\u0003\u021a", objects);
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<AssetRequest> parser = PARSER;
                    if (parser == null) {
                        synchronized (AssetRequest.class) {
                            parser = PARSER;
                            if (parser == null) {
                                PARSER = parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }

                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        public enum ResourceType implements Internal.EnumLite {
            LOCATION(0),
            TAG(1),
            FLOOR(2),
            LABEL(3),
            ZONE(4),
            UNRECOGNIZED(-1);

            public static final int LOCATION_VALUE = 0;
            public static final int TAG_VALUE = 1;
            public static final int FLOOR_VALUE = 2;
            public static final int LABEL_VALUE = 3;
            public static final int ZONE_VALUE = 4;
            private static final Internal.EnumLiteMap<ResourceType> internalValueMap = new Internal.EnumLiteMap<AssetRequest.ResourceType>() {
                @Override
                public AssetRequest.ResourceType findValueByNumber(int number) {
                    return AssetRequest.ResourceType.forNumber(number);
                }
            };
            private final int value;

            ResourceType(int value) {
                this.value = value;
            }

            @Deprecated
            public static ResourceType valueOf(int value) {
                return forNumber(value);
            }

            public static ResourceType forNumber(int value) {
                switch (value) {
                    case 0:
                        return LOCATION;
                    case 1:
                        return TAG;
                    case 2:
                        return FLOOR;
                    case 3:
                        return LABEL;
                    case 4:
                        return ZONE;
                    default:
                        return null;
                }
            }

            public static Internal.EnumLiteMap<ResourceType> internalGetValueMap() {
                return ResourceType.internalValueMap;
            }

            public static Internal.EnumVerifier internalGetVerifier() {
                return ResourceTypeVerifier.INSTANCE;
            }

            public final int getNumber() {
                if (this == UNRECOGNIZED) {
                    throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
                } else {
                    return this.value;
                }
            }

            private static final class ResourceTypeVerifier implements Internal.EnumVerifier {
                static final Internal.EnumVerifier INSTANCE = new ResourceTypeVerifier();

                @Override
                public boolean isInRange(int number) {
                    return AssetRequest.ResourceType.forNumber(number) != null;
                }
            }
        }

        public static final class Builder extends GeneratedMessageLite.Builder<AssetRequest, Builder> implements AssetRequestOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            public Builder setResourceType(ResourceType value) {
                this.copyOnWrite();
                ((AssetRequest) this.instance).setResourceType(value);
                return this;
            }

            public Builder clearResourceType() {
                this.copyOnWrite();
                ((AssetRequest) this.instance).clearResourceType();
                return this;
            }

            @Override
            public int getResourceTypeValue() {
                return ((AssetRequest) this.instance).getResourceTypeValue();
            }

            public Builder setResourceTypeValue(int value) {
                this.copyOnWrite();
                ((AssetRequest) this.instance).setResourceTypeValue(value);
                return this;
            }

            @Override
            public ResourceType getResourceType() {
                return ((AssetRequest) this.instance).getResourceType();
            }

            @Override
            public String getLocationId() {
                return ((AssetRequest) this.instance).getLocationId();
            }

            @Override
            public ByteString getLocationIdBytes() {
                return ((AssetRequest) this.instance).getLocationIdBytes();
            }

            public Builder setLocationId(String value) {
                this.copyOnWrite();
                ((AssetRequest) this.instance).setLocationId(value);
                return this;
            }

            public Builder clearLocationId() {
                this.copyOnWrite();
                ((AssetRequest) this.instance).clearLocationId();
                return this;
            }

            public Builder setLocationIdBytes(ByteString value) {
                this.copyOnWrite();
                ((AssetRequest) this.instance).setLocationIdBytes(value);
                return this;
            }

            @Override
            public List<String> getResourceIdsList() {
                return Collections.unmodifiableList(((AssetRequest) this.instance).getResourceIdsList());
            }

            @Override
            public int getResourceIdsCount() {
                return ((AssetRequest) this.instance).getResourceIdsCount();
            }

            @Override
            public String getResourceIds(int index) {
                return ((AssetRequest) this.instance).getResourceIds(index);
            }

            @Override
            public ByteString getResourceIdsBytes(int index) {
                return ((AssetRequest) this.instance).getResourceIdsBytes(index);
            }

            public Builder setResourceIds(int index, String value) {
                this.copyOnWrite();
                ((AssetRequest) this.instance).setResourceIds(index, value);
                return this;
            }

            public Builder addResourceIds(String value) {
                this.copyOnWrite();
                ((AssetRequest) this.instance).addResourceIds(value);
                return this;
            }

            public Builder addAllResourceIds(Iterable<String> values) {
                this.copyOnWrite();
                ((AssetRequest) this.instance).addAllResourceIds(values);
                return this;
            }

            public Builder clearResourceIds() {
                this.copyOnWrite();
                ((AssetRequest) this.instance).clearResourceIds();
                return this;
            }

            public Builder addResourceIdsBytes(ByteString value) {
                this.copyOnWrite();
                ((AssetRequest) this.instance).addResourceIdsBytes(value);
                return this;
            }
        }
    }

    public interface AssetRequestOrBuilder extends MessageLiteOrBuilder {
        int getResourceTypeValue();

        AssetRequest.ResourceType getResourceType();

        String getLocationId();

        ByteString getLocationIdBytes();

        List<String> getResourceIdsList();

        int getResourceIdsCount();

        String getResourceIds(int index);

        ByteString getResourceIdsBytes(int index);

        @Override
        MessageLite getDefaultInstanceForType();

        @Override
        boolean isInitialized();
    }

    public static final class AssetUpdateList extends GeneratedMessageLite<AssetUpdateList, AssetUpdateList.Builder> implements AssetUpdateListOrBuilder {
        private static final AssetUpdateList DEFAULT_INSTANCE = new AssetUpdateList();
        public static final int ASSET_UPDATES_FIELD_NUMBER = 1;
        private static volatile Parser<AssetUpdateList> PARSER;
        private Internal.ProtobufList<AssetUpdate> assetUpdates_;

        static {
            GeneratedMessageLite.registerDefaultInstance(AssetUpdateList.class, DEFAULT_INSTANCE);
        }

        private AssetUpdateList() {
            this.assetUpdates_ = emptyProtobufList();
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static AssetUpdateList getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<AssetUpdateList> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static AssetUpdateList parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static AssetUpdateList parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static Builder newBuilder(AssetUpdateList prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static AssetUpdateList parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static AssetUpdateList parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static AssetUpdateList parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static AssetUpdateList parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static AssetUpdateList parseFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static AssetUpdateList parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static AssetUpdateList parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static AssetUpdateList parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static AssetUpdateList parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static AssetUpdateList parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        @Override
        public List<AssetUpdate> getAssetUpdatesList() {
            return this.assetUpdates_;
        }

        public List<? extends AssetUpdateOrBuilder> getAssetUpdatesOrBuilderList() {
            return this.assetUpdates_;
        }

        @Override
        public int getAssetUpdatesCount() {
            return this.assetUpdates_.size();
        }

        @Override
        public AssetUpdate getAssetUpdates(int index) {
            return (AssetUpdate) this.assetUpdates_.get(index);
        }

        public AssetUpdateOrBuilder getAssetUpdatesOrBuilder(int index) {
            return (AssetUpdateOrBuilder) this.assetUpdates_.get(index);
        }

        private void ensureAssetUpdatesIsMutable() {
            Internal.ProtobufList<trackProto.AssetUpdate> tmp = this.assetUpdates_;
            if (!tmp.isModifiable()) {
                this.assetUpdates_ = mutableCopy(tmp);
            }

        }

        private void setAssetUpdates(int index, AssetUpdate value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.ensureAssetUpdatesIsMutable();
                this.assetUpdates_.set(index, value);
            }
        }

        private void addAssetUpdates(AssetUpdate value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.ensureAssetUpdatesIsMutable();
                this.assetUpdates_.add(value);
            }
        }

        private void addAssetUpdates(int index, AssetUpdate value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.ensureAssetUpdatesIsMutable();
                this.assetUpdates_.add(index, value);
            }
        }

        private void addAllAssetUpdates(Iterable<? extends AssetUpdate> values) {
            this.ensureAssetUpdatesIsMutable();
            AbstractMessageLite.addAll(values, this.assetUpdates_);
        }

        private void clearAssetUpdates() {
            this.assetUpdates_ = emptyProtobufList();
        }

        private void removeAssetUpdates(int index) {
            this.ensureAssetUpdatesIsMutable();
            this.assetUpdates_.remove(index);
        }

        @Override
        protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new AssetUpdateList();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    Object[] objects = new Object[]{"assetUpdates_", AssetUpdate.class};
                    return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001b", objects);
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<AssetUpdateList> parser = PARSER;
                    if (parser == null) {
                        synchronized (AssetUpdateList.class) {
                            parser = PARSER;
                            if (parser == null) {
                                PARSER = parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }

                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        public static final class Builder extends GeneratedMessageLite.Builder<AssetUpdateList, Builder> implements AssetUpdateListOrBuilder {
            private Builder() {
                super(AssetUpdateList.DEFAULT_INSTANCE);
            }

            @Override
            public List<AssetUpdate> getAssetUpdatesList() {
                return Collections.unmodifiableList(((AssetUpdateList) this.instance).getAssetUpdatesList());
            }

            @Override
            public int getAssetUpdatesCount() {
                return ((AssetUpdateList) this.instance).getAssetUpdatesCount();
            }

            @Override
            public AssetUpdate getAssetUpdates(int index) {
                return ((AssetUpdateList) this.instance).getAssetUpdates(index);
            }

            public Builder setAssetUpdates(int index, AssetUpdate value) {
                this.copyOnWrite();
                ((AssetUpdateList) this.instance).setAssetUpdates(index, value);
                return this;
            }

            public Builder setAssetUpdates(int index, AssetUpdate.Builder builderForValue) {
                this.copyOnWrite();
                ((AssetUpdateList) this.instance).setAssetUpdates(index, (AssetUpdate) builderForValue.build());
                return this;
            }

            public Builder addAssetUpdates(AssetUpdate value) {
                this.copyOnWrite();
                ((AssetUpdateList) this.instance).addAssetUpdates(value);
                return this;
            }

            public Builder addAssetUpdates(int index, AssetUpdate value) {
                this.copyOnWrite();
                ((AssetUpdateList) this.instance).addAssetUpdates(index, value);
                return this;
            }

            public Builder addAssetUpdates(AssetUpdate.Builder builderForValue) {
                this.copyOnWrite();
                ((AssetUpdateList) this.instance).addAssetUpdates((AssetUpdate) builderForValue.build());
                return this;
            }

            public Builder addAssetUpdates(int index, AssetUpdate.Builder builderForValue) {
                this.copyOnWrite();
                ((AssetUpdateList) this.instance).addAssetUpdates(index, (AssetUpdate) builderForValue.build());
                return this;
            }

            public Builder addAllAssetUpdates(Iterable<? extends AssetUpdate> values) {
                this.copyOnWrite();
                ((AssetUpdateList) this.instance).addAllAssetUpdates(values);
                return this;
            }

            public Builder clearAssetUpdates() {
                this.copyOnWrite();
                ((AssetUpdateList) this.instance).clearAssetUpdates();
                return this;
            }

            public Builder removeAssetUpdates(int index) {
                this.copyOnWrite();
                ((AssetUpdateList) this.instance).removeAssetUpdates(index);
                return this;
            }
        }
    }

    public interface AssetUpdateListOrBuilder extends MessageLiteOrBuilder {
        List<AssetUpdate> getAssetUpdatesList();

        AssetUpdate getAssetUpdates(int index);

        int getAssetUpdatesCount();

        @Override
        MessageLite getDefaultInstanceForType();

        @Override
        boolean isInitialized();
    }
}
