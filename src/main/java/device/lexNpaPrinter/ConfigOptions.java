/*
 * Asks the printer for its installed options and records each recognized one as a map with a name,
 * a sequential id and a slot, plus fields parsed from the option text. eval sends an Options
 * request through the commands object, classifies each reply entry by its prefix and fills it
 * through the slot and field helpers. It then adds internal network adapters that appear in the
 * target's codeLevels but were not reported, so codeLevels must be computed on the target first.
 * The map is stored on the target even when reading fails partway.
 */
package device.lexNpaPrinter;

import core.Element;
import core.IntegerElem;
import core.LazyEvalElem;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.NumberElem;
import core.ObjectStore;
import core.StringElem;

import device.NameIdMap;

import java.util.StringTokenizer;

import logging.Severity;

import transport.rules.CommunicationException;

import util.ObjectModel;

/**
 * ConfigOptions is an eval operation for computing the ConfigOptions of a 
 * printer.  Each recognized option (disk, flash, font cartridge, internal
 * network adapter, TriPort, parallel/serial, parallel) gets a "name", an "id"
 * and a "slot", plus size and free space for disks and flash, and part name,
 * part number and format for font cartridges.  The options are added through
 * NameIdMap under the "name" and "id" maps.
 *
 * @see device.NameIdMap
 */
public class ConfigOptions extends LazyEvalElem {

  private static final StringElem _DISK = new StringElem("Disk");
  private static final StringElem _FLASH = new StringElem("Flash");
  private static final StringElem _FONT_CARTRIDGE = 
      new StringElem("Font Cartridge");
  private static final StringElem _INA = 
      new StringElem("Internal Network Adapter");
  private static final StringElem _TRIPORT = new StringElem("TriPort");
  private static final StringElem _PARALLEL_SERIAL = 
      new StringElem("Parallel/Serial");
  private static final StringElem _PARALLEL = new StringElem("Parallel");

  public Element eval(Element target, ListElem args_) {
    Element configOptions = new MapElem();
    configOptions.addChild("name", new MapElem());
    configOptions.addChild("id", new MapElem());
    try {
      Element device = ObjectModel.getDevice(target);
      Element commandElement =
          ObjectStore.callMethod(
          "commands", 
          "newCommand", 
          (new ListElem()).add(
          "Npa.Request.DeviceCharacteristics.Options"));
      Element replyElement =
          ObjectStore.callMethod(
          "commands", 
          "sendCommand", 
          (new ListElem()).add(device).add(commandElement));
      // Index i is set when an INA option reports slot i; slots 3 and up are not recorded, and
      // only indices 1 and 2 are read later.
      boolean[] inaSlotsFound = new boolean[3];
      // Ids start at 1; only recognized options and the added adapter entries consume one.
      int count = 0;
      int numberOfOptions = replyElement.getChild("number").intValue();
      // Entries are read as "0.optionName", "1.optionName" and so on; an exception on any entry
      // ends the loop, and options already added are kept.
      for(int i = 0; i < numberOfOptions; i++) {
        Element configOption = new MapElem();
        String optionName = 
            replyElement.getChild(i + ".optionName").stringValue();
        if(optionName.startsWith("DISK:")) {
          configOption.addChild("name", _DISK);
          configOption.addChild("id", new IntegerElem(++count));
          setSlotType1(configOption, optionName);
          setNumericField(configOption, optionName, "size");
          setNumericField(configOption, optionName, "freeSpace");
        } 
        else if(optionName.startsWith("FLASH:")) {
          configOption.addChild("name", _FLASH);
          configOption.addChild("id", new IntegerElem(++count));
          setSlotType1(configOption, optionName);
          setNumericField(configOption, optionName, "size");
          setNumericField(configOption, optionName, "freeSpace");
        } 
        else if(optionName.startsWith("FONT CARTRIDGE:")) {
          configOption.addChild("name", _FONT_CARTRIDGE);
          configOption.addChild("id", new IntegerElem(++count));
          setSlotType1(configOption, optionName);
          setField(configOption, optionName, "partName");
          setField(configOption, optionName, "partNumber");
          setField(configOption, optionName, "format");
        } 
        else if(optionName.startsWith("INA ")) {
          configOption.addChild("name", _INA);
          configOption.addChild("id", new IntegerElem(++count));
          int inaSlot = setSlotType2(configOption, optionName);
          if (inaSlot < inaSlotsFound.length) {
            inaSlotsFound[inaSlot] = true;
          }
        } 
        else if(optionName.startsWith("ISL Omnibus ") ||
                optionName.startsWith("ISL Triport ")) {
          configOption.addChild("name", _TRIPORT);
          configOption.addChild("id", new IntegerElem(++count));
          setSlotType2(configOption, optionName);
        } 
        else if(optionName.startsWith("Parallel/Serial")) {
          configOption.addChild("name", _PARALLEL_SERIAL);
          configOption.addChild("id", new IntegerElem(++count));
          setSlotType2(configOption, optionName);
        } 
        else if(optionName.startsWith("Parallel")) {
          configOption.addChild("name", _PARALLEL);
          configOption.addChild("id", new IntegerElem(++count));
          setSlotType2(configOption, optionName);
        } 
        else {
          configOption = null;
        }
        if (configOption != null) {
          NameIdMap.addItem(configOptions, configOption);
        }
      }
      // Add an INA option for each adapter that has code levels but was not
      // reported as an option.
      for (int i = 1; i <= 2; i++) {
        // When codeLevels or the adapter entry is missing, the NoSuchElementException skips that
        // slot. For example, codeLevels holding internalNetworkAdapter2 with no INA reported in
        // slot 2 yields an INA option with slot 2.
        try {
          target.getChild("codeLevels").
              getChild("internalNetworkAdapter" + i);
          if (!inaSlotsFound[i]) {
            Element configOption = new MapElem();
            configOption.addChild("name", _INA);
            configOption.addChild("id", new IntegerElem(++count));
            configOption.addChild("slot", new IntegerElem(i));
            NameIdMap.addItem(configOptions, configOption);
          }
        }
        catch (NoSuchElementException ex) {
        }
      }
    }
    catch (CommunicationException e) {
      throw e; 
    }
    catch(Exception e) {
      // The partly filled map is still stored on target below.
      ObjectModel.logWithDevice(target, "objectModel", 
                                Severity.ERROR, "ConfigOptions.eval()", e);
    }
    // Add the computed ConfigOptions MapElem to the target device.
    target.addChild(getName(), configOptions);
    return(configOptions);
  }

