package folder;

import core.BooleanElem;
import core.Element;
import core.ElementAlreadyExistsException;
import core.ElementIterator;
import core.Evaluatable;
import core.ExceptionElem;
import core.IntegerElem;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.NullElem;
import core.NumberElem;
import core.ObjectElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;
import core.SemaphoreElem;
import core.StringElem;
import core.Task;
import core.TransientElem;

import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Map;

import logging.Severity;
import logging.log;

import util.Debug;

/**
 * class Folder.
 * Top level class for all folders in the work pool.
 */
public class Folder extends OperationElem {

    private static final String TRACE_KEY = "folder";
    /**
     * Shared by all Folder instances and keyed by command name. Each command object is created
     * once and reused, so commands must not keep per-call state in fields.
     */
    private static final Map cache = new Hashtable();
    private final Evaluatable _command;

    private Evaluatable getFromCache( String commandName ) {
        if( !cache.containsKey( commandName ) ) {
            try {
                // Command names resolve to a nested class of the runtime class, e.g. "AddFolder"
                // loads "folder.Folder$AddFolder". Only no-arg classes can be built this way, so
                // the non-static inner classes (which need an enclosing instance) cannot come from
                // here.
                cache.put( commandName, Class.forName( getClass().getName() + "$" + commandName ).newInstance() );
            } catch( Throwable throwable ) {
                // A failed lookup is cached too, so later requests for the same unknown name get
                // the same ExceptionElem without retrying the class load and without logging
                // again.
                cache.put( commandName, new ExceptionElem( new ListElem()
                        .add( new StringBuffer( "Unknown Foder command: " ).append( commandName ).toString() ) ) );
                log.write( TRACE_KEY, Severity.ERROR, new StringBuffer( "Unknown folder command: " ).append( commandName ).toString() );
            }
        }
        return (Evaluatable)cache.get( commandName );
    }
        
    Element getThis() {return (Element)this;}

    /**
     * The read-increment-write has no lock of its own, so callers running at the same time could
     * get the same number.
     */
    private static long uniqueNum() {
        // The counter lives in the store as element 0 of rootFolder._uniqueNumber, so it survives
        // restarts, unlike a static field.
        ListElem sequence = (ListElem)ObjectStore.getAttribute( "rootFolder", "_uniqueNumber" );
        long num;
        try {
            // Each call returns the stored value plus one and writes it back; if element 0 holds
            // 5, this call returns 6 and stores 6.
            num = sequence.getChild( 0 ).numberValue().longValue() + 1;
            sequence.setChild( 0, new NumberElem( new Long( num ) ) );
        } catch( NoSuchElementException exception ) {
            sequence.addChild( 0, new NumberElem( new Long( 0 ) ) );
            num = 0;
        }
        return num;
    }

    /**
     * Selects the command implementation named by the first argument.
     */
    public Folder( ListElem args ) {
        super();
        String commandName = args.getChild( 0 ).stringValue();
        // These two are inner classes that call getThis() for the super-method dispatch, so they
        // need this Folder instance and are never shared through the cache.
        if( commandName.equals ( "TempFolderObserve" ) ) {
            _command = new TempFolderObserve();
        } else if( commandName.equals ( "TempUserFolderObserve" ) ) {
            _command = new TempUserFolderObserve();
        } else {
            _command = getFromCache( commandName );
        }
    }
    
    /**
     * Forwards the eval processing to the correct method defined in this folder.
     */
    public Element eval( Element self, ListElem args) {
        return _command.eval( self, args );
    }

    /////////////////////
    // Global (ish) Rules
    /////////////////////

    private static final class GetFoldersRule implements Evaluatable {

        public Element eval( Element self, ListElem args ) {
            Element folder;
            try {
                // The client folder reference is element 0 of _rootFolderForClientsRef. When it is
                // missing, the folder is created once and stored, so later calls return the same
                // folder.
                folder = ObjectStore.getAttribute( "rootFolder" ).getChild( "_rootFolderForClientsRef" ).getChild( 0 );
            } catch( NoSuchElementException exception ) {
		if( log.isLoggingEnabled( Severity.INFORMATION, TRACE_KEY ) ) log.write( TRACE_KEY, Severity.INFORMATION, "GetFoldersRule() creating folders" );
                // Make the client folder for the client code
                folder = ObjectStore.callMethod( "rootFolder", "addFolder", new ListElem().add( "folders" ).add( new ListElem().add( true ) ) );
                // The folder is given an empty display name. setName rejects a name that a sibling
                // already uses, so a second unnamed folder at this level would fail.
                ObjectStore.callMethod( folder.stringValue(), "setName", new ListElem().add( "" ) );
                ObjectStore.getAttribute( "rootFolder" ).getChild( "_rootFolderForClientsRef" ).addChild( 0, folder );
            } 
            try {
                // The deviceFactory entry in _observees is the marker that observation has been
                // set up; both events are registered only when that entry is absent.
                ObjectStore.getAttribute( "rootFolder" ).getChild( "_observees" ).getChild( "deviceFactory" );
            } catch( NoSuchElementException exception ) {
                ObjectStore.callMethod( "rootFolder", "_startObserving", new ListElem()
                                                    .add( "deviceFactory" )
                                                    .add( "newDevice" ) );
                ObjectStore.callMethod( "rootFolder", "_startObserving", new ListElem()
                                                    .add( "deviceFactory" )
                                                    .add( "deviceRemoved" ) );
		if( log.isLoggingEnabled( Severity.INFORMATION, TRACE_KEY ) ) log.write( TRACE_KEY, Severity.INFORMATION, "GetFolders rule beginning to observe the deviceFactory" );
            }
            return folder;
        }

    }
    
    /**
     * Creates a Temp Folder linked to the given folder, otherwise
     * a Temp User Folder for the given or the current user.
     */
    private static final class CreateTempFolderRule implements Evaluatable {

