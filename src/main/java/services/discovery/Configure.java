package services.discovery;

import commands.MaconXmlSerializer;

import core.BooleanElem;
import core.CoreUtil;
import core.Element;
import core.ElementIterator;
import core.IntegerElem;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.NullElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;

import device.discovery.passive.PassiveDiscovery;

import java.net.InetAddress;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import com.dranotia.ctt.util.Convert;
import util.Debug;
import util.Parameter;

public final class Configure extends OperationElem {
	private static final String supportedCommands[] = new String[] {
		"Add",
		"Copy",
		"Get",
		"GetPassive",
		"List",
		"Remove",
		"RemoveAll",
		"Set",
		"SetPassive",
		"Import",
		"Export",
		"GenerateDefaultProfile",
		"GetMigratedProfileIndex",
		
		// Deprecated methods
		"DeprecatedGet",
		"DeprecatedSet",
	};
	
	private static final String MsgGet = "Discovery Configure: get()- ";
	private static final String MsgSet = "Discovery Configure: set()- ";
	
	private static final String PROFILE_FACTORY = "_profileFactory";
	
	private final Map availableCommands;
	
	static private interface Command {
		void checkPreconditions(Element element);
		Element execute(Element element, Element element2);
		void checkPostcondition(Element element);
	}
	
	private static class AddCommand implements Command {
	
		public void checkPreconditions(Element element) {
		  Debug.require("must be MapElem", element instanceof MapElem);
		}
	
		public Element execute(Element element, Element element2) {
			
			// The MapElem with the profile data
			Element profile = element2;
			
			// Assign a unique ID to the new profile
			Element nextUniqueId = retrieveUniqueId();
			// The id is set before verify because Profiles.verify receives the profile with its id
			// already in place. This also overwrites any id the caller supplied.
			profile.addChild("id", nextUniqueId); 
			
			// verify the profile data is valid
			Profiles.verify(profile);
						
			// Store the profile in the profile factory
		  	getProfileFactory().addChild(nextUniqueId.intValue(), profile);
		  	
		  	// Record that another profile has been created
		  	persistUniqueId(nextUniqueId.intValue() + 1);
		  	
		  	changedEvent("added", profile);
		  	
		  	// returns the nextUniqueId
			return nextUniqueId;
		}
	
		/* (non-Javadoc)
		 * @see services.discovery.Configure.Command#checkPostcondition(core.Element)
		 */
		public final void checkPostcondition(Element result) {
			Debug.ensure("return value must be an Integer", CoreUtil.isInteger(result));
			Debug.ensure("must be integer >= 0", result.intValue() >= 0);	
			// Ids are used directly as child indexes of the profile factory, so the returned id
			// must look up the stored profile.
			Debug.ensure("id does not exist in profileFactory", getProfileFactory().hasChild(result.intValue()));
		}
	
		private static final String UNIQUE_ID_CHILD = "nextUniqueId";
	
		private Element retrieveUniqueId() {
			Element data = DiscoveryServiceUtil.getServiceData();		
			
			if(! data.hasChild(UNIQUE_ID_CHILD)) {
				data.addChild(UNIQUE_ID_CHILD, new IntegerElem(0));
			}
			
			return data.getChild(UNIQUE_ID_CHILD);
		}
		
		private void persistUniqueId(int nextUniqueId) {
			// The value wraps back to 0 after reaching Integer.MAX_VALUE. After wrapping, new ids
			// can run into profiles that still exist, and addChild is then called with an id
			// already in use.
			DiscoveryServiceUtil.getServiceData().setChild(UNIQUE_ID_CHILD, new IntegerElem(nextUniqueId % Integer.MAX_VALUE) );
		}
		
		AddCommand() {}
	}

	/** Command to copy an existing profile and use it to create a new profile.
	 * <p>
	 * Overrides the name value for the new profile.
	 */
	private static class CopyCommand implements Command {
		
		private final Command getCommand;
		private final Command addCommand;
		
		CopyCommand() {
			this.getCommand = new Configure.GetCommand();
			this.addCommand = new Configure.AddCommand();
		}
		
