package com.dranotia.ctt.translator.impl;

import com.dranotia.ctt.command.Command;
import com.dranotia.ctt.util.Format;
import com.dranotia.ctt.util.io.NpaDataInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class decodes the binary "extended DynamicStatus" data object in an
 * Alert reply. It converts this binary DynamicStatus data into an internal
 * Map structure that is easy to work with and unpack.
 */
public class ExtendedAlertHandler {

    /**
     * Class logger.
     */
    static private final Logger LOGGER = Logger
            .getLogger(ExtendedAlertHandler.class);

    /**
     * The category alert ID values for this DSA type.
     */
    private static interface AlertId {

        /**
         * Intervention required alert ID
         */
        public final static int INTERVENTION_REQUIRED = 1;

        /**
         * Warning alert ID
         */
        public final static int WARNING = 2;

        /**
         * Configuration change alert ID
         */
        public final static int CONFIGURATION_CHANGE = 4;

        /**
         * Status alert ID
         */
        public final static int STATUS = 8;

    } // class AlertId

    /**
     * NPA string representing the intervention required classification.
     */
    private static final String ALERT_TYPE_INTERVENTION_REQUIRED = new String(
            "InterventionRequired");

    /**
     * NPA string representing the warning classification.
     */
    private static final String ALERT_TYPE_WARNING = new String("Warning");

    /**
     * NPA string representing the status classification.
     */
    private static final String ALERT_TYPE_STATUS = new String("Status");

    /**
     * NPA string representing the configuration change classification.
     */
    private static final String ALERT_TYPE_CONFIGURATION_CHANGE =
           new String("ConfigurationChange");
    

    /**
     * Value used when the classification is unknown.
     */
    private static final String UNKNOWN = "Unknown";

    /**
     * Severity rating of error.
     */
    private static final String SEVERITY_ERROR = new String("Error");

    /**
     * Severity rating of warning.
     */
    private static final String SEVERITY_WARNING = new String("Warning");

    /**
     * Severity rating of other.
     */
    private static final String SEVERITY_OTHER = new String("Other");

    /**
     * Severity rating of ready.
     */
    private static final String SEVERITY_READY = new String("Ready");


	// Object created to hold the parsed DSA.
		private List<Map<String, String>> deviceStatusTexData;
    
        
    /**
     * Parses the data attribute block by block; only the last recognised block's map is returned,
     * while device status text is collected from every device status block.
     */
    public Map<Integer, Object> eval(Command command) {
    	
    	// A fresh list on each call, so getDeviceStatusTextData reflects only the most recent
    	// eval.
    	deviceStatusTexData = Collections.synchronizedList(new ArrayList<Map<String, String>>());

        // Flag to recognize extended alert and distinguish from the dynamic alert.
        boolean isExtended = false;
        // indexOf > 0 means the ".Extended" marker must follow at least one character; a name that
        // starts with it does not count.
        if(command.getCommand().indexOf(".Extended") > 0) 
        { 
        	isExtended = true;
        }
        
        if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("in ExtendedAlertHandler(), command="
					+ command.getCommand());
		}

        Map<Integer, Object> result = null;


        /* attributes will contain one entry "data", whose value is an
         * array of byte containing the extended DynamicStatus data.
         * It begins with the bitfield length byte, followed by bytes that
         * are skipped, the block count byte and the blocks themselves.
         */
        byte[] data = (byte[]) command.getAttributes().get("data");
        NpaDataInputStream npaDataInputStream = new NpaDataInputStream(new ByteArrayInputStream(data));
        
