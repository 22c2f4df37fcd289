package net;

import static org.junit.Assert.fail;

import core.ObjectStoreException;

import org.junit.Test;

public class IpxAddressTest {

    /** network:node is 8 hex digits, a colon and 12 hex digits; a colon elsewhere in 21 characters is refused. */
    @Test
    public void aNetworkNodePairWhoseColonIsNotAfterTheNetworkNumberIsRefused() {
        AddressVerifier ipx = AddressVerifier.getAddress("IPX");
        ipx.validate("0000abcd:00112233aabb");
        for (String address : new String[] { ":123456789012345678ab", "1234:5678901234567890" }) {
            try {
                ipx.validate(address);
                fail(address);
            } catch (ObjectStoreException expected) {
            }
        }
    }
}