        public Element eval( Element self, ListElem args ) {

            // Ensure the folders are created.  The first call will create them.
            ObjectStore.callRule( "GetFolders", null ).stringValue();

            // Get my parms
            MapElem    parmMap;
            try {
                parmMap = (MapElem)args.getChild( 0 );
            } catch( NullPointerException | NoSuchElementException ex ) {
                parmMap = new MapElem();
            }
            String     folderName   = "";
            String     userName     = "";
            String     tempFolderClass;
            // Precedence: an explicit "folder" gives a TempFolder; otherwise "user", then the
            // current user, gives a TempUserFolder; with no current user the client folder is
            // linked as a TempFolder.
            try {
                folderName = parmMap.getChild( "folder" ).stringValue();
                tempFolderClass = "TempFolder";
            } catch( NoSuchElementException exception ) {
                try {
                    userName = parmMap.getChild( "user" ).stringValue();
                    tempFolderClass = "TempUserFolder";
                } catch( NoSuchElementException exception2 ) {
                    try {
                        userName = ObjectStore.callRule( "GetCurrentUser", ListElem.EMPTY_LIST ).stringValue();
                        tempFolderClass = "TempUserFolder";
                    } catch( ObjectStoreException e ) {
                        // No current user: default to the client folders
                        folderName = ObjectStore.callRule( "GetFolders", ListElem.EMPTY_LIST ).stringValue();
                        tempFolderClass = "TempFolder";
                    }
                }
            }

            // The result is thrown away; the call only refreshes the source's device list before
            // the temp folder starts observing it.
            if( !folderName.equals( "" ) ) {
                // Update the folder's device list
                ObjectStore.callMethod( folderName, "getDeviceCount", ListElem.EMPTY_LIST );
            } else if( !userName.equals( "" ) ) {
                // Update the user folder's device list
                ObjectStore.callMethod( userName, "getFolders", ListElem.EMPTY_LIST );
            }

            // Create my temp folder
            Element tempFolder
                = ObjectStore.instantiate( tempFolderClass, ListElem.EMPTY_LIST );

            // Add in the new temp folder to the list of user folders.
            ObjectStore.getElement( "globals.rootFolder" ).getChild( "_userFolders" ).addChild( "TempFolder:"+uniqueNum(), tempFolder );

            // If folderName is empty then create a temp user folder
            // otherwise create a temp folder.
            if( folderName.equals( "" ) ) {
                // Temp user folder from user name
                if( log.isLoggingEnabled( Severity.INFORMATION, TRACE_KEY ) ) log.write( TRACE_KEY, Severity.INFORMATION, "CreateTempFolderRule creating "+ObjectStore.getName( tempFolder )+" for "+userName );
                // _userRef is read by GetTempUserFolderParentsDevices to rebuild the device set
                // from the user's folders and groups.
                tempFolder.setChild( "_userRef", new StringElem( userName ) );
                // Scan for changes to the user folders
                ObjectStore.callMethod( tempFolder, "_startObserving", new ListElem()
                                                    .add( userName )
                                                    .add( "addFolder" ) );
                ObjectStore.callMethod( tempFolder, "_startObserving", new ListElem()
                                                    .add( userName )
                                                    .add( "removeFolder" ) );
                ObjectStore.callMethod( tempFolder, "_startObserving", new ListElem()
                                                    .add( userName )
                                                    .add( "addGroup" ) );
                ObjectStore.callMethod( tempFolder, "_startObserving", new ListElem()
                                                    .add( userName )
                                                    .add( "removeGroup" ) );
                // Observe all the user's folders, her groups' folders included
                ElementIterator folders = ObjectStore.callMethod( userName, "getFolders", ListElem.EMPTY_LIST ).iterator();
                while( folders.hasNext() ) {
                    String subFolder = folders.next().stringValue();
                    // A folder that vanished between listing and observing is skipped, so one
                    // stale entry does not abort the creation.
                    try {
                       ObjectStore.callMethod( tempFolder, "_startObserving", new ListElem()
                                                           .add( subFolder )
                                                           .add( "newDevicesForTempFolder" ) );
                       ObjectStore.callMethod( tempFolder, "_startObserving", new ListElem()
                                                           .add( subFolder )
                                                           .add( "devicesRemovedForTempFolder" ) );
                       ObjectStore.callMethod( tempFolder, "_startObserving", new ListElem()
                                                           .add( subFolder )
                                                           .add( "folderBeingRemoved" ) );
                    } catch( NoSuchElementException exception ) {
                        // The folder no longer exists.
                    }
                }
                // Observe all the user's groups
                ElementIterator groups = ObjectStore.callMethod( userName, "getGroups", ListElem.EMPTY_LIST ).iterator();
                while( groups.hasNext() ) {
                    String group = groups.next().stringValue();
                    // Scan for changes to the group folders
                    ObjectStore.callMethod( tempFolder, "_startObserving", new ListElem()
                                                        .add( group )
                                                        .add( "addFolder" ) );
                    ObjectStore.callMethod( tempFolder, "_startObserving", new ListElem()
                                                        .add( group )
                                                        .add( "removeFolder" ) );
                }
            } else {
                log.write( TRACE_KEY, Severity.INFORMATION, "CreateTempFolderRule creating "+ObjectStore.getName( tempFolder )+" linked to "+folderName );

                // Scan for changes to the underlying folder
                tempFolder.setChild( "_folderRef", new StringElem( folderName ) );
                ObjectStore.callMethod( tempFolder, "_startObserving", new ListElem()
                                                    .add( folderName )
                                                    .add( "newDevicesForTempFolder" ) );
                ObjectStore.callMethod( tempFolder, "_startObserving", new ListElem()
                                                    .add( folderName )
                                                    .add( "devicesRemovedForTempFolder" ) );
                ObjectStore.callMethod( tempFolder, "_startObserving", new ListElem()
                                                    .add( folderName )
                                                    .add( "folderBeingRemoved" ) );
            }
            
            // Observe the current session, if there is one.
            try {
                // With no current session the temp folder is never destroyed by a session release,
                // only by its source folder going away or an explicit destroy.
                Element sessionRef = ObjectStore.callRule( "GetCurrentSession", ListElem.EMPTY_LIST );
                ObjectStore.callMethod( tempFolder, "_startObserving", new ListElem()
                                                    .add( sessionRef.stringValue() )
                                                    .add( "released" ) );
            } catch( NoSuchElementException noSession ) { /* ignore */ }
            
            // Don't forget to filter the list.
            try {
                // A temp folder with no given filter gets the criteria list (true), so it passes
                // everything its source offers. AddFolder uses (false) as its default instead.
                ObjectStore.callMethod( tempFolder, "setFilter", new ListElem().add( parmMap.getChild( "filter" ) ) );
            } catch( NoSuchElementException exception ) {
                ObjectStore.callMethod( tempFolder, "setFilter", new ListElem().add( new ListElem().add( true ) ) );
            }
            
            // Return the folder id.
            return new StringElem( ObjectStore.getName( tempFolder ) );
        }
        
    }

    /**
     * Remove a temp folder from the work pool.
     */
    private static final class DestroyTempFolderRule implements Evaluatable {

        public Element eval( Element self, ListElem args ) {
            // Get the temp folder to get rid of
            String tempFolderName = args.getChild( 0 ).stringValue();
            // The name is split at the last dot into owner path and attribute key. For example
            // "globals.rootFolder._userFolders.TempFolder:7" gives owner
            // "globals.rootFolder._userFolders" and key "TempFolder:7". A name with no dot makes
            // substring throw.
            Element tempFolder = ObjectStore.getAttribute( tempFolderName.substring( 0, tempFolderName.lastIndexOf( "." ) ), tempFolderName.substring( tempFolderName.lastIndexOf( "." ) +1 ) );
            
            if( log.isLoggingEnabled( Severity.INFORMATION, TRACE_KEY ) ) log.write( TRACE_KEY, Severity.INFORMATION, "DestroyTempFolder rule destroying "+ObjectStore.getName( tempFolder ) );
            // Tell all my observers that I'm gone
            ObjectStore.callMethod( tempFolder, "notifyObservers", new ListElem()
                                                .add( "folderBeingRemoved" )
                                                .add( "ignore" ) );

            // Stop observing everybody
            ObjectStore.callMethod( tempFolderName, "_stopObservingAll", ListElem.EMPTY_LIST );

            // Flush him from existance
            tempFolder.getParent().removeChild( tempFolderName.substring( tempFolderName.lastIndexOf( "." ) + 1 ) );
            
            // Done
            return NullElem.getInstance();
        }

    }

    /**
     * Rehydrates the work pool by ensuring the rootFolder of the 
     * workpool is in existance.
     */
    private static final class RehydrateRule implements Evaluatable {

        public Element eval( Element self, ListElem args ) {
        
            // Ensure the folders are created
            ObjectStore.callRule( "GetFolders", null ).stringValue();
            
            // Rehydrate the work pool template from here
            ObjectStore.callRule( "rootFolder._rehydrate", ListElem.EMPTY_LIST );

            // done
            return NullElem.getInstance();
        }

    }
    
    /**
     * Returns a list of devices per filter for the current folder.
     */
    private static final class GetFilteredDevicesRule implements Evaluatable {

        public Element eval( Element self, ListElem args ) {
            // Get my devices
            Element devices;
            try {
                // An explicit device collection in args[1] wins. Otherwise the current user's
                // devices are used, or all root folder devices when there is no current user.
                devices = args.getChild( 1 );
            } catch( NoSuchElementException exception ) {
                try {
                    String userName = ObjectStore.callRule( "GetCurrentUser", ListElem.EMPTY_LIST ).stringValue();
                    devices = ObjectStore.callMethod( userName, "getDevices", ListElem.EMPTY_LIST );
                } catch( ObjectStoreException noCurrentUserException ) {
                    devices = ObjectStore.callMethod( "rootFolder", "getDevices", ListElem.EMPTY_LIST );
                }
            }
            // filter me
            return ObjectStore.instantiate( "Filter", new ListElem().add( args.getChild( 0 ) ) ).getChild( "apply", new ListElem().add( devices ).add( "globals" ) );
        }

    }
    
    /////////////////////
    // Folder Methods
    /////////////////////

    /**
     * Adds a folder to the folder and returns the work pool
     * name of the newly added folder.
     */
    private static final class AddFolder implements Evaluatable {

        public Element eval( Element self, ListElem args ) {
            String nam = args.getChild( 0 ).stringValue();
            // Make up a name - grr.  Remove any dots from the name
            StringBuffer nom = new StringBuffer( nam+":"+uniqueNum() );
            for( int i = 0; i < nom.length(); i++ ) {
                if( nom.charAt( i ) == '.' ) {
                    // Stepping i back after a delete re-checks the character that moved into this
                    // position, so consecutive dots such as ".." are all removed.
                    nom.deleteCharAt( i );
                    i--;
                } 
            }
            String uniqueName = nom.toString();
            // Allocate the new folder
            Element newFolder = ObjectStore.instantiate( "Folder", ListElem.EMPTY_LIST );
            Element folders = self.getChild( "_folders" );
            // The folder has to be attached under _folders before setName runs, because SetName
            // scans self.getParent(), which is this _folders map, for duplicate names.
            folders.addChild( uniqueName, newFolder );

            // Now the uniqueName should not be visible in UIs, and we should not
            // use it for any non-internal reference.  Instead the user-set name 
            // should be used in all UIs and for any APIs.
            
            // Set the name with a user settable name property.
            try {
                ObjectStore.callMethod( newFolder, "setName", new ListElem()
                                                    .add( nam ) );
            } catch( ElementAlreadyExistsException e ) { // reverse everything and throw
                // On a name clash the folder just attached is detached again, so a failed add
                // leaves no unnamed folder behind.
                folders.removeChild( uniqueName );
                throw e;
            }
            
            if( log.isLoggingEnabled( Severity.INFORMATION, TRACE_KEY ) ) log.write( TRACE_KEY, Severity.INFORMATION, self.getName()+" AddFolder() "+uniqueName+" with name attribute "+nam );

            try {
                ObjectStore.callMethod( newFolder, "setFilter", new ListElem().add( args.getChild( 1 ) ) );
            } catch( NoSuchElementException exception ) {
                // A new folder with no filter argument gets (false), so it holds no devices until
                // a filter is set.
                ObjectStore.callMethod( newFolder, "setFilter", new ListElem().add( new ListElem().add( false ) ) );
            }

            // The value is discarded; the read fails at once if the new folder has no _folders
            // attribute.
            newFolder.getChild( "_folders" );
            ObjectStore.callMethod( self, "notifyObservers", new ListElem()
                                    .add( "newFolder" )
                                    .add( ObjectStore.getName( newFolder ) ) );
            return new StringElem( ObjectStore.getName( newFolder ) );
        }

    }
    
