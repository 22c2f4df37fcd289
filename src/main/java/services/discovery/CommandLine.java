/*
 * Parses the words of a "discover" console command into calls on the discovery service, printing
 * results to the writer taken from the InputProcessor. processDiscover picks a branch from the
 * first word. With no words it prints the current state. The ip, slp and ipx branches fill a
 * task-settings map, and startObservedDiscovery then runs it as a task with a nested observer
 * attached. The passive, stop and feedback branches call the service directly. The observer
 * filters status and device events by the task id it was given and unregisters itself when that
 * task completes or stops.
 */
package services.discovery;

import core.BooleanElem;
import core.Element;
import core.ListElem;
import core.MapElem;
import core.NullElem;
import core.ObjectStore;
import core.StringElem;
import core.Task;

import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;

import net.AddressVerifier;

import purple.CoreObserverImpl;
import purple.CoreSession;
import purple.InputProcessor;

import util.Format;
import util.Variable;

public final class CommandLine {
	
	/**
	 * Session and writer are fixed at construction and shared with every observer this command
	 * creates.
	 */
	private final CoreSession coreSession;
	private final PrintWriter out;
	/**
	 * Each nextElement consumes one command word, so the order of reads in every branch matches
	 * its usage string; bad input prints a message and returns.
	 */
	public void processDiscover(Enumeration enumX) throws RemoteException {
		if (!enumX.hasMoreElements()) {
			printCurrentState();
			return;
		}
		// The service status is checked before the first word is parsed, so even "help" is refused
		// unless the state is "running" or "ready".
		String status = coreSession.callMethod("discoveryService", "Status", new ListElem().add("Get")).stringValue();
		if (!(status.equals("running") || status.equals("ready"))) {
			out.println("Discovery not started because discoveryService is not running");
			return;
		}
		MapElem addrMap;
		String taskId = null;
		// observeSlp stays false on every path here, so the observer follows slp tasks only when
		// it gets a null task id.
		boolean observeSlp = false;
		ListElem excludeAddresses;
		ListElem methods;
		ListElem includeAddresses;
		MapElem data;
		MapElem taskSettings;
		MapElem ipxData;
		MapElem protocolSettings = null;
		addrMap = new MapElem();
		methods = new ListElem();
		excludeAddresses = new ListElem();
		includeAddresses = new ListElem();
		taskSettings = new MapElem();
		ipxData = new MapElem();
		data = new MapElem();
		if (enumX.hasMoreElements()) {
			// The word is lowercased, so "IP" and "ip" both match; the same list is printed as the
			// error text.
			String type = enumX.nextElement().toString().toLowerCase();
			List validTypes = Arrays.asList(new String[] {"ip", "ipx", "slp", "passive", "feedback", "stop", "help" });
			if (!validTypes.contains(type)) {
				out.println(
					new StringBuffer().append("Invalid discovery type (").append(type).append(
						"). Must be one of: ").append(
						validTypes).toString());
				return;
			}
			if (type.equals("ip")) {
				if (!enumX.hasMoreElements()) {
					out.println("usage: discover ip [ ip address | ip range | ip/subnet | ip/CIDR ] <read com name> <write com name>");
					return;
				}
				String address = getAddress(enumX);
				Element templateProfile = Profiles.DiscoveryProfile.getTemplate();
				addrMap.add("address", address);
				addrMap.add("protocol", "IP");
				try {
					addrMap.add("readCommunityName", new StringElem(enumX.nextElement().toString()));
					addrMap.add("writeCommunityName", new StringElem(enumX.nextElement().toString()));
				} catch (NoSuchElementException nsee) {
				}
				// The user's address becomes the first entry of the template's includeAddresses
				// list.
				templateProfile.getChild("includeAddresses").addChild(0, addrMap);
				taskId = getUniqueId();
				taskSettings.add("taskId", taskId);
				// An empty IP_UNICAST map goes under protocolSettings, and both device-type groups
				// are requested.
				templateProfile.getChild("protocolSettings").addChild("IP_UNICAST", new MapElem());
				((ListElem) (templateProfile.getChild("deviceTypes"))).add(
					Profiles.DiscoveryProfile.DRANOTIA_DEVICES).add(
					Profiles.DiscoveryProfile.SNMP_DEVICES);
				taskSettings.addChild("discoverySettings", templateProfile);
			} else if (type.equals("slp")) {
				if (!enumX.hasMoreElements()) {
					out.println("usage: discover slp [ ip address | ip range | ip/subnet | ip/CIDR ] <timeout>");
					return;
				}
				String address = getAddress(enumX);
				Element templateProfile = Profiles.DiscoveryProfile.getTemplate();
				addrMap.add("address", address);
				addrMap.add("protocol", "IP");
				templateProfile.getChild("includeAddresses").addChild(0, addrMap);
				taskId = getUniqueId();
				taskSettings.add("taskId", taskId);
				// The timeout word is stored as given, without parsing; with no word the
				// SLP_MULTICAST map stays empty.
				protocolSettings = new MapElem();
				if (enumX.hasMoreElements()) {
					protocolSettings.add("timeout", enumX.nextElement().toString());
				}
				templateProfile.getChild("protocolSettings").addChild("SLP_MULTICAST", protocolSettings);
				((ListElem) (templateProfile.getChild("deviceTypes"))).add(
					Profiles.DiscoveryProfile.DRANOTIA_DEVICES);
				taskSettings.addChild("discoverySettings", templateProfile);
			} else if (type.equals("ipx")) {
				Variable.addUniquelyToList(methods, new StringElem("IPX Broadcast"));
				// The network word is lowercased and padded with '0' to eight characters by
				// Format.pad.
				String network = Format.pad(enumX.nextElement().toString().toLowerCase(), '0', 8, true);
				addrMap.addChild("address", new StringElem(network));
				// The ipx branch builds the older "data" layout rather than "discoverySettings"
				// and passes the same task id to the observer as to the settings.
				Variable.addUniquelyToList(includeAddresses, addrMap);
				ipxData.addChild("include addresses", includeAddresses);
				ipxData.addChild("methods", methods);
				data.addChild("IPX", ipxData);
				taskSettings.addChild("data", data);
				taskId = getUniqueId();
				// The task id is set only after the data map is built; like the other branches, it
				// is what the observer later filters on.
				taskSettings.addChild("taskId", new StringElem(taskId));
			} else if (("feedback").equals(type)) {
				// Feedback queries put nothing into taskSettings, so no task is started for them.
				getFeedback(enumX);
			} else if ("passive".equals(type)) {
				if (!enumX.hasMoreElements()) {
					out.println("usage: discover passive [on list( <profile_list> ) | off]");
					return;
				}
				type = enumX.nextElement().toString();
				if ("on".equals(type)) {
					if (!enumX.hasMoreElements()) {
						out.println("usage: discover passive [on list( <profile_list> ) | off]");
						return;
					}
					// The remaining words are parsed into one element, expected in the "list( ...
					// )" form shown in the help text.
					Element profileList = InputProcessor.getElement(enumX);
					coreSession.callMethod("discoveryService", "Configure", new ListElem().add("SetPassive").add(
							new MapElem().add("enabled", BooleanElem.TRUE) .add("profiles", profileList )));
				}
				else if ("off".equals(type)) {
					// Turning passive discovery off also sends an empty profile list.
					coreSession.callMethod("discoveryService", "Configure", new ListElem().add("SetPassive").add(
							new MapElem().add("enabled", BooleanElem.FALSE) .add("profiles", ListElem.EMPTY_LIST)));
				}
				else {
					out.println("usage: discover passive [on list( <profile_list> ) | off]");
					return;
				}
			}
			else if("stop".equals(type)) {
				if(!enumX.hasMoreElements()) {
					out.println("Usage: discover stop <task_id>");
					return;
				}
				String stopId = enumX.nextElement().toString();
				// The id is sent inside a one-element list, nested in the Control arguments.
				coreSession.callMethod("discoveryService", "Control", new ListElem().add("Stop").add(new ListElem().add(stopId)));
			}
			else if ("help".equals(type)) {
				out.println("man(1) for discovery:");
				out.println("");
				out.println("To get current state of discovery:");
				out.println("   discover");
				out.println();
				out.println("To do an Ip unicast:");
				out.println("   discover ip [ ip address | ip range | ip/subnet | ip/CIDR ] <read com name>* <write com name>*");
				out.println("   * = optional");
				out.println();
				out.println("To do an ipx broadcast: ");
				out.println("   discover ipx <ipx network>");
				out.println();
				out.println("To do an slp multicast w/filter: ");
				out.println("   discover slp [ ip address | ip range | ip/subnet | ip/CIDR ] <timeout>* ");
				out.println("   <timeout> -- (optional) # of seconds to wait after");
				out.println("                           last slp announcement is received");
				out.println();
				out.println("To configure Passive Discovery: ");
				out.println("   discover passive [ off | on list( [ <profile id> | <nothing> ] )]");
				out.println("   NOTE: 'on' with an empty list refines all announcing devices");
				out.println();
				out.println("To signal a discovery to stop: ");
				out.println("   discover stop <task_id>");
			} else {
				out.println(
					new StringBuffer().append(type).append(" not supported on command line yet").toString());
			}
		}
		// Only the ip, slp and ipx branches add entries to taskSettings, so only they reach a
		// running task; every usage error has already returned.
		if (taskSettings.getNumChildren() != 0) {
			startObservedDiscovery(taskId, observeSlp, taskSettings);
		}
	}
	/**
	 * The first word picks the action, and an unknown action prints nothing. Any exception,
	 * including running out of words, is reported by one generic message.
	 */
	private void getFeedback(Enumeration enumX) {
		try {
			String action = enumX.nextElement().toString();
			if ("getEvents".equals(action)) {
				Element resp = coreSession.callMethod("discoveryService.feedback", "getAvailableEvents", ListElem.EMPTY_LIST);
				resp.print(this.out, "getEvents : ");
			}
			else if ("getFeedback".equals(action)) {
				Element param = new MapElem();
				String paramKey = enumX.nextElement().toString();
				// After lastActive, the next word is either "profile" followed by an id and an
				// optional timestamp, or it is itself the timestamp.
				if(paramKey.equals("lastActive")) {
					param.addChild("lastActive", NullElem.getInstance());
					if(enumX.hasMoreElements()) {			
						String next = enumX.nextElement().toString();
						if(next.equals("profile")) {
							param.addChild("profile", new StringElem(enumX.nextElement().toString()));
							if(enumX.hasMoreElements()) {
								param.addChild("timestamp", new StringElem(enumX.nextElement().toString()));
							}
						}
						else {
							param.addChild("timestamp", new StringElem(next));
						}
					}
				}
				else if(paramKey.equals("profile")) {
					param.addChild("profile", new StringElem(enumX.nextElement().toString()));
					if(enumX.hasMoreElements()) {
						param.addChild("timestamp", new StringElem(enumX.nextElement().toString()));
					}
				}
				else {	// timestamp
					param.addChild("timestamp", new StringElem(enumX.nextElement().toString()));
				}
				Element fb = coreSession.callMethod("discoveryService.feedback", "getFeedback", new ListElem().add(param));
				fb.print(this.out, "getFeedback : ");
			}
		}
		catch(Exception e) {
			out.println("Probably expecting more parameters from command line");
		}
	}
	/**
	 * The id comes from the service, so it matches the ids reported later in taskStatus and
	 * deviceDiscovered events.
	 */
	private String getUniqueId() throws RemoteException {
		return coreSession.callMethod("discoveryService", "GetUniqueId", new ListElem()).stringValue();
	} 

