package services.discovery;

import core.Element;
import core.ElementIterator;
import core.IntegerElem;
import core.ListElem;
import core.MapElem;
import core.NullElem;
import core.ObjectStoreException;
import core.StringElem;

import device.discovery.DiscoveryBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.AddressVerifier;

import util.Debug;

/**
 * Provides utilities relating to what constitutes a discovery profile.
 */
public final class Profiles
{
    /**
     * Verifies the given discovery information as a new style discovery profile.
     *
     * @param discoveryInf
     *            The profile to verify
     * @exception ObjectStoreException
     *                is thrown if discoveryInf is not verifiable.
     */
    public static void verify( Element discoveryInf )
    {
        DiscoveryProfile.verifyDiscoveryProfile( discoveryInf );
    }

    /**
     * Verifies that a given Element representation is of the Old Configuration style type.
     *
     * @param oldProfile
     *            the Element object that needs to be checked to see if it is valid as an
     *            Old Configuration style profile (not a new style discovery profile).
     * @exception ObjectStoreException
     *                Thrown if oldProfile is not verifiable as an old configuration format.
     * @see OldDiscoveryConfiguration
     */
    public static void verifyOldConfig( Element oldProfile )
    {
        OldDiscoveryConfiguration.verifyConfiguration( oldProfile );
    }

    /**
     * Intended to convert a DiscoveryProfile into an Old Configuration style profile.
     * Currently returns the given profile unchanged.
     *
     * @param profile
     *            a DiscoveryProfile
     * @return the given profile
     * @see DiscoveryProfile
     * @see OldDiscoveryConfiguration
     */
    public static Element toOldFormat( Element profile )
    {
        // retVal is built but never returned. The method returns the profile it was given.
        Element retVal = new MapElem();
        return profile;
    }

    /**
     * Converts an old style configuration/profile into a new style DiscoveryProfile.
     *
     * @param oldProfile
     *            an Element that represents an old style configuration which will be converted to
     *            a DiscoveryProfile.
     * @exception ObjectStoreException
     *                is thrown if the oldProfile contains an unknown method.
     * @see OldDiscoveryConfiguration
     * @see DiscoveryProfile
     */
    public static Element toDiscoveryProfile( Element oldProfile )
    {
        return ProfileTransformer.toProfile( oldProfile );
    }

    /**
     * Creates a list of protocol objects specified by the profile.
     *
     * @param discoveryProfile
     *            The profile
     * @param taskId
     *            The id of the discovery task
     * @return a List of protocol objects
     */
    public static List compileProfile( Element discoveryProfile, Element taskId )
    {
        return DiscoveryProfile.compileProfile( discoveryProfile, taskId );
    }

    //---- Utility functions ----//

    /**
     * Checks if the element has a child named 'childName' and throws an ObjectStoreException
     * if it does not.
     */
    private static void hasChild( Element elem, String childName )
    {
        if ( !elem.hasChild( childName ) )
        {
            throw new ObjectStoreException( "Missing child: " + childName );
        }
    }

    /**
     * Checks elements string-value to see if it is equal to one of the possible string values.
     */
    private static void validValue( Element elem, String[] possibleValues )
    {
        // Matching is exact and case-sensitive, so for example "ip" is rejected where "IP" is
        // expected.
        String val = elem.stringValue();
        List valuesList = Arrays.asList( possibleValues );
        if ( valuesList.contains( val ) )
        {
            return;
        }
        throw new ObjectStoreException( "Invalid value...none matched possible values: "
                                       + valuesList );
    }

    /**
     * verifies that the address is valid for the given protocol.
     *
     * @exception ObjectStoreException
     *                is thrown if address is invalid for supplied protocol.
     * @see AddressVerifier
     */
    private static void verifyAddress( String protocol, String address )
    {
        // The verifier is chosen by protocol name, and its validate call raises
        // ObjectStoreException for a bad address.
        AddressVerifier.getAddress( protocol ).validate( address );
    }