    /**
     * Get the names of the subfolders.
     */
    private static final class GetFolders implements Evaluatable {

        public Element eval( Element self, ListElem args ) {
            ListElem names = new ListElem();
            // Entries are returned by their store names, not by their user-set _name values.
            ElementIterator folders = ((MapElem)self.getChild( "_folders" )).iterator();
            while( folders.hasNext() ) {
                names.add( ObjectStore.getName( folders.next() ) );
            }
	    return names;
        }

    }
    
    /**
     * Get the name of the parent folder.
     */
    private static final class GetParentFolder implements Evaluatable {

        public Element eval( Element self, ListElem args ) {
	    // The first getParent is the owner's _folders map and the second is the owning folder, so
	    // this only holds for folders nested under another folder's _folders.
	    return new StringElem( ObjectStore.getName( self.getParent().getParent() ) );
        }

    }
    
    /**
     * Remove a folder by its reference name and 
     * its placeholder name.
     */
    private static final class RemoveFolderByReference implements Evaluatable {

        public Element eval( Element self, ListElem args ) {
            String baseName = args.getChild( 0 ).stringValue();
            // The key is the part after the last dot; with no dot, lastIndexOf gives -1 and the
            // whole name is used.
            String uniqueName = baseName.substring( baseName.lastIndexOf( "." ) + 1 );
            Element folder = self.getChild( "_folders" );
            // Fails if the folder is not one of mine.
            folder.getChild( uniqueName );
            ObjectStore.callMethod( baseName, "notifyObservers", new ListElem()
                                    .add( "folderBeingRemoved" )
                                    .add( baseName ) );
            // I need to do this to ensure devices don't hang around
            // after the folder is removed.
            ObjectStore.callMethod( baseName, "removeAllFolders", ListElem.EMPTY_LIST );
            ObjectStore.callMethod( baseName, "_stopObservingAll", ListElem.EMPTY_LIST );
            // Removal comes after stopObservingAll so that the folder can still be reached by name
            // while it unregisters.
            folder.removeChild( uniqueName );
            if( log.isLoggingEnabled( Severity.INFORMATION, TRACE_KEY ) ) log.write( TRACE_KEY, Severity.INFORMATION, self.getName()+" RemoveFolderByReference() removing "+uniqueName );
            ObjectStore.callMethod( self, "notifyObservers", new ListElem()
                                    .add( "folderRemoved" )
                                    .add( baseName ) );
            return NullElem.getInstance();
        }

    }
    
    /**
     * Remove a folder by its name.
     */
    private static final class RemoveFolderByNameAttribute implements Evaluatable {

        public Element eval( Element self, ListElem args ) {
            String name = args.getChild( 0 ).stringValue();
            // Get all the folders
            ElementIterator folders = self.getChild( "_folders" ).iterator();
            // Find the one with the matching name
            Element folder;
            // The loop ends either by break on a match, with folder set, or by throwing, so folder
            // is always assigned after it. With duplicate names only the first match is removed.
            while( true ) {
                if( folders.hasNext() ) {
                    folder = folders.next();
                    String folderName = ObjectStore.callMethod( folder, "getName", ListElem.EMPTY_LIST ).stringValue();
                    if( name.equals( folderName ) ) break;
                } else {
                    // Nothing matched the name
                    throw new NoSuchElementException( "folder with name "+name+" could not be found in "+ObjectStore.getName( self ) );
                }
            }
            // Remove the folder found
            ObjectStore.callMethod( self, "_removeFolderByReference", new ListElem().add( ObjectStore.getName( folder ) ) );

            return NullElem.getInstance();
        }
        
    }
    
    /**
     * Remove all the folders.
     */
    private static final class RemoveAllFolders implements Evaluatable {

        public Element eval( Element self, ListElem args ) {
            ElementIterator folderIterator = self.getChild( "_folders" ).iterator();
            // Each removal changes _folders while it is being iterated, so this relies on
            // ElementIterator tolerating that.
            while( folderIterator.hasNext() ) {
                ObjectStore.callMethod( self, "_removeFolderByReference", new ListElem()
                                            .add( ObjectStore.getName( folderIterator.next() ) ) );
            }
            return NullElem.getInstance();
        }
        
    }

    /**
     * Adds the devices, counting references, and alerts
     * observers and subfolders of the newly added ones.
     */
    private static final class AddDevices implements Evaluatable {

        public Element eval( Element self, ListElem args ) {
            MapElem devices = (MapElem)self.getChild( "_devices" );
            Element devicesRefCount = self.getChild( "_devicesRefCount" );
            Element deviceIDs = args.getChild( 0 );
            ListElem added = new ListElem();
            ElementIterator i = deviceIDs.iterator();
            while( i.hasNext() ) {
                String deviceID = i.next().stringValue();
                try {
                    // A second argument names the parameter map stored under the observee, which
                    // is cloned as the device's ref-count entry. If either lookup fails the
                    // ordinary counting path below runs instead.
                    String paramsMap = args.getChild( 1 ).stringValue();
                    // Copy the params over
                    Element observee = self.getChild( "_observees" ).getChild( deviceID ).getChild( paramsMap );
                    // This addChild throws if deviceID is already counted; that is not caught
                    // here.
                    devicesRefCount.addChild( deviceID, (Element)observee.clone() );
                    devices.addChild( deviceID, new StringElem( deviceID ) );
                    added.add( deviceID );
	        } catch( NoSuchElementException exception ) {
                    // Setup devices
                    try {
                        Element num = devicesRefCount.getChild( deviceID );
                        // A device that is already held only has its count raised; it is not
                        // reported again, because only first-time devices go into "added".
                        devicesRefCount.setChild( deviceID, new IntegerElem(num.intValue() + 1 ) );
                    } catch( NoSuchElementException exception2 ) {
                        devicesRefCount.addChild( deviceID, new IntegerElem( 1 ) );
                        devices.addChild( deviceID, new StringElem( deviceID ) );
                        added.add( deviceID );
                    }
                }
            }

            // No events are fired and subfolders are not told when every device was already held.
            if( added.getNumChildren() > 0 ) {
                // Alert the world
                ObjectStore.callMethod( self, "notifyObservers", new ListElem()
                                        .add( "newDevices" )
                                        .add( added ) );
                ObjectStore.callMethod( self, "notifyObservers", new ListElem()
                                        .add( "deviceCount" )
                                        .add( devices.getNumChildren() ) );
                ObjectStore.callMethod( self, "notifyObservers", new ListElem()
                                        .add( "newDevicesForTempFolder" )
                                        .add( added ) );
                // Add to all the devices to the subfolders so we can proceed down the level.
                try {
                    // Subfolders only ever see devices this folder has newly gained, so a device
                    // reaches a child only after passing every ancestor's filter.
                    ElementIterator folders = self.getChild( "_folders" ).iterator();
                    while( folders.hasNext() ) {
                        folders.next().getChild( "_parentGotDevices", new ListElem().add( added ) );
                    }
                } catch( NoSuchElementException exception ) {
                    // Do nothing.  There are no subfolders.
                }
            }

            return NullElem.getInstance();
            
        }

    }

    /**
     * Arg[0] = a collection of device IDs
     * Arg[1] = optional filter criteria, otherwise this folder's filter is used
     * Returns the devices that pass the filter.
     */
    private static final class FilterDevices implements Evaluatable {

        public Element eval( Element self, ListElem args ) {
            Element filter;
            try {
                // This probe decides which branch runs: with args[1] a fresh Filter is built from
                // it; without it the folder's stored _filter is used.
                args.getChild( 1 );
                filter = ObjectStore.instantiate( "Filter", new ListElem().add( args.getChild( 1 ) ) );
            } catch( NoSuchElementException exception ) {
                filter = self.getChild( "_filter" );
            }
            return filter.getChild( "apply", new ListElem().add( args.getChild( 0 ) ).add( "globals" ) );
        }

    }
    
    /**
     * Arg[0] = a collection of device IDs
     * Returns a filtered ListElem of successfully added 
     * connected devices that pass the filter.  
     */
    private static final class FilterAndAddDevices implements Evaluatable {

        public Element eval( Element self, ListElem args ) {
            // Filter the devices we're told about
            ListElem args2 = (ListElem)ObjectStore.callMethod( self, "_filterDevices", new ListElem().add( args.getChild( 0 ) ) );
            if( args2.getNumChildren() > 0 ) {
                // Call the method to add the devices
                ObjectStore.callMethod( self, "_addDevices", new ListElem().add( args2 ) );
            }
            // Return the filtered devices, even if we did nothing.
            return args2;
        }

    }

