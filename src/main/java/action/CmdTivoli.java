/*
 * Sends a printer alert to a Tivoli event server through the EIF library, using a server location,
 * port and buffer path read from a MapElem. The constructor reads those settings, sets fixed
 * keyword templates for every event slot, and restores any expanded values the map already holds.
 * exec expands every template against the event that fired, packs the results with externalize,
 * and queues a new CmdTivoli built from that map on the ActionService executor. execute reads only
 * the expanded values (plus description and notes), so it depends on them being set, as they are
 * in an instance rebuilt from an externalized map.
 */
package action;

import com.tivoli.tec.eif.EIFException;
import com.tivoli.tec.eif.TECAgent;
import com.tivoli.tec.eif.TECEvent;

import core.Element;
import core.MapElem;
import core.NoSuchElementException;
import core.StringElem;

import eventManager.EventAdapterObject;

import java.io.StringReader;

import logging.Severity;
import logging.log;

/**
* CmdTivoli concrete class that inherits from CmdBase
* Tivoli action command
*/
public class CmdTivoli extends CmdBase
{

    /**
    * The Tivoli server's location
    */
    private String _serverLocation;
    /**
    * The Tivoli server's port
    */
    private String _serverPort;
    /**
    * The Tivoli server's buffEvtPath
    */
    private String _buffEvtPath;
    /**
    * The printerAddr
    */
    private String _printerAddress;
    /**
    * Severity
    */
    private String _severity;
    /**
    * The message
    */
    private String _message;
    /**
    * Printer model
    */
    private String _printerModel;
    /**
    * Origin
    */
    private String _origin;
    /**
    * The hostname
    */
    private String _hostname;
    /**
    * The IPX address
    */
    private String _ipxAddress;
    /**
    * Port attachment
    */
    private String _portAttachment;
    /**
    * Adapter product
    */
    private String _adapterProduct;
    /**
    * The user data
    */
    private String _userData;
    /**
    * Serial number
    */
    private String _serialNumber;
    /**
    * The property tag
    */
    private String _propertyTag;
    /**
    * The contact name
    */
    private String _contactName;
    /**
    * Contact location
    */
    private String _contactLocation;
    /**
    * The event state
    */
    private String _eventState;
    /**
    * The specified location
    */
    private String _location;
    /**
    * Event type
    */
    private String _eventType;
    /**
    * The expanded printer address
    */
    private String _expandedPrinterAddress = "";
    /**
    * The expanded severity
    */
    private String _expandedSeverity = "";
    /**
    * The expanded message
    */
    private String _expandedMessage = "";
    /**
    * The expanded printer model
    */
    private String _expandedPrinterModel = "";
    /**
    * The expanded origin
    */
    private String _expandedOrigin = "";
    /**
    * The expanded hostname
    */
    private String _expandedHostname = "";
    /**
    * The expanded IPX address
    */
    private String _expandedIpxAddress = "";
    /**
    * The expanded port attachment
    */
    private String _expandedPortAttachment = "";
    /**
    * The expanded adaptor product
    */
    private String _expandedAdapterProduct = "";
    /**
    * The expanded user data
    */
    private String _expandedUserData = "";
    /**
    * The expanded serial number
    */
    private String _expandedSerialNumber = "";
    /**
    * The expanded property tag
    */
    private String _expandedPropertyTag = "";
    /**
    * The expanded contact name
    */
    private String _expandedContactName = "";
    /**
    * The expanded contact location
    */
    private String _expandedContactLocation = "";
    /**
    * The expanded event state
    */
    private String _expandedEventState = "";
    /**
    * The expanded location
    */
    private String _expandedLocation = "";
    /**
    * The expanded event type
    */
    private String _expandedEventType = "";


    /**
    * Packs the CmdTivoli's server settings
    * @return the packed CmdTivoli settings
    */
    public MapElem makeMapElem()
    {
        // Unlike externalize, this map holds only the type and the three server settings, with no
        // action name, description, notes or expanded values.
        MapElem elem = new MapElem();
        elem.addChild("type", new StringElem("CmdTivoli"));
        elem.addChild("serverLocation", new StringElem(_serverLocation));
        elem.addChild("serverPort", new StringElem(_serverPort));
        elem.addChild("buffEvtPath", new StringElem(_buffEvtPath));

        return elem;
    }


