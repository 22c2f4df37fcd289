package net.sybetro;

import core.NotSupportedException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import util.ExStringTokenizer;
import util.Parameter;

/* ------------------------------------------------------
| Version | Function |       Length      | Flags|Dialect|
---------------------------------------------------------
|Language Code               | Character Encoding        |
---------------------------------------------------------
| XID                        |
---------------------------------------------------------
*/
public final class SlpPacket {

    /** Default SLP (RFC2608) port (427) */
    public final static int DEFAULT_SLP_PORT =
        427;

    /** SLP server discovery port as a read-only Parameter value */
    public final static int SERVER_DISCOVERY_PORT =
        Parameter.get("services.serverDiscovery.multicastPort", 9184);

    /**
     * The PacketType object will depend on the header type of the packet
     * (can be one of ServiceRequest, ServiceReply, or ServiceRegistration).
     */
    private final Header _theHeader = new Header();
    /**
     * Null for any function other than request, reply or registration, so callers must check
     * getType before casting.
     */
    private final PacketType _theBody;

    /** Tests to see if this packet is a Dranotia print server advertisement. */
    public boolean isDranotiaPrintserverAdvertisement() {

        // if we're not a Service Registration then report false
        if (getType() != SlpPacket.Header.SLP_SERVICE_REGISTRATION) {
            return false;
        }

        // otherwise check that the URL is that of a Dranotia print server
        final ServiceRegistration regObj = (ServiceRegistration)_theBody;
        // Assumes _theBody is a ServiceRegistration whenever the type is registration, which the
        // constructor guarantees.
        return regObj._urlEntry._url.startsWith("service:printer.Dranotia://");
    }

    /** Tests to see if this packet requests Dranotia server discovery advertisements */
    public boolean isServerDiscoveryRequest() {

        // if we're not a Service Request then report false
        if (getType() != SlpPacket.Header.SLP_SERVICE_REQUEST) {
            return false;
        }

        // the VERSION attribute must parse as "major.minor"
        final ServiceRequest requestObj = (ServiceRequest)_theBody;
        // A request without a VERSION attribute gives null here and is not a match.
        final String slpDiscoveryVersion = (String)requestObj._predicateString._where.get("VERSION");
        if (slpDiscoveryVersion == null) {
            return false;
        }
        final StringTokenizer tokenizer = new StringTokenizer(slpDiscoveryVersion, ".");
        // Parsed only to validate: a missing or non-numeric major or minor part returns false.
        try {
            Integer.parseInt(tokenizer.nextToken());
            Integer.parseInt(tokenizer.nextToken());
        } catch (RuntimeException e) {
            return false;
        }

        // only a discovery for the MarkVision Server matches
        return (requestObj._predicateString._serviceType.equals("MVServer.Dranotia"));
    }

    /** Returns the SLP message packet type */
    public int getType() { return _theHeader._function; }

    /** Returns the SLP transaction ID of this packet */
    public int getTransactionId() { return _theHeader._transactionID; }

    /**
     * Constructs a SlpPacket from the specified array of packet data in
     * which the SLP packet header starts at the beginning of the array.
     * @see #SlpPacket(byte[], int)
     */
    public SlpPacket(final byte[] data) throws NotSupportedException {
        // Offset 0: the header starts at the first byte of the array.
        this(data, 0);
    }

    /**
     * Constructs a SlpPacket from the specified array of packet data at the
     * specified offset, the bound of the array is assumed to be the actual
     * starting point of the SLP packet data.
     */
    public SlpPacket(final byte[] data, int offset) throws NotSupportedException {

        // build the SLP packet header
        offset += _theHeader.decode(data, offset);

        // depending on the packet header function build the PacketType object
        switch (_theHeader._function) {
            // Each body decoder starts right after the 12-byte header; the running offset is not
            // used after the switch.
            case Header.SLP_SERVICE_REQUEST :
                final ServiceRequest request = new ServiceRequest();
                _theBody = request;
                offset += request.decode(data, offset);
            break;
            case Header.SLP_SERVICE_REPLY :
                final ServiceReply reply = new ServiceReply();
                _theBody = reply;
                offset += reply.decode(data, offset);
            break;
            case Header.SLP_SERVICE_REGISTRATION :
                final ServiceRegistration serviceRegistration = new ServiceRegistration();
                _theBody = serviceRegistration;
                offset += serviceRegistration.decode(data, offset);
            break;
            default :
                // Unhandled functions still construct a packet with only the header filled in.
                _theBody = null;
            break;
        }
    }

