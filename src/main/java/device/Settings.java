/*
 * Reads, describes and writes device settings named as "family.suffix" by looking each name up in
 * the device's _settings master tree and routing it by its _dataInterface child to batched
 * variable reads, nvram variable reads, object-store commands or setting adapters. The Settings
 * operation picks one nested Evaluatable by class name when it is built and forwards every eval to
 * it: GetSetting returns current values, GetSettingInfo describes them, AreTranslationsAvailable
 * reports a per-setting flag, and SetSetting writes values and returns error codes. Special
 * settings spread over several device variables are split into their component variables on the
 * way to the device and merged back into one entry per setting on the way back. GetSettingInfo and
 * SetSetting call the device's getSetting and getSettingInfo methods by name, and SetSetting holds
 * a per-device semaphore for the whole write.
 */
package device;

import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.Evaluatable;
import core.IntegerElem;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.NonterminalElem;
import core.NotSupportedException;
import core.NullElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;
import core.SemaphoreElem;
import core.StringElem;
import core.Task;

import device.lexPrintServer.ProtocolStateChange;
import device.settings.SettingAdapter;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import logging.Severity;
import logging.log;

import transport.rules.CommunicationException;

import com.dranotia.ctt.util.Convert;
import util.ObjectModel;
import util.Variable;

/**
 * <P>
 *
 * The Settings class provides a way to get/set settings from
 * a device.  */

public class Settings extends OperationElem {

    // language that we default to
    private static String _defaultLanguage = "English";
    /**
     * Keyed by the language name the device reports and valued by the StringElem the UI shows;
     * GetSetting applies it to the current general.language text and GetSettingInfo to every
     * listed language text. A name missing from the table passes through unchanged.
     */
    private static Hashtable convertLang = new Hashtable();

    static {
        // maps the language name reported by the device to the name the UI expects
        convertLang.put("English", new StringElem("English"));
        // Each put adds one exact-match key, so a device string differing by a single character
        // from every key here is not translated.
        convertLang.put("Deutsch", new StringElem("German"));
        convertLang.put("Italiano", new StringElem("Italian"));
        convertLang.put("Dansk", new StringElem("Danish"));
        convertLang.put("Norsk", new StringElem("Norwegian"));
        convertLang.put("Nederlands", new StringElem("Dutch"));
        convertLang.put("Svenska", new StringElem("Swedish"));
        convertLang.put("Japanese", new StringElem("Japanese (Shift-JIS)"));
        convertLang.put("Suomi", new StringElem("Finnish"));
        convertLang.put("Polski", new StringElem("Polish"));
        convertLang.put("Magyar", new StringElem("Hungarian"));
        convertLang.put("Fran\u00e7ais", new StringElem("French"));
        convertLang.put("Espa\u00f1ol", new StringElem("Spanish"));
        convertLang.put("Portugu\u00eas", new StringElem("Brazilian Portuguese"));
        convertLang.put("\u00c9\u00d2\u00df\u00df\u00ac\u00bf\u00ae", new StringElem("Russian"));
        convertLang.put("T\u00fcrk\u00e7e", new StringElem("Turkish"));
        convertLang.put("\u00bce\u00fetina", new StringElem("Czech"));
        // The entries from here on repeat UI names already listed above under other keys, so
        // either spelling sent by a device yields the same UI name; lookups match the device
        // string exactly, which is why each spelling needs its own key.
        convertLang.put("Fran\u2021ais", new StringElem("French"));
        convertLang.put("Espa\u00a4ol", new StringElem("Spanish"));
        convertLang.put("Portugu\u02c6s", new StringElem("Brazilian Portuguese"));
        convertLang.put("\ufffd\u00e3\u00e1\u00e1\u00aa\u00a8\u00a9", new StringElem("Russian"));
        convertLang.put("T\ufffdrk\u2021e", new StringElem("Turkish"));
        convertLang.put("\u00ace\u00e7tina", new StringElem("Czech"));
    }
    /**
     * Error codes placed in the map SetSetting returns, one per setting that failed; a setting
     * absent from that map had no error recorded.
     */
    public static StringElem _SETTING_NOT_SUPPORTED = new StringElem("SETTING_NOT_SUPPORTED");
    public static StringElem _DATA_ERROR = new StringElem("DATA_ERROR");
    public static StringElem _GENERAL_FAILURE = new StringElem("GENERAL_FAILURE");
    /**
     * _OFFLINE_REQUIRED and _READ_ONLY are produced only by populateReturnCode, from the
     * errorFlags of a batched variable write.
     */
    public static StringElem _OFFLINE_REQUIRED = new StringElem("OFFLINE_REQUIRED");
    public static StringElem _READ_ONLY = new StringElem("READ_ONLY");


    /**
     * Set once by the constructor from the command name; it is private and assigned nowhere else,
     * so one Settings instance runs the same command for its whole life.
     */
    private Evaluatable _evaluatable;

    /**
     * Evaluates settings requests by delegating to the selected command.
     * @param element The device.
     * @param list  The arguments of the command. */
    public Element eval(Element element, ListElem list)
        throws ObjectStoreException {
            // The constructor either sets _evaluatable or throws, so every built instance forwards
            // to a live command object; the result and any exception come from that command
            // unchanged.
            return _evaluatable.eval(element, list);
    }

    //--------------------------------------------------------------------------------

    private static Element generateErrorResponse(Element list, Element value) {
        // Builds one entry per requested line item, keyed by the item's "setting" child and all
        // sharing the same code; e.g. items for "a.b" and "c.d" with _GENERAL_FAILURE give {a.b:
        // GENERAL_FAILURE, c.d: GENERAL_FAILURE}. The items must be SetSetting-style line items
        // with a "setting" child, not bare names.
        MapElem response = new MapElem();
        ElementIterator iter = list.iterator();
        while (iter.hasNext()) {
            response.addChild(iter.next().getChild("setting").stringValue(), value);
        }
        return response;
    }

    /**
     * Returns the master entry describing the setting for this device, or null when the device
     * does not support it or does not have it; all four commands use it as their support test
     * before touching the device.
     */
    private static Element determineSupport(Element device, Element settings,
        String name) {
            // The name splits at its first dot: "media.input.capacity" gives family "media" and
            // suffix "input.capacity", so the suffix is looked up as one child name under the
            // family, not as a further path. A name without a dot makes indexOf return -1 and
            // substring(0, -1) throw StringIndexOutOfBoundsException, which the catch below does
            // not cover.
            String familyName = name.substring(0, name.indexOf('.'));
            String suffixName = name.substring(name.indexOf('.') + 1);
            try {
                // Either lookup throws NoSuchElementException when the master tree lacks the
                // family or the suffix, and that case returns null, the same as an absent setting.
                Element element = settings.getChild(familyName).getChild(suffixName);
                // An optional _isPresent child is read with a list holding the device as its
                // argument, so presence can depend on the device; a false result hides the setting
                // exactly like an unsupported one, and a setting without _isPresent counts as
                // present.
                if ((element.hasChild("_isPresent")) && !element.getChild("_isPresent", new ListElem().add(device)).booleanValue()) {
                    return null; // NOT PRESENT
                }
                // The entry carries the routing children the commands read, such as
                // _dataInterface, variableName or the _N_variable names, and optional flags such
                // as _isSpecial.
                return element;
            } catch (core.NoSuchElementException e) {
                return null; // NOT SUPPORTED
            }
    }

    //--------------------------------------------------------------------------------

    /**
     * Initializes a new Settings object */

    public Settings(ListElem elem) {
        // The first argument names the command, which must be one of the nested classes:
        // "GetSetting" loads device.Settings$GetSetting, the binary name Java gives that nested
        // class.
        String commandName = elem.getChild(0).stringValue();
        try {
            // Any failure here, such as an unknown name, a class that is not an Evaluatable
            // (ClassCastException) or one that cannot be instantiated, is wrapped in
            // ObjectStoreException, so no Settings object exists without a command.
            _evaluatable = (Evaluatable)(Class.forName("device.Settings$" + commandName).newInstance());
        } catch (Exception e) {
            throw new ObjectStoreException("Settings.init()", e);
        }
    }

    //--------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------

    /**
     * Gets settings from the device.
     * @param d An Element representing the device.
     * @param arg  A
     *   ListElem containing two elements.  The first element is a ListElem
     *   of setting names (StringElem's) to get.  For example:
     * <PRE>
     *   [
     *       status.overview
     *       media.input.capacity
     *  ]
     * </PRE>
     *
     * The optional second element is a StringElem containing the language of
     * the device.  This tells the Settings object in what language any
     * textual information should be returned.
     *   For example:
     *
     * <PRE>
     *   English
     * </PRE>
     *
     * @return  A MapElem of settings.  The return value does not include the
     *      settings which are not valid for this device
     */

    private static class GetSetting implements Evaluatable {

        /**
         * Fixed replies for settings whose value GetSetting computes from several variables; each
         * is a map with commandType SETTING_ELEM and a value offset, and the same objects are put
         * into every response that needs them.
         */
        private static final Element _300_DPI = new MapElem();
        private static final Element _600_DPI = new MapElem();
        private static final Element _1200_IQ = new MapElem();
        private static final Element _CC_AUTO = new MapElem();
        private static final Element _CC_CYMK = new MapElem();
        private static final Element _CC_RGB = new MapElem();
        private static final Element _CC_BW = new MapElem();
        private static final Element _CC_DISPLAY = new MapElem();
        private static final Element _CC_VIVID = new MapElem();
        private static final Element _MASK_BIT_SET = new MapElem();
        private static final Element _MASK_BIT_NOT_SET = new MapElem();

        static {
            // Resolution offsets: _300_DPI is 0, _600_DPI is 1 and _1200_IQ is 2;
            // SetSetting.setSpecialVariables maps the same offsets back onto the three resolution
            // variables, so the numbers here and there must stay in step.
            _300_DPI.addChild("commandType", SettingConsts.SETTING_ELEM);
            _300_DPI.addChild("value", SettingConsts.ZERO_ELEM);

            _600_DPI.addChild("commandType", SettingConsts.SETTING_ELEM);
            _600_DPI.addChild("value", SettingConsts.ONE_ELEM);

            _1200_IQ.addChild("commandType", SettingConsts.SETTING_ELEM);
            _1200_IQ.addChild("value", new IntegerElem(2));

            // Color-correction offsets 7, 3, 99, 98, 1 and 2 are the values
            // SetSetting.setSpecialVariables accepts for finishing.colorCorrection: 3, 99 and 98
            // are written as the pairs (0,0), (0,1) and (0,2), and any other value v as (v,0).
            _CC_AUTO.addChild("commandType", SettingConsts.SETTING_ELEM);
            _CC_AUTO.addChild("value", new IntegerElem(7));

            _CC_CYMK.addChild("commandType", SettingConsts.SETTING_ELEM);
            _CC_CYMK.addChild("value", new IntegerElem(3));

            _CC_RGB.addChild("commandType", SettingConsts.SETTING_ELEM);
            _CC_RGB.addChild("value", new IntegerElem(99));

            _CC_BW.addChild("commandType", SettingConsts.SETTING_ELEM);
            _CC_BW.addChild("value", new IntegerElem(98));

            _CC_DISPLAY.addChild("commandType", SettingConsts.SETTING_ELEM);
            _CC_DISPLAY.addChild("value", SettingConsts.ONE_ELEM);

            _CC_VIVID.addChild("commandType", SettingConsts.SETTING_ELEM);
            _CC_VIVID.addChild("value", new IntegerElem(2));

            // Partial-mask replies: value 1 when the selected bit of the shared pseudo variable is
            // set, 0 when it is not.
            _MASK_BIT_SET.addChild("commandType", SettingConsts.SETTING_ELEM);
            _MASK_BIT_SET.addChild("value", SettingConsts.ONE_ELEM);

            _MASK_BIT_NOT_SET.addChild("commandType", SettingConsts.SETTING_ELEM);
            _MASK_BIT_NOT_SET.addChild("value", SettingConsts.ZERO_ELEM);
        }

