/*
 * Wraps a nested map of printer data, keyed by section name, in typed read-only views. Top-level
 * getters read scalar entries straight from the root map, while ports, covers, inputs, outputs,
 * supplies and interpreters are reached through inner classes that each hold one sub-map. Section
 * sizes are counted once in the constructor, and each section is fetched lazily on first use. For
 * ports, covers, inputs, outputs and supplies, that first fetch also writes a "name" entry into
 * the shared entry maps, looked up by each entry's fixedId, and supplies also get "type" and
 * "color". Index getters take zero-based ids and read the string keys "1" to "N", so every section
 * must be keyed that way.
 */
package com.dranotia.ctt.translator.impl;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Keeps the caller's maps by reference, not as copies. The lazy naming steps put new entries into
 * the nested maps inside transformedContainer, so whoever built that map sees the added "name",
 * "type" and "color" values too.
 */
public class RdcContainer
{
    /**
     * Root map holding scalar printer values under keys such as "serialNumber", plus one sub-map
     * per section under the *_KEY names below.
     */
    private Map<String, Object> transformedContainer;
    /**
     * Name table for the top-level input and output entries, read in putName with the string form
     * of each entry's fixedId.
     */
    private Map<Integer, String> ioOptions;
    /**
     * Maps a section label, one of the RDC_*_KEY values, to an id whose string form selects that
     * section's name table in fixedIds.
     */
    private Map<String, Integer> rdcIds;
    /**
     * Name tables keyed by the string form of an rdcIds value. For inputs and outputs, the chosen
     * table names the trays, not the entries themselves.
     */
    private Map<String, Map<Integer, String>> fixedIds;
    /**
     * Extra supply values keyed by the string form of a supply's fixedId. Only the "type" and
     * "color" entries of each inner map are copied into the supply map.
     */
    private Map<String, Map<String, String>> additionalSupplyInfo;
    
    /**
     * Built on the first getMemory call and returned unchanged after that; duplex below follows
     * the same rule.
     */
    private Memory memory;
    private Duplex duplex;
    /**
     * These section caches stay null until the matching initialize method runs. After that they
     * refer to the very sub-maps held in transformedContainer, with the names already written in.
     */
    private Map<String, Object> ports;
    private Map<String, Object> covers;
    private Map<String, Object> inputs;
    private Map<String, Object> outputs;
    private Map<String, Object> supplies;
    private Map<String, Object> interpreters;
    
    /**
     * Entry counts of each section, taken once in the constructor and 0 when the section is
     * absent. They bound the zero-based ids the get methods accept and the key range the getAll
     * methods walk.
     */
    private int totalPorts;
    private int totalCovers;
    private int totalInputs;
    private int totalOutputs;
    private int totalSupplies;
    private int totalInterpreters;
    
    /**
     * Keys of the sections inside transformedContainer. TRAYS_KEY is instead the key used inside
     * each single input or output entry.
     */
    private static final String MEMORY_KEY = "memory";
    private static final String DUPLEX_KEY = "duplex";
    private static final String PORTS_KEY = "ports";
    private static final String COVERS_KEY = "covers";
    private static final String INPUTS_KEY = "inputs";
    private static final String OUTPUTS_KEY = "outputs";
    private static final String SUPPLIES_KEY = "supplies";
    private static final String INTERPRETERS_KEY = "interpreters";
    private static final String TRAYS_KEY = "trays";
    
    /**
     * Labels looked up in rdcIds to pick each section's name table. Interpreters have no label
     * here and are never named by this class.
     */
    private static final String RDC_PORTS_KEY = "Port";
    private static final String RDC_COVERS_KEY = "Cover";
    private static final String RDC_INPUTS_KEY = "Input";
    private static final String RDC_OUTPUTS_KEY = "Output";
    private static final String RDC_SUPPLIES_KEY = "Supplies";
    
    /**
     * Integer flag value used by the output tray features: only 1 reads as true. 0, any other
     * number or a missing entry all read as false.
     */
    private static final int BOOLEAN_TRUE = 1;
    private static final int BOOLEAN_FALSE = 0;
    
    private static final Logger LOGGER = Logger.getLogger(RdcContainer.class);
    
    
    /**
     * Stores the five maps, rejects a null for any of the first four, and counts each section.
     * Only counts are taken here; naming runs later, on first access. A missing section keeps its
     * count at 0, so its single getter returns null for every id and its getAll method returns an
     * empty set.
     */
    @SuppressWarnings("unchecked")
	public RdcContainer
    (
        Map<String, Object> transformedContainer,
        Map<Integer, String> ioOptions,
        Map<String, Integer> rdcIds,
        Map<String, Map<Integer, String>> fixedIds,
        Map<String, Map<String, String>> additionalSupplyInfo
    )
    {
        this.transformedContainer = transformedContainer;
        this.ioOptions = ioOptions;
        this.rdcIds = rdcIds;
        this.fixedIds = fixedIds;
        this.additionalSupplyInfo = additionalSupplyInfo;
        
        // The message is built before the null checks, so a null container appears as "null" in
        // the text just before the exception is thrown.
        LOGGER.debug("RdcContainer(Map, Map, Map, Map) - transformedContainer:"
            + this.transformedContainer);
        
        // A null argument throws IllegalArgumentException naming that argument, before any section
        // is read.
        checkForNull(this.transformedContainer, "transformedContainer");
        checkForNull(this.ioOptions, "ioOptions");
        checkForNull(this.rdcIds, "rdcIds");
        checkForNull(this.fixedIds, "fixedIds");
        
        // A section is counted only when present, and its size is the number of entries. For
        // example, a ports map with keys "1", "2" and "3" gives totalPorts 3, so ids 0 to 2 are
        // valid.
        Object portsObj = this.transformedContainer.get(PORTS_KEY);
        if (portsObj != null) {
            totalPorts = ((Map<String, Object>) portsObj).size();
        }
        
        Object coversObj = this.transformedContainer.get(COVERS_KEY);
        if (coversObj != null) {
            totalCovers = ((Map<String, Object>) coversObj).size();
        }
        
        Object inputsObj = this.transformedContainer.get(INPUTS_KEY);
        if (inputsObj != null) {
            totalInputs = ((Map<String, Object>) inputsObj).size();
        }
        
        Object outputsObj = this.transformedContainer.get(OUTPUTS_KEY);
        if (outputsObj != null) {
            totalOutputs = ((Map<String, Object>) outputsObj).size();
        }
        
        Object suppliesObj = this.transformedContainer.get(SUPPLIES_KEY);
        if (suppliesObj != null) {
            totalSupplies = ((Map<String, Object>) suppliesObj).size();
        }
        
        Object interpretersObj = this.transformedContainer.get(INTERPRETERS_KEY);
        if (interpretersObj != null) {
            totalInterpreters = ((Map<String, Object>) interpretersObj).size();
        }
    }
    
