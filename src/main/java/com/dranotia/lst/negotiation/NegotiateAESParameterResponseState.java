/*
 * Answers the AES parameter negotiation. It reads a KEY_RANDOM packet holding a length-prefixed
 * master key and a length-prefixed random A, replies with a RANDOM_NUMBER_CHALLENGE packet
 * carrying freshly generated random B, and then waits for a CONTEXT_ESTABLISHED packet. Only after
 * that confirmation are the three byte arrays passed to AESCipherContext, wrapped in an
 * EncryptionContext, installed on the session's security context, and the session moved to the
 * success state. The reply header copies its version from the challenge header stored on the
 * session, so the access challenge state must have run first. Any exception is wrapped in a
 * NegotiationException and the session is not advanced.
 */
package com.dranotia.lst.negotiation;

import com.dranotia.lst.LSTConstant;
import com.dranotia.lst.encryption.AESCipherContext;
import com.dranotia.lst.encryption.EncryptionContext;

import java.io.DataInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

import org.apache.log4j.Logger;

/**
 * Answers the AES parameter negotiation and sets up the session's encryption context.
 */
final class NegotiateAESParameterResponseState extends NegotiationState implements LSTConstant
{
    private static final Logger LOGGER = Logger.getLogger(NegotiateAESParameterResponseState.class);
    /**
     * The public constructor uses SecureRandom and the package constructor uses a seeded Random;
     * this generator only produces random B.
     */
    private final Random randomGenerator;

    /**
     * Creates the state.
     * 
     * @param nextState indicates the next state to go.
     */
    public NegotiateAESParameterResponseState(final NegotiationState nextState)
    {
        super(nextState);
        this.randomGenerator = new SecureRandom();
    }

    NegotiateAESParameterResponseState(final NegotiationState nextState, final long seed)
    {
        super(nextState);
        // With a fixed seed, the random B bytes repeat for every instance built with that same
        // seed.
        this.randomGenerator = new Random(seed);
    }

    /**
     * Receives the master key and random A, replies with random B and waits for the confirmation packet.
     * {@inheritDoc}
     */
    public void accept(final NegotiationSession session) throws NegotiationException
    {
        byte[] masterKey = null;
        byte[] randomA = null;
        final DataInputStream in = session.getIn();
        final DataOutputStream out = session.getOut();
        try {

            assert in != null;
            Header header = NegotiationUtils.parseLstNegotiationHeader(in);
            NegotiationUtils.verifyHeader(header, Header.PacketType.AES_PARAMETER_NEGOTIATION, Header.AESSubType.KEY_RANDOM.getValue());

            if (LOGGER.isDebugEnabled()) {
                NegotiationUtils
                        .writeSignpost(LOGGER, " NegotiateAESParameterResponseState: Start receiving AES negotiation request.");
                LOGGER.debug(header);
            }

            // The body is an int key length, the key bytes, an int random A length and the random
            // A bytes, and readBytes checks each length.
            int keyLength = in.readInt();
            masterKey = readBytes(in, keyLength);

            int randomALength = in.readInt();
            randomA = readBytes(in, randomALength);

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(" Key Length:ttttt" + keyLength);
                LOGGER.debug(" Master Key:ttttt");
                LOGGER.debug(" RandomA Length:ttttt" + randomALength);
                LOGGER.debug(" RandomA:ttttt");

                NegotiationUtils.writeSignpost(LOGGER, " NegotiateAESParameterResponseState: Done receiving AES negotiation request.");
                NegotiationUtils.writeSignpost(LOGGER,
                                               " NegotiateAESParameterResponseState: Start sending AES negotiation random response.");
            }

            // The version comes from the header saved by the access challenge state; if none was
            // stored, the copy constructor fails with NullPointerException, which the catch below
            // wraps.
            header = new Header(session.getChallengeHeader(), Header.PacketType.AES_PARAMETER_NEGOTIATION.getValue(),
                    Header.AESSubType.RANDOM_NUMBER_CHALLENGE.getValue());

            NegotiationUtils.writeHeader(header, out);

            // Random B has the fixed length AES_RANDOMB_LENGTH and is sent as an int length
            // followed by the bytes, matching the layout of the incoming fields.
            out.writeInt(AES_RANDOMB_LENGTH);
            final byte[] randomB = new byte[AES_RANDOMB_LENGTH];

            this.randomGenerator.nextBytes(randomB);
            out.write(randomB);
            // The flush ensures the peer receives random B before this state blocks reading the
            // confirmation packet.
            out.flush();

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(header);
                LOGGER.debug(" RandomB Length:ttttt" + AES_RANDOMB_LENGTH);
                LOGGER.debug(" RandomB:ttttt");
                NegotiationUtils.writeSignpost(LOGGER,
                                               " NegotiateAESParameterResponseState: Done sending AES negotiation random response.");
                NegotiationUtils.writeSignpost(LOGGER,
                                               "NegotiateAESParameterResponseState: Start receiving AES negotiation confirmation.");
            }

            // Read the final confirmation packet
            header = NegotiationUtils.parseLstNegotiationHeader(in);
            NegotiationUtils.verifyHeader(header, Header.PacketType.AES_PARAMETER_NEGOTIATION, Header.AESSubType.CONTEXT_ESTABLISHED.getValue());

            if (LOGGER.isDebugEnabled()) {
                NegotiationUtils.writeSignpost(LOGGER,
                                               "NegotiateAESParameterResponseState: Done receiving AES negotiation confirmation.");
            }
            // This runs only after the confirmation packet verifies, so the encryption context and
            // the state change both depend on the full exchange completing.
            setupEncryptionContext(session, masterKey, randomA, randomB);
        }
        catch (Exception e) {
            // Every Exception is caught here, including IllegalArgumentException from resolving an
            // unknown header byte, and reported as a NegotiationException.
            throw new NegotiationException("Problem during AES Negotiation", e);
        }
    }

    private void setupEncryptionContext(NegotiationSession session, byte[] masterKey, byte[] randomA, byte[] randomB)
    {
        final AESCipherContext aesCipherContext = new AESCipherContext(masterKey, randomA, randomB);
        final EncryptionContext encryptionContext = new EncryptionContext(aesCipherContext);
        // The encryption context is installed on the session before setState, so a failure in the
        // AESCipherContext or EncryptionContext constructor leaves both untouched.
        session.getSecurityContext().setEncryptionContext(encryptionContext);

        // Everything worked out, so this is our final state.
        session.setState(this.getSuccessState());
    }

    private static byte[] readBytes(final DataInputStream in, final int length) throws IOException
    {
        // Negative lengths are turned into IOException, which the caller wraps like any other
        // failure.
        if (length < 0) {
            throw new IOException("Invalid length: " + length);
        }
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The chunk is capped at 4096 bytes so a large declared length does not allocate one array
        // of that size up front; e.g. length 10000 reads 4096, 4096, then 1808 bytes. Length 0
        // gives a zero-size chunk, skips the loop and returns an empty array.
        final byte[] chunk = new byte[Math.min(length, 4096)];
        int remaining = length;
        while (remaining > 0) {
            final int count = Math.min(remaining, chunk.length);
            // readFully throws EOFException if the stream ends before count bytes arrive, so a
            // short packet fails instead of returning partial data.
            in.readFully(chunk, 0, count);
            buffer.write(chunk, 0, count);
            remaining -= count;
        }
        return buffer.toByteArray();
    }

}