        /**
         * Collects variable-backed and nvram-backed names into two lists during the loop and reads
         * each list with one device call afterwards, while object-store and adapter settings are
         * read one at a time inside the loop; the result maps each readable setting name to a map
         * holding value, optional text and commandType.
         */
        public Element eval(Element d, ListElem arg) {
            // arg must hold a non-empty list of names at index 0; a null arg or an empty list
            // throws NoSuchElementException before anything is read.
            if ((arg == null) || (arg.getChild(0).getNumChildren() == 0))
                throw new NoSuchElementException("No settings specified.");

            // savedList keeps the request order, which is also the order variables are appended to
            // the batched lists.
            ListElem savedList = (ListElem) arg.getChild(0);

            String language = null;
            try {
                // The optional language at index 1 reaches the device only through the nvram
                // request list; without it "English" is used.
                language = arg.getChild(1).stringValue();
            } catch (NoSuchElementException e) {
                language = _defaultLanguage;
            }

            // Each list and its name hash are created on first need, so a list still null after
            // the loop means no setting of that kind was requested and its device call is skipped.
            ListElem variableNameList = null;
            Hashtable variableNameToSettingHash = null;
            ListElem nvramVariableNameList = null;
            Hashtable nvramVariableNameToSettingHash = null;
            MapElem specialCaseList = null;
            MapElem pseudoVariables = null;
            // Device calls go to the device element found from d, while the master _settings tree
            // is read from d itself.
            Element device = ObjectModel.getDevice(d);
            // mapElem is the value returned on every exit path of this method, empty or partly
            // filled.
            Element mapElem = new MapElem();

            // a device without a menued operator panel has no settings
            try {
                // A device whose capabilities.menuedOpPanel is false gets an empty map: the
                // ObjectStoreException thrown for the false flag is caught at once and turned into
                // the return.
                if (!device.getChild("capabilities").getChild("menuedOpPanel").booleanValue())
                    throw new ObjectStoreException();
            } catch (ObjectStoreException e) {
                return mapElem;
            }

            // The whole read sits in one try: any exception, including a CommunicationException
            // passed on from an object-store read, is logged and the map built so far is returned,
            // so batched reads not yet made are simply absent from it.
            try {
                // take list  and use the master list to determine the content strings
                Element master = d.getChild("_settings");

                for (int i = 0; i < savedList.getNumChildren(); i++) {
                    String nameRequest = savedList.getChild(i).stringValue();

                    // Unsupported or absent settings return null and are left out of the result
                    // rather than reported.
                    Element element = determineSupport(device, master, nameRequest);

                    if (element != null) {
                        // _dataInterface picks the route: "variable" and "nvramVariable" are
                        // batched, "objectStore" and "settingAdapter" are read now, and any other
                        // value is logged and the setting skipped.
                        String dataInterface = element.getChild("_dataInterface").stringValue();

                        if (dataInterface.equals("variable")) {
                            if (variableNameList == null) {
                                variableNameList = new ListElem();
                                variableNameToSettingHash = new Hashtable();
                            }

                            boolean specialCase;
                            try {
                                // A missing _isSpecial flag means the setting maps one-to-one onto
                                // its variable.
                                specialCase = element.getChild("_isSpecial").booleanValue();
                            } catch (core.NoSuchElementException e) {
                                specialCase = false;
                            }

                            if (specialCase) {
                                if (specialCaseList == null) {
                                    specialCaseList = new MapElem();
                                    pseudoVariables = new MapElem();
                                }
                                // Special settings put their component variable names into the
                                // shared request list and record themselves in specialCaseList and
                                // pseudoVariables, which parseSpecialResponseData later uses to
                                // rebuild one entry per setting.
                                getSpecialVariables(device, specialCaseList, pseudoVariables,
                                    variableNameList, variableNameToSettingHash, nameRequest, element);
                            } else {
                                // A plain variable contributes just its variableName element to
                                // the request list.
                                Element varName = element.getChild("variableName");
                                variableNameList.add(varName);
                                // The hash maps each device variable name back to the requested
                                // setting name so Variable.reorganizeData can key the reply by
                                // setting; two settings on the same variable leave only the later
                                // one in the hash.
                                variableNameToSettingHash.put(varName.stringValue(), nameRequest);
                            }
                        } else
                            if (dataInterface.equals("nvramVariable")) {
                                if (nvramVariableNameList == null) {
                                    nvramVariableNameList = new ListElem();
                                    // The language goes in first, ahead of every variable name, so
                                    // getNvramVariable receives [language, var1, var2, ...].
                                    nvramVariableNameList.add(language);
                                    nvramVariableNameToSettingHash = new Hashtable();
                                }
                                // Each nvram setting adds one name after the language and one hash
                                // entry back to its setting name.
                                Element varName = element.getChild("variableName");
                                nvramVariableNameList.add(varName);
                                nvramVariableNameToSettingHash.put(varName.stringValue(), nameRequest);
                            } else
                                if (dataInterface.equals("objectStore")) {
                                    ListElem args;
                                    try {
                                        // The stored _getParams list is cloned so the call does
                                        // not share the master entry's list; a setting without
                                        // _getParams is called with no arguments.
                                        args = (ListElem) element.getChild("_getParams").clone();
                                    } catch (core.NoSuchElementException e) {
                                        args = new ListElem();
                                    }

                                    try {
                                        Element value = new MapElem();
                                        // A getSetting command returns a collection of entries;
                                        // value, text and commandType are copied from each one, so
                                        // when several entries carry the same key the last one
                                        // wins.
                                        if (element.getChild("getCommand").stringValue().equals("getSetting")) {
                                            ElementIterator iter = ObjectStore.evalElement(device, element.getChild("getCommand").stringValue(),
                                                args).iterator();
                                            while (iter.hasNext()) {
                                                Element n = iter.next();
                                                if (n.hasChild("value")) {
                                                    value.addChild("value", n.getChild("value"));
                                                }
                                                if (n.hasChild("text")) {
                                                    value.addChild("text", n.getChild("text"));
                                                }
                                                if (n.hasChild("commandType")) {
                                                    value.addChild("commandType", n.getChild("commandType"));
                                                }
                                            }
                                        } else {
                                            // Any other command's whole result becomes the value.
                                            value.addChild("value", ObjectStore.evalElement(device, element.getChild("getCommand").stringValue(),
                                                args));
                                        }
                                        // The master's _commandType is written after the copy and
                                        // takes the place of any commandType taken from a
                                        // getSetting result.
                                        value.addChild("commandType", element.getChild("_commandType"));

                                        // A setting is added only after its read succeeded.
                                        mapElem.addChild(nameRequest, value);
                                    } catch (CommunicationException commEx) {
                                        // Communication failures go on to the outer catch and end
                                        // the whole read; other object-store failures only drop
                                        // this setting after an INFORMATION log.
                                        throw commEx;
                                    } catch (ObjectStoreException ex) {
                                        ObjectModel.logWithDevice(device, "device.settings.read", Severity.INFORMATION,
                                            "Problem reading ObjectStore-based setting = " + nameRequest, ex);
                                    }
                                } else
                                    if (dataInterface.equals("settingAdapter")) {
                                        String adapterName = element.getChild("_adapterName").stringValue();
                                        // The adapter is found by _adapterName among the device's
                                        // _settingAdapter adapters and receives a list holding the
                                        // master entry.
                                        Element value = ((SettingAdapter)device.getChild("_settingAdapter").getChild("adapters").getChildForGUI(adapterName)).getSetting(device, new ListElem().add(element));
                                        Element n = new MapElem();
                                        n.addChild("commandType", new StringElem("Composite"));
                                        // The entry is added with commandType "Composite" either
                                        // way, but without a value when the adapter returned an
                                        // empty map.
                                        if (value.getNumChildren() > 0) {
                                            n.addChild("value", value);
                                        }
                                        mapElem.addChild(nameRequest, n);
                                    } else {
                                        // An unknown interface is logged at ERROR and the setting
                                        // left out of the result.
                                        log.write("device.settings.read", Severity.ERROR,
                                            "Unknown setting data interface=" + dataInterface);
                                    }
                    }
                }

                // Skipped when no variable-backed setting was requested, so no device call is
                // made.
                if (variableNameList != null) {
                    Element response;
                    // One _getVariable call reads every batched variable, plain ones, special
                    // components and pseudo variables alike; the reply is keyed by variable name.
                    response = ObjectStore.callMethod(device, "_getVariable", variableNameList);

                    // Special parsing must run before reorganizeData because it replaces component
                    // variable entries with entries already keyed by setting name; pseudoVariables
                    // is non-null here because it is created together with specialCaseList.
                    if (specialCaseList != null)
                        parseSpecialResponseData(device, response, specialCaseList, pseudoVariables);

                    // Drop the error entries (names beginning with "!")
                    // before handing the data to reorganizeData()
                    for (Enumeration en = response.getChildNames(); en.hasMoreElements();) {
                        String name = (String) en.nextElement();
                        if (name.startsWith("!"))
                            response.removeChild(name);
                    }

                    // A reply left empty after the error entries are dropped has nothing to
                    // reorganize, so the merge is skipped.
                    if (response.getNumChildren() != 0) {
                        mapElem.addChildren((NonterminalElem) Variable.reorganizeData(response, variableNameToSettingHash));
                    }
                }
                if (nvramVariableNameList != null) {
                    Element response;
                    // Nvram variables use their own call, with the language at the head of the
                    // list.
                    response = ObjectStore.callMethod(device, "getNvramVariable",
                        nvramVariableNameList);

                    // Drop the error entries (names beginning with "!")
                    // before handing the data to reorganizeData()
                    for (Enumeration en = response.getChildNames(); en.hasMoreElements();) {
                        String name = (String) en.nextElement();
                        if (name.startsWith("!"))
                            response.removeChild(name);
                    }

                    if (response.getNumChildren() != 0) {
                        mapElem.addChildren((NonterminalElem) Variable.reorganizeData(response, nvramVariableNameToSettingHash));
                    }

                    // Convert the language name to the form the UI expects.
                    try {
                        // Only the current text of general.language is translated, e.g. a reply
                        // text "Deutsch" becomes "German"; a text missing from convertLang stays
                        // as it is, and a missing general.language or text ends this step through
                        // the catch below.
                        Element languageTmp = mapElem.getChild("general.language").getChild("text");
                        if (convertLang.containsKey(languageTmp.stringValue())) {
                            Element newLang = (Element) convertLang.get(languageTmp.stringValue());
                            mapElem.getChild("general.language").addChild("text", newLang);
                        }

                    } catch (core.NoSuchElementException ex) {
                        // no general.language setting in the response
                    }
                }
            } catch (Exception ioe) {
                // Errors are logged with the device and the partial map is still returned, so a
                // setting missing from the result may be unsupported or may have failed.
                ObjectModel.logWithDevice(device, "device.settings.read", Severity.ERROR, "Caught Exception:", ioe);
            }
            return mapElem;
        }

        //--------------------------------------------------------------------------------