    /**
     * The counts come from the constructor and do not change later, since lazy naming adds keys
     * inside entry maps, not to the section maps whose size was counted.
     */
    public int getTotalPorts()
    {
        return totalPorts;
    }
    
    public int getTotalCovers()
    {
        return totalCovers;
    }
    
    public int getTotalInputs()
    {
        return totalInputs;
    }
    
    public int getTotalOutputs()
    {
        return totalOutputs;
    }
    
    public int getTotalSupplies()
    {
        return totalSupplies;
    }
    
    public int getTotalInterpreters()
    {
        return totalInterpreters;
    }
    
    /**
     * Builds the Memory view on the first call and returns that same object afterwards. The memory
     * section must be present and hold a "simms" map, because the Memory constructor reads that
     * map's size right away.
     */
    public Memory getMemory()
    {
        if (memory == null) {
            memory = new Memory((Map<String, Object>) transformedContainer.get(MEMORY_KEY)); 
        }
        
        return memory;
    }
    
    /**
     * Cached the same way as getMemory. Duplex only stores the map it is given and reads it inside
     * its two getters.
     */
    public Duplex getDuplex()
    {
        if (duplex == null) {
            duplex = new Duplex((Map<String, Object>) transformedContainer.get(DUPLEX_KEY)); 
        }
        
        return duplex;
    }
    
    /**
     * Takes a zero-based id and reads the matching one-based string key: id 0 reads "1" and id 2
     * reads "3". Ids outside 0 to totalPorts-1 return null before the naming pass is triggered.
     * Each call makes a new Port wrapper over the same shared entry map.
     */
    public Port getPort(int portId)
    {
        if ((portId < totalPorts) && (portId >= 0)) {
            initializePorts();
            // The pre-increment turns the zero-based id into the one-based key before the string
            // is built, so portId 1 becomes "2".
            return new Port((Map<String, Object>) ports.get(++portId + ""));
        }
        else {
            return null;
        }
    }
    
    /**
     * Runs the naming pass if needed, then wraps keys "1" to totalPorts. Port does not override
     * equals or hashCode, so each wrapper is its own set element, and the set holds totalPorts
     * entries in hash order rather than key order.
     */
    public Set<Port> getAllPorts()
    {
        initializePorts();
        Set<Port> portSet = new HashSet<Port>();
        for (int i = 1; i <= totalPorts; i++) {
            portSet.add(new Port((Map<String, Object>) ports.get(i + "")));
        }
        
        return portSet;
    }
    
    /**
     * Uses the same zero-based to one-based mapping as getPort, so coverId 0 reads key "1". An
     * out-of-range id returns null without naming the covers.
     */
    public Cover getCover(int coverId)
    {
        if ((coverId < totalCovers) && (coverId >= 0)) {
            initializeCovers();
            return new Cover((Map<String, Object>) covers.get(++coverId + ""));
        }
        else {
            return null;
        }
    }
    
    /**
     * Wraps keys "1" to totalCovers after the naming pass. Returns an empty set when the section
     * is absent, because the count is then 0.
     */
    public Set<Cover> getAllCovers()
    {
        initializeCovers();
        Set<Cover> coverSet = new HashSet<Cover>();
        for (int i = 1; i <= totalCovers; i++) {
            coverSet.add(new Cover((Map<String, Object>) covers.get(i + "")));
        }
        
        return coverSet;
    }
    
    /**
     * Takes a zero-based id mapped to a one-based key. The Input constructor counts the entry's
     * trays, so the chosen entry must hold a trays map.
     */
    public Input getInput(int inputId)
    {
        if ((inputId < totalInputs) && (inputId >= 0)) {
            initializeInputs();
            return new Input((Map<String, Object>) inputs.get(++inputId + ""));
        }
        else {
            return null;
        }
    }
    
    /**
     * Names inputs and their trays first, then wraps keys "1" to totalInputs. Like the other sets,
     * it is ordered by hash, not by key.
     */
    public Set<Input> getAllInputs()
    {
        initializeInputs();
        Set<Input> inputSet = new HashSet<Input>();
        for (int i = 1; i <= totalInputs; i++) {
            inputSet.add(new Input((Map<String, Object>) inputs.get(i + "")));
        }
        
        return inputSet;
    }
    
    /**
     * Follows the same id mapping as getInput. The Output constructor likewise needs a trays map
     * in the entry.
     */
    public Output getOutput(int outputId)
    {
        if ((outputId < totalOutputs) && (outputId >= 0)) {
            initializeOutputs();
            return new Output((Map<String, Object>) outputs.get(++outputId + ""));
        }
        else {
            return null;
        }
    }
    
    /**
     * Names outputs and their trays first, then wraps keys "1" to totalOutputs.
     */
    public Set<Output> getAllOutputs()
    {
        initializeOutputs();
        Set<Output> outputSet = new HashSet<Output>();
        for (int i = 1; i <= totalOutputs; i++) {
            outputSet.add(new Output((Map<String, Object>) outputs.get(i + "")));
        }
        
        return outputSet;
    }
    
    /**
     * Takes a zero-based id mapped to a one-based key. Supplies reached through this getter are
     * already named and carry any extra type and color.
     */
    public Supply getSupply(int supplyId)
    {
        if ((supplyId < totalSupplies) && (supplyId >= 0)) {
            initializeSupplies();
            return new Supply((Map<String, Object>) supplies.get(++supplyId + ""));
        }
        else {
            return null;
        }
    }
    
