package com.dranotia.lst.negotiation;

import com.dranotia.lst.LSTConstant;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Helper functions used for communications over the LST negotiation interface.
 */
final class NegotiationUtils {
	private static final Logger LOGGER = Logger.getLogger(NegotiationUtils.class);

	/**
	 * Parse a LST negotiation header from a data input stream.  
	 * @param in The stream to read the header from.  Must not be <code>null</code>.
	 * @return a header object parsed from the input stream
	 * @throws IOException if an error occurs while reading from the stream.
	 */
	public static final Header parseLstNegotiationHeader(DataInputStream in) throws IOException {
		assert in != null;
		
		// The header is exactly four bytes in this order, the same order writeHeader uses; a
		// stream that ends early throws EOFException.
		byte majorVersion = in.readByte();
		byte minorVersion = in.readByte();
		byte type = in.readByte();
		byte subType = in.readByte();
		
		return new Header(majorVersion, minorVersion, type, subType);
	}

	/**
	 * Verify that a given header object was sent from a compatable LST device.
	 * @param header The header to verify.  Must not be <code>null</code>.
	 * @param packetType The expected packet type.  Must not be <code>null</code>.
	 * @param subType The expected packet sub type.
	 * @throws NegotiationException if the given header came from an incompatible LST version or has an unexpected type or subtype.
	 */
	public static final void verifyHeader(Header header, Header.PacketType packetType, byte subType) throws NegotiationException {
		assert packetType != null;
		if(header == null) {
			throw new IllegalArgumentException("Null header");
		}
		
		String version = header.getVersionString();
		// Checked first, so a device on an unsupported version is reported as such rather than as
		// a type mismatch.
		if(!LSTConstant.SUPPORTED_LST_VERSIONS.contains(version)) {
			throw new NegotiationException("Unsupported LST version from device: " + version);
		}
		
		if(header.getPacketType() != packetType) {
			throw new NegotiationException("Not expected packet type: " + header.getPacketType());
		}
		if(header.getPacketSubType() != subType) {
			// Both subtype bytes are resolved through the expected packet type to make the message
			// readable.
			throw new NegotiationException("Mismatched packet subtype.  Expected: " + packetType.resolveSubPacketType(subType) +
					"  Received " + packetType.resolveSubPacketType(header.getPacketSubType()));
		}
	}

	/**
	 * Write a LST negotiation header to an output stream
	 * @param header The header to write.  Must not be <code>null</code>.
	 * @param out The stream to write to.  Must not be <code>null</code>.
	 * @throws IOException if an error occurs while writing to the output stream
	 */
	public static final void writeHeader(Header header, DataOutputStream out) throws IOException {
		assert header != null;
		assert out != null;
			
		// Each writeByte keeps only the low 8 bits; nothing is flushed here, so the caller must
		// flush the stream.
		out.writeByte(header.getMajorVersion());
		out.writeByte(header.getMinorVersion());
		// The packet type goes out as its byte value, which the reading side must map back to the
		// same type.
		out.writeByte(header.getPacketType().getValue());
		out.writeByte(header.getPacketSubType());
	}

	/**
	 * Helper method to print the signpost to show a state.  Useful for debugging.
	 * @param log The log to use when writing this message out.
	 * @param message The message to write out.
	 */
	public static final void writeSignpost(Logger log, String message) {
		// Logs four debug lines whether or not debug is enabled for the caller's check.
		log.debug("-----------------------------------------------");
		log.debug(message);
		log.debug("-----------------------------------------------");
		log.debug("");
	}

}
