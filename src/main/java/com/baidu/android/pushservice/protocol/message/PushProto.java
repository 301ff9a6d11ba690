/*
 * Defines protocol buffer lite message types for the wire format: a flat PushItem, and a
 * PushMessage that embeds a PushExtra as field 3, each paired with a mutable builder and a stream
 * parser. Incoming bytes go through PARSER into a private stream constructor that reads tags until
 * end of input, storing values and setting one presence bit per field in bitField0_. Builders
 * collect values and bits, and buildPartial copies them into a fresh message. getSerializedSize
 * and writeTo emit only fields whose bit is set, and cache the size after the first computation.
 * Text fields are stored as Object and swap between String and ByteString as they are read, so
 * each conversion is done once.
 */
package com.baidu.android.pushservice.protocol.message;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.ObjectStreamException;

/**
 * Holds no state of its own; it only groups the message classes, their builders and the marker
 * interfaces.
 */
public final class PushProto {

    /**
     * Message with three optional fields: an int32 type at field 1, a text tunnel at field 2 and
     * an int64 timestamp at field 3. Presence is tracked in bitField0_ with bits 1, 2 and 4, so a
     * field explicitly set to 0 or "" is still written, while an unset one is not.
     */
    public static final class PushItem extends GeneratedMessageLite implements PushItemOrBuilder {
        /**
         * Shared by parseFrom and the builder's stream merge. parsePartialFrom goes through the
         * private stream constructor, which on malformed input throws with the partly read message
         * attached rather than returning it.
         */
        public static Parser<PushItem> PARSER = new com.google.protobuf.AbstractParser<PushItem>() {
            @Override
            public PushItem parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new PushItem(input, extensionRegistry);
            }
        };
        /**
         * Shared empty instance returned by getDefaultInstance; builders compare against it by
         * identity to skip merging. It is made with the no-arg constructor, so its fields stay
         * null until the static block below calls initFields.
         */
        public static final PushItem defaultInstance = new PushItem();
        /**
         * Cache for isInitialized: -1 means not yet computed and 1 means initialized; the shown
         * code writes no other value.
         */
        public byte memoizedIsInitialized;
        /**
         * Cached result of getSerializedSize; -1 means not yet computed.
         */
        public int memoizedSerializedSize;
        /**
         * Bit 1 marks type, bit 2 tunnel, bit 4 timestamp. A clear bit means the getter returns
         * the default and writeTo skips the field.
         */
        public int bitField0_;
        public long timestamp_;
        /**
         * Holds either a String or a ByteString. getTunnel and getTunnelBytes replace one form
         * with the other, so later calls reuse the last conversion.
         */
        public Object tunnel_;
        public int type_;

        /**
         * Mutable builder that collects values and presence bits, then hands them to a new
         * PushItem through buildPartial or build. Each setter marks its bit, so the value is
         * written even when it equals the default.
         */
        public static final class PushItemBuilder extends GeneratedMessageLite.Builder<PushItem, PushItemBuilder> implements PushItemOrBuilder {
            public int bitField0_;
            public int type_;
            public long timestamp_;
            /**
             * Starts as the empty string, matching the message default; mergeFrom may later store
             * a ByteString here as it is.
             */
            public Object tunnel_ = "";

            public PushItemBuilder() {
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
            }

            public static PushItemBuilder create() {
                return new PushItemBuilder();
            }

            @Override
            public PushItemBuilder clear() {
                super.clear();
                // Each value is reset and its bit cleared with the complement of that bit: -2 is
                // ~1, -3 is ~2, -5 is ~4. For example, bitField0_ 7 becomes 6 after the first
                // mask, dropping only the type bit.
                this.type_ = 0;
                this.bitField0_ &= -2;
                this.tunnel_ = "";
                this.bitField0_ &= -3;
                this.timestamp_ = 0;
                this.bitField0_ &= -5;
                return this;
            }

            @Override
            public PushItemBuilder clone() {
                // Snapshots the current state into a message and merges it into a fresh builder.
                // Values and presence bits carry over, while later setter calls on either builder
                // do not affect the other.
                return create().mergeFrom(buildPartial());
            }

            @Override
            public PushItem getDefaultInstanceForType() {
                return PushItem.getDefaultInstance();
            }

            @Override
            public PushItem build() {
                PushItem result = buildPartial();
                // The check always passes here: a message from buildPartial starts with
                // memoizedIsInitialized at -1, which isInitialized turns into true, so the
                // exception branch is not reached.
                if (result.isInitialized()) {
                    return result;
                }
                throw com.google.protobuf.AbstractMessageLite.Builder.newUninitializedMessageException(result);
            }