	// A single address ending in zero octets is widened to the matching network prefix
	private String getAddress(Enumeration enumX) {
		String address = enumX.nextElement().toString().toLowerCase();
		if (AddressVerifier.getAddress("IP").getAddressType(address).equals(AddressVerifier.Type.IP_SINGLE)) {
			if (address.endsWith(".0.0.0")) {
				address = new StringBuffer().append(address).append("/8").toString();
			} else if (address.endsWith(".0.0")) {
				address = new StringBuffer().append(address).append("/16").toString();
			} else if (address.endsWith(".0")) {
				address = new StringBuffer().append(address).append("/24").toString();
			}
		}
		return address;
	}
	private void startObservedDiscovery(String taskId, boolean observeSlp, MapElem settings) throws RemoteException {
		// One observer is registered for all three events before the task starts, so events from
		// the start of the run can reach it.
		DiscoveryCoreObserver dco = new DiscoveryCoreObserver(out, coreSession, taskId, observeSlp);
		coreSession.addObserver("discoveryService", "deviceDiscovered", dco);
		coreSession.addObserver("discoveryService", "taskStatus", dco);
		coreSession.addObserver("deviceFactory", "deviceRemoved", dco);
		// Every task launched here is marked with type "specified" just before it runs.
		settings.addChild("type", new StringElem("specified"));
		Task task = new Task("discoveryService.Control", new ListElem().add("run").add(settings));
		task.start();
	}
	private void printCurrentState() 
	  throws RemoteException
	{
		// Running tasks are read through the static ObjectStore, while profiles and passive
		// settings come through the session.
		Element runningDiscoveries = ObjectStore.callMethod("discoveryService", "_tasks", ListElem.EMPTY_LIST);
		Element profiles = coreSession.callMethod("discoveryService", "Configure", new ListElem().add("List"));
		Element passiveConfig = coreSession.callMethod("discoveryService", "Configure", new ListElem().add("GetPassive"));
		out.print("Running active discoveries: ");
		out.println(Format.getDisplay("  ", runningDiscoveries));
		out.print("Profiles: ");
		out.println(Format.getDisplay("  ", profiles));
		out.print("Passive Discovery Configuration: ");
		out.println(Format.getDisplay("  ", passiveConfig));
	}
	