    /**
     * This class represents what a discovery profile should look like and provides utilities
     * that are relative to the discovery profiles.
     *
     * <p>A discovery profile should look like this:</p>
     *<pre><small>
     * {@code
     *                +-----------------------+--------------------+------------------------------------+
     *                | Child Name            | Element Type       | Description/Notes                  |
     *                |-----------------------|--------------------|------------------------------------|
     *                | name                  | StringElem         | descriptive name of profile        |
     *                |-----------------------|--------------------|------------------------------------|
     *                | id                    | IntegerElement     | ObjectStoreId for profile. -1 for  |
     *                |                       |                    | unassigned                         |
     *                |-----------------------|--------------------|------------------------------------|
     *                | includeAddresses      | ListElem           | List of inclusions/addresses.      |
     *                |                       |                    | The order in the list does not     |
     *                |                       |                    | matter                             |
     *                | ->protocol            | StringElement      | Identifies the type of addresses   |
     *                |                       |                    | (IP or IPX).                       |
     *                |-----------------------|--------------------|------------------------------------|
     *                | ->address             | StringElement      | a VALID ipx or ip address          |
     *                |                       |                    | (another util function determines  |
     *                |                       |                    | validity)                          |
     *                |-----------------------|--------------------|------------------------------------|
     *                | excludeAddresses      | ListElem           | List of exclusions/addresses       |
     *                | @optional             |                    | If missing then no exclusions made.|
     *                |                       |                    | Also, the order in the list does   |
     *                |                       |                    | not matter                         |
     *                | ->protocol            | StringElement      | Identifies the type of addresses   |
     *                |                       |                    | (IP or IPX).                       |
     *                |-----------------------|--------------------|------------------------------------|
     *                | ->address             | StringElement      | a VALID ipx or ip address          |
     *                |                       |                    | (another util function determines  |
     *                |                       |                    | validity). If address is in the    |
     *                |                       |                    | included list then it "negates" it.|
     *                |-----------------------|--------------------|------------------------------------|
     *                | deviceTypes           | ListElem           | List of the types of devices to    |
     *                |                       |                    | query for. Must not be empty.      |
     *                |-----------------------|--------------------|------------------------------------|
     *        (zom)   | ->                    | StringElement      | Possible values: the DRANOTIA and   |
     *                |                       |                    | SNMP device classes. Listing both  |
     *                |                       |                    | queries for all devices.           |
     *                |-----------------------|--------------------|------------------------------------|
     *                | protocolSettings      | Element            | Sets any protocol-specific        |
     *                |                       |                    | settings.                         |
     *                |-----------------------|--------------------|------------------------------------|
     *                | ->(INSERT METHOD HERE)| Element or         | If method is 'IPX' then will be   |
     *                |                       | NullElem           | section specific for IPX. Use the |
     *                |                       |                    | name of the method, not of the    |
     *                |                       |                    | protocol.(e.g. "SLP_MULTICAST")   |
     *                |                       |                    | But for IPX just use "IPX"        |
     *                |                       |                    | Settings that are not a MapElem   |
     *                |                       |                    | are treated as empty settings.    |
     *                +-----------------------+--------------------+------------------------------------+
     *}
     * </small></pre>
     */
    public static final class DiscoveryProfile
    {
        public static final String NAME = "name";
        public static final String ID = "id";
        public static final String COMMENT = "comment";
        public static final String INCLUDE_ADDRESSES = "includeAddresses";
        public static final String EXCLUDE_ADDRESSES = "excludeAddresses";
        public static final String DEVICE_TYPES = "deviceTypes";
        public static final String PROTOCOL_SETTINGS = "protocolSettings";

        public static final String ADDRESS = "address";
        public static final String PROTOCOL = "protocol";

        public static final String READ_COMMUNITY_NAME = "readCommunityName";
        public static final String WRITE_COMMUNITY_NAME = "writeCommunityName";

        //Address related information
        public static final String IPX_FLAG = "IPX";
        public static final String IP_FLAG = "IP";

        //Possible device types
        public static final String DRANOTIA_DEVICES = DiscoveryBuilder.DeviceClass.DRANOTIA.toString();
        public static final String SNMP_DEVICES = DiscoveryBuilder.DeviceClass.SNMP.toString();

        //Possible values in the PROTOCOL_SETTINGS section are below
        public static final String IP_UNICAST = "IP_UNICAST";
        public static final String IPX = "IPX";
        public static final String SLP_LISTEN = "SLP_LISTEN";
        public static final String SLP_MULTICAST = "SLP_MULTICAST";
        public static final String RENDEZVOUS = "RENDEZVOUS";

        //Arrays meant to be used in tandem with validValue method
        public static final String[] POSSIBLE_PROTOCOLS = {IP_FLAG, IPX_FLAG};
        public static final String[] VALID_DEVICES = {DRANOTIA_DEVICES, SNMP_DEVICES};
        public static final String[] VALID_PROTOCOLS = {IP_UNICAST,IPX, SLP_LISTEN, SLP_MULTICAST, RENDEZVOUS};

        /**
         * verifyRequiredChildren checks these in order. The first one missing is reported, and the
         * checks after it never run.
         */
        public static final String[] requiredChildren = {NAME, ID, INCLUDE_ADDRESSES, DEVICE_TYPES, PROTOCOL_SETTINGS};