            /**
             * Values are copied whether or not their bit is set, but a bit is set in the result
             * only if the builder had it. An unset field therefore carries its default and stays
             * off the wire. The builder itself is not reset, so it can build again.
             */
            public PushItem buildPartial() {
                PushItem result = new PushItem(this);
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                if ((from_bitField0_ & 1) == 1) {
                    // 0 | 1 is just 1; the type bit starts the result mask, and the later fields
                    // OR their bits in.
                    to_bitField0_ = 0 | 1;
                }
                result.type_ = this.type_;
                if ((from_bitField0_ & 2) == 2) {
                    to_bitField0_ |= 2;
                }
                result.tunnel_ = this.tunnel_;
                if ((from_bitField0_ & 4) == 4) {
                    to_bitField0_ |= 4;
                }
                result.timestamp_ = this.timestamp_;
                result.bitField0_ = to_bitField0_;
                return result;
            }

            @Override
            public PushItemBuilder mergeFrom(PushItem other) {
                // Identity check against the shared default. Any other instance with no bits set
                // changes nothing either, only through the slower path below.
                if (other == PushItem.getDefaultInstance()) {
                    return this;
                }
                if (other.hasType()) {
                    setType(other.getType());
                }
                if (other.hasTunnel()) {
                    // The tunnel is copied in whichever form the other message holds, String or
                    // ByteString, so no UTF-8 conversion is done while merging.
                    this.bitField0_ |= 2;
                    this.tunnel_ = other.tunnel_;
                }
                if (other.hasTimestamp()) {
                    setTimestamp(other.getTimestamp());
                }
                return this;
            }

            @Override
            public final boolean isInitialized() {
                // PushItem has no required fields, so a builder is always buildable.
                return true;
            }

            @Override
            public PushItemBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                PushItem parsedMessage = null;
                try {
                    // A whole PushItem is parsed first and then merged. Fields present in the
                    // stream overwrite those already set here, and fields absent from the stream
                    // are left as they are.
                    parsedMessage = PushItem.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    // Keep whatever was read before the failure.
                    parsedMessage = (PushItem) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    // Runs on success and on failure alike. A null here means the failure carried
                    // no partial message, and then nothing is merged before the exception
                    // propagates.
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            public PushItemBuilder setType(int value) {
                this.bitField0_ |= 1;
                this.type_ = value;
                return this;
            }

            public PushItemBuilder setTimestamp(long value) {
                this.bitField0_ |= 4;
                this.timestamp_ = value;
                return this;
            }
        }

        static {
            // Static fields are initialized in declaration order, PARSER and then defaultInstance,
            // before this block fills the default instance's fields. Once the class is loaded,
            // getDefaultInstance returns a filled instance.
            defaultInstance.initFields();
        }

        /**
         * Leaves the fields null. In the shown code, only the static block and the stream
         * constructor call initFields.
         */
        public PushItem() {
            this.memoizedIsInitialized = (byte) -1;
            this.memoizedSerializedSize = -1;
        }