    /*
      ------------------------------------------------------
    | Version | Function |       Length      | Flags|Dialect|
    ---------------------------------------------------------
    |Language Code               | Character Encoding        |
    ---------------------------------------------------------
    | XID                        |
    ---------------------------------------------------------
    */

    /**
     * SLP Packet header class, used to communicate the type of message, extensions,
     * size of message, etc.
     */
    public static final class Header {

        /*
         *                             Packet Function IDs
         */
        /* This is a request from a Service UDPAgent, to query for registered services. */
        public final static int SLP_SERVICE_REQUEST         = 1;
        /* This is a reply from the SLP Agent */
        public final static int SLP_SERVICE_REPLY           = 2;
        /**
         * This is a request from a Service UDPAgent, to register a service with
         * the SLP Agent. This is broadcast once a Service UDPAgent has started up.
         */
        public final static int SLP_SERVICE_REGISTRATION    = 3;
        /**
         * This is used to de-register a service with the SLP Agent.
         * This is broadcast once a Service UDPAgent has shut down.
         */
        public final static int SLP_SERVICE_DEREGISTRATION  = 4;
        /**
         * This is a general reply to any of the above requests. All this has is an
         * error code, 0 => Success, non-0 => failure
         */
        public final static int SLP_ACKNOWLEDGEMENT         = 5;
        public final static int SLP_ATTRIBUTE_REQUEST       = 6;
        public final static int SLP_ATTRIBUTE_REPLY         = 7;
        public final static int SLP_DA_ADVERTISEMENT        = 8;
        public final static int SLP_SERVICE_TYPE_REQUEST    = 9;
        public final static int SLP_SERVICE_TYPE_REPLY      = 10;

        /*
        *                    Possible Flag Values
        */

        /**
         * If F is set then this packet is the first registration for
         * the URL in the URL-entry and is to usurp any previous
         * registrations of service type, scope, and URL.
         */
        public final static int SLP_FIRST_REGISTRATION_BIT      = 0x08;

        /**
         * If a service agent has a service registered with attributes and it
         * elects to require authentication of those attributes, it sets the A
         * flag field of the registration packet when it sends it to the directory
         * agent; the A flag also appears in the SrvRqst, SrvRply, and SAAdvert
         * packets that a user agent receives from either the directory agent or the
         * service agent directly. The presence of this bit tells user agent that
         * it needs to perform authentication in order to obtain the attributes.
         * Before sending the optional Authentication Block it collects, the user
         * agent sets this A flag in the header of the attribute request packet.
         */
        public final static int SLP_ATTRIBUTE_AUTHENTICATION_BIT= 0x10;
        public final static int SLP_URL_AUTHENTICATION_BIT      = 0x20;

        /**
         * If F is clear, it indicates that the sender strictly honors the rule
         * that all higher layer protocol elements (such as file names, path
         * names, service types, attribute identifiers, keywords, and attribute
         * values -- but not including user defined strings such as service names,
         * service URLs and service identifiers) be represented only in ASCII and
         * be case-insensitive. If F is set, no such statement is made.
         */
        public final static int SLP_MONOLINGUAL_BIT             = 0x40;

        /**
         * An overflow occurs when the sender of a message that can be fragmented
         * cannot fit all of the information it wishes to transmit into the UDP
         * datagram.
         */
        public final static int SLP_OVERFLOW_BIT                = 0x80;

        /** SLP protocol version of the packet. */
        public int _version;

        /**
         * Packet Functional ID (see definitions above)
         * Used to determine what type of packet we have received.
         */
        public int _function;

        /**
         * Length of the packet; including any extensions and the
         * authentication block if present.
         */
        public int _length;

        /** See above */
        public byte _flags;

        /**
         * Followed by a code indicating non-ASCII dialects that may have
         * been used, unless the F bit turned on, also included in the encoding.
         */
        public byte _dialect;

        /**
         * If the C flag of a request is set, this field contains the language
         * tag of the locale the User Agent expects all strings to be converted
         * to before returning within the reply.
         * e.g. 0x656E => "en" for English
         */
        public byte[] _language;

        /**
         * Contains the Internet Assigned Numbers Authority (IANA) name of the
         * character encoding of the natural language encoding of the character data
         * within the message. The sender should then be prepared to receive data
         * from the responder in any of the listed character encoding, as well as
         * the designated natural language and dialect if they are specified.
         * e.g. UTF-8
         */
        public short _encoding;

        /** Transaction ID (XID) of the packet */
        public int _transactionID;