		/* (non-Javadoc)
		 * @see services.discovery.Configure.Command#checkPreconditions(core.Element)
		 */
		public void checkPreconditions(Element methodArgs) {
			// Index 0 must be an integer profile id, as GetCommand checks. Index 1 is the new name
			// and is not type-checked.
			CoreUtil.requiredChild(methodArgs, 0);
			
			getCommand.checkPreconditions(methodArgs.getChild(0));
			
			CoreUtil.requiredChild(methodArgs, 1);
			
		}

		/* (non-Javadoc)
		 * @see services.discovery.Configure.Command#execute(core.Element, core.Element)
		 */
		public Element execute(Element service, Element methodArgs) {
			
			Element profileId = methodArgs.getChild(0);  // method(1, "someName")
			Element name = methodArgs.getChild(1);
			
			// Retrieve a copy of the profile to copy
			Element templateProfile = (MapElem)getCommand.execute(null, profileId).clone();
			
			// delete the id
			templateProfile.removeChild("id");
			
			// override the name
			templateProfile.setChild("name", methodArgs.getChild(1));
			
			// call Add with the new name
			Element newProfileId = addCommand.execute(null, templateProfile);
			
			return newProfileId;
		}

		/* (non-Javadoc)
		 * @see services.discovery.Configure.Command#checkPostcondition(core.Element)
		 */
		public void checkPostcondition(Element result) {
			addCommand.checkPostcondition(result);
		}
		
	}

	private static class GetCommand implements Command {

		public final void checkPreconditions(Element element) {
			if (element == null)
				throw new ObjectStoreException("Required Argument missing");
			if (!CoreUtil.isInteger(element))
				throw new ObjectStoreException("integer parameter required");
		}

		public Element execute(Element element, Element element2) {
			// A missing id is not handled here. The result depends on what getChild does for an
			// unknown index.
			return getProfileFactory().getChild(element2.intValue());
		}

		public void checkPostcondition(Element element) {
			Profiles.verify(element);
		}
		
		GetCommand() {}
	}
	
	/**
	 * @see Profiles.OldDiscoveryConfiguration
	 * @deprecated
	 */	
	private static final class DeprecatedGetCommand implements Command {
		
		public void checkPreconditions(Element element) {
			if (element != null) {
				throw new ObjectStoreException("Expected no parameters!");
			}
		}
		
		public Element execute(Element element, Element element2) {
			final String serviceKey = "discoveryConfiguration";
		
			DiscoveryServiceUtil.log(MsgGet + serviceKey);
			
			Element data = DiscoveryServiceUtil.getServiceData();
			
			//if no configuration in persistent storage, get initial template
			if (! data.hasChild(serviceKey)) {
				// The template is stored the first time this is read, so later reads and changes
				// go to the same stored element.
				data.addChild(serviceKey, Profiles.OldDiscoveryConfiguration.getTemplate());
			}
		
			return data.getChild(serviceKey);
		}
		
		public void checkPostcondition(Element result) {}
		
		DeprecatedGetCommand() {}
	}
	
	/** Methods required for handling the Passive Discovery profiles list.
	 */
	private static abstract class PassiveUtil {
		
		/** The object store key to store the saved profile list in. */
		private static final String PASSIVE_DISCOVERY_LIST = "_passiveDiscoveryList";

		/** Return the profile list for passive discovery.
		 * 
		 * Returns a new empty list if none has been saved
		 * @return a ListElem containing the profiles
		 */
		protected Element getPassiveDiscoveryList() {
			Element result;
			Element data = DiscoveryServiceUtil.getServiceData();
			// Nothing is written on this path, so the empty list returned here is never persisted
			// unless SetPassive saves one.
			if(!data.hasChild(PASSIVE_DISCOVERY_LIST)) {
				result = new ListElem();
			} else {
				result = data.getChild(PASSIVE_DISCOVERY_LIST);
			}
			return result;
		}