        /**
         * This table lists only the protocol setting names that compileProfile can turn into a
         * discovery. Its keys are a subset of VALID_PROTOCOLS.
         */
        private static final Map protocolToDiscoveryType = new HashMap();
        static
        {
            protocolToDiscoveryType.put(IP_UNICAST, DiscoveryBuilder.DiscoveryType.IP_UNICAST);
            protocolToDiscoveryType.put(IPX, DiscoveryBuilder.DiscoveryType.IPX);
            protocolToDiscoveryType.put(SLP_MULTICAST, DiscoveryBuilder.DiscoveryType.SLP_MULTICAST);
        }


        /**
         * If the profile is wrong in some manner then an ObjectStoreException (or some form of)
         * exception is thrown. If there is nothing wrong with the profile then there is no return
         * value.
         *
         * @param profile
         *            a candidate profile in which the caller wants to know if it is a valid
         *            DiscoveryProfile.
         * @exception ObjectStoreException
         *                Thrown if profile is not a valid
         *                DiscoveryProfile
         */
        public static void verifyDiscoveryProfile( Element profile )
        {
            //This should catch child name/type errors and missing required children
            verifyRequiredChildren( profile );

            //Verify the "name" section.
            verifyName( profile );

            //Then we'll go through each section in the profile
            verifyIncludeAddresses( profile.getChild( INCLUDE_ADDRESSES ) );
            if ( profile.hasChild( EXCLUDE_ADDRESSES ) ) {
                verifyExcludeAddresses( profile.getChild( EXCLUDE_ADDRESSES ) );
            }
            verifyDeviceTypes( profile.getChild( DEVICE_TYPES ) );
            verifyProtocolSettings( profile.getChild( PROTOCOL_SETTINGS ) );
        }

        /**
         * Only an exactly empty string is rejected, so a name made of whitespace passes.
         */
        private static void verifyName( Element profile ) {
            if ( "".equals( profile.getChild( NAME ).stringValue() ) ) {
                throw new ObjectStoreException("Name cannot be empty");
            }
        }

        private static void verifyRequiredChildren( Element profile )
        {
            for ( int i = 0; i < requiredChildren.length; i++ )
            {
                hasChild( profile, requiredChildren[i] );
            }
        }

        /**
         * Each entry must carry a protocol of IP or IPX and an address valid for it. Protocol is
         * checked before the address so that verifyAddress always receives a known protocol.
         */
        private static void verifyIncludeAddresses( Element includeAddresses )
        {
            ElementIterator it = includeAddresses.iterator();
            while ( it.hasNext() )
            {
                Element address = it.next();
                hasChild( address, PROTOCOL );
                validValue( address.getChild( PROTOCOL ), POSSIBLE_PROTOCOLS );
                hasChild( address, ADDRESS );
                //Got the protocol and its valid, now see if the address is valid
                verifyAddress( address.getChild( PROTOCOL ).stringValue(), address.getChild( ADDRESS ).stringValue() );
            }
        }

        /**
         * Exclusions follow the same rules as inclusions, but the caller only runs this when the
         * optional list is present.
         */
        private static void verifyExcludeAddresses( Element excludeAddresses )
        {
            ElementIterator it = excludeAddresses.iterator();
            while ( it.hasNext() )
            {
                Element address = it.next();
                hasChild( address, PROTOCOL );
                validValue( address.getChild( PROTOCOL ), POSSIBLE_PROTOCOLS );
                hasChild( address, ADDRESS );
                //Got the protocol and its valid, now see if the address is valid
                verifyAddress( address.getChild( PROTOCOL ).stringValue(), address.getChild( ADDRESS ).stringValue() );
            }
        }

        private static void verifyDeviceTypes( Element deviceTypes )
        {
            // An empty device list is rejected here. This is what lets resolveDeviceClass read
            // child 0 without a bounds check.
            if ( deviceTypes.getNumChildren() == 0 ) {
                throw new ObjectStoreException("No device types");
            }
            ElementIterator it = deviceTypes.iterator();
            while ( it.hasNext() )
            {
                validValue( it.next(), VALID_DEVICES );
            }
        }

        /**
         * Only the child names are checked against VALID_PROTOCOLS. The setting values are never
         * inspected, and an empty settings map passes.
         */
        private static void verifyProtocolSettings( Element protocolSettings )
        {
            for ( Enumeration entries = protocolSettings.getChildNames(); entries.hasMoreElements(); )
            {
                String protocol = (String) entries.nextElement();
                //Verify that it is one of the possible protocols
                validValue( new StringElem(protocol), VALID_PROTOCOLS );
            }
        }

