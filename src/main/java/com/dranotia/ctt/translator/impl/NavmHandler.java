/*
 * Decodes adapter-variable response commands. eval strips the "_handlerData" entry; for Read
 * responses it walks the numbered entries ("0.component", "0.variableId", "0.data", then 1, 2,
 * ...), and ProcessNavm looks up each variable's name and type and converts its data. The two
 * private generateNavmReturnCodes overloads write per-variable results into a command's
 * attributes: a null value marks success, and a "!"-prefixed key holds a translated return code or
 * the shared failure map. Every numbered walk has no explicit bound and ends by an exception,
 * usually because the next index is absent.
 */
package com.dranotia.ctt.translator.impl;

import com.dranotia.ctt.command.Command;
import com.dranotia.ctt.util.SettingConsts;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Handles NAVM (adapter variable) response commands. Returned variables are
 * mapped to attribute names and types with the help of ProcessNavm.
 */
public class NavmHandler
{
	private static final Logger LOGGER = Logger.getLogger( NavmHandler.class );
	/**
	 * A successful variable is recorded as a null value under its plain key.
	 */
	static private final Object                     _SUCCESSFUL_RC =
                                                        null;
    /**
     * One shared map, filled once in the static block, is stored for every variable that follows a
     * failed one, so it must not be changed by callers.
     */
    static private final Map<String, Object>                  _FAILURE_RC =
                                                        new HashMap<String, Object>();
    public static final String                      _NAVM_HACK =
                                                        "errorFlag.previousAttributeFailed";
                                                        
    /**
     * Each handler owns one ProcessNavm, used for every name lookup, data conversion and
     * return-code translation.
     */
    ProcessNavm                 _processNavm;
    
    static {
    	_FAILURE_RC.put(_NAVM_HACK, SettingConsts.YES_TYPE);
    }
    
    
    public NavmHandler() {
        _processNavm = new ProcessNavm();
    }

