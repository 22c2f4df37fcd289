package device.lexNpaPrinter;

import core.BooleanElem;
import core.Element;
import core.LazyEvalElem;
import core.ListElem;
import core.NoSuchElementException;
import core.ObjectStoreException;
import core.OperationElem;

import logging.Severity;

import util.ObjectModel;

/** 
 * Used to find invalid fax configurations.
 * Two tests can be supported: EnableTask is tested before enables will be set
 * to true and AllSettingsValid checks whether the current fax port has valid
 * settings.<p>
*/
public class ArePrinterFaxSettingsValid extends LazyEvalElem {
  private OperationElem _command;
  private String _commandName;

  /** 
   * Runs the selected check and stores its result on the target under this
   * element's name. <p>
   * @param target MapElem model of this device.
   * @param args_ passed on to the selected check.
   */ 
  public Element eval(Element target, ListElem args_)
      throws ObjectStoreException {
    // The result is both returned and stored on the target under this element's name, so later
    // reads can use the stored value.
    Element result = _command.eval(target, args_);
    target.addChild(getName(), result);
    return result;
  }

  /** 
   * The argument is checked to determine what kind of check will be done. <p>
   * @param arguments_ in a simple format : <p>
   * <pre>
   * ListElem: {
   *   [0] : StringElem { "EnableTask" | "AllSettingsValid" }
   * }
   * </pre>
   */ 
  public ArePrinterFaxSettingsValid(ListElem arguments_) {
    // The first argument picks a nested class by name, so it must be exactly "EnableTask" or
    // "AllSettingsValid"; any other value, or a missing argument, fails construction with
    // ObjectStoreException.
    _commandName = arguments_.getChild(0).stringValue();
    try {
      // Class.newInstance needs a no-argument constructor the caller can reach, which is why both
      // nested checks declare one.
      _command = (OperationElem)Class.forName(
          "device.lexNpaPrinter.ArePrinterFaxSettingsValid$" + _commandName).newInstance();
    } catch(Exception e) {
      throw new ObjectStoreException("device.lexNpaPrinter.ArePrinterFaxSettingsValid()", e);
    }
}

  /* Check that the current fax port is enabled and not used by a connected device */
  private static class AllSettingsValid extends LazyEvalElem {
    public Element eval(Element target, ListElem args_) 
        throws ObjectStoreException {
      boolean result = true;
      Element device = ObjectModel.getDevice(target);
      try {
        String port;
        try {
          // The selected port text is read from "faxPort" when present; otherwise it is looked up
          // in "faxPortInfo" by the index held in "current".
          port = target.getChild("faxPort").getChild("text").stringValue();
        } catch (NoSuchElementException e) {
          Element faxPortInfo = target.getChild("faxPortInfo");
          int current = faxPortInfo.getChild("current").intValue();
          port = faxPortInfo.getChild(current+".text").stringValue();
        }

        // A port named "Disabled" (in any case) or one already mapped to a connected device makes
        // the settings invalid.
        if(port.equalsIgnoreCase("Disabled") || device.getChild(
            "faxPortToConnectedDevicesMap").hasChild(port)) {
          result = false;
        }
      } catch (Exception e) {
        ObjectModel.logWithDevice(device, 
            "objectModel.read", 
            Severity.INFORMATION, 
            "Problem in ArePrinterFaxSettingsValid()", 
            e);
      }
      return result ? BooleanElem.TRUE : BooleanElem.FALSE;
    }

    AllSettingsValid() {}
  }

  /* Check that the current fax port is not used by a connected device and that
     some enabled fax port is still free. If so, the enable is true, otherwise
     false. */
  private static class EnableTask extends LazyEvalElem {
    public Element eval(Element target, ListElem args_) 
        throws ObjectStoreException {
      boolean result = true;
      Element device = ObjectModel.getDevice(target);
      try {

        String port;
        Element faxPortInfo = null;
        try {
          port = target.getChild("faxPort").getChild("text").stringValue();
        } catch (NoSuchElementException e) {
          faxPortInfo = target.getChild("faxPortInfo");
          int current = faxPortInfo.getChild("current").intValue();
          port = faxPortInfo.getChild(current+".text").stringValue();
        }

        // Only a port taken by a connected device blocks the enable here; a "Disabled" current
        // port does not.
        if(device.getChild("faxPortToConnectedDevicesMap").hasChild(port)) {
          result = false;
        }

        if (result) {
          if (faxPortInfo == null) {
            faxPortInfo = target.getChild("faxPortInfo");
          }
          result = false;
          try {
            // Ports are scanned from index 0 until a missing entry throws NoSuchElementException;
            // the enable is true only if some port is neither disabled nor connected.
            for (int i = 0; true; i++) {
              port = faxPortInfo.getChild(i + ".text").stringValue();
              if(port.equalsIgnoreCase("Disabled") || device.getChild(
                  "faxPortToConnectedDevicesMap").hasChild(port)) {
                continue;
              }
              result = true;
              break;
            }
          } catch (NoSuchElementException e) {
            // end of the port list
          }
        }

      } catch (Exception e) {
        ObjectModel.logWithDevice(device, 
            "objectModel.read", 
            Severity.INFORMATION, 
            "Problem in ArePrinterFaxSettingsValid()", 
            e);
      }
      return result ? BooleanElem.TRUE : BooleanElem.FALSE;
    }

    EnableTask() {}
  }

}