        /**
         * Creates a template of the member's format.
         */
        public static Element getTemplate()
        {
            // The generated name comes from the clock in milliseconds, so it is non-empty and
            // passes verifyName. The template still fails verification, because its deviceTypes
            // list is empty.
            Element retVal = new MapElem();
            retVal.addChild( NAME, new StringElem("GENERATED " + System.currentTimeMillis()) );
            // -1 marks the profile as not yet stored.
            retVal.addChild( ID, new IntegerElem( -1 ) );
            retVal.addChild( INCLUDE_ADDRESSES, new ListElem() );
            retVal.addChild( DEVICE_TYPES, new ListElem() );
            retVal.addChild( PROTOCOL_SETTINGS, new MapElem() );
            return retVal;
        }

        /**
         * Compiles the discovery profile into its respective discovery objects.
         *
         * @param profile
         *          A discovery profile that is properly formated.
         * @param taskId
         *          The id of the discovery task, passed on to the discovery objects.
         * @return
         *      An unmodifiable {@link List} filled with the respective discovery objects,
         *      which is the profile compiled.
         * @exception ObjectStoreException
         *      Thrown if profile is not a properly formated DiscoveryProfile
         */
        public static List compileProfile( Element profile, Element taskId )
        {
            // This assumes the profile has already passed verifyDiscoveryProfile. The include and
            // exclude children are cast straight to ListElem, so a differently typed child fails
            // here with a ClassCastException, not an ObjectStoreException.
            Element protocolSettings = profile.getChild( PROTOCOL_SETTINGS );
            List managerList = new ArrayList();

            ListElem includeAddresses = (ListElem) profile.getChild( INCLUDE_ADDRESSES );
            // Exclusions are optional in the profile. When they are absent, the shared
            // ListElem.EMPTY_LIST is passed so the builder never receives null.
            ListElem excludeAddresses = profile.hasChild( EXCLUDE_ADDRESSES )
                                ? (ListElem) profile.getChild( EXCLUDE_ADDRESSES ) : ListElem.EMPTY_LIST;

            //Figure out (literally) what devices to query for.
            DiscoveryBuilder.DeviceClass deviceClass = resolveDeviceClass( profile.getChild( DEVICE_TYPES ) );
            Map discoveryObjects = DiscoveryServiceUtil.getDiscoveryObjects();
            // This stores the task id under "taskId" in the map returned by
            // DiscoveryServiceUtil.getDiscoveryObjects(), which the builder then receives with the
            // other discovery objects.
            discoveryObjects.put("taskId", taskId.stringValue());
            for ( Enumeration it = protocolSettings.getChildNames(); it.hasMoreElements(); )
            {
                String protocol = (String) it.nextElement();
                DiscoveryBuilder.DiscoveryType discoveryType =
                        (DiscoveryBuilder.DiscoveryType) protocolToDiscoveryType.get(protocol);
                // Protocol names with no mapped discovery type are traced and skipped rather than
                // rejected. SLP_LISTEN and RENDEZVOUS pass verification but have no entry in
                // protocolToDiscoveryType, so they build nothing.
                if (discoveryType != null)
                {
                    Debug.TRACE("services.discovery", "Resolved to discoveryType: " + discoveryType);
                    Element protocolSetting = protocolSettings.getChild( protocol );
                    // A setting that is not a MapElem, such as the NullElem placed for IPX by the
                    // transformer, is replaced by an empty map so the builder always receives a
                    // MapElem.
                    MapElem settings = protocolSetting instanceof MapElem
                                ? (MapElem) protocolSetting : new MapElem();
                    // A failure to build one protocol is swallowed so the remaining protocols
                    // still compile. A profile whose every protocol fails yields an empty list
                    // rather than an exception.
                    try
                    {
                        // The same discoveryObjects map, holding the task id, is handed to every
                        // discovery built for this profile.
                        managerList.add(DiscoveryBuilder.buildDiscovery(discoveryType, deviceClass, includeAddresses,
                                        excludeAddresses, settings, discoveryObjects));
                    }
                    catch (ObjectStoreException ose)
                    {
                        //Could not build a discovery from what was supplied, move on to the next protocol
                    }
                }
                else
                {
                    Debug.TRACE("services.discovery",
                            "Unable to resolve to discoveryType: " + protocol);
                }
            }

            //Lock in the managerList so that any code that used this list cannot do funny things with it
            return Collections.unmodifiableList(managerList);
        }