        private void getSpecialVariables(Element d, Element specialCaseList,
            Element pseudoVariables, ListElem variableNameList,
            Hashtable variableNameToSettingHash, String nameRequest, Element element) {
                // Each named branch records the master entry under the setting name in
                // specialCaseList and appends that setting's component variables; these branches
                // do not write the name hash, because parseSpecialResponseData renames the
                // components itself, and only the plain-variable fallback at the end does. The
                // list of names here must match parseSpecialResponseData, which recognises the
                // same names and reads the same _N_variable children.
                if (nameRequest.equals("netware.pServer.ndsContext")) {
                    specialCaseList.addChild(nameRequest, element);
                    // ndsContext reads both of its halves, which parseSpecialResponseData later
                    // joins into one string.
                    Element varName1 = element.getChild("_0_variable");
                    Element varName2 = element.getChild("_1_variable");
                    variableNameList.add(varName1).add(varName2);
                } else
                    if (nameRequest.equals("netware.rPrinter.assignPS.par1Port") || nameRequest.equals("netware.rPrinter.assignPS.par2Port")) {
                        specialCaseList.addChild(nameRequest, element);
                        // the variable used depends on whether the device has serialPort1
                        if (!d.getChild("ports").hasChild("serialPort1"))
                            variableNameList.add(element.getChild("_0_variable"));
                        else
                            variableNameList.add(element.getChild("_1_variable"));
                    } else
                        if (nameRequest.equals("finishing.resolutionX")) {
                            // finishing.resolutionX needs three variables, appended in the order
                            // _0_, _1_, _2_.
                            specialCaseList.addChild(nameRequest, element);
                            Element varName1 = element.getChild("_0_variable");
                            Element varName2 = element.getChild("_1_variable");
                            Element varName3 = element.getChild("_2_variable");
                            variableNameList.add(varName1).add(varName2);
                            variableNameList.add(varName3);
                        } else
                            if (nameRequest.equals("finishing.colorCorrection")) {
                                // colorCorrection reads two variables whose pair of values
                                // GetSetting maps to a single offset.
                                specialCaseList.addChild(nameRequest, element);
                                Element varName1 = element.getChild("_0_variable");
                                Element varName2 = element.getChild("_1_variable");
                                variableNameList.add(varName1).add(varName2);
                            } else
                                if (nameRequest.equals("fax.recv.outputBin") || nameRequest.equals("fax.log.outputBin")) {
                                    // The two fax output-bin settings keep their single variable
                                    // but go through special parsing, so a bin the connected
                                    // printer lacks can be replaced by one it has.
                                    specialCaseList.addChild(nameRequest, element);
                                    variableNameList.add(element.getChild("variableName"));
                                } else
                                    if (nameRequest.equals("appleTalk.address")) {
                                        // appleTalk.address reads two variables that parsing joins
                                        // with a dot.
                                        specialCaseList.addChild(nameRequest, element);
                                        Element varName1 = element.getChild("_0_variable");
                                        Element varName2 = element.getChild("_1_variable");
                                        variableNameList.add(varName1).add(varName2);
                                    } else
                                        if (nameRequest.equals("ntp.currentTime")) {
                                            specialCaseList.addChild(nameRequest, element);
                                            // ntp.currentTime reads _0_variable only.
                                            variableNameList.add(element.getChild("_0_variable"));
                                        } else
                                            if (nameRequest.indexOf("useCustomLink") != -1) {
                                                // Matched by substring, so any setting name
                                                // containing "useCustomLink" takes this route.
                                                specialCaseList.addChild(nameRequest, element);
                                                variableNameList.add(element.getChild("variableName"));
                                            } else {
                                                // now check if it is a partial mask.
                                                try {
                                                    // A _partialMask marks a setting stored as one
                                                    // selector inside a shared pseudo variable; getChild
                                                    // throws when it is absent, and the setting is then
                                                    // read as a plain variable below.
                                                    Element partialMask = element.getChild("_partialMask");
                                                    String pseudoName = element.getChild("variableName").stringValue();
                                                    try {
                                                        // Settings sharing one pseudo variable are grouped
                                                        // under its name, each with its own selector; the
                                                        // second and later settings of a group only add
                                                        // themselves to the existing group.
                                                        Element exist = pseudoVariables.getChild(pseudoName).getChild("settings");
                                                        exist.addChild(nameRequest, partialMask);
                                                    } catch (core.NoSuchElementException nsee) {
                                                        Element pseudo = new MapElem();
                                                        Element settingsChild = new MapElem();
                                                        settingsChild.addChild(nameRequest, partialMask);
                                                        pseudo.addChild("settings", settingsChild);
                                                        pseudoVariables.addChild(pseudoName, pseudo);
                                                        // Only the first setting of a group adds the
                                                        // variable name to the request list, so the variable
                                                        // is read once per call.
                                                        variableNameList.add(pseudoName);
                                                    }
                                                } catch (core.NoSuchElementException e0) {
                                                    // An _isSpecial setting with no recognised name and
                                                    // no _partialMask is treated as an ordinary
                                                    // variable.
                                                    Element varName = element.getChild("variableName");
                                                    variableNameList.add(varName);
                                                    variableNameToSettingHash.put(varName.stringValue(), nameRequest);
                                                }
                                            }
        }

        //--------------------------------------------------------------------------------

        private void parseSpecialResponseData(Element d, Element response,
            Element specialMapElem, Element pseudoVariables) {
                {
                    // Runs over every recorded special setting and replaces the raw reply entries
                    // of its component variables with one entry under the setting name; each
                    // branch catches NoSuchElementException and only logs it, so one unparsable
                    // setting does not stop the others.
                    ElementIterator specialIter = specialMapElem.iterator();
                    while (specialIter.hasNext()) {
                        // nextName gives the name of the entry that next() returns; every branch
                        // calls next() once, the unknown-case branch included, so names and master
                        // entries stay paired.
                        String specialName = specialIter.nextName();
                        if (specialName.equals("netware.pServer.ndsContext")) {
                            try {
                                // The two raw byte values are joined in variable order, _0_ first
                                // then _1_, and decoded as one Unicode byte string; with two
                                // 255-byte halves that is 510 bytes, the size SetSetting splits
                                // the string into when writing.
                                Element toBeParsed = specialIter.next();
                                String child1Name = toBeParsed.getChild("_0_variable").stringValue();
                                Element child1Node = response.removeChild(child1Name);
                                byte[] child1Data = (byte[]) child1Node.getChild("value").objectValue();
                                String child2Name = toBeParsed.getChild("_1_variable").stringValue();
                                Element child2Node = response.removeChild(child2Name);
                                byte[] child2Data = (byte[]) child2Node.getChild("value").objectValue();
                                byte[] byteArray = new byte[child1Data.length + child2Data.length];
                                System.arraycopy(child1Data, 0, byteArray, 0, child1Data.length);
                                System.arraycopy(child2Data, 0, byteArray, child1Data.length, child2Data.length);

                                Element newData = new MapElem();
                                newData.addChild("commandType", new StringElem("String"));
                                newData.addChild("value", new StringElem(Convert.unicodeByteArrayToString(byteArray)));
                                // The component entries were removed above, so only the joined
                                // String entry remains under the setting name.
                                response.addChild(specialName, newData);
                            } catch (core.NoSuchElementException nsee) {
                                log.write("device.settings.read", Severity.ERROR,
                                    "Unable to parse the NDS context data.", nsee);
                            }
                        } else {
                            Element resolutionData;
                            Element outputBinData;
                            if (specialName.equals("netware.rPrinter.assignPS.par1Port") || specialName.equals("netware.rPrinter.assignPS.par2Port")) {
                                try {
                                    Element toBeParsed = specialIter.next();
                                    String nameToUse;

                                    // the variable used depends on whether the device has serialPort1
                                    if (!d.getChild("ports").hasChild("serialPort1"))
                                        nameToUse = toBeParsed.getChild("_0_variable").stringValue();
                                    else
                                        nameToUse = toBeParsed.getChild("_1_variable").stringValue();
                                    // The chosen variable's entry is moved to the setting name
                                    // unchanged.
                                    Element child = response.removeChild(nameToUse);
                                    response.addChild(specialName, child);
                                } catch (core.NoSuchElementException nsee) {
                                    log.write("device.settings.read", Severity.ERROR,
                                        "Unable to parse the assigned print server data.", nsee);
                                }
                            } else
                                if (specialName.equals("finishing.resolutionX")) {
                                    try {
                                        // The default is 300 dpi (offset 0); only a first variable
                                        // of 600 changes it: third variable 0 gives offset 1,
                                        // anything else offset 2. E.g. 600, x, 5 gives _1200_IQ,
                                        // while 1200, x, 0 still gives _300_DPI.
                                        resolutionData = _300_DPI;
                                        Element toBeParsed = specialIter.next();
                                        String child1Name = toBeParsed.getChild("_0_variable").stringValue();
                                        Element child1Node = response.removeChild(child1Name);
                                        int child1Value = child1Node.getChild("value").intValue();
                                        String child2Name = toBeParsed.getChild("_1_variable").stringValue();
                                        Element child2Node = response.removeChild(child2Name);
                                        child2Node.getChild("value").intValue();
                                        String child3Name = toBeParsed.getChild("_2_variable").stringValue();
                                        Element child3Node = response.removeChild(child3Name);
                                        int child3Value = child3Node.getChild("value").intValue();
                                        if (child1Value == 600) {
                                            if (child3Value == 0)
                                                resolutionData = _600_DPI;
                                            else
                                                resolutionData = _1200_IQ;
                                        }
                                        // All three component entries were removed above, so the
                                        // setting's entry is the only trace left in the reply.
                                        response.addChild("finishing.resolutionX", resolutionData);
                                    } catch (core.NoSuchElementException nsee) {
                                        log.write("device.settings.read", Severity.ERROR,
                                            "Unable to parse the resolution data.", nsee);
                                    }
                                } else
                                    if (specialName.equals("finishing.colorCorrection")) {
                                        try {
                                            Element toBeParsed = specialIter.next();
                                            String child1Name = toBeParsed.getChild("_0_variable").stringValue();
                                            Element child1Node = response.removeChild(child1Name);
                                            int child1Value = child1Node.getChild("value").intValue();
                                            String child2Name = toBeParsed.getChild("_1_variable").stringValue();
                                            Element child2Node = response.removeChild(child2Name);
                                            int child2Value = child2Node.getChild("value").intValue();
                                            Element outputValue;
                                            // Checked in this order: a first variable of 7, 2 or 1
                                            // decides alone; otherwise a second variable of 2
                                            // gives _CC_BW; otherwise a first variable of 0 with
                                            // second 0 or 1 gives _CC_CYMK or _CC_RGB. E.g. (0, 1)
                                            // gives 99 and (5, 2) gives 98, while (5, 0) throws,
                                            // is logged, and leaves no entry for the setting.
                                            if (child1Value == 7)
                                                outputValue = _CC_AUTO;
                                            else
                                                if (child1Value == 2)
                                                    outputValue = _CC_VIVID;
                                                else
                                                    if (child1Value == 1)
                                                        outputValue = _CC_DISPLAY;
                                                    else
                                                        if (child2Value == 2)
                                                            outputValue = _CC_BW;
                                                        else
                                                            if (child1Value == 0) {
                                                                if (child2Value == 0)
                                                                    outputValue = _CC_CYMK;
                                                                else
                                                                    if (child2Value == 1)
                                                                        outputValue = _CC_RGB;
                                                                    else
                                                                        throw new core.NoSuchElementException("Unknown color correction values: " + child1Value + ", " + child2Value);
                                                            } else
                                                                throw new core.NoSuchElementException("Unknown color correction values: " + child1Value + ", " + child2Value);

                                            // The shared constant map is placed in the reply, so
                                            // the setting's commandType is SETTING_ELEM whatever
                                            // the device sent.
                                            response.addChild("finishing.colorCorrection", outputValue);
                                        } catch (core.NoSuchElementException nsee) {
                                            log.write("device.settings.read", Severity.ERROR,
                                                "Unable to parse the color correction data.", nsee);
                                        }
                                    } else
                                        if (specialName.equals("fax.recv.outputBin") || specialName.equals("fax.log.outputBin")) {
                                            try {
                                                Element toBeParsed = specialIter.next();
                                                // The connected printer's configuration is fetched
                                                // for each fax output-bin setting, to check the
                                                // current bin against the printer's outputs.
                                                Element printerInfo = ObjectStore.callMethod(d, "_getConnectedPrinter", new ListElem());
                                                String childName = toBeParsed.getChild("variableName").stringValue();
                                                outputBinData = response.removeChild(childName);
                                                // The current value is looked up as a child name
                                                // under outputs.id; when it is absent, the id of the
                                                // output named "Standard Bin" is used, and without
                                                // that output the id of the first entry under
                                                // outputs.id.
                                                if (!printerInfo.getChild("configuration").getChild("outputs").getChild("id").hasChild(outputBinData.getChild("value").stringValue())) {
                                                    try {
                                                        int binID = printerInfo.getChild("configuration").getChild("outputs").getChild("name").getChild("Standard Bin").getChild("id").intValue();
                                                        outputBinData.addChild("value", new IntegerElem(binID));
                                                    } catch (core.NoSuchElementException nsee) {
                                                        log.write("device.settings.read", Severity.INFORMATION,
                                                            "No Standard Bin found.", nsee);
                                                        // then try just getting the first one
                                                        int binID = printerInfo.getChild("configuration").getChild("outputs").getChild("id").iterator().next().getChild("id").intValue();
                                                        outputBinData.addChild("value", new IntegerElem(binID));
                                                    }
                                                }
                                                // The output-bin entry keeps its other children;
                                                // only its value may have changed.
                                                response.addChild(specialName, outputBinData);
                                            } catch (core.NoSuchElementException nsee) {
                                                log.write("device.settings.read", Severity.ERROR,
                                                    "Unable to parse the outputBin data.", nsee);
                                            }
                                        } else
                                            if (specialName.equals("appleTalk.address")) {
                                                try {
                                                    Element toBeParsed = specialIter.next();
                                                    String child1Name = toBeParsed.getChild("_0_variable").stringValue();
                                                    Element child1Node = response.removeChild(child1Name);
                                                    String child1Data = child1Node.getChild("value").stringValue();
                                                    String child2Name = toBeParsed.getChild("_1_variable").stringValue();
                                                    Element child2Node = response.removeChild(child2Name);
                                                    String child2Data = child2Node.getChild("value").stringValue();
                                                    // The two parts are joined with a dot, e.g. "100"
                                                    // and "5" give "100.5", and returned as a String
                                                    // setting.
                                                    String newData = child1Data + "." + child2Data;
                                                    Element newNode = new MapElem();
                                                    newNode.addChild("commandType", new StringElem("String"));
                                                    newNode.addChild("value", new StringElem(newData));
                                                    response.addChild(specialName, newNode);
                                                } catch (core.NoSuchElementException nsee) {
                                                    log.write("device.settings.read", Severity.ERROR,
                                                        "Unable to parse the AppleTalk Address.", nsee);
                                                }
                                            } else
                                                if (specialName.equals("ntp.currentTime")) {
                                                    try {
                                                        Element branch = specialIter.next();
                                                        String variableName = branch.getChild("_0_variable").stringValue();
                                                        // The reply entry is moved to the setting name as it
                                                        // is.
                                                        Element currentTime = response.removeChild(variableName);
                                                        response.addChild(specialName, currentTime);
                                                    } catch (core.NoSuchElementException nsee) {
                                                        log.write("device.settings.read", Severity.ERROR,
                                                            "Unable to parse the NTP current time.", nsee);
                                                    }
                                                } else
                                                    if (specialName.indexOf("useCustomLink") != -1) {
                                                        try {
                                                            Element branch = specialIter.next();
                                                            String variableName = branch.getChild("variableName").stringValue();
                                                            Element returnData = response.removeChild(variableName).getChild("value");
                                                            // A new entry with commandType "Setting" replaces
                                                            // the raw reply, so only the value comes from the
                                                            // device.
                                                            Element protocolData = new MapElem();
                                                            protocolData.addChild("commandType", new StringElem("Setting"));
                                                            if (returnData.intValue() == 2)
                                                                protocolData.addChild("value", returnData);
                                                            else
                                                                // any value other than 2 is reported as 3
                                                                protocolData.addChild("value", new IntegerElem(3));
                                                            // The component variable's entry was removed above,
                                                            // so the setting name is its only key in the reply.
                                                            response.addChild(specialName, protocolData);
                                                        } catch (core.NoSuchElementException nsee) {
                                                            log.write("device.settings.read", Severity.ERROR,
                                                                "Unable to parse the link state.", nsee);
                                                        }
                                                    } else {
                                                        // A name recorded by getSpecialVariables but not
                                                        // handled here is logged, and its component entries
                                                        // stay in the reply under their variable names.
                                                        log.write("device.settings.read", Severity.WARNING,
                                                            "Unknown setting special case=" + specialName);
                                                        // next() keeps names and entries in step even though
                                                        // nothing is parsed.
                                                        specialIter.next();
                                                    }
                        }
                    }
                }

                // now check pseudo variables that were set up and apply correct masking logic
                {
                    // Partial masks are resolved after the special cases, one pseudo variable at a
                    // time: the reply value is read as a map whose children, named by each
                    // setting's selector, hold booleans. E.g. a group {x.a: bit0, x.b: bit1} with
                    // bit0 true and bit1 false yields x.a = _MASK_BIT_SET and x.b =
                    // _MASK_BIT_NOT_SET.
                    ElementIterator pseudoIter = pseudoVariables.iterator();
                    while (pseudoIter.hasNext()) {
                        String partialName = pseudoIter.nextName();
                        try {
                            Element partialMaskInfo = pseudoIter.next();
                            // The pseudo variable's own entry is removed, so only the per-setting
                            // entries reach reorganizeData.
                            Element partialMaskData = response.removeChild(partialName).getChild("value");
                            {
                                ElementIterator settingNamesIter = partialMaskInfo.getChild("settings").iterator();
                                while (settingNamesIter.hasNext()) {
                                    String settingKeyName = settingNamesIter.nextName();
                                    Element bitSelector = settingNamesIter.next();
                                    if (partialMaskData.getChild(bitSelector.stringValue()).booleanValue())
                                        response.addChild(settingKeyName, _MASK_BIT_SET);
                                    else
                                        response.addChild(settingKeyName, _MASK_BIT_NOT_SET);
                                }
                            }
                        } catch (core.NoSuchElementException nsee) {
                            // A missing pseudo variable or selector stops this group at that point
                            // after one ERROR log; settings already handled keep their entries and
                            // later groups still run.
                            log.write("device.settings.read", Severity.ERROR,
                                "Unable to parse the mask data.", nsee);
                        }
                    }
                }
        }

