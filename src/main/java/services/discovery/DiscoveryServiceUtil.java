package services.discovery;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.StringElem;

import java.util.HashMap;
import java.util.Map;

import logging.Severity;
import logging.log;

/**
 * Utilities for Discovery Service, these are methods can be used for all/most of the whole
 * Discovery service.  For example, Strings or references that we use throughout the service, any
 * logging stuff we want consolidated, etc....
 *
 * @see     DiscoveryTask
 */
public class DiscoveryServiceUtil
{
    /**
     * Retrieves and returns an Element containing a reference to this
     * service object each time it is called.
     * @return  Element - A reference to the service created when the
     * serviceManager was activated.
     */
    static Element getService ()
    {
        Element result = null; // the result

        try
        {
        	ListElem serviceName = ( new ListElem() ).add( "Discovery" );

            // Returns null when the lookup throws ObjectStoreException, after logging the error.
            result =
                ObjectStore.callMethod(
                    "serviceManager",
                    "GetService",
                    serviceName
                );
        }
        catch ( ObjectStoreException Exception )
        {
            log.write(
                DiscoveryStrings.LoggingId,
                Severity.CRITICAL,
                "Error retrieving discovery service",
                Exception
            );
        } // end catch ObjectStoreException

        return result;
    } // end getService method

    /**
     * Retrieves and returns an Element containing a reference to this
     * service.
     * @return  Element - A reference to this service, or null if it is unavailable.
     */
    static Element getServiceReference()
    {
        Element result = null; // the result

        try {
        	ListElem _serviceName = ( new ListElem() ).add( "Discovery" );

            result = ObjectStore.callMethod("serviceManager",
                                            "GetServiceReference",
                                            _serviceName);

        }
        catch ( ObjectStoreException Exception ) {
            log.write(DiscoveryStrings.LoggingId,
                        Severity.CRITICAL,
                        "Error retrieving discovery service reference",
                        Exception);

        } // end catch ObjectStoreException

        return result;
    }

    /**
     * Retrieves the data for this service.
     * @return  Element - A reference to the data, or null if it is unavailable.
     */
    static Element getServiceData()
    {
        Element result = null; // the result

        try {
        	ListElem serviceName = ( new ListElem() ).add( "Discovery" );

            result = ObjectStore.callMethod("serviceManager",
                                            "GetServiceData",
                                             serviceName);

        }
        catch ( ObjectStoreException Exception ) {
            log.write(DiscoveryStrings.LoggingId,
                        Severity.CRITICAL,
                        "Error retrieving discovery service data",
                        Exception);

        } // end catch ObjectStoreException

        return result;
    }

    /**
     * Retrieves and returns the pools
     * @return  Map - Mapping of pools.
     */
    static Map getDiscoveryObjects () {
        // Throws NullPointerException if the service lookup fails and returns null, or if
        // createDiscoveryObjects has not run on it.
        Element service = getService();
        Map serverObjs = new HashMap();
        serverObjs.put("visitorPool", service.getChild("_visitorPool").objectValue());
        serverObjs.put("visitorList", service.getChild("_visitorList").objectValue());
        serverObjs.put("visitorDnsList", service.getChild("_visitorDnsList").objectValue());
        return serverObjs;
    }

    static void fireChangedEvent (Element changedAddressesMap) {
        // Observers receive the "change" event name followed by the map of changed addresses.
        ObjectStore.callMethod(getService(), "notifyObservers", (new ListElem()).add("change").add(changedAddressesMap));
    }

    static void log(String msg) {
        log.write (DiscoveryStrings.LoggingId, Severity.INFORMATION, msg);
    }

    /**
     * Returns only the entries whose "protocol" child equals the given protocol; an empty input
     * list is returned as is, not copied.
     */
    static ListElem filterOnProtocol (ListElem inputAddresses, StringElem protocol) {
        if (inputAddresses.getNumChildren() == 0) return inputAddresses;
        ListElem filteredAddresses = new ListElem();
        for (ElementIterator itr = inputAddresses.iterator(); itr.hasNext(); ) {
            Element currAddress = itr.next();
            // Every entry needs a "protocol" child or this lookup fails.
            if (currAddress.getChild("protocol").equals(protocol)) {
                filteredAddresses.add(currAddress);
            }
        }
        return filteredAddresses;
    }
}