        try {
            // The first byte gives the bitfield length; the bytes after it are skipped, and each
            // block then repeats a bitfield of that same length.
            int blockLength = npaDataInputStream.readUnsignedByte();
            npaDataInputStream.skipBytes(blockLength);
            int blockCount = npaDataInputStream.readUnsignedByte();           
		
            /* Each block holds a bitfield followed by a DynamicStatus container.
             */
            for(int dsaNum =0; dsaNum< blockCount; dsaNum++) {
                // Bitfield indices 1, 2 and 4 are read below, so a blockLength under 5 triggers
                // the out-of-bounds handler, which ends the eval with null like an unrecognised block.
                byte[] bitfield = new byte[blockLength];
                for (int dsaIndex=0; dsaIndex < blockLength; dsaIndex++) {
                    bitfield[dsaIndex] = (byte) (npaDataInputStream.readUnsignedByte() & (byte) 0xFF);
                    if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("bitfield[ " + dsaIndex + " ]" + " = "
								+ bitfield[dsaIndex]);
					}
                }       
			
                try {
            		// Tests run in order and only the first match is taken: device status, panel,
            		// job accounting, then scanner.
            		if ((bitfield[2] & (byte) 0x0F) != (byte) 0x00) {
						if (LOGGER.isDebugEnabled()) {
							LOGGER
									.debug("(bitfield[2] & (byte)0x0F) != (byte)0x00 is (device status alerts) "
											+ new Boolean(
													(bitfield[2] & (byte) 0x0F) != (byte) 0x00));
            			}
            			try {
							// Only the low byte reaches deviceStatus, so a category of 1, 2, 4 or
							// 8 needs exactly one of those bits set; any mix falls to the default
							// branch.
							result = deviceStatus(npaDataInputStream,
									bitfield[2], isExtended);
            			} catch (Exception e1) {
            				// Any failure in device status parsing aborts the whole eval, dropping
            				// results from earlier blocks.
            				return null;
            			}
            		} else if ((bitfield[1] & (byte) 0x10) != ((byte) 0)) {
						if (LOGGER.isDebugEnabled()) {
							LOGGER
									.debug("(bitfield[1] & (byte)0x10) != (byte)0x00 is (panel alerts)"
											+ new Boolean(
													(bitfield[1] & (byte) 0x10) != (byte) 0x00));
						}
						
        			    try {
							result = panelData(npaDataInputStream,isExtended);
						} catch (IOException e) {
							if (LOGGER.isEnabledFor(Level.ERROR)) {
								LOGGER
										.error("Exception occurred in ExtendedAlertHandler.");
							}
							return null;
						}
                	} else if ((bitfield[1] & (byte) 0x01) != ((byte) 0)) {
						if (LOGGER.isDebugEnabled()) {
							LOGGER
									.debug("(bitfield[1] & (byte)0x01) != (byte)0x00 (job accounting alerts) is "
                                            + new Boolean((bitfield[1] & (byte) 0x01) != (byte) 0x00));
						}
                        result = jobAccounting(npaDataInputStream, isExtended);
                    } else if ((bitfield[4] & (byte) 0x01) != (byte) 0x00) {
						if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("(bitfield[4] & (byte)0x01) != (byte)0x00 (scanner status alerts) is "
									+ new Boolean(
											(bitfield[4] & (byte) 0x01) != (byte) 0x00));
                        }
                        result = scannerStatus(npaDataInputStream);
                    } else
                    {
            			if (LOGGER.isDebugEnabled()) {
							LOGGER
									.debug("\nExtended Alert not recognized. Encoded bitfield follows:\n"
											+ Format
													.byteArrayToString(bitfield));
            			}
            			// An unrecognised block ends the eval with null, because its container
            			// length is unknown and the stream position would be wrong.
            			return null;
                    }
        		} catch (ArrayIndexOutOfBoundsException e) {
        			if (LOGGER.isEnabledFor(Level.ERROR)) {
            			LOGGER.error("\n The array index is out of bounds. ");
            		}
            		return null;
        		}
            }

            return result;  // DSA from the last block loaded into "result" Map.
        } catch (IOException x) {
        	if (LOGGER.isEnabledFor(Level.ERROR)) {
				// A read error logs the whole payload and returns whatever earlier blocks
				// produced, possibly null.
				LOGGER.error('\n' + Format.byteArrayToString(data));
            }
        } 

        return result;
    } // eval()

    private Map<Integer, Object> deviceStatus(NpaDataInputStream npaDataInputStream, int category, boolean extended) throws IOException {

        // An unknown category still reads and parses its container; only the log tells it apart.
        String alertType = UNKNOWN;
        String severity= UNKNOWN;

        switch (category) {
            case AlertId.INTERVENTION_REQUIRED:
                    severity = SEVERITY_ERROR;
                    alertType = ALERT_TYPE_INTERVENTION_REQUIRED;
                    if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("The intervention required data is retrieved from NPA container.");
            }
            break;
		case AlertId.WARNING:
                    severity = SEVERITY_WARNING;
                    alertType = ALERT_TYPE_WARNING;
                    if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("The warning data is retrieved from NPA container. ");
            }
            break;
		case AlertId.CONFIGURATION_CHANGE:
                    severity = SEVERITY_OTHER;
                    alertType = ALERT_TYPE_CONFIGURATION_CHANGE;
                    if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("The configuration change data is retrieved from NPA container.");
            }
            break;
		case AlertId.STATUS:
                    severity = SEVERITY_OTHER;
                    alertType = ALERT_TYPE_STATUS;
                    if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("The status data is retrieved  from NPA container.");
            }
            break;
		default:
                    if (LOGGER.isEnabledFor(Level.ERROR)) {
			LOGGER.error("Received an unsupported extended DSA, alertId (category): " + category);
            }
        }
        
        byte[] rawContainer = npaDataInputStream.readUShortLPData();
		Object languageObject = null;

      try {
 		// The text list is read from Npa after readContainer, so it must follow that call.
 		Map<Integer, Object> resultData = Npa.readContainer(rawContainer);
 		
		deviceStatusTexData.add(Npa.getDeviceStatusTextData());
 		
 		return resultData;
     }
     catch (IOException ioex) {
 		if (LOGGER.isEnabledFor(Level.ERROR)) {
     		LOGGER.error("Received unexpected DSA.");
     	}
     	// I/O failure is turned into an unchecked NoSuchElementException, which eval's catch of
     	// Exception handles.
     	throw new NoSuchElementException("Received unexpected DSA.");
 	    }
 	}

    /**
     * Static, unlike its siblings; isExtended is not used.
     */
    public static Map<Integer, Object> jobAccounting(NpaDataInputStream npaDataInputStream, boolean isExtended) throws IOException  {

        byte[] rawContainer = npaDataInputStream.readUShortLPData();     

		if (LOGGER.isDebugEnabled()) {
		    LOGGER.debug("RAW job accounting data is "
						+ Format.byteArrayToString(rawContainer));
        }
		
	    return Npa.readContainer(rawContainer);
	}

    private Map<Integer, Object> scannerStatus(NpaDataInputStream npaDataInputStream) throws IOException {
        byte[] rawContainer = npaDataInputStream.readUShortLPData();     

		if (LOGGER.isDebugEnabled()) {
		    LOGGER.debug("RAW scanner status data is "
						+ Format.byteArrayToString(rawContainer));
        }
		
	    return Npa.readContainer(rawContainer);
	}



    /**
     * The extended flag and the local map are not used; the parsed container is returned as is.
     */
    private Map<Integer, Object> panelData(NpaDataInputStream npaDataInputStream,boolean isExtended) throws IOException {
        byte[] rawContainer = npaDataInputStream.readUShortLPData();     

		if (LOGGER.isDebugEnabled()) {
		    LOGGER.debug("RAW panel data is "
						+ Format.byteArrayToString(rawContainer));
        }
		
	    Map<Integer, Object> resultData = Npa.readContainer(rawContainer);
	    HashMap<String, HashMap> result = new HashMap<String, HashMap>();
		return resultData ;
	}

	/**
	 * Returns the parsed DeviceStatusData List.
	 * 
	 * @return the device status text data collected by the last eval
	 */

	public List<Map<String, String>> getDeviceStatusTextData() {
		return deviceStatusTexData;
	}

	/**
	 * The lines an operator panel shows for a set of active alerts: each alert's text, in the
	 * order of the set.
	 */
	public static core.Element getDynamicPanelData(core.Element alerts) {
		core.ListElem lines = new core.ListElem();
		for (core.ElementIterator i = alerts.iterator(); i.hasNext();) {
			core.Element alert = i.next();
			lines.add(alert.hasChild("text") ? alert.getChild("text") : alert);
		}
		return lines;
	}

} // class ExtendedAlertHandler