        private static DiscoveryBuilder.DeviceClass resolveDeviceClass( Element deviceTypes )
        {
            DiscoveryBuilder.DeviceClass retVal = null;

            //Both device types listed means all devices are queried.
            if ( deviceTypes.getNumChildren() == 2 ) {
                retVal = DiscoveryBuilder.DeviceClass.ALL;
            } else {
                //Now need to determine what device class to use
                String deviceType = deviceTypes.getChild( 0 ).stringValue();
                if ( deviceType.equals( DiscoveryBuilder.DeviceClass.DRANOTIA.toString() ) )
                {
                    retVal = DiscoveryBuilder.DeviceClass.DRANOTIA;
                }
                else if ( deviceType.equals( DiscoveryBuilder.DeviceClass.SNMP.toString() ) )
                {
                    retVal = DiscoveryBuilder.DeviceClass.SNMP;
                }
                else
                {
                    throw new ObjectStoreException( "Unknown device class: " + deviceType );
                }
            }
            return retVal;
        }

    }

    /**
     * The old discovery configuration.
     * <pre><small>
     * {@code
     *      Old Discovery Configuration
     *
     *      +-----------------+------------------+--------------------------------+
     *      | Child Name      | Type             | Comment                        |
     *      |-----------------|------------------|--------------------------------|
     *      | data            | MapElem          | This map contains the data that|
     *      |                 |                  | holds discovery configuration  |
     *      |                 |                  | related items, keyed by        |
     *      |                 |                  | protocol. An empty map is      |
     *      |                 |                  | valid.                         |
     *      |-----------------|------------------|--------------------------------|
     *      | ->IPX           | MapElem          | Contains the section for IPX   |
     *      |                 |                  | (Internetwork Packet Exchange) |
     *      |                 |                  | devices.                       |
     *      |-----------------|------------------|--------------------------------|
     *      | ->->include     | ListElem         | @optional: The list            |
     *      |  addresses      |                  | is of addresses to "include"   |
     *      |                 |                  | in a discovery query.          |
     *      |-----------------|------------------|--------------------------------|
     *      | ->->exclude     | ListElem         | @optional: The list            |
     *      |  addresses      |                  | is of addresses to "exclude"   |
     *      |                 |                  | in a discovery query.          |
     *      |-----------------|------------------|--------------------------------|
     *      | ->->->list      | MapElem          | Contains the following:        |
     *      |  element        |                  | address -> an address for      |
     *      |                 |                  | the discovery query.           |
     *      |                 |                  | comment -> Comment regarding   |
     *      |                 |                  | this address                   |
     *      |-----------------|------------------|--------------------------------|
     *      | ->IP            |  MapElem         | @optional: Only needed if      |
     *      |                 |                  | scanning for IP devices, if not|
     *      |                 |                  | needed then it can be omitted. |
     *      |-----------------|------------------|--------------------------------|
     *      | ->->include     | ListElem         | @optional: The list            |
     *      |  addresses      |                  | is of addresses to "include"   |
     *      |                 |                  | in a discovery query.          |
     *      |-----------------|------------------|--------------------------------|
     *      | ->->exclude     | ListElem         | @optional: The list            |
     *      |  addresses      |                  | is of addresses to "exclude"   |
     *      |                 |                  | in a discovery query.          |
     *      |-----------------|------------------|--------------------------------|
     *      | ->->->list      | MapElem          | Contains the following:        |
     *      |  element        |                  | address -> an address for      |
     *      |                 |                  | the discovery query.           |
     *      |                 |                  | comment -> Comment regarding   |
     *      |                 |                  | this address                   |
     *      |-----------------|------------------|--------------------------------|
     *      | ->->methods     | ListElem         | List of methods used in        |
     *      |                 |                  | performing the discovery.      |
     *      |                 |                  | POSSIBLE VALUES ->             |
     *      |                 |                  |          'IP Unicast'          |
     *      |                 |                  |          'SLP Multicast'       |
     *      |                 |                  |          'SLP Listen'          |
     *      |-----------------|------------------|--------------------------------|
     *      | ->->adapter     | ListElem         | List of adapter types (types of|
     *      |  types          |                  | device drivers) that is used to|
     *      |                 |                  | query with (through the        |
     *      |                 |                  | drivers).                      |
     *      |                 |                  | POSSIBLE VALUES ->             |
     *      |                 |                  |          'Dranotia'             |
     *      |                 |                  |          'Generic SNMP'        |
     *      +-----------------+------------------+--------------------------------+
     *}
     * </small></pre>
     */
    public static final class OldDiscoveryConfiguration
    {
        //Section names
        public static final String DATA_MAP = "data";
        public static final String INCLUDE_ADDRESSES = "include addresses";
        public static final String EXCLUDE_ADDRESSES = "exclude addresses";
        public static final String METHODS = "methods";
        public static final String ADAPTER_TYPES = "adapter types";

