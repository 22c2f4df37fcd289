/*
 * Implements CoreService and CoreSession in one object, which the constructor exports over RMI and
 * binds under "CoreService". Every session the client requests is this same instance. Rules and
 * methods are answered from switch statements, mostly with fixed values. The login rules check the
 * public accounts map and remember the current user, while putData stores a value in the data map
 * and then fires any observer registered for the same object and event. Unknown rules and methods,
 * and missing data, throw ObjectStoreException; stop unexports both the object and the registry.
 */
package com.dranotia.clientui.conduit;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.ObjectStoreException;
import core.StringElem;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;

import purple.CoreObject;
import purple.CoreObserver;
import purple.CoreService;
import purple.CoreSession;

/**
 * Stands in for the server (purple.CoreService over RMI on 127.0.0.1) in the client's tests: the
 * rules and methods of the login and the main window over a set of accounts (name -> password);
 * observers are kept so a test can send events.
 */
public class ServerStandIn implements CoreService, CoreSession
{
  /**
   * Maps account names to passwords. Tests fill it before logging in, and SetCurrentUser compares
   * against it.
   */
  public final Map<String, String> accounts = new HashMap<>();
  public String objectModel = "2.7.1";
  /**
   * Keyed by object + "." + event. A second observer for the same key replaces the first, and
   * removeObserver drops the key whatever observer is passed.
   */
  public final Map<String, CoreObserver> observers = new HashMap<>();
  /**
   * Values stored by putData, keyed by the object and the two name parts joined with dots; for
   * example, object "data.user" with parts "A" and "B" gives "data.user.A.B".
   */
  public final Map<String, Element> data = new HashMap<>();
  String _currentUser;
  Registry _registry;
  public final int port;

  /**
   * Every session name yields this object, so session state such as the current user is shared by
   * all callers.
   */
  public CoreSession requestSession(String name) { return this; }

  public Element callRule(String rule, ListElem args)
  {
    switch (rule)
    {
    case "version": return new MapElem().add("objectModel", objectModel).add("granite", "10.1");
    case "GetAccounts": return new StringElem("accounts");
    // Builds the name of a persistent data object from the first argument, so "user" gives
    // "data.user".
    case "GetPersistentData": return new StringElem("data." + args.getChild(0).stringValue());
    case "GetFolders": return new StringElem("rootFolder");
    case "GetCurrentUser":
      // Until a SetCurrentUser succeeds there is no current user, and the rule fails.
      if (_currentUser == null)
        throw new ObjectStoreException("No current user");
      return new StringElem(_currentUser);
    case "SetCurrentUser":
      String name = args.getChild(0).stringValue();
      // For an unknown name accounts.get returns null and equals(null) is false, so an unknown
      // name is refused in the same way as a wrong password.
      if (!args.getChild(1).stringValue().equals(accounts.get(name)))
        throw new ObjectStoreException("Invalid account name or password");
      _currentUser = name;
      return new MapElem().add("state", true);
    }
    // Reached for any rule the switch does not handle.
    throw new ObjectStoreException("No such rule: " + rule);
  }

  public Element callMethod(String object, String method, ListElem args)
  {
    switch (method)
    {
    case "getUsers":
      ListElem users = new ListElem();
      accounts.keySet().forEach(users::add);
      return users;
    case "getAdmin": return new StringElem("admin");
    case "getName": return new StringElem(object);
    case "getGroups": return new ListElem();
    case "getPrivileges":
      MapElem granted = new MapElem();
      // Grants every privilege asked for by mapping each argument name to true.
      for (int i = 0; i < args.getNumChildren(); i++)
        granted.add(args.getChild(i).stringValue(), true);
      return granted;
    case "getDeviceCount": return new StringElem("0");
    case "getData":
      Element value = data.get(object + "." + args.getChild(0).stringValue() + "." + args.getChild(1).stringValue());
      if (value != null)
        return value;
      // A missing value breaks out to the exception below instead of returning null.
      break;
    case "putData":
      // The first two arguments form the event name, so "A" and "B" give "A.B". The value is
      // stored under object.event, and the same key is used to find the observer.
      String event = args.getChild(0).stringValue() + "." + args.getChild(1).stringValue();
      data.put(object + "." + event, args.getChild(2));
      sendEvent(object, event, args.getChild(2));
      return new ListElem();
    }
    // Also reached when getData finds no value.
    throw new ObjectStoreException("No data: " + object + "." + method);
  }

  /**
   * Sends an event to the observer of the object's event, if any, from a thread of its own.
   */
  public void sendEvent(String object, String event, Element value)
  {
    // The observer runs on a new thread, so putData returns without waiting for it; any exception
    // it throws is only printed.
    CoreObserver observer = observers.get(object + "." + event);
    if (observer != null)
      new Thread(() -> {
        try { observer.event(object, event, value); } catch (Exception e) { e.printStackTrace(); }
      }).start();
  }

  public Element getAttribute(String object, String attribute) { throw new ObjectStoreException("No attribute " + attribute); }
  public Element getAttributes(String object, ListElem attributes) { throw new ObjectStoreException("No attributes"); }
  public void setAttribute(String object, String attribute, Element value) {}
  public CoreObject getObject(String path) { return null; }
  public void addObserver(String object, String event, CoreObserver observer) { observers.put(object + "." + event, observer); }
  public void removeObserver(String object, String event, CoreObserver observer) { observers.remove(object + "." + event); }
  public void instantiate(String className, String path, ListElem args) {}
  public void releaseSession() {}

  public void stop() throws Exception
  {
    // Passing force=true unexports even while calls are in progress. The service object goes
    // first, then the registry created by the constructor.
    UnicastRemoteObject.unexportObject(this, true);
    UnicastRemoteObject.unexportObject(_registry, true);
  }

  public ServerStandIn(int port) throws Exception
  {
    this.port = port;
    // createRegistry fails if the port is already taken, so callers pass a free one.
    _registry = LocateRegistry.createRegistry(port);
    // Exporting on port 0 lets RMI choose a port for the object; its stub is bound under
    // "CoreService".
    _registry.rebind("CoreService", UnicastRemoteObject.exportObject(this, 0));
  }
}