        /**
         * Package-private no-argument constructor, the one Class.newInstance calls from the
         * Settings constructor.
         */
        GetSetting() {}

        //--------------------------------------------------------------------------------
    }

    //--------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------

    private static class GetSettingInfo implements Evaluatable {

        /**
         * Unlike GetSetting, each supported setting is described with its own device call inside
         * the loop; the result maps setting names to info maps, and settings with no info are left
         * out.
         */
        public Element eval(Element d, ListElem arg) {
            // A null arg or an empty name list throws NoSuchElementException before any lookup.
            if ((arg == null) || (arg.getChild(0).getNumChildren() == 0))
                throw new NoSuchElementException("No settings specified.");

            ListElem listInfo = (ListElem) arg.getChild(0);

            // The language is passed only to getNvramVariableInfo; the other routes do not use it.
            String language = null;
            try {
                language = arg.getChild(1).stringValue();
            } catch (NoSuchElementException e) {
                language = _defaultLanguage;
            }

            Element device = ObjectModel.getDevice(d);
            Element mapElem = new MapElem();

            // a device without a menued operator panel has no settings
            try {
                // Same panel test as GetSetting: without a menued operator panel the result is an
                // empty map.
                if (!device.getChild("capabilities").getChild("menuedOpPanel").booleanValue())
                    throw new ObjectStoreException();
            } catch (ObjectStoreException e) {
                return mapElem;
            }

            // One try covers the loop: any exception, including a CommunicationException passed on
            // from an object-store setting, ends the loop, is logged, and the settings described
            // so far are returned.
            try {
                // take list  and use the master list to determine the content strings
                Element master = d.getChild("_settings");

                for (int i = 0; i < listInfo.getNumChildren(); i++) {
                    String setting = listInfo.getChild(i).stringValue();

                    Element element = determineSupport(device, master, setting);

                    if (element != null) {
                        String dataInterface = element.getChild("_dataInterface").stringValue();

                        if (dataInterface.equals("variable")) {
                            boolean specialCase;
                            try {
                                specialCase = element.getChild("_isSpecial").booleanValue();
                            } catch (core.NoSuchElementException e) {
                                specialCase = false;
                            }

                            if (specialCase) {
                                // Special settings get their info from getSpecialVariableInfo,
                                // which also calls getSetting to fill in "current".
                                mapElem.addChild(setting, getSpecialVariableInfo(device, setting, element));
                            } else {
                                String variableName = element.getChild("variableName").stringValue();
                                // getVariableInfo replies keyed by variable name; a name missing
                                // from the reply means no info, and the setting is omitted.
                                Element response = ObjectStore.callMethod(device, "getVariableInfo",
                                    new ListElem().add(variableName));
                                if (response.hasChild(variableName)) {
                                    mapElem.addChild(setting, response.getChild(variableName));
                                }
                            }
                        } else
                            if (dataInterface.equals("settingAdapter")) {
                                String adapterName = element.getChild("_adapterName").stringValue();
                                // The adapter's info is added as returned, with no test for an
                                // empty reply.
                                mapElem.addChild(setting, ((SettingAdapter)device.getChild("_settingAdapter").getChild("adapters").getChildForGUI(adapterName)).getSettingInfo(device, new ListElem().add(element)));
                            } else
                                if (dataInterface.equals("nvramVariable")) {
                                    boolean specialCase;
                                    try {
                                        specialCase = element.getChild("_isSpecial").booleanValue();
                                    } catch (core.NoSuchElementException e) {
                                        specialCase = false;
                                    }

                                    // Special nvram settings are described through
                                    // getVariableInfo, not getNvramVariableInfo, and skip the
                                    // blank-entry cleanup.
                                    if (specialCase) {
                                        String varName = element.getChild("variableName").stringValue();
                                        Element response = ObjectStore.callMethod(device, "getVariableInfo",
                                            new ListElem().add(varName));
                                        if (response.hasChild(varName)) {
                                            mapElem.addChild(setting, response.getChild(varName));
                                        }
                                    } else {
                                        String variableName = element.getChild("variableName").stringValue();
                                        // The request is [language, name], language first, as in
                                        // GetSetting's nvram list.
                                        Element response = ObjectStore.callMethod(device, "getNvramVariableInfo",
                                            new ListElem().add(language).add(variableName));

                                        if (response.hasChild(variableName)) {
                                            // parseNvramVariableInfo returns null when the current
                                            // or default offset points at a blank entry, and the
                                            // setting is then dropped.
                                            Element resultElement = parseNvramVariableInfo(setting, response.getChild(variableName));
                                            if (resultElement != null) {
                                                mapElem.addChild(setting, resultElement);
                                            }
                                        }
                                    }
                                } else
                                    if (dataInterface.equals("objectStore")) {
                                        ListElem args;
                                        try {
                                            // Both the _infoParams list and the evaluated info are
                                            // cloned, so addToInfoBlock works on clones rather
                                            // than on the master's list or the command's own
                                            // result.
                                            args = (ListElem) element.getChild("_infoParams").clone();
                                        } catch (core.NoSuchElementException e) {
                                            args = new ListElem();
                                        }

                                        try {
                                            Element macro = (Element) ObjectStore.evalElement(device, element.getChild("infoCommand").stringValue(),
                                                args).clone();
                                            ListElem getArgs = new ListElem().add(setting);
                                            // The current value is fetched through the device's
                                            // getSetting method with the argument shape GetSetting
                                            // reads, [[setting]], and no language.
                                            Element settingValue = ObjectStore.callMethod(device, "getSetting", new ListElem().add(getArgs));
                                            Element current = settingValue.getChild(setting);

                                            // GetVariableInfo.addToInfoBlock merges the info block
                                            // from infoCommand with the current value read just
                                            // above.
                                            mapElem.addChild(setting, GetVariableInfo.addToInfoBlock(current, macro));
                                        } catch (CommunicationException commEx) {
                                            throw commEx;
                                        } catch (ObjectStoreException ex) {
                                            ObjectModel.logWithDevice(device, "device.settings.info", Severity.INFORMATION,
                                                "Problem reading ObjectStore-based setting = " + setting, ex);
                                        }
                                    } else {
                                        // An unknown interface is logged at ERROR and the setting
                                        // left out.
                                        log.write("device.settings.info", Severity.ERROR,
                                            "Unknown setting data interface=" + dataInterface);
                                    }
                    }
                }
            } catch (Exception ioe) {
                ObjectModel.logWithDevice(device, "device.settings.info", Severity.ERROR, "Caught Exception:", ioe);
            }

            // Only settings whose info was found appear in the returned map.
            return mapElem;
        }

        //--------------------------------------------------------------------------------