        //Protocol flags
        public static final String IPX_FLAG = "IPX";
        public static final String IP_FLAG = "IP";
        public static final String[] POSSIBLE_PROTOCOLS = {IP_FLAG, IPX_FLAG};

        //Address section related items
        public static final String ADDRESS = "address";

        //Methods related items
        public static final String IP_UNICAST = "IP Unicast";
        public static final String SLP_MULTICAST = "SLP Multicast";
        public static final String SLP_LISTEN = "SLP Listen";
        public static final String[] VALID_METHODS = {IP_UNICAST, SLP_MULTICAST, SLP_LISTEN};

        //Possible adapter types
        public static final String DRANOTIA_ADAPTERS = "Dranotia";
        public static final String SNMP_ADAPTERS = "Generic SNMP";
        public static final String[] VALID_ADAPTERS = {DRANOTIA_ADAPTERS, SNMP_ADAPTERS};

        /**
         * If the supplied element is not of valid Old Configuration style then an
         * exception is thrown. If there is nothing wrong with the profile then there is no return
         * value.
         */
        public static final void verifyConfiguration( Element element )
        {
            // Only the presence of the data map is checked. Its element type is not inspected.
            hasChild( element, DATA_MAP );
            //First check to see if we can short-circuit the process (valid empty map)
            if ( isShortCircuitValid( element.getChild( DATA_MAP ) ) )
            {
                return;
            }
            Element data = element.getChild( DATA_MAP );
            // The short-circuit above has already returned for an empty map, so this branch never
            // throws.
            if ( data.getNumChildren() == 0 ) {
                throw new ObjectStoreException("data is empty");
            }
            for ( Enumeration it = data.getChildNames(); it.hasMoreElements(); )
            {
                String protocol = (String) it.nextElement();
                validValue( new StringElem(protocol), POSSIBLE_PROTOCOLS );

                if ( IP_FLAG.equals( protocol ) )
                {
                    verifyIp( data.getChild( IP_FLAG ) );
                }
                else
                {
                    verifyIpx( data.getChild( IPX_FLAG ) );
                }
            }
        }

        /**
         * Returns a template of what Old Discovery Configuration should looks like.
         */
        public static Element getTemplate()
        {
            // The template enables IP Unicast with both adapter types. It passes
            // verifyConfiguration because include and exclude lists are optional.
            Element retVal = new MapElem();
            Element data = new MapElem();
            retVal.addChild( DATA_MAP, data );
            Element ip = new MapElem();
            data.addChild( IP_FLAG, ip );
            ListElem methodList = new ListElem();
            methodList.add( IP_UNICAST );
            ip.addChild( METHODS, methodList );
            methodList = new ListElem();
            methodList.add( DRANOTIA_ADAPTERS );
            methodList.add( SNMP_ADAPTERS );
            ip.addChild( ADAPTER_TYPES, methodList );
            return retVal;
        }


        //Verification helper utilities

        private static final boolean isShortCircuitValid( Element data )
        {
            return data.getNumChildren() == 0;
        }

        /**
         * Methods and adapter types are required for the IP section, while both address lists are
         * optional. verifyMethods and verifyAdapterTypes each reject an empty list.
         */
        private static final void verifyIp( Element ipSection )
        {
            hasChild( ipSection, METHODS  );
            hasChild( ipSection, ADAPTER_TYPES );
            if ( ipSection.hasChild( INCLUDE_ADDRESSES ) )
            {
                verifyAddressesList( ipSection.getChild( INCLUDE_ADDRESSES ), IP_FLAG );
            }
            if ( ipSection.hasChild( EXCLUDE_ADDRESSES ) )
            {
                verifyAddressesList( ipSection.getChild( EXCLUDE_ADDRESSES ), IP_FLAG );
            }
            verifyMethods( ipSection.getChild( METHODS ) );
            verifyAdapterTypes( ipSection.getChild( ADAPTER_TYPES ) );
        }

        /**
         * The IPX section carries no methods or adapter types, so only the optional address lists
         * are checked.
         */
        private static final void verifyIpx( Element ipxSection )
        {
            if ( ipxSection.hasChild( INCLUDE_ADDRESSES ) )
            {
                verifyAddressesList( ipxSection.getChild( INCLUDE_ADDRESSES ), IPX_FLAG );
            }
            if ( ipxSection.hasChild( EXCLUDE_ADDRESSES ) )
            {
                verifyAddressesList( ipxSection.getChild( EXCLUDE_ADDRESSES ), IPX_FLAG );
            }
        }