    /**
     * Get the parent's devices and add them into this folder.
     */
    private static final class AddParentsDevices implements Evaluatable {

        public Element eval( Element self, ListElem args ) {
            // Add all the matching devices from the parent
            Element args2 = ObjectStore.callMethod( self, "_getParentsDevices", ListElem.EMPTY_LIST );
            if( args2.getNumChildren() > 0 ) {
                ObjectStore.callMethod( self, "_filterAndAddDevices", new ListElem().add( args2 ) );
            }
            return NullElem.getInstance();
        }

    }

    /**
     * Readd all the devices from the parents in order to catch
     * any devices added while we didn't have an event.
     */
    private static final class ReaddParentsDevices implements Evaluatable {

        /**
         * The order matters: all counts go to 0, re-adding raises the count of every device the
         * parent still supplies, and whatever is still 0 is removed. For example, if counts are
         * {A:2, B:1} and the parent now supplies only A, the counts become {A:1, B:0} and B is
         * removed.
         */
        public Element eval( Element self, ListElem args ) {
            // First gut the extra instance counts
            zeroReferenceCounts( self );
            // Readd
            ObjectStore.callMethod( self, "_addParentsDevices", null );
            // Remove the instances
            removeUnreferencedDevices( self );
            return NullElem.getInstance();
        }

        private void zeroReferenceCounts( Element self ) {
            Element deviceRefsCount = self.getChild( "_devicesRefCount" );
            ElementIterator i = deviceRefsCount.iterator();
            while( i.hasNext() ) {
                // The name is read before next() because nextName presumably gives the key of the
                // entry next() will return; reordering the two would shift keys.
                String deviceID = i.nextName();
                // Gut the instances
                deviceRefsCount.setChild( deviceID, new IntegerElem( 0 ) );
                // Next
                i.next();
            }
        }

        private void removeUnreferencedDevices( Element self ) {
            Element deviceRefsCount = self.getChild( "_devicesRefCount" );
            // IDs are collected first and removed after the loop, so _devicesRefCount is not
            // changed while it is being iterated.
            ListElem unreffed = new ListElem();
            ElementIterator i = deviceRefsCount.iterator();
            while( i.hasNext() ) {
                String deviceID = i.nextName();
                // Check the instances
                if( deviceRefsCount.getChild( deviceID ).intValue() == 0 ) {
                    unreffed.add( deviceID );
                }
                // Next
                i.next();
            }
            if( unreffed.getNumChildren() > 0 ) {
                ObjectStore.callMethod( self, "_removeDevices", new ListElem().add( unreffed ) );
            }
        }

    }
    
    private static final class GetDevices implements Evaluatable {

        public Element eval( Element self, ListElem args ) {
            // Get all the devices
            return self.getChild( "_devices" );
        }

    }
    
    /**
     * Get all the devices known to the device factory.
     */
    private static final class GetRootFolderDevices implements Evaluatable {

        public Element eval( Element self, ListElem args ) {
            MapElem devices = new MapElem();
            // Get all the devices
            Element deviceFactory = ObjectStore.getAttribute( "deviceFactory", "devices" );
            ElementIterator i = deviceFactory.iterator();
            while( i.hasNext() ) {
                String deviceID = "deviceFactory.devices."+i.nextName();
                devices.addChild( deviceID, new StringElem( deviceID ) );
                // Next
                i.next();
            }
            // Return the devices
            return devices;
        }

    }
    
    /**
     * Get the parent folder's devices.
     */
    private static final class GetParentsDevices implements Evaluatable {

        public Element eval( Element self, ListElem args ) {
            // Get my parent's devices.
            String parentRef = ObjectStore.callMethod( self, "getParentFolder", ListElem.EMPTY_LIST ).stringValue();
            return ObjectStore.callMethod( parentRef, "getDevices", ListElem.EMPTY_LIST );
        }

    }
    
    /**
     * Get the devices of the folder this temp folder is linked to.
     */
    private static final class GetTempFolderParentsDevices implements Evaluatable {

        public Element eval( Element self, ListElem args ) {
            // Call the linked folder
            String parentRef = self.getChild( "_folderRef" ).stringValue();
            return ObjectStore.callMethod( parentRef, "getDevices", ListElem.EMPTY_LIST );
        }

    }
    
    /**
     * Get the devices of all the user's folders and of
     * all the folders of the user's groups.
     */
    private static final class GetTempUserFolderParentsDevices implements Evaluatable {

        public Element eval( Element self, ListElem args ) {  
            // Get all the devices
            ListElem   devices = new ListElem();
            // Devices from several folders are appended to a list, so a device held by two of the
            // user's folders appears twice.
            String     current = self.getChild( "_userRef" ).stringValue(); 
            // Get the user's own folders; her getFolders adds her groups' folders, taken below
	    ElementIterator    i = ObjectStore.getAttribute( current, "_folders" ).iterator();

            // First get the user folders
            ElementIterator j;
            while( i.hasNext() ) {
                // Add all the folder devices
                String      folderRef = i.next().stringValue();
                j = ObjectStore.callMethod( folderRef, "getDevices", ListElem.EMPTY_LIST ).iterator();
                // Add all the devices
                while( j.hasNext() ) {
                    devices.add( j.next().stringValue() );
                }
            }
            // Get all the groups
            j = ObjectStore.callMethod( current, "getGroups", ListElem.EMPTY_LIST ).iterator();

            // Next get the group folders
            while( j.hasNext() ) {
                // Get all the folders of the group
                String      groupFolder = j.next().stringValue();
                ElementIterator    k = ObjectStore.callMethod( groupFolder, "getFolders", ListElem.EMPTY_LIST ).iterator();
                while( k.hasNext() ) {
                    // Add all the folder devices
                    String   folderRef = k.next().stringValue();
                    i = ObjectStore.callMethod( folderRef, "getDevices", ListElem.EMPTY_LIST ).iterator();
                    // Add all the devices
                    while( i.hasNext() ) {
                        devices.add( i.next().stringValue() );
                    }
                }
                // Next group
            }
            return devices;
        }

    }
    
    /**
     * Client visible wrapper
     * Create the _semaphore side effect
     */
    private static final class Instantiate implements Evaluatable {

        public Element eval( Element self, ListElem args ) {
            // Add the semaphore.  It is not persisted.
            self.addChild( "_semaphore", new TransientElem( new SemaphoreElem( 1 ) ) );
            return NullElem.getInstance();
        }

    }

    private static final class ParentGotDevices implements Evaluatable {

        public Element eval( Element self, ListElem args ) {
            // One permit lets only one ParentGotDevices run at a time per folder; release is in
            // finally so that an exception does not leave it held.
            acquireSemaphore( self );
            try {
                criticalRegion( self, args );
            } finally {
                releaseSemaphore( self );
            }
            return NullElem.getInstance();
        }

        private void acquireSemaphore( Element self ) {
            try {
                // Only allow one of these running at a time 
                self.getChild( "_semaphore", new ListElem().add( "acquire" ) );
            } catch( NoSuchElementException exception ) {
            	// Add the semaphore.  It is not persisted.
            	self.addChild( "_semaphore", new TransientElem( new SemaphoreElem( 1 ) ) );
                self.getChild( "_semaphore", new ListElem().add( "acquire" ) );
            }
        }

        private Element criticalRegion( Element self, ListElem args ) {
            try {
                // Hold back incoming alerts while the devices are being added.
                if( self.getChild( "_activeFilterRelatedEvents" ).getNumChildren() > 0 ) {
                    int numToProcess = self.getChild( "_delayProcessingAlerts" ).getChild( "0" ).intValue();
                    numToProcess++;
                    self.getChild( "_delayProcessingAlerts" ).setChild( "0", new IntegerElem( numToProcess ) );
                }

                // Always do this, to avoid having half-added items.
                ElementIterator i = self.getChild( "_activeFilterRelatedEvents" ).iterator();
                while( i.hasNext() ) {
                    String event = i.next().stringValue();
                    ElementIterator j = args.getChild( 0 ).iterator();
                    while( j.hasNext() ) {
                        String observee = j.next().stringValue();
                        // Devices are observed for the filter-relevant events before they are
                        // added, so status changes that arrive during the add are queued rather
                        // than missed.
                        ObjectStore.callMethod( self, "_startObserving", new ListElem()
                                                .add( observee )
                                                .add( event ) );
                    }
                }

                ObjectStore.callMethod( self, "_filterAndAddDevices", new ListElem().add( args.getChild( 0 ) ) );
                return NullElem.getInstance();

            } finally {
                // Do not let exceptions stop this, or the held
                // back alerts would be blocked indefinitely.
                if( self.getChild( "_activeFilterRelatedEvents" ).getNumChildren() > 0 ) {
                    int numToProcess = self.getChild( "_delayProcessingAlerts" ).getChild( "0" ).intValue();
                    numToProcess--;
                    self.getChild( "_delayProcessingAlerts" ).setChild( "0", new IntegerElem( numToProcess ) );
                    if( numToProcess == 0 ) {
                        ListElem pend = (ListElem)self.getChild( "_delayedAlerts" );
                        // Queued alerts are replayed oldest first, only once no hold is left.
                        // removeChild(0) shrinks the list each pass, so the loop ends.
                        while( pend.getNumChildren() > 0 ) {
                            ObjectStore.callMethod( self, "_observe", (ListElem) pend.removeChild( 0 ) );
                        }
                    }
                }
            }
        }