        private Element parseNvramVariableInfo(String setting, Element variableInfo) {
            // These variables track if the printer uses offsets instead of enums.
            int defaultValue = -1;
            // -1 marks an offset that is not tracked; because newindex is never negative, -1 is
            // never equal to or above it and the renumbering leaves it alone.
            int currentValue = -1;
            // needToFixOffsets and offsetsChanged are 0/1 flags: the first turns on offset
            // tracking, the second records that default or current moved and must be written back.
            int needToFixOffsets = 0;
            int offsetsChanged = 0;

            // The commandType inside variableInformation decides which of default and current are
            // offsets into the numbered text/value list.
            String cmdType = variableInfo.getChild("variableInformation").getChild("commandType").stringValue();

            // only Setting values and ranged RangeCombo values are treated as offsets
            if (cmdType.equals("Setting")) {
                // For Setting both default and current are offsets and are read as ints.
                needToFixOffsets = 1;
                defaultValue = variableInfo.getChild("default").intValue();
                currentValue = variableInfo.getChild("current").intValue();
            } else
                if (cmdType.equals("RangeCombo")) {
                    // For RangeCombo each of default and current is tracked only when its own
                    // rangeFlags entry says it is a range, so one can be adjusted while the other
                    // is left as a plain value.
                    if (variableInfo.getChild("variableInformation").getChild("rangeFlags.defaultValueIsRange").booleanValue()) {
                        needToFixOffsets = 1;
                        defaultValue = variableInfo.getChild("default").intValue();
                    }
                    if (variableInfo.getChild("variableInformation").getChild("rangeFlags.currentValueIsRange").booleanValue()) {
                        needToFixOffsets = 1;
                        currentValue = variableInfo.getChild("current").intValue();
                    }
                }

            // Drop the entries with blank text and renumber the rest.
            int index = 0;
            // index walks the original entries and newindex counts the kept ones, so each kept
            // pair moves down from index to newindex; e.g. texts "A", "", "C" become 0 = "A" and 1
            // = "C", and the value paired with the blank is dropped.
            int newindex = 0;
            try {
                while (true) {
                    // Both keys of a pair are removed first and re-added only when kept; the loop
                    // ends only through the NoSuchElementException caught below, raised once no
                    // "index.text" entry remains.
                    Element textElement = variableInfo.removeChild(index + ".text");
                    Element valueElement = variableInfo.removeChild(index + ".value");
                    index += 1;
                    if (textElement.stringValue().length() > 0) {
                        // only add back non-blank entries
                        variableInfo.addChild(newindex + ".text", textElement);
                        variableInfo.addChild(newindex + ".value", valueElement);
                        newindex += 1;
                    } else {
                        // Offsets are compared with newindex, the position the blank holds after
                        // earlier blanks were dropped. E.g. default 2 with entry 1 blank: at the
                        // blank newindex is 1, so default becomes 1, where "C" ends up; had
                        // default been 1, it would point at the blank and the setting would be
                        // thrown out.
                        if (needToFixOffsets != 0) {
                            // a blank entry shifts the offsets behind it down by one
                            if (defaultValue == newindex)
                                throw new NotSupportedException("default offset is set to a blank so throw out setting: " + setting);
                            else
                                if (defaultValue > newindex) {
                                    defaultValue -= 1;
                                    offsetsChanged = 1;
                                }
                            if (currentValue == newindex)
                                throw new NotSupportedException("current offset is set to a blank so throw out setting: " + setting);
                            else
                                if (currentValue > newindex) {
                                    currentValue -= 1;
                                    offsetsChanged = 1;
                                }
                        }
                    }
                }
            } catch (core.NoSuchElementException nsee) {
                // no more entries
            } catch (NotSupportedException nse) {
                // The default or current offset points at a blank entry,
                // so throw out the setting altogether.
                return null;
            }

            // update default and current entries if necessary
            if (offsetsChanged != 0) {
                // Setting writes both offsets back, while RangeCombo writes back only those
                // flagged as ranges, matching what was tracked above.
                if (cmdType.equals("Setting")) {
                    variableInfo.addChild("default", new IntegerElem(defaultValue));
                    variableInfo.addChild("current", new IntegerElem(currentValue));
                } else
                    if (cmdType.equals("RangeCombo")) {
                        if (variableInfo.getChild("variableInformation").getChild("rangeFlags.defaultValueIsRange").booleanValue()) {
                            variableInfo.addChild("default", new IntegerElem(defaultValue));
                        }
                        if (variableInfo.getChild("variableInformation").getChild("rangeFlags.currentValueIsRange").booleanValue()) {
                            variableInfo.addChild("current", new IntegerElem(currentValue));
                        }
                    }
            }

            // Language names are translated after renumbering, so each kept "i.text" is checked in
            // turn until getChild finds no more; e.g. "English", "Deutsch" becomes "English",
            // "German".
            if (setting.equals("general.language")) {
                int i = 0;
                try {
                    while (true) {
                        Element languageTmp = variableInfo.getChild(i + ".text");
                        if (convertLang.containsKey(languageTmp.stringValue())) {
                            Element newLang = (Element) convertLang.get(languageTmp.stringValue());
                            variableInfo.addChild(i + ".text", newLang);
                        }
                        i += 1;
                    }
                } catch (NoSuchElementException ex) {
                    // no more languages
                }
            }
            // The same variableInfo passed in is returned, edited in place by the removals and
            // additions above.
            return variableInfo;
        }

        //--------------------------------------------------------------------------------

        private Element getSpecialVariableInfo(Element d, String setting,
            Element element) {
                // Most branches start from the master's _pseudoVarInfo or a variable's info and
                // add "current", taken from a getSetting call for this one setting. Where the info
                // lists numbered entries, GetVariableInfo.convertToOffset turns the read value
                // into an offset; ndsContext, appleTalk.address, the par ports and ntp.currentTime
                // store the value as read.
                Element mapElem = new MapElem();
                if (setting.equals("netware.pServer.ndsContext")) {
                    mapElem = element.getChild("_pseudoVarInfo");
                    ListElem args = new ListElem().add(setting);
                    Element settingValue = ObjectStore.callMethod(d, "getSetting", new ListElem().add(args));
                    Element current = settingValue.getChild(setting).getChild("value");
                    mapElem.addChild("current", current);
                } else
                    if (setting.equals("netware.rPrinter.assignPS.par1Port") || setting.equals("netware.rPrinter.assignPS.par2Port")) {
                        // Both par ports are described by the family-dependent information of
                        // _0_variable, whichever variable holds the value on this device.
                        String varName = element.getChild("_0_variable").stringValue();

                        mapElem = GetVariableInfo.lookupFamilyDependentInformation(d, varName);
                        ListElem args = new ListElem().add(setting);
                        Element settingValue = ObjectStore.callMethod(d, "getSetting", new ListElem().add(args));
                        Element current = settingValue.getChild(setting).getChild("value");
                        mapElem.addChild("current", current);
                    } else
                        if (setting.equals("finishing.resolutionX")) {
                            // resolutionX and colorCorrection use their stored description, with
                            // current the offset matching the value GetSetting computed from the
                            // component variables.
                            mapElem = element.getChild("_pseudoVarInfo");
                            ListElem args = new ListElem().add(setting);
                            Element settingValue = ObjectStore.callMethod(d, "getSetting", new ListElem().add(args));
                            Element current = settingValue.getChild(setting).getChild("value");
                            mapElem.addChild("current", GetVariableInfo.convertToOffset(mapElem, current));
                        } else
                            if (setting.equals("finishing.colorCorrection")) {
                                mapElem = element.getChild("_pseudoVarInfo");
                                ListElem args = new ListElem().add(setting);
                                Element settingValue = ObjectStore.callMethod(d, "getSetting", new ListElem().add(args));
                                Element current = settingValue.getChild(setting).getChild("value");
                                mapElem.addChild("current", GetVariableInfo.convertToOffset(mapElem, current));
                            } else
                                if (setting.equals("fax.recv.outputBin") || setting.equals("fax.log.outputBin")) {
                                    String varName = element.getChild("variableName").stringValue();
                                    // Fax output bins use the plain variable's info from
                                    // getVariableInfo and only adjust "current".
                                    mapElem = ObjectStore.callMethod(d, "getVariableInfo", new ListElem().add(varName)).getChild(varName);
                                    try {
                                        // This lookup only tests whether "current" names an
                                        // existing "N.value" entry; if it does, the info is
                                        // returned unchanged.
                                        mapElem.getChild(mapElem.getChild("current").stringValue() + ".value");
                                    } catch (core.NoSuchElementException noCurrent) {
                                        // The bin is chosen as in GetSetting: the Standard Bin's
                                        // id, otherwise the id of the first entry under
                                        // outputs.id.
                                        Element printerInfo = ObjectStore.callMethod(d, "_getConnectedPrinter", new ListElem());
                                        int numBins = printerInfo.getChild("configuration").getChild("outputs").getChild("id").getNumChildren();
                                        int binID;
                                        try {
                                            binID = printerInfo.getChild("configuration").getChild("outputs").getChild("name").getChild("Standard Bin").getChild("id").intValue();
                                        } catch (core.NoSuchElementException nsee) {
                                            log.write("device.settings.read", Severity.INFORMATION,
                                                "No Standard Bin found.", nsee);
                                            // then try just getting the first one
                                            binID = printerInfo.getChild("configuration").getChild("outputs").getChild("id").iterator().next().getChild("id").intValue();
                                        }

                                        // point current at the entry whose value matches the bin
                                        for (int i = 0; i < numBins; i++) {
                                            // Entries 0 up to the printer's output count are
                                            // compared with the chosen bin id and "current" is set
                                            // to the matching index; if several match the last one
                                            // wins, and if none matches "current" keeps its old
                                            // value.
                                            if (mapElem.getChild(i + ".value").intValue() == binID) {
                                                mapElem.addChild("current", new IntegerElem(i));
                                            }
                                        }
                                    }
                                } else
                                    if (setting.equals("appleTalk.address")) {
                                        mapElem = element.getChild("_pseudoVarInfo");
                                        ListElem args = new ListElem().add(setting);
                                        Element settingValue = ObjectStore.callMethod(d, "getSetting", new ListElem().add(args));
                                        Element current = settingValue.getChild(setting).getChild("value");
                                        mapElem.addChild("current", current);
                                    } else
                                        if (setting.equals("ntp.currentTime")) {
                                            // ntp.currentTime is described by the family-dependent
                                            // information of _0_variable.
                                            mapElem = GetVariableInfo.lookupFamilyDependentInformation(d, element.getChild("_0_variable").stringValue());
                                            ListElem args = new ListElem().add(setting);
                                            Element settingValue = ObjectStore.callMethod(d, "getSetting", new ListElem().add(args));
                                            Element current = settingValue.getChild(setting).getChild("value");
                                            mapElem.addChild("current", current);
                                        } else
                                            if (setting.indexOf("useCustomLink") != -1) {
                                                mapElem = element.getChild("_pseudoVarInfo");
                                                ListElem args = new ListElem().add(setting);
                                                Element settingValue = ObjectStore.callMethod(d, "getSetting", new ListElem().add(args));
                                                Element current = settingValue.getChild(setting).getChild("value");
                                                mapElem.addChild("current", GetVariableInfo.convertToOffset(mapElem, current));
                                            } else {
                                                // now check if it is a partial mask.
                                                try {
                                                    // The value is read only to test for _partialMask;
                                                    // its absence throws and selects the plain-variable
                                                    // path.
                                                    element.getChild("_partialMask").stringValue();
                                                    mapElem = element.getChild("_pseudoVarInfo");
                                                    ListElem args = new ListElem().add(setting);
                                                    Element settingValue = ObjectStore.callMethod(d, "getSetting", new ListElem().add(args));
                                                    Element current = settingValue.getChild(setting).getChild("value");
                                                    mapElem.addChild("current", GetVariableInfo.convertToOffset(mapElem, current));
                                                } catch (core.NoSuchElementException noPartialMask) {
                                                    // code for regular case of a regular variable
                                                    String varName = element.getChild("variableName").stringValue();
                                                    // A plain variable is described by getVariableInfo
                                                    // directly, with no current-value adjustment.
                                                    mapElem = ObjectStore.callMethod(d, "getVariableInfo", new ListElem().add(varName)).getChild(varName);
                                                }
                                            }

                // Each branch replaces the initial empty map, so the returned map is the one its
                // branch built or looked up.
                return mapElem;
        }

        //--------------------------------------------------------------------------------

        GetSettingInfo() {}
    }

    //--------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------

    private static class AreTranslationsAvailable implements Evaluatable {

        /**
         * Takes a flat list of setting names, not a nested list as the other commands do, and maps
         * each to a boolean answer; a null or empty list throws NoSuchElementException.
         */
        public Element eval(Element d, ListElem list) {
            if ((list != null) && (list.getNumChildren() != 0)) {
                Element device = ObjectModel.getDevice(d);
                // The master list comes from d, the panel flag from the device found from d.
                Element elements = d.getChild("_settings");

                Element mapElem = new MapElem();
                ListElem savedList = list;

                // a device without a menued operator panel has no settings
                try {
                    if (!device.getChild("capabilities").getChild("menuedOpPanel").booleanValue())
                        throw new ObjectStoreException();
                } catch (ObjectStoreException e) {
                    // Without a menued operator panel every requested name is answered FALSE,
                    // including names the master tree does not know.
                    for (int i = 0; i < savedList.getNumChildren(); i++)
                        mapElem.addChild(savedList.getChild(i).stringValue(), BooleanElem.FALSE);
                    return mapElem;
                }

                // take user request and use the master list to determine the response
                for (int i = 0; i < savedList.getNumChildren(); i++) {
                    String name = savedList.getChild(i).stringValue();

                    // Unsupported or absent settings are left out of the reply, unlike the
                    // no-panel case, where they are answered FALSE.
                    Element obj = determineSupport(device, elements, name);

                    if (obj != null) {
                        try {
                            // The master's _translationsAvailable child is returned as stored,
                            // without reading its value.
                            Element column = obj.getChild("_translationsAvailable");

                            mapElem.addChild(name, column);
                        } catch (core.NoSuchElementException e) { // a non-translated setting results in a given of "false"
                            mapElem.addChild(name, BooleanElem.FALSE);
                        }
                    }
                }

                return mapElem;
            } else
                throw new NoSuchElementException("No settings specified.");
        }