    /**
     * Processes a NAVM response command.
     * @param command
     * @return null
     */
    public Object eval(Command command) {
    	
    	if (LOGGER.isInfoEnabled()) {
			LOGGER.info("NavmHandler: command " + command);
    	}
        Object tmp = null;
        Map attributes = command.getAttributes();
        
        // Removal failures are swallowed, so an attribute map that rejects removal leaves the
        // entry in place and processing continues.
        if (attributes.containsKey("_handlerData")) {
            try {
                command.getAttributes().remove("_handlerData");
            }
            catch (Exception ex) {
            	// ignored
            }
        }
        
        // The response kind is matched on command.toString(); the three Read names take the else
        // branch that decodes variables, and every other name goes to the write branch, which only
        // logs and changes no attribute.
        if(!("Npa.Response.DranotiaExtension.AdapterVariables.Read".equals(command.toString()) || "Npa.Response.DranotiaExtension.LongAdapterVariables.Read".equals(command.toString()) || "Npa.Response.DranotiaExtension.IndexedAdapterVariables.Read".equals(command.toString())))
 {
 	
 	if("Npa.Response.DranotiaExtension.AdapterVariables.Write".equals(command) || "Npa.Response.DranotiaExtension.LongAdapterVariables.Write".equals(command) || "Npa.Response.DranotiaExtension.IndexedAdapterVariables.Write".equals(command)) {
 	 	
	 	if(attributes.get("flag.errorType").equals("Data")) {	 		
	 		if ( LOGGER.isDebugEnabled () )	{
	     		LOGGER.debug ( "commands.high > :NavmHandler(), generating failure return codes..." );
	     	}
	 	}
	 	else
	 	{
	 		if ( LOGGER.isDebugEnabled () )	{
	     		LOGGER.debug ( "commands.high > :NavmHandler(), generating success return codes..." );
	     	}
	 	}
 	}
} 
 else  // "...Read"
 {
 		try
 		{
 		int i =0;	
     
 			while(true)
 			{
        	    // component and variableId arrive as Strings and are parsed here; with entries 0
        	    // and 1 present, the parse for index 2 gets null and throws NumberFormatException,
        	    // which is the normal end of the walk.
        	    Map atribute =(Map)_processNavm.findAttributeById(
 														command, 
														new Integer((String)attributes.get(i+".component")).intValue(), 
														new Integer((String)attributes.get(i+".variableId")).intValue());
                 
 				// names starting with "_" end the loop
 				if( ((String)atribute.get("name")).startsWith("_") )
 				    throw new Exception();			 	
     	
 				String key = (String)atribute.get("name");
 
             // indexed types get the index appended to the key
             if ( ((String)atribute.get ("type")).indexOf ("I") >= 0 )
             {
                 // The index entry is read as an Integer, not parsed like component; for name "x"
                 // and index 3 the key becomes "x.3".
                 int index = ((Integer)attributes.get (i + ".index")).intValue ();
 			
                 key = key + "." + index;
             }
         	
 				Object data = attributes.get(i+".data");
     	
 				// A "Data" error type means the entries carry a return code instead of values: it
 				// is translated and the loop is left, so only entry 0 is handled; a missing
 				// flag.errorType ends the loop here by NullPointerException.
 				if(attributes.get("flag.errorType").equals("Data"))
 				{
            		try {
 						_processNavm.translateReturnCode(data);
 				 	}
            		catch ( Exception ex )
 				 {
 					if ( LOGGER.isEnabledFor (Level.ERROR) )
 					 {
 						LOGGER.error ( "Error happend during parsing Navm command", ex );
 					 }
 				 }
					throw new Exception();
				}    		
					
				try {
 					// convert the incoming data to the proper format
             		_processNavm.dataToNavmFormat(atribute, key, // identifier for the data
                                          data); 
             	}
 				  catch (Exception e) {
 				   if (LOGGER.isEnabledFor (Level.ERROR)) {
						LOGGER.error ("Error happend during parsing Navm command", e);
       			 }         
               	      
				   // A conversion failure is logged and return code 4 translated, then the walk
				   // moves on to the next entry.
				   _processNavm.translateReturnCode(4);
            	  }
    				i++;
 			}
 		}
 	   catch ( Exception ex )
 	   {
 		   // As the loop's only exit, this runs on every Read response, including a normal end of
 		   // the list; it then checks entry 0 and logs an unknown request unless that variable is
 		   // named "_AppleTalk Zones", and if entry 0 is missing the parse below throws out of
 		   // eval.
 		   if (LOGGER.isEnabledFor (Level.ERROR)) {
 			   LOGGER.error("commands > : Received a \"get all Navm components\" command.",ex );
 		   }
           
            // These are parsed from String, as in the loop above.
            int componentId = new Integer((String)attributes.get("0.component")).intValue();
            int variableId = new Integer((String)attributes.get("0.variableId")).intValue();
 					
 			Map stuff =(Map)_processNavm.findAttributeById(command, 
 															componentId,
 															variableId);
 			
 			String name = (String)stuff.get("name");
 			if(!"_AppleTalk Zones".equals(name)) {
              	if (LOGGER.isEnabledFor (Level.ERROR)) 
              	{
              		LOGGER.error("commands > : Unknown \"get all Navm components\" command.");
              	}
         	}
     }
 } 
     return null;
}

    
    /**
     * Puts the NAVM return codes into the command attributes.
     * @param command - the Npa command
     * @param returnCodes - the attribute ids that have to be processed
     * @param cmd - the command holding component, variableId and rc
     */
    private void generateNavmReturnCodes( Command command, Map<String, Object> returnCodes,
       Command cmd) 
    {
    	// component, variableId and rc must be Integers in cmd; these reads sit outside any try,
    	// so a missing or wrongly typed value throws out of the method.
    	Map attributeMap = cmd.getAttributes();
    	
    	int eccomponent     = ((Integer)attributeMap.get("component")).intValue();
		int varid           = ((Integer)attributeMap.get("variableId")).intValue();
   	 	int returnCode      = ((Integer)attributeMap.get("rc")).intValue();
   	 	
   	 	if(returnCodes != null)
   	 	{
   	 	 try {
   	   	 	int index;
   	   	 // this is for indexed command response
   	       	index   = ((Integer) attributeMap.get("index")).intValue();
   	       	boolean successReturnCode = true;
           	int i = 0;
           	int cmpt = 0;
           	int varid1 = 0;
           	int index1 = 0;
           	
       	try 
   		  {
   	    	 for( i = 0 ; ; i++ )
   	    	 {
   	             cmpt    = ((Integer) returnCodes.get(i + ".component")).intValue();
   	             varid1   = ((Integer) returnCodes.get(i + ".variableId")).intValue();
   	             index1  = ((Integer) returnCodes.get(i + ".index")).intValue();
   	             Map atribute =(Map)_processNavm.findAttributeById(
												cmd, cmpt, varid1);
   	             
				String key = (String)atribute.get("name");
   	            // indexed types get the index appended to the key
   		    	 if ( ((String)atribute.get ("type")).indexOf ("I") >= 0 )
              	 {
 						key = key + "." + index1;
              	 }
           		
           		// Entries before the match get success, the match gets its translated code under
           		// "!"+key, and later ones get the failure map; with entries 0, 1 and 2 and a match
           		// at 1, key0 maps to null, "!key1" to the code and "!key2" to _FAILURE_RC.
           		if((cmpt == eccomponent) && 
           				(varid1 == varid) && (index1 == index))
           		{
           			Object stuff = _processNavm.translateReturnCode(returnCode);
           			command.getAttributes().put("!" + key,  stuff);
           			successReturnCode =false;
           		}
           		else
           		{
           			if(successReturnCode)
           			{
           				command.getAttributes().put(key,  _SUCCESSFUL_RC);
           			}
           			else
           			{
           				command.getAttributes().put("!" + key,  _FAILURE_RC);
           			}
           		}	
		     }
   		 }
   		 catch (Exception x)
   		 {
   			// end of the return codes
   		 }
   	 	 } 
   	 	catch (Exception ex)
   	 	{
   	 		// Same walk without the index: entries are matched on component and variableId only
   	 		// and no index is appended to the key; an exception inside the indexed walk is caught
   	 		// by its own handler and never reaches this path.
   	 		try 
   	 		{
               	boolean successReturnCode = true;
                  int i = 0;
                  int cmpt = 0;
                  int varid1 = 0;
                  int index = 0;
                  for( i = 0 ; ; i++ )
                  {
                      cmpt    = ((Integer) returnCodes.get(i + ".component")).intValue();
                      varid1   = ((Integer) returnCodes.get(i + ".variableId")).intValue();
                      Map atribute =(Map)_processNavm.findAttributeById(
                      		cmd, cmpt, varid1);
                      String key = (String)atribute.get("name");

                      String type = (String)atribute.get("type");
                      
	                 if((cmpt == eccomponent) && 
	                 				(varid1 == varid))
                 	{
                 			Object stuff = _processNavm.translateReturnCode(returnCode);
                 			command.getAttributes().put("!" + key,  stuff);
                 			successReturnCode =false;
                 	}
                 	else
                 	{
                 		if(successReturnCode)
                 		{
                 			command.getAttributes().put(key,  _SUCCESSFUL_RC);
                 		}
                 		else
                 		{
                 			command.getAttributes().put("!" + key,  _FAILURE_RC);
                 		}
                 	}	
                  }
       		 }
       		 catch (Exception x)
       		 {
       			// end of the return codes
       		 }
   	 	}
   	}
   	else
   	{
   	      			// With no return-code list only cmd's own variable is written, under "!"+key
   	      			// with its translated code; an indexed type needs an Integer "index" in cmd.
   	      			Map atribute =(Map)_processNavm.findAttributeById(
			   							cmd, eccomponent, varid);
			              String key = (String)atribute.get("name");
			              
			              if(((String)atribute.get ("type")).indexOf ("I") >= 0 )
			              {
			                  int index;
			              // this is for indexed command response
			            	index   = ((Integer) cmd.getAttributes().get("index")).intValue();
					                
			                  key = key + "." + index;
			              }
			           		
			           	Object stuff = _processNavm.translateReturnCode(returnCode);
			    		      			command.getAttributes().put("!" + key,  stuff);
   	}
   	
    }

    // Marks every listed attribute of the command as successful.
    private void generateNavmReturnCodes( Command command, Map<String, Object> returnCodes)
    {	
    	if(returnCodes != null)
        {
        	try
        	{
            	int i = 0;
            	// Each numbered entry needs Integer component and variableId, plus an index for
            	// indexed types; the first missing or mistyped entry ends the walk, keeping the
            	// entries already written.
            	for( i = 0 ; ; i++ )
            	{
            		int attrcomp   = ((Integer) returnCodes.get(i + ".component")).intValue();
                	int attrvar   = ((Integer) returnCodes.get(i + ".variableId")).intValue();
                	Map atribute =(Map)_processNavm.findAttributeById(command, attrcomp, attrvar);
                	String key = (String)atribute.get("name");
                		 
                	 if(((String)atribute.get ("type")).indexOf ("I") >= 0 )
                	 {
                	 		int index = ((Integer)returnCodes.get(i + ".index")).intValue();	 		
                	 		key = key + "." + index;
                	 }
         
                	 command.getAttributes().put(key,  _SUCCESSFUL_RC);
             	}
         	}
         	catch (Exception x)
       		 {
       			// end of the return codes
       		 }
        }
    }
}