		/** Return whether passive discovery is currently enabled.
		 * @returns BooleanElem.TRUE if enabled, BooleanElem.FALSE otherwise.
		 */
		protected Element isPassiveDiscoveryEnabled() {
			return PassiveDiscovery.getInstance().isEnabled() ?
					BooleanElem.TRUE : BooleanElem.FALSE;
		}

		/** Stores profiles as the saved profiles list.
		 * @param profiles the profiles to save
		 */
		protected void saveProfilesList(Element profiles) {
			Element data = DiscoveryServiceUtil.getServiceData();
			// This uses addChild rather than setChild even though a list may already be stored.
			// How a duplicate key behaves depends on MapElem.
			data.addChild(PASSIVE_DISCOVERY_LIST, profiles);
		}

		/** Removes the saved profiles list.
		 */
		protected void deleteProfilesList() {
			Element data = DiscoveryServiceUtil.getServiceData();
			data.removeChild(PASSIVE_DISCOVERY_LIST);
		}
		
		PassiveUtil() {}
	}

	
	/** The command which handles the getPassive request.
	 */
	private static final class GetPassiveCommand extends PassiveUtil implements Command {

		/** @see services.discovery.Configure.Command#checkPreconditions(core.Element) */
		public void checkPreconditions(Element element) {
			if (element != null) {
				throw new ObjectStoreException("Expected no parameters!");
			}
		}

		/** @return a MapElem containing data about the passive discovery system.
		 */
		public Element execute(Element service, Element args) {
			MapElem result = new MapElem();
			result.addChild("enabled", isPassiveDiscoveryEnabled());
			result.addChild("profiles", getPassiveDiscoveryList());
			return result;
		}

		public void checkPostcondition(Element result) {
			Debug.ensure("must be a MapElem", result instanceof MapElem);
			CoreUtil.requiredChild(result, "enabled");
			Debug.ensure("enabled must be a BooleanElem", 
					result.getChild("enabled") instanceof BooleanElem);
			CoreUtil.requiredChild(result, "profiles");
			Debug.ensure("profiles must be a ListElem", 
					result.getChild("profiles") instanceof ListElem);
		}
		
		GetPassiveCommand() {}
	}

	
	private static final class ListCommand implements Command {
		
		public void checkPreconditions(Element element) {
			if (element != null) {
				throw new ObjectStoreException("Expected no parameters!");
			}
		}
		
		public Element execute(Element service, Element methodArgs) {
			ListElem result = new ListElem();
			
			// For each profile member, filter the properties and insert the
			// resulting overview into the result list, keeping the id
			// order
			for (ElementIterator iterator = getProfileFactory().iterator(); iterator.hasNext();) {
				Element profile = iterator.next();
				
				// filter the properties
				Element profileOverview = filterProfileData(profile);
				
				// insert it into the result keeping the id order
				insertInto(result, profileOverview);
			}
			
			return result;
		}
		
		public void checkPostcondition(Element result) {
			Debug.ensure("must be a list", result instanceof ListElem);
			
			ElementIterator iterator = result.iterator();
			for(; iterator.hasNext(); ) {
				Element child = iterator.next();
				CoreUtil.requiredChild(child, "id");
				Debug.ensure("'id' field must be an integer", CoreUtil.isInteger(child.getChild("id")));
				CoreUtil.requiredChild(child, "name");
				CoreUtil.requiredChild(child, "comment");
			}
		}
	
		// Creates a profile overview by only extracting relevant
		// properties from the full profile
		public static MapElem filterProfileData(Element profile) {
			final MapElem result = new MapElem();
			
			// add the id -- required
			result.addChild("id", 
					profile.getChild("id"));
			result.addChild("name", 
					profile.getChild("name"));
			
			// add the comment if it exists
			result.addChild("comment", 
					profile.hasChild("comment") ?
							profile.getChild("comment") :
								new StringElem(""));
			
			return result;
		}
		