        //--------------------------------------------------------------------------------

        AreTranslationsAvailable() {}
    }

    //--------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------

    /**
     * Sets some or all of the settings that the device supports.
     * @param d      An Element representing the device.
     * @param arg    A ListElem whose first element is a ListElem of line items.
     * Each line item holds the setting name, the new value and, optionally,
     * the setting's info.
     * @return  A MapElem of the settings that could not be set, with their
     *   error codes.
     */

    private static class SetSetting implements Evaluatable {

        /**
         * Shared blank first element of the setOfflineNvramVariable and setOfflineVariable
         * argument lists.
         */
        static StringElem _blankString = new StringElem("");

        /**
         * Validates the request, then with the per-device semaphore held sorts each line item by
         * _dataInterface: variable and nvram writes are collected as (name, info, value) triples
         * and sent in two batched calls after the loop, and object-store and adapter writes run at
         * once except tcpIp.address. Follow-up work then runs in a fixed order: cache deletion,
         * the nvram batch, the variable batch, nvram updates, tcpIp.address, protocol resets, and
         * finally a device reset or a name refresh.
         */
        public Element eval(Element d, ListElem arg) {
            // make sure user passed list
            try {
                // arg's first child must be a non-empty list of line items; the catch passes the
                // NoSuchElementException on unchanged.
                if ((arg == null) || (arg.getChild(0).getNumChildren() == 0))
                    throw new NoSuchElementException("No settings specified.");
            } catch (NoSuchElementException e) {
                throw e;
            }

            ListElem variableNameList = null;
            Hashtable variableNameToSettingHash = null;
            ListElem nvramVariableNameList = null;
            Hashtable nvramVariableNameToSettingHash = null;
            Element protocolResets = null;
            Element nvramVarUpdates = null;
            // cachesToDelete is a map, so a cache named by several settings is deleted once.
            Element cachesToDelete = new MapElem();
            // needDeviceReset, once true, stays true: later items consult shouldResetDevice only
            // while it is false.
            boolean needDeviceReset = false;
            boolean needNameRefresh = false;
            Element tcpIpSetting = null;
            MapElem specialCaseList = null;
            MapElem pseudoVariables = null;
            Element device = ObjectModel.getDevice(d);
            // errorCodes holds only failed settings, keyed by setting name.
            Element errorCodes = new MapElem();
            // Each line item is read by name: "setting" and "value", and optionally "info" and,
            // for adapters, "operation".
            ListElem savedList = (ListElem) arg.getChild(0);

            // a device without a menued operator panel has no settings
            try {
                if (!device.getChild("capabilities").getChild("menuedOpPanel").booleanValue())
                    throw new ObjectStoreException();
            } catch (ObjectStoreException e) {
                // Without a menued operator panel nothing is written and every item is reported as
                // SETTING_NOT_SUPPORTED, before the semaphore is created or taken.
                return generateErrorResponse(savedList, _SETTING_NOT_SUPPORTED);
            }

            // Create semaphore if necessary.
            if (!device.hasChild("_settingSemaphore"))
                device.addChild("_settingSemaphore", new SemaphoreElem(1));

            // The semaphore is acquired inside the try, so the finally below releases it on every
            // exit from this block, normal or exceptional.
            try {
                // Take hold of semaphore
                ObjectStore.callMethod(device, "_settingSemaphore", new ListElem().add("acquire"));

                Element master = d.getChild("_settings");
                for (int i = 0; i < savedList.getNumChildren(); i++) {
                    String nameRequest = savedList.getChild(i).getChild("setting").stringValue();

                    Element element = determineSupport(device, master, nameRequest);

                    // An unsupported setting is recorded and the loop moves on to the next item.
                    if (element == null) {
                        errorCodes.addChild(nameRequest, _SETTING_NOT_SUPPORTED);
                    } else {
                        String dataInterface = element.getChild("_dataInterface").stringValue();

                        try {
                            // Each _deleteCache name is collected even if the write later fails;
                            // the caches are deleted once, after the loop.
                            cachesToDelete.addChild(element.getChild("_deleteCache").stringValue(), NullElem.getInstance());
                        } catch (core.NoSuchElementException noDeleteCache) {}

                        try {
                            // Each item carrying _refreshName overwrites the flag, so the value
                            // from the last such item decides whether refreshName is called.
                            needNameRefresh = element.getChild("_refreshName").booleanValue();
                        } catch (core.NoSuchElementException e) {
                            // not there, boolean doesn't change
                        }

                        if (dataInterface.equals("variable")) {
                            if (variableNameList == null) {
                                variableNameList = new ListElem();
                                variableNameToSettingHash = new Hashtable();
                            }

                            Element infoData;
                            try {
                                // Info supplied by the caller is used as is; otherwise it is
                                // fetched through getSettingInfo. No info means the setting is
                                // reported as SETTING_NOT_SUPPORTED and nothing is written for it.
                                infoData = savedList.getChild(i).getChild("info");
                            } catch (core.NoSuchElementException notInList) {
                                // couldn't find so call to get
                                ListElem args = new ListElem().add(nameRequest);
                                // getSettingInfo receives [[name]] and replies keyed by setting
                                // name; a reply without variableInformation counts as no info.
                                Element allData = ObjectStore.callMethod(device, "getSettingInfo", new ListElem().add(args));

                                try {
                                    infoData = allData.getChild(nameRequest).getChild("variableInformation");
                                } catch (core.NoSuchElementException infoNotSupported) {
                                    infoData = null;
                                }
                            }

                            if (infoData != null) {
                                // The info flags decide follow-up work: an nvram variable to set,
                                // a protocol reset, or a full device reset.
                                nvramVarUpdates = checkNvramUpdate(nvramVarUpdates, element, infoData);
                                protocolResets = checkProtocolReset(protocolResets, element, infoData);

                                if (!needDeviceReset)
                                    needDeviceReset = shouldResetDevice(infoData);

                                boolean specialCase;
                                try {
                                    specialCase = element.getChild("_isSpecial").booleanValue();
                                } catch (core.NoSuchElementException e) {
                                    specialCase = false;
                                }

                                if (specialCase) {
                                    if (specialCaseList == null) {
                                        specialCaseList = new MapElem();
                                        pseudoVariables = new MapElem();
                                    }
                                    // Special settings expand to their component triples and may
                                    // record a DATA_ERROR themselves when a component's info
                                    // cannot be found.
                                    setSpecialVariables(device, specialCaseList, pseudoVariables, variableNameList, variableNameToSettingHash, infoData, nameRequest, element, savedList.getChild(i).getChild("value"), errorCodes);
                                } else {
                                    Element varName = element.getChild("variableName");
                                    // Each write is three list elements: variable name, its info
                                    // and the new value, in that order; the loops after the batch
                                    // call depend on this stride.
                                    variableNameList.add(varName).add(infoData).add(savedList.getChild(i).getChild("value"));
                                    variableNameToSettingHash.put(varName.stringValue(), nameRequest);
                                }
                            } else {
                                // no info entry exists for setting.
                                errorCodes.addChild(nameRequest, _SETTING_NOT_SUPPORTED);
                            }
                        } else
                            if (dataInterface.equals("nvramVariable")) {
                                if (nvramVariableNameList == null) {
                                    nvramVariableNameList = new ListElem();
                                    nvramVariableNameToSettingHash = new Hashtable();
                                }

                                Element infoData;
                                try {
                                    infoData = savedList.getChild(i).getChild("info");
                                } catch (core.NoSuchElementException notInList) {
                                    // couldn't find so call to get
                                    ListElem args = new ListElem().add(nameRequest);
                                    // For nvram settings the info is requested in the default
                                    // language.
                                    Element allData = ObjectStore.callMethod(device, "getSettingInfo", new ListElem().add(args).add(_defaultLanguage));
                                    try {
                                        infoData = allData.getChild(nameRequest).getChild("variableInformation");
                                    } catch (core.NoSuchElementException infoNotSupported) {
                                        infoData = null;
                                    }
                                }

                                if (infoData != null) {
                                    Element varName = element.getChild("variableName");
                                    // The nvram triples hold the name as a plain string, while the
                                    // variable triples hold the name element.
                                    nvramVariableNameList.add(varName.stringValue()).add(infoData).add(savedList.getChild(i).getChild("value"));
                                    nvramVariableNameToSettingHash.put(varName.stringValue(), nameRequest);
                                } else {
                                    // no info entry exists for setting.
                                    errorCodes.addChild(nameRequest, _SETTING_NOT_SUPPORTED);
                                }
                            } else
                                if (dataInterface.equals("objectStore")) {
                                    if (nameRequest.equals("tcpIp.address")) {
                                        // tcpIp.address is held back and run after every other
                                        // write; the master entry is attached to the caller's line
                                        // item under "settingInfo" so it is at hand then.
                                        // general.forceReset writes nothing itself and only
                                        // requests the device reset at the end.
                                        tcpIpSetting = savedList.getChild(i);
                                        tcpIpSetting.addChild("settingInfo", element);
                                    } else
                                        if (nameRequest.equals("general.forceReset"))
                                            needDeviceReset = true;
                                        else {
                                            Element infoData;
                                            try {
                                                infoData = savedList.getChild(i).getChild("info");
                                            } catch (core.NoSuchElementException notInList) {
                                                // couldn't find so call to get
                                                ListElem args = new ListElem().add(nameRequest);
                                                Element allData = ObjectStore.callMethod(device, "getSettingInfo", new ListElem().add(args));
                                                try {
                                                    infoData = allData.getChild(nameRequest).getChild("variableInformation");
                                                } catch (core.NoSuchElementException infoNotSupported) {
                                                    infoData = null;
                                                }
                                            }
                                            if (infoData != null) {
                                                if (!needDeviceReset)
                                                    needDeviceReset = shouldResetDevice(infoData);

                                                // Other object-store writes run immediately, inside
                                                // the loop, and record their own errors.
                                                executeObjectStoreMethod(device, errorCodes, nameRequest, element, savedList.getChild(i).getChild("value"));
                                            } else {
                                                errorCodes.addChild(nameRequest, _SETTING_NOT_SUPPORTED);
                                            }
                                        }
                                } else
                                    if (dataInterface.equals("settingAdapter")) {
                                        String adapterName = element.getChild("_adapterName").stringValue();
                                        element.getChild("_destinationProxyName").stringValue();
                                        // The adapter gets [master entry, operation, value]; a
                                        // compositeError in its reply is reported as given, any
                                        // other non-empty reply as DATA_ERROR, and an empty reply
                                        // as success.
                                        Element response = ((SettingAdapter)device.getChild("_settingAdapter").getChild("adapters").getChildForGUI(adapterName)).setSetting(device, new ListElem().add(element).add(savedList.getChild(i).getChild("operation")).add(savedList.getChild(i).getChild("value")));
                                        if (response.hasChild("compositeError"))
                                            errorCodes.addChild(nameRequest, response.getChild("compositeError"));
                                        else
                                            if (response.getNumChildren() > 0)
                                                errorCodes.addChild(nameRequest, _DATA_ERROR);
                                    } else {
                                        log.write("device.settings.write", Severity.ERROR,
                                            "Unknown setting data interface=" + dataInterface);
                                    }
                    }
                }

                // drop the caches the changed settings depend on
                ObjectModel.deleteCache(device, cachesToDelete);

                // results is shared by the nvram and variable batches; each batch reads it only
                // right after its own call.
                Element results = null;
                // The batch runs only when at least one triple was queued.
                if ((nvramVariableNameList != null) && (nvramVariableNameList.getNumChildren() > 0)) {
                    Element returnData = null;
                    // need to prepend string to data, call and set errors
                    nvramVariableNameList.addChild(0, _blankString);
                    // A variable name present as a key in results counts as written; any other
                    // name gets an error code from populateReturnCode. E.g. with two settings the
                    // list is ["", n1, i1, v1, n2, i2, v2] and the names checked sit at 1 and 4.
                    results = ObjectStore.callMethod(device, "setOfflineNvramVariable", nvramVariableNameList);

                    // Walks the list in strides of three (name, info, value); the blank string
                    // inserted at index 0 shifts every name by one slot, so the loop starts at 1;
                    // changing the insertion or the stride shifts every name read here.
                    for (int i = 1; i < nvramVariableNameList.getNumChildren(); i += 3) { // hop is 3
                        String name = nvramVariableNameList.getChild(i).stringValue();
                        if (!results.hasChild(name))
                            returnData = populateReturnCode(returnData, results, name);
                    }

                    // new data exists, reorganize so it can be returned with the error messages
                    if (returnData != null) {
                        // The error codes, keyed by variable name, are rekeyed to setting names
                        // through the nvram name hash before joining errorCodes.
                        errorCodes.addChildren((NonterminalElem) Variable.reorganizeData(returnData, nvramVariableNameToSettingHash));
                    }
                }
                if ((variableNameList != null) && (variableNameList.getNumChildren() > 0)) {
                    Element returnData = null;
                    // need to prepend string to data, call and set errors
                    variableNameList.addChild(0, _blankString);
                    // Same batch protocol for plain variables, special components and pseudo
                    // variables.
                    results = ObjectStore.callMethod(device, "setOfflineVariable", variableNameList);

                    for (int i = 1; i < variableNameList.getNumChildren(); i += 3) { // hop is 3
                        String name = variableNameList.getChild(i).stringValue();
                        if (!results.hasChild(name))
                            returnData = populateReturnCode(returnData, results, name);
                    }

                    // new data exists, reorganize so it can be returned with the error messages
                    if (returnData != null) {
                        //pseudo processing if necessary
                        if (specialCaseList != null)
                            parseSpecialResponseData(returnData, specialCaseList, pseudoVariables);
                        // Special component errors are first moved to their setting names, then
                        // the remaining entries are rekeyed through the name hash.
                        errorCodes.addChildren((NonterminalElem) Variable.reorganizeData(returnData, variableNameToSettingHash));
                    }
                }

                if (nvramVarUpdates != null) {
                    // apply the nvram updates
                    ElementIterator iter = nvramVarUpdates.iterator();
                    while (iter.hasNext()) {
                        try {
                            // Each recorded nvram update sets its variable to the recorded value;
                            // a failure does not stop the remaining updates.
                            ObjectStore.callMethod(device, "setVariable", new ListElem().add(iter.nextName()).add(iter.next()));
                        } catch (Exception e) {
                            // ignore all exceptions in call.
                        }
                    }
                    // give the printer a moment to act on above
                    Task.getCurrentTask().sleep(500);
                }

                //   handle TcpIp setting last
                if (tcpIpSetting != null) {
                    Element settingInfo = tcpIpSetting.getChild("settingInfo");
                    // Runs through executeObjectStoreMethod like the other object-store settings,
                    // using the master entry attached earlier; it gets no info lookup or reset
                    // check.
                    executeObjectStoreMethod(device, errorCodes, tcpIpSetting.getChild("setting").stringValue(), settingInfo, tcpIpSetting.getChild("value"));
                }

                // protocol resets are skipped when the device will be reset anyway
                if ((protocolResets != null) && (!needDeviceReset)) {
                    // Each protocol reset sets its variable to the recorded value, 1 unless the
                    // master gave _protocolResetValue.
                    ElementIterator iter = protocolResets.iterator();
                    while (iter.hasNext()) {
                        try {
                            ObjectStore.callMethod(device, "setVariable", new ListElem().add(iter.nextName()).add(iter.next()));
                        } catch (Exception e) {
                            // ignore all exceptions in call.
                        }
                    }
                }

                if (needDeviceReset) {
                    // A device reset takes precedence: the name refresh is skipped when both were
                    // requested.
                    ObjectStore.callMethod(device, "reset", new ListElem());
                } else
                    if (needNameRefresh) {
                        ObjectStore.callMethod(device, "refreshName", new ListElem());
                    }

                // Normal return: only the settings that failed, keyed by setting name; an empty
                // map means no error was recorded for any write.
                return errorCodes;
            } catch (Exception e) {
                ObjectModel.logWithDevice(device, "device.settings.write", Severity.ERROR, "Caught Exception:", e);
                // Any exception inside the try discards the collected codes and reports every
                // requested setting as GENERAL_FAILURE, although some writes may already have
                // reached the device.
                return generateErrorResponse(savedList, _GENERAL_FAILURE);
            } finally {
                // release semaphore
                ObjectStore.callMethod(device, "_settingSemaphore", new ListElem().add("release"));
            }
        }