        private void releaseSemaphore( Element self ) {
            // Allow others to come in
            self.getChild( "_semaphore", new ListElem().add( "release" ) );
        }

    }
    
    /**
     * Remove the devices from the add list.
     */
    private static final class ParentLostDevices implements Evaluatable {

        public Element eval( Element self, ListElem args ) {

            // Get the events for this filter
            ElementIterator i = self.getChild( "_activeFilterRelatedEvents" ).iterator();
            while( i.hasNext() ) {
                String event = i.next().stringValue();
                // Stop observing these guys
                ElementIterator j = args.getChild( 0 ).iterator();
                while( j.hasNext() ) {
                    try {
                        // Unregistering is per device and event; a device that is already gone is
                        // skipped so the rest are still processed.
                        ObjectStore.callMethod( self, "_stopObserving", new ListElem()
                                                .add( j.next().stringValue() )
                                                .add( event ) );
                     } catch( NoSuchElementException ignoreMe ) {
                        // The observees are already gone
                     }
                }
            }

            // Now remove them
            ObjectStore.callMethod( self, "_conditionalRemoveDevices", new ListElem()
                                    .add( args.getChild( 0 ) ) );
                                    
            return NullElem.getInstance();
        }

    }
    
    /**
     * Decrement the reference counts of the devices, removing those
     * no longer referenced, or all of them when forced.
     */
    private static final class RemoveDevices implements Evaluatable {

        public Element eval( Element self, ListElem args ) {

            // Remove all the devices
            ListElem devicesToRemove = (ListElem) args.getChild( 0 );
		ListElem removedDevices = new ListElem();
            // An empty list is treated as an error, so callers check the size before calling.
            if( devicesToRemove.getNumChildren() <= 0 ) {
		throw new ObjectStoreException( "RemoveDevices called with no devices" );
            }
            String deviceID = new String();
            boolean removeAll = false;
            try {
                String removeType = args.getChild( 1 ).stringValue();
                // The "with extreme prejudice" argument drops the device whatever its count, e.g.
                // a count of 3 is removed at once instead of going down to 2.
                if( removeType.equals( "with extreme prejudice" ) ) {
                    removeAll = true;
                }
            } catch( NoSuchElementException exception ) {
                // Ignore.  This is the normal case.
            } catch( java.lang.NullPointerException bad ) {
                Debug.TRACE( "***** "+self.getName()+" RemoveDevices() unexpectedly caught "+bad );
            }
            // Get the device collection
            Element devices = self.getChild( "_devices" );
            // Get the referencing collection
	    Element removedRefs = self.getChild( "_devicesRefCount" );
            ElementIterator i = devicesToRemove.iterator();
            while( i.hasNext() ) {
                deviceID = i.next().stringValue();
                // Throws if a requested device has no count entry; RemoveDevicesConditionally
                // pre-checks holdings to avoid that.
                Element deviceRef = removedRefs.getChild( deviceID );
		Element newValue;
                if( (deviceRef.intValue() > 1) && (!removeAll) ) {
		    // Only drop one reference if we're not removing it completely.
		    newValue = new IntegerElem( deviceRef.intValue() - 1 );
                    // Update the ref
                    removedRefs.setChild( deviceID, newValue );
		} else {
		    // Remove the device, if this is the last one
		    devices.removeChild( deviceID );
		    // Remove the reference
		    removedRefs.removeChild( deviceID );
		    // Remember the removal for later.
		    removedDevices.add( deviceID );
		}
            }

	    // Subfolders and observers hear only about devices that are actually gone, not about
	    // reference counts that merely went down.
	    if( removedDevices.getNumChildren() > 0 ) {
                // Remove the devices from all the subfolders.
                try {
                    // Removals flow down the tree in the same way additions do in AddDevices.
                    ElementIterator j = self.getChild( "_folders" ).iterator();
                    while( j.hasNext() ) {
                        Element subFolder = j.next();
                        subFolder.getChild( "_parentLostDevices", new ListElem().add( removedDevices ) );
                    }
                } catch( NoSuchElementException exception ) {
                    // There are no subfolders.
                } catch( NullPointerException badElement ) {
                    // A subfolder could not be reached.
                    Debug.TRACE( "*** bad "+self.getName()+" RemoveDevices() caught trying to talk to subfolders "+badElement );
                }
    
                // Inform listeners that the devices are gone from this folder
                ObjectStore.callMethod( self, "notifyObservers", new ListElem()
                                        .add( "devicesRemovedForTempFolder" )
                                        .add( removedDevices ) );
                ObjectStore.callMethod( self, "notifyObservers", new ListElem()
                                        .add( "devicesRemoved" )
                                        .add( removedDevices ) );
                ObjectStore.callMethod( self, "notifyObservers", new ListElem()
                                        .add( "deviceCount" )
                                        .add( devices.getNumChildren() ) );
            }            
            return NullElem.getInstance();
        }
            
    }

    /**
     * Remove devices only if I have a ref to them.
     * Devices I don't hold are ignored.
     * Returns the devices that were removed.
     */
    private static final class RemoveDevicesConditionally implements Evaluatable {

        public Element eval( Element self, ListElem args ) {
	    // Create a collection called deleteList
	    ListElem deleteList = new ListElem();
            Element devices = self.getChild( "_devices" );
            // Add those devices that I refer to 
            ElementIterator i = args.getChild( 0 ).iterator();
            while( i.hasNext() ) {
                String deviceID = i.next().stringValue();
                try {
		    devices.getChild( deviceID );
                    deleteList.add( deviceID );
		} catch( NoSuchElementException exception ) {
		    // Ignore them.
		}
            }
            // Call _removeDevices() with the remove type, if one was given
	    try {
                // When args[1] is present it is passed as the remove type; the retry in the catch
                // only happens when reading args[1] fails.
                if( deleteList.getNumChildren() > 0 ) {
                    ObjectStore.callMethod( self, "_removeDevices", new ListElem()
                                            .add( deleteList )
                                            .add( args.getChild( 1 ) ) );
                }
	    } catch( NoSuchElementException exception ) {
                if( deleteList.getNumChildren() > 0 ) {
                    ObjectStore.callMethod( self, "_removeDevices", new ListElem()
                                            .add ( deleteList ) );
                }
	    }
            return deleteList;
        }

    }
    
    /**
     * return the number of devices with optional filter
     */
    private static final class GetDeviceCount implements Evaluatable {

        public Element eval( Element self, ListElem args ) {
            Element results;
            results = (MapElem) self.getChild( "_devices" );
	        try {
		        // Without args[0] the unfiltered count of _devices is returned.
		        results = ObjectStore.callMethod( self, "_filterDevices", new ListElem().add( results ).add( args.getChild( 0 ) ) );
		    } catch( NoSuchElementException ignorable ) { }
			catch( java.lang.NullPointerException nullPointer ) { }
            return new IntegerElem( results.getNumChildren() );
        }

    }
        
    /**
     * Get the filter list for this folder.
     */
    private static final class GetFilter implements Evaluatable {
    
        public Element eval( Element self, ListElem args ) {
            return self.getChild( "_filter" ).getChild( "getFilterCriteria" );
        }

    }

    /**
     * Set the filter list for this folder.
     */
    private static final class SetFilter implements Evaluatable {

        // Returns true if the filter has connectedDevices() within it.
        private BooleanElem hasConnectedDevices( Element filter, String folderName ) {
            ElementIterator filters = filter.iterator();
            while( filters.hasNext() ) {
                String thisFilter = filters.next().stringValue();
                // Prefix match: any criterion string that begins with "connectedDevices" turns on
                // connected-device handling in Observe.
                if( thisFilter.startsWith( "connectedDevices" ) ) {
                    return BooleanElem.TRUE;
                }
            }
            return BooleanElem.FALSE;
        }
        