    /**
     * Scans keys "1" to totalSupplies in key order and returns the first supply whose name
     * matches, ignoring case, or null when none does. The naming pass runs first because names
     * exist only after it. A null argument matches nothing, since equalsIgnoreCase returns false
     * for null.
     */
    public Supply getSupplyByName(String name)
    {
    	initializeSupplies();
    	for(int i = 1; i <= totalSupplies; i++) {
    		Supply supply = new Supply((Map<String, Object>) supplies.get(i + ""));
    		// The name is the one putName filled in from the fixed-id table. When no table entry
    		// exists the name can be null, and such a supply is skipped.
    		if(supply.getName() != null && supply.getName().equalsIgnoreCase(name)) {
    			return supply;
    		}
    	}
    	return null;
    }
    
    /**
     * Runs the supply naming pass, then wraps keys "1" to totalSupplies in hash order.
     */
    public Set<Supply> getAllSupplies()
    {
        initializeSupplies();
        Set<Supply> supplySet = new HashSet<Supply>();
        for (int i = 1; i <= totalSupplies; i++) {
            supplySet.add(new Supply((Map<String, Object>) supplies.get(i + "")));
        }
        
        return supplySet;
    }
    
    /**
     * Zero-based like the other getters. Interpreter entries are not named by this class, so
     * getName returns whatever the source map held.
     */
    public Interpreter getInterpreter(int interpreterId)
    {
        if ((interpreterId < totalInterpreters) && (interpreterId >= 0)) {
            initializeInterpreters();
            return new Interpreter((Map<String, Object>) interpreters.get(++interpreterId + ""));
        }
        else {
            return null;
        }
    }
    
    /**
     * Caches the interpreter section, then wraps keys "1" to totalInterpreters.
     */
    public Set<Interpreter> getAllInterpreters()
    {
        initializeInterpreters();
        Set<Interpreter> interpreterSet = new HashSet<Interpreter>();
        for (int i = 1; i <= totalInterpreters; i++) {
            interpreterSet.add(new Interpreter((Map<String, Object>) interpreters.get(i + "")));
        }
        
        return interpreterSet;
    }
    
    /**
     * The scalar getters read the root map directly and cast the value. Each returns null when its
     * key is absent, and a value stored as another type throws ClassCastException.
     */
    public Integer getSnmpEncoding()
    {
        return (Integer) transformedContainer.get("snmpEncoding");
    }
    
    /**
     * The NPA getters read the keys "languageId" and "familyId", which differ from the method
     * names.
     */
    public Integer getNPALanguageId()
    {
        return (Integer) transformedContainer.get("languageId");
    }
    
    public String getSerialNumber()
    {
        return (String) transformedContainer.get("serialNumber");
    }
    
    public String getBrassTag()
    {
        return (String) transformedContainer.get("brassTag");
    }
    
    public String getModelName()
    {
        return (String) transformedContainer.get("modelName");
    }
    
    public Integer getNPAFamilyId()
    {
        return (Integer) transformedContainer.get("familyId");
    }
    
    public Integer getMajorRevisionLevel()
    {
        return (Integer) transformedContainer.get("majorRevisionLevel");
    }
    
    public Integer getMinorRevisionLevel()
    {
        return (Integer) transformedContainer.get("minorRevisionLevel");
    }
    
    public Integer getPrinterRevisionLevel()
    {
        return (Integer) transformedContainer.get("printerRevisionLevel");
    }
    
    public String getMarkingTechnology()
    {
        return (String) transformedContainer.get("markingTechnology");
    }
    
    public String getColorCapabilities()
    {
        return (String) transformedContainer.get("colorCapabilities");
    }
    
    public Integer getNumberOfMonoColorLevelsSupported()
    {
        return (Integer) transformedContainer.get("numberOfMonoColorLevelsSupported");
    }
    
    public Integer getMaximumNumberOfEntriesInQueryJobsCompletedQueue()
    {
        return (Integer) transformedContainer.get("maximumNumberOfEntriesInQueryJobsCompletedQueue");
    }
    
    public String getSpeedUnitsDefinition()
    {
        return (String) transformedContainer.get("speedUnitsDefinition");
    }
    
    public Integer getSpeedOfPrinter()
    {
        return (Integer) transformedContainer.get("speedOfPrinter");
    }
    
    public Integer getMaximumNumberOfOutstandingCommands()
    {
        return (Integer) transformedContainer.get("maximumNumberOfOutstandingCommands");
    }
    
    public Integer getPanelLanguage()
    {
        return (Integer) transformedContainer.get("panelLanguage");
    }
    
    public String getProductRevision()
    {
        return (String) transformedContainer.get("productRevision");
    }
    
    public Integer getMaximumReceivePacketSize()
    {
        return (Integer) transformedContainer.get("maximumReceivePacketSize");
    }
    
    public Integer getColorScheme()
    {
        return (Integer) transformedContainer.get("colorScheme");
    }
    
    /**
     * Calls updatePorts only while the cache is null. When the ports section is absent,
     * updatePorts returns null, so a later call repeats that empty pass.
     */
    private void initializePorts()
    {
        if (ports == null) {
            ports = updatePorts();
        }
    }
    
    private void initializeCovers()
    {
        if (covers == null) {
            covers = updateCovers();
        }
    }
    
    private void initializeInputs()
    {
        if (inputs == null) {
            inputs = updateInputs();
        }
    }
    
    private void initializeOutputs()
    {
        if (outputs == null) {
            outputs = updateOutputs();
        }
    }
    
    /**
     * Supply naming also copies type and color, so this must run before any Supply is built from
     * the section.
     */
    private void initializeSupplies()
    {
        if (supplies == null) {
            supplies = updateSupplies();
        }
    }
    
    /**
     * Unlike the other initializers, this only caches the section map and adds no names.
     */
    @SuppressWarnings("unchecked")
    private void initializeInterpreters()
    {
        if (interpreters == null) {
            interpreters = (Map<String, Object>) transformedContainer.get(INTERPRETERS_KEY);
        }
    }
    