		private void insertInto(final Element target, final Element profile) {
			
			int profileId = profile.getChild("id").intValue();
			
			int i = 0;
			// This is an insertion sort on id, so the cost is quadratic in the number of profiles.
			// Profiles with equal ids keep the order in which they were inserted.
			for(; i < target.getNumChildren(); i++) {
				
				// The search stops at the first larger id. For example, inserting id 5 into [2, 7]
				// gives [2, 5, 7].
				if(target.getChild(i).getChild("id").intValue() > profileId) {
					break;
				}
			}
			
			target.addChild(i, profile);
		}
		
		ListCommand() {}
	}
	
	private static final class RemoveCommand implements Command {

		public void checkPreconditions(Element element) {
			if (element == null)
				throw new ObjectStoreException("Required Argument missing");
			if (!CoreUtil.isInteger(element))
				throw new ObjectStoreException("integer parameter required");
		}
		
		public Element execute(Element service, Element methodArgs) {
			// The removed profile is passed into the event. If no profile had that id,
			// filterProfileData receives whatever removeChild returns for a missing child.
			Element removedProfile = getProfileFactory().removeChild(methodArgs.intValue());
			
			changedEvent("removed", removedProfile);
			
			return NullElem.getInstance();
		}
		
		public void checkPostcondition(Element result) {
			Debug.ensure("must return NullElem", result.equals(NullElem.getInstance()));
		}
		
		RemoveCommand() {}
	}

	private static final class RemoveAllCommand implements Command {

		public void checkPreconditions(Element element) {
			if (element != null) {
				throw new ObjectStoreException("Expected no parameters!");
			}
		}
		
		public Element execute(Element element, Element element2) {
			// Observers are notified only when something was actually removed. Calling this on an
			// empty factory sends no event.
			if(getProfileFactory().getNumChildren() > 0) {
				getProfileFactory().removeChildren();
				
				// Notify observers that all profiles have been removed.
				ObjectStore.callMethod(
					DiscoveryServiceUtil.getService(),
				    "notifyObservers",
				    new ListElem().add("change").add(new ListElem().add("allRemoved"))
				);
			}
			
			return NullElem.getInstance();
		}
		
		public void checkPostcondition(Element result) {
			Debug.ensure("profile Factory not cleaned properly", getProfileFactory().getNumChildren() == 0);
			Debug.ensure("must return NullElem", result.equals(NullElem.getInstance()));
		}
		
		RemoveAllCommand() {}
	}
	
	private static final class SetCommand implements Command {
		
		public void checkPreconditions(Element methodArgs) {
			// This assumes the argument is a map with an integer "id". A missing id fails here
			// rather than with a clear message.
			final int profileId = methodArgs.getChild("id").intValue();
			
			Debug.require("no such profile!", getProfileFactory().hasChild(profileId));
		}
		
		public Element execute(Element element, Element element2) {
			
			Element profile = element2;
			
			Profiles.verify(profile);
			
			// Update the profile
			getProfileFactory().setChild(
					profile.getChild("id").intValue(), profile);
			
			changedEvent("updated", profile);
			
			return profile.getChild("id");
		}
		
	
		/* (non-Javadoc)
		 * @see services.discovery.Configure.Command#checkPostcondition(core.Element)
		 */
		public void checkPostcondition(Element result) {
			Debug.ensure("return value must be an Integer", CoreUtil.isInteger(result));
			Debug.ensure("must be integer >= 0", result.intValue() >= 0);
			Debug.ensure("id does not exist in profileFactory", getProfileFactory().hasChild(result.intValue()));
		}
		
		SetCommand() {}
	}
	
	/** @deprecated
	 */
	private static final class DeprecatedSetCommand implements Command {
		
		public void checkPreconditions(Element methodArgs) {
			Debug.require("methodArgs was null", methodArgs != null);
		}