        /**
         * The caller's section fixes the protocol, so each address is validated against IP or IPX
         * rules without reading a protocol child.
         */
        private static final void verifyAddressesList( Element list, String protocol )
        {
            ElementIterator it = list.iterator();
            while ( it.hasNext() )
            {
                Element address = it.next();
                hasChild( address, ADDRESS );
                verifyAddress( protocol, address.getChild( ADDRESS ).stringValue() );
            }
        }

        private static final void verifyMethods( Element methods )
        {
            if ( methods.getNumChildren() == 0 ) {
                throw new ObjectStoreException("Empty methods list!");
            }
            ElementIterator it = methods.iterator();
            while ( it.hasNext() )
            {
                validValue( it.next(), VALID_METHODS );
            }
        }

        private static final void verifyAdapterTypes( Element adapterTypes )
        {
            if ( adapterTypes.getNumChildren() == 0 ) {
                throw new ObjectStoreException("Missing Adapter Types!");
            }
            ElementIterator it = adapterTypes.iterator();
            while ( it.hasNext() )
            {
                validValue( it.next(), VALID_ADAPTERS );
            }
        }


    } //End of OldDiscoveryConfiguration

    /**
     * Class responsible for transforming old style discovery configurations into new style
     * discovery profiles.
     */
    private static final class ProfileTransformer
    {
        //Mapping between old methods and the new protocol settings
        private static final Map methodConverter = new HashMap();
        static
        {
            methodConverter.put( OldDiscoveryConfiguration.IP_UNICAST,
                                                new ProtocolSettingsStruct(
                                                    DiscoveryProfile.IP_UNICAST,
                                                    new MapElem()));

            methodConverter.put( OldDiscoveryConfiguration.SLP_MULTICAST,
                                                new ProtocolSettingsStruct(
                                                    DiscoveryProfile.SLP_MULTICAST,
                                                    new MapElem() ));

            methodConverter.put( OldDiscoveryConfiguration.SLP_LISTEN,
                                                new ProtocolSettingsStruct(
                                                    DiscoveryProfile.SLP_LISTEN,
                                                    new MapElem() ));
        }

        public static Element toProfile( Element oldStyle )
        {
            // The template supplies a generated name, id -1 and empty required sections, and the
            // IP and IPX transforms fill them in. This does not verify oldStyle first, so a
            // missing data map shows up in the getChild calls that follow.
            Element retVal = DiscoveryProfile.getTemplate();
            Element data = oldStyle.getChild( OldDiscoveryConfiguration.DATA_MAP );

            // IP runs before IPX. Because of that order, addDranotiaDevices sees any DRANOTIA
            // already copied from IP adapter types and does not repeat it.
            if ( data.hasChild( OldDiscoveryConfiguration.IP_FLAG ) )
            {
                transformIp( retVal, data.getChild( OldDiscoveryConfiguration.IP_FLAG ) );
            }
            if ( data.hasChild( OldDiscoveryConfiguration.IPX_FLAG ) )
            {
                transformIpx( retVal, data.getChild( OldDiscoveryConfiguration.IPX_FLAG ) );
            }
            return retVal;
        }


        private static void transformIp( Element profile, Element ip )
        {
            // An IP section without include addresses is skipped entirely, so its methods, adapter
            // types and exclusions are not carried over either.
            if ( !ip.hasChild( OldDiscoveryConfiguration.INCLUDE_ADDRESSES ) )
            {
                //Are no IP addresses, so continue on
                return;
            }
            //Add the addresses to the included and excluded sections
            addAddresses( profile.getChild( DiscoveryProfile.INCLUDE_ADDRESSES ),
                                        DiscoveryProfile.IP_FLAG,
                                        ip.getChild( OldDiscoveryConfiguration.INCLUDE_ADDRESSES ) );
            if ( ip.hasChild( OldDiscoveryConfiguration.EXCLUDE_ADDRESSES ) )
            {
                if ( !profile.hasChild( DiscoveryProfile.EXCLUDE_ADDRESSES ) )
                {
                    profile.addChild( DiscoveryProfile.EXCLUDE_ADDRESSES, new ListElem() );
                }
                addAddresses( profile.getChild( DiscoveryProfile.EXCLUDE_ADDRESSES ),
                                            DiscoveryProfile.IP_FLAG,
                                            ip.getChild( OldDiscoveryConfiguration.EXCLUDE_ADDRESSES ) );
            }

            //Now to perform the transforms on the methods and adapter types
            transformMethods(
                    profile.getChild( DiscoveryProfile.PROTOCOL_SETTINGS ),
                    ip.getChild( OldDiscoveryConfiguration.METHODS ) );

            copyAdapterTypes(
                    profile.getChild( DiscoveryProfile.DEVICE_TYPES ),
            ip.getChild( OldDiscoveryConfiguration.ADAPTER_TYPES ) );
        }