    /**
     * Names each port entry from the fixed-id table chosen by the "Port" id. When rdcIds has no
     * "Port" id, the naming is skipped, but the map is still returned and cached.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Map<String, Object> updatePorts()
    {
        // This is null if the container has no ports section. In that case the naming loop below
        // is skipped.
        Map<String, Object> portsMap = (Map<String, Object>) transformedContainer.get(PORTS_KEY);
        
        Integer rdcId = rdcIds.get(RDC_PORTS_KEY);
        if (rdcId != null && portsMap != null) {
            // The table is chosen by the id's string form, so an id of 4 selects
            // fixedIds.get("4").
            Map<Integer, String> rdcPortNameMap = fixedIds.get(rdcId.toString());

            Set entrySet = portsMap.entrySet();
            for (Iterator iter = entrySet.iterator(); iter.hasNext();) {
                Map.Entry mapEntry = (Map.Entry) iter.next();
                // Writes into the entry map in place, so the name stays in transformedContainer
                // for every later wrapper.
                putName((Map<String, Object>) mapEntry.getValue(), rdcPortNameMap);
            }
        }
        
        return portsMap;
    }
    
    /**
     * Runs the same naming pass as updatePorts, using the "Cover" id to choose the table.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Map<String, Object> updateCovers()
    {
        Map<String, Object> coversMap = (Map<String, Object>) transformedContainer.get(COVERS_KEY);
        
        Integer rdcId = rdcIds.get(RDC_COVERS_KEY);
        if (rdcId != null && coversMap != null) {
            Map<Integer, String> rdcCoverNameMap = fixedIds.get(rdcId.toString());
            
            Set entrySet = coversMap.entrySet();
            for (Iterator iter = entrySet.iterator(); iter.hasNext();) {
                Map.Entry mapEntry = (Map.Entry) iter.next();
                putName((Map<String, Object>) mapEntry.getValue(), rdcCoverNameMap);
            }
        }
        
        return coversMap;
    }
    
    /**
     * Names each supply, then copies "type" and "color" from additionalSupplyInfo. Both steps key
     * on the entry's fixedId, so a supply with fixedId 12 reads name key "12" and extra-info key
     * "12".
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Map<String, Object> updateSupplies()
    {
        Map<String, Object> suppliesMap = (Map<String, Object>) transformedContainer.get(SUPPLIES_KEY);
        
        Integer rdcId = rdcIds.get(RDC_SUPPLIES_KEY);
        if (rdcId != null && suppliesMap != null) {
            Map<Integer, String> rdcSupplyNameMap = fixedIds.get(rdcId.toString());
            
            Set entrySet = suppliesMap.entrySet();
            for (Iterator iter = entrySet.iterator(); iter.hasNext();) {
                Map.Entry mapEntry = (Map.Entry) iter.next();
                Map<String, Object> supplyMap = (Map<String, Object>) mapEntry.getValue();
                putName(supplyMap, rdcSupplyNameMap);
                
                // A supply with no fixedId gets neither a name nor the extra values.
                Object fixedIdObj = supplyMap.get("fixedId");
                if (fixedIdObj != null) {
                    Map<String, String> additionalInfoMap =
                    	additionalSupplyInfo.get(fixedIdObj.toString());
                    
                    // When no extra info exists for the id, only a warning is logged, and type and
                    // color stay as the source map had them.
                    if (additionalInfoMap != null) {
                        supplyMap.put("type", additionalInfoMap.get("type"));
                        supplyMap.put("color", additionalInfoMap.get("color"));
                    }
                    else {
                        LOGGER.warn("updateSupplies() - additionalInfoMap is null!");
                    }
                }
            }
        }
        
        return suppliesMap;
    }
    
    /**
     * Names in two levels: each input entry is named from ioOptions, and each of its trays from
     * the table chosen by the "Input" id. Every input entry must hold a trays map, which is
     * iterated directly.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Map<String, Object> updateInputs()
    {
        Map<String, Object> inputsMap = (Map<String, Object>) transformedContainer.get(INPUTS_KEY);
        
        Integer rdcId = rdcIds.get(RDC_INPUTS_KEY);
        if (rdcId != null && inputsMap != null) {
            Map<Integer, String> rdcInputNameMap = fixedIds.get(rdcId.toString());
        
            Set inputSet = inputsMap.entrySet();
            for (Iterator inputIter = inputSet.iterator(); inputIter.hasNext();) {
                Map.Entry inputMapEntry = (Map.Entry) inputIter.next();
                Map<String, Object> inputMap = (Map<String, Object>) inputMapEntry.getValue();
                // The entry itself is named from ioOptions rather than from the section's own
                // table.
                putName(inputMap, ioOptions);
                
                Map<String, Object> traysMap = (Map<String, Object>) inputMap.get(TRAYS_KEY);
                Set traySet = traysMap.entrySet();
                for (Iterator trayIter = traySet.iterator(); trayIter.hasNext();) {
                    Map.Entry trayMapEntry = (Map.Entry) trayIter.next();
                    // Tray names come from the section table, keyed by each tray's own fixedId.
                    putName((Map<String, Object>) trayMapEntry.getValue(), rdcInputNameMap);
                }
            }
        }
        
        return inputsMap;
    }
    
    /**
     * Uses the same two-level naming as updateInputs, with the "Output" id choosing the tray table
     * and ioOptions naming the entries.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Map<String, Object> updateOutputs()
    {
        Map<String, Object> outputsMap = (Map<String, Object>) transformedContainer.get(OUTPUTS_KEY);
        
        Integer rdcId = rdcIds.get(RDC_OUTPUTS_KEY);
        if (rdcId != null && outputsMap != null) {
            Map<Integer, String> rdcOutputNameMap = fixedIds.get(rdcId.toString());
        
            Set outputSet = outputsMap.entrySet();
            for (Iterator outputIter = outputSet.iterator(); outputIter.hasNext();) {
                Map.Entry outputMapEntry = (Map.Entry) outputIter.next();
                Map<String, Object> outputMap = (Map<String, Object>) outputMapEntry.getValue();
                // Output entries share the ioOptions table with input entries.
                putName(outputMap, ioOptions);
                
                Map<String, Object> traysMap = (Map<String, Object>) outputMap.get(TRAYS_KEY);
                Set traySet = traysMap.entrySet();
                for (Iterator trayIter = traySet.iterator(); trayIter.hasNext();) {
                    Map.Entry trayMapEntry = (Map.Entry) trayIter.next();
                    putName((Map<String, Object>) trayMapEntry.getValue(), rdcOutputNameMap);
                }
            }
        }
        
        return outputsMap;
    }
    
    /**
     * Sets "name" to the table value for the entry's fixedId, looked up by its string form, and
     * returns true. Without a fixedId it leaves the map alone and returns false. Whatever the
     * lookup returns, null included, is put under "name" and replaces any name the map already
     * had.
     */
    @SuppressWarnings("unchecked")
    private boolean putName
    (
        Map<String, Object> map,
        Map<Integer, String> nameMap
    )
    {
        boolean isPutSuccessful = false;
        
        Object fixedIdObj = map.get("fixedId");
        if (fixedIdObj != null) {   
            map.put("name", nameMap.get(fixedIdObj.toString()));
            isPutSuccessful = true;
        }
        
        return isPutSuccessful;
    }
    