		public Element execute(Element element, Element methodArgs) {
			Profiles.verifyOldConfig(methodArgs);
			
			DiscoveryServiceUtil.log("Old Configuration verified");
			
			final String serviceKey = "discoveryConfiguration";
			
			// The arguments are cloned so that removing taskId does not change the caller's
			// element.
			Element configuration = (Element)methodArgs.clone();
			
			Element data = (MapElem) configuration.getChild("data");
			
			if (configuration.hasChild("taskId")) {
				configuration.removeChild("taskId");
			}
			
			// log the discovery configuration
			DiscoveryServiceUtil.log(MsgSet + configuration.print(new StringBuffer("\n").append(serviceKey).toString()));
			
			// copy persistant data to service data
			DiscoveryServiceUtil.getServiceData().addChild(serviceKey, configuration);
			
			return NullElem.getInstance();
		}
		
		public void checkPostcondition(Element result) {
			Debug.ensure("must return NullElem", result.equals(NullElem.getInstance()));
		}
		
		DeprecatedSetCommand() {}
	}
	
	/** The command which handles the setPassive request.
	 */
	private static final class SetPassiveCommand  extends PassiveUtil implements Command {
	
		/** @see services.discovery.Configure.Command#checkPreconditions(core.Element) */
		public void checkPreconditions(Element methodArgs) {
			Debug.require("must be a MapElem", methodArgs instanceof MapElem);
			CoreUtil.requiredChild(methodArgs, "enabled");
			// Equality with the TRUE or FALSE constants is used here, so any other boolean-like
			// element is rejected.
			Debug.ensure("enabled must be a BooleanElem", (methodArgs.getChild("enabled").equals(BooleanElem.TRUE) || methodArgs.getChild("enabled").equals(BooleanElem.FALSE)));
			CoreUtil.requiredChild(methodArgs, "profiles");
			Debug.ensure("profiles must be a ListElem", 
					methodArgs.getChild("profiles") instanceof ListElem);
		}
		
		/** Enable or disable passive discovery and save the new profile list.
		 * @return NullElem
		 */
		public Element execute(Element service, Element methodArgs) {
			boolean enabled = methodArgs.getChild("enabled").booleanValue();
			Element profiles = methodArgs.getChild("profiles");
			if(enabled) {
				// The observer is registered before the filter is set, so discovery results
				// produced under the new filter are already observed.
				observePassiveDiscovery(service);
				// This throws for a list of more than one id before anything else changes. Only
				// the observer registration above has taken effect by then.
				ProfileFilter filter = getProfileFilter(profiles);
				// set the new filter
				PassiveDiscovery.getInstance().setFilter(filter);
				// and save the profiles
				saveProfilesList(profiles);
			} else {
				stopObservingPassiveDiscovery(service);
				deleteProfilesList();
				// The stored list is deleted before discovery is disabled. After this, GetPassive
				// returns an empty list even if disable fails.
				PassiveDiscovery.getInstance().disable();
			}
			return NullElem.getInstance();
		}
	
		private void observePassiveDiscovery(Element configureService) {
			ObjectStore.callMethod(configureService, 
					"_observeDiscoveryTask", 
					new ListElem().add("PASSIVE_DISCOVERY"));
		}

		private void stopObservingPassiveDiscovery(Element configureService) {
			// Errors are swallowed so that disabling still goes through when no observer was
			// registered.
			try {
				ObjectStore.callMethod(configureService, 
						"_stopObservingDiscoveryTask",
						new ListElem().add("PASSIVE_DISCOVERY"));
			} catch(ObjectStoreException ex) {
				// failure to stop observing is ignored
			}
		}

		/** Builds the filter for the given profile list; at most one profile is supported.
		 * @param profiles the list of profile ids
		 * @return the filter for the single profile, or the null filter for an empty list
		 */
		private ProfileFilter getProfileFilter(Element profiles) {
			if(profiles.getNumChildren() > 1) {
				throw new ObjectStoreException("multiple profile filtering not supported");
			}
			if(profiles.getNumChildren() == 0) {
				return ProfileFilter.NULL_FILTER;
			}
			return ProfileFilter.getFilter(profiles.getChild(0).intValue());
		}
		
		/** @see services.discovery.Configure.Command#checkPostcondition(core.Element) */
		public void checkPostcondition(Element result) {
			Debug.ensure("must return NullElem", result.equals(NullElem.getInstance()));
		}
		