  /**
   * The slot is the text between the first and second ':' or ';': "DISK: 1; size: 1000" splits
   * into "DISK", " 1", ..., giving slot 1.
   */
  private void setSlotType1(Element configOption, String optionName) {
    StringTokenizer st = new StringTokenizer(optionName, ":;");
    st.nextToken();
    String slotNumber = st.nextToken().trim();
    configOption.addChild("slot", new IntegerElem(
        Integer.valueOf(slotNumber).intValue()));
  }

  private void setField(Element configOption, String optionName, 
                        String fieldName) {
    // Skips past the first occurrence of the lower-cased field name, then takes the text up to the
    // next ':' or ';'; for partName in "...; partname: XYZ; ..." the value is "XYZ".
    optionName = optionName.substring(
        optionName.indexOf(fieldName.toLowerCase()) + fieldName.length());
    StringTokenizer st = new StringTokenizer(optionName, ":;");
    String value = st.nextToken().trim();
    configOption.addChild(fieldName, new StringElem(value));
  }

  private void setNumericField(Element configOption, String optionName, 
                               String fieldName) {
    // Same lookup as setField, so freeSpace is found as "freespace"; the value must parse as a
    // long, "size: 1000" giving 1000, and a non-numeric value throws and ends eval's option loop.
    optionName = optionName.substring(optionName.indexOf(
        fieldName.toLowerCase()) + fieldName.length());
    StringTokenizer st = new StringTokenizer(optionName, ":;");
    String value = st.nextToken().trim();
    configOption.addChild(fieldName, new NumberElem(new Long(value)));
  }

  private int setSlotType2(Element configOption, String optionName) {
    // Everything after the first "Slot " must be an integer: "INA Slot 2" gives 2, while trailing
    // text throws a NumberFormatException into eval's catch.
    int index = optionName.indexOf("Slot ") + 5;
    int inaSlot = Integer.valueOf(optionName.substring(index));
    configOption.addChild("slot", new IntegerElem(inaSlot));
    // Returned so eval can record which INA slots were reported.
    return inaSlot;
  }
}
