/*
 * Exposes the discovery service's operations as one callable element. The constructor lowercases
 * its first argument, looks it up in a static name-to-class table and instantiates the matching
 * nested Evaluatable; eval then forwards every call to that delegate. An unknown name produces an
 * ExceptionElem delegate rather than a throw. Run does the main work: it reads run parameters,
 * compiles a profile into a list of discoveries, binds the task id to a session, logs the start
 * and end, and hands a DiscoveryTask to the service's _runTask method. Startup restores saved
 * passive configuration and saved addresses and sends the addresses through its own Run instance.
 */
package services.discovery;

import core.BooleanElem;
import core.CoreUtil;
import core.Element;
import core.ElementIterator;
import core.Evaluatable;
import core.ExceptionElem;
import core.IntegerElem;
import core.ListElem;
import core.MapElem;
import core.NonterminalElem;
import core.NotSupportedException;
import core.NullElem;
import core.ObjectElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;

import device.discovery.DiscoveryThrottle;

import java.io.IOException;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Severity;
import logging.log;
import logging.services.logServices;

import transportImpl.conduits.IpxWinSocket;

import util.Parameter;

public final class Service extends OperationElem {
    /**
     * Chosen once in the constructor and final, so one Service object always serves the single
     * operation it was built for.
     */
    private final Evaluatable delegate;

    public Element eval(Element session, ListElem args) throws ObjectStoreException {
        return delegate.eval(session, args);
    }

    /**
     * Wraps the checked ClassNotFoundException in a NoClassDefFoundError, so a missing nested
     * class fails the static initializer with an error and needs no throws clause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Maps lowercase operation names to nested classes. The static block fills it, and after that
     * only the constructor reads it; keys must be lowercase because the constructor lowercases the
     * name before the lookup.
     */
    private static final Map availableOps = new HashMap();

    /**
     * Each of these class fields holds the class that the static block loads for one table entry.
     */
    private static Class startupClass;

    private static Class startClass;

    private static Class runClass;

    private static Class stopClass;

    private static Class shutdownClass;

    private static Class resetClass;

    private static Class persistClass;

    private static Class supportedProtocolsClass;

    private static Class announceServerClass;

    private static Class ipxSupportClass;

    private static Class queryThrottleClass;

    static {
        // Each entry pairs a public operation name with the binary name of a nested class in the
        // '$' form that Class.forName requires, so renaming a nested class means changing its
        // string here too.
        availableOps.put("startup", startupClass != null ? startupClass
                : (startupClass = loadClass("services.discovery.Service$Startup")));
        availableOps.put("start", startClass != null ? startClass
                : (startClass = loadClass("services.discovery.Service$Start")));
        availableOps.put("run", runClass != null ? runClass
                : (runClass = loadClass("services.discovery.Service$Run")));
        availableOps.put("stop", stopClass != null ? stopClass
                : (stopClass = loadClass("services.discovery.Service$Stop")));
        availableOps.put("shutdown", shutdownClass != null ? shutdownClass
                : (shutdownClass = loadClass("services.discovery.Service$Shutdown")));
        availableOps.put("reset", resetClass != null ? resetClass
                : (resetClass = loadClass("services.discovery.Service$Reset")));
        availableOps.put("persist", persistClass != null ? persistClass
                : (persistClass = loadClass("services.discovery.Service$Persist")));
        // Here the public name differs from the class name: 'supportedprotocols' selects
        // QuerySupportedProtocols.
        availableOps.put("supportedprotocols", supportedProtocolsClass != null ? supportedProtocolsClass
                : (supportedProtocolsClass = loadClass("services.discovery.Service$QuerySupportedProtocols")));
        availableOps.put("announceserver", announceServerClass != null ? announceServerClass
                : (announceServerClass = loadClass("services.discovery.Service$AnnounceServer")));
        availableOps.put("ipxsupport", ipxSupportClass != null ? ipxSupportClass
                : (ipxSupportClass = loadClass("services.discovery.Service$IpxSupport")));
        availableOps.put("querythrottle", queryThrottleClass != null ? queryThrottleClass
                : (queryThrottleClass = loadClass("services.discovery.Service$QueryThrottle")));
    }

