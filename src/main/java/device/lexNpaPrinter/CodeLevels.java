/*
 * Reads a printer's code version report and turns it into a map from subsystem label to version
 * string. eval sends a CodeVersions request through the commands object and parses the reply text
 * as key:value lines. Keys are mapped through codeVersionLabels, the product revision from the
 * target's summary is added as "base", and the map is stored on the target under this element's
 * name.
 */
package device.lexNpaPrinter;

import core.Element;
import core.LazyEvalElem;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.ObjectStore;
import core.StringElem;

import java.util.Hashtable;
import java.util.StringTokenizer;

import logging.Severity;

import transport.rules.CommunicationException;

import util.Debug;
import util.ObjectModel;

public class CodeLevels extends LazyEvalElem {

  public Element eval(Element target, ListElem args_) {
    Element result = new MapElem();
    String allCodes = "";
    try {
      Element device = ObjectModel.getDevice(target);
      Element commandElement =
        ObjectStore.callMethod(
            "commands",
            "newCommand",
            (new ListElem()).add(
            "Npa.Request.DranotiaExtension.MiscellaneousPrinterVariables.CodeVersions"));
      Element replyElement = ObjectStore.callMethod(
          "commands",
          "sendCommand",
          (new ListElem()).add(device).add(commandElement));
      // The reply's data child holds raw bytes; they are decoded with the platform default charset
      // and split on newlines below.
      byte bytes[] = (byte[]) replyElement.getChild("data").objectValue();
      String codesVersionsStr = new String(bytes);

      // the product revision is stored as the base code level
      Element productRevision =
        target.getChild("summary").getChild("productRevision");
      // Needs summary.productRevision on target; if reading it fails, the failure is logged below
      // and nothing is stored.
      result.addChild(productRevision, "base");

      // get all tokens and throw into result table
      StringTokenizer codesTokenizer = new StringTokenizer(codesVersionsStr, "\n");

      while (codesTokenizer.hasMoreTokens()) {
        String codesToken = codesTokenizer.nextToken();
        // Only the first two colon-separated tokens are used, so text after a second colon is
        // dropped, and "ENG:" yields no value token.
        StringTokenizer keyTokenizer = new StringTokenizer(codesToken, ":");
        if (!keyTokenizer.hasMoreTokens()) continue;
        String key = keyTokenizer.nextToken().trim();
        if (!keyTokenizer.hasMoreTokens()) {
          ObjectModel.logWithDevice(device, "objectModel", Severity.INFORMATION, "Key:Value pair has no value, Key: " + key);
          continue;
        }
        String value = keyTokenizer.nextToken().trim();
        if (value.equals("N/A")) {
          continue;
        }
        if (value.length() == 0) {
          // print Warning
          ObjectModel.logWithDevice(device, "objectModel", Severity.INFORMATION, "Key:Value pair has no value, Key: " + key);
          continue;
        }
        String codeKey;
        String codeVal;
        // SLOT keys carry the subsystem in their value: key "SLOT1" with value "INA 1.2" looks up
        // "INA", appends the key's suffix "1" and stores "1.2" under internalNetworkAdapter1.
        // Longer keys and values with fewer than two words are traced and skipped.
        if (key.startsWith("SLOT")) {
          // need to look up tag name from code slot type and modify key
          if (key.length() > 5) {
            Debug.TRACE("log", "Printer " + getAddress(device) + " contains an invalid code level key: \"" + key + "\"");
            continue;
          }
          StringTokenizer valueTokenizer = new StringTokenizer(value, " ");
          try {
            String label = (String)codeVersionLabels.get(valueTokenizer.nextToken().trim());
            codeKey = label == null ? null : label + key.substring(4);
            codeVal = valueTokenizer.nextToken().trim();
          } catch (Exception e) {
            Debug.TRACE("log", "Printer " + getAddress(device) + " contains an invalid code level value: \"" + value + "\"");
            continue;
          }
        } else if (key.startsWith("ONBD")) {
          codeKey = "onboardEthernet";
          // The first four characters of the value are dropped and the rest is kept as the
          // version.
          codeVal = value.substring(4);
        } else {
          // look up tag name for the code key
          codeKey = (String)codeVersionLabels.get(key);
          codeVal = value;
        }
        // A null label comes from an unknown plain key or an unknown SLOT type.
        if (codeKey == null) {
          // print warning
          Debug.TRACE("log", "Printer " + getAddress(device) +
              " has an unrecognized code level subsystem: \"" + key + "\"");
          continue;
        }
        StringElem codeValElem = new StringElem(codeVal);
        result.addChild(codeValElem, codeKey);
      }

      // Runs after all lines are parsed; a NoSuchElementException raised when there is nothing to
      // move is ignored.
      try {
        // Codes reported under "internalNetworkAdapter" are moved to
        // "internalNetworkAdapter1", replacing any value already there.
        result.addChild("internalNetworkAdapter1",
            result.removeChild("internalNetworkAdapter"));
      }
      catch (NoSuchElementException ex) {}

      // Only a fully parsed result is stored on target; communication failures are rethrown, while
      // other exceptions are logged and the partly built map is returned unstored.
      target.addChild(result, getName());
    }catch (CommunicationException e) {
      throw e; 
    } catch(Exception e) {
      ObjectModel.logWithDevice(target, "objectModel", Severity.ERROR, "CodeLevels.eval()", e);
    }
    return result;
  }

  /**
   * Plain keys are looked up directly, SLOT entries by the first word of their value.
   */
  public static Hashtable codeVersionLabels = new Hashtable();

  /* creates a table that maps the key for the code level to the appropriate element label */
  static
  {
    codeVersionLabels.put("ENG", "engine");
    codeVersionLabels.put("ENGB", "engineBoot");
    codeVersionLabels.put("ENGF", "engineFlash");
    codeVersionLabels.put("PNL", "panel");
    codeVersionLabels.put("DPX", "duplex");
    codeVersionLabels.put("INA", "internalNetworkAdapter");
    codeVersionLabels.put("INA1", "internalNetworkAdapter1");
    codeVersionLabels.put("INA2", "internalNetworkAdapter2");
    codeVersionLabels.put("CONT", "engineController");
    codeVersionLabels.put("FLKER", "flashKernel");
    codeVersionLabels.put("RIPB", "ripCode");
    codeVersionLabels.put("ISL", "triPort");
  }

  /**
   * Used only to name the printer in trace messages.
   */
  private static String getAddress(Element device) {
    return device.getChild("getAddress").getChild("transportAddress").getChild("getDisplayString").stringValue();
  }
}