		SetPassiveCommand() {}
	}
	
	
	private static final class ImportCommand implements Command {

		private final Configure.Command addCommand;
		
		ImportCommand() {
			this.addCommand = new Configure.AddCommand();
		}
		
		public void checkPreconditions(Element element) {
			Debug.require("Required argument missing", element != null);
		}

		public Element execute(Element element, Element element2) {
					
			Element profile = extractProfile(element2);
			
			// The imported profile goes through Add, so any id it carries is overwritten and it is
			// verified there.
			return addCommand.execute(null, profile);
		}

		public void checkPostcondition(Element result) {
			addCommand.checkPostcondition(result);
		}

		private Element extractProfile(Element element) {
			Element result;
			try {
				MaconXmlSerializer serializer = new MaconXmlSerializer();
				String serializedProfile = element.stringValue();
				// getBytes uses the platform's default charset. Any parse failure becomes one
				// ObjectStoreException, and the cause is dropped.
				result = serializer.deserialize(serializedProfile.getBytes());
			} catch (Exception e) {
				throw new ObjectStoreException("Unable to parse profile XML");
			}
			return result;
		}

	}
	
	private static final class ExportCommand implements Command {
	
		private final Configure.Command getCommand;
		
		ExportCommand() {
			getCommand = new Configure.GetCommand();
		}
		
		public void checkPreconditions(Element element) {
			getCommand.checkPreconditions(element);
		}
		
		public Element execute(Element service, Element methodArgs) {
			return serializeProfileToXml(getCommand.execute(null, methodArgs));
		}
		
		public void checkPostcondition(Element result) {
			Debug.ensure("return value must be a StringElem", result instanceof StringElem);
		}
		
		private Element serializeProfileToXml(Element profile) {
			
			StringElem result;
			
			try {
				MaconXmlSerializer mS = new MaconXmlSerializer();
				result = new StringElem(mS.serializeElement(profile));
			} catch (Exception e) {
				throw new ObjectStoreException("Error serializing profile!");
			}
			
			return result;
		}
		
	}
	
	private static class GenerateDefaultProfileCommand implements Command {

		private static final String CLASS_A_SUBNET_MASK = "255.0.0.0";
		private static final String CLASS_B_SUBNET_MASK = "255.255.0.0";
		private static final String CLASS_C_SUBNET_MASK = "255.255.255.0";
		private static final String DEFAULT_SUBNET_MASK = CLASS_C_SUBNET_MASK;

		public void checkPreconditions(Element methodArgs) { 
			Debug.require("must be StringElem", methodArgs instanceof StringElem);
		}

		public Element execute(Element element, Element methodArgs) {
			
			Element profile = Profiles.DiscoveryProfile.getTemplate();
			
			populateDefaultProfile(profile, methodArgs);
			
			return profile;
		}

		private void populateDefaultProfile(Element profile, final Element name) {
			
			profile.setChild("name", name);
			
			// The id is assigned when the profile is added
			profile.removeChild("id");
			
			// Default to Dranotia and SNMP devices
			final Element deviceTypes = profile.getChild("deviceTypes");
			// The device types are inserted at positions 0 and 1, ahead of any entries the
			// template already has.
			deviceTypes.addChild(0, new StringElem(Profiles.DiscoveryProfile.DRANOTIA_DEVICES));
			deviceTypes.addChild(1, new StringElem(Profiles.DiscoveryProfile.SNMP_DEVICES));
			
			// Enable the IP Unicast protocol
			final Element protocolSettings =  profile.getChild("protocolSettings");
			protocolSettings.addChild("IP_UNICAST", new MapElem());
			
			// add an IP range that represents the local interface
			final Element includeAddresses = profile.getChild("includeAddresses");
			addLocalSubnetIp(includeAddresses);
		}
		