    /**
     * Throws IllegalArgumentException carrying the given name when val is null, and otherwise
     * returns without effect.
     */
    private void checkForNull
    (
        Object val,
        String varName
    )
    {
        if (val == null) {
            throw new IllegalArgumentException(varName + " cannot be null!");
        }
    }
    
    /**
     * A view over one interpreter entry. The "features" sub-map is pulled out once in the
     * constructor and handed to each new Feature.
     */
    public class Interpreter
    {
        private Map<String, Object> interpreterInfoMap;
        private Map<String, Object> featuresInfoMap;
        
        @SuppressWarnings("unchecked")
		private Interpreter(Map<String, Object> interpreterInfoMap)
        {
            this.interpreterInfoMap = interpreterInfoMap;
            this.featuresInfoMap = (Map<String, Object>) this.interpreterInfoMap.get("features");
        }
        
        /**
         * Returns a new Feature on each call over the same features map. If the entry had no
         * features map, that Feature holds null.
         */
        public Feature getFeature()
        {
            return new Feature(featuresInfoMap);
        }
        
        public Integer getId()
        {
            return (Integer) interpreterInfoMap.get("id");
        }
        
        public String getName()
        {
            return (String) interpreterInfoMap.get("name");
        }
        
        /**
         * freeMemory must be stored as a Long; an Integer value fails the cast.
         */
        public Long getFreeMemory()
        {
            return (Long) interpreterInfoMap.get("freeMemory");
        }
        
        public Integer getNumberOfFonts()
        {
            return (Integer) interpreterInfoMap.get("numFonts");
        }
        
        public Integer getNumberOfInputs()
        {
            return (Integer) interpreterInfoMap.get("numInputs");
        }
        
        public Integer getNumberOfOutputs()
        {
            return (Integer) interpreterInfoMap.get("numOutputs");
        }
        
        public String getHorizontalResolution()
        {
            return (String) interpreterInfoMap.get("horizontalResolution");
        }
        
        public String getVerticalResolution()
        {
            return (String) interpreterInfoMap.get("verticalResolution");
        }
        
        /**
         * Returns the raw Integer flags as stored, unlike the Boolean conversion used by output
         * tray features.
         */
        public class Feature
        {
            private Map<String, Object> featureInfoMap;
            
            public Feature(Map<String, Object> featureInfoMap)
            {
                this.featureInfoMap = featureInfoMap;
            }
            
            public Integer stateSaveOnSwitching()
            {
                return (Integer) featureInfoMap.get("stateSaveOnSwitching");
            }
            
            public Integer canRunSimultaneously()
            {
                return (Integer) featureInfoMap.get("canRunSimultaneously");
            }
            
            public Integer canReportResidentFontInfo()
            {
                return (Integer) featureInfoMap.get("canReportResidentFontInfo");
            }
            
            public Integer canReportFontCardInfo()
            {
                return (Integer) featureInfoMap.get("canReportFontCardInfo");
            }
            
            public Integer canReportDownloadFontInfo()
            {
                return (Integer) featureInfoMap.get("canReportDownloadFontInfo");
            }
        }
    }
    
    /**
     * A view over one input entry. It counts the entry's trays on construction so getTray can
     * check its zero-based id.
     */
    public class Input
    {
        private Map<String, Object> inputInfoMap;
        private Map<String, Object> traysInfoMap;
        private int totalTrays;
        
        @SuppressWarnings("unchecked")
		private Input(Map<String, Object> inputInfoMap)
        {
            this.inputInfoMap = inputInfoMap;
            this.traysInfoMap = (Map<String, Object>) this.inputInfoMap.get(TRAYS_KEY);
            totalTrays = this.traysInfoMap.size();
        }
        
        /**
         * trayId 0 reads tray key "1", and ids at or past totalTrays return null.
         */
        public Tray getTray(int trayId)
        {
            if ((trayId < totalTrays) && (trayId >= 0)) {
                return new Tray((Map<String, Object>) traysInfoMap.get(++trayId + ""));
            }
            else {
                return null;
            }
        }
        
        /**
         * updateInputs fills this from ioOptions when the entry has a fixedId.
         */
        public String getName()
        {
            return (String) inputInfoMap.get("name");
        }
        
        public int getTotalTrays()
        {
            return totalTrays;
        }
        
        public Integer getFixedId()
        {
            return (Integer) inputInfoMap.get("fixedId");
        }
        
        public String getCapacityUnits()
        {
            return (String) inputInfoMap.get("capacityUnits");
        }
        
        public Long getTotalCapacity()
        {
            return (Long) inputInfoMap.get("totalCapacity");
        }
        
        /**
         * A tray's name is filled from the Input section's fixed-id table during updateInputs.
         */
        public class Tray
        {
            private Map<String, Object> trayInfoMap;
            
            private Tray(Map<String, Object> trayInfoMap)
            {
                this.trayInfoMap = trayInfoMap;
            }
            
            public String getName()
            {
                return (String) trayInfoMap.get("name");
            }
            
            public Integer getFixedId()
            {
                return (Integer) trayInfoMap.get("fixedId");
            }
            