    /**
    * Validation of the CmdTivoli
    * @return boolean flag indicating result of validation
    */
    public boolean validate()
    {
        // validation already done in constructor
        return true;
    }


    /**
    * Prepares the action command and hands a copy of it to the executor
    */
    public void exec(String eventName, EventAdapterObject eao)
    {
        log.write("action.commandExecution", Severity.INFORMATION, "CmdTivoli.exec()");
        try
        {
            // get current state of the event
            String currEventState = eao.getEventSourceProxy().getEventData(eao.getEventType().getEventTypeName(), "state");
            // Only an exact, case-sensitive "ACTIVE" state adds to the action count. A null state
            // throws here, and the catch below then skips expansion and queuing.
            if(currEventState.equals("ACTIVE"))
            {
                // count the action only for active events
                incrementActionCount(eventName, eao);
            }

            // Every template is expanded against this event; any field that fails leaves
            // the exception to the catch below, and no copy is queued.
            _expandedPrinterAddress = keywordReplace(_printerAddress, eao, eventName, false, false);
            _expandedSeverity = keywordReplace(_severity, eao, eventName, false, false);
            _expandedMessage = keywordReplace(_message, eao, eventName, false, false);
            _expandedPrinterModel = keywordReplace(_printerModel, eao, eventName, false, false);
            _expandedOrigin = keywordReplace(_origin, eao, eventName, false, false);
            _expandedHostname = keywordReplace(_hostname, eao, eventName, false, false);
            _expandedIpxAddress = keywordReplace(_ipxAddress, eao, eventName, false, false);
            _expandedPortAttachment = keywordReplace(_portAttachment, eao, eventName, false, false);
            _expandedAdapterProduct = keywordReplace(_adapterProduct, eao, eventName, false, false);
            _expandedUserData = keywordReplace(_userData, eao, eventName, false, false);
            _expandedSerialNumber = keywordReplace(_serialNumber, eao, eventName, false, false);
            _expandedPropertyTag = keywordReplace(_propertyTag, eao, eventName, false, false);
            _expandedContactName = keywordReplace(_contactName, eao, eventName, false, false);
            _expandedContactLocation = keywordReplace(_contactLocation, eao, eventName, false, false);
            _expandedEventState = keywordReplace(_eventState, eao, eventName, false, false);
            _expandedLocation = keywordReplace(_location, eao, eventName, false, false);
            _expandedEventType = keywordReplace(_eventType, eao, eventName, false, false);

            // The expanded values pass through this instance's fields into the externalized map.
            // The new CmdTivoli built from that map keeps its own copies, so a later exec call
            // that overwrites these fields does not change a command already queued.
            ActionService aS = ActionService.getActionService();
            MapElem elem = (MapElem)externalize();

            // The copy's constructor checks the server settings again; they already passed the
            // same checks when this instance was built.
            aS.addCommandToExecutor(new CmdTivoli(elem));
        }
        catch(Exception e)
        {
            // Any failure while reading state, expanding templates or queuing is only logged. The
            // caller gets no exception, and no command is queued for this event.
            log.write("action", Severity.ERROR, "CmdTivoli.exec() - exception:\n", e);
        }
    }