    /**
     * The first child of args selects the operation without regard to case; for example 'Run' and
     * 'RUN' both become 'run' and pick Service$Run.
     */
    public Service(ListElem args) {
        String arg = args.getChild(0).stringValue().toLowerCase();
        Class operationClass = (Class) availableOps.get(arg);
        try {
            // Any exception during reflective construction becomes an ObjectStoreException with a
            // fixed message, and the original exception is not included in it.
            delegate = operationClass != null ? (Evaluatable) operationClass.newInstance() : new ExceptionElem(new ListElem()
                    .add(new StringBuffer().append("Unknown operation: ").append(arg).toString()));
        } catch (Exception e) {
            throw new ObjectStoreException("Exception instantiating the discoveryService");
        }
    }

    /**
     * Returns TRUE and does nothing else; Stop inherits this, so a 'stop' call succeeds without
     * any side effect.
     */
    private static class NoOp implements Evaluatable {
        public Element eval(Element session, ListElem args) {
            return BooleanElem.TRUE;
        }

        NoOp() {}
    }

    /**
     * Creates the session's discovery objects and reports TRUE; unlike Startup, it restores no
     * saved configuration or addresses.
     */
    private static final class Start implements Evaluatable {
        public Element eval(Element session, ListElem args) {
            Discovery.createDiscoveryObjects(session);
            return BooleanElem.TRUE;
        }

        Start() {}
    }

    private static final class Stop extends NoOp {
        Stop() {}
    }

    private static final class Startup implements Evaluatable {
        /**
         * Startup keeps its own Run so that restored addresses follow the same path as an external
         * 'run' call, including logging and task start.
         */
        Evaluatable run = new Run();

        /**
         * The three steps run in this fixed order, and TRUE is returned whenever none of them
         * throws.
         */
        public Element eval(Element session, ListElem args) {
            restorePassiveDiscoveryConfiguration(session);
            createActiveDiscoveryObjects(session);
            restoreDeviceFactory(session);
            return BooleanElem.TRUE;
        }

        private void restorePassiveDiscoveryConfiguration(Element session) {
            Element serviceData = DiscoveryServiceUtil.getServiceData();

            // Passive discovery is re-enabled only when the saved service data holds
            // '_passiveDiscoveryList', which is passed as the profiles of a SetPassive Configure
            // call; without it, passive settings are left untouched.
            if (serviceData.hasChild("_passiveDiscoveryList"))
                ObjectStore.callMethod(session, "Configure", new ListElem().add("SetPassive").add(
                        new MapElem().add("enabled", BooleanElem.TRUE).add("profiles", serviceData.getChild("_passiveDiscoveryList"))));
        }

        private void createActiveDiscoveryObjects(Element session) {
            Discovery.createDiscoveryObjects(session);
        }

        /**
         * Rebuilds a run request from the saved IP and IPX addresses, shaped like the parameters
         * Run.eval accepts.
         */
        private void restoreDeviceFactory(Element session) {
            MapElem ipRepresentations = Discovery.restoreIpAddresses(session);
            MapElem ipxRepresentations = Discovery.restoreIpxAddresses(session);

            // Only non-null address maps are added, keyed 'IP' and 'IPX'; if both restores return
            // null, the map stays empty and no run is started.
            MapElem data = new MapElem();
            if (ipRepresentations != null) {
                data.addChild("IP", ipRepresentations);
            }
            if (ipxRepresentations != null) {
                data.addChild("IPX", ipxRepresentations);
            }

            if (data.getNumChildren() > 0) {
                MapElem likeRunParams = new MapElem();
                likeRunParams.addChild("data", data);
                // The type 'specified' together with a 'data' child makes Run build its profile
                // through Profiles.toDiscoveryProfile.
                likeRunParams.addChild("type", new StringElem("specified"));
                // Because this task id is fixed, every startup run writes its discovery log
                // entries under the same id.
                likeRunParams.addChild("taskId", new StringElem("startupTask")); //XXX any way to share with discovery?
                // The retry count is read from the 'services.discovery.initialRetries' parameter,
                // with 1 passed as the fallback value.
                likeRunParams.addChild("retries", new IntegerElem(Parameter.get("services.discovery.initialRetries", 1)));
                // The map is wrapped in a list, so getRunParams sees a non-list first argument and
                // uses the map directly as the run parameters.
                run.eval(session, new ListElem().add(likeRunParams));
            }
        }

        Startup() {}
    }