            public Integer getInstalledId()
            {
                return (Integer) trayInfoMap.get("installedId");
            }
            
            /**
             * Input trays read their key as a String, while output trays read theirs as an
             * Integer.
             */
            public String getKey()
            {
                return (String) trayInfoMap.get("key");
            }
            
            public Long getMaximumCapacity()
            {
                return (Long) trayInfoMap.get("maximumCapacity");
            }
            
            public Integer getFeaturesSupported()
            {
                return (Integer) trayInfoMap.get("featuresSupported");
            }
            
            public String getFeedType()
            {
                return (String) trayInfoMap.get("feedType");
            }
            
            public String getMediaType()
            {
                return (String) trayInfoMap.get("mediaType");
            }
            
            public String getFormSize()
            {
                return (String) trayInfoMap.get("formSize");
            }
            
            @SuppressWarnings("rawtypes")
            public Map getGraphicIds() {
            	return (Map) trayInfoMap.get("graphicIds");
            }
        }
    }
    
    /**
     * A view over one output entry, with tray counting and indexing matching Input.
     */
    public class Output
    {
        private Map<String, Object> outputInfoMap;
        private Map<String, Object> traysInfoMap;
        private int totalTrays;
        
        @SuppressWarnings("unchecked")
		private Output(Map<String, Object> outputInfoMap)
        {
            this.outputInfoMap = outputInfoMap;
            this.traysInfoMap = (Map<String, Object>) this.outputInfoMap.get(TRAYS_KEY);
            totalTrays = this.traysInfoMap.size();
        }
        
        /**
         * trayId 0 reads tray key "1", and out-of-range ids return null.
         */
        public Tray getTray(int trayId)
        {
            if ((trayId < totalTrays) && (trayId >= 0)) {
                return new Tray((Map<String, Object>) traysInfoMap.get(++trayId + ""));
            }
            else {
                return null;
            }
        }
        
        public String getName()
        {
            return (String) outputInfoMap.get("name");
        }
        
        public int getTotalTrays()
        {
            return totalTrays;
        }
        
        public Integer getFixedId()
        {
            return (Integer) outputInfoMap.get("fixedId");
        }
        
        public String getCapacityUnits()
        {
            return (String) outputInfoMap.get("capacityUnits");
        }
        
        public Long getTotalCapacity()
        {
            return (Long) outputInfoMap.get("totalCapacity");
        }
        
        /**
         * Unlike input trays, an output tray reads its "features" map and counts it on
         * construction, so that map must be present.
         */
        public class Tray
        {
            private Map<String, Object> trayInfoMap;
            private Map<String, Object> featuresInfoMap;
            private int totalFeatures;
            
            @SuppressWarnings("unchecked")
			private Tray(Map<String, Object> trayInfoMap)
            {
                this.trayInfoMap = trayInfoMap;
                this.featuresInfoMap = (Map<String, Object>) this.trayInfoMap.get("features");
                totalFeatures = featuresInfoMap.size();
            }
            
            /**
             * Returns a new Feature on each call, all sharing this tray's features map.
             */
            public Feature getFeature()
            {
                return new Feature(featuresInfoMap);
            }
            
            public String getName()
            {
                return (String) trayInfoMap.get("name");
            }
            
            public int getTotalFeatures()
            {
                return totalFeatures;
            }
            
            public Integer getFixedId()
            {
                return (Integer) trayInfoMap.get("fixedId");
            }
            
            public Integer getInstalledId()
            {
                return (Integer) trayInfoMap.get("installedId");
            }
            
            public Integer getKey()
            {
                return (Integer) trayInfoMap.get("key");
            }
            
            public Long getMaximumCapacity()
            {
                return (Long) trayInfoMap.get("maximumCapacity");
            }
            
            @SuppressWarnings("rawtypes")
			public Map getGraphicIds()
            {
            	return (Map) trayInfoMap.get("graphicIds");
            }
            
            /**
             * Turns stored Integer flags into Boolean: only 1 gives TRUE, and 0, any other value
             * or a missing key give FALSE. A caller therefore cannot tell a missing flag from one
             * stored as false.
             */
            public class Feature
            {
                private Map<String, Object> featureInfoMap;
                
                private Feature(Map<String, Object> featureInfoMap)
                {
                    this.featureInfoMap = featureInfoMap;
                }
                
                public Boolean getFaceupOutputCapable()
                {
                    Boolean isFeatureEnabled;
                    
                    Integer booleanValue = (Integer) featureInfoMap.get("faceupOutputCapable");
                    if (booleanValue != null) {
                        // The Integer unboxes here, so the test compares numbers rather than
                        // object identity.
                        if (booleanValue == BOOLEAN_TRUE) {
                            isFeatureEnabled = Boolean.TRUE;
                        }
                        else {
                            isFeatureEnabled = Boolean.FALSE;
                        }
                    }
                    else {
                        isFeatureEnabled = Boolean.FALSE;
                    }
                    
                    return isFeatureEnabled;
                }
                
                public Boolean getSeparationCapable()
                {
                    Boolean isFeatureEnabled;
                    
                    Integer booleanValue = (Integer) featureInfoMap.get("separationCapable");
                    if (booleanValue != null) {
                        if (booleanValue == BOOLEAN_TRUE) {
                            isFeatureEnabled = Boolean.TRUE;
                        }
                        else {
                            isFeatureEnabled = Boolean.FALSE;
                        }
                    }
                    else {
                        isFeatureEnabled = Boolean.FALSE;
                    }
                    
                    return isFeatureEnabled;
                }
                
                public Boolean getSecurityCapable()
                {
                    Boolean isFeatureEnabled;
                    
                    Integer booleanValue = (Integer) featureInfoMap.get("securityCapable");
                    if (booleanValue != null) {
                        if (booleanValue == BOOLEAN_TRUE) {
                            isFeatureEnabled = Boolean.TRUE;
                        }
                        else {
                            isFeatureEnabled = Boolean.FALSE;
                        }
                    }
                    else {
                        isFeatureEnabled = Boolean.FALSE;
                    }
                    
                    return isFeatureEnabled;
                }
                