		private void addLocalSubnetIp(Element includeAddresses) {
			String localIp;
			{
				try {
					localIp = InetAddress.getLocalHost().getHostAddress();
				} catch (Exception e) {
					DiscoveryServiceUtil.log("Error getting local machine ip: "+ e);
					localIp = "127.0.0.1";
				}
			}
			
			String subnetMask = getSubnetMask(localIp);

			////
			// THIS CODE ASSUMES THERE ARE NO SUBNETTED SUBNETS!
			
			// zero out the unscoped bits
			final String scopedAddress = maskLocalIp(localIp, subnetMask);
			
			includeAddresses.addChild(0, new MapElem().add("address", scopedAddress + "/" + toCidr(subnetMask))
			                                          .add("protocol", "IP")
			                                          .add("readCommunityName", "public")
											          .add("writeCommunityName", "public"));
		}
		
		// Counts the leading one bits of the mask
		private String toCidr(String subnetMask) {
			final int subnetMaskInt = Convert.stringAddressToInt(subnetMask);
			int curr = subnetMaskInt;
			int result = 0;
			while (curr != 0) {
				result ++;
				curr = curr << 1;
			}
			return String.valueOf(result);
		}

		private String maskLocalIp(String localIp, String subnetMask) {
			return Convert.intAddressToString(Convert.stringAddressToInt(localIp) & Convert.stringAddressToInt(subnetMask));
		}
		
		private String getSubnetMask(String localIp) {
			// A configured subnet mask takes priority. Otherwise the mask is guessed from the
			// classful range of the first octet.
			String subnetMask = Parameter.get("transport.IP.subnetMask");
			
			if (subnetMask == null) {
				subnetMask = deriveSubnetMask(localIp);
			}
			return subnetMask;
		}

		private String deriveSubnetMask(String localIp) {
			// Class A - 0.0.0.0 to 127.255.255.255
			// Class B - 128.0.0.0 to 191.255.255.255
			// Class C - 192.0.0.0 to 223.255.255.255
			
			final boolean isClassA, isClassB, isClassC;
			{
				// This expects a dotted IPv4 string. An IPv6 local address has no '.', so
				// substring throws here.
				final String firstOctet = localIp.substring(0, localIp.indexOf('.'));
				final int firstOctetInt = Integer.parseInt(firstOctet);
				isClassA = firstOctetInt >= 0 && firstOctetInt < 128;
				isClassB = firstOctetInt >= 128 && firstOctetInt < 192;
				isClassC = firstOctetInt >= 192 && firstOctetInt < 224;
			}

			final String subnetMask;
			if (isClassA) {
				subnetMask = CLASS_A_SUBNET_MASK;
			} else if (isClassB) {
				subnetMask = CLASS_B_SUBNET_MASK;
			} else if (isClassC) {
				subnetMask = CLASS_C_SUBNET_MASK;
			} else {
				// Addresses of 224 and above fall back to the class C mask, and the address is
				// logged.
				subnetMask = DEFAULT_SUBNET_MASK;
				DiscoveryServiceUtil.log("Odd local ip address: "+ localIp);
			}
			return subnetMask;
		}

		public void checkPostcondition(Element result) { }
		
		GenerateDefaultProfileCommand() {}
	}
	
	/** Returns the id of the first profile marked as migrated.
	 * <p>
	 * Throws NoSuchElementException if no migrated profile exists.
	 */
	private static final class GetMigratedProfileIndexCommand implements Command {
		
		public void checkPreconditions(Element element) {
			if (element != null) {
				throw new ObjectStoreException("Expected no parameters!");
			}
		}
		
		public Element execute(Element element, Element element2) {
			Element profileFactory = getProfileFactory();
			
			for(Enumeration profileIds = profileFactory.getChildNames(); profileIds.hasMoreElements();) {
				final String profileId = (String) profileIds.nextElement();
				Element p = profileFactory.getChild(profileId);
				if(p.hasChild("_isMigratedProfile")) {
					// The child name is converted to an int through a StringElem. The result is
					// the first match in the factory's enumeration order, which is not necessarily
					// the lowest id.
					return new IntegerElem(new StringElem(profileId).intValue());
				}
			}
			throw new NoSuchElementException("No existing migrated profiles");
		}