        //--------------------------------------------------------------------------------

        private Element checkNvramUpdate(Element nvramUpdates, Element element,
            Element infoData) {
                // Returns the map given, created on first need; the whole check sits in one try,
                // so a missing flag, or a missing _nvramUpdateName when the flag is set, records
                // nothing. The value is the master's _nvramUpdateValue when present, otherwise 1,
                // and one name reached by several settings keeps the last value recorded.
                try {
                    if (infoData.getChild("variableFlags.writeRequiresNvramUpdate").booleanValue()) {
                        if (nvramUpdates == null)
                            nvramUpdates = new MapElem();

                        // record the nvram variable to update, defaulting its value to 1
                        try {
                            nvramUpdates.addChild(element.getChild("_nvramUpdateName").stringValue(), element.getChild("_nvramUpdateValue"));
                        } catch (core.NoSuchElementException noValue) {
                            nvramUpdates.addChild(element.getChild("_nvramUpdateName").stringValue(), SettingConsts.ONE_ELEM);
                        }
                    }
                } catch (core.NoSuchElementException doNothing) {}

                return nvramUpdates;
        }

        //--------------------------------------------------------------------------------

        private boolean shouldResetDevice(Element infoData) {
            // Either the print-server reset flag or the printer reset flag is enough; a missing
            // flag counts as false.
            boolean reset = false;

            try {
                if (infoData.getChild("variableFlags.writeRequiresPrintServerReset").booleanValue()) {
                    reset = true;
                }
            } catch (core.NoSuchElementException doNothing) {}

            try {
                if (infoData.getChild("variableFlags.writeRequiresPrinterReset").booleanValue())
                    reset = true;
            } catch (core.NoSuchElementException doNothing) {}

            return reset;
        }

        //--------------------------------------------------------------------------------

        private Element checkProtocolReset(Element protocolResets, Element element,
            Element infoData) {
                // Same pattern as checkNvramUpdate, with the writeRequiresProtocolReset flag and
                // the _protocolResetName and _protocolResetValue children; the collected variables
                // are set after the writes unless a device reset is due.
                try {
                    if (infoData.getChild("variableFlags.writeRequiresProtocolReset").booleanValue()) {
                        if (protocolResets == null)
                            protocolResets = new MapElem();

                        try {
                            protocolResets.addChild(element.getChild("_protocolResetName").stringValue(), element.getChild("_protocolResetValue"));
                        } catch (core.NoSuchElementException noValue) {
                            protocolResets.addChild(element.getChild("_protocolResetName").stringValue(), SettingConsts.ONE_ELEM);
                        }
                    }
                } catch (core.NoSuchElementException doNothing) {}

                return protocolResets;
        }

        //--------------------------------------------------------------------------------

        private Element populateReturnCode(Element errorCodes, Element results,
            String name) {
                // Picks one code per failed variable from its "!"-prefixed error entry, checking
                // flags in a fixed priority: invalidId gives SETTING_NOT_SUPPORTED, then
                // offlineRequired gives OFFLINE_REQUIRED, then readOnly gives READ_ONLY. E.g. an
                // entry with both offlineRequired and readOnly true yields OFFLINE_REQUIRED; no
                // set flag, or no error entry at all, gives DATA_ERROR.
                if (errorCodes == null)
                    errorCodes = new MapElem();

                if (results.hasChild("!" + name)) {
                    Element errorInfo = results.getChild("!" + name);
                    try {
                        if (errorInfo.getChild("errorFlags.invalidId").booleanValue()) {
                            errorCodes.addChild(name, _SETTING_NOT_SUPPORTED);
                            return errorCodes;
                        }
                    } catch (NoSuchElementException doNothing) {}

                    try {
                        if (errorInfo.getChild("errorFlags.offlineRequired").booleanValue()) {
                            errorCodes.addChild(name, _OFFLINE_REQUIRED);
                            return errorCodes;
                        }
                    } catch (NoSuchElementException doNothing) {}

                    try {
                        if (errorInfo.getChild("errorFlags.readOnly").booleanValue()) {
                            errorCodes.addChild(name, _READ_ONLY);
                            return errorCodes;
                        }
                    } catch (NoSuchElementException doNothing) {}

                    // unknown error so return generic error
                    errorCodes.addChild(name, _DATA_ERROR);
                } else { // unknown return so return with generic error
                    errorCodes.addChild(name, _DATA_ERROR);
                }

                return errorCodes;
        }

        //--------------------------------------------------------------------------------