        public Element eval( Element self, ListElem args ) {
            // The new filter criteria
            Element clobberList = args.getChild( 0 );

            String folderName = self.getName();
            self.setChild( "_checkConnectedDevices", hasConnectedDevices( clobberList, folderName ) );
            
            /////////////////////////////////////////////////////////////////////////
            // First work out the events the new filter has to be alerted to.
            /////////////////////////////////////////////////////////////////////////
            boolean bidiStatusIsExplicit = false;
            Element revisedEvents = self.getChild( "_activeFilterRelatedEvents" );
            MapElem allEvents = new MapElem();
            // Loop over all possibilities
            ElementIterator j = self.getChild( "_filterRelatedEvents" ).iterator();
            // Iterate over each possiblity
            while( j.hasNext() ) {
                // _filterRelatedEvents maps an event name to a criterion prefix; "*" means the
                // event is always relevant.
                String possibleEvent = j.nextName();
                String filterEvent = j.next().stringValue();
                // Check each operator against the possiblity.
                ElementIterator k = clobberList.iterator();
                while( k.hasNext() ) {
                    String operator = k.next().stringValue();
                    if( operator.startsWith( "bidiStatus" ) ) {
                        bidiStatusIsExplicit = true;
                    }
                    if( filterEvent.equals( "*" ) || operator.startsWith( filterEvent ) ) {
                        allEvents.addChild( possibleEvent, new StringElem( possibleEvent ) );
                        // Only one match per event is needed, so scanning stops early. Because of
                        // that, bidiStatusIsExplicit can miss a bidiStatus criterion that comes
                        // after the match.
                        break;
                    }
                }
            }
            // Remember whether the filter names bidiStatus explicitly.
            if( bidiStatusIsExplicit ) {
                self.addChild( "_explicitBidiStatusFilter", NullElem.getInstance() );
            } else if ( self.hasChild( "_explicitBidiStatusFilter" ) ) {
                // Flush the un-needed attribute.
                self.removeChild( "_explicitBidiStatusFilter" );
            }
            // Iterate over all of the old obervations. 
            ElementIterator k = revisedEvents.iterator();
            // Events dropped by the new filter stop being observed on every parent device; the
            // counted StopObserving keeps other users of the same registration working.
            while( k.hasNext() ) {
                String event = k.next().stringValue();
                // Cancel them if we shouldn't observe them any more.
                if( !allEvents.hasChild( event ) ) {
                    ElementIterator iterator = ObjectStore.callMethod( self, "_getParentsDevices", ListElem.EMPTY_LIST ).iterator();
                    while( iterator.hasNext() ) {
                        ObjectStore.callMethod( self, "_stopObserving", new ListElem()
                                                .add( iterator.next().stringValue() )
                                                .add( event ) );
                    }
                }
            }

            ListElem deathRow = new ListElem();
            // Iterate over all the new observations.
            k = allEvents.iterator();
            while( k.hasNext() ) {
                String event = k.next().stringValue();
                // Add them if we should observe them now.
                if( !revisedEvents.hasChild( event ) ) {
                    ElementIterator iterator = ObjectStore.callMethod( self, "_getParentsDevices", ListElem.EMPTY_LIST ).iterator();
                    while( iterator.hasNext() ) {
                        StringElem element = (StringElem)iterator.next();
                        try {
                            ObjectStore.callMethod( self, "_startObserving", new ListElem()
                                                    .add( element )
                                                    .add( event ) );
                        } catch( NoSuchElementException resourceNotFound ) {
                            // A parent device that cannot be observed is collected for removal
                            // from the client folder below.
                            deathRow.add( element );
                        }
                    }
                }
            }
            // Replace the old version
            self.setChild( "_activeFilterRelatedEvents", allEvents );
            // Reset the filter
            self.setChild( "_filter", ObjectStore.instantiate( "Filter", new ListElem().add( clobberList ) ) );
            // The value is discarded; the read only makes a missing _filter fail here.
            self.getChild( "_filter" );
            // Alert that the filter has changed
            self.getChild( "notifyObservers", new ListElem()
                                    .add( "filterChanged" )
                                    .add( clobberList ) );
            if( deathRow.getNumChildren() > 0 ) {
                log.write( TRACE_KEY, Severity.ERROR, folderName+" SetFilter() going to delete from the root folder the devices "+deathRow.childrenToString()+"  (OK: Recovering from an error state)" );
                ObjectStore.callMethod( ObjectStore.callRule( "GetFolders", null ).stringValue(), "_removeDevices", new ListElem().add( deathRow ) );
            }

            // Readd the parents devices
            ObjectStore.callMethod( self, "_readdParentsDevices", ListElem.EMPTY_LIST );
            
            return NullElem.getInstance();
        }

    }

    private static final class GetName implements Evaluatable {

        public Element eval( Element self, ListElem args ) {
	     return self.getChild( "_name" );
        }

    }
    
    private static final class SetName implements Evaluatable {

        public Element eval( Element self, ListElem args ) {

            // Ensure that the name is not already used on this level
            ElementIterator j = self.getParent().iterator();
            // Scans every sibling, including self. Setting a folder to its current name therefore
            // throws as well.
            while( j.hasNext() ) {
               String name = j.next().getChild( "_name" ).stringValue();
               if( args.getChild( 0 ).stringValue().equals( name ) ) {
                   throw new ElementAlreadyExistsException( args.getChild( 0 ).stringValue() );
               }
            }            

            // Set the name property 
            self.setChild( "_name", args.getChild( 0 ) );

            // Alert them that the name has changed
            ObjectStore.callMethod( self, "notifyObservers", new ListElem()
                                   .add( "folderNameChanged" )
                                   .add( args.getChild( 0 ) ) );

            return NullElem.getInstance();
        }
        
    }
    
    /**
     * Handles status alerts from observed devices by filtering the
     * alerting device (and its connected devices) again, then removing
     * or adding them.  Alerts arriving while processing is held back
     * are queued.  Exceptions are swallowed.
     */
    private static final class Observe implements Evaluatable {
    
        public Element eval( Element self, ListElem args ) {

            // While a ParentGotDevices hold is active the alert is queued and replayed later in
            // arrival order.
            if( self.getChild( "_delayProcessingAlerts" ).getChild( "0" ).intValue() > 0 ) {
                ((ListElem)self.getChild( "_delayedAlerts" )).add( args );
            } else {
                try {
                    // These are the things we've asked to alert us about
                    if( args.getChild( 1 ).stringValue().equals( "deviceStatus" )
                        || args.getChild( 1 ).stringValue().equals( "supplyStatus" )
                        || args.getChild( 1 ).stringValue().equals( "scannerStatus" )
                        || ( args.getChild( 1 ).stringValue().equals( "bidiStatus" )
                             && ( args.getChild( 2 ).stringValue().equals( "bidiActive" ) || ( self.hasChild( "_explicitBidiStatusFilter" ) ) ) ) ) {
                        // Start with the alerting device.
                        ListElem alertArgs = new ListElem().add( ObjectStore.getName( args.getChild( 0 ) ) );
                        if( self.getChild( "_checkConnectedDevices" ).booleanValue() ) {
                            // Also take the connected devices that the parent has
                            Element basepaths = ObjectStore.callMethod( self, "_getParentsDevices", ListElem.EMPTY_LIST );
                            ElementIterator i = ((MapElem)ObjectStore.getAttribute( ObjectStore.getName( args.getChild( 0 ) ), "connectedDevices" ) ).iterator();
                            while( i.hasNext() ) {
                                String connectedDevice = i.next().getChild( "name" ).stringValue();
                                // Only connected devices the parent also holds are re-filtered, so
                                // this folder never gains devices outside its parent's set.
                                if( basepaths.hasChild( connectedDevice ) ) {
                                    alertArgs.add( connectedDevice );
                                }
                            }
                        }
                        // Filter using all the new possibilities
                        Element filterResults = ObjectStore.callMethod( self, "_filterDevices", new ListElem().add( alertArgs ) );
                        // Compute the devices that failed the filter
                        ListElem removeTheseDevices = new ListElem();
                        ElementIterator i = alertArgs.iterator();
                        while( i.hasNext() ) {
                            String deviceID = i.next().stringValue();
                            boolean matchFound = false;
                            ElementIterator j = filterResults.iterator();
                            while( j.hasNext() ) {
                               String reference = j.next().stringValue();
                               if( deviceID.equals( reference ) ) {
                                   matchFound = true;
                                   break;
                               }
                            }
                            // Add the device to the list if we didn't find it.
                            if( !matchFound ) {
                                removeTheseDevices.add( deviceID );
                            }
                        }
                        // Get all my devices
                        Element myDevices = ObjectStore.callMethod( self, "getDevices", ListElem.EMPTY_LIST );
                        // Only the failed devices that I hold have to be removed.
                        ListElem devicesToRemove = new ListElem();
                        i = removeTheseDevices.iterator();
                        while( i.hasNext() ) {
                            String deviceID = i.next().stringValue();
                            if( myDevices.hasChild( deviceID ) ) {
                                devicesToRemove.add( deviceID );
                            }
                        }
                        // Remove all the devices, with extreme prejudice.
                        if( devicesToRemove.getNumChildren() > 0 ) {
                            // Failing devices are removed completely, whatever their reference
                            // count.
                            ObjectStore.callMethod( self, "_conditionalRemoveDevices", new ListElem()
                                                    .add( devicesToRemove )
                                                    .add( "with extreme prejudice" ) );
                        }
                        // Compute any devices to add
                        ListElem addDevices = new ListElem();
                        i = filterResults.iterator();
                        while( i.hasNext() ) {
                            String deviceID = i.next().stringValue();
                            // Devices that already pass and are held are not added again, so their
                            // reference counts do not grow with every status alert.
                            if( !myDevices.hasChild( deviceID ) ) {
                                addDevices.add( deviceID );
                            }
                        }
                        // Now add the devices and automatically alert the observers.
                        if( addDevices.getNumChildren() > 0 ) {
                            ObjectStore.callMethod( self, "_addDevices", new ListElem()
                                                    .add( addDevices )
                                                    .add( args.getChild( 1 ).stringValue() ) );
                        }
                    }
                } catch( Exception recover ) {
                }
            }
            return NullElem.getInstance();
        }
            
    }
    
