package com.dranotia.ctt.translator.impl;

import com.dranotia.ctt.command.Command;
import com.dranotia.ctt.sydavel.parser.SydaVelFileLoader;
import com.dranotia.ctt.util.DataManipulation;
import com.dranotia.ctt.util.Format;
import com.dranotia.ctt.util.io.NpaDataInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class handles the RDC response data.
 * <p>
 */
public class RdcHandler {

	/** log4j logger for this class. */
	private static final Logger LOGGER = Logger.getLogger(RdcHandler.class);
    
    /** The RDC container structure map defined in the SydaVel */
    private static Map<String, Object> rdcStructureMap = null;
    
    /** The RDC IoOption map defined in the SydaVel */
    private static Map<Integer, String> ioOptionsMap = null;

    /** The RDC Location Id map defined in the SydaVel */
    private static Map<String, Integer> rdcIdsMap = null;

    /** The RDC fixed id map defined in the SydaVel */
    private static Map<String, Map<Integer, String>> fixedIdsMap = null;

    /** The RDC supply info map defined in the SydaVel */
    private static Map<String, Map<String, String>> additionalSupplyInfoMap = null;
    
    /**
     * The SydaVel is loaded once per class load, and every instance shares these maps.
     */
    static
    {    
        Map<String, Object> rdcMaps = SydaVelFileLoader.loadSydaVel("LexNpaRdc.cs");
        
        rdcStructureMap = (Map<String, Object>) rdcMaps.get("_containerParseRdc");
        
        ioOptionsMap = (Map<Integer, String>) rdcMaps.get("_ioOptionMap");
        
        rdcIdsMap = (Map<String, Integer>) rdcMaps.get("_rdcLocationIdMap");

        fixedIdsMap = (Map<String, Map<Integer, String>>) rdcMaps.get("_fixedIds");

        additionalSupplyInfoMap = (Map<String, Map<String, String>>) rdcMaps.get("_additionalSupplyInfoMap");
    }
    
    /**
     * Parses the RDC response data returned from the printer.
     * <p>This method is used to pass the RDC stream to the APIs
     *    to parse the RDC response data.
     * 
     * @param commandResponse  the command object including the data to be parsed.
     * @return  the RdcContainer holding the parsed response data, or null if reading failed
     */
    public RdcContainer eval(final Command commandResponse) {
    	
    	// The structure map comes from the static load, so this check fails on every call once
    	// that load has produced no container map.
    	if (rdcStructureMap == null) {
    		LOGGER.error("eval(Command): rdcStructure is null!");
    		throw new IllegalArgumentException("rdcStructure cannot be null!");
    	}
    	
    	if (LOGGER.isDebugEnabled()) {
    		LOGGER.debug("commands in RdcHandler(), command = " + commandResponse.getCommand());
    	}
    	
    	byte[] data = ( byte[] )commandResponse.getAttributes().get("data");
    	NpaDataInputStream in = new NpaDataInputStream(new ByteArrayInputStream(data));
    	RdcContainer rdcContainer = null;
        	try {
        		// The payload is preceded by an unsigned-short length, which is read off before
        		// parsing the container.
        		data = in.readUShortLPData();
        		Map<Integer, Object> elementTree = Npa.readContainer(data);
        		rdcContainer = new RdcContainer(
        				(Map<String, Object>) DataManipulation.transformElementTree(
        						elementTree, 
        						rdcStructureMap, 
        						null, 
        						""), 
        				ioOptionsMap, rdcIdsMap, fixedIdsMap, additionalSupplyInfoMap);
        	} catch (IOException e) {
    		// IO failures are logged only at debug level, and the method returns null. Other
    		// runtime exceptions from parsing still propagate.
    		if (LOGGER.isDebugEnabled()) {
    			LOGGER.debug(
    					"commands in RdcHandler(), \n" +
    					Format.byteArrayToString(data), e);
    		}
        	}
        	return rdcContainer;
    }
}