        private void setSpecialVariables(Element d, Element specialCaseList,
            Element pseudoVariables, ListElem variableNameList,
            Hashtable variableNameToSettingHash, Element infoData,
            String nameRequest, Element element, Element value, Element errorData) {
                // Turns one special setting write into component triples on variableNameList; the
                // info for each component comes from
                // GetVariableInfo.lookupFamilyDependentInformation rather than from infoData,
                // which only tcpIp.communityName and the plain-variable paths use. An
                // ObjectStoreException while building a branch marks the setting DATA_ERROR in
                // errorData and queues nothing for it.
                if (nameRequest.equals("netware.pServer.ndsContext")) {
                    try {
                        specialCaseList.addChild(nameRequest, element);
                        // split the ndsContext string in half, padded with 0s;
                        // GetSetting joins the halves again
                        byte[] original = Convert.stringToUnicodeByteArray(value.stringValue(), 255 * 2);
                        byte[] first = new byte[255];
                        byte[] second = new byte[255];
                        Arrays.fill(first, (byte) 0);
                        Arrays.fill(second, (byte) 0);

                        // copy over the info from the part
                        System.arraycopy(original, 0, first, 0, first.length);
                        System.arraycopy(original, first.length, second, 0, second.length);

                        Element varName = element.getChild("_0_variable");
                        Element varName2 = element.getChild("_1_variable");
                        // Each half is queued with the info of its own variable.
                        variableNameList.add(varName).add(GetVariableInfo.lookupFamilyDependentInformation(d, varName.stringValue()).getChild("variableInformation")).add(first);
                        variableNameList.add(varName2).add(GetVariableInfo.lookupFamilyDependentInformation(d, varName2.stringValue()).getChild("variableInformation")).add(second);
                    } catch (ObjectStoreException e) {
                        errorData.addChild(nameRequest, _DATA_ERROR);
                        log.write("device.settings.write", Severity.ERROR,
                            "Unable to parse the NDS context data.", e);
                    }
                } else
                    if (nameRequest.equals("netware.rPrinter.assignPS.par1Port") || nameRequest.equals("netware.rPrinter.assignPS.par2Port")) {
                        try {
                            specialCaseList.addChild(nameRequest, element);
                            Element varName;

                            // the variable used depends on whether the device has serialPort1
                            if (!d.getChild("ports").hasChild("serialPort1"))
                                varName = element.getChild("_0_variable");
                            else
                                varName = element.getChild("_1_variable");
                            // The same ports test as GetSetting picks which of the two variables
                            // receives the value.
                            variableNameList.add(varName).add(GetVariableInfo.lookupFamilyDependentInformation(d, varName.stringValue()).getChild("variableInformation")).add(value);
                        } catch (ObjectStoreException e) {
                            errorData.addChild(nameRequest, _DATA_ERROR);
                            log.write("device.settings.write", Severity.ERROR,
                                "Unable to parse the assigned print server data.", e);
                        }
                    } else
                        if (nameRequest.equals("finishing.resolutionX")) {
                            try {
                                specialCaseList.addChild(nameRequest, element);
                                Element varName1 = element.getChild("_0_variable");
                                Element varName2 = element.getChild("_1_variable");
                                Element varName3 = element.getChild("_2_variable");
                                // Offset to variables: 0 writes (300, 300, 0), 2 writes (600, 600,
                                // 1), and 1 or any other value writes (600, 600, 0); the first two
                                // variables get the same number, and GetSetting reads these back
                                // as 0, 2 and 1.
                                int data = value.intValue();
                                Element newData1 = new IntegerElem(600);
                                Element newData2 = SettingConsts.ZERO_ELEM;
                                if (data == 0) {
                                    newData1 = new IntegerElem(300);
                                    newData2 = SettingConsts.ZERO_ELEM;
                                } else
                                    if (data == 2) {
                                        newData1 = new IntegerElem(600);
                                        newData2 = SettingConsts.ONE_ELEM;
                                    }
                                variableNameList.add(varName1).add(GetVariableInfo.lookupFamilyDependentInformation(d, varName1.stringValue()).getChild("variableInformation")).add(newData1);
                                variableNameList.add(varName2).add(GetVariableInfo.lookupFamilyDependentInformation(d, varName2.stringValue()).getChild("variableInformation")).add(newData1);
                                variableNameList.add(varName3).add(GetVariableInfo.lookupFamilyDependentInformation(d, varName3.stringValue()).getChild("variableInformation")).add(newData2);
                            } catch (ObjectStoreException e) {
                                errorData.addChild(nameRequest, _DATA_ERROR);
                                log.write("device.settings.write", Severity.ERROR,
                                    "Unable to parse the resolution data.", e);
                            }
                        } else
                            if (nameRequest.equals("finishing.colorCorrection")) {
                                try {
                                    specialCaseList.addChild(nameRequest, element);
                                    Element varName1 = element.getChild("_0_variable");
                                    Element varName2 = element.getChild("_1_variable");
                                    // Offset to variables: 3 writes (0, 0), 99 writes (0, 1), 98
                                    // writes (0, 2), and any other value v writes (v, 0); e.g. 7
                                    // writes (7, 0), which GetSetting reads back as 7.
                                    int data = value.intValue();
                                    Element newData1 = null;
                                    Element newData2 = null;
                                    if (data == 3) {
                                        newData1 = SettingConsts.ZERO_ELEM;
                                        newData2 = SettingConsts.ZERO_ELEM;
                                    } else
                                        if (data == 99) {
                                            newData1 = SettingConsts.ZERO_ELEM;
                                            newData2 = SettingConsts.ONE_ELEM;
                                        } else
                                            if (data == 98) {
                                                newData1 = SettingConsts.ZERO_ELEM;
                                                newData2 = new IntegerElem(2);
                                            } else {
                                                newData1 = value;
                                                newData2 = SettingConsts.ZERO_ELEM;
                                            }
                                    variableNameList.add(varName1).add(GetVariableInfo.lookupFamilyDependentInformation(d, varName1.stringValue()).getChild("variableInformation")).add(newData1);
                                    variableNameList.add(varName2).add(GetVariableInfo.lookupFamilyDependentInformation(d, varName2.stringValue()).getChild("variableInformation")).add(newData2);
                                } catch (ObjectStoreException e) {
                                    errorData.addChild(nameRequest, _DATA_ERROR);
                                    log.write("device.settings.write", Severity.ERROR,
                                        "Unable to parse the color correction data.", e);
                                }
                            } else
                                if (nameRequest.equals("tcpIp.communityName")) {
                                    // The new community name is also written into the device's
                                    // SNMP addresses and discovery parameters before the variable
                                    // write is queued, so those copies change even if the write
                                    // fails.
                                    updateObjectStoreReadWriteCommunityNames(d, value);
                                    Element varName = element.getChild("variableName");
                                    variableNameList.add(varName).add(infoData).add(value);
                                    variableNameToSettingHash.put(varName.stringValue(), nameRequest);
                                } else
                                    if (nameRequest.equals("ntp.currentTime")) {
                                        try {
                                            // Recorded as special so that an error on its variable
                                            // is mapped back to the setting name; the write goes
                                            // to _1_variable only.
                                            specialCaseList.addChild(nameRequest, element);
                                            Element varName2 = element.getChild("_1_variable");
                                            variableNameList.add(varName2).add(GetVariableInfo.lookupFamilyDependentInformation(d, varName2.stringValue()).getChild("variableInformation")).add(value);
                                        } catch (ObjectStoreException e) {
                                            errorData.addChild(nameRequest, _DATA_ERROR);
                                            log.write("device.settings.write", Severity.ERROR,
                                                "Unable to parse the NTP current time data.", e);
                                        }
                                    } else {
                                        // Check if we're turning off an entire protocol.
                                        try {
                                            // A _transportProtocol child marks a setting that can
                                            // switch a protocol off; without it getChild throws
                                            // and the partial-mask check below runs instead.
                                            String protocolName = element.getChild("_transportProtocol").stringValue();
                                            boolean doIt = false;

                                            try {
                                                // The protocol is disabled when the new value equals
                                                // _disableWhenWritingValue, or on every write when
                                                // that child is missing; the variable is written
                                                // either way.
                                                if (value.intValue() == element.getChild("_disableWhenWritingValue").intValue())
                                                    doIt = true;
                                            } catch (core.NoSuchElementException noValueNeeded) {
                                                doIt = true;
                                            }
                                            if (doIt)
                                                ProtocolStateChange.disableTransportProtocol(d, protocolName);

                                            Element varName = element.getChild("variableName");
                                            variableNameList.add(varName).add(infoData).add(value);
                                            variableNameToSettingHash.put(varName.stringValue(), nameRequest);
                                        } catch (core.NoSuchElementException notDisableSetting) {
                                            // now check if it is a partial mask.
                                            try {
                                                // Partial-mask settings share one pseudo variable:
                                                // all of them fill the same _dataReference map,
                                                // keyed by their selector, with YES for a non-zero
                                                // value and NO for 0, and the variable is queued
                                                // once, with that map as its value.
                                                Element partialMask = element.getChild("_partialMask");
                                                String pseudoName = element.getChild("variableName").stringValue();
                                                try {
                                                    Element exist = pseudoVariables.getChild(pseudoName);
                                                    Element exist2 = exist.getChild("settings");
                                                    Element exist3 = exist.getChild("_dataReference");
                                                    if (value.intValue() != 0)
                                                        exist3.addChild(partialMask.stringValue(), SettingConsts.YES_ELEM);
                                                    else
                                                        exist3.addChild(partialMask.stringValue(), SettingConsts.NO_ELEM);
                                                    // The setting joins its group so an error on the
                                                    // pseudo variable can be handed back to it.
                                                    exist2.addChild(nameRequest, partialMask);
                                                } catch (core.NoSuchElementException noExist) {
                                                    Element pseudo = new MapElem();
                                                    Element settingsChild = new MapElem();
                                                    Element dataRef = new MapElem();
                                                    settingsChild.addChild(nameRequest, partialMask);
                                                    pseudo.addChild("settings", settingsChild);
                                                    pseudoVariables.addChild(pseudoName, pseudo);
                                                    pseudo.addChild("_dataReference", dataRef);
                                                    if (value.intValue() != 0)
                                                        dataRef.addChild(partialMask.stringValue(), SettingConsts.YES_ELEM);
                                                    else
                                                        dataRef.addChild(partialMask.stringValue(), SettingConsts.NO_ELEM);
                                                    // Only the first setting of a group queues the
                                                    // pseudo variable, with info from the
                                                    // family-dependent lookup under the pseudo
                                                    // variable's own name.
                                                    variableNameList.add(pseudoName).add(GetVariableInfo.lookupFamilyDependentInformation(d, pseudoName).getChild("variableInformation")).add(dataRef);
                                                }
                                            } catch (core.NoSuchElementException noPartialMask) {
                                                // code for regular case of regular variable
                                                Element varName = element.getChild("variableName");
                                                // A setting with neither _transportProtocol nor
                                                // _partialMask is written as an ordinary variable
                                                // with the caller's info.
                                                variableNameList.add(varName).add(infoData).add(value);
                                                variableNameToSettingHash.put(varName.stringValue(), nameRequest);
                                            }
                                        }
                                    }
        }

        //--------------------------------------------------------------------------------

        private void parseSpecialResponseData(Element response,
            Element specialMapElem, Element pseudoVariables) {
                // map the errors of the component variables back to the special setting
                {
                    // Here response holds only failed variables, keyed by variable name; for each
                    // special setting the components _0_variable, _1_variable and so on are tried
                    // in order, each one found is removed, and the first error found becomes the
                    // setting's error. E.g. resolutionX failing on _1_ and _2_ reports _1_'s code.
                    ElementIterator specialIter = specialMapElem.iterator();
                    while (specialIter.hasNext()) {
                        String specialName = specialIter.nextName();
                        boolean gotSetting = false;
                        try {
                            Element toBeParsed = specialIter.next();
                            int component = 0;
                            while (true) {
                                // The loop ends only through the NoSuchElementException raised for
                                // the first missing _N_variable, caught below.
                                String name = toBeParsed.getChild("_" + component + "_variable").stringValue();
                                if (response.hasChild(name)) {
                                    // found here so pick it up
                                    Element child = response.removeChild(name);
                                    if (gotSetting == false) {
                                        // only the first one is kept
                                        response.addChild(specialName, child);
                                        gotSetting = true;
                                    }
                                }
                                component += 1;
                            }
                        } catch (core.NoSuchElementException nsee) {}
                    }

                    // now check pseudo variables that were set up and apply correct output logic
                    {
                        // A failed pseudo variable passes its error code to every setting in its
                        // group; a group with no error adds nothing.
                        ElementIterator pseudoIter = pseudoVariables.iterator();
                        while (pseudoIter.hasNext()) {
                            String partialName = pseudoIter.nextName();
                            Element partialMaskInfo = pseudoIter.next();
                            if (response.hasChild(partialName)) {
                                //partial mask is returned
                                Element partialMaskData = response.removeChild(partialName);
                                {
                                    ElementIterator settingNamesIter = partialMaskInfo.getChild("settings").iterator();
                                    while (settingNamesIter.hasNext()) {
                                        String settingKeyName = settingNamesIter.nextName();
                                        Element bitSelector = settingNamesIter.next();
                                        // put back data 
                                        response.addChild(settingKeyName, partialMaskData);
                                    }
                                }
                            }
                        }
                    }
                }
        }

        //--------------------------------------------------------------------------------

        private void updateObjectStoreReadWriteCommunityNames(Element d,
            Element value) {
                {
                    // The new name is written to three places: every SNMP entry in the device's
                    // addresses, the read and write names in _discoveryParameters, and the same
                    // keys in each map of _discoveryParametersBackup; these Map objects are
                    // changed in place through put.
                    updateAddressList(d.getChild("addresses"), value);

                    // update the discovery parameters and their backups
                    String newData = value.stringValue();
                    Map discoveryHeaderParms = (Map) d.getChild("_discoveryParameters").objectValue();
                    discoveryHeaderParms.put("readCommunityName", newData);
                    discoveryHeaderParms.put("writeCommunityName", newData);
                    // get the backups and update that info
                    ElementIterator backupIter = d.getChild("_discoveryParametersBackup").iterator();
                    while (backupIter.hasNext()) {
                        Map backupParm = (Map) backupIter.next().objectValue();
                        backupParm.put("readCommunityName", newData);
                        backupParm.put("writeCommunityName", newData);
                    }
                }
        }

        //--------------------------------------------------------------------------------
        private void updateAddressList(Element list, Element value) {
            try {
                int index = 0;
                while (true) {
                    // Walks addresses by index until getChild throws NoSuchElementException;
                    // entries whose managementProtocol is "SNMP" get both community names set to
                    // the same value, and others are left alone.
                    Element current = list.getChild(index);
                    if (current.getChild("managementProtocol").stringValue().equals("SNMP")) {
                        current.addChild("readCommunityName", value);
                        current.addChild("writeCommunityName", value);
                    }
                    index += 1;
                }
            } catch (core.NoSuchElementException donewithloop) {
                return;
            }
        }

        private void executeObjectStoreMethod(Element d, Element errorData,
            String name, Element element, Element value) {
                // Arguments are the master's _setParams, cloned so that appending the value does
                // not grow the stored list, followed by the new value; a setting without
                // _setParams gets the value alone.
                ListElem args;
                try {
                    args = (ListElem) element.getChild("_setParams").clone();
                } catch (core.NoSuchElementException e) {
                    args = new ListElem();
                }
                args.add(value);

                try {
                    Element result = ObjectStore.evalElement(d, element.getChild("setCommand").stringValue(), args);
                    // The command's result is compared by data with the master's
                    // _setCommandFailure; equal means DATA_ERROR, anything else success.
                    if (result.isDataEqual(element.getChild("_setCommandFailure")))
                        errorData.addChild(name, _DATA_ERROR);
                } catch (CommunicationException commEx) {
                    // A CommunicationException goes on to SetSetting.eval's outer catch, which
                    // reports every setting as GENERAL_FAILURE; other object-store errors only
                    // mark this setting SETTING_NOT_SUPPORTED.
                    throw commEx;
                } catch (ObjectStoreException ex) {
                    ObjectModel.logWithDevice(d, "device.settings.write", Severity.INFORMATION,
                        "Problem writing ObjectStore-based setting = " + name, ex);
                    errorData.addChild(name, _SETTING_NOT_SUPPORTED);
                }
        }

        //--------------------------------------------------------------------------------
        SetSetting() {}
    }
}