    private static final class Run implements Evaluatable {
        /**
         * A 'profileRemove' type short-circuits to device removal. Every other type goes through
         * profile compilation, session binding and task start, bracketed by STARTED and ENDED
         * entries in the discovery log under the task id.
         */
        public Element eval(Element session, ListElem args) {
            Element runParams = getRunParams(args);

            if (isRemoveByProfileHack(runParams)) {
                return RemoveByProfileHack(runParams);
            }
            else {
                Element discoveryTaskId = getTaskId(runParams);
                // Discoveries are compiled before binding, so an unsupported type or missing data
                // throws before any session observes the task; a 'cleanup' run reaches here with
                // an empty list and still starts a task.
                List discoveries = getDiscoveriesToExecute(session, runParams, discoveryTaskId);
                bindToSession(session, discoveryTaskId, runParams.getChild("type").stringValue());

                DiscoveryServiceUtil.log("running discovery");
                String taskId = discoveryTaskId.stringValue();
                logServices.getlogServices("discovery").write("discovery", taskId,
                        new StringBuffer().append("\nDiscoveryId:  ").append(taskId).append("\nState:        DISCOVERY STARTED").toString());
                logDiscoveryDetails(runParams, discoveryTaskId.stringValue());
                // The ENDED entry is written only after startDiscoveryTask returns; if it throws,
                // no ENDED entry is logged.
                Element result = startDiscoveryTask(session, discoveryTaskId, discoveries);
                logServices.getlogServices("discovery").write("discovery", taskId,
                        new StringBuffer().append("\nDiscoveryId:  ").append(taskId).append("\nState:        DISCOVERY ENDED").toString());
                return result;
            }
        }

        /**
         * For example, args [['x', {type:'full'}]] yields the map {type:'full'}, and args
         * [{type:'full'}] yields that same map directly.
         */
        private Element getRunParams(ListElem args) {
            Element runParams;
            Element firstArg = args.getChild(0);

            if (firstArg instanceof ListElem) {
                // a list argument carries the parameters as its second entry
                runParams = firstArg.getChild(1);
            }
            else {
                runParams = firstArg;
            }
            return runParams;
        }

        /**
         * The result starts in the error state. A success state is written under the same key only
         * when the RemoveDevicesByProfile rule returns without an ObjectStoreException; a failure
         * is logged and not rethrown.
         */
        private Element RemoveByProfileHack(Element runParams) {
            MapElem result = new MapElem();
            result.addChild("state", services.Service.RC_ERROR_ELEM);

            // Starting Profile Removal

            DiscoveryServiceUtil.log("Starting Profile Removal");
            Element profileElem = runParams.getChild("profileId");
            try {
                ObjectStore.callRule("RemoveDevicesByProfile", new ListElem().add(profileElem));
                result.addChild("state", services.Service.RC_SUCCESS_ELEM);
            } catch (ObjectStoreException e) {
                log.write("services.discovery", Severity.ERROR, "Error removing devices by profile", e);
            }

            return result;
        }

        private boolean isRemoveByProfileHack(Element runParams) {
            return "profileRemove".equals(runParams.getChild("type").stringValue());
        }

        /**
         * A caller-supplied taskId is reused as given; otherwise the service's GetUniqueId method
         * provides a new one.
         */
        private Element getTaskId(Element runParams) {
            return runParams.hasChild("taskId") ? runParams.getChild("taskId") : ObjectStore.callMethod(
                    DiscoveryServiceUtil.getService(), "GetUniqueId", ListElem.EMPTY_LIST);
        }

        /**
         * Turns the run type into a discovery profile. 'full' uses the saved
         * discoveryConfiguration data, 'profile' fetches a stored profile by profileId through
         * Configure Get, and 'specified' or 'session-based' use inline discoverySettings or data.
         * 'cleanup' returns an empty list before any profile is compiled, and any other type
         * throws NotSupportedException.
         */
        private List getDiscoveriesToExecute(Element session, Element runParams, Element taskId) {
            Element profile;

            String type = runParams.getChild("type").stringValue();
            if (type.equals("full")) {

                // This changes runParams: its 'data' child becomes a clone of the saved
                // configuration data, and logDiscoveryDetails later reports that data from
                // runParams.
                Element clonedData = (Element) DiscoveryServiceUtil.getServiceData().getChild("discoveryConfiguration").getChild("data")
                        .clone();

                runParams.addChild("data", clonedData);
                profile = Profiles.toDiscoveryProfile(runParams);

            }
            else if (type.equals("profile")) {
                profile = ObjectStore.callMethod(session, "Configure", new ListElem().add("Get").add(runParams.getChild("profileId")));

            }
            else if (type.equals("specified") || type.equals("session-based")) {

                // Inline discoverySettings take precedence over data when both are present, and
                // such a profile is stamped with the name 'anonymous' and id 0.
                if (runParams.hasChild("discoverySettings")) {
                    profile = runParams.getChild("discoverySettings");
                    addAnonymnousName(profile);
                }
                else if (runParams.hasChild("data")) {

                    profile = Profiles.toDiscoveryProfile(runParams);
                }

                else {
                    throw new ObjectStoreException("must have either a 'profileId' or 'data' child");
                }

            }
            else if ("cleanup".equals(type)) {
                return new ArrayList();
            }

            else {
                throw new NotSupportedException("'type' param must be 'specified' or 'session-based'");
            }

            // The session's '_observeDiscoveryTask' child is checked through
            // CoreUtil.requiredChild before compiling; bindToSession later calls a method of that
            // same name.
            CoreUtil.requiredChild(session, "_observeDiscoveryTask");
            List discoveries = Profiles.compileProfile(profile, taskId);
            return discoveries;
        }