                public Boolean getBurstingCapable()
                {
                    Boolean isFeatureEnabled;
                    
                    Integer booleanValue = (Integer) featureInfoMap.get("burstingCapable");
                    if (booleanValue != null) {
                        if (booleanValue == BOOLEAN_TRUE) {
                            isFeatureEnabled = Boolean.TRUE;
                        }
                        else {
                            isFeatureEnabled = Boolean.FALSE;
                        }
                    }
                    else {
                        isFeatureEnabled = Boolean.FALSE;
                    }
                    
                    return isFeatureEnabled;
                }
                
                public Boolean getCollationCapable()
                {
                    Boolean isFeatureEnabled;
                    
                    Integer booleanValue = (Integer) featureInfoMap.get("collationCapable");
                    if (booleanValue != null) {
                        if (booleanValue == BOOLEAN_TRUE) {
                            isFeatureEnabled = Boolean.TRUE;
                        }
                        else {
                            isFeatureEnabled = Boolean.FALSE;
                        }
                    }
                    else {
                        isFeatureEnabled = Boolean.FALSE;
                    }
                    
                    return isFeatureEnabled;
                }
                
                public Boolean getFacedownOutputCapable()
                {
                    Boolean isFeatureEnabled;
                    
                    Integer booleanValue = (Integer) featureInfoMap.get("facedownOutputCapable");
                    if (booleanValue != null) {
                        if (booleanValue == BOOLEAN_TRUE) {
                            isFeatureEnabled = Boolean.TRUE;
                        }
                        else {
                            isFeatureEnabled = Boolean.FALSE;
                        }
                    }
                    else {
                        isFeatureEnabled = Boolean.FALSE;
                    }
                    
                    return isFeatureEnabled;
                }
                
                public Boolean getLevelSensing()
                {
                    Boolean isFeatureEnabled;
                    
                    Integer booleanValue = (Integer) featureInfoMap.get("levelSensing");
                    if (booleanValue != null) {
                        if (booleanValue == BOOLEAN_TRUE) {
                            isFeatureEnabled = Boolean.TRUE;
                        }
                        else {
                            isFeatureEnabled = Boolean.FALSE;
                        }
                    }
                    else {
                        isFeatureEnabled = Boolean.FALSE;
                    }
                    
                    return isFeatureEnabled;
                }
                
                public Boolean getStitchingCapable()
                {
                    Boolean isFeatureEnabled;
                    
                    Integer booleanValue = (Integer) featureInfoMap.get("stitchingCapable");
                    if (booleanValue != null) {
                        if (booleanValue == BOOLEAN_TRUE) {
                            isFeatureEnabled = Boolean.TRUE;
                        }
                        else {
                            isFeatureEnabled = Boolean.FALSE;
                        }
                    }
                    else {
                        isFeatureEnabled = Boolean.FALSE;
                    }
                    
                    return isFeatureEnabled;
                }
                
                public Boolean getBindingCapable()
                {
                    Boolean isFeatureEnabled;
                    
                    Integer booleanValue = (Integer) featureInfoMap.get("bindingCapable");
                    if (booleanValue != null) {
                        if (booleanValue == BOOLEAN_TRUE) {
                            isFeatureEnabled = Boolean.TRUE;
                        }
                        else {
                            isFeatureEnabled = Boolean.FALSE;
                        }
                    }
                    else {
                        isFeatureEnabled = Boolean.FALSE;
                    }
                    
                    return isFeatureEnabled;
                }
                
                public Boolean getPunchingCapable()
                {
                    Boolean isFeatureEnabled;
                    
                    Integer booleanValue = (Integer) featureInfoMap.get("punchingCapable");
                    if (booleanValue != null) {
                        if (booleanValue == BOOLEAN_TRUE) {
                            isFeatureEnabled = Boolean.TRUE;
                        }
                        else {
                            isFeatureEnabled = Boolean.FALSE;
                        }
                    }
                    else {
                        isFeatureEnabled = Boolean.FALSE;
                    }
                    
                    return isFeatureEnabled;
                }
                
                public Boolean getJoggingCapable()
                {
                    Boolean isFeatureEnabled;
                    
                    Integer booleanValue = (Integer) featureInfoMap.get("joggingCapable");
                    if (booleanValue != null) {
                        if (booleanValue == BOOLEAN_TRUE) {
                            isFeatureEnabled = Boolean.TRUE;
                        }
                        else {
                            isFeatureEnabled = Boolean.FALSE;
                        }
                    }
                    else {
                        isFeatureEnabled = Boolean.FALSE;
                    }
                    
                    return isFeatureEnabled;
                }
            }
        }
    }
    
    /**
     * A view over one supply entry. "name", "type" and "color" appear only after updateSupplies
     * has run, and each supply getter on the container runs it before building a Supply.
     */
    public class Supply
    {
        private Map<String, Object> supplyInfoMap;
        
        private Supply(Map<String, Object> supplyInfoMap)
        {
            this.supplyInfoMap = supplyInfoMap;
        }
        
        public String getName()
        {
            return (String) supplyInfoMap.get("name");
        }
        
        public String getSerialNumber()
        {
            return (String) supplyInfoMap.get("serialNumber");
        }
        
        public Long getCapacity()
        {
            return (Long) supplyInfoMap.get("capacity");
        }
        
        public String getColor()
        {
            return (String) supplyInfoMap.get("color");
        }
        
        public Integer getSupplyType()
        {
            return (Integer) supplyInfoMap.get("supplyType");
        }
        
        public String getType()
        {
            return (String) supplyInfoMap.get("type");
        }
        
        /**
         * A missing flag reads as FALSE, and a stored Boolean is returned as is. The value must be
         * a Boolean, not a number.
         */
        public Boolean getIsPrebate()
        {
            Boolean isPrebate;
            
            Boolean isPrebateObj = (Boolean) supplyInfoMap.get("isPrebate");
            if (isPrebateObj != null) {
                isPrebate = isPrebateObj;
            }
            else {
                isPrebate = Boolean.FALSE;
            }
            
            return isPrebate;
        }
        