		public void checkPostcondition(Element element) {
			Debug.ensure("Must be an integerElem", CoreUtil.isInteger(element));
			Debug.ensure("Must be >= 0", element.intValue() >= 0);
		}
		
		GetMigratedProfileIndexCommand() {}
	}
	
	//Utility Methods

	/** Notify observers that a change of a particular type has occurred.
	 * The event types used are <b>"added"</b>, <b>"removed"</b> and
	 * <b>"updated"</b>.
	 * <p>
	 * The argument is expected to be a profile element; only its overview
	 * (id, name, comment) is sent.
	 * 
	 * @param eventType The type of event that occurred.
	 * @param profile The profile which was acted upon.
	 */
	private static void changedEvent(final String eventType, final Element profile) {
		final ListElem eventMessage = new ListElem().add(eventType)
				                              .add(ListCommand.filterProfileData(profile));
		DiscoveryServiceUtil.fireChangedEvent(eventMessage);
	}

	// Returns the profile map from the service data, creating it if missing
	private static Element getProfileFactory() {
		Element data = DiscoveryServiceUtil.getServiceData();
		// The factory map is created on first access, so every caller can assume it exists. Reads
		// such as List can therefore write to the service data.
		if(!data.hasChild(PROFILE_FACTORY)) {
			data.addChild(PROFILE_FACTORY, new MapElem());
		}
		return data.getChild(PROFILE_FACTORY);
	}
	
	private boolean isDeprecated(String methodName, Element methodArgs) {
		
		// Old "Get" method has no method args
		if ("Get".equals(methodName) && methodArgs == null) {
			return true;
		}
		
		// Old "Set" method contains the field "data"
		if ("Set".equals(methodName) && methodArgs.hasChild("data")) {
			return true;
		}
		
		return false;
	}
	
	public Configure() {
		
		// prepare the list of available Commands
		Map buf = new HashMap(supportedCommands.length);
		String cls = null;
		String commandPrefix = null;
		try {
			for (int i = 0; i < supportedCommands.length; i++) {
				commandPrefix = supportedCommands[i];
				// Command classes are found by name: each entry in supportedCommands must have a
				// nested class called <entry>Command in this class, with a no-argument
				// constructor. A missing or misspelled class makes the constructor throw, so no
				// Configure can be built.
				cls = getClass().getName() + '$' + commandPrefix + "Command";
				buf.put(supportedCommands[i], Class.forName(cls).newInstance());
			}
		} catch (Exception e) {
			throw new ObjectStoreException("Error instantiating class: " + cls);
		}
		
		availableCommands = Collections.unmodifiableMap(buf);
	}
	
	public Element eval(Element service, ListElem methodCall) throws ObjectStoreException {
		// This removes the method name from the caller's list, so methodCall is changed in place.
		// Whatever remains at index 0 becomes the argument.
		String methodName = methodCall.removeChild(0).stringValue();
		Element methodArgs = getMethodArgs(methodCall);
		
		Command command = getCommand(methodName, methodArgs);
		// Only execute runs here. The checkPreconditions and checkPostcondition methods of the
		// commands are never called on this path.
		return command.execute(service, methodArgs);
	}
	
	private Element getMethodArgs(Element methodCall) {
		// Only the first remaining child is passed on. Any further children are ignored, and an
		// empty list gives null, which the no-argument commands expect.
		return methodCall.hasChild(0) ? methodCall.getChild(0) : null;
	}
	
	private Command getCommand(String methodName, Element methodArgs) {
		if (!availableCommands.containsKey(methodName)) {
			throw new ObjectStoreException("Invalid method requested: " + methodName);
		}

		// Should we use the deprecated command instead?
		if (isDeprecated(methodName, methodArgs)) {
			// This only works because "DeprecatedGet" and "DeprecatedSet" are also listed in
			// supportedCommands. If either entry is removed, this lookup returns null and eval
			// fails with a NullPointerException.
			methodName = "Deprecated" + methodName;
		}
		
		return (Command) availableCommands.get(methodName);
	}
	
}