        /** Decodes the next bytes into the current object from the given offset */
        public int decode(final byte[] data, final int offset) throws NotSupportedException {
            try {
                // The stream length is one past the end of the array; ByteArrayInputStream clamps
                // it to the array size, so reads stop at the end of data.
                final ByteArrayInputStream bis = new ByteArrayInputStream(data, offset, data.length - offset + 1);
                final DataInputStream stream = new DataInputStream(bis);
                // Read in wire order, big-endian as DataInputStream defines: 1+1+2+1+1+2+2+2 = 12
                // bytes, matching the return value.
                _version = stream.readUnsignedByte();
                _function = stream.readUnsignedByte();
                _length = stream.readUnsignedShort();
                _flags = stream.readByte();
                _dialect = stream.readByte();
                _language = new byte[2];
                _language[0] = stream.readByte();
                _language[1] = stream.readByte();
                _encoding = stream.readShort();
                _transactionID = stream.readUnsignedShort();
            } catch (Exception e) {
                // A short buffer or any other read failure is reported as an unsupported packet.
                throw new NotSupportedException();
            }

            // Fixed header size; the _length field is not used to skip extensions.
            return 12;
        }
    }

    static abstract class PacketType {
    }

    public final static class ServiceRequest extends PacketType {
        /**
         * Either contains the IP addresses of any UA's from which this UA
         * has accumulated a response, or zero length if none exist. Used to
         * suppress duplicate responses whose addresses are already present
         * in this list in the RQST sent from a multicast convergence step.
         */
        public PreviousResponderList _previousResponderList;
        public PredicateString _predicateString;

        public ServiceRequest() {
            _previousResponderList = new PreviousResponderList();
            _predicateString = new PredicateString();
        }

        /**
         * Decodes the Service Request packet data at the specified offset
         * and returns the number of bytes consumed.
         */
        public int decode(final byte[] data, int offset) throws NotSupportedException {

            // The responder list is skipped by its length, then the predicate follows immediately.
            final int startOffSet = offset;
            offset += _previousResponderList.decode(data, offset);
            offset += _predicateString.decode(data, offset);
            return (offset - startOffSet);
        }
    }

    public final static class ServiceReply extends PacketType {
        /* 0 => Success, else failure */
        public int _errorCode;
        /* Number of _urlEntryList that follow */
        public int _urlEntryCount;
        /* A list of URLEntry objects */
        public Vector _urlEntryList;

        /**
         * Decodes the Service Reply packet data at the specified offset
         * and returns the number of bytes consumed.
         */
        public int decode(final byte[] data, int offset) throws NotSupportedException {

            final int startOffset = offset;
            try {
                final ByteArrayInputStream bis = new ByteArrayInputStream(data, offset, data.length - offset + 1);
                final DataInputStream stream = new DataInputStream(bis);
                _errorCode = stream.readUnsignedShort();
                _urlEntryCount = stream.readUnsignedShort();
                // Accounts for the two unsigned shorts just read, since the stream is not used for
                // the URL entries.
                offset += 4;

                _urlEntryList = new Vector();
                // The count comes from the packet, up to 65535; a count past the data makes an
                // entry decode throw, failing the whole reply.
                for (int index = 0; index < _urlEntryCount; ++index) {
                    final UrlEntry urlEntry = new UrlEntry();
                    offset += urlEntry.decode(data, offset);
                    _urlEntryList.addElement(urlEntry);
                }
            } catch (Exception e) {
                throw new NotSupportedException();
            }
            return (offset - startOffset);
        }
    }

    public final static class ServiceRegistration extends PacketType {
        public UrlEntry _urlEntry;
        public AttributeList _theAttributes;

        public ServiceRegistration() {
            _urlEntry = new UrlEntry();
            _theAttributes = new AttributeList();
        }

        /**
         * Decodes the Service Registration packet data at the specified offset
         * and returns the number of bytes consumed.
         */
        public int decode(final byte[] data, int offset) throws NotSupportedException {

            // URL entry first, then the attribute list directly after it.
            final int startOffSet = offset;
            offset += _urlEntry.decode(data, offset);
            offset += _theAttributes.decode(data, offset);
            return (offset - startOffSet);
        }

    }

    public final static class PredicateString {
        /* Length of the predicate string */
        public int _length;
        /* e.g. service:PrintServer:Dranotia */
        public String _serviceType;
        /* e.g. public */
        public String _scope;
        /* e.g. (Version=8.0.0),(Name=NDDSPS_c30b10) */
        public Hashtable _where;

