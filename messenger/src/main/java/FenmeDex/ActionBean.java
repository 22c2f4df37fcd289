/*
 * Connects the action wizard pages to the core: each public method turns HttpSession attributes or
 * plain arguments into ListElem and MapElem arguments, calls a named rule or object method on the
 * one CoreSession opened by the constructor, and turns the replies into sorted Hashtable lists,
 * session attributes or result lists. setSessionFromAction copies a stored action into CurAction.*
 * session attributes, and setActionFromSession writes them back step by step. Between the two,
 * addEvents, removeEvents and convertSelectedEvents edit the selected-events array. The three
 * event helpers share a one-entry cache of event info keyed by event type. Many ListElem methods
 * report failure as a list whose first element is a marker key; others print the exception and
 * return a default, or let it propagate.
 */
package FenmeDex;

import core.BooleanElem;
import core.Element;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.ObjectElem;
import core.StringElem;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import purple.CoreServiceFactory;
import purple.CoreSession;

/**
 * This class does all the interaction between the action web client builders
 * and the CoreService objects in the core.
 */
public class ActionBean {
	/**
	 * Single core session opened in the constructor and used by every rule and method call in the
	 * bean, so all calls made through one bean share it.
	 */
	private CoreSession _coreSession;
	/**
	 * Text source: keys built here, such as "wizevents.criteria." followed by a value, are passed
	 * to its getString to fill the "text" entries and the formatted messages.
	 */
	private StringBean _sb;
    /**
     * One-entry cache of the reply to Action.As.GetEventInfo, shared by getEventCriteria,
     * getEventCategories and getEvents. Child 0 holds the criteria rows, and the later children
     * hold the folder rows that getEvents reads.
     */
    private ListElem _leEventInfo = null;
    /**
     * Event type that _leEventInfo was fetched for. A call with a different type refetches, and a
     * call with the same type reuses the cached reply even if the core has changed since.
     */
    private String _leEventType = null;

/**
 * This is the constructor. It creates a session with the CoreService.
 *
 * @throws Exception if there is an error creating the session
 */

    public ActionBean(StringBean sb) throws Exception {
        _sb = sb;
        // The bean cannot do anything without this session, so a failure here propagates out of
        // the constructor instead of being printed the way later calls handle failures.
        _coreSession = CoreServiceFactory.getInstance().getCoreService("localhost").requestSession("");
    }

/**
 * This method reads the list of actions and their status and access to 
 * create the page to manipulate them.
 *
 * @return a list of hashtables containing the name, status, and access
 *   for the actions.
 */

    public List getActions() throws Exception {
        List layout = new LinkedList();
        
        // Two core calls fetch every action name and the names that are currently monitored. An
        // action counts as enabled exactly when its name appears in the second list.
        ListElem leActions 
            = (ListElem)_coreSession.callRule("Action.As.ListActions", new ListElem());

        ListElem leMonitored 
            = (ListElem)_coreSession.callRule("Action.As.ListMonitoredActions", 
                                           new ListElem());

        Enumeration eActions = leActions.getChildren();
        while (eActions.hasMoreElements()) {
            String actionName = ((StringElem)eActions.nextElement()).stringValue();
            
            String status = "main.actionlist.status.disabled";
            // A linear scan for each action, so the work grows with the number of actions times
            // the number of monitored actions. The status stays the disabled key when no name
            // matches.
            Enumeration eMonitored = leMonitored.getChildren();
            while (eMonitored.hasMoreElements()) {
                if (actionName.equals(((StringElem)eMonitored.nextElement()).stringValue())) {
                    status = "main.actionlist.status.enabled";
                    break;
                }
            }

            String access = "";
            // One more core call for each action. Child 2 of the reply is read as a BooleanElem
            // and maps to the public key when true. setSessionFromAction reads the same reply as
            // description, notes and access.
            ListElem leInfo 
                = (ListElem)_coreSession.callRule("Action.As.GetActionInfo", 
                                                  new ListElem().add(actionName));
            // Actions whose info reply is empty are left out of the returned list entirely, rather
            // than shown with a default access.
            if (leInfo.getNumChildren() != 0) {
                access = ((BooleanElem)leInfo.getChild(2)).booleanValue()
                            ? "main.actionlist.access.public" 
                            : "main.actionlist.access.private";

                Hashtable ht = new Hashtable();
                ht.put("name", actionName);
                ht.put("status", status);
                ht.put("access", access);

                layout.add(ht);
            }
        } 

        // ActionComparator decides the final order, so the order of the core's list is not kept.
        Collections.sort(layout, new ActionComparator());

        return layout;
    }

/**
 * This method reads the list of actions and their status to select one action.
 *
 * @return disabled or enabled depending in the status of the action
 */