        private PushItem(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this.memoizedIsInitialized = (byte) -1;
            this.memoizedSerializedSize = -1;
            // Defaults are set first, so fields missing from the stream read as 0, "" and 0 and
            // keep their bits clear.
            initFields();
            try {
                boolean done = false;
                while (!done) {
                    // readTag returns 0 at the end of input, which ends the loop. A tag is field
                    // number × 8 + wire type: 8 is field 1 as a varint, 18 is field 2
                    // length-delimited, and 24 is field 3 as a varint. A field that occurs twice
                    // keeps its last value.
                    int tag = input.readTag();
                    if (tag == 0) {
                        done = true;
                    } else if (tag == 8) {
                        this.bitField0_ |= 1;
                        this.type_ = input.readInt32();
                    } else if (tag == 18) {
                        this.bitField0_ |= 2;
                        // The tunnel is kept as raw bytes; decoding to a String waits until
                        // getTunnel is called.
                        this.tunnel_ = input.readBytes();
                    } else if (tag == 24) {
                        this.bitField0_ |= 4;
                        this.timestamp_ = input.readInt64();
                    } else if (!parseUnknownField(input, extensionRegistry, tag)) {
                        done = true;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // Attaching this instance lets a caller such as the builder's stream merge recover
                // the fields read so far.
                e.setUnfinishedMessage(this);
                throw e;
            } catch (IOException e) {
                // Other I/O failures are rethrown as InvalidProtocolBufferException with the same
                // text and the partial message attached, so callers handle a single exception
                // type.
                throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
            } finally {
                // Sits in finally, so it runs on every exit, including failures.
                makeExtensionsImmutable();
            }
        }

        /**
         * Called only by buildPartial, which then assigns every field and bitField0_ itself.
         */
        private PushItem(GeneratedMessageLite.Builder builder) {
            super(builder);
            this.memoizedIsInitialized = (byte) -1;
            this.memoizedSerializedSize = -1;
        }

        /**
         * Returns a builder seeded with the prototype's set fields; passing the default instance
         * yields an empty builder.
         */
        public static PushItemBuilder newBuilder(PushItem prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public static PushItem getDefaultInstance() {
            return defaultInstance;
        }

        /**
         * Parses the whole array and throws InvalidProtocolBufferException on malformed data.
         * Because isInitialized is true for every parsed PushItem, there is no initialization
         * failure to report.
         */
        public static PushItem parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PushItemBuilder newBuilder() {
            return PushItemBuilder.create();
        }

        private void initFields() {
            this.type_ = 0;
            this.tunnel_ = "";
            this.timestamp_ = 0;
        }

        public PushItem getDefaultInstanceForType() {
            return defaultInstance;
        }

        public boolean hasType() {
            return (this.bitField0_ & 1) == 1;
        }

        public int getType() {
            return this.type_;
        }

        public boolean hasTunnel() {
            return (this.bitField0_ & 2) == 2;
        }

        /**
         * Returns a stored String directly, or decodes the stored bytes as UTF-8. Malformed byte
         * sequences come back with replacement characters rather than an exception.
         */
        public String getTunnel() {
            Object ref = this.tunnel_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            // The decoded string is cached only when the bytes pass isValidUtf8(). Otherwise
            // the bytes are kept, so the original data is not lost to decoding.
            if (!bs.isValidUtf8()) {
                return s;
            }
            this.tunnel_ = s;
            return s;
        }

        /**
         * Encodes a stored String as UTF-8 once and keeps the resulting ByteString for later size
         * and write calls; a stored ByteString is returned unchanged. For example, "ab" becomes
         * the two bytes 0x61 0x62.
         */
        public ByteString getTunnelBytes() {
            Object ref = this.tunnel_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.tunnel_ = b;
                return b;
            }
            return (ByteString) ref;
        }

        @Override
        public Parser<PushItem> getParserForType() {
            return PARSER;
        }

        @Override
        public int getSerializedSize() {
            // No shown code resets the cache, so the size stays as computed on the first call. For
            // example, type 5 alone gives computeInt32Size(1, 5) = 1 tag byte + 1 varint byte = 2.
            // Adding timestamp 300 adds 1 + 2 = 3, for a total of 5.
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if ((this.bitField0_ & 1) == 1) {
                // A negative int32 is encoded as a ten-byte varint, so type -1 alone costs 11
                // bytes with its tag.
                size = 0 + CodedOutputStream.computeInt32Size(1, this.type_);
            }
            if ((this.bitField0_ & 2) == 2) {
                // Calling getTunnelBytes here also converts a stored String to bytes as a side
                // effect.
                size += CodedOutputStream.computeBytesSize(2, getTunnelBytes());
            }
            if ((this.bitField0_ & 4) == 4) {
                size += CodedOutputStream.computeInt64Size(3, this.timestamp_);
            }
            this.memoizedSerializedSize = size;
            return size;
        }

        public boolean hasTimestamp() {
            return (this.bitField0_ & 4) == 4;
        }

        public long getTimestamp() {
            return this.timestamp_;
        }

        @Override
        public final boolean isInitialized() {
            // With no required fields, the first call turns -1 into 1 and returns true, and later
            // calls return true. The false branch is reached only if some other value is written
            // into the public field.
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == (byte) -1) {
                this.memoizedIsInitialized = (byte) 1;
                return true;
            } else if (isInitialized == (byte) 1) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public PushItemBuilder newBuilderForType() {
            return newBuilder();
        }

        @Override
        public PushItemBuilder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Java serialization hook that delegates to the superclass to choose the object written in
         * place of this one.
         */
        @Override
        public Object writeReplace() throws ObjectStreamException {
            return super.writeReplace();
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            // Called only for its side effects: it fills the size cache and converts the tunnel to
            // bytes. Its return value is not used by the writes below.
            getSerializedSize();
            // Fields are written in field-number order and only when their bit is set, so a
            // parse-then-write round trip keeps absent fields absent.
            if ((this.bitField0_ & 1) == 1) {
                output.writeInt32(1, this.type_);
            }
            if ((this.bitField0_ & 2) == 2) {
                output.writeBytes(2, getTunnelBytes());
            }
            if ((this.bitField0_ & 4) == 4) {
                output.writeInt64(3, this.timestamp_);
            }
        }
    }

    /**
     * Marker interface with no members of its own; it only inherits MessageLiteOrBuilder.
     */
    public interface PushItemOrBuilder extends MessageLiteOrBuilder {
    }

    /**
     * Message with six optional fields: an int64 message id (1), text title (2), nested PushExtra
     * payload (3), int64 flags (4), text body (5) and raw bytes extra (6). The presence bits 1, 2,
     * 4, 8, 16 and 32 are assigned in the same order.
     */
    public static final class PushMessage extends GeneratedMessageLite implements PushMessageOrBuilder {
        public static Parser<PushMessage> PARSER = new com.google.protobuf.AbstractParser<PushMessage>() {
            @Override
            public PushMessage parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new PushMessage(input, extensionRegistry);
            }
        };
        /**
         * Shared empty instance; builders compare against it by identity, and its fields are
         * filled by the static block below.
         */
        public static final PushMessage defaultInstance = new PushMessage();
        public byte memoizedIsInitialized;
        public int memoizedSerializedSize;
        public int bitField0_;
        /**
         * Kept only as bytes, never converted to text; defaults to ByteString.EMPTY.
         */
        public ByteString extra_;
        /**
         * The body, like the title, holds a String or a ByteString; the bytes accessors replace a
         * String with its UTF-8 encoding.
         */
        public Object body_;
        public long flags_;
        /**
         * Defaults to PushExtra's shared default instance rather than null, so getPayload returns
         * an empty payload when field 3 is absent.
         */
        public PushExtra payload_;
        public Object title_;
        public long msgId_;

        static {
            defaultInstance.initFields();
        }

        public PushMessage() {
            this.memoizedIsInitialized = (byte) -1;
            this.memoizedSerializedSize = -1;
        }

        private PushMessage(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this.memoizedIsInitialized = (byte) -1;
            this.memoizedSerializedSize = -1;
            // Defaults are set first so that absent fields read as 0, "", the empty payload, 0, ""
            // and EMPTY.
            initFields();
            try {
                boolean done = false;
                while (!done) {
                    // Tags are field number × 8 + wire type. 8 is the id as a varint, 18 the
                    // title, 26 the payload as an embedded message, 32 the flags as a varint, 42
                    // the body and 50 the extra, the last three length-delimited.
                    int tag = input.readTag();
                    if (tag == 0) {
                        done = true;
                    } else if (tag == 8) {
                        this.bitField0_ |= 1;
                        this.msgId_ = input.readInt64();
                    } else if (tag == 18) {
                        this.bitField0_ |= 2;
                        this.title_ = input.readBytes();
                    } else if (tag == 26) {
                        // A repeated payload field is merged into the one already read.
                        PushExtra.PushExtraBuilder subBuilder = null;
                        if ((this.bitField0_ & 4) == 4) {
                            subBuilder = this.payload_.toBuilder();
                        }
                        // readMessage reads the length prefix and parses only that many bytes into
                        // a new PushExtra. For example, a first payload with content "a" followed
                        // by a second with content "b" ends as "b", while a second payload with no
                        // content leaves "a".
                        this.payload_ = input.readMessage(PushExtra.PARSER, extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(this.payload_);
                            this.payload_ = subBuilder.buildPartial();
                        }
                        this.bitField0_ |= 4;
                    } else if (tag == 32) {
                        this.bitField0_ |= 8;
                        this.flags_ = input.readInt64();
                    } else if (tag == 42) {
                        this.bitField0_ |= 16;
                        // The body is kept as raw bytes, like the title, until one of its
                        // accessors converts it.
                        this.body_ = input.readBytes();
                    } else if (tag == 50) {
                        this.bitField0_ |= 32;
                        this.extra_ = input.readBytes();
                    } else if (!parseUnknownField(input, extensionRegistry, tag)) {
                        done = true;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // Attaching the partial message lets PushMessageBuilder's stream merge keep the
                // fields read before the error.
                e.setUnfinishedMessage(this);
                throw e;
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
            } finally {
                makeExtensionsImmutable();
            }
        }

        /**
         * Called only by PushMessageBuilder.buildPartial, which then assigns every field and
         * bitField0_.
         */
        private PushMessage(GeneratedMessageLite.Builder builder) {
            super(builder);
            this.memoizedIsInitialized = (byte) -1;
            this.memoizedSerializedSize = -1;
        }

        /**
         * Returns a builder seeded with the prototype's set fields. The payload is merged through
         * mergePayload, not replaced.
         */
        public static PushMessageBuilder newBuilder(PushMessage prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public static PushMessage getDefaultInstance() {
            return defaultInstance;
        }

        /**
         * Starts an empty builder; all six bits are clear until a setter or merge sets them.
         */
        public static PushMessageBuilder newBuilder() {
            return PushMessageBuilder.create();
        }

        private void initFields() {
            this.msgId_ = 0;
            this.title_ = "";
            this.payload_ = PushExtra.getDefaultInstance();
            this.flags_ = 0;
            this.body_ = "";
            this.extra_ = ByteString.EMPTY;
        }

        public PushMessage getDefaultInstanceForType() {
            return defaultInstance;
        }

        public boolean hasMsgId() {
            return (this.bitField0_ & 1) == 1;
        }

        public long getMsgId() {
            return this.msgId_;
        }

        public boolean hasTitle() {
            return (this.bitField0_ & 2) == 2;
        }

        /**
         * A stored String is encoded as UTF-8 once and replaced by its bytes; a ByteString is
         * returned as it is.
         */
        public ByteString getTitleBytes() {
            Object ref = this.title_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.title_ = b;
            return b;
        }

        /**
         * Use this rather than checking getPayload for null: an absent payload still returns the
         * empty default instance.
         */
        public boolean hasPayload() {
            return (this.bitField0_ & 4) == 4;
        }

        @Override
        public Parser<PushMessage> getParserForType() {
            return PARSER;
        }

        @Override
        public int getSerializedSize() {
            // Computed once and cached. For example, id 1 plus a payload with content "hi" gives 2
            // bytes for the id and 6 for the payload: tag, length byte, and the payload's own 4
            // bytes (tag, length, 2 content bytes). The total is 8.
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if ((this.bitField0_ & 1) == 1) {
                size = 0 + CodedOutputStream.computeInt64Size(1, this.msgId_);
            }
            if ((this.bitField0_ & 2) == 2) {
                size += CodedOutputStream.computeBytesSize(2, getTitleBytes());
            }
            if ((this.bitField0_ & 4) == 4) {
                // computeMessageSize asks the payload for its own cached size, then adds the tag
                // and length prefix.
                size += CodedOutputStream.computeMessageSize(3, this.payload_);
            }
            if ((this.bitField0_ & 8) == 8) {
                size += CodedOutputStream.computeInt64Size(4, this.flags_);
            }
            if ((this.bitField0_ & 16) == 16) {
                size += CodedOutputStream.computeBytesSize(5, getBodyBytes());
            }
            if ((this.bitField0_ & 32) == 32) {
                size += CodedOutputStream.computeBytesSize(6, this.extra_);
            }
            this.memoizedSerializedSize = size;
            return size;
        }

        /**
         * Returns the shared default when no payload was set; hasPayload tells an absent payload
         * from an empty one.
         */
        public PushExtra getPayload() {
            return this.payload_;
        }

        public boolean hasFlags() {
            return (this.bitField0_ & 8) == 8;
        }

        @Override
        public final boolean isInitialized() {
            // No field is required, so the first call turns -1 into 1, and later calls return true
            // as long as the public field keeps that value.
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == (byte) -1) {
                this.memoizedIsInitialized = (byte) 1;
                return true;
            } else if (isInitialized == (byte) 1) {
                return true;
            } else {
                return false;
            }
        }

        public long getFlags() {
            return this.flags_;
        }

        public boolean hasBody() {
            return (this.bitField0_ & 16) == 16;
        }

        /**
         * Same String-to-bytes swap as the title, so repeated size and write calls encode the body
         * only once.
         */
        public ByteString getBodyBytes() {
            Object ref = this.body_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.body_ = b;
            return b;
        }

        public boolean hasExtra() {
            return (this.bitField0_ & 32) == 32;
        }

        /**
         * Returned as stored; ByteString.EMPTY when field 6 was never set.
         */
        public ByteString getExtra() {
            return this.extra_;
        }

        @Override
        public PushMessageBuilder newBuilderForType() {
            return newBuilder();
        }

        @Override
        public PushMessageBuilder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Java serialization hook; the superclass decides what is written in place of this
         * message.
         */
        @Override
        public Object writeReplace() throws ObjectStreamException {
            return super.writeReplace();
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            // Called only to fill the size cache and convert the text fields to bytes; the writes
            // below do not use its result.
            getSerializedSize();
            if ((this.bitField0_ & 1) == 1) {
                output.writeInt64(1, this.msgId_);
            }
            if ((this.bitField0_ & 2) == 2) {
                output.writeBytes(2, getTitleBytes());
            }
            if ((this.bitField0_ & 4) == 4) {
                // writeMessage writes the tag, then the payload's length, then the payload's
                // bytes.
                output.writeMessage(3, this.payload_);
            }
            if ((this.bitField0_ & 8) == 8) {
                output.writeInt64(4, this.flags_);
            }
            if ((this.bitField0_ & 16) == 16) {
                output.writeBytes(5, getBodyBytes());
            }
            if ((this.bitField0_ & 32) == 32) {
                output.writeBytes(6, this.extra_);
            }
        }

        /**
         * Mutable builder for PushMessage. Scalar and text setters replace values, while the
         * payload can either be replaced with setPayload or merged with mergePayload.
         */
        public static final class PushMessageBuilder extends GeneratedMessageLite.Builder<PushMessage, PushMessageBuilder> implements PushMessageOrBuilder {
            public int bitField0_;
            public long msgId_;
            public long flags_;
            public Object title_ = "";
            /**
             * Starts as the shared PushExtra default, which mergePayload treats as nothing to
             * merge into.
             */
            public PushExtra payload_ = PushExtra.getDefaultInstance();
            public Object body_ = "";
            public ByteString extra_ = ByteString.EMPTY;

            public PushMessageBuilder() {
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
            }

            public static PushMessageBuilder create() {
                return new PushMessageBuilder();
            }

            @Override
            public PushMessageBuilder clear() {
                super.clear();
                // The masks -2, -3, -5, -9, -17 and -33 are the complements of bits 1, 2, 4, 8, 16
                // and 32. Each one clears only the bit of the field reset just before it.
                this.msgId_ = 0;
                this.bitField0_ &= -2;
                this.title_ = "";
                this.bitField0_ &= -3;
                this.payload_ = PushExtra.getDefaultInstance();
                this.bitField0_ &= -5;
                this.flags_ = 0;
                this.bitField0_ &= -9;
                this.body_ = "";
                this.bitField0_ &= -17;
                this.extra_ = ByteString.EMPTY;
                this.bitField0_ &= -33;
                return this;
            }

            public PushMessageBuilder setMsgId(long value) {
                this.bitField0_ |= 1;
                this.msgId_ = value;
                return this;
            }

            /**
             * Replaces the whole payload, unlike mergePayload, and rejects null with
             * NullPointerException before touching any state.
             */
            public PushMessageBuilder setPayload(PushExtra value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.payload_ = value;
                this.bitField0_ |= 4;
                return this;
            }

            @Override
            public PushMessageBuilder mergeFrom(PushMessage other) {
                // Set fields of the other message overwrite this builder's, except the payload,
                // which is merged field by field. The title and body are copied in their stored
                // form, String or ByteString.
                if (other == PushMessage.getDefaultInstance()) {
                    return this;
                }
                if (other.hasMsgId()) {
                    setMsgId(other.getMsgId());
                }
                if (other.hasTitle()) {
                    this.bitField0_ |= 2;
                    this.title_ = other.title_;
                }
                if (other.hasPayload()) {
                    mergePayload(other.getPayload());
                }
                if (other.hasFlags()) {
                    setFlags(other.getFlags());
                }
                if (other.hasBody()) {
                    this.bitField0_ |= 16;
                    this.body_ = other.body_;
                }
                if (other.hasExtra()) {
                    setExtra(other.getExtra());
                }
                return this;
            }

            /**
             * Rejects null before setting the bit, so a failed call leaves the builder unchanged.
             */
            public PushMessageBuilder setExtra(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField0_ |= 32;
                this.extra_ = value;
                return this;
            }

            @Override
            public PushMessageBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                PushMessage parsedMessage = null;
                try {
                    // The whole message is parsed first and then merged with the same rules as
                    // mergeFrom(PushMessage).
                    parsedMessage = PushMessage.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    // Keep whatever was read before the failure.
                    parsedMessage = (PushMessage) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    // Runs on success and on failure; a null here means the failure carried no
                    // partial message, and nothing is merged.
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            /**
             * Stores the String as given; it is encoded to bytes only when the built message is
             * sized or written.
             */
            public PushMessageBuilder setTitle(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField0_ |= 2;
                this.title_ = value;
                return this;
            }

            @Override
            public PushMessageBuilder clone() {
                // Snapshots the builder into a message and merges it into a fresh builder. The
                // payload object is shared, not rebuilt.
                return create().mergeFrom(buildPartial());
            }

            public PushMessageBuilder setFlags(long value) {
                this.bitField0_ |= 8;
                this.flags_ = value;
                return this;
            }

            public PushMessageBuilder mergePayload(PushExtra value) {
                // The payload is replaced when none is set or the current one is the shared
                // default. Otherwise, the value's set fields are merged into a copy of the current
                // payload. For example, a current content of "a" merged with "b" becomes "b", and
                // merged with a payload that has no content stays "a".
                if ((this.bitField0_ & 4) != 4 || this.payload_ == PushExtra.getDefaultInstance()) {
                    this.payload_ = value;
                } else {
                    this.payload_ = PushExtra.newBuilder(this.payload_).mergeFrom(value).buildPartial();
                }
                // The bit is set even when the merged value is the default instance, so an empty
                // payload still counts as present and is written as field 3.
                this.bitField0_ |= 4;
                return this;
            }

            public PushMessageBuilder setBody(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField0_ |= 16;
                this.body_ = value;
                return this;
            }

            @Override
            public PushMessage build() {
                PushMessage result = buildPartial();
                // buildPartial yields memoizedIsInitialized -1, which isInitialized turns into
                // true, so this always returns the result.
                if (result.isInitialized()) {
                    return result;
                }
                throw com.google.protobuf.AbstractMessageLite.Builder.newUninitializedMessageException(result);
            }

            public PushMessage buildPartial() {
                // A bit is copied to the result only if the builder had it, while every value is
                // copied regardless. The result shares the payload and extra references with the
                // builder.
                PushMessage result = new PushMessage(this);
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                if ((from_bitField0_ & 1) == 1) {
                    to_bitField0_ = 0 | 1;
                }
                result.msgId_ = this.msgId_;
                if ((from_bitField0_ & 2) == 2) {
                    to_bitField0_ |= 2;
                }
                result.title_ = this.title_;
                if ((from_bitField0_ & 4) == 4) {
                    to_bitField0_ |= 4;
                }
                result.payload_ = this.payload_;
                if ((from_bitField0_ & 8) == 8) {
                    to_bitField0_ |= 8;
                }
                result.flags_ = this.flags_;
                if ((from_bitField0_ & 16) == 16) {
                    to_bitField0_ |= 16;
                }
                result.body_ = this.body_;
                if ((from_bitField0_ & 32) == 32) {
                    to_bitField0_ |= 32;
                }
                result.extra_ = this.extra_;
                result.bitField0_ = to_bitField0_;
                return result;
            }

            @Override
            public PushMessage getDefaultInstanceForType() {
                return PushMessage.getDefaultInstance();
            }

            @Override
            public final boolean isInitialized() {
                // No field is required, so the builder can always build.
                return true;
            }
        }

        /**
         * Nested message with a single optional text field, content, at field 1, tracked by bit 1
         * of bitField0_.
         */
        public static final class PushExtra extends GeneratedMessageLite implements PushExtraOrBuilder {
            public static Parser<PushExtra> PARSER = new com.google.protobuf.AbstractParser<PushExtra>() {
                @Override
                public PushExtra parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                    return new PushExtra(input, extensionRegistry);
                }
            };
            /**
             * Shared empty instance used as PushMessage's default payload and as the identity
             * check in merges.
             */
            public static final PushExtra defaultInstance = new PushExtra();
            public byte memoizedIsInitialized;
            public int memoizedSerializedSize;
            public int bitField0_;
            /**
             * Holds a String or a ByteString; getContentBytes replaces a String with its UTF-8
             * bytes.
             */
            public Object content_;

            static {
                defaultInstance.initFields();
            }

            public PushExtra() {
                this.memoizedIsInitialized = (byte) -1;
                this.memoizedSerializedSize = -1;
            }

            private PushExtra(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                this.memoizedIsInitialized = (byte) -1;
                this.memoizedSerializedSize = -1;
                initFields();
                try {
                    boolean done = false;
                    while (!done) {
                        // Tag 10 is field 1, length-delimited; readTag returns 0 at the end of the
                        // input, or at the end of the length-limited slice when nested.
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 10) {
                            this.bitField0_ |= 1;
                            // Content is kept as raw bytes.
                            this.content_ = input.readBytes();
                        } else if (!parseUnknownField(input, extensionRegistry, tag)) {
                            done = true;
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    // The partial message is attached so that a builder's stream merge can keep
                    // what was read.
                    e.setUnfinishedMessage(this);
                    throw e;
                } catch (IOException e) {
                    throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
                } finally {
                    makeExtensionsImmutable();
                }
            }

            private PushExtra(GeneratedMessageLite.Builder builder) {
                super(builder);
                this.memoizedIsInitialized = (byte) -1;
                this.memoizedSerializedSize = -1;
            }

            /**
             * Returns a builder seeded with the prototype's content when it is set; mergePayload
             * relies on this to combine payloads.
             */
            public static PushExtraBuilder newBuilder(PushExtra prototype) {
                return newBuilder().mergeFrom(prototype);
            }

            public static PushExtra getDefaultInstance() {
                return defaultInstance;
            }

            public static PushExtraBuilder newBuilder() {
                return PushExtraBuilder.create();
            }

            private void initFields() {
                this.content_ = "";
            }

            public PushExtra getDefaultInstanceForType() {
                return defaultInstance;
            }

            public boolean hasContent() {
                return (this.bitField0_ & 1) == 1;
            }

            /**
             * Encodes a stored String once and keeps the bytes for later size and write calls.
             */
            public ByteString getContentBytes() {
                Object ref = this.content_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.content_ = b;
                    return b;
                }
                return (ByteString) ref;
            }

            @Override
            public PushExtraBuilder newBuilderForType() {
                return newBuilder();
            }

            @Override
            public PushExtraBuilder toBuilder() {
                return newBuilder(this);
            }

            @Override
            public Parser<PushExtra> getParserForType() {
                return PARSER;
            }

            @Override
            public int getSerializedSize() {
                // Cached after the first call. For example, content "hi" gives 1 tag byte + 1
                // length byte + 2 content bytes = 4, and unset content gives 0.
                int size = this.memoizedSerializedSize;
                if (size != -1) {
                    return size;
                }
                size = 0;
                if ((this.bitField0_ & 1) == 1) {
                    size = 0 + CodedOutputStream.computeBytesSize(1, getContentBytes());
                }
                this.memoizedSerializedSize = size;
                return size;
            }

            @Override
            public final boolean isInitialized() {
                // No field is required; the first call turns -1 into 1, and true is returned from
                // then on.
                byte isInitialized = this.memoizedIsInitialized;
                if (isInitialized == (byte) -1) {
                    this.memoizedIsInitialized = (byte) 1;
                    return true;
                } else if (isInitialized == (byte) 1) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public Object writeReplace() throws ObjectStreamException {
                return super.writeReplace();
            }

            @Override
            public void writeTo(CodedOutputStream output) throws IOException {
                // Fills the size cache and converts the content to bytes; the return value is not
                // needed for the single write below.
                getSerializedSize();
                if ((this.bitField0_ & 1) == 1) {
                    output.writeBytes(1, getContentBytes());
                }
            }

            /**
             * Mutable builder for PushExtra; setContent and mergeFrom set bit 1, and clear drops
             * it.
             */
            public static final class PushExtraBuilder extends GeneratedMessageLite.Builder<PushExtra, PushExtraBuilder> implements PushExtraOrBuilder {
                public int bitField0_;
                public Object content_ = "";

                public PushExtraBuilder() {
                    maybeForceBuilderInitialization();
                }

                private void maybeForceBuilderInitialization() {
                }

                public static PushExtraBuilder create() {
                    return new PushExtraBuilder();
                }

                @Override
                public PushExtraBuilder clear() {
                    // -2 is ~1, so only the content bit is cleared.
                    super.clear();
                    this.content_ = "";
                    this.bitField0_ &= -2;
                    return this;
                }

                @Override
                public PushExtraBuilder mergeFrom(PushExtra other) {
                    // Merging the default instance is skipped by identity. Content from the other
                    // message is copied in its stored form and overwrites any content already set
                    // here.
                    if (other == PushExtra.getDefaultInstance()) {
                        return this;
                    }
                    if (other.hasContent()) {
                        this.bitField0_ |= 1;
                        this.content_ = other.content_;
                    }
                    return this;
                }

                @Override
                public PushExtraBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                    PushExtra parsedMessage = null;
                    try {
                        // The whole PushExtra is parsed first and then merged, so content in the
                        // stream replaces content already set.
                        parsedMessage = PushExtra.PARSER.parsePartialFrom(input, extensionRegistry);
                    } catch (InvalidProtocolBufferException e) {
                        // Keep whatever was read before the failure.
                        parsedMessage = (PushExtra) e.getUnfinishedMessage();
                        throw e;
                    } finally {
                        if (parsedMessage != null) {
                            mergeFrom(parsedMessage);
                        }
                    }
                    return this;
                }

                public PushExtraBuilder setContent(String value) {
                    // Rejects null before changing anything; an empty string is allowed and, with
                    // its bit set, is still written.
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    this.bitField0_ |= 1;
                    this.content_ = value;
                    return this;
                }

                @Override
                public PushExtraBuilder clone() {
                    // Snapshots the builder into a message and merges it into a fresh builder,
                    // carrying over content and its bit.
                    return create().mergeFrom(buildPartial());
                }

                @Override
                public PushExtra build() {
                    PushExtra result = buildPartial();
                    if (result.isInitialized()) {
                        return result;
                    }
                    throw com.google.protobuf.AbstractMessageLite.Builder.newUninitializedMessageException(result);
                }

                public PushExtra buildPartial() {
                    // Content is copied whether or not its bit is set; the result's bit mirrors
                    // the builder's.
                    PushExtra result = new PushExtra(this);
                    int from_bitField0_ = this.bitField0_;
                    int to_bitField0_ = 0;
                    if ((from_bitField0_ & 1) == 1) {
                        to_bitField0_ = 0 | 1;
                    }
                    result.content_ = this.content_;
                    result.bitField0_ = to_bitField0_;
                    return result;
                }

                @Override
                public PushExtra getDefaultInstanceForType() {
                    return PushExtra.getDefaultInstance();
                }

                @Override
                public final boolean isInitialized() {
                    return true;
                }
            }
        }

        /**
         * Marker interface with no members of its own.
         */
        public interface PushExtraOrBuilder extends MessageLiteOrBuilder {
        }
    }

    /**
     * Marker interface with no members of its own; it only inherits MessageLiteOrBuilder.
     */
    public interface PushMessageOrBuilder extends MessageLiteOrBuilder {
    }
}
