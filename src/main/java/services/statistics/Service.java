package services.statistics;

import core.BooleanElem;
import core.Element;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.NullElem;
import core.ObjectElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;

import logging.Severity;
import logging.log;

import services.ServiceTask;

/**
 * Operation element for the statistics service. It dispatches lifecycle calls by the first
 * parameter and starts Collect and Email tasks through "run".
 */
public class Service extends OperationElem
{
    /** Constants ********************                                    */
    private static final String LoggingId = "objectModel.services.statistics";
    
    private static final String MsgMethod            = "Statistics: invoking- ";
    private static final String MsgRunMethod         = "Statistics: invoking run submethod-";
    private static final String MsgStatisticsTask     = "preparing Statistics task";
    
    /** Member Variables *******************                              */
    private ListElem     _parameters;

    /** Public Interface *******************                              */
    /**
     * Evaluates a child service configuration.
     *
     * @param parent the parent element for this evaluation
     * @param args the arguments to this service
     * @return an element containing the result of this service invocation
     */
    public Element eval( Element parent, ListElem args)
    throws ObjectStoreException
    {
        // Matching ignores case. Unknown methods return NullElem instead of throwing.
        String method = _parameters.getChild(0).stringValue().toLowerCase();
        log.write( LoggingId, Severity.INFORMATION,
                   MsgMethod + method);   

        if ( method.equals( "startup"))
            return startup( parent, args);
        else if ( method.equals( "start"))
            return start( parent, args);
        else if ( method.equals( "stop"))
            return stop( parent, args);
        else if ( method.equals( "shutdown"))
            return stop( parent, args);
        else if ( method.equals( "reset"))
            return reset( parent, args);
        else if ( method.equals( "persist"))
            return persist( parent, args);
        else if ( method.equals( "run"))
            return run( parent, args);
        else 
            return NullElem.getInstance();
    }
    
    /**
     * Initialize the child service
     * 
     * @param parent the parent element for this evaluation
     * @param args the arguments to this service
     * @return an element containing a boolean indicating success
     */
    private Element startup( Element parent, ListElem args)
    {
        // Really should check to see if should be started.
        
        return start( parent, args);
    }
    
    /**
     * Start the child service.
     * 
     * @param parent the parent element for this evaluation
     * @param args the arguments to this service
     * @return an element containing a boolean indicating success
     */
    private Element start( Element parent, ListElem args)
    {
        return BooleanElem.TRUE;
    }
    
    /**
     * Stop the child service.
     * 
     * @param parent the parent element for this evaluation
     * @param args the arguments to this service
     */
    private Element stop( Element parent, ListElem args)
    {
        return NullElem.getInstance();
    }
    
    /**
     * Shutdown the child service.
     * 
     * @param parent the parent element for this evaluation
     * @param args the arguments to this service
     */
    private Element shutdown( Element parent, ListElem args)
    {
        stop( parent, args);
        
        return NullElem.getInstance();
    }
    
    /**
     * Reset method.
     * 
     * @param parent the parent element for this evaluation
     * @param args the arguments to this service
     */
    private Element reset( Element parent, ListElem args)
    {
        Element serviceData = services.Service.getServiceData( parent);
        
        serviceData.removeChildren();
        
        return NullElem.getInstance();
    }
    
    /**
     * Persist method.
     * 
     * @param parent the parent element for this evaluation
     * @param args the arguments to this service
     */
    private Element persist( Element parent, ListElem args)
    {
        return NullElem.getInstance();
    }
    
    /**
     * Run a registered task synchronously (blocking) or asynchronously
     * depending on the submethod.
     *
     * @param parent the parent element for this evaluation
     * @param args the arguments to this service
     * @return the task results, or an application failure element if
     *         the task could not be run
     */
    private Element run( Element parent, ListElem args)
    {
        // args is changed in place: the first child is taken off, and its first child names the
        // submethod.
        Element runServiceData = args.removeChild(0);
        
        String method = runServiceData.removeChild(0).stringValue();
        
        Element methodParams;
        
        // The parameter map is optional. Without it, an empty map is used.
        try
        {
            methodParams = runServiceData.getChild(0);
        }
        catch ( NoSuchElementException e)
        {
            methodParams = new MapElem();
        }
        log.write( LoggingId, Severity.INFORMATION,
                    MsgRunMethod + method);
        
        Element taskId;
        try
        {
            taskId = methodParams.getChild( "taskId");
            
        }
        catch ( NoSuchElementException e)
        {
            // A caller-supplied taskId is reused. Otherwise the parent generates a fresh one.
            taskId = ObjectStore.callMethod( parent, "GetUniqueId", new ListElem());
        }
        
        
        ServiceTask serviceTask = null;
        
        boolean syncTask = true;
        
        if ( method.equals("Collect"))
            serviceTask = new CollectTask( parent, taskId, methodParams);
        else if ( method.equals("Email"))
        {
            
            // Loads the stored email configuration only when the caller did not pass one in, so an
            // explicit emailConfig overrides it.
            if ( !methodParams.hasChild( "emailConfig"))
            {
                Element name = new MapElem();
                name.addChild( "name", new StringElem( "emailConfig"));
                Element emailConfig = ObjectStore.callMethod( parent, "Configure",
                                                new ListElem().add( "Get").add( name));

                methodParams.addChild( "emailConfig", emailConfig);                                
            }
            // Email results are returned raw, without generateServiceFeedback. Collect results are
            // wrapped.
            syncTask = false;
            
            serviceTask = new EmailTask( parent, taskId, methodParams);
        }
        else
        throw new ObjectStoreException( "Unknown method: " + method);
                
        ListElem taskParams = new ListElem().add( new ObjectElem( serviceTask));  
                       
        log.write( LoggingId, Severity.INFORMATION,
                MsgStatisticsTask + " - " + method);   
        
        if 
        (ObjectStore.callMethod( parent, "_runTask", taskParams).booleanValue()) 
        {
            Element results = serviceTask.getResults();

            if (syncTask) results = services.Service.generateServiceFeedback(results);
            
            return results;
        }
        else
            return (Element) services.Service.RC_APPLICATION_FAILURE.clone();
    }

    
    /** Creation & Initialization ******************                      */
    /**
     * Constructor
     */
    public Service( ListElem parameters)
    {
        _parameters = parameters;
    }
}
