/*
 * Holds the library's constants as interface fields, most of them read once at class
 * initialization through Parameter.get with a named key and a built-in default, so a configured
 * value replaces the default. The groups cover protocol version, application IDs combined as bit
 * masks, cipher and negotiation packet codes, transport ports and timeouts, fragmentation sizes,
 * data type codes and logging switches. Other classes read these fields directly; for example,
 * LSTChannelFactory checks CONDUITS_LOGGING and LSTService checks GENERAL_LOGGING before writing
 * debug lines. Because every field is static final, its value is fixed once the interface is
 * initialized.
 */
package com.dranotia.lst;

import java.util.Arrays;
import java.util.List;

import util.Parameter;

/**
 * 
 * Constant interface
 *
 * This interface provides the constant value used in project.<BR>
 * It also provide the parameters which are used by the visitor controller <BR>
 * that will be defined by the application.<BR>
 * 
 *
 */
public interface LSTConstant
{
    /** version information */

	static final byte LST_MAJOR_VERSION = (byte)Parameter.get("lst.MajorVersion", 0x00);
	/**
	 * The configured int is narrowed by the byte cast, so only its low eight bits are kept; a
	 * configured 0x105 would become 0x05.
	 */
	static final byte LST_MINOR_VERSION = (byte)Parameter.get("lst.MinorVersion", 0x05);
	/**
	 * These version strings are literals and are not derived from the configurable major and minor
	 * bytes above.
	 */
	static final String ORIGINAL_LST_VERSION = "0.5";
	static final String NEWER_LST_VERSION = "1.1";
	/**
	 * Arrays.asList returns a fixed-size list, so add or remove on it throws
	 * UnsupportedOperationException.
	 */
	static final List<String> SUPPORTED_LST_VERSIONS = Arrays.asList(ORIGINAL_LST_VERSION, NEWER_LST_VERSION);
	
	/** Application ID */
	static final int PING_APP_ID			= Parameter.get("lst.context.PingAppID", 0x00000001);
	/**
	 * The defaults are separate single bits (1, 2 and 4), which lets the combined IDs below be
	 * built with bitwise OR.
	 */
	static final int NPA_APP_ID				= Parameter.get("lst.context.NPAAppID", 0x00000002);
	static final int OBJECTSTORE_APP_ID		= Parameter.get("lst.context.ObjectStoreAppID", 0x00000004);
	/**
	 * With the defaults, PING_NPA_APP_ID is 3, PING_OS_APP_ID is 5, OS_NPA_APP_ID is 6 and
	 * PING_NPA_OS_APP_ID is 7.
	 */
	static final int PING_NPA_APP_ID		= PING_APP_ID | NPA_APP_ID;
	static final int PING_OS_APP_ID			= PING_APP_ID | OBJECTSTORE_APP_ID;
	static final int OS_NPA_APP_ID			= OBJECTSTORE_APP_ID | NPA_APP_ID;
	static final int PING_NPA_OS_APP_ID		= PING_APP_ID | NPA_APP_ID | OBJECTSTORE_APP_ID;  


	/** Parameter used by visitor controller when defined by the application */
	static final int LST_FLAG							= Parameter.get("lst.context.flags", 0x01000001);
	static final int LST_MTU							= Parameter.get("lst.context.MTU", 1000);

	/** encryption cipher information */
	static final int dCAESAR_SESSION_TOKEN_SIZE			= 16;
	/**
	 * Cipher IDs are fixed codes, unlike the configurable AES length settings that follow.
	 */
	static final int CLEARTEXT_CIPHER_ID				= 0x0001;
	static final int AES_CIPHER_ID                      = 0x0002;
	/**
	 * The master key length and the two random lengths default to 16, 4 and 4.
	 */
	static final int AES_MASTER_KEY_LENGTH				= Parameter.get("lst.encryption.AESCipher.MasterKeyLength", 16);
	static final int AES_RANDOMA_LENGTH					= Parameter.get("lst.encryption.AESCipher.RandomALength", 4);
	static final int AES_RANDOMB_LENGTH					= Parameter.get("lst.encryption.AESCipher.RandomBLength", 4);
	
	/** Administrator credentials used during negotiation */
	static final String ADMIN_NAME                      = Parameter.get("lst.negotiation.AdministratorName", "admin");
	static final String DEFAULT_PASSWORD                = "";