        /**
         * For 'session-based' runs, the observer is the current session returned by the
         * GetCurrentSession rule, addressed by its id string, rather than the session passed into
         * eval; every other type binds the passed session.
         */
        private void bindToSession(Element session, Element taskId, String type) {
            if ("session-based".equals(type)) {
                String sessionId = ObjectStore.callRule("GetCurrentSession", ListElem.EMPTY_LIST).stringValue();
                ObjectStore.callMethod(sessionId, "_observeDiscoveryTask", new ListElem().add(taskId.stringValue()));
            }
            else {
                ObjectStore.callMethod(session, "_observeDiscoveryTask", new ListElem().add(taskId.stringValue()));
            }
        }

        private void addAnonymnousName(Element profile) {
            profile.addChild("name", new StringElem("anonymous"));
            profile.addChild("id", new IntegerElem(0));
        }

        /**
         * Builds one multi-line log entry: the task id, then the type, the data tree and the
         * profileId where each is present. For example, a 'full' run with no profileId logs
         * DiscoveryId, Type and the data tree.
         */
        private void logDiscoveryDetails(Element runParams, String taskId) {
            StringBuffer details = new StringBuffer();
            details.append(new StringBuffer().append("\nDiscoveryId:  ").append(taskId).toString());

            if (runParams.hasChild("type")) {
                details.append(new StringBuffer().append("\nType:         ").append(runParams.getChild("type").stringValue()).toString());
            }
            if ((runParams.hasChild("data"))) {
                appendDataDetails(runParams.getChild("data"), details);
            }
            if ((runParams.hasChild("profileId"))) {
                details.append(new StringBuffer().append("\nProfileId:   ").append(runParams.getChild("profileId").stringValue())
                        .toString());
            }

            logServices.getlogServices("discovery").write("discovery", taskId, details.toString());
        }

        /**
         * Walks data as protocol, then profile, then property, indenting each level four more
         * spaces. A property value that is a NonterminalElem is expanded one more level into name:
         * value lines; anything nested deeper is printed through stringValue.
         */
        private void appendDataDetails(Element data, StringBuffer details) {
            ElementIterator protocols = data.iterator();
            while (protocols.hasNext()) {
                details.append(new StringBuffer().append("\n").append(protocols.nextName()).append(":").toString());

                ElementIterator profiles = protocols.next().iterator();
                while (profiles.hasNext()) {
                    details.append(new StringBuffer().append("\n    ").append(profiles.nextName()).append(":").toString());

                    ElementIterator properties = profiles.next().iterator();
                    while (properties.hasNext()) {
                        details.append(new StringBuffer().append("\n        ").append(properties.nextName()).append(":").toString());

                        Element value = properties.next();
                        if (value instanceof NonterminalElem) {
                            ElementIterator i = value.iterator();
                            while (i.hasNext()) {
                                details.append(new StringBuffer().append("\n            ").append(i.nextName()).append(":        ").append(
                                        i.next().stringValue()).toString());
                            }
                        }
                        else {
                            details.append(new StringBuffer().append("\n            ").append(value.stringValue()).toString());
                        }
                    }
                }
            }
        }

        /**
         * The result stays in the error state unless _runTask returns true; an IOException while
         * building the DiscoveryTask also leaves it in the error state. The task travels to
         * _runTask wrapped in an ObjectElem.
         */
        private Element startDiscoveryTask(Element session, Element discoveryTaskId, List discoveries) {

            MapElem result = new MapElem();
            result.addChild("state", services.Service.RC_ERROR_ELEM);

            DiscoveryServiceUtil.log("Starting discovery");
            try {
                DiscoveryTask task = new DiscoveryTask(session, discoveryTaskId, discoveries);
                ListElem elementArgs = new ListElem().add(new ObjectElem(task));
                DiscoveryServiceUtil.log("preparing ip discovery task");
                if (ObjectStore.callMethod(DiscoveryServiceUtil.getService(), "_runTask", elementArgs).booleanValue()) {
                    result.addChild("state", services.Service.RC_SUCCESS_ELEM);
                }
            } catch (IOException e) {

            }
            return result;
        }

