/*
 * Validates and classifies IPX address strings. validate chooses a check by the string's length
 * and throws ObjectStoreException for null, for any other length or for a non-hex character.
 * getAddressType uses the same length switch but only reports a Type, without checking the
 * characters. A network-node pair is split at its colon, and each half goes through the same hex
 * test as a plain network or node number.
 */
package net;

import core.ObjectStoreException;

/**
 * IPX forms are told apart only by length: 8 hex digits network, 12 hex digits node, 21 as
 * network:node.
 */
final class IpxAddress extends AddressVerifier {

    private static final int NETWORK_LENGTH = 8;
    private static final int NODE_LENGTH = 12;
    private static final int NETWORK_NODE_LENGTH = 21;

    public void validate(String address) {
        if (address==null)
            throw new ObjectStoreException("Null Address");

        int length = address.length();
        switch (length) {
            case NETWORK_LENGTH: validateNetworkNumber(address); break;
            case NODE_LENGTH: validateNodeNumber(address); break;
            // 21 = 8 + 1 + 12: the colon must follow the network number.
            case NETWORK_NODE_LENGTH: validateNetworkNode(address); break;
            default:
                throw new ObjectStoreException("Invalid Address: " + address);
        }
    }

    private void validateNetworkNumber(String address) {
        if (!isHexNumber(address))
            throw new ObjectStoreException("Invalid IPX Network Number: " +address);
    }

    private void validateNodeNumber(String address) {
        if (!isHexNumber(address))
            throw new ObjectStoreException("Invalid IPX Node Number: " +address);
    }

    private void validateNetworkNode(String address) {
        int pos = address.indexOf(":");
        // indexOf finds the first colon, so "0000000A:00000000000B" gives pos 8 and passes, while
        // a colon anywhere else, or none at all (-1), is refused.
        if (pos!=NETWORK_LENGTH)
            throw new ObjectStoreException("Invalid Network-Node Pair: "+address);

        String networkNo = address.substring(0,pos);
        // With pos fixed at 8 and a total length of 21, nodeNo always has 12 characters, and a
        // second colon inside it fails the hex check.
        String nodeNo = address.substring(pos+1);

        validateNetworkNumber(networkNo);
        validateNodeNumber(nodeNo);
    }

    /**
     * An empty string counts as hex, since the loop never runs.
     */
    private boolean isHexNumber(String str) {
        int length = str.length();
        // Returns false at the first non-hex character, so a "0x" prefix or a separator such as
        // '-' makes the string fail.
        for(int i=0; i<length; i++) {
            char nextChar = str.charAt(i);
            if (!isHexDigit(nextChar)) {
                return false;
            }
        }
        return true;
    }

    private static final char[] HEX_DIGITS = {'a','b','c','d','e','f'};
    private static boolean isHexDigit(char c) {
        // Character.isDigit also accepts non-ASCII digits.
        if (Character.isDigit(c))
            return true;

        // Lowercasing lets 'A' to 'F' match the table.
        c = Character.toLowerCase(c);
        for(int i=0; i<HEX_DIGITS.length; i++) {
            if (c==HEX_DIGITS[i])
                return true;
        }

        return false;
    }

    public Type getAddressType(String address) {
        Type toReturn = null;
        if (address==null)
            throw new ObjectStoreException("Null Address");

        switch (address.length()) {
            case NETWORK_LENGTH: toReturn = Type.IPX_NETWORK; break;
            case NODE_LENGTH: toReturn = Type.IPX_NODE; break;
            // Classification looks only at length, so "zzzzzzzz" is reported as IPX_NETWORK even
            // though validate rejects it.
            case NETWORK_NODE_LENGTH: toReturn = Type.IPX_NET_NODE; break;
            // Unlike validate, an unmatched length yields UNKNOWN instead of an exception, though
            // null still throws.
            default:
                toReturn = Type.UNKNOWN;
        }

        return toReturn;
    }
}