	/** Negotiation Connection handshaking information */
	static final byte LST_PT_ACCESS_CONTROL					= (byte) Parameter.get("lst.negotiation.AccessControl.PacketType", 0x01);
	static final byte LST_PST_ACCESS_CONTROL_ID_CHALLENGE	= (byte) Parameter.get("lst.negotiation.AccessControl.SubPacketType.Challenge", 0x01);
	static final byte LST_PST_ACCESS_CONTROL_ID_CHALLENGE_REPLY	= (byte) Parameter.get("lst.negotiation.AccessControl.SubPacketType.ChallengeReply", 0x02);
	static final byte LST_PT_PARAMETER_NEGOTIATION			= (byte) Parameter.get("lst.negotiation.Negotiation.PacketType", 0x02);
	static final byte LST_PST_PARAM_NEG_NODE_CONNECT			= (byte) Parameter.get("lst.negotiation.Negotiation.SubPacketType.NodeConnect", 0x01);
	static final byte LST_PST_PARAM_NEG_NODE_OFFER			= (byte) Parameter.get("lst.negotiation.Negotiation.SubPacketType.NodeOffer", 0x02);
	static final byte LST_PST_PARAM_NEG_NODE_ACCEPT			= (byte) Parameter.get("lst.negotiation.Negotiation.SubPacketType.NodeAccept", 0x03);
	static final byte LST_PT_PARAMETER_NEGOTIATION2			= (byte) Parameter.get("lst.negotiation.Negotiation2.PacketType", 0x03);
	static final byte LST_PST_PARAM_NEG2_AES_KEY_RANDOM		= (byte) Parameter.get("lst.negotiation.Negotiation2.SubPacketType.AESKeyRandom", 0x01);
	static final byte LST_PST_PARAM_NEG2_AES_RANDOM_NO_CHALLENGE = (byte) Parameter.get("lst.negotiation.Negotiation2.SubPacketType.AESKeyRandomNoChallenge", 0x02);
	static final byte LST_PST_PARAM_NEG2_AES_RANDOM_CHALLENGE = (byte) Parameter.get("lst.negotiation.Negotiation2.SubPacketType.AESKeyRandomChallenge", 0x03);
	static final byte LST_PST_PARAM_NEG2_AES_CONFIRM_KEYS		= (byte) Parameter.get("lst.negotiation.Negotiation2.SubPacketType.AESConfirmKeys", 0x04);
	static final byte LST_PST_PARAM_NEG2_AES_CONTEXT_ESTABLISHED	= (byte) Parameter.get("lst.negotiation.Negotiation2.SubPacketType.AESKeyRandoom", 0x05);
	static final byte LST_PT_BYE_BYE						= (byte) Parameter.get("lst.negotiation.BytBye.PacketType", 0x04);
	
	/** The port number used for security negotiation */
	static final int LST_SECURITY_PORT					= Parameter.get("lst.negotiation.SecurityPort", 6110);

	/** The number of seconds to wait when negotiating security information with the peer */
	static final int LST_NEGOTIATION_TIMEOUT			= Parameter.get("lst.negotiation.timeout", 7);

	/**
	 * Fixed at 128 and not read from configuration.
	 */
	static final int LST_NEGOTIATION_MAX_CREDENTIAL_LENGTH = 128;
	/** Maximum retry of sending ACCESS_CONTROL or PARAMETER_NEGOTIATION packet*/
	static final int LST_MAXIMUM_RETRY					= Parameter.get("lst.transport.MaximumRetry", 3);
	
	/** Timeout value of receive packet*/
	static final int LST_TIMEOUT						= Parameter.get("lst.transport.Timeout", 5);

	/** The IDs of transmission protocols */
	static final int TCP_ID								= 0x0001;
	/**
	 * Transport protocol IDs are fixed codes and cannot be configured.
	 */
	static final int UDP_ID								= 0x0002;

	/** The port number of TCP or UDP */
	static final int TCP_PORT							= Parameter.get("lst.transport.TCP.Port", 6100);
	/**
	 * TCP and UDP both default to 6100; the two protocols use separate port spaces.
	 */
	static final int UDP_PORT							= Parameter.get("lst.transport.UDP.Port", 6100);
	/**
	 * The default receive limit of 2000 is twice the default MTU of 1000.
	 */
	static final int LST_MAX_RCV_PACKET_SIZE			= Parameter.get("lst.transport.UDP.MaxReceivePacketSize", 2000);