        Run() {}
    }

    private static final class Shutdown implements Evaluatable {
        public Element eval(Element session, ListElem args) {
            return NullElem.getInstance();
        }

        Shutdown() {}
    }

    private static final class Reset implements Evaluatable {
        public Element eval(Element session, ListElem args) {
            deleteDeviceFactoryInformation();
            resetPassiveDiscovery();
            return NullElem.getInstance();
        }

        private void deleteDeviceFactoryInformation() {
        }

        private void resetPassiveDiscovery() {
        }

        Reset() {}
    }

    private static final class Persist implements Evaluatable {
        /**
         * Saves the IP addresses and then the IPX addresses through Discovery, and returns
         * NullElem.
         */
        public Element eval(Element session, ListElem args) {
            Discovery.saveIpAddresses(session);
            Discovery.saveIpxAddresses(session);
            return NullElem.getInstance();
        }

        Persist() {}
    }

    private static final class QuerySupportedProtocols implements Evaluatable {
        /**
         * Port 427 is the SLP port; SLP support is judged by whether a multicast socket can be
         * bound to it.
         */
        private static final int SLP_RECEIVE_PORT = 427;

        /**
         * The probed protocol list is built on the first eval and reused afterwards, so each
         * QuerySupportedProtocols instance detects support only once.
         */
        private ListElem cache;

        public Element eval(Element session, ListElem args) {
            if (cache == null)
                init();

            return cache;
        }

        private void init() {
            cache = new ListElem();

            // IP_UNICAST is always listed, while IPX and the two SLP entries depend on the probes.
            // For example, with no native IPX but port 427 free, the list is IP_UNICAST,
            // SLP_LISTEN, SLP_MULTICAST.
            cache.add("IP_UNICAST");

            if (haveIpxSupport())
                cache.add("IPX");

            if (haveSlpSupport()) {
                cache.add("SLP_LISTEN");
                cache.add("SLP_MULTICAST");
            }
        }

        /**
         * IPX counts as available only when IpxWinSocket.init returns true; an exception or an
         * UnsatisfiedLinkError from missing native code counts as unavailable.
         */
        private boolean haveIpxSupport() {
            try {
                if (IpxWinSocket.init()) {
                    DiscoveryServiceUtil.log("ipx support available.");
                    return true;
                }
            } catch (Exception e) {
                //fall through
            } catch (UnsatisfiedLinkError e) {
                //fall through
            }
            DiscoveryServiceUtil.log("ipx support not available.");
            return false;
        }

        private boolean haveSlpSupport() {
            try {
                // Opening and immediately closing the socket only tests that the port can be
                // bound; any IOException, such as the port being taken, means no SLP support is
                // reported.
                new MulticastSocket(SLP_RECEIVE_PORT).close();
                return true;
            } catch (IOException e) {
                DiscoveryServiceUtil.log("slp support not available.");
                return false;
            }
        }

        QuerySupportedProtocols() {}
    }

    private static class QueryThrottle implements Evaluatable {
        public Element eval(Element session, ListElem args) {
            // Reports the throttle's toString text as a string element.
            return new StringElem(DiscoveryThrottle.getInstance().toString());
        }

        QueryThrottle() {}
    }

    private static final class AnnounceServer implements Evaluatable {
        public Element eval(Element session, ListElem args) {
            return NullElem.getInstance();
        }

        AnnounceServer() {}
    }

    private static final class IpxSupport implements Evaluatable {
        /**
         * Each IpxSupport holds its own QuerySupportedProtocols, so its cache is separate from
         * that of a 'supportedprotocols' Service and the probes run again for it.
         */
        private final Evaluatable supportedProtocols = new QuerySupportedProtocols();

        public Element eval(Element session, ListElem args) {
            Element value = supportedProtocols.eval(session, args);
            BooleanElem result = BooleanElem.FALSE;
            // Looks for an exact 'IPX' entry; the result stays FALSE unless one is found.
            for (ElementIterator i = value.iterator(); i.hasNext();) {
                if (i.next().stringValue().equals("IPX")) {
                    result = BooleanElem.TRUE;
                    break;
                }
            }

            return result;
        }

        IpxSupport() {}
    }
}
