/*
 * Dispatches Session operations by name: the constructor lowercases the first element of its data,
 * finds a nested Evaluatable class in a static table, instantiates it, and eval forwards each call
 * to that delegate. The session element keeps its state as children: "_discoveryTasksObserved"
 * holds the watched discovery task numbers and "_devices" holds the bound device names. The
 * presence of each map also marks that the session is registered as an observer.
 * observeDiscoveryTasks and observeDeviceRemoved add or remove the observers on the Discovery
 * service and deviceFactory, and create or drop the matching map at the same time. Observe
 * dispatches incoming events on their type, and Released undoes all bindings and detaches the
 * session.
 */
package session;

import core.Element;
import core.Evaluatable;
import core.ExceptionElem;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.NullElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;
import core.Task;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import logging.Severity;
import logging.log;

/**
 * This class is a delegating class for the Session datatype.
 */
public class SessionImpl extends OperationElem
{
  private static final String TRACE_KEY = "session";
  
  /**
   * Keys must be lowercase, because the constructor lowercases the requested name before looking
   * it up.
   */
  private static final Map availableOps = new HashMap();
  /**
   * Chosen once at construction; an ExceptionElem when the operation name is unknown.
   */
  private final Evaluatable delegate;
  
  /**
   * Each holds the class object resolved in the static block below and is null until then.
   */
  private static Class getSessionClass;
  private static Class instantiateClass;
  private static Class observeClass;
  private static Class observeDiscoveryTaskClass;
  private static Class stopObservingDiscoveryTaskClass;
  private static Class releasedClass;
  static {
    availableOps.put("getsession", (getSessionClass != null ? getSessionClass : (getSessionClass = classForName("session.SessionImpl$GetSession"))));
    availableOps.put("instantiate", (instantiateClass != null ? instantiateClass : (instantiateClass = classForName("session.SessionImpl$Instantiate"))));
    availableOps.put("observe", (observeClass != null ? observeClass : (observeClass = classForName("session.SessionImpl$Observe"))));
    availableOps.put("observediscoverytask", (observeDiscoveryTaskClass != null ? observeDiscoveryTaskClass : (observeDiscoveryTaskClass = classForName("session.SessionImpl$ObserveDiscoveryTask"))));
    availableOps.put("stopobservingdiscoverytask", (stopObservingDiscoveryTaskClass != null ? stopObservingDiscoveryTaskClass : (stopObservingDiscoveryTaskClass = classForName("session.SessionImpl$StopObservingDiscoveryTask"))));
    availableOps.put("_released", (releasedClass != null ? releasedClass : (releasedClass = classForName("session.SessionImpl$Released"))));
  }
  
  private static class GetSession implements Evaluatable
  {
    public Element eval(Element sessionManager, ListElem args) throws core.ObjectStoreException
    {
      // The id comes from an attribute of the current Task, so the result depends on the calling
      // task; for example, id "42" yields the path "_sessions.42".
      String sessionId = (String)Task.getCurrentTask().getAttribute("sessionId");
      if (sessionId == null) {
        throw new NoSuchElementException("There is no session associated with the current task.  This means there is no current session.");
      }
      return new StringElem("_sessions." + sessionId);
    }
  }
  
  private static class Instantiate implements Evaluatable
  {
    public Element eval(Element session, ListElem args) throws core.ObjectStoreException
    {
      // Expects args in the order (address, name); Released later reads "name" for its
      // notification.
      Element address = args.getChild(0);
      Element name = args.getChild(1);
      session.addChild("address", address);
      session.addChild("name", name);
      return NullElem.getInstance();
    }
  }
  
  private static class Released implements Evaluatable
  {
    public Element eval(Element session, ListElem args) throws core.ObjectStoreException
    {
      // The order matters: discovery observation is stopped and devices are unbound before
      // observers are notified and the session is detached, because those steps read children that
      // removeChildren discards at the end.
      if (session.hasChild("_discoveryTasksObserved")) {
        observeDiscoveryTasks(session,false);
      }
      if (session.hasChild("_devices")) {
        releaseDeviceBindings(session);
      }
      Element sessionName = session.getChild("name");
      // Observers first receive a "released" event carrying the session name, and then all of them
      // are removed.
      ObjectStore.callMethod(session,"notifyObservers",new ListElem().add("released").add(sessionName));
      ObjectStore.callMethod(session,"removeAllObservers",ListElem.EMPTY_LIST);
      // The session is detached from its parent before its own children are cleared.
      session.getParent().removeChild(session.getName());
      session.removeChildren();
      return NullElem.getInstance();
    }
    
