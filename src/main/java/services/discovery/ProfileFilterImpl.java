package services.discovery;

import core.Element;
import core.ListElem;
import core.ObjectStore;
import core.StringElem;

import device.discovery.Address;
import device.discovery.ip.CompositeIpAddressProducer;
import device.discovery.ipx.CompositeIpxAddress;

import net.AddressVerifier;

/**
 * Filter built from a profile's include and exclude address ranges, split into IP and IPX.
 */
final class ProfileFilterImpl extends ProfileFilter
{
    private static final StringElem IP   = new StringElem("IP");
    private static final StringElem IPX  = new StringElem("IPX");
	private static final AddressVerifier IP_VALIDATOR;
	private static final AddressVerifier IPX_VALIDATOR;

	private final Address ipIncludeFilter;

	private final Address ipExcludeFilter;

    private final CompositeIpxAddress ipxIncludeFilter;

    private final CompositeIpxAddress ipxExcludeFilter;

    static {
        IP_VALIDATOR = AddressVerifier.getAddress( "IP" );
        IPX_VALIDATOR = AddressVerifier.getAddress( "IPX" );
    }

	/**
	 * checks to see if the given address, for either ip or ipx, is part of this filter
	 */
    public boolean contains (String address)
    {
        // IPX is tested first, so a string both validators accept is treated as IPX.
        if (isIpxAddress(address)) {
            // Exclusion wins: an address in both ranges is rejected.
            return !ipxExcludeFilter.contains(address)  && ipxIncludeFilter.contains(address);
        } else if (isIpAddress(address)) {
            return !ipExcludeFilter.contains(address) && ipIncludeFilter.contains(address);
        } else {
            return false;
        }
    }

	/**
	 * checks to see if the given ip address and device profile are part of this filter
	 */
    public boolean contains (String address, String deviceProfile)
    {
        // Only IP addresses can match with a device profile; IPX addresses always return false.
        if (isIpAddress(address)) {
            return !ipExcludeFilter.contains(address, deviceProfile)
                      && ipIncludeFilter.contains(address, deviceProfile);
        } else {
            return false;
        }
    }

    /** Returns true if the specified address is a valid IP address; else false. */
    private boolean isIpAddress(String address)
    {
        return !IP_VALIDATOR.getAddressType(address).equals(AddressVerifier.Type.UNKNOWN);
    }

    /** Returns true if the specified address is a valid IPX address; else false. */
    private boolean isIpxAddress(final String address)
    {
        return !IPX_VALIDATOR.getAddressType(address).equals(AddressVerifier.Type.UNKNOWN);
    }

    /**
     * @return  a string representation of this ProfileFilter.
     */
    public String toString ()
    {
        return new StringBuffer()
                .append("ipIncludeFilter :").append(ipIncludeFilter).append("\n")
                .append("ipExcludeFilter :").append(ipExcludeFilter).append("\n")
                .append("ipxIncludeFilter:").append(ipxIncludeFilter).append("\n")
                .append("ipxExcludeFilter:").append(ipxExcludeFilter).append("\n")
                .toString();
    }

    /**
     * Constructor.
     */
    public ProfileFilterImpl( int profile )
    {
        // Fetches the profile's configuration; it must have an includeAddresses list, while
        // excludeAddresses is optional.
        Element profiles = ObjectStore.callMethod("discoveryService", "Configure", new ListElem().add("Get").add(profile));
        ListElem includeAddresses = (ListElem)profiles.getChild("includeAddresses");

        // extract the ip address ranges to be included from the specified profile and compile them
        // into a composite filter that can be used to check addresses against.
        ipIncludeFilter = new CompositeIpAddressProducer(DiscoveryServiceUtil.filterOnProtocol(includeAddresses, IP));
        // Resolved once here, so changes to the profile later are not seen by this filter.
        ipIncludeFilter.resolve();
        // extract the ipx address ranges to be included from the specified profile and compile them
        // into a composite filter that can be used to check addresses against.
        ipxIncludeFilter = new CompositeIpxAddress (DiscoveryServiceUtil.filterOnProtocol(includeAddresses, IPX), false);

        // A missing exclude list means nothing is excluded.
        ListElem excludeAddresses = profiles.hasChild("excludeAddresses") ?
                (ListElem)profiles.getChild("excludeAddresses") :
                ListElem.EMPTY_LIST;
        // extract the ip address ranges to be excluded from the specified profile and compile them
        // into a composite filter that can be used to check addresses against.
        ipExcludeFilter = new CompositeIpAddressProducer(DiscoveryServiceUtil.filterOnProtocol(excludeAddresses, IP));
        ipExcludeFilter.resolve();
        // extract the ipx address ranges to be excluded from the specified profile and compile them
        // into a composite filter that can be used to check addresses against.
        ipxExcludeFilter = new CompositeIpxAddress (DiscoveryServiceUtil.filterOnProtocol(excludeAddresses, IPX), false);

    }

}