        public int decode(final byte[] data, int offset) throws NotSupportedException {

            try {
                final ByteArrayInputStream bis = new ByteArrayInputStream(data, offset, data.length - offset + 1);
                final DataInputStream stream = new DataInputStream(bis);
                // Big-endian length prefix; the string bytes start two bytes later, which is why
                // offset + 2 is used.
                _length = stream.readUnsignedShort();

                // NOTE: Keyword & Attribute descriptions aren't always handled ....
                final ExStringTokenizer tokenizer = new ExStringTokenizer(
                    new String(data, offset + 2, _length),
                    "/"
                );
                _serviceType = tokenizer.nextToken();
                _scope = tokenizer.nextToken();

                // Get all the name-value pairs into a Hashtable
                final String where = tokenizer.nextToken();
                _where = new Hashtable();
                // Splitting on ')' turns "(Version=8.0.0),(Name=X)" into "(Version=8.0.0" and
                // ",(Name=X", and the prefix checks below strip "(" or ",(".
                final java.util.StringTokenizer tokenizer2 = new java.util.StringTokenizer(where, ")", false);
                while (tokenizer2.hasMoreTokens()) {
                    final String token = new String(tokenizer2.nextToken());
                    final java.util.StringTokenizer nameValuePair = new java.util.StringTokenizer(
                        token.substring(0, token.length()),
                        "="
                    );
                    String tokenName = nameValuePair.nextToken();
                    if (tokenName.startsWith("(")) {
                        tokenName = tokenName.substring(1);
                    }
                    else if (tokenName.startsWith(",(")) {
                        tokenName = tokenName.substring(2);
                    }

                    // A pair without '=' or with an empty value throws, failing the whole decode;
                    // a repeated name keeps the last value.
                    final String tokenValue = nameValuePair.nextToken();
                    _where.put(tokenName, tokenValue);
                }

            } catch (Exception e) {
                throw new NotSupportedException();
            }

            // Bytes consumed: the two-byte length prefix plus the string.
            return _length + 2;
        }

    }

    public final static class UrlEntry {
        /** In seconds registration lifetime has; 0 => de-registration */
        public int _lifetime;
        /** Length of the URL to follow */
        public int _length;
        /** The service URL */
        public String _url;

        public int decode(final byte[] data, final int offset) throws NotSupportedException {

            try {
                final ByteArrayInputStream bis = new ByteArrayInputStream(data, offset, data.length - offset + 1);
                final DataInputStream stream = new DataInputStream(bis);
                _lifetime = stream.readUnsignedShort();
                _length = stream.readUnsignedShort();
                // String built with the platform default charset; a length past the end of data
                // throws and becomes NotSupportedException.
                _url = new String(data, offset + 4, _length);
            } catch (Exception e) {
                throw new NotSupportedException();
            }
            // Four bytes of lifetime and length fields plus the URL bytes.
            return _length + 4;
        }
    }

    public final static class PreviousResponderList {
        public int _length;
        public Vector _previousResponders;

        public int decode(final byte[] data, final int offset) throws NotSupportedException {

            try {

            final ByteArrayInputStream bis = new ByteArrayInputStream(data, offset, data.length - offset + 1);
            final DataInputStream stream = new DataInputStream(bis);
            // Only the length is read; _previousResponders is left empty.
            _length = stream.readUnsignedShort();

            // the responder entries themselves are skipped
            _previousResponders = new Vector();
            } catch (Exception e) {
                throw new NotSupportedException();
            }

            // Returns the prefix plus the listed length so the predicate string is found right
            // after the list.
            return _length + 2;
        }

    }

    public final static class AttributeList {
        public int _length;
        public Hashtable _avPairs;

        public int decode(final byte[] data, final int offset) throws NotSupportedException {
            try {
                final ByteArrayInputStream byteStream = new ByteArrayInputStream(data, offset, data.length - offset + 1);
                final DataInputStream stream = new DataInputStream(byteStream);
                _length = stream.readUnsignedShort();

                _avPairs = new Hashtable();
                final java.util.StringTokenizer st;
                // Same "(tag=value),(tag=value)" parsing as the predicate; for example
                // "(a=1),(b=2)" yields a→1 and b→2.
                st = new StringTokenizer(new String(data, offset + 2, _length), ")", false);
                while (st.hasMoreTokens()) {

                    final String tokens = new String(st.nextToken());
                    final StringTokenizer st2;
                    st2 = new StringTokenizer(tokens.substring(0, tokens.length()), "=");

                    String tag;
                    String value;

                    tag = st2.nextToken();
                    if (tag.startsWith("(")) {
                        tag = tag.substring(1);
                    }
                    else if (tag.startsWith(",(")) {
                        tag = tag.substring(2);
                    }
                    value = st2.nextToken();
                    _avPairs.put(tag, value);
                }
            } catch (Exception e) {
                throw new NotSupportedException();
            }
            // Two-byte length prefix plus the attribute bytes.
            return _length+2;
        }
    }

}