    private void releaseDeviceBindings(Element session)
    {
      // Each child name is a device path. Unbinding is attempted for every one; a failure is
      // logged and the loop continues.
      Element devices = session.getChild("_devices");
      Enumeration names = devices.getChildNames();
      String deviceBaseName;
      while (names.hasMoreElements()) {
        deviceBaseName = (String)names.nextElement();
        try {
          ObjectStore.callMethod(deviceBaseName,"unbindFromSession",new ListElem().add(session.getName()));
        }
        catch (core.ObjectStoreException e) {
          log.write("session",Severity.ERROR,"Unexpected exception unbinding session from device",e);
          //proceed anyway, this is a cleanup operation
        }
      }
      // The loop never removes "_devices", so this branch runs here, stopping deviceRemoved
      // observation and dropping the map.
      if (session.hasChild("_devices")) {
        observeDeviceRemoved(session,false);
      }
    }
  }
  
  private static class ObserveDiscoveryTask implements Evaluatable
  {
    public Element eval(Element session, ListElem args) throws core.ObjectStoreException
    {
      // The task number is used as a child name. Observing the first task creates the map and
      // registers the discovery observers.
      String taskNumberString = args.getChild(0).stringValue();
      if (!session.hasChild("_discoveryTasksObserved")) 
      {
        observeDiscoveryTasks(session,true);
      }
      // The map works as a set: only the keys matter, and every value is null.
      session.getChild("_discoveryTasksObserved").addChild(taskNumberString,NullElem.getInstance());
      return NullElem.getInstance();
    }
  }
  
  private static class StopObservingDiscoveryTask implements Evaluatable
  {
    public Element eval(Element session, ListElem args) throws core.ObjectStoreException
    {
      // Expects "_discoveryTasksObserved" to exist. When the last task is removed, observation
      // stops and the map is dropped.
      Element taskIdElem = args.getChild(0);
      String taskNumberString = taskIdElem.stringValue();
      Element discoveryTasks = session.getChild("_discoveryTasksObserved");
      discoveryTasks.removeChild(taskNumberString);
      if (discoveryTasks.getNumChildren() == 0) {
        observeDiscoveryTasks(session,false);
      }
      return NullElem.getInstance();
    }
  }
  
  private static class Observe implements Evaluatable
  {
    public Element eval(Element session, ListElem args) throws core.ObjectStoreException
    {
      // Args are (source, event type, payload). An unknown event type is logged, and the call
      // still returns null.
      String eventTypeString = args.getChild(1).stringValue();
      if (eventTypeString.equals("taskStatus")) {
        processTaskStatus(session,args);
      } else if (eventTypeString.equals("deviceDiscovered")) {
        processDeviceDiscovered(session,args);
      } else if (eventTypeString.equals("deviceRemoved")) {
        processDeviceRemoved(session,args);
      } else {
        log.write("session",Severity.ERROR,"Discovery service observer could not handle event " + eventTypeString + " from " + args.getChild(0));
      }
      return NullElem.getInstance();
    }

    private void processTaskStatus(Element session, ListElem args)
    {
      // The payload is a list with the status first and the task number second. Only "complete" or
      // "stopped" end observation of that task, so a status such as "running" is ignored.
      String taskNumber = args.getChild(2).getChild(1).stringValue();
      String taskStatus = args.getChild(2).getChild(0).stringValue();
      if (taskStatus.equals("complete") || taskStatus.equals("stopped")) {
        Element discoveryTasks = session.getChild("_discoveryTasksObserved");
        if (discoveryTasks.hasChild(taskNumber)) {
          discoveryTasks.removeChild(taskNumber);
          // When the last observed task finishes, discovery observation is stopped altogether.
          if ((discoveryTasks.iterator()).hasNext() == false) {
            observeDiscoveryTasks(session,false);
          }
        }
      }
    }
    
    private void processDeviceDiscovered(Element session, ListElem args)
    {
      // The payload is a map with "taskNumber", "device" and an optional "primaryDevice". Only
      // events from observed tasks count, and only primary devices not already recorded are bound.
      String taskNumber = args.getChild(2).getChild("taskNumber").stringValue();
      if (session.getChild("_discoveryTasksObserved").hasChild(taskNumber)) {
        // The first device to be bound starts deviceRemoved observation and creates "_devices".
        if (session.hasChild("_devices") == false) {
          observeDeviceRemoved(session,true);
        }
        Element sessionDevices = session.getChild("_devices");
        String deviceBaseName = args.getChild(2).getChild("device").stringValue();
        if ((sessionDevices.hasChild(deviceBaseName) == false) && args.getChild(2).hasChild("primaryDevice")) {
          // Recording the device makes later discoveries of the same device skip the bind.
          sessionDevices.addChild(deviceBaseName,NullElem.getInstance());
          ObjectStore.callMethod(deviceBaseName,"bindToSession",new ListElem().add(session.getName()));
        }
      }
    }
    