    /**
    * Performs the CmdTivoli
    */
    public void execute()
    {
        // Only the expanded fields, the action description and the notes go into the event. The
        // raw templates are never read here.
        try
        {
            // update reference to Tivoli Event Server
            StringBuffer buff = new StringBuffer();
            // The agent's configuration is built as three key=value lines, for example
            // "ServerLocation=tecserver\nServerPort=5529\nBufEvtPath=/tmp/evt.buf\n". The key is
            // spelled BufEvtPath although the field is _buffEvtPath.
            buff.append("ServerLocation=");
            buff.append(_serverLocation);
            buff.append("\n");
            buff.append("ServerPort=");
            buff.append(_serverPort);
            buff.append("\n");
            buff.append("BufEvtPath=");
            buff.append(_buffEvtPath);
            buff.append("\n");

            // register event server
            TECAgent msgServer = new TECAgent(new StringReader(buff.toString()), 1);

            // build a printer eif event
            TECEvent printEvent = new TECEvent();
            // The class name and the source slot are the same for every event this action sends,
            // whatever the triggering event.
            printEvent.setClassName("MVP_Printer_Alert");
            printEvent.setSlot("source", "MVP_PRINTERS");
            // The state check ignores case. For example, message "Paper Jam" with state "cleared"
            // gives msg "Paper Jam (cleared)". Any other state, including empty, sends the message
            // unchanged.
            if("CLEARED".equalsIgnoreCase(_expandedEventState))
            {
                buff = new StringBuffer();
                buff.append(_expandedMessage);
                buff.append(" (");
                buff.append(_expandedEventState);
                buff.append(")");
                printEvent.setSlot("msg", buff.toString());
            }
            else
            {
                printEvent.setSlot("msg", _expandedMessage);
            }
            printEvent.setSlot("hostname", _expandedHostname);
            printEvent.setSlot("origin", _expandedOrigin);
            // The severity slot is mapped to Tivoli's names rather than copied; see
            // convertToTivoliSeverity.
            printEvent.setSlot("severity", convertToTivoliSeverity(_expandedSeverity));
            printEvent.setSlot("Printer_Address", _expandedPrinterAddress);
            printEvent.setSlot("Printer_Model", _expandedPrinterModel);
            printEvent.setSlot("Port_Attachment", _expandedPortAttachment);
            printEvent.setSlot("Adapter_Product", _expandedAdapterProduct);
            printEvent.setSlot("Ipx_Address", _expandedIpxAddress);
            // Description and Notes are the action's own text, taken as stored and not run through
            // keyword expansion.
            printEvent.setSlot("Description", _actionDescription);
            printEvent.setSlot("Notes", _actionNotes);
            printEvent.setSlot("User_Data", _expandedUserData);
            printEvent.setSlot("Serial_Number", _expandedSerialNumber);
            printEvent.setSlot("Property_Tag", _expandedPropertyTag);
            printEvent.setSlot("Contact_Name", _expandedContactName);
            printEvent.setSlot("Contact_Location", _expandedContactLocation);
            printEvent.setSlot("Alert_State", _expandedEventState);
            printEvent.setSlot("Location", _expandedLocation);
            printEvent.setSlot("Type", _expandedEventType);

            // send the eif event and check result: 0 sent, 1 buffered, otherwise failed
            int result = msgServer.sendEvent(printEvent.toString(true));
            // Each of the three branches disconnects before logging. Only the log severity
            // differs: information when sent, warning when buffered, error otherwise.
            if (result == 0)
            {
                msgServer.disconnect();
                log.write("action.commandExecution", Severity.INFORMATION, "\nCmdTivoli.execute() - *** SENT ***");
            }
            else if (result == 1)
            {
                msgServer.disconnect();
                log.write("action", Severity.WARNING, "\nCmdTivoli.execute(): No Connection to Tivoli server; Event buffered.");
            }
            else
            {
                msgServer.disconnect();
                log.write("action", Severity.ERROR, "\nCmdTivoli.execute(): *** FAILED TO SEND EVENT ***");
            }
        }
        catch(EIFException ee)
        {
            // An EIFException and any other exception are logged with the same text. Neither is
            // passed on, so a failed send looks the same to the caller as a successful one.
            log.write("action", Severity.ERROR, "\nCmdTivoli\nError:\n", ee);
        }
        catch(Exception e)
        {
            log.write("action", Severity.ERROR, "\nCmdTivoli\nError:\n", e);
        }
    }