	public String getHelp() {
		return "discover [ help | ip | slp | ipx | passive | feedback | stop ]";
	}
	
	/**
	 * Copies the session and writer once; the InputProcessor is not kept.
	 */
	public CommandLine(InputProcessor inputProcessor) {
		coreSession = inputProcessor.getCoreSession();
		out = inputProcessor.getOut();
	}
	/**
	 * Listens for one discovery run and writes matching events to the shared writer, removing
	 * itself from all three events when done.
	 */
	private static class DiscoveryCoreObserver extends CoreObserverImpl {
		PrintWriter _out;
		CoreSession _coreSession;
		String _taskId;
		boolean _observeSlp = false;
		public DiscoveryCoreObserver(PrintWriter out, CoreSession coreSession, String taskId, boolean observeSlp) throws RemoteException{
			_out = out;
			_coreSession = coreSession;
			_taskId = taskId;
			// A null task id means the observer follows slp tasks and also stops on their
			// completion.
			if (_taskId == null) {
				_observeSlp = true;
			} else {
				_observeSlp = observeSlp;
			}
		}
		public void event(String svc, String event, Element params) {
			try {
				if (event.equals("taskStatus")) {
					boolean printComplete = false;
					boolean printStatus = false;
					// taskStatus parameters are positional: status at index 0, task id at index 1.
					Element statusElem = params.getChild(0);
					String status = statusElem.stringValue();
					Element taskIdElem = params.getChild(1);
					String taskId = taskIdElem.stringValue();
					if (taskId.startsWith("slpDiscovery")) {
						if (_observeSlp) {
							printStatus = true;
							if (_taskId == null) {
								printComplete = true;
							}
						}
					} else if (_taskId != null & taskId.equals(_taskId)) {
						printStatus = true;
						printComplete = true;
					}
					if (printStatus) {
						_out.println(new StringBuffer().append(taskId).append(": ").append(status).toString());
					}
					// Unregistering needs printComplete, so with a non-null task id, slp statuses
					// are printed but never end the observation.
					if (printComplete && (status.equals("complete") || status.equals("stopped"))) {
						_coreSession.removeObserver("discoveryService", "deviceDiscovered", this);
						_coreSession.removeObserver("discoveryService", "taskStatus", this);
						_coreSession.removeObserver("deviceFactory", "deviceRemoved", this);
					}
				} else if (event.equals("deviceDiscovered")) {
					boolean printDiscovery = false;
					// deviceDiscovered parameters are a map holding taskNumber and the device
					// model.
					Element taskNumElem = params.getChild("taskNumber");
					String taskNum = taskNumElem.stringValue();
					if (taskNum.startsWith("slpDiscovery")) {
						if (_observeSlp) {
							printDiscovery = true;
						}
					} else {
						if (taskNum != null && taskNum.equals(_taskId)) {
							printDiscovery = true;	
						}
					} 
					if (printDiscovery) {
						Element deviceModel = params.getChild("device");
						_out.println(
							new StringBuffer().append(taskNum).append(": ").append(deviceModel.stringValue()).toString());
					}
				} else if (event.equals("deviceRemoved")) {
					// Removals are printed for every deviceRemoved event, with no task-id filter.
					_out.println(
						new StringBuffer("removed: ").append(Format.getDisplay("  ", params)).toString());
				}
			} catch (Exception e) {
				// Failures are written to the console writer and never thrown back into the
				// session's event delivery.
				e.printStackTrace(_out);
			}
		}
	}
}