        private static void transformIpx( Element profile, Element ipx )
        {
            // Unlike the IP branch, a missing include list does not skip the section. An IPX
            // section without include addresses simply adds no inclusions.
            if ( ipx.hasChild( OldDiscoveryConfiguration.INCLUDE_ADDRESSES ) )
            {
                addAddresses( profile.getChild( DiscoveryProfile.INCLUDE_ADDRESSES ),
                                            DiscoveryProfile.IPX_FLAG,
                                            ipx.getChild( OldDiscoveryConfiguration.INCLUDE_ADDRESSES ) );
            }
            if ( ipx.hasChild( OldDiscoveryConfiguration.EXCLUDE_ADDRESSES ) )
            {
                if ( !profile.hasChild( DiscoveryProfile.EXCLUDE_ADDRESSES ) )
                {
                    profile.addChild( DiscoveryProfile.EXCLUDE_ADDRESSES, new ListElem() );
                }
                addAddresses( profile.getChild( DiscoveryProfile.EXCLUDE_ADDRESSES ),
                                            DiscoveryProfile.IPX_FLAG,
                                            ipx.getChild( OldDiscoveryConfiguration.EXCLUDE_ADDRESSES ) );
            }

            //Because there are no methods for IPX protocol in the old configuration style we'll
            //have to add it
            profile.getChild( DiscoveryProfile.PROTOCOL_SETTINGS ).addChild(
                    DiscoveryProfile.IPX, NullElem.getInstance() );

            //when discovering via IPX we will lookup Lexmarks
            addDranotiaDevices( profile.getChild( DiscoveryProfile.DEVICE_TYPES ) );
        }

        private static void addAddresses( Element includeExclude,
                                            String addressType,
                                            Element addresses )
        {
            ElementIterator it = addresses.iterator();
            while ( it.hasNext() )
            {
                // Each source address is cloned before the protocol child is added, so the old
                // configuration passed in is not modified.
                Element address = (Element) it.next().clone();
                address.addChild( DiscoveryProfile.PROTOCOL, new StringElem( addressType ) );
                ((ListElem) includeExclude).add( address );
            }
        }

        /**
         * Each method must have an entry in methodConverter, or the whole transform aborts with
         * ObjectStoreException. Duplicate methods add the same setting name again.
         */
        private static void transformMethods( Element protocolSettings, Element methods )
        {
            ElementIterator it = methods.iterator();
            while ( it.hasNext() )
            {
                String method = it.next().stringValue();
                ProtocolSettingsStruct data = (ProtocolSettingsStruct) methodConverter.get( method );
                if ( data == null )
                {
                    throw new ObjectStoreException( "Unknown method: " + method );
                }
                // The MapElem in ProtocolSettingsStruct is created once in the static block and
                // added here as is. Every converted profile therefore receives that same instance
                // for a given method, not a fresh map.
                protocolSettings.addChild( data.name, data.data );
            }
        }

        private static void copyAdapterTypes( Element deviceTypes, Element adapters )
        {
            ElementIterator it = adapters.iterator();
            while ( it.hasNext() )
            {
                ((ListElem) deviceTypes).add( it.next().stringValue().toUpperCase() );
            }
        }

        /**
         * Adds DRANOTIA to the device types only when it is not already present, which keeps the IP
         * and IPX transforms from listing it twice.
         */
        private static void addDranotiaDevices( Element deviceTypes )
        {
            //Need to go through devicetypes to see if DRANOTIA devices are present
            boolean needsDranotia = true;
            ElementIterator it = deviceTypes.iterator();
            while ( it.hasNext() )
            {
                if ( it.next().stringValue().equals( DiscoveryProfile.DRANOTIA_DEVICES ) )
                {
                    needsDranotia = false;
                }
            }
            if ( needsDranotia )
            {
                ((ListElem) deviceTypes).add( DiscoveryProfile.DRANOTIA_DEVICES );
            }
        }


        public static final class ProtocolSettingsStruct
        {
            public final String name;
            public final Element data;

            public ProtocolSettingsStruct(String name, Element data)
            {
                this.name = name;
                this.data = data;
            }
        }





    } //End of ProfileTransformer class



}