    /**
    * Packs the CmdTivoli
    * @return the packed CmdTivoli
    */
    public Element externalize()
    {
        // build element for externalize()
        MapElem elem = new MapElem();

        // add generic action info and persist it
        elem.addChild("actionName", new StringElem(_actionName));
        elem.addChild("actionDescription", new StringElem(_actionDescription));
        elem.addChild("actionNotes", new StringElem(_actionNotes));

        // add the type attribute for this Command
        elem.addChild("type", new StringElem("CmdTivoli"));
        // The expanded values are persisted instead of the templates. The constructor always
        // rebuilds the templates itself, so a template changed there applies to every instance.
        elem.addChild("serverLocation", new StringElem(_serverLocation));
        elem.addChild("serverPort", new StringElem(_serverPort));
        elem.addChild("buffEvtPath", new StringElem(_buffEvtPath));
        elem.addChild("expandedPrinterAddress", new StringElem(_expandedPrinterAddress));
        elem.addChild("expandedSeverity", new StringElem(_expandedSeverity));
        elem.addChild("expandedMessage", new StringElem(_expandedMessage));
        elem.addChild("expandedPrinterModel", new StringElem(_expandedPrinterModel));
        elem.addChild("expandedOrigin", new StringElem(_expandedOrigin));
        elem.addChild("expandedHostname", new StringElem(_expandedHostname));
        elem.addChild("expandedIpxAddress", new StringElem(_expandedIpxAddress));
        elem.addChild("expandedPortAttachment", new StringElem(_expandedPortAttachment));
        elem.addChild("expandedAdapterProduct", new StringElem(_expandedAdapterProduct));
        elem.addChild("expandedUserData", new StringElem(_expandedUserData));
        elem.addChild("expandedSerialNumber", new StringElem(_expandedSerialNumber));
        elem.addChild("expandedPropertyTag", new StringElem(_expandedPropertyTag));
        elem.addChild("expandedContactName", new StringElem(_expandedContactName));
        elem.addChild("expandedContactLocation", new StringElem(_expandedContactLocation));
        elem.addChild("expandedEventState", new StringElem(_expandedEventState));
        elem.addChild("expandedLocation", new StringElem(_expandedLocation));
        elem.addChild("expandedEventType", new StringElem(_expandedEventType));

        // The map holds every key the constructor reads. Passing it back to new CmdTivoli
        // therefore restores both the settings and all expanded values.
        return elem;
    }


    /**
    * Convert from MVP severity to Tivoli severity
    * @return the Tivoli severity
    */
    private String convertToTivoliSeverity(String severity)
    {
        // Matching is exact and case-sensitive: "Warning" becomes "WARNING" and "Error" becomes
        // "CRITICAL". Anything else, such as "warning", "Critical" or an empty string, becomes
        // "HARMLESS". A null severity throws, and execute's general catch logs it.
        if(severity.equals("Warning"))
        {
            return severity.toUpperCase();
        }
        else if(severity.equals("Error"))
        {
            return "CRITICAL";
        }
        else
        {
            return "HARMLESS";
        }
    }