    /////////////////////
    // Folder UtilMethods
    /////////////////////

    /**
     * The rootFolder observer passes devices added to or removed
     * from the device factory on to its subfolders.
     */
    private static final class RootFolderObserve implements Evaluatable {
    
        public Element eval( Element self, ListElem args ) {

            try {
                if( args.getChild( 1 ).stringValue().equals( "newDevice" ) ) {
                    // Add the device to the subfolders so that they can proceed on down the level.
                    ElementIterator i = self.getChild( "_folders" ).iterator();
                    while( i.hasNext() ) {
                        i.next().getChild( "_parentGotDevices", new ListElem().add( new ListElem().add( args.getChild( 2 ) ) ) );
                    }
                } else if( args.getChild( 1 ).stringValue().equals( "deviceRemoved" ) ) {
                    // Remove the device from the subfolders so that they can proceed on down the level.
                    ElementIterator i = self.getChild( "_folders" ).iterator();
                    while( i.hasNext() ) {
                        i.next().getChild( "_parentLostDevices", new ListElem().add( new ListElem().add( args.getChild( 2 ) ) ) );
                    }
                } 
            } catch( Exception recover ) {
            }
            
            return NullElem.getInstance();
        }
            
    }
    
    /**
     * The TempFolder observer accepts the alerts of the folder it
     * is linked to, and destroys the temp folder when that folder
     * is removed or the session is released.
     * Other alerts are passed on to the standard observer.
     */
    private final class TempFolderObserve implements Evaluatable {
    
        public Element eval( Element self, ListElem args ) {
            try {
                if( args.getChild( 1 ).stringValue().equals( "newDevicesForTempFolder" ) ) {
                    ObjectStore.callMethod( self, "_parentGotDevices", new ListElem().add( args.getChild( 2 ) ) );
                } else if( args.getChild( 1 ).stringValue().equals( "devicesRemovedForTempFolder" ) ) {
                    ObjectStore.callMethod( self, "_parentLostDevices", new ListElem().add( args.getChild( 2 ) ) );
                } else if( args.getChild( 1 ).stringValue().equals( "folderBeingRemoved" ) ) {
                    // The value is discarded; the read only checks that the argument is present.
                    args.getChild( 2 ).stringValue();
                    // Destroy me
                    ObjectStore.callRule( "DestroyTempFolder", new ListElem().add( ObjectStore.getName( self ) ) );
                } else if( args.getChild( 1 ).stringValue().equals( "released" ) ) {
                    // Destroy me
                    ObjectStore.callRule( "DestroyTempFolder", new ListElem().add( ObjectStore.getName( self ) ) );
                } else {
                    // Events this class does not handle fall through to the standard Folder
                    // _observe, so status filtering still applies.
                    ObjectStore.callSuperMethod( getThis(), self, "_observe", args );
                }
            } catch( Exception recover ) {
            }
            
            return NullElem.getInstance();
        }
            
    }
    
    /**
     * The TempUserFolder alert processing follows
     * the user's folders and groups as they are added or removed.
     */
    private final class TempUserFolderObserve implements Evaluatable {
    
        public Element eval( Element self, ListElem args ) {

            try {
                if( args.getChild( 1 ).stringValue().equals( "addFolder" ) ) {
                    String folderName = args.getChild( 2 ).stringValue();
                    ObjectStore.callMethod( self, "_startObserving", new ListElem()
                                                 .add( folderName )
                                                 .add( "newDevicesForTempFolder" ) );
                    ObjectStore.callMethod( self, "_startObserving", new ListElem()
                                                 .add( folderName )
                                                 .add( "devicesRemovedForTempFolder" ) );
                    ObjectStore.callMethod( self, "_startObserving", new ListElem()
                                                 .add( folderName )
                                                 .add( "folderBeingRemoved" ) );
                    Element devices = ObjectStore.callMethod( folderName, "getDevices", ListElem.EMPTY_LIST );
                    ObjectStore.callMethod( self, "_parentGotDevices", new ListElem().add( devices ) );
                } else if( args.getChild( 1 ).stringValue().equals( "folderBeingRemoved" ) ) {
                    // Get the folder name
                    String folderToRemove = args.getChild( 2 ).stringValue();
                    ObjectStore.callMethod( self, "_stopObserving", new ListElem()
                                                 .add( folderToRemove )
                                                 .add( "newDevicesForTempFolder" ) );
                    ObjectStore.callMethod( self, "_stopObserving", new ListElem()
                                                 .add( folderToRemove )
                                                 .add( "devicesRemovedForTempFolder" ) );
                    ObjectStore.callMethod( self, "_stopObserving", new ListElem()
                                                 .add( folderToRemove )
                                                 .add( "folderBeingRemoved" ) );
                    // The source's device list is taken while the folder still exists. Devices
                    // that are also held through another source may be removed as well.
                    ObjectStore.callMethod( self, "_parentLostDevices", new ListElem().add( ObjectStore.callMethod( folderToRemove, "getDevices", null ) ) );
                } else if( args.getChild( 1 ).stringValue().equals( "removeFolder" ) ) {
                    // Get the folder name
                    String folderToRemove = args.getChild( 2 ).stringValue();
                    ObjectStore.callMethod( self, "_stopObserving", new ListElem()
                                                 .add( folderToRemove )
                                                 .add( "newDevicesForTempFolder" ) );
                    ObjectStore.callMethod( self, "_stopObserving", new ListElem()
                                                 .add( folderToRemove )
                                                 .add( "devicesRemovedForTempFolder" ) );
                    ObjectStore.callMethod( self, "_stopObserving", new ListElem()
                                                 .add( folderToRemove )
                                                 .add( "folderBeingRemoved" ) );
                    ObjectStore.callMethod( self, "_parentLostDevices", new ListElem().add( ObjectStore.callMethod( folderToRemove, "getDevices", null ) ) );
                } else if( ( args.getChild( 1 ).stringValue().equals( "addGroup" ) ) ) {
                    // Get the group name
                    String groupName = args.getChild( 2 ).stringValue();
                    // Get all the group folders
                    Element folders = ObjectStore.callMethod( groupName, "getFolders", ListElem.EMPTY_LIST );
                    // Start looking for new subfolders to the group
                    ObjectStore.callMethod( self, "_startObserving", new ListElem()
                                                 .add( groupName )
                                                 .add( "addFolder" ) );
                    ObjectStore.callMethod( self, "_startObserving", new ListElem()
                                                 .add( groupName )
                                                 .add( "removeFolder" ) );
                    // Add the folders for the group to me, so I will learn of those devices
                    ElementIterator i = folders.iterator();
                    while( i.hasNext() ) {
                        String folderToAdd = i.next().stringValue();
                        ObjectStore.callMethod( self, "_startObserving", new ListElem()
                                                     .add( folderToAdd )
                                                     .add( "newDevicesForTempFolder" ) );
                        ObjectStore.callMethod( self, "_startObserving", new ListElem()
                                                     .add( folderToAdd )
                                                     .add( "devicesRemovedForTempFolder" ) );
                        ObjectStore.callMethod( self, "_startObserving", new ListElem()
                                                     .add( folderToAdd )
                                                     .add( "folderBeingRemoved" ) );
                        Element devices = ObjectStore.callMethod( folderToAdd, "getDevices", ListElem.EMPTY_LIST );
                        ObjectStore.callMethod( self, "_parentGotDevices", new ListElem().add( devices ) );
                    }
                } else if( ( args.getChild( 1 ).stringValue().equals( "removeGroup" ) ) ) {
                    // Get the group name
                    String groupName = args.getChild( 2 ).stringValue();
                    // Get all the group folders
                    Element folders = ObjectStore.callMethod( groupName, "getFolders", ListElem.EMPTY_LIST );
                    // Stop looking for new subfolders to the group
                    ObjectStore.callMethod( self, "_stopObserving", new ListElem()
                                                 .add( groupName )
                                                 .add( "addFolder" ) );
                    ObjectStore.callMethod( self, "_stopObserving", new ListElem()
                                                 .add( groupName )
                                                 .add( "removeFolder" ) );
                    // Remove the folders for the group from me, so I will forget those devices
                    ElementIterator i = folders.iterator();
                    while( i.hasNext() ) {
                        String folderToRemove = i.next().stringValue();
                        ObjectStore.callMethod( self, "_stopObserving", new ListElem()
                                                     .add( folderToRemove )
                                                     .add( "newDevicesForTempFolder" ) );
                        ObjectStore.callMethod( self, "_stopObserving", new ListElem()
                                                     .add( folderToRemove )
                                                     .add( "devicesRemovedForTempFolder" ) );
                        ObjectStore.callMethod( self, "_stopObserving", new ListElem()
                                                     .add( folderToRemove )
                                                     .add( "folderBeingRemoved" ) );
                        Element devices = ObjectStore.callMethod( folderToRemove, "getDevices", ListElem.EMPTY_LIST );
                        ObjectStore.callMethod( self, "_parentLostDevices", new ListElem().add( devices ) );
                    }
                } else {
                    ObjectStore.callSuperMethod( getThis(), self, "_observe", args );
                }
            } catch( Exception recover ) {
            }
            return NullElem.getInstance();
        }
            
    }
    