        /**
         * Follows the same missing-to-FALSE rule as getIsPrebate.
         */
        public Boolean getIsRefilled()
        {
            Boolean isRefilled;
            
            Boolean isRefilledObj = (Boolean) supplyInfoMap.get("isRefilled");
            if (isRefilledObj != null) {
                isRefilled = isRefilledObj;
            }
            else {
                isRefilled = Boolean.FALSE;
            }
            
            return isRefilled;
        }
        
        /**
         * Follows the same missing-to-FALSE rule as getIsPrebate.
         */
        public Boolean getHostDisplay()
        {
            Boolean hostDisplay;
            
            Boolean hostDisplayObj = (Boolean) supplyInfoMap.get("hostDisplay");
            if (hostDisplayObj != null) {
                hostDisplay = hostDisplayObj;
            }
            else {
                hostDisplay = Boolean.FALSE;
            }
            
            return hostDisplay;
        }
        
        public Integer getDrumType()
        {
            return (Integer) supplyInfoMap.get("drumType");
        }
        
        public Integer getDellMaxLevel()
        {
            return (Integer) supplyInfoMap.get("dellMaxLevel");
        }
        
        public Integer getDellCurrentLevel()
        {
            return (Integer) supplyInfoMap.get("dellCurrentLevel");
        }
        
        public Integer getRealMaxLevel()
        {
            return (Integer) supplyInfoMap.get("realMaxLevel");
        }
        
        public Integer getRealCurrentLevel()
        {
            return (Integer) supplyInfoMap.get("realCurrentLevel");
        }
        
        /**
         * This is the value whose string form updateSupplies used for both the name and the
         * extra-info lookups.
         */
        public Integer getFixedId()
        {
            return (Integer) supplyInfoMap.get("fixedId");
        }
        
        public Integer getInstalledId()
        {
            return (Integer) supplyInfoMap.get("installedId");
        }
        
        @SuppressWarnings("rawtypes")
        public Map getGraphicIds()
        {
	        return (Map) supplyInfoMap.get("graphicIds");
        }
    }
    
    /**
     * updatePorts sets name from the "Port" table.
     */
    public class Port
    {
        private Map<String, Object> portInfoMap;
        
        private Port(Map<String, Object> portInfoMap)
        {
            this.portInfoMap = portInfoMap;
        }
        
        public String getName()
        {
            return (String) portInfoMap.get("name");
        }
        
        /**
         * Port reads description as an Integer, while Cover reads its description as a String.
         */
        public Integer getDescription()
        {
            return (Integer) portInfoMap.get("description");
        }
        
        public Integer getFixedId()
        {
            return (Integer) portInfoMap.get("fixedId");
        }
        
        public Integer getType()
        {
            return (Integer) portInfoMap.get("type");
        }
    }
    
    public class Cover
    {
        private Map<String, Object> coverInfoMap;
        
        private Cover(Map<String, Object> coverInfoMap)
        {
            this.coverInfoMap = coverInfoMap;
        }
        
        public String getDescription()
        {
            return (String) coverInfoMap.get("description");
        }
        
        public Integer getFixedId()
        {
            return (Integer) coverInfoMap.get("fixedId");
        }
    }
    
    /**
     * "Yes" in any letter case gives TRUE, while any other text or a missing key gives FALSE.
     */
    public class Duplex
    {
        private Map<String, Object> duplexInfoMap;
        
        private Duplex(Map<String, Object> duplexInfoMap)
        {
            this.duplexInfoMap =duplexInfoMap;
        }
        
        public Boolean getShortEdge()
        {
            Boolean isFeatureEnabled;
            
            String booleanValue = (String) duplexInfoMap.get("shortEdge");
            if (booleanValue != null) {
                if (booleanValue.equalsIgnoreCase("Yes")) {
                    isFeatureEnabled = Boolean.TRUE;
                }
                else {
                    isFeatureEnabled = Boolean.FALSE;
                }
            }
            else {
                isFeatureEnabled = Boolean.FALSE;
            }
            
            return isFeatureEnabled;
        }
        
        public Boolean getLongEdge()
        {
            Boolean isFeatureEnabled;
            
            String booleanValue = (String) duplexInfoMap.get("longEdge");
            if (booleanValue != null) {
                if (booleanValue.equalsIgnoreCase("Yes")) {
                    isFeatureEnabled = Boolean.TRUE;
                }
                else {
                    isFeatureEnabled = Boolean.FALSE;
                }
            }
            else {
                isFeatureEnabled = Boolean.FALSE;
            }
            
            return isFeatureEnabled;
        }
    }
    
    /**
     * Requires a "simms" sub-map, which is counted on construction. getSimm maps zero-based ids
     * onto its one-based keys.
     */
    public class Memory
    {
        private Map<String, Object> memoryInfoMap;
        private Map<String, Object> simmsInfoMap;
        private int totalSimms;
        
        @SuppressWarnings("unchecked")
		private Memory(Map<String, Object> memoryInfoMap)
        {
            this.memoryInfoMap = memoryInfoMap;
            this.simmsInfoMap = (Map<String, Object>) this.memoryInfoMap.get("simms");
            totalSimms = this.simmsInfoMap.size();
        }
        
        public Long getTotalInstalledMemory()
        {
            return (Long) memoryInfoMap.get("totalInstalledMemory");
        }
        
        public Integer getNumberOfMemorySlots()
        {
            return (Integer) memoryInfoMap.get("numberOfMemorySlots");
        }
        
        public int getTotalSimms()
        {
            return totalSimms;
        }
        
        /**
         * simmId 0 reads key "1", and ids at or past totalSimms return null.
         */
        public Simm getSimm(int simmId)
        {
            if ((simmId < totalSimms) && (simmId >= 0)) {
                return new Simm((Map<String, Object>) simmsInfoMap.get(++simmId + ""));
            }
            else {
                return null;
            }
        }
        
        public class Simm
        {
            private Map<String, Object> simmInfoMap;
            
            private Simm(Map<String, Object> simmInfoMap)
            {
                this.simmInfoMap = simmInfoMap;
            }
            
            public Integer getSlotNumber()
            {
                return (Integer) simmInfoMap.get("slotNumber");
            }
            
            /**
             * size must be stored as a Long; an Integer value fails the cast.
             */
            public Long getSize()
            {
                return (Long) simmInfoMap.get("size");
            }
        }
    }
}
