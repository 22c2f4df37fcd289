/*
 * Immutable value holding the fields of a negotiation packet header: two version bytes, a packet
 * type resolved to an enum, and a raw subtype byte. Nested enums map each packet type and each
 * subtype family to its wire byte and back, and their resolve methods throw
 * IllegalArgumentException for bytes they do not know. The subtype stays a byte because its
 * meaning depends on the packet type, and PacketType.resolveSubPacketType picks the matching
 * subtype enum only when a header is printed.
 */
package com.dranotia.lst.negotiation;

/**
 * Container for the various fields in the header portion of an LST negotiation packet.
 */
final class Header
{
    /**
     * Version information relevant to the data format of the session packets/
     */
    private final byte majorVersion;
    private final byte minorVersion;

    /**
     * Packet type and subtype. The subtype is necessary to interpret the contents of the packet.
     */
    private final PacketType packetType;
    /**
     * The subtype is kept as a raw byte because its meaning depends on packetType, and nothing
     * here checks that it is valid for that type.
     */
    private final byte       packetSubType;

    public Header(final byte majorVersion, final byte minorVersion, final byte packetType, final byte packetSubType)
    {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        // resolve throws IllegalArgumentException for an unknown type byte, so a Header can never
        // hold an unrecognized packet type.
        this.packetType = PacketType.resolve(packetType);
        this.packetSubType = packetSubType;
    }

    public Header(final Header copy, final byte packetType, final byte packetSubType)
    {
        // This keeps the version from copy and replaces type and subtype; the AES response state
        // uses it to answer in the version taken from the challenge.
        this(copy.majorVersion, copy.minorVersion, packetType, packetSubType);
    }

    public final byte getMajorVersion()
    {
        return this.majorVersion;
    }

    public final byte getMinorVersion()
    {
        return this.minorVersion;
    }

    public final PacketType getPacketType()
    {
        return this.packetType;
    }

    public final byte getPacketSubType()
    {
        return this.packetSubType;
    }

    public final String getVersionString()
    {
        // The bytes are appended as signed decimals, e.g. major 1 and minor 1 give "1.1"; the
        // access challenge state compares this string with its version constants.
        return this.majorVersion + "." + this.minorVersion;
    }

    public String toString()
    {
        // The subtype name is looked up through the packet type, so toString throws
        // IllegalArgumentException when the subtype byte is unknown for that type, except for
        // BYE_BYE, which prints the raw number.
        return new StringBuilder().append("LST Major Version:    ").append(getMajorVersion()).append("\n").append(
            "LST Minor Version:    ").append(getMinorVersion()).append("\n").append("Packet Type:      ").append(
            getPacketType()).append("\n").append("Sub Packet Type:  ").append(this.packetType.resolveSubPacketType(this.packetSubType)).append(
            "\n").toString();
    }

    public enum PacketType
    {
        ACCESS_CONTROL((byte) 0x01), LST_PARAMETER_NEGOTIATION((byte) 0x02), AES_PARAMETER_NEGOTIATION((byte) 0x03), BYE_BYE((byte) 0x04);

        private byte val;

        private PacketType(final byte val)
        {
            this.val = val;
        }

        public byte getValue()
        {
            return this.val;
        }

        /**
         * This is the inverse of getValue, e.g. 0x03 resolves to AES_PARAMETER_NEGOTIATION, and
         * any other byte outside 0x01 to 0x04 throws IllegalArgumentException.
         */
        public static PacketType resolve(byte val)
        {
            switch (val) {
                case 0x01:
                    return ACCESS_CONTROL;
                case 0x02:
                    return LST_PARAMETER_NEGOTIATION;
                case 0x03:
                    return AES_PARAMETER_NEGOTIATION;
                case 0x04:
                    return BYE_BYE;
                default:
                    throw new IllegalArgumentException("unknown type: " + val);
            }
        }

        public String resolveSubPacketType(final byte val)
        {
            switch (this) {
                case ACCESS_CONTROL:
                    return AccessControlSubType.resolve(val).name();
                case LST_PARAMETER_NEGOTIATION:
                    return LstNegotiationSubType.resolve(val).name();
                case AES_PARAMETER_NEGOTIATION:
                    return AESSubType.resolve(val).name();
                default:
                    // BYE_BYE has no sub-packet types.
                    return String.valueOf(val);
            }
        }
    }

    public enum AccessControlSubType
    {
        /**
         * The access challenge state sends ID_CHALLENGE_REPLY and checks incoming headers against
         * ID_CHALLENGE and ID_CHALLENGE_SUCCESS_REPLY.
         */
        ID_CHALLENGE((byte) 0x01), ID_CHALLENGE_REPLY((byte) 0x02), CERT_OK_REPLY((byte) 0x03), ID_CHALLENGE_SUCCESS_REPLY((byte) 0x04);

        private byte val;

        private AccessControlSubType(final byte val)
        {
            this.val = val;
        }

        public byte getValue()
        {
            return this.val;
        }

        public static AccessControlSubType resolve(final byte val)
        {
            switch (val) {
                case 0x01:
                    return ID_CHALLENGE;
                case 0x02:
                    return ID_CHALLENGE_REPLY;
                case 0x03:
                    return CERT_OK_REPLY;
                case 0x04:
                    return ID_CHALLENGE_SUCCESS_REPLY;
                default:
                    throw new IllegalArgumentException("unknown type: " + val);
            }
        }
    }

    public enum LstNegotiationSubType
    {
        NODE_CONNECT((byte) 0x01), NODE_OFFER((byte) 0x02), NODE_ACCEPT((byte) 0x03);

        private byte val;

        private LstNegotiationSubType(final byte val)
        {
            this.val = val;
        }

        public byte getValue()
        {
            return this.val;
        }

        /**
         * The parameter is an int, so a byte subtype passed in is widened and still matches the
         * same case values.
         */
        public static LstNegotiationSubType resolve(final int val)
        {
            switch (val) {
                case 0x01:
                    return NODE_CONNECT;
                case 0x02:
                    return NODE_OFFER;
                case 0x03:
                    return NODE_ACCEPT;
                default:
                    throw new IllegalArgumentException("unknown type: " + val);
            }
        }
    }

    public enum AESSubType
    {
        KEY_RANDOM((byte) 0x01), RANDOM_NUMBER_CHALLENGE((byte) 0x02), RANDOM_CHALLENGE((byte) 0x03), CONFIRM_KEYS((byte) 0x04), CONTEXT_ESTABLISHED(
                (byte) 0x05);

        private byte val;

        private AESSubType(final byte val)
        {
            this.val = val;
        }

        public byte getValue()
        {
            return this.val;
        }

        /**
         * Like the other resolvers, this accepts only the listed codes, here 0x01 to 0x05, and
         * throws IllegalArgumentException otherwise.
         */
        public static AESSubType resolve(final int val)
        {
            switch (val) {
                case 0x01:
                    return KEY_RANDOM;
                case 0x02:
                    return RANDOM_NUMBER_CHALLENGE;
                case 0x03:
                    return RANDOM_CHALLENGE;
                case 0x04:
                    return CONFIRM_KEYS;
                case 0x05:
                    return CONTEXT_ESTABLISHED;
                default:
                    throw new IllegalArgumentException("unknown type: " + val);
            }
        }

    }
}