	/** The sequence number and its associated parameters*/
	static final byte BEST_EFFORT_BYTE					= (byte)Parameter.get("lst.transport.BestEffortByte", 0x01);
	/**
	 * The default 4000000020 is above Integer.MAX_VALUE (2147483647), so these fields are long;
	 * the default expiration number sits 20 below the maximum.
	 */
	static final long MAXIMUM_MESSAGE_NUMBER			= Parameter.get("lst.transport.MaximumMessageNumber", 4000000020L);
	static final long EXPIRATION_MESSAGE_NUMBER			= Parameter.get("lst.transport.ExpirationMessageNumber", 4000000000L);

	
	/** The maximum number of transmitted packets */
	static final int MAXIMUM_TRANSMIT_PACKET			= Parameter.get("lst.fragmentation.maximumTransmitPackets", 5);
	
	/** The header length of Transport packet and Lst fragmented packet */
	static final int TRANSPORT_HEADER_LENGTH			= Parameter.get("lst.fragmentation.transportHeaderLength", 200);
	/**
	 * The transport and fragment header lengths default to 200 and 12.
	 */
	static final int FRAGMENT_HEADER_LENGTH				= Parameter.get("lst.fragmentation.fragmentHeaderLength", 12);

	/** Timeout value of sending and receiving messages and packets*/
	static final int SEND_MESSAGE_TIMEOUT				= Parameter.get("lst.fragmentation.sendMessageTimeout", 5);
	/**
	 * The two receive timeouts below read the same keys as these send timeouts, so setting
	 * lst.fragmentation.sendMessageTimeout or sendPacketTimeout changes both the send and the
	 * receive value.
	 */
	static final int SEND_PACKET_TIMEOUT				= Parameter.get("lst.fragmentation.sendPacketTimeout", 5);
	static final int RECEIVE_MESSAGE_TIMEOUT			= Parameter.get("lst.fragmentation.sendMessageTimeout", 5);
	static final int RECEIVE_PACKET_TIMEOUT				= Parameter.get("lst.fragmentation.sendPacketTimeout", 5);
	
	/** The maximum packet retry value */
	static final int MAX_PACKET_RETRY					= Parameter.get("lst.fragmentation.packetMaxRetry", 2);
		
	/** The LST data type */
	static final byte RAW_DATA_TYPE						= 0x01;
	/**
	 * Data type codes run from 1 to 4 and are not configurable.
	 */
	static final byte ACK_DATA_TYPE						= 0x02;
	static final byte NAK_DATA_TYPE						= 0x03;
	static final byte INVALID_CONTEXT_TYPE              = 0x04;
	/**
	 * The value is cast to byte before it widens back to int, so a configured value above 127
	 * wraps; 200 becomes -56.
	 */
	static final int  HEADER_LENGTH						= (byte)Parameter.get("lst.data.HeaderLength", 24);

	/** Conduits communication information */
	static final int LST_VISITOR_SCHEDULER_POOL_CAPACITY	= Parameter.get("lst.conduits.LstVisitorSchedulerPoolCapacity", 5);
	/**
	 * Both pool capacities default to 5.
	 */
	static final int LST_CONDUIT_TIMER_POOL_CAPACITY		= Parameter.get("lst.conduits.LstConduitTimerPoolCapacity", 5);

	/** Logging flag */
	static final boolean APPLICATION_LOGGING				= Parameter.get("lst.logging.application", false);
	/**
	 * Every logging flag defaults to false, and each one guards the debug output of its own area;
	 * CONDUITS_LOGGING gates the LSTChannelFactory messages and GENERAL_LOGGING gates the
	 * LSTService messages.
	 */
	static final boolean CONDUITS_LOGGING					= Parameter.get("lst.logging.conduits", false);
	static final boolean CONTEXT_LOGGING					= Parameter.get("lst.logging.context", false);
	static final boolean ENCRYPTION_LOGGING					= Parameter.get("lst.logging.encryption", false);
	static final boolean GENERAL_LOGGING					= Parameter.get("lst.logging.general", false);
	static final boolean FRAGMENTATION_CONDUITS_LOGGING		= Parameter.get("lst.logging.fragmentation.conduits", false);
	static final boolean FRAGMENTATION_DATA_LOGGING			= Parameter.get("lst.logging.fragmentation.data", false);
	static final boolean NEGOTIATION_LOGGING				= Parameter.get("lst.logging.negotiation", false);
	static final boolean TRANSPORT_LOGGING					= Parameter.get("lst.logging.transport", false);
}