    public String getActionStatus(String actionName) {
        // Returns the plain words "enabled" or "disabled", not the message keys that getActions
        // uses. Any exception, including a failed core call, is printed and leaves "disabled".
        String status = "disabled";

        try {
            ListElem leMonitored 
                = (ListElem)_coreSession.callRule("Action.As.ListMonitoredActions", 
                                               new ListElem());

            for(Enumeration e = leMonitored.getChildren(); e.hasMoreElements();) {
                if (actionName.equals(((StringElem)e.nextElement()).stringValue())) {
                    status = "enabled";
                    break;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return status;
    }

/**
 * This method gets the source types.
 *
 * @return a list of the available source types.
 */

    public List getSourceTypes() throws Exception {

        List layout = new LinkedList();
        
        ListElem leSourceTypes 
            = (ListElem)_coreSession.callRule("Action.As.GetSourceTypes", new ListElem());

        for (Enumeration e = leSourceTypes.getChildren(); e.hasMoreElements();) {
            String key = ((StringElem)e.nextElement()).stringValue();

            // Each source type string becomes a value/text pair. The text comes from getString
            // with the key "wizevents.eventtypes." plus the value, so value "X" looks up
            // "wizevents.eventtypes.X".
            String text = _sb.getString("wizevents.eventtypes." + key);

            Hashtable ht = new Hashtable();
            ht.put("value", key);
            ht.put("text", text);

            layout.add(ht);
        }

        // ValTextComparator orders the pairs. The same comparator sorts every other value/text
        // list built in this class.
        Collections.sort(layout, new ValTextComparator());

        return layout;
    }

/**
 * This method gets the list of event criteria
 *
 * @return a list of hashtables contaning the value and text for the events 
 * criteria.
 */

    public List getEventCriteria(String eventType) throws Exception {

        List layout = new LinkedList();
        
        // Refetches only when nothing is cached or the type differs from _leEventType. Both fields
        // are written together in all three event helpers, so the cache key matches its data.
        if (_leEventInfo == null || ! eventType.equals(_leEventType)) {
            _leEventInfo
                = (ListElem)_coreSession.callRule("Action.As.GetEventInfo", 
                                                  new ListElem().add(eventType));
            _leEventType = eventType;
        }


        // Only child 0 of the event info is read here. Each of its entries is itself a list whose
        // first string is the criteria value, and the rest of each row is used by
        // getEventCategories.
        for (Enumeration e = ((ListElem)_leEventInfo.getChild(0)).getChildren(); 
                         e.hasMoreElements();) {

            String categoryType = ((StringElem)((ListElem)e.nextElement()).getChild(0)).stringValue();
            String text = _sb.getString("wizevents.criteria." + categoryType);

            Hashtable ht = new Hashtable();
            ht.put("value", categoryType);
            ht.put("text", text);

            layout.add(ht);
        }

        Collections.sort(layout, new ValTextComparator());

        return layout;
    }

/**
 * This method gets the list of event categories.
 *
 * @param category this is the criteria of the event.
 *
 * @return a list of hashtables
 */

    public List getEventCategories(String category) throws Exception {

        List layout = new LinkedList();
        
        // The event type is everything before the first dot, so "A.B" gives event type "A". A
        // category with no dot skips the core entirely and yields an empty list.
        int dot = category.indexOf(".");
        if (dot != -1) {
            String eventType = category.substring(0, dot);

            if (_leEventInfo == null || ! eventType.equals(_leEventType)) {
                _leEventInfo 
                    = (ListElem)_coreSession.callRule("Action.As.GetEventInfo", 
                                                   new ListElem().add(eventType));
                _leEventType = eventType;
            }

            for (Enumeration e = ((ListElem)_leEventInfo.getChild(0)).getChildren(); 
                             e.hasMoreElements();) {

                // The first string of each criteria row is compared with the whole category. Only
                // the first matching row is used, and its remaining strings are the subcategories.
                Enumeration e1 = ((ListElem)e.nextElement()).getChildren();
                if (((StringElem)e1.nextElement()).stringValue().equals(category)) {
                    while (e1.hasMoreElements()) {

                        String eventCategory = ((StringElem)e1.nextElement()).stringValue();
                        // Worked example: category "A.B" with subcategory "C" gives value "A.B.C"
                        // and text key "wizevents.category.A.B.C".
                        String key = category + "." + eventCategory;
                        String text = _sb.getString("wizevents.category." + key);
        
                        Hashtable ht = new Hashtable();
                        ht.put("value", key);
                        ht.put("text", text);

                        layout.add(ht);
                    }

                    // Stops after the matching row, so a later row with the same first string is
                    // never read.
                    break;
                }
            }
        }

        Collections.sort(layout, new ValTextComparator());

        return layout;
    }

/**
 * This method gets the list of event events.
 *
 * @param category this is the criteria of the event.
 *
 * @return a list of hashtables
 */

    public List getEvents(String category) throws Exception {

        List layout = new LinkedList();
        
        // As in getEventCategories, the prefix before the first dot selects which event info to
        // load, and a category without a dot returns an empty list.
        int dot = category.indexOf(".");
        if (dot != -1) {
            String eventType = category.substring(0, dot);

            if (_leEventInfo == null || ! eventType.equals(_leEventType)) {
                _leEventInfo 
                    = (ListElem)_coreSession.callRule("Action.As.GetEventInfo", 
                                                   new ListElem().add(eventType));
                _leEventType = eventType;
            }

            Enumeration e = _leEventInfo.getChildren();

            if (e.hasMoreElements()) {
                // skip the first element; the folder rows follow it
                ListElem le = (ListElem)e.nextElement();
            }

            boolean doingAll = false;
            String allElement = null;
            // A trailing ".All" switches to prefix matching. For "A.B.All", allElement becomes
            // "A.B" and every element whose text before '=' is "A.B" matches; otherwise one exact
            // element is sought.
            dot = category.lastIndexOf(".");
            if (dot != -1) {
                String categoryLast = category.substring(dot + 1);
                if (categoryLast.equals("All")) {
                    doingAll = true;
                    allElement = category.substring(0, dot);
                }
            }

            while (e.hasMoreElements()) {
                ListElem le = (ListElem)e.nextElement();
                Enumeration e1 = le.getChildren();

                // The first string of a row is its folder. A row with no strings adds nothing,
                // because the inner loop never runs.
                String folder = null;

                if (e1.hasMoreElements()) {
                    folder = ((StringElem)e1.nextElement()).stringValue();
                }

                while (e1.hasMoreElements()) {
                    String element = ((StringElem)e1.nextElement()).stringValue();
                    boolean eventFound = false;

                    // In this mode each element must contain '='. The text up to the first '=' is
                    // compared; without an '=', substring throws and the exception reaches the
                    // caller.
                    if (doingAll) {
                        if (element.substring(0, element.indexOf("=")).equals(allElement)) {
                            eventFound = true;
                        }
                    }
                    else {
                        // Exact mode turns every '=' into '.', so element "A.B=C" matches category
                        // "A.B.C".
                        if (element.replace('=', '.').equals(category)) {
                            eventFound = true;
                        }
                    }

                    if (eventFound) {
                        // The event category is the folder text after its first dot. A folder
                        // without a dot adds nothing, and the scan goes on to the row's next
                        // element.
                        dot = folder.indexOf(".");

                        if (dot != -1) {
                            String eventCategory = folder.substring(dot + 1);
                            // Worked example: category "A.B.C" with folder "F.G" gives key
                            // "A.B.C.G", and category "A.B.All" gives "A.B.All.G".
                            // mapEventValueToText then builds the text.
                            String key = category + "." + eventCategory;
                            String text = mapEventValueToText(key);
            
                            Hashtable ht = new Hashtable();
                            ht.put("value", key);
                            ht.put("text", text);

                            layout.add(ht);

                            // At most one entry per folder row: the first matching element ends
                            // the row, even if later elements also match.
                            break;
                        }
                    }
                }

            }
        }

        Collections.sort(layout, new ValTextComparator());

        return layout;
    }

/**
 * This method expands a source data key for the given keyword.
 *
 * @return the expanded key, or an empty string
 */
 
    public String getSourceKey(String srcDataKey, String keyword)  throws Exception {

        String key = "";

        // The key is expanded only when it has at least two dots. "a.b" returns "" without a core
        // call, while "a.b.c" is sent with the keyword to Action.As.ExpandSourceDataKey.
        int first = srcDataKey.indexOf(".");
        if (first != -1) {
            if (srcDataKey.indexOf(".", first + 1) != -1) {
                key = ((StringElem)_coreSession.callRule("Action.As.ExpandSourceDataKey", 
                                                         new ListElem().add(srcDataKey).add(keyword))).stringValue();
            }
        }

        return key;
    }

/**
 * This method gets the available sources of the printers, with their port
 * names tweaked.
 *
 * @param sourceType this is the type of the sources
 * @param userData this is the flag passed on to GetAvailableSourcesEx
 *
 * @return a list of sorted sources
 */
 
    public ListElem getSources ( String sourceType, boolean userData) {

        // Reply shape: on success ["results", ObjectElem of the sorted source maps, an empty
        // list]; on failure ["getAvailableException", message].
        ListElem result = new ListElem();

        try {
            ListElem leSources 
                = (ListElem)_coreSession.callRule("Action.As.GetAvailableSourcesEx", 
                                               new ListElem().add(sourceType).add(userData));
    

            // Never filled in this method, so the third element of a successful reply is always an
            // empty list.
            ListElem invalidSources = new ListElem();
            List printers = new LinkedList();
    
            for(Enumeration e = leSources.getChildren(); e.hasMoreElements();) {
                // Each source map from the core reply is given a "name" child holding the
                // tweakName form. The same map objects are then sorted and returned.
                MapElem sourcePrinter = (MapElem)e.nextElement();
                String name = sourcePrinter.getChild("name").stringValue();
                name = tweakName(name);

                sourcePrinter.addChild("name", new StringElem(name));
                printers.add(sourcePrinter);
            }
    
            result.add(new StringElem("results"));
            // SourceListComparator orders the maps before they are wrapped in an ObjectElem.
            Collections.sort(printers, new SourceListComparator());
            result.add(new ObjectElem(printers));
            result.add(invalidSources);
        }
        catch(Exception e) {
            e.printStackTrace();
            result.add(new StringElem("getAvailableException"));
            result.add(e.getMessage());
    
        } 

        return result;
    }
        
/**
 * This method tweaks the name by substituting port numbers by proper names
 *
 * @return the port name of the printer
 */

    public String tweakName(String sourceName) {
        // Text between a pair of colons is treated as a port name and replaced. Example: "P:X:Q"
        // looks up "wizsources.port.X". A non-empty text T gives "P:TQ", while an empty text drops
        // the whole ":X:" segment and gives "PQ".
        int length = sourceName.length();
        StringBuffer result = new StringBuffer(length);
        result.setLength(0);

        boolean inPort = false;
        // A fresh buffer is created at every opening colon, so text from an earlier port never
        // carries into the next one.
        StringBuffer portBuffer = new StringBuffer(1);

        for (int i = 0; i < length; i++) {
            char ch = sourceName.charAt(i);
            if (ch == ':') {
                if (! inPort) {
                    inPort = true;
                    portBuffer = new StringBuffer(length); 
                }
                else {
                    inPort = false;
                    // The port text is trimmed before the lookup. Names starting with
                    // "integratedPort" skip the lookup, keep an empty replacement and are dropped
                    // together with their colons.
                    String port = portBuffer.toString().trim();
                    String replace = "";
                    if (! port.startsWith("integratedPort")) {
                        replace = _sb.getString("wizsources.port." + port);
                    }
                    if (! replace.equals("")) {
                        result.append(":");
                        result.append(replace);
                    }
                }
            }
            else if (inPort) {
                portBuffer.append(ch);
            }
            else {
                result.append(ch);
            }
        }

        // An opening colon with no closing one is restored as written, so "P:X" comes back as
        // "P:X".
        if (inPort) {
            result.append(":");
            result.append(portBuffer);
        }
        
        return result.toString();
    }

/**
 * This method checks the smtp server settings validity
 *
 * @return the result of the mail server test.
 */

    public String checkMailValidity(HttpSession session,
                                  String mailPage) {
        String result = "";

        MapElem mapParams = new MapElem();
        
        try {
            mapParams.addChild("source", new StringElem(mailPage));

            // When Wizard.function is "modify", the SMTP settings come from the
            // CurAction.smtpemail attributes; otherwise the Global.smtp attributes are used.
            if ("modify".equals((String)session.getAttribute("Wizard.function"))) {
                    mapParams.addChild("server",
                        new StringElem((String)session.getAttribute("CurAction.smtpemail.smtpserver")));
                    mapParams.addChild("from",
                        new StringElem((String)session.getAttribute("CurAction.smtpemail.from")));
                    mapParams.addChild("serverLogin",
                        new StringElem((String)session.getAttribute("CurAction.smtpemail.serverLogin")));
                    mapParams.addChild("serverPwd",
                        new StringElem((String)session.getAttribute("CurAction.smtpemail.serverPwd")));
            }else{
                    mapParams.addChild("server",
                        new StringElem((String)session.getAttribute("Global.smtpServer")));
                    mapParams.addChild("from",
                        new StringElem((String)session.getAttribute("Global.smtpFrom")));
                    mapParams.addChild("serverLogin",
                        new StringElem((String)session.getAttribute("Global.smtpServerLogin")));
                    mapParams.addChild("serverPwd",
                        new StringElem((String)session.getAttribute("Global.smtpServerPwd")));
            }

            // Only the "emailCheck" page adds recipients. Any other page value sends just the
            // server settings, with the page name as "source".
            if ("emailCheck".equals(mailPage)) {
                    mapParams.addChild("to",
                        new StringElem((String)session.getAttribute("CurAction.smtpemail.to")));
                    mapParams.addChild("ccList",
                        new StringElem((String)session.getAttribute("CurAction.smtpemail.cc")));
            }

            // callRule receives the map as the single element of its argument list, and the reply
            // is cast to StringElem.
            ListElem leParams = (new ListElem()).add(mapParams);
            result = ((StringElem)_coreSession.callRule("Action.As.TestServerEmail", leParams)).stringValue();
        }catch(Exception e) {
               // Any exception, whether from a session cast, the core call or a reply that is not
               // a string, collapses into this one key, and nothing is printed.
               result = "mailValidityException";
        }

        return result;
    }

/**
 * This method checks whether there are folders or not
 */

    public boolean checkFolders() {
        boolean isFolder = false;

        try {
            // GetFolders returns the root folder's id, and the root's getFolders method lists its
            // direct children. Any child makes the answer true, and any exception leaves false.
            String rootId = ((StringElem) _coreSession.callRule("GetFolders",
                new ListElem())).stringValue();

            ListElem childFolderIds = (ListElem) _coreSession.callMethod(rootId,
                "getFolders", new ListElem());

            if (childFolderIds.getNumChildren() != 0) {
                isFolder = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isFolder;
    }

/**
 * This method checks whether there are devices or not
 */

    public boolean checkDevices() {
        int deviceCount = 0;

        try {
            String rootId = _coreSession.callRule("GetFolders",
                    new ListElem()).stringValue();

            // The count comes from the root folder's getDeviceCount. A failed call leaves 0, so an
            // error reads as "no devices".
            deviceCount = _coreSession.callMethod(rootId,
                    "getDeviceCount", new ListElem()).intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (deviceCount > 0);
    }

/**
 * This method checks whether there is a folder corresponding to the identifier.
 *
 * @param value the folder is the path of the folder
 * @param folderId this is the folder identifier
 *
 * @return a list of folders
 */

    public MapElem getFolders(String value, String folderId) {
        // The "folders" list is attached first so that addChildren and addFolder can append to it
        // through mapResult. Even after an exception, the caller gets this map with whatever was
        // gathered so far.
        MapElem mapResult = new MapElem();
        ListElem folders = new ListElem();
        mapResult.addChild("folders", folders);

        try {
            String currentUser = null;
            // A failure of GetCurrentUser is swallowed and only leaves out the "currentUser"
            // child; the folder listing still runs.
            try {
                currentUser 
                    = ((StringElem)_coreSession.callRule(
                                        "GetCurrentUser", new ListElem())).stringValue();
            }
            catch (Exception e) { }
            
            if (currentUser != null) {
                mapResult.addChild("currentUser", new StringElem(currentUser));
            }

            StringElem rootId = (StringElem)_coreSession.callRule(
                                                "GetFolders", new ListElem());

            // The root entry carries deviceCount as a string, its id, and a path set to the root's
            // name. Unlike the entries added by addFolder, it has no accessible, varname or
            // refname children.
            MapElem mapRoot = new MapElem();

            int deviceCount 
                = _coreSession.callMethod(
                    rootId.stringValue(), "getDeviceCount", new ListElem()).intValue();

            mapRoot.addChild("deviceCount", new StringElem(String.valueOf(deviceCount)));
            mapRoot.addChild("id", rootId);
            String name = _coreSession.callMethod(
                    rootId.stringValue(), "getName", new ListElem()).stringValue();
            mapRoot.addChild("path", new StringElem(name));

            folders.add(mapRoot);

            // Builds the rest of the list depth first. "menu" is the menu variable for the top
            // level, and the empty parent path makes the root's children use their bare names.
            addChildren(mapResult, rootId.stringValue(), "menu", "", 0);

            if (folders.getNumChildren() == 1) {
                // there's only the root folder - we do not allow this
                ListElem leNothing = new ListElem();
            }
            else if (value != null && folderId != null) {
                MapElem map = (MapElem)_coreSession.callRule("Action.As.FindFolder",
                    new ListElem().add(value).add(folderId));
    
                // A "message" child is a list whose first string is a key and whose next strings
                // fill the placeholders of the matching text pattern. Unknown keys add nothing.
                if (map.hasChild("message")) {
                    ListElem leMessage = (ListElem)map.getChild("message");
                    String key = leMessage.getChild(0).stringValue();
    
                    // A path/id conflict fills three placeholders, deleteAndAddBack fills two and
                    // deleted fills one. Backslashes in each argument are doubled by
                    // escapeBackslashes before formatting.
                    if (key.equals("pathIdConflict")) { 
                        String message 
                            = MessageFormat.format(_sb.getString("wizfolders.pathidconflict"), 
                                escapeBackslashes(leMessage.getChild(1).stringValue()),
                                escapeBackslashes(leMessage.getChild(2).stringValue()),
                                escapeBackslashes(leMessage.getChild(3).stringValue()));

                        mapResult.addChild("message", new StringElem(message));
                    }
                    else if (key.equals("deleteAndAddBack")) {
                        String message 
                            = MessageFormat.format(_sb.getString("wizfolders.deleteandaddback"),
                                escapeBackslashes(leMessage.getChild(1).stringValue()),
                                escapeBackslashes(leMessage.getChild(2).stringValue()));

                        mapResult.addChild("message", new StringElem(message));

                        // Only deleteAndAddBack still selects a folder: the path and id from the
                        // reply are copied along with the message.
                        mapResult.addChild("path", map.getChild("path"));
                        mapResult.addChild("id", map.getChild("id"));
                    }
                    else if (key.equals("deleted")) {
                        String message 
                            = MessageFormat.format(_sb.getString("wizfolders.deleted"),
                                escapeBackslashes(leMessage.getChild(1).stringValue()));

                        mapResult.addChild("message", new StringElem(message));
                    }
                }
                else {
                    // With no message, the found folder's path and id are copied straight into the
                    // result.
                    mapResult.addChild("path", map.getChild("path"));
                    mapResult.addChild("id", map.getChild("id"));
                }
    
                // Every folder entry whose id equals the chosen id is checked. When its accessible
                // flag is false, the selection is withdrawn and only the no-access message is
                // left.
                if (mapResult.hasChild("path") && mapResult.hasChild("id")) {
                    String chosen = ((StringElem)mapResult.getChild("id")).stringValue();
                    ListElem allFolders = (ListElem)mapResult.getChild("folders");
                    for(Enumeration e = allFolders.getChildren(); e.hasMoreElements();) {
                        MapElem mapFolder = (MapElem)e.nextElement();
    
                        String id = ((StringElem)mapFolder.getChild("id")).stringValue();
                        if (id.equals(chosen)) {
    
                            if (! ((BooleanElem)mapFolder.getChild("accessible")).booleanValue()) {
                                String message = MessageFormat.format(_sb.getString("wizfolders.noaccess"), 
                                                        escapeBackslashes(mapResult.getChild("path").stringValue()));

                                mapResult.addChild("message", new StringElem(message));

                                mapResult.removeChild("path");
                                mapResult.removeChild("id");
                            }
                        }
                    }
                }
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return mapResult;
    }

/**
 * This method adds a subfolder to the parent folder.
 *
 * @param mapResult this is the resultant menu
 * @param id the identifier of the folder
 * @param currentName this is the name of the JSP variable where it should read
 *   the current contents of the menu for that level
 * @param newName this is the path of the parent folder
 * @param level this is the depth of the folder in the hierarchy
 */

    public void addChildren(MapElem mapResult, 
                            String id, 
                            String currentName,
                            String newName,
                            int level) {
         
        try {
            // Asks the core for the direct child ids of the given folder. A folder with no
            // children adds nothing, which ends the recursion along that branch.
            ListElem childFolderIds = (ListElem)_coreSession.callMethod(
                                        id, "getFolders", new ListElem());

            if (childFolderIds.getNumChildren() != 0) {
                List sortedChildren = new LinkedList();

                for(Enumeration e = childFolderIds.getChildren(); e.hasMoreElements();) {
                    String childId = ((StringElem)e.nextElement()).stringValue();

                    MapElem mapFolderInfo = new MapElem();
                    // Each child's info map records the parent's menu reference name, its device
                    // count as a string, its name and its full path.
                    mapFolderInfo.addChild("id", new StringElem(childId));
                    mapFolderInfo.addChild("parent", new StringElem(currentName));

                    int deviceCount 
                        = _coreSession.callMethod(
                        childId, "getDeviceCount", new ListElem()).intValue();

                    mapFolderInfo.addChild("deviceCount", new StringElem(String.valueOf(deviceCount)));

                    StringElem name = (StringElem)_coreSession.callMethod(
                                childId, "getName", new ListElem());

                    mapFolderInfo.addChild("name", name);

                    String path;
                    // Paths join names with two backslash characters, so parent "R" and child "A"
                    // give R, two backslashes, then A. Top-level children keep their bare name
                    // because their parent path is empty.
                    if (newName.equals("")) {
                        path = name.stringValue();
                    }
                    else {
                        path = newName + "\\\\" + name.stringValue();
                    }

                    mapFolderInfo.addChild("path", new StringElem(path));

                    // Accessibility defaults to true. It is asked from the current user's
                    // isFolderAccessible only when that user id is present, and a
                    // NoSuchElementException anywhere in this block keeps the default.
                    boolean accessible = true;
                    try {
                        String user = mapResult.getChild("currentUser").stringValue();

                        if (user != null) {
                            ListElem params = new ListElem();
                            params.add(childId);
        
                            accessible = _coreSession.callMethod(
                                        user, "isFolderAccessible", params).booleanValue();
                        }
                    }
                    catch (NoSuchElementException nsee) {
                    }
                    
                    mapFolderInfo.addChild("accessible", new BooleanElem(accessible));

                    sortedChildren.add(mapFolderInfo);
                }

                // Children are sorted with FolderComparator before they are numbered, so the child
                // index in each refname follows the sorted order.
                Collections.sort(sortedChildren, new FolderComparator());

                ListElem folders = (ListElem)mapResult.getChild("folders");

                int childNum = 0;
                // Each child is appended and then fully expanded before its next sibling, so the
                // folders list ends in depth-first pre-order, with the root that getFolders added
                // first.
                for(Iterator i = sortedChildren.iterator(); i.hasNext();) {
                    MapElem mapFolderInfo = (MapElem)i.next();
                    addFolder(mapResult, 
                              mapFolderInfo, 
                              currentName, 
                              level, 
                              childNum++);
                }
            }
        }
        catch (Exception e) {
            // An exception stops the listing below this folder only. Entries already appended
            // stay, and the parent's loop continues with the next sibling.
            e.printStackTrace();
        }
    }
    
/**
 * This method add a folder map with the information to see if there are folders
 * underneath it or not.
 *
 * @param mapResult this is the map that will be returned as a result
 * @param mapFolderInfo this is a map containing folder information
 *   (id, parent, device count, name, path and accessibility)
 * @param currentName this is the name of the folder in the menu
 * @param level this is the level of the folder in the hierarchy
 * @param child this is a counter of menu items per parent
 */

    public void addFolder(MapElem mapResult, 
                          MapElem mapFolderInfo, 
                          String currentName,
                          int level,
                          int child) {

        // Worked example: level 1 and child 2 give the varname "level1child2".
        String varName = "level" + level + "child" + child;

        mapFolderInfo.addChild("varname", new StringElem(varName));

        String name;
        // Level 0 items hang directly off the menu variable, and deeper ones hang off the parent's
        // submenu. Parent "menu" with child 0 gives "menu.items[0]", and its child 1 at level 1
        // gives "menu.items[0].submenu.items[1]".
        if (level == 0) {
            name = currentName + ".items[" + child + "]";
        } 
        else {
            name = currentName + ".submenu.items[" + child + "]";
        }

        mapFolderInfo.addChild("refname", new StringElem(name));

        // The folder is appended before its children are visited, which keeps every parent ahead
        // of its subfolders in the list.
        ListElem folders = (ListElem)mapResult.getChild("folders");
        folders.add(mapFolderInfo);

        // The recursion passes this folder's refname as the next parent name and its path as the
        // next parent path. Depth is limited only by the folder tree itself.
        addChildren(mapResult, 
            ((StringElem)mapFolderInfo.getChild("id")).stringValue(), 
            name, 
            ((StringElem)mapFolderInfo.getChild("path")).stringValue(), 
            level + 1);
    }

    /**
     * Doubles every backslash and copies all other characters unchanged: "a\b" becomes "a\\b", and
     * two backslashes become four. getFolders applies it to each argument it passes to
     * MessageFormat.format.
     */
    private String escapeBackslashes(String source) {
        int length = source.length();
        StringBuffer result = new StringBuffer(length);
        result.setLength(0);

        for (int i = 0; i < length; i++) {
            char ch = source.charAt(i);
            if (ch == '\\') {
                result.append('\\');
                result.append(ch);
            }
            else {
                result.append(ch);
            }
        }

        return result.toString();
    }

/**
 * This method get the list of active keywords.
 *
 * @param source is the source to query about the keywords
 *
 * @return the list of keywords.
 */

    public ListElem getKeywords(String source) throws Exception {

        // Keeps the order of the replies: all action keys, then source keys, then event keys, with
        // nothing sorted or deduplicated.
        ListElem myKeywords = new ListElem();

        // add the action keys
        ListElem leActionKeys 
            = (ListElem)_coreSession.callRule("Action.As.GetActionDataKeys", new ListElem());

        for (Enumeration e = leActionKeys.getChildren(); e.hasMoreElements();) {
            // Every keyword starts with the source and a section name. For source "S", action key
            // "k" gives "S.action.k"; source and event keys get ".source." and ".event." in the
            // same way.
            String key = source + ".action." + ((StringElem)e.nextElement()).stringValue();

            myKeywords.add(new StringElem(key));
        }

        // add the source keys
        ListElem leSourceKeys 
            = (ListElem)_coreSession.callRule("Action.As.GetSourceDataKeys", 
                                            new ListElem().add(source));

        for (Enumeration e = leSourceKeys.getChildren(); e.hasMoreElements();) {
            String key = source + ".source." + ((StringElem)e.nextElement()).stringValue();

            myKeywords.add(new StringElem(key));
        }

        // add the event keys
        ListElem leEventKeys 
            = (ListElem)_coreSession.callRule("Action.As.GetEventDataKeys", 
                                            new ListElem().add(source));

        for (Enumeration e = leEventKeys.getChildren(); e.hasMoreElements();) {
            String key = source + ".event." + ((StringElem)e.nextElement()).stringValue();

            myKeywords.add(new StringElem(key));
        }

        return myKeywords;
    }

/**
 * This method locks the action.
 *
 * @param name is the name of the action
 */

    public ListElem selectAction(String name) {
        // An empty reply is returned as the empty result, and a non-empty reply is returned as the
        // error list. An exception yields ["selectException", message].
        ListElem result = new ListElem();

        try {
            ListElem le = (ListElem)_coreSession.callRule("Action.As.SelectAction", new ListElem().add(name));
            if (le.getNumChildren() != 0) {
                result = le;
            } 
        }
        catch (Exception e) {
            e.printStackTrace();
            result.add("selectException");
            result.add(e.getMessage());
        }

        return result;
    }

/**
 * This method unlocks the action.
 *
 * @param name is the name of the action
 */

    public ListElem releaseAction(String name) {
        // Same result rules as selectAction, with "releaseException" as the marker when the call
        // throws.
        ListElem result = new ListElem();

        try {
            ListElem le = (ListElem)_coreSession.callRule("Action.As.ReleaseAction", new ListElem().add(name));
            if (le.getNumChildren() != 0) {
                result = le;
            } 
        }
        catch (Exception e) {
            e.printStackTrace();
            result.add("releaseException");
            result.add(e.getMessage());
        }

        return result;
    }

/**
 * This method creates the action.
 *
 * @param session this is the session in an http interaction of the client
 *
 * @return the result of the create rule, or the exception details.
 */

    public ListElem createAction(HttpSession session) {
        ListElem result = new ListElem();

        try {
            String name = (String)session.getAttribute("CurAction.desc.name");
            // Access is public only when the attribute equals "public". A missing attribute throws
            // inside the try, and the result becomes ["createException", message]; otherwise the
            // core's reply is returned as is.
            boolean access = ((String) session.getAttribute("CurAction.access")).equals("public");

            result
                = (ListElem)_coreSession.callRule("Action.As.CreateAction", 
                                                new ListElem().add(name).add(new BooleanElem(access)));
        }
        catch (Exception e) {
            e.printStackTrace();
            result.add("createException");
            result.add(e.getMessage());
        }

        return result;
    }

/**
 * This method sets a new action up with the data from the web.
 *
 * @param actionName this is the key to the action
 * @param session this is the http interaction where to read the parameters
 *
 * @return an error list, an empty set if everything went fine.
 */

    public ListElem setActionFromSession(String actionName,
                                       HttpSession session) {
        ListElem result = new ListElem();
        
        // Names the step in progress. It is advanced before each rule call, so an exception
        // reports the failing step as the second element of the error triple.
        String error = "setActionInfo";

        try {
            // Arguments are the name, description, notes and access flag. setSessionFromAction
            // reads the description, notes and flag back as children 0 to 2 of GetActionInfo.
            ListElem leDesc = new ListElem();
            leDesc.add(actionName);
            leDesc.add((String)session.getAttribute("CurAction.desc.desc"));
            leDesc.add((String)session.getAttribute("CurAction.desc.notes"));

            boolean access = ((String)session.getAttribute("CurAction.access")).equals("public");
            leDesc.add(new BooleanElem(access));
            
            ListElem leSetInfoResult 
                = (ListElem)_coreSession.callRule("Action.As.SetActionInfo", leDesc);

            // Each step runs only if the previous rule replied with an empty list. The first
            // non-empty reply becomes the result, and the later steps are skipped.
            if (leSetInfoResult.getNumChildren() == 0) {

                error = "setActionSources";

                ListElem leSources = new ListElem();

                // A missing source selection sends an empty list, so the action is saved with no
                // sources rather than failing.
                String[] selectedSources = (String[])session.getAttribute("CurAction.sources.SelectedSources");
                if (selectedSources != null) {
                    for (int i = 0; i < selectedSources.length; i++) {
                        leSources.add(new StringElem(selectedSources[i]));
                    }
                }

                ListElem lePair = new ListElem();
                lePair.add(actionName);
                lePair.add(leSources);

                ListElem leSetSourcesResult 
                    = (ListElem)_coreSession.callRule("Action.As.SetActionSources", lePair);

                if (leSetSourcesResult.getNumChildren() == 0) {

                    error = "setActionEvents";

                    ListElem leEvents = new ListElem();

                    String eventType = (String)session.getAttribute("CurAction.events.EventType");

                    // The attribute must be present: equals on a null event type throws and ends
                    // the method in the exception branch with step "setActionEvents".
                    if (eventType.equals("PrinterDSA")) {
                        String[] selectedEvents = (String[])session.getAttribute("CurAction.events.SelectedEvents");

                        if (selectedEvents != null) {
                            for (int i = 0; i < selectedEvents.length; i++) {
                                String type = null;
                                String category = null;
                                String[] strs = null;
                                String eventValue = selectedEvents[i];
                                // Wizard values have four dotted parts. Worked example:
                                // "A.B.All.All" sends category "PrinterDSA.ALL.ALL", "A.B.C.All"
                                // sends category "A.B.C", and "A.B.C.G" sends event "A.G".
                                strs = decomposeEvent(eventValue);

                                if (strs[2].equals("All") && strs[3].equals("All")) {
                                    type = "category";
                                    category = "PrinterDSA.ALL.ALL";
                                }
                                else if (strs[3].equals("All")) {
                                    type = "category";
                                    category = strs[0] + "." + strs[1] + "." + strs[2];
                                }
                                else {
                                    type = "event";
                                    category = strs[0] + "." + strs[3];
                                }

                                leEvents.add(new ListElem().add(type).add(category));
                            }
                        }
                    }
                    else {
                        // Other event types send each selected value unchanged as an event.
                        String[] selectedEvents = (String[])session.getAttribute("CurAction.events.SelectedEvents");

                        if (selectedEvents != null) {
                            for (int i = 0; i < selectedEvents.length; i++) {
                                String eventValue = selectedEvents[i];
                                leEvents.add(new ListElem().add("event").add(eventValue));
                            }
                        }
                    }

                    lePair = new ListElem();
                    lePair.add(actionName);
                    lePair.add(leEvents);

                    ListElem leSetEventsResult 
                        = (ListElem)_coreSession.callRule("Action.As.SetActionEvents", lePair);

                    ListElem leEventsResult 
                        = (ListElem)_coreSession.callRule("Action.As.GetActionEvents", 
                                            new ListElem().add(actionName));

                    if (leEventsResult.getNumChildren() != 0) {
                        Enumeration e = leEventsResult.getChildren();
                        String[] selectedKeys = new String[leEventsResult.getNumChildren()];
                        StringBuffer sb = null;
                        int counter = 0;

                        while (e.hasMoreElements()) {
                            ListElem lePair1 = (ListElem)e.nextElement();

                            String event1 = ((StringElem)lePair1.getChild(0)).stringValue();
                            String event2 = ((StringElem)lePair1.getChild(1)).stringValue();
                        }

                    }

                    // The reply of SetActionEvents decides whether the command step runs; a
                    // non-empty reply is returned as the result.
                    ListElem leCheckSourcesResult = leSetEventsResult;
                    if (leCheckSourcesResult.getNumChildren() == 0) {

                        error = "setActionCommand";

                        MapElem mapCommandInfo = new MapElem();
                        mapCommandInfo.addChild("actionName", new StringElem(actionName));

                        // Each wizard command type maps to one core type name, the reverse of the
                        // mapping in setSessionFromAction. An unknown type sends a map holding
                        // only the action name.
                        String cmdType = (String)session.getAttribute("CurAction.cmdtype");
                        if (cmdType.equals("wizcmdtype.command.execonserver")) {
                            String cmdPath = (String)session.getAttribute("CurAction.CmdLine.Path");
                            String cmdParameters = (String)session.getAttribute("CurAction.CmdLine.Parameters");

                            mapCommandInfo.addChild("type", new StringElem("CmdNative"));
                            mapCommandInfo.addChild("path", new StringElem(cmdPath));
                            mapCommandInfo.addChild("parameters", new StringElem(cmdParameters));
                        }
                        else if (cmdType.equals("wizcmdtype.command.smtpemail")) {
                            mapCommandInfo.addChild("type", new StringElem("CmdEmailSmtp"));
                            mapCommandInfo.addChild("server", 
                                new StringElem((String)session.getAttribute("CurAction.smtpemail.smtpserver")));
                            mapCommandInfo.addChild("from", 
                                new StringElem((String)session.getAttribute("CurAction.smtpemail.from")));
                            mapCommandInfo.addChild("serverLogin", 
                                new StringElem((String)session.getAttribute("CurAction.smtpemail.serverLogin")));
                            mapCommandInfo.addChild("serverPwd",
                                new StringElem((String)session.getAttribute("CurAction.smtpemail.serverPwd")));
                            mapCommandInfo.addChild("to", 
                                new StringElem((String)session.getAttribute("CurAction.smtpemail.to")));
                            mapCommandInfo.addChild("ccList", 
                                new StringElem((String)session.getAttribute("CurAction.smtpemail.cc")));
                            mapCommandInfo.addChild("subject", 
                                new StringElem((String)session.getAttribute("CurAction.smtpemail.subject")));
                            mapCommandInfo.addChild("body", 
                                new StringElem((String)session.getAttribute("CurAction.smtpemail.body")));
                            mapCommandInfo.addChild("translateBody", 
                                new StringElem((String)session.getAttribute("CurAction.smtpemail.translationCheck")));
                            // The locale is passed through as an ObjectElem; it is the one command
                            // field not taken from a CurAction string attribute.
                            mapCommandInfo.addChild("localeObject", 
                                new ObjectElem((Locale)session.getAttribute("localeAsObject")));
                        }
                        else if (cmdType.equals("wizcmdtype.command.rexec")) {
                            mapCommandInfo.addChild("type", new StringElem("CmdRexec"));
                            mapCommandInfo.addChild("hostname", 
                                new StringElem((String)session.getAttribute("CurAction.Rexec.Hostname")));

                            mapCommandInfo.addChild("username", 
                                new StringElem((String)session.getAttribute("CurAction.Rexec.Username")));

                            mapCommandInfo.addChild("password", 
                                new StringElem((String)session.getAttribute("CurAction.Rexec.Password")));

                            mapCommandInfo.addChild("path", 
                                new StringElem((String)session.getAttribute("CurAction.Rexec.Path")));

                            mapCommandInfo.addChild("parameters", 
                                new StringElem((String)session.getAttribute("CurAction.Rexec.Parameters")));
                        }
                        else if (cmdType.equals("wizcmdtype.command.tivoli")) {
                            mapCommandInfo.addChild("type", new StringElem("CmdTivoli"));
                            mapCommandInfo.addChild("serverLocation", 
                                new StringElem((String)session.getAttribute("CurAction.tivoli.tivoliserver")));

                            mapCommandInfo.addChild("serverPort", 
                                new StringElem((String)session.getAttribute("CurAction.tivoli.port")));

                            mapCommandInfo.addChild("buffEvtPath", 
                                new StringElem((String)session.getAttribute("CurAction.tivoli.path")));
                        }

                        ListElem leCommand = (new ListElem()).add(mapCommandInfo);
                        ListElem leSetCommandResult 
                            = (ListElem)_coreSession.callRule("Action.As.SetActionCommand", leCommand);

                        if (leSetCommandResult.getNumChildren() == 0) {
                            error = "setActionInputFilter";

                            String script = "";
                            MapElem mapFilterInfo = new MapElem();
                            mapFilterInfo.addChild("actionName", new StringElem(actionName));

                            // The filter map stores the raw delay text and units next to the
                            // script, and setSessionFromAction restores the wizard fields from
                            // them.
                            String filterType = (String)session.getAttribute("CurAction.filtertype.ftype");
                            mapFilterInfo.addChild("type", new StringElem(filterType));

                            if (filterType.equals("wizfiltertype.radio.active")) {
                                String delayValueText = (String)session.getAttribute("CurAction.filtertype.active.delayvalue");
                                mapFilterInfo.addChild("delayvalue", new StringElem(delayValueText));
                                String delayUnits = (String)session.getAttribute("CurAction.filtertype.active.delayunits");
                                mapFilterInfo.addChild("delayunits", new StringElem(delayUnits));
                                // A delay of "0" produces no wait block and no braces. Any other
                                // value must parse as an int, or the step fails with a
                                // NumberFormatException that is caught below.
                                if (! delayValueText.equals("0")) {
                                    int delayValue = new Integer(delayValueText).intValue();
                                    // Units convert to seconds: 5 minutes gives 300 and 2 hours
                                    // gives 7200, and an unrecognised unit keeps the number as
                                    // seconds. A day count above 24855 overflows int, because
                                    // 24856 times 86400 exceeds 2147483647.
                                    if (delayUnits.equals("wizfiltertype.radio.active.delay.units.minutes")) {
                                        delayValue *= 60;
                                    }
                                    else if (delayUnits.equals("wizfiltertype.radio.active.delay.units.hours")) {
                                        delayValue *= 60 * 60;
                                    }
                                    else if (delayUnits.equals("wizfiltertype.radio.active.delay.units.days")) {
                                        delayValue *= 60 * 60 * 24;
                                    }
                                    String delaySeconds = new Integer(delayValue).toString();

                                    // Worked example: 5 minutes yields an opening brace, then
                                    // WaitUntil(TimeIsAfter(300)), then the state test and the
                                    // Distribute lines, then the closing brace appended after
                                    // them.
                                    script = "{ \n" + 
                                             "   WaitUntil(TimeIsAfter(" + delaySeconds + ")) \n";
                                }

                                script += "   IfThen(EventDataIs(\"state\",\"ACTIVE\")) \n" +
                                          "   Distribute \n";

                                if (! delayValueText.equals("0")) {
                                    script += "}";
                                }
                            }
                            else if (filterType.equals("wizfafiltertype.radio.simple")) {
                                // The simple filter type uses the "wizfafiltertype" unit keys, not
                                // the "wizfiltertype" keys of the active type, so the two branches
                                // are not interchangeable.
                                String delayValueText = (String)session.getAttribute("CurAction.filtertype.simple.delayvalue");
                                mapFilterInfo.addChild("delayvalue", new StringElem(delayValueText));
                                String delayUnits = (String)session.getAttribute("CurAction.filtertype.simple.delayunits");
                                mapFilterInfo.addChild("delayunits", new StringElem(delayUnits));
                                if (! delayValueText.equals("0")) {
                                    int delayValue = new Integer(delayValueText).intValue();
                                    if (delayUnits.equals("wizfafiltertype.delay.units.minutes")) {
                                        delayValue *= 60;
                                    }
                                    else if (delayUnits.equals("wizfafiltertype.delay.units.hours")) {
                                        delayValue *= 60 * 60;
                                    }
                                    else if (delayUnits.equals("wizfafiltertype.delay.units.days")) {
                                        delayValue *= 60 * 60 * 24;
                                    }
                                    String delaySeconds = new Integer(delayValue).toString();

                                    script = "{ \n" + 
                                             "   WaitUntil(TimeIsAfter(" + delaySeconds + ")) \n";
                                }

                                // Only presence counts: any non-null attribute marks that event as
                                // chosen, and the map stores "true" or "false" for it.
                                String added = (String)session.getAttribute("CurAction.filtertype.simple.added");
                                String removed = (String)session.getAttribute("CurAction.filtertype.simple.removed");

                                if (added != null && removed != null) {
                                    mapFilterInfo.addChild("added", new StringElem("true"));
                                    mapFilterInfo.addChild("removed", new StringElem("true"));
                                    script += "   Distribute \n";
                                }

                                if (added != null) {
                                    mapFilterInfo.addChild("added", new StringElem("true"));
                                    script += "   IfThen(EventDataIs(\"name\",\"DeviceAdded\")) \n" + 
                                              "   Distribute \n";
                                }
                                else {
                                    mapFilterInfo.addChild("added", new StringElem("false"));
                                }

                                if (removed != null) {
                                    mapFilterInfo.addChild("removed", new StringElem("true"));
                                    script += "   IfThen(EventDataIs(\"name\",\"DeviceRemoved\")) \n" + 
                                              "   Distribute \n";
                                }
                                else {
                                    mapFilterInfo.addChild("removed", new StringElem("false"));
                                }

                                if (! delayValueText.equals("0")) {
                                    script += "}";
                                }
                            }
                            else if (filterType.equals("wizfiltertype.radio.activeorclear")) {
                                // An active-or-clear filter has no wait and no test; its script is
                                // just Distribute.
                                script = "Distribute";
                            }
                            else if (filterType.equals("wizfiltertype.radio.custom") ||
                                     filterType.equals("wizfafiltertype.radio.custom")) {
                                script = (String)session.getAttribute("CurAction.filter.script");
                            }

                            // An unknown filter type or an empty custom script leaves the script
                            // empty. No filter rule is then called, and the step counts as
                            // successful.
                            if (script != null && ! script.equals("")) {
                                mapFilterInfo.addChild("script", new StringElem(script));
                                ListElem leSetFilterResult 
                                    = (ListElem)_coreSession.callRule("Action.As.SetActionInputFilter", 
                                                new ListElem().add(mapFilterInfo));

                                if (leSetFilterResult.getNumChildren() != 0) {
                                    result = leSetFilterResult;
                                } 
                            }
                        }
                        else {
                            result = leSetCommandResult;
                        }
                    }
                    else {
                        result = leCheckSourcesResult;
                    }
                }
                else {
                    result = leSetSourcesResult;
                }
            }
            else {
                result = leSetInfoResult;
            }
        }
        catch (Exception e) {
            // Error triple: the marker, the step held in error, and the exception message. Steps
            // that already succeeded are not undone.
            e.printStackTrace();
            result.add("setActionFromSessionException");
            result.add(error);
            result.add(e.getMessage());
        }

        return result;
    }

/**
 * This method enables a list of actions.
 *
 * @param session the session has the list of action names that needs to be enabled
 *
 * @return the result list of the enabling.
 */

    public ListElem enableActions(HttpSession session) {
        ListElem result = new ListElem();

        // No selection returns an empty list without calling the core. Otherwise the names are
        // copied in order into a ListElem for the overload below.
        String[] actionNames = (String[])session.getAttribute("Main.actions.selected");

        if (actionNames != null) {
            ListElem le = new ListElem();
    
            for (int i = 0; i < actionNames.length; i++) {
                le.add(actionNames[i]);
            }

            result = enableActions(le);
        }

        return result;
    }

/**
 * This method enables a list of actions.
 *
 * @param actionNames are the names of the actions that need to be enabled
 *
 * @return "results" followed by the errors of the core, or the exception details.
 */

    public ListElem enableActions(ListElem actionNames) {
        ListElem result = new ListElem();
        ListElem errors;

        try { 
            errors 
                = (ListElem)_coreSession.callRule("Action.As.StartMonitoring", actionNames); 

             // The reply is wrapped as ["results", errors] even when errors is empty. A failure
             // gives ["enableException", message] without printing the stack trace.
             result.add("results");   
             result.add(errors);  
        }
        catch (Exception e) { 
            errors = new ListElem();  
            result.add("enableException");
            result.add(e.getMessage());
        }  

        return result;
    }

/**
 * This method disables a list of actions.
 *
 * @param session the session has the list of action names that need to be disabled
 *
 * @return an error list, an empty set if everything went fine.
 */

    public ListElem disableActions(HttpSession session) {
        ListElem result = new ListElem();

        // Mirrors enableActions(HttpSession): a null selection yields an empty list and no core
        // call.
        String[] actionNames = (String[])session.getAttribute("Main.actions.selected");

        if (actionNames != null) {
            ListElem le = new ListElem();
    
            for (int i = 0; i < actionNames.length; i++) {
                le.add(actionNames[i]);
            }

            result = disableActions(le);
        }

        return result;
    }

/**
 * This method disables a list of actions.
 *
 * @param actionNames are the names of the actions that need to be disabled
 *
 * @return an error list, an empty set if everything went fine.
 */

    public ListElem disableActions(ListElem actionNames) {
        ListElem result = new ListElem();
        ListElem errors;

        try {
            errors 
                = (ListElem)_coreSession.callRule("Action.As.StopMonitoring", actionNames);
            // the core answers a pair (name, errors) for every action: keep those with errors
            for (Enumeration e = errors.getChildren(); e.hasMoreElements();) {
                ListElem pair = (ListElem)e.nextElement();
                // Only pairs whose second element has children are kept, so an empty result means
                // every action was stopped without errors. Unlike enableActions, there is no
                // "results" header.
                if (((ListElem)pair.getChild(1)).getNumChildren() != 0)
                    result.add(pair);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            result.add("disableException");
            result.add(e.getMessage());
        }

        return result;
    }

/**
 * This method deletes a list of actions.
 *
 * @param session the session has the list of action names that need to be deleted
 *
 * @return a list of action names paired with their error lists.
 */

    public ListElem deleteActions(HttpSession session) {
        ListElem result = new ListElem();

        String[] actionNames = (String[])session.getAttribute("Main.actions.selected");

        if (actionNames != null) {
            for (int i = 0; i < actionNames.length; i++) {
                String actionName = actionNames[i];
                ListElem le = new ListElem();

                // Every selected name gets a [name, errors] pair in the order of the selection
                // array, including successes with an empty error list.
                ListElem leError = deleteAction(actionName);

                le.add(actionName);
                le.add(leError);

                result.add(le);
            }
        }      
        
        return result;
    }

/**
 * This method deletes an action.
 *
 * @param actionName is the action that needs to be deleted
 *
 * @return an error list, an empty set if everything went fine.
 */

    public ListElem deleteAction(String actionName) {
        ListElem result = new ListElem();

        // The lock is taken first. A non-empty select reply becomes the result, and no delete is
        // attempted.
        ListElem leSelect = selectAction(actionName);

        if (leSelect.getNumChildren() == 0) {
            try {
                ListElem errors 
                    = (ListElem)_coreSession.callRule("Action.As.DeleteAction", new ListElem().add(actionName));

                if (errors.getNumChildren() != 0) {
                    result = errors;
                } 
            }
            catch (Exception e) {
                e.printStackTrace();
                result.add("deleteException");
                result.add(e.getMessage());
            }
        }
        else {
            result = leSelect;
        }

        // Release runs after both a failed select and a failed delete. After a successful delete
        // no release is attempted, and the release reply is not checked.
        if (result.getNumChildren() != 0) {
            // release the lock taken by selectAction
            ListElem leRelease = releaseAction(actionName);
        }

        return result;
    }

/**
 * This method loads a session for an action.
 *
 * @param session this is the session in which the user is interacting
 * @param actionName this is the name of the action to retrieve
 *
 * @return an error list, an empty set if everything went fine.
 */

    public ListElem setSessionFromAction(HttpSession session, String actionName) {

        ListElem result = new ListElem();

        // As in setActionFromSession, error tracks the step for the exception triple. Here the
        // steps run in the order info, events, sources, command, filter.
        String error = "getActionInfo";

        try {
            ListElem leInfo 
                = (ListElem)_coreSession.callRule("Action.As.GetActionInfo", new ListElem().add(actionName));

            // An empty info reply means the action does not exist: the result is just
            // ["noSuchAction"], and no attribute is written.
            if (leInfo.getNumChildren() != 0) {
                String desc = ((StringElem)leInfo.getChild(0)).stringValue();
                String notes = ((StringElem)leInfo.getChild(1)).stringValue();
                boolean access = ((BooleanElem)leInfo.getChild(2)).booleanValue();

                session.setAttribute("CurAction.desc.name", actionName);
                session.setAttribute("CurAction.desc.desc", desc);
                session.setAttribute("CurAction.desc.notes", notes);
                session.setAttribute("CurAction.access", access ? "public" : "private");

                error = "getActionEvents";

                ListElem leEvents 
                    = (ListElem)_coreSession.callRule("Action.As.GetActionEvents", new ListElem().add(actionName));

                // Each event pair is turned back into the four-part wizard value that
                // setActionFromSession decomposes, and the values are collected into
                // SelectedEvents.
                if (leEvents.getNumChildren() != 0) {
                    Enumeration e = leEvents.getChildren();
                    String[] selectedKeys = new String[leEvents.getNumChildren()];
                    int counter = 0;
                    String key = null;

                    while (e.hasMoreElements()) {
                        ListElem lePair = (ListElem)e.nextElement();

                        String type = ((StringElem)lePair.getChild(0)).stringValue();
                        String description = ((StringElem)lePair.getChild(1)).stringValue();

                        if (type.equals("category")) {
                            String[] strs = null;
                            strs = decomposeCategory(description);

                            // Worked example: category "X.ALL.ALL" becomes the first criteria
                            // value of event type X, in ValTextComparator order, followed by
                            // ".All.All". Any other category "A.B.C" becomes "A.B.C.All".
                            if (strs[1].equals("ALL") && strs[2].equals("ALL")) {
                                Iterator it = getEventCriteria(strs[0]).iterator();
                                String description1 = null;
                                while (it.hasNext()) {
                                    description1 = (String)((Hashtable)it.next()).get("value");

                                    break;
                                }

                                key = description1 + "." + "All" + "." + "All";
                            }
                            else {
                                key = description + ".All";
                            }
                        }
                        else {
                            int indx = description.indexOf(".");
                            if (indx != -1) {
                                String eventType = description.substring(0, indx);
                                String event = description.substring(indx + 1);

                                // A PrinterDSA event such as "PrinterDSA.G" is matched by scanning
                                // the events listed for the first criteria value plus ".All". The
                                // first value whose fourth part is "G" becomes the key.
                                if (eventType.equals("PrinterDSA")) {
                                    Iterator it = getEventCriteria(eventType).iterator();
                                    if (it.hasNext()) {
                                        String description1 = (String)((Hashtable)it.next()).get("value");

                                        it = getEvents(description1 + ".All").iterator();

                                        while (it.hasNext()) {
                                            description1 = (String)((Hashtable)it.next()).get("value");
                                            String[] eventStrs = decomposeEvent(description1);

                                            if (eventStrs[3].equals(event)) {
                                                key = description1;
                                                break;
                                            }
                                        }
                                    }
                                }
                                else {
                                    // Other event types keep the stored text as the key. The
                                    // folder path and id are read from the text after its first 20
                                    // characters, and a missing marker makes substring throw.
                                    key = description;
                                    String description1 = description.substring(20);

                                    // the folder path and the folder id are
                                    // separated by the marker 0x11
                                    int indxFolderId = description1.indexOf(((char) 0x11));
                                    String folderPath = description1.substring(0, indxFolderId);
                                    String folderId = description1.substring(indxFolderId + 1);
                                    session.setAttribute("CurAction.events.FolderPath", folderPath);
                                    session.setAttribute("CurAction.events.FolderId", folderId);
                                }
                            }
                        }

                        if (key != null) {
                            selectedKeys[counter] = key;
                            counter++;
                        }
                    }

                    // The event type attribute is the part before the first dot of the last key
                    // produced. With no key at all this throws, and the method reports the
                    // getActionEvents step.
                    session.setAttribute("CurAction.events.EventType", key.substring(0, key.indexOf(".")));
                    session.setAttribute("CurAction.events.SelectedEvents", selectedKeys);
                }
                else {
                    // An action without events falls back to the PrinterDSA type and clears any
                    // earlier selection from the session.
                    session.setAttribute("CurAction.events.EventType", "PrinterDSA");

                    session.removeAttribute("CurAction.events.SelectedEvents");
                }

                error = "getActionSources";

                ListElem leSource 
                    = (ListElem)_coreSession.callRule("Action.As.GetActionSources", new ListElem().add(actionName));

                int numSources = leSource.getNumChildren();

                // Only the first source decides the radio choice: the two ".ALL" sources mean all,
                // the two folder prefixes mean folder, and anything else means an explicit
                // selection.
                if (numSources != 0) {
                    String source = ((StringElem)leSource.getChild(0)).stringValue();

                    if (source.equals("PrinterDSA.ALL")) {
                        session.setAttribute("CurAction.sources.radio", "all");
                    }
                    else if (source.equals("FolderAlerts.ALL")) {
                        session.setAttribute("CurAction.sources.radio", "all");
                    }
                    else if (source.startsWith("PrinterDSA.Folder")) {
                        session.setAttribute("CurAction.sources.radio", "folder");

                        // Here the folder description starts after the first 18 characters,
                        // compared with 20 for the FolderAlerts form below. Both forms need the
                        // marker, or substring throws.
                        String description1 = source.substring(18);

                        // the folder path and the folder id are
                        // separated by the marker 0x11
                        int indxFolderId = description1.indexOf(((char) 0x11));
                        String folderPath = description1.substring(0, indxFolderId);
                        String folderId = description1.substring(indxFolderId + 1);
                        session.setAttribute("CurAction.sources.FolderPath", folderPath);
                        session.setAttribute("CurAction.sources.FolderId", folderId);
                    }
                    else if (source.startsWith("FolderAlerts.Folder")) {
                        session.setAttribute("CurAction.sources.radio", "folder");

                        String description1 = source.substring(20);

                        // the folder path and the folder id are
                        // separated by the marker 0x11
                        int indxFolderId = description1.indexOf(((char) 0x11));
                        String folderPath = description1.substring(0, indxFolderId);
                        String folderId = description1.substring(indxFolderId + 1);
                        session.setAttribute("CurAction.sources.FolderPath", folderPath);
                        session.setAttribute("CurAction.sources.FolderId", folderId);
                    }
                    else {
                        session.setAttribute("CurAction.sources.radio", "selected");
                    }

                    // All source strings, including the first one, are stored in reply order as
                    // the selection array.
                    String[] selectedSources = new String[numSources];

                    int counter = 0;
                    Enumeration e = leSource.getChildren();
                    while (e.hasMoreElements()) {
                        String source1 = ((StringElem)e.nextElement()).stringValue();

                        selectedSources[counter] = source1;
                        counter++;
                    }

                    session.setAttribute("CurAction.sources.SelectedSources", selectedSources);

                    error = "getActionCommand";

                    MapElem mapCommand 
                        = (MapElem)_coreSession.callRule("Action.As.GetActionCommand", 
                                                new ListElem().add(actionName));

                    // Sources, command and filter are all required. No sources, or an empty
                    // command or filter reply, leaves ["noSuchAction"] even though earlier
                    // attributes were already written.
                    if (mapCommand.getNumChildren() != 0) {
                        String cmdType;
                        cmdType = ((StringElem)mapCommand.getChild("type")).stringValue();

                        if (cmdType.equals("CmdNative")) {
                            session.setAttribute("CurAction.cmdtype", "wizcmdtype.command.execonserver");
                            session.setAttribute("CurAction.CmdLine.Path",
                                ((StringElem)mapCommand.getChild("path")).stringValue());
                            session.setAttribute("CurAction.CmdLine.Parameters",
                                ((StringElem)mapCommand.getChild("parameters")).stringValue());
                        }
                        else if (cmdType.equals("CmdEmailSmtp")) {
                            session.setAttribute("CurAction.cmdtype", "wizcmdtype.command.smtpemail");
                            session.setAttribute("CurAction.smtpemail.smtpserver",
                                ((StringElem)mapCommand.getChild("server")).stringValue());
                            session.setAttribute("CurAction.smtpemail.from",
                                ((StringElem)mapCommand.getChild("from")).stringValue());

                            // Optional SMTP fields fall back to empty strings when the stored
                            // command lacks them, so those wizard fields do not keep an earlier
                            // value. Server, from, to and body must be present.
                            if (mapCommand.hasChild("serverLogin")) {
                                session.setAttribute("CurAction.smtpemail.serverLogin", 
                                ((StringElem)mapCommand.getChild("serverLogin")).stringValue());
                            }else{
                                session.setAttribute("CurAction.smtpemail.serverLogin", "");
                            }
                            if (mapCommand.hasChild("serverPwd")) {
                                session.setAttribute("CurAction.smtpemail.serverPwd", 
                                ((StringElem)mapCommand.getChild("serverPwd")).stringValue());
                            }else{
                                session.setAttribute("CurAction.smtpemail.serverPwd", "");
                            }
                            session.setAttribute("CurAction.smtpemail.to",
                                ((StringElem)mapCommand.getChild("to")).stringValue());
                            if (mapCommand.hasChild("ccList")) {
                                session.setAttribute("CurAction.smtpemail.cc", 
                                ((StringElem)mapCommand.getChild("ccList")).stringValue());
                            }else{
                                session.setAttribute("CurAction.smtpemail.cc", "");
                            }
                            if (mapCommand.hasChild("subject")) {
                                session.setAttribute("CurAction.smtpemail.subject", 
                                ((StringElem)mapCommand.getChild("subject")).stringValue());
                            }else{
                                session.setAttribute("CurAction.smtpemail.subject", "");
                            }
                            session.setAttribute("CurAction.smtpemail.body",
                                ((StringElem)mapCommand.getChild("body")).stringValue());
                            if (mapCommand.hasChild("translateBody")) {
                                session.setAttribute("CurAction.smtpemail.translationCheck", 
                                ((StringElem)mapCommand.getChild("translateBody")).stringValue());
                            }else{
                                session.setAttribute("CurAction.smtpemail.translationCheck", "");
                            }
                        }
                        else if (cmdType.equals("CmdRexec")) {
                            session.setAttribute("CurAction.cmdtype", "wizcmdtype.command.rexec");
                            session.setAttribute("CurAction.Rexec.Hostname",
                                ((StringElem)mapCommand.getChild("hostname")).stringValue());
                            session.setAttribute("CurAction.Rexec.Username",
                                ((StringElem)mapCommand.getChild("username")).stringValue());
                            session.setAttribute("CurAction.Rexec.Password",
                                ((StringElem)mapCommand.getChild("password")).stringValue());
                            session.setAttribute("CurAction.Rexec.Path",
                                ((StringElem)mapCommand.getChild("path")).stringValue());
                            session.setAttribute("CurAction.Rexec.Parameters",
                                ((StringElem)mapCommand.getChild("parameters")).stringValue());
                        }
                        else if (cmdType.equals("CmdTivoli")) {
                            session.setAttribute("CurAction.cmdtype", "wizcmdtype.command.tivoli");
                            session.setAttribute("CurAction.tivoli.tivoliserver",
                                ((StringElem)mapCommand.getChild("serverLocation")).stringValue());
                            session.setAttribute("CurAction.tivoli.port",
                                ((StringElem)mapCommand.getChild("serverPort")).stringValue());
                            session.setAttribute("CurAction.tivoli.path",
                                ((StringElem)mapCommand.getChild("buffEvtPath")).stringValue());
                        }

                        error = "getActionInputFilter";

                        MapElem mapFilter 
                            = (MapElem)_coreSession.callRule("Action.As.GetActionInputFilter", 
                                                new ListElem().add(actionName));

                        // The filter type is stored as is, and only the fields its branch knows
                        // are restored. The delay comes back as text, and the script is not
                        // rebuilt.
                        if (mapFilter.getNumChildren() != 0) {
                            String type = ((StringElem)mapFilter.getChild("type")).stringValue();

                            session.setAttribute("CurAction.filtertype.ftype", type);

                            if (type.equals("wizfiltertype.radio.active")) {
                                session.setAttribute("CurAction.filtertype.active.delayvalue",
                                    ((StringElem)mapFilter.getChild("delayvalue")).stringValue());
                                session.setAttribute("CurAction.filtertype.active.delayunits",
                                    ((StringElem)mapFilter.getChild("delayunits")).stringValue());
                            }
                            else if (type.equals("wizfafiltertype.radio.simple")) {
                                session.setAttribute("CurAction.filtertype.simple.delayvalue",
                                    ((StringElem)mapFilter.getChild("delayvalue")).stringValue());
                                session.setAttribute("CurAction.filtertype.simple.delayunits",
                                    ((StringElem)mapFilter.getChild("delayunits")).stringValue());

                                // Any non-empty value other than "false" sets the attribute to
                                // "true", "false" removes it, and "" leaves whatever the session
                                // already held.
                                if (mapFilter.hasChild("added")) {
                                    String added = ((StringElem)mapFilter.getChild("added")).stringValue();
                                    if (! added.equals("") && ! added.equals("false")) {
                                        session.setAttribute("CurAction.filtertype.simple.added", "true");
                                    }
                                    if (added.equals("false")) {
                                        session.removeAttribute("CurAction.filtertype.simple.added");
                                    }
                                }

                                if (mapFilter.hasChild("removed")) {
                                    String removed = ((StringElem)mapFilter.getChild("removed")).stringValue();
                                    if (! removed.equals("") && ! removed.equals("false")) {
                                        session.setAttribute("CurAction.filtertype.simple.removed", "true");
                                    }
                                    if (removed.equals("false")) {
                                        session.removeAttribute("CurAction.filtertype.simple.removed");
                                    }
                                }
                            }
                            else if (type.equals("wizfiltertype.radio.custom") ||
                                     type.equals("wizfafiltertype.radio.custom")) {
                                session.setAttribute("CurAction.filter.script",
                                    ((StringElem)mapFilter.getChild("script")).stringValue());
                            }
                        }
                        else {
                            result.add("noSuchAction");
                        }
                    }
                    else {
                        result.add("noSuchAction");
                    }
                }
                else {
                    result.add("noSuchAction");
                }
            }
            else {
                result.add("noSuchAction");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            result.add("setSessionFromActionException");
            result.add(error);
            result.add(e.getMessage());
        }

        return result;
    }

/**
 * This sets the given value as source data for each of the given entries.
 *
 * @param sources this is the list of entries to set
 * @param keyValue this is the value to set for each entry
 */

    public ListElem setUserData(String[] sources, String keyValue) {
        ListElem result = new ListElem();

        try {
            // The list is flat and alternates entry and value: sources {s1, s2} with value v give
            // [s1, v, s2, v]. This calls Action.As.SetSourceData, and its reply is ignored, so
            // success is an empty result.
            ListElem lePairs = new ListElem(); 

            for (int i = 0; i < sources.length; i++) {
                lePairs.add(new StringElem(sources[i]));
                lePairs.add(new StringElem(keyValue));
            }

            _coreSession.callRule("Action.As.SetSourceData", lePairs);
        }
        catch (Exception e) {
            e.printStackTrace();
            result.add("setUserDataException");
            result.add(e.getMessage());
        }

        return result;
    }

/**
 * This method maps an event value to its display text
 *
 * @return the display text
 */

    public String mapEventValueToText(String value) {
        String strs[] = null;
        String text = null;
        String key = null;

        // The placeholder has its own text key. Every other value needs four dotted parts, or the
        // strs[3] test throws.
        if (value.equals("wizevents.selectedevents.placeholder")) {
            text = _sb.getString(value);
        }
        else {
            strs = decomposeEvent(value);
            // Category values end in "All", so "A.B.C.All" looks up
            // "wizevents.category.A.B.C.All".
            if (strs[3].equals("All")) {
                text = _sb.getString("wizevents.category." + value);
            }
            else {
                // Worked example: "A.B.C.x y:z" gives "wizevents.event.A.x.y.z". The second and
                // third parts are dropped, and spaces and colons become dots.
                key = (strs[0] + "." + strs[3]).replace(' ', '.').replace(':', '.');
                key = "wizevents.event." + key;
                text = _sb.getString(key);
            }
        }
                        
        return text;
    }

/**
 * This method decomposes the event string
 *
 * @return the array with the event elements
 */

    public String[] decomposeEvent(String value) {
        // Splits on the first three dots only: "a.b.c.d.e" gives [a, b, c, d.e]. Missing dots
        // leave the later slots null, so "a.b" gives [a, null, null, null].
        String[] strs = new String[4];
        int indx1 = value.indexOf(".");
        int indx2;
        int indx3;
        if (indx1 != -1) {
            strs[0] = value.substring(0, indx1);
            indx2 = value.indexOf(".", indx1 + 1);
            if (indx2 != -1) {
                strs[1] = value.substring(indx1 + 1, indx2);
                indx3 = value.indexOf(".", indx2 + 1);
                if (indx3 != -1) {
                    strs[2] = value.substring(indx2 + 1, indx3);
                    strs[3] = value.substring(indx3 + 1);
                }
            }
        }

        return strs;
    }

/**
 * This method decomposes the category string
 *
 * @return the array with the event category elements
 */

    public String[] decomposeCategory(String value) {
        // Same rule with three slots: "a.b.c.d" gives [a, b, c.d], and "a" gives [null, null,
        // null].
        String[] strs = new String[3];
        int indx1 = value.indexOf(".");
        int indx2;
        if (indx1 != -1) {
            strs[0] = value.substring(0, indx1);
            indx2 = value.indexOf(".", indx1 + 1);
            if (indx2 != -1) {
                strs[1] = value.substring(indx1 + 1, indx2);
                strs[2] = value.substring(indx2 + 1);
            }
        }

        return strs;
    }

/**
 * This method add the selected list of events to the session.
 *
 * @param session this holds the list of events
 */

    public void addEvents(HttpSession session) throws Exception {

        // Events holds the newly chosen values. It is read without a null check, so it must be
        // present whenever no ".All.All" value is already selected; SelectedEvents may be absent.
        String[] addedEvents = (String[])session.getAttribute("CurAction.events.Events");
        String[] selectedEvents = (String[])session.getAttribute("CurAction.events.SelectedEvents");

        boolean mainCategoryFound = false;
        // Used as a set keyed by value, which drops duplicates. Its key order, not the input
        // order, decides the order of the stored array.
        Hashtable uniqueEvents = new Hashtable();

        if (selectedEvents != null) {
            for (int i = 0; i < selectedEvents.length; i++) {
                if (! selectedEvents[i].equals("wizevents.selectedevents.placeholder")) {
                    int length = selectedEvents[i].length();
                    // Each selected value must be at least eight characters long for this suffix
                    // test. The placeholder is skipped before the test.
                    if (selectedEvents[i].substring(length - 8).equals(".All.All")) {
                        mainCategoryFound = true;
                    }

                    uniqueEvents.put(selectedEvents[i], selectedEvents[i]);
                }
            }
        }

        // compaction logic of the added events
        if (! mainCategoryFound)  {
            // When a ".All.All" value is already selected, this whole block is skipped and the
            // added events are ignored.
            boolean includeFlag = true;
            boolean clearList = false;

            for (int i = 0; i < addedEvents.length; i++) {
                String addedEvent = addedEvents[i];
                includeFlag = true;

                String strs[] = decomposeEvent(addedEvent);

                // Four-part values are required here too. An all-all value empties the set, is
                // added by the include step below and ends the loop, so later added events are
                // dropped.
                if (strs[2].equals("All") && strs[3].equals("All")) {
                    // if all.all is selected, we clear all other events and
                    // just leave the all.all in there
                    uniqueEvents.clear();
                    
                    clearList = true;
                }
                else if (strs[3].equals("All")) {
                    // A category removes the already selected events it covers. An event is
                    // covered when its first and fourth parts match an event that getEvents lists
                    // for the category's first three parts; removals are gathered and applied
                    // after the scan.
                    Vector vtoDelete = new Vector();
                    Iterator itevents = getEvents(strs[0] + "." + strs[1] + "." + strs[2]).iterator();
                    while (itevents.hasNext()) {
                        // go through the list of events for the selected category
        
                        Hashtable item1 = (Hashtable)itevents.next();
                        String description1 = (String)item1.get("value");
                        String[] eventStrs1 = decomposeEvent(description1);

                        Enumeration e = uniqueEvents.keys();
                        while (e.hasMoreElements()) {
                            String key = (String)e.nextElement();
                            String[] eventStrs = decomposeEvent(key);

                            if (eventStrs1[0].equals(eventStrs[0]) &&
                                eventStrs1[3].equals(eventStrs[3])) {
                                vtoDelete.addElement(key);
                            }
                        }
                    }

                    Enumeration enumToDelete = vtoDelete.elements();
                    while (enumToDelete.hasMoreElements()) {
                        uniqueEvents.remove((String)enumToDelete.nextElement());
                    }
                }
                else {
                    // A single event is skipped if a selected category lists an event with the
                    // same first and fourth parts, or if a selected single event has the same
                    // fourth part.
                    Enumeration enumKeys = uniqueEvents.keys();
                    while (enumKeys.hasMoreElements()) {
                        String selectedEvent = (String)enumKeys.nextElement();
                        String[] strsSelectedEvent = decomposeEvent(selectedEvent);

                        if (strsSelectedEvent[3].equals("All")) {
                            Iterator itevents 
                                = getEvents(strsSelectedEvent[0] + "." + strsSelectedEvent[1] + "." + strsSelectedEvent[2]).iterator();
                            while (itevents.hasNext()) {
                                // go through the list of events for the selected category
                
                                Hashtable item1 = (Hashtable)itevents.next();
                                String description1 = (String)item1.get("value");
                                String[] eventStrs1 = decomposeEvent(description1);

                                if (eventStrs1[0].equals(strs[0]) &&
                                    eventStrs1[3].equals(strs[3])) {
                                    includeFlag = false;
                                    break;
                                }
                            }
                        }
                        else if (strs[3].equals(strsSelectedEvent[3])) {
                            includeFlag = false;
                        }
                    }
                }

                if (includeFlag) {
                    uniqueEvents.put(addedEvent, addedEvent);
                }
    
                if (clearList) {
                    // all events - we only add it once
                    break;
                }
            }
        }

        // An empty set removes the attribute instead of storing an empty array, the same
        // convention removeEvents uses.
        if (uniqueEvents.size() == 0) {
            session.removeAttribute("CurAction.events.SelectedEvents");
        }
        else {
            String[] selectedKeys = new String[uniqueEvents.size()];
            int counter = 0;
    
            for (Enumeration e = uniqueEvents.keys(); e.hasMoreElements();) {
                String value = (String)e.nextElement();
                selectedKeys[counter] = value;
                counter++;
            }

            session.setAttribute("CurAction.events.SelectedEvents", selectedKeys);
        }
    }

/**
 * This method removes the selected list of events from the list
 *
 * @param session this holds the list of events
 * @param removedEventsIndexValue this is the list of values to be removed
 */

    public void removeEvents(HttpSession session, String removedEventsIndexValue) {

        // The value is a comma-separated list of positions in SelectedEvents: with [a, b, c] and
        // "0,2", only [b] stays. Tokens are compared as text, so " 2" or "02" removes nothing.
        if (removedEventsIndexValue == null || removedEventsIndexValue.equals("")) {
            return;
        }

        String[] selectedEvents = (String[])session.getAttribute("CurAction.events.SelectedEvents");

        if (selectedEvents == null) {
            return;
        }

        List eventsLeft = new LinkedList();

        for (int i = 0; i < selectedEvents.length; i++) {
            // The tokenizer is rebuilt for every position, so each index is checked against the
            // whole list. Indices that match no position are ignored.
            StringTokenizer values = new StringTokenizer(removedEventsIndexValue, ",");
            boolean foundFlag = false;

            while (values.hasMoreTokens()) {
                if (values.nextToken().equals(Integer.toString(i))) {
                    foundFlag = true;
                    break;
                }
            }

            if (! foundFlag) {
                eventsLeft.add(selectedEvents[i]);
            }
        }

        // Removing every entry deletes the attribute, as addEvents does.
        if (eventsLeft.size() == 0) {
            session.removeAttribute("CurAction.events.SelectedEvents");
        }
        else {
            String[] selectedEventsLeft = new String[eventsLeft.size()];
            Iterator it = eventsLeft.iterator();
            int index = 0;

            while (it.hasNext()) {
                String eventLeft = (String)it.next();
                selectedEventsLeft[index] = eventLeft;
                index++;
            }
    
            session.setAttribute("CurAction.events.SelectedEvents", selectedEventsLeft);
        }
    }

/**
 * This methods converts the list of selected events from the internal
 * tagged format to the displayable.
 *
 * @param session this holds the list of events
 */

    public void convertSelectedEvents(HttpSession session) {
        List eventTexts = new LinkedList();
        String[] selectedEventValues = (String[])session.getAttribute("CurAction.events.SelectedEvents");

        // Each stored value is paired with its display text from mapEventValueToText. With no
        // attribute, a single placeholder entry is used instead.
        if (selectedEventValues != null) {
            for (int i = 0; i < selectedEventValues.length; i++) {
                String selectedEventValue = selectedEventValues[i];
                String text = mapEventValueToText(selectedEventValue);

                Hashtable ht = new Hashtable();
                ht.put("value", selectedEventValue);
                ht.put("text", text);
                eventTexts.add(ht);
            }
        }
        else {
            String noEventsSelectedValue = "wizevents.selectedevents.placeholder";
            String noEventsSelectedText = _sb.getString(noEventsSelectedValue);

            Hashtable ht = new Hashtable();
            ht.put("value", noEventsSelectedValue);
            ht.put("text", noEventsSelectedText);
            eventTexts.add(ht);
        }

        Collections.sort(eventTexts, new ValTextComparator());

        // The display list goes to a separate attribute, and SelectedEvents itself keeps the raw
        // values.
        session.setAttribute("CurAction.events.SelectedEventsList", eventTexts);
    }

/**
 * This method figures out if there are any users defined or not
 *
 * @return a true or false depending on whether there's someone there or not
 */

    public boolean areThereUsers() throws Exception {
        boolean result = false;

        // Unlike amAdmin, failures of GetAccounts or getUsers propagate to the caller instead of
        // reading as false.
        String accounts = ((StringElem)_coreSession.callRule("GetAccounts", new ListElem())).stringValue();

        ListElem leUsers = (ListElem)_coreSession.callMethod(accounts, "getUsers", new ListElem());

        if (leUsers.getNumChildren() != 0) {
            result = true;
        }

        return result;
    }

/**
 * This method get the username and password from the CoreService.
 *
 * @param key this is the key for the global temporary information
 * @param session this is the session in which the user is interacting
 *
 * @return false
 */

    public boolean getUserInfo(String key, HttpSession session) {
        // The flag is never changed, so the method returns false in every case; the outcome shows
        // only in the session attributes.
        boolean result = false;

        try {
            // The global persistent store is looked up, and its "ActionClient" entry under the
            // given key is read. Child 0 of that entry is used as the id of a user object.
            String global = ((StringElem)_coreSession.callRule("GetPersistentData", 
                                                             new ListElem().add("global"))).stringValue();

            ListElem leTempData 
                = (ListElem)_coreSession.callMethod(global, "getData", 
                                                 new ListElem().add("ActionClient").add(key));

            if (leTempData != null) {

                String accounts = ((StringElem)_coreSession.callRule("GetAccounts", new ListElem())).stringValue();

                 String userName = ((StringElem)leTempData.getChild(0)).stringValue();

                // now we have to get the password so we can login directly into
                // the wizard
                String loginName = "";
                String password = "";
                // A failure here leaves the failed value, and any value not yet fetched, as empty
                // strings. The session attributes are still written.
                try {
                    loginName = ((StringElem)_coreSession.callMethod(userName, 
                                            "getName", new ListElem())).stringValue();

                    password = ((StringElem)_coreSession.callMethod(userName, 
                                             "getPassword", new ListElem())).stringValue();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                session.setAttribute("login.username", loginName);
                session.setAttribute("login.password", password);

                // The temporary entry is deleted only after both session attributes have been set.
                _coreSession.callMethod(global, "deleteData", 
                                     new ListElem().add("ActionClient").add(key));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

/**
 * This method gets the name of the administrator. If it finds an administrator
 * it returns his/her name, otherwise it uses a symbolic name.
 *
 * @return the name of the administrator.
 */

    public String getAdminName() {
        String userName = "(the Administrator)";
        
        try {
            // Three lookups in a row: the accounts object, its admin, then the admin's name. Any
            // failure, or an empty name, keeps the placeholder text.
            String accounts = ((StringElem)_coreSession.callRule("GetAccounts", new ListElem())).stringValue();
            String admin = _coreSession.callMethod(accounts, "getAdmin", new ListElem()).stringValue();
            String name = _coreSession.callMethod(admin, "getName", new ListElem()).stringValue();
            if (! name.equals("")) {
                userName = name;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return userName;
    }

/**
 * This method validates the login and password.
 *
 * @param login this is the login name
 * @param password this is the password
 *
 * @return a map with the login state and, on failure, a message key.
 */

    public Element login(String login, String password) throws Exception {

        // Default reply used when nothing better is obtained: state false with the invalid-login
        // message key.
        Element eError = new MapElem();   
        eError.addChild("state", BooleanElem.FALSE);
        eError.addChild("message", new StringElem("login.error.invalid"));
    
        // GetAccounts runs outside the try, so its failure propagates to the caller instead of
        // producing the default reply.
        String accounts = ((StringElem)_coreSession.callRule("GetAccounts", new ListElem())).stringValue();

        Element result = eError;
        try {
            Element admin;
            // getAdmin receives the login and password, and its result is used as an object id for
            // getName and getLdapStatus.
            admin = _coreSession.callMethod(accounts, "getAdmin", 
                                            new ListElem().add(login).add(password));

            String adminName = 
                _coreSession.callMethod(admin.stringValue(), "getName", new ListElem()).stringValue();

            boolean usingLdap 
                = _coreSession.callMethod(admin.stringValue(), "getLdapStatus", 
                                       new ListElem()).booleanValue(); 

            // Without LDAP, or when the login equals the administrator's name, the local account
            // check is used; otherwise the LDAP check is used. Either reply must be a map with a
            // boolean "state" child.
            if (! usingLdap || adminName.equals(login)) {
                result 
                    = _coreSession.callMethod(accounts, "verifyUser", 
                                           new ListElem().add(login).add(password));
            } else {
                result 
                    = _coreSession.callMethod(accounts, "verifyLdapUser", 
                                           new ListElem().add(login).add(password));
            }

            // A verified user still needs the ActionClient privilege, checked on the user first
            // and then on the user's first group. A NoSuchElementException from getPrivilege means
            // the privilege is missing.
            if (result.getChild("state").booleanValue()) {
                // we have to login as the user
                try {
                    String user 
                            = ((StringElem)_coreSession.callMethod(accounts, "getUser", 
                                                            new ListElem().add(login))).stringValue();

                    // we have to check the privilege
                    boolean accessOk = false;
                    try {
                        _coreSession.callMethod(user, "getPrivilege", 
                                                new ListElem().add("ActionClient"));
                        accessOk = true;
                    }
                    catch (NoSuchElementException nsee) {
                        // The no-access state is written into the verify reply early. If the group
                        // check then grants access, SetCurrentUser's reply replaces the whole
                        // result and these children are discarded.
                        result.addChild("state", BooleanElem.FALSE);
                        result.addChild("message", new StringElem("login.error.noaccess"));
                    }
    
                    if (! accessOk) {
                        // we have to check the privilege
                        try {
                            Element leGroups 
                                = _coreSession.callMethod(user, "getGroups", new ListElem());
    
                            // access is granted if the user's first group has the privilege
                            String group = leGroups.getChild(0).stringValue();
    
                            _coreSession.callMethod(group, "getPrivilege", 
                                                    new ListElem().add("ActionClient"));
                            accessOk = true;
                        }
                        catch (NoSuchElementException nsee) {
                        }
                    }

                    // The final login result is SetCurrentUser's reply. If neither check granted
                    // access, the result keeps state false and the no-access key.
                    if (accessOk) {
                        // now we can check the user
                        result = _coreSession.callRule("SetCurrentUser", 
                                           new ListElem().add(login).add(password)); 
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    result.addChild("state", BooleanElem.FALSE);
                    result.addChild("message", new StringElem("login.error.invalid"));
                }
            }
            else {
                // A failed user check falls back to an administrator check. Only a true reply
                // replaces the result, with a map holding just state true; otherwise the verify
                // reply is returned as is.
                BooleanElem beAdmin 
                        = (BooleanElem)_coreSession.callMethod(accounts, "verifyAdmin", 
                                           new ListElem().add(login).add(password));

                if (beAdmin.booleanValue()) {
                    result = new MapElem().add("state", BooleanElem.TRUE);
                }
            }
        }
        catch (Exception e) {
            // Any other failure marks whatever result is held at that point as a failed invalid
            // login, overwriting its state and message.
            e.printStackTrace();
            result.addChild("state", BooleanElem.FALSE);
            result.addChild("message", new StringElem("login.error.invalid"));
        }

        return result;     
    }

/**
 * This method visualize the userdata (known as user/systems):
 *
 * @param leParams the key to the object name/checkbox name and the systems
 *
 * @return a list element with the information for the data.
 */

    public ListElem getUserData(ListElem leParams) throws Exception {
        ListElem result = new ListElem();

        // Pass-through: the parameters go to Action.As.GetUserData unchanged, and any exception
        // reaches the caller.
        result 
            = (ListElem)_coreSession.callRule("Action.As.GetUserData",
                               leParams);

        return result;
    }
    
/**
 * This method sets the userdata (known as user/systems):
 *
 * @param leParams the key to the object name/checkbox name and the systems
 */

    public void setUserData(ListElem leParams) throws Exception {

        // Calls Action.As.SetUserData, a different rule from the Action.As.SetSourceData used by
        // the array overload. The reply is ignored, and exceptions propagate.
        _coreSession.callRule("Action.As.SetUserData",
                               leParams);

    }

/**
 * This method checks if the current user is an administrator or not.
 *
 * @return true if there are users defined and nobody is logged in as the
 *   current user, false otherwise.
 */

    public boolean amAdmin() {
        boolean result = false;

        try {
            String accounts = ((StringElem)_coreSession.callRule("GetAccounts", new ListElem())).stringValue();

            // Failures are swallowed: a failing GetAccounts or getUsers leaves false, as does an
            // empty user list.
            try {
                ListElem leUsers = (ListElem)_coreSession.callMethod(accounts, "getUsers", new ListElem());

                if (leUsers.getNumChildren() != 0) {
                    try {
                        // Success of GetCurrentUser leaves false; only its exception turns the
                        // result true.
                        String user = ((StringElem)_coreSession.callRule("GetCurrentUser", new ListElem())).stringValue();
                    }
                    catch (Exception e) {
                        result = true;
                    }
                }
            }
            catch (Exception e) {
            }
        }
        catch (Exception e) {
        }

        return result;
    }
}