    private void processDeviceRemoved(Element session, ListElem args)
    {
      // Without "_devices" the session has no deviceRemoved registration, so the event is only
      // logged.
      if (session.hasChild("_devices") == false) {
        String errorMessage = "***INVALID STATE*** Session: " + session.getName() + " received 'DeviceRemoved' when not listening";
        log.write(TRACE_KEY,Severity.ERROR,errorMessage);
      } else {
        Element sessionDevices = session.getChild("_devices");
        // Unlike deviceDiscovered, this payload is the device name itself.
        String deviceName = args.getChild(2).stringValue();
        if (sessionDevices.hasChild(deviceName)) {
          sessionDevices.removeChild(deviceName);
          // Removing the last device ends deviceRemoved observation and drops "_devices".
          if (sessionDevices.iterator().hasNext() == false) {
            observeDeviceRemoved(session,false);
          }
        }
      }
    }

  }
  
  private static void observeDiscoveryTasks(Element session, boolean startObserving)
  {
    // Both branches build the observer path the same way (session name plus "._observe"), so
    // removal names the same observer that was added.
    String sessionNameString = ObjectStore.getName(session);
    // The Discovery service is looked up through serviceManager on every call.
    Element discoveryService = ObjectStore.callMethod("serviceManager","GetService",new ListElem().add("Discovery"));
    if (startObserving) {
      ObjectStore.callMethod(discoveryService,"addObserver",new ListElem().add("deviceDiscovered").add(sessionNameString + "._observe"));
      ObjectStore.callMethod(discoveryService,"addObserver",new ListElem().add("taskStatus").add(sessionNameString + "._observe"));
      // The map is created after the observers are registered and dropped after they are
      // unregistered. Other operations test its presence.
      session.addChild("_discoveryTasksObserved",new MapElem());
    } else {
      ObjectStore.callMethod(discoveryService,"removeObserver",new ListElem().add("taskStatus").add(sessionNameString + "._observe"));
      ObjectStore.callMethod(discoveryService,"removeObserver",new ListElem().add("deviceDiscovered").add(sessionNameString + "._observe"));
      session.removeChild("_discoveryTasksObserved");
    }
  }
  
  private static void observeDeviceRemoved(Element session, boolean startObserving)
  {
    // Works like observeDiscoveryTasks, but for the deviceFactory's deviceRemoved event and the
    // "_devices" map.
    String sessionNameString = ObjectStore.getName(session);
    if (startObserving) {
      ObjectStore.callMethod("deviceFactory","addObserver",new ListElem().add("deviceRemoved").add(sessionNameString + "._observe"));
      session.addChild("_devices",new MapElem());
    } else {
      ObjectStore.callMethod("deviceFactory","removeObserver",new ListElem().add("deviceRemoved").add(sessionNameString + "._observe"));
      session.removeChild("_devices");
    }
  }
  
  public Element eval(Element data, ListElem args) throws ObjectStoreException
  {
    // Arguments are forwarded unchanged. For an unknown operation, the ExceptionElem delegate
    // handles the call.
    return delegate.eval(data, args);
  }
  
  static Class classForName(String className) {
    try {
      // ClassNotFoundException is checked, so it is rethrown as an Error that the static
      // initializer can propagate.
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }    
  }
  // Constructs an operation element.
  public SessionImpl( ListElem data )
  {
    // The first element is the operation name, matched without regard to case; for example,
    // "getSession" becomes "getsession".
    String methodName = data.getChild(0).stringValue().toLowerCase();
    Class sessionImplClass = (Class)availableOps.get(methodName);
    try {
      // An unknown name does not fail construction but produces an ExceptionElem delegate. A
      // failure to instantiate is logged and rethrown as ObjectStoreException.
      this.delegate = ((sessionImplClass != null) ? 
          (Evaluatable)sessionImplClass.newInstance() : 
          new ExceptionElem( new ListElem().add( "Unknown operation: " + methodName) ));
    }
    catch (Exception e) {
      log.write(TRACE_KEY,Severity.ERROR,"Error instantiating: " + methodName, e);
      throw new ObjectStoreException("Exception instantiating the discoveryService");
    } 
  }
}