    /**
     * Start observing the given observee for the given event.
     * Use persistent reference counting to prevent duplicate 
     * observees being added.
     */
    private static final class StartObserving implements Evaluatable {

        public Element eval( Element self, ListElem args ) {
            Element observees = self.getChild( "_observees" );

            String objectName   = args.getChild( 0 ).stringValue();
            String eventName    = args.getChild( 1 ).stringValue();
            Element objectList;
            Element eventList;
            
            try {
                objectList = observees.getChild( objectName );
                eventList = objectList.getChild( eventName );
                // A repeat request only raises the count; the store registration happens once per
                // (object, event) pair.
                objectList.setChild( eventName, new IntegerElem( eventList.intValue() + 1 ) );
            } catch( NoSuchElementException exception ) {
                try {
                    objectList = observees.getChild( objectName );
                } catch( NoSuchElementException exception2 ) {
                    objectList = new MapElem();
                    observees.addChild( objectName, objectList );
                }
                objectList.addChild( eventName, new IntegerElem( 1 ) );
                // Registration happens after the count is stored; if it throws, the count still
                // says 1 even though nothing was registered.
                ObjectStore.callMethod( objectName+".addObserver", new ListElem()
                                            .add( eventName )
                                            .add( ObjectStore.getName( self )+"._observe" ) );
            }
            return NullElem.getInstance();
        }

    }
    
    /**
     * Stop observing the given observee for the given event.
     * The observee will only be actually removed when the
     * reference count goes to zero.
     */
    private static final class StopObserving implements Evaluatable {

        public Element eval( Element self, ListElem args ) {

            Element observees = self.getChild( "_observees" );

            String objectName   = args.getChild( 0 ).stringValue();
            String eventName    = args.getChild( 1 ).stringValue();
            Element objectList = observees.getChild( objectName );
            Element eventList = objectList.getChild( eventName );
            // The observer is only unregistered when the last reference goes, e.g. count 2 becomes
            // 1 and stays registered.
            if( eventList.intValue() > 1 ) {
                objectList.setChild( eventName, new IntegerElem( eventList.intValue() - 1 ) );
            } else {
                objectList.removeChild( eventName );
                // Flush the list as well, if it is empty
                if( objectList.getNumChildren() <= 0 ) {
                    observees.removeChild( objectName );
                }
                // Done with my restructuring
                try {
                    // Local bookkeeping is cleared before the remote call, so a missing object
                    // still leaves consistent counts.
                    ObjectStore.callMethod( objectName+".removeObserver", new ListElem()
                                            .add( eventName )
                                            .add( ObjectStore.getName( self )+"._observe" ) );
                } catch( NoSuchElementException exception ) {
                    // Ignore.  The object may be gone already.
                }
            }
            return NullElem.getInstance();
        }

    }
    
    /**
     * Call removeObserver(), and then addObserver() on 
     * all the observees, whether the reference count is greater
     * than zero... not a big deal.
     * Used during restoration periods.
     */
    private static final class RestartObservingAll implements Evaluatable {

        public Element eval( Element self, ListElem args ) {
            Element allObs = self.getChild( "_observees" );
            ElementIterator i = allObs.iterator();
            while( i.hasNext() ) {
                String objectName   = i.nextName();
                ElementIterator j = i.next().iterator();
                while( j.hasNext() ) {
                    String eventName   = j.nextName();
                    j.next();
                    try {
                        // Removing first and then adding stops duplicate registrations on
                        // observees that kept theirs across a restore.
                        ObjectStore.callMethod( objectName+".removeObserver", new ListElem()
                                            .add( eventName )
                                            .add( ObjectStore.getName( self )+"._observe" ) );
                        ObjectStore.callMethod( objectName+".addObserver", new ListElem()
                                            .add( eventName )
                                            .add( ObjectStore.getName( self )+"._observe" ) );
                     } catch( NoSuchElementException exception ) {
                        // The object no longer exists; forget it.
                        allObs.removeChild( objectName );
                        break;
                     }
                }
            }
            return NullElem.getInstance();
        }

    }
    
    /**
     * Stop observing all the observees for all events
     * and clear the observee list.
     */
    private static final class StopObservingAll implements Evaluatable {

        public Element eval( Element self, ListElem args ) {
            ElementIterator i = self.getChild( "_observees" ).iterator();
            while( i.hasNext() ) {
                String objectName   = i.nextName();
                ElementIterator j = i.next().iterator();
                while( j.hasNext() ) {
                    String eventName   = j.nextName();
	                j.next();
                    try {
                        ObjectStore.callMethod( objectName+".removeObserver", new ListElem()
                                                .add( eventName )
                                                .add( ObjectStore.getName( self )+"._observe" ) );
                    } catch( NoSuchElementException exception ) {
                        // Ignore.  The object may be gone already.
                    }
                }
            }
            ((MapElem) self.getChild( "_observees" )).removeChildren(); 
            return NullElem.getInstance();
        }

    }
    
    /**
     * Method called after the folder has been restored;
     * restarts observing and readds the parent's devices in tasks.
     */
    private static final class Restored implements Evaluatable {

        public Element eval( Element self, ListElem args ) {
            // Both jobs run as separate tasks rather than inline, so the restore call returns at
            // once.
            new Task( ObjectStore.getName( self )+"._restartObservingAll", ListElem.EMPTY_LIST ).start();
        	new Task( ObjectStore.getName( self )+"._readdParentsDevices", ListElem.EMPTY_LIST ).start();
            return NullElem.getInstance();
        }
            
    }
    
    /**
     * Rehydrate all the subfolders.
     */
    private static final class Rehydrate implements Evaluatable {

        public Element eval( Element self, ListElem args ) {
            // Get the list of subfolders
            ElementIterator i = ObjectStore.getAttribute( self, "_folders" ).iterator();
            // Rehydrate all the folders
            while( i.hasNext() ) {
                ObjectStore.callMethod( i.next(), "_rehydrate", ListElem.EMPTY_LIST );
            }
            return NullElem.getInstance();
        }
            
    }
    
    /**
     * Print a text format snapshot of this folder and all its contents.
     *
     * Parameters: ObjectElem( PrintWriter ), margin padding
     */
    private static final class Snapshot implements Evaluatable {
            
        public Element eval(Element self, ListElem args) {
            PrintWriter writer = (PrintWriter)args.getChild(0).objectValue();
            String margin;
            try {
                Element temp = (Element)args.getChild(1).clone();
                margin = temp.stringValue();
            } catch (Exception e) {
                margin = new String();
            }
            writer.println(new StringBuffer().append(margin).append(ObjectStore.getName(self)).toString());
            String borderText = new StringBuffer().append(margin).append("  ").toString();
            try {
                // Each section is optional; a missing attribute skips that line instead of
                // stopping the snapshot.
                writer.println(new StringBuffer().append(borderText).append("Unique Number: ").append(self.getChild("_uniqueNumber").getChild(0).stringValue()).toString());
            } catch (ObjectStoreException e) {}
            try {
                writer.println(new StringBuffer().append(borderText).append("Name: ").append(self.getChild("_name").stringValue()).toString());
            } catch (ObjectStoreException e) {}
            try {
                Element deviceMap = ObjectStore.getAttribute(self, "_devices");
                writer.println(new StringBuffer().append(borderText).append("Devices (").append(((MapElem)deviceMap).getNumChildren()).append(") :").toString());
                ElementIterator deviceItr = deviceMap.iterator();
                while (deviceItr.hasNext()) {
                    writer.println(new StringBuffer().append(borderText).append("  ").append(deviceItr.next().stringValue()).toString());
                }
            } catch (ObjectStoreException e) {}
            try {
                Element userFolderMap = ObjectStore.getAttribute(self, "_userFolders");
                writer.println(new StringBuffer().append(borderText).append("User Folders (").append(((MapElem)userFolderMap).getNumChildren()).append(") :").toString());
                ElementIterator userFolderItr = userFolderMap.iterator();
                while (userFolderItr.hasNext()) {
                    // Child folders are printed recursively with the margin indented by two more
                    // spaces.
                    ObjectStore.callMethod(userFolderItr.next(), "snapshot", new ListElem().add(new ObjectElem(writer)).add(new StringBuffer().append(borderText).append("  ").toString()));
                }
            } catch (ObjectStoreException e) {}
            try {
                Element folderMap = ObjectStore.getAttribute(self, "_folders");
                writer.println(new StringBuffer().append(borderText).append("Folders (").append(((MapElem)folderMap).getNumChildren()).append(") :").toString());
                ElementIterator folderItr = folderMap.iterator();
                while (folderItr.hasNext()) {
                    ObjectStore.callMethod(folderItr.next(), "snapshot", new ListElem().add(new ObjectElem(writer)).add(new StringBuffer().append(borderText).append("  ").toString()));
                }
            } catch (ObjectStoreException e) {}
            return NullElem.getInstance();
        } 
    }
}