    /**
    * CmdTivoli constructor
    * @param elem a MapElem containing the packed CmdTivoli
    */
    public CmdTivoli(MapElem elem)
    {
        // The generic action info is read first. If getChild raises NoSuchElementException for an
        // early key such as actionName, the server settings are never read and stay null, so the
        // checks below reject the map.
        try
        {
            // get the generic action info from the map elem
            _actionName = ((StringElem)elem.getChild("actionName")).stringValue();
            _actionDescription = ((StringElem)elem.getChild("actionDescription")).stringValue();
            _actionNotes = ((StringElem)elem.getChild("actionNotes")).stringValue();

            // get the specific, expected attributes out of the map elem
            _serverLocation = ((StringElem)elem.getChild("serverLocation")).stringValue();
            _serverPort = ((StringElem)elem.getChild("serverPort")).stringValue();
            _buffEvtPath = ((StringElem)elem.getChild("buffEvtPath")).stringValue();
            // These templates are fixed and never read from the map. keywordReplace in exec
            // resolves each ${...} reference against the event.
            _printerAddress = "${source.printServer.configuration.macAddress}";
            _severity = "${event.severity}";
            _message = "${event.name}";
            _printerModel = "${source.model}";
            _origin = "${source.address}";
            _hostname = "${source.ipHostname}";
            _ipxAddress = "${source.ipxAddress}";
            _portAttachment = "${source.port}";
            _adapterProduct = "${source.printServer.configuration.summary.modelName}";
            _userData = "${action.sourcedata}";
            _serialNumber = "${source.serialNumber}";
            _propertyTag = "${source.propertyTag}";
            _contactName = "${source.contactName}";
            _contactLocation = "${source.contactLocation}";
            _eventState = "${event.state}";
            _location = "${event.location}";
            _eventType = "${event.type}";
            // The expanded keys are optional. A map without them, such as one from makeMapElem,
            // leaves each expanded field as its "" default; a map from externalize restores all of
            // them.
            if(elem.hasChild("expandedPrinterAddress"))
                _expandedPrinterAddress = ((StringElem)elem.getChild("expandedPrinterAddress")).stringValue();
            if(elem.hasChild("expandedSeverity"))
                _expandedSeverity = ((StringElem)elem.getChild("expandedSeverity")).stringValue();
            if(elem.hasChild("expandedMessage"))
                _expandedMessage = ((StringElem)elem.getChild("expandedMessage")).stringValue();
            if(elem.hasChild("expandedPrinterModel"))
                _expandedPrinterModel = ((StringElem)elem.getChild("expandedPrinterModel")).stringValue();
            if(elem.hasChild("expandedOrigin"))
                _expandedOrigin = ((StringElem)elem.getChild("expandedOrigin")).stringValue();
            if(elem.hasChild("expandedHostname"))
                _expandedHostname = ((StringElem)elem.getChild("expandedHostname")).stringValue();
            if(elem.hasChild("expandedIpxAddress"))
                _expandedIpxAddress = ((StringElem)elem.getChild("expandedIpxAddress")).stringValue();
            if(elem.hasChild("expandedPortAttachment"))
                _expandedPortAttachment = ((StringElem)elem.getChild("expandedPortAttachment")).stringValue();
            if(elem.hasChild("expandedAdapterProduct"))
                _expandedAdapterProduct = ((StringElem)elem.getChild("expandedAdapterProduct")).stringValue();
            if(elem.hasChild("expandedUserData"))
                _expandedUserData = ((StringElem)elem.getChild("expandedUserData")).stringValue();
            if(elem.hasChild("expandedSerialNumber"))
                _expandedSerialNumber = ((StringElem)elem.getChild("expandedSerialNumber")).stringValue();
            if(elem.hasChild("expandedPropertyTag"))
                _expandedPropertyTag = ((StringElem)elem.getChild("expandedPropertyTag")).stringValue();
            if(elem.hasChild("expandedContactName"))
                _expandedContactName = ((StringElem)elem.getChild("expandedContactName")).stringValue();
            if(elem.hasChild("expandedContactLocation"))
                _expandedContactLocation = ((StringElem)elem.getChild("expandedContactLocation")).stringValue();
            if(elem.hasChild("expandedEventState"))
                _expandedEventState = ((StringElem)elem.getChild("expandedEventState")).stringValue();
            if(elem.hasChild("expandedLocation"))
                _expandedLocation = ((StringElem)elem.getChild("expandedLocation")).stringValue();
            if(elem.hasChild("expandedEventType"))
                _expandedEventType = ((StringElem)elem.getChild("expandedEventType")).stringValue();
        }
        catch(NoSuchElementException nsee)
        {
            // A missing child is only logged and construction goes on. The validation below
            // decides whether the partly filled command is rejected.
            log.write("action", Severity.ERROR, "CmdTivoli.CmdTivoli(MapElem) - child missing from MapElem: ", nsee);
        }

        // validate the parameters
        if((_serverLocation == null) || (_serverLocation.trim().length() == 0))
            throw new IllegalArgumentException("CmdTivoli constructor: Missing or invalid serverLocation argument");
        // A value of only spaces counts as missing because it is trimmed before the length check.
        if((_serverPort == null) || (_serverPort.trim().length() == 0))
            throw new IllegalArgumentException("CmdTivoli constructor: Missing or invalid serverPort argument");
        if((_buffEvtPath == null) || (_buffEvtPath.trim().length() == 0))
            throw new IllegalArgumentException("CmdTivoli constructor: Missing or invalid buffEvtPath argument");
        // parseInt runs on the untrimmed value, so " 5529" or "abc" throws NumberFormatException
        // rather than the range message. Numeric values must lie in 0 to 65535: "0" passes and
        // "70000" is rejected.
        if((Integer.parseInt(_serverPort) < 0) || (Integer.parseInt(_serverPort) > 65535))
            throw new IllegalArgumentException("CmdTivoli constructor: serverPort out of range:" + _serverPort);
    }

}
