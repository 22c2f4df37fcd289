/*
 * Lazily fetches a device setting named after this element. The owner's "_settingLookup" maps the
 * name to a setting reference, and the device's getSettingInfo returns the details. Constructor
 * options then apply, in a fixed order, extractData, defaultTonerFilter and trim, and may cache
 * the result on the owner under the same name.
 */
package device;

import core.Element;
import core.ElementIterator;
import core.LazyEvalElem;
import core.ListElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.StringElem;

import logging.Severity;
import logging.log;

import util.ObjectModel;

public final class GetDeviceSetting
   extends LazyEvalElem
{
   private static final String TRACE_KEY = "objectModel.read";
   public Element eval(Element owner, ListElem parameters)
   {
      Element result = null;

      Element device = ObjectModel.getDevice(owner);

      String name = getName();

      Element settingReference = owner.getChild("_settingLookup").getChild(name);
      Element settingInfo = ObjectStore.callMethod(device, "getSettingInfo", 
         new ListElem().add(new ListElem().add(settingReference)));

      Element result2 = settingInfo
          .getChild(settingReference.stringValue());

      // The three steps share one try, so a failure keeps the value from the previous step, skips
      // the later steps, and is only logged.
      try {
         if (_extractData) {
            result2 = extractData(result2);
         }
         if (_defaultTonerFilter) {
            result2 = defaultTonerFilter(result2);
         }
         if (_trim) {
            result2 = new StringElem(result2.stringValue().trim());
         }
      }
      catch (ObjectStoreException ex) {
         ObjectModel.logWithDevice(device, TRACE_KEY, Severity.ERROR, "Problem extracting data.", ex);
      }

      try {
         if (_cache) {
            // Stores the processed value under the name this element answers to.
            owner.addChild(name, result2);
         }
      }
      catch (ObjectStoreException ex) {
         ObjectModel.logWithDevice(device, TRACE_KEY, Severity.ERROR, "Problem in caching data.", ex);
      }

      result = result2;

      return result;
   }


   /**
    * For "String", it returns "current". For "Setting", "current" is an index, so 2 selects child
    * "2.text". Any other type is logged and returned unchanged.
    */
   private Element extractData(Element setting)
   {
      String commandType = 
         setting.getChild("variableInformation")
            .getChild("commandType").stringValue();
      if (commandType.equals("String")) {
         setting = setting.getChild("current");
      }
      else if (commandType.equals("Setting")) {
         int value = setting.getChild("current").intValue();
         setting = setting.getChild(new StringBuffer().append(value).append(".text").toString());
      }
      else {
         log.write(TRACE_KEY, Severity.ERROR,
            new StringBuffer("Unsupported commandType in GetDeviceSetting: ").append(commandType).toString());
      }

      return setting;
   }


   private Element defaultTonerFilter(Element setting)
   {
      // Replaces every '|' with '.', so "a|b" becomes "a.b".
      return new StringElem(setting.stringValue().replace('|','.'));
   }


   public GetDeviceSetting(ListElem options)
   {
      // Unknown option strings are ignored; an error partway keeps the options already read.
      try {
         for (ElementIterator i = options.iterator(); i.hasNext();) {
            String option = i.next().stringValue();
            if (option.equals("cache")) {
               _cache = true;
            }
            else if (option.equals("extractData")) {
               _extractData = true;
            }
            else if (option.equals("defaultTonerFilter")) {
               _defaultTonerFilter = true;
            }
            else if (option.equals("trim")) {
               _trim = true;
            }
         }
      }
      catch (Exception ex) {
      }
   }


   /**
    * All flags start false, so with no options the raw setting info is returned and not cached.
    */
   private boolean _cache = false;
   private boolean _extractData = false;
   private boolean _defaultTonerFilter = false;
   private boolean _trim = false;
}
