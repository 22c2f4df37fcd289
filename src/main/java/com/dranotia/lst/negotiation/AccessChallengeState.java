/*
 * Handles the identity access challenge step of the negotiation state machine. It reads a
 * challenge packet from the session's input stream, records that packet's header and version on
 * the session, and writes an identity reply whose layout depends on the version string. The older
 * layout sends username and password with byte-sized length prefixes and stops there. The newer
 * layout sends four int length prefixes, then the four credential strings, then reads a success
 * packet that carries a session token. When no exception occurs, the session moves to the
 * configured next state, and I/O failures surface as NegotiationException.
 */
package com.dranotia.lst.negotiation;

import com.dranotia.lst.LSTConstant;
import com.dranotia.lst.context.AccessControlParameters;
import com.dranotia.lst.context.LSTParameters;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * State for handling the ID Access challenge.
 */
class AccessChallengeState extends NegotiationState implements LSTConstant {
    private static final Logger LOGGER = Logger.getLogger(AccessChallengeState.class);

    /**
     * Creates the state.
     * 
     * @param nextState indicates the next state to go.
     */
    public AccessChallengeState(final NegotiationState nextState) {
        super(nextState);
    }

    /**
     * Receives an ID Access challenge packet and sends the identity reply.
     * {@inheritDoc}
     */
    public void accept(final NegotiationSession session) throws NegotiationException
    {
        // A null session is rejected with IllegalArgumentException rather than
        // NegotiationException, so callers that catch only the latter will not see it.
        if (session == null) {
            throw new IllegalArgumentException("Session was null!");
        }

        if (LOGGER.isDebugEnabled())
            NegotiationUtils.writeSignpost(LOGGER, "AccessChallegeState: Start receiving identity challenge.");

        try {
            final DataInputStream in = session.getIn();
            // The whole challenge packet (header, an int length, then that many bytes) is consumed
            // before verifyHeader runs, so the stream is already positioned past the packet when
            // the check happens.
            final Header header = NegotiationUtils.parseLstNegotiationHeader(in);
            final int challengeLength = in.readInt();
            final byte[] challenge = new byte[challengeLength];
            in.readFully(challenge);
            NegotiationUtils.verifyHeader(header, Header.PacketType.ACCESS_CONTROL, Header.AccessControlSubType.ID_CHALLENGE.getValue());
            // The header is stored so later states can copy its version into their own headers;
            // the AES response state builds its reply header from it.
            session.setChallengeHeader(header);

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(header);
                LOGGER.debug(" - LST Access Challenge Length: " + challengeLength);
                LOGGER.debug(" - LST Access Challenge:        " + new String(challenge));
                NegotiationUtils.writeSignpost(LOGGER, "AccessChallegeState: Done receiving identity challenge.");
                NegotiationUtils.writeSignpost(LOGGER, "SendAccessControlState: Start sending identity response.");
            }

            final DataOutputStream out = session.getOut();
            // The reply echoes the challenger's major and minor version with subtype
            // ID_CHALLENGE_REPLY, and one of the two version-specific methods below writes the
            // body.
            NegotiationUtils.writeHeader(new Header(header.getMajorVersion(), header.getMinorVersion(), Header.PacketType.ACCESS_CONTROL
                    .getValue(), Header.AccessControlSubType.ID_CHALLENGE_REPLY.getValue()), out);
            final LSTParameters lstParameters = session.getLstParameters();
            final AccessControlParameters accessControlParameters = lstParameters.getSecurityParameters().getAccessControlParameters();
            // The peer's version from the challenge is recorded on the session parameters, so the
            // challenge packet decides which version the session reports.
            lstParameters.setLstMajorVersion(header.getMajorVersion());
            lstParameters.setLstMinorVersion(header.getMinorVersion());

            // getVersionString formats as major.minor, e.g. bytes 1 and 1 give "1.1". A version
            // matching neither constant throws NegotiationException after the reply header has
            // already been written to the stream.
            if (ORIGINAL_LST_VERSION.equals(header.getVersionString())) {
                if (LOGGER.isDebugEnabled()) {
                    NegotiationUtils.writeSignpost(LOGGER, "AccessChallengeState: Handle Access Challenge Version 0.5.");
                }
                doAccessChallengev0_5(out, accessControlParameters);

            }
            else if (NEWER_LST_VERSION.equals(header.getVersionString())) {
                if (LOGGER.isDebugEnabled()) {
                    NegotiationUtils.writeSignpost(LOGGER, "AccessChallengeState: Handle Access Challenge Version 1.1.");
                }

                doAccessChallenge1_1(in, out, lstParameters, accessControlParameters);

            }
            else {
                throw new NegotiationException("Unable to recognize the version string: " + header.getVersionString());
            }

            if (LOGGER.isDebugEnabled()) {
                NegotiationUtils.writeSignpost(LOGGER, "SendAccessControlState: Done sending identity response.");
            }

        }
        catch (IOException e) {
            // Only IOException is wrapped here; a NegotiationException thrown inside the block,
            // such as the unknown-version case, passes through unchanged.
            throw new NegotiationException("SendAccessControlState: Sent wrong access challenge message.", e);
        }
        // This is reached only when no exception was thrown, so a failed exchange never advances
        // the state machine.
        session.setState(getSuccessState());
    }

    private void doAccessChallenge1_1(final DataInputStream in, final DataOutputStream out, final LSTParameters lstParameters,
                                      final AccessControlParameters accessControlParameters) throws IOException, NegotiationException
    {
        assert in != null;
        assert out != null;
        assert lstParameters != null;
        assert accessControlParameters != null;

        // The order is fixed as username, password, realm, PIN, and both loops below walk the list
        // in this same order so each length lines up with its string.
        final List<String> credentialList = new ArrayList<String>(4);
        credentialList.add(accessControlParameters.getUsername());
        credentialList.add(accessControlParameters.getPassword());
        credentialList.add(accessControlParameters.getRealm());
        credentialList.add(accessControlParameters.getPinNumber());
        // All four int length prefixes go out before any credential bytes. For example, username
        // "bob", password "pw", realm "r" and PIN "1234" give ints 3, 2, 1, 4 followed by the 10
        // bytes "bobpwr1234".
        for (final String credential : credentialList) {
            // The length prefix must match the number of bytes written below.
            final int credentialLength = credential.getBytes().length;
            out.writeInt(credentialLength);

            LOGGER.debug("credentials length: " + credentialLength);
        }

        for (final String credential : credentialList) {
            out.write(credential.getBytes());
        }

        // The credentials are flushed before reading so the peer receives them, and the header
        // read below blocks until the success packet arrives.
        out.flush();

        if (LOGGER.isDebugEnabled()) {
            NegotiationUtils.writeSignpost(LOGGER, "AccessChallengeState#doAccessChallenge1_1: Read in success packet");
        }
        final Header header = NegotiationUtils.parseLstNegotiationHeader(in);

        if (LOGGER.isDebugEnabled()) {
            NegotiationUtils.writeSignpost(LOGGER, "AccessChallengeState#doAccessChallenge1_1: Header:");
            LOGGER.debug(header);
        }

        NegotiationUtils.verifyHeader(header, Header.PacketType.ACCESS_CONTROL, Header.AccessControlSubType.ID_CHALLENGE_SUCCESS_REPLY
                .getValue());

        // The session token is int length-prefixed, is decoded with the platform default charset,
        // and is stored on the session parameters.
        final int tokenLength = in.readInt();
        final byte[] tokenBytes = new byte[tokenLength];
        in.readFully(tokenBytes);
        final String token = new String(tokenBytes);

        lstParameters.setCaesarSessionToken(token);

        if (LOGGER.isDebugEnabled()) {
            NegotiationUtils.writeSignpost(LOGGER, "AccessChallengeState#doAccessChallenge1_1: Session Token Length =" + tokenLength);
        }
    }

    private void doAccessChallengev0_5(final DataOutputStream out, final AccessControlParameters accessControlParameters) throws IOException {
        // When no access control parameters are given, these defaults are sent, which produces two
        // zero length bytes and no body.
        String name = "";
        String password = "";

        if (accessControlParameters != null) {
            name = accessControlParameters.getUsername();
            password = accessControlParameters.getPassword();
        }

        final byte[] nameBytes = name.getBytes();
        final byte[] passwordBytes = password.getBytes();

        // Both lengths are written as single bytes.
        out.writeByte(nameBytes.length);
        out.writeByte(passwordBytes.length);
        // The layout is name length byte, password length byte, name bytes, then password bytes;
        // e.g. "bob" and "pw" give 3, 2, then "bobpw".
        out.write(nameBytes);
        out.write(passwordBytes);
        out.flush();

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(" - Name Length:    " + nameBytes.length);
            LOGGER.debug(" - Password Length:" + passwordBytes.length);
            LOGGER.debug(" - Name:           " + new String(nameBytes));
            // The password text is masked, and only its length is logged.
            LOGGER.debug(" - Password:       ****");
        }
    }
}
