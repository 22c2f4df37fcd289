package settingmanager;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.StringElem;

import device.GetVariableInfo;

import java.util.Enumeration;

import services.Service;

import transport.rules.CommunicationException;

import util.ApplyMethodAdapter;
import util.Parameter;

/**
 * Takes in a single value Element (the device address) and evaluates to an Element
 * consisting of the state and corresponding information based on outcome of setting
 * the settings for the command object.
 */
public class MultipleDeviceSetSettingTaskMethod extends ApplyMethodAdapter 
{
  private Element _settings;
  private String  _settingType;

  /**
   * This is the actual work method for setting the settings on the device.
   * A transport failure marks the attempt as failed so it can be retried.
   */
  public Element evaluate( Element addressElem )
  {
    // Each call handles one address; the shared settings are cloned further down, so one device's
    // family data does not leak into another's.
    String address   = addressElem.stringValue();
    Element settings = _settings;
    
    Element stateElem   = Service.RC_ERROR_ELEM;
    Element resultsElem = new MapElem();
    try{
      // Get the device so the settings can be adjusted based on family information.
      Element device = ObjectStore.getObject( address );
      // Get the settings for the device with family dependent information applied to them.
      Element famDepSettings = applyFamilyDependentDataToSettings( device, settings );
      // It is an error scenario if the setting type does not match the device category of a multi-address device
      if(!device.getChild("category").stringValue().equals( _settingType ) && 
                                                        device.getChild("addresses").getNumChildren() > 1)
      {
        resultsElem.addChild("ERROR", new StringElem("Incompatible SettingType and Device type"));
        // A category mismatch will never succeed, so no retries are scheduled.
        setFailedNoRetries( addressElem );
      }
      else {
        resultsElem = ObjectStore.callMethod(device,"setSetting",new ListElem().add(famDepSettings));
        // Any returned result entries, or a report that the device must go offline, turn success
        // into a warning; the attempt still counts as successful.
        stateElem   = (isDeviceOffLineRequired( resultsElem ) || resultsElem.getNumChildren()>0) ? Service.RC_WARNING_ELEM : Service.RC_SUCCESS_ELEM;
        setSuccessful( addressElem );
      }
    } catch( CommunicationException cte ) {
      resultsElem.addChild( "ERROR",new StringElem( cte.getMessage()) );
      setFailed(addressElem);
    } catch( Exception e ) { 
      resultsElem.addChild( "ERROR", new StringElem( e.getMessage() ) );
      setFailedNoRetries( addressElem );
    }
    Element rc = new MapElem();
    rc.addChild("state",   stateElem );
    rc.addChild("results", resultsElem );
    return rc;
  }
  
  private boolean isDeviceOffLineRequired(Element results)
  {
    boolean rc = false;
    ElementIterator it = results.iterator();
    while( it.hasNext() )
    {
      if( (it.next()).equals( device.Settings._OFFLINE_REQUIRED ) )
      {
        rc = true;
        break;
      }
    }
    return rc;
  }
  
  /**
   * Method which applies the family specific information to the settings for a device in order to
   * properly represent the settings according to the family.
   * 
   * Settings whose family dependent information cannot be found keep the generic information, and
   * values are passed through the device's unique to family conversion where one exists.
   * 
   * @param device The device which will get its settings resolved.
   * @param settings The settings to be resolved against the information in the family dependent info map.
   * @return An element (most likely a list) which contains the family dependent information for the
   *         specified settings object. 
   */
  private Element applyFamilyDependentDataToSettings( Element device, Element settings )
  {
    // Works on a clone because _settings is shared by every address this method handles.
    Element newSettings = (Element)settings.clone();
    ElementIterator famIt  = newSettings.iterator();
    while( famIt.hasNext() ){
      Element fields = famIt.next();
      String familyPath = fields.getChild( "setting" ).stringValue();
      try{
        // A setting path has the form "index.key", split at the first dot, for example "a.b.c"
        // becomes index "a" and key "b.c"; a path without a dot makes substring throw, and that
        // error is not caught here.
        String index  = familyPath.substring(0,familyPath.indexOf('.'));
        String key    = familyPath.substring(familyPath.indexOf('.')+1);
        Element value = device.getChild("_settings").getChild(index).getChild(key);
    		// If the lookup fails, the generic "info" taken from the global settings stays in
    		// place.
    		if(value.getChild("_familyDependentInfo").booleanValue())
        {
          Element familyDep= GetVariableInfo.lookupFamilyDependentInformation(device,value.getChild("variableName").stringValue());
          fields.addChild("info",familyDep.getChild("variableInformation") );
        }
      } catch( ObjectStoreException nsee ) { /* do nothing, using generic settings not family dep. */ }
      try{
        // do the unique to family conversion
        String setting = fields.getChild("value").stringValue();
        Element conversion = device.getChild("_uniqueToFamilyConversion");
        if(conversion.hasChild(familyPath))
        {
          conversion = conversion.getChild(familyPath);
          // Replaces the value with its family-specific form; the two try blocks are independent,
          // so one can fail while the other still applies.
          fields.addChild("value", conversion.getChild(setting));  
        }        
      } catch( ObjectStoreException nsee ) { /* do nothing, using generic settings not family dep. */ }
    }
    return newSettings;
  }
  
  /** Constructor for this class.
   * @param settingType The type of setting to be applied.
   * @param localSettings The list of settings which are to be set.
   */
  public MultipleDeviceSetSettingTaskMethod( String settingType, Element localSettings )
  {
    ListElem allNames = new ListElem(); 
    // Collects every setting name first so the global information is fetched in a single call
    // instead of once per setting.
    Enumeration settingNames = localSettings.getChildren();//first get all the names of the settings
    while(settingNames.hasMoreElements()){ 
      Element settingname = (Element)settingNames.nextElement();
      allNames.add(settingname.getChild("setting").stringValue());
    }
    
    //now get the info for these settings once here
    Element globalInfo = Settings.getGlobalSettings(settingType,allNames);
    
    settingNames = localSettings.getChildren();//now match info to settings themselves
    while(settingNames.hasMoreElements())
    {
      // A setting with no global information keeps no "info" and is skipped silently; this loop
      // changes the caller's localSettings directly.
      try{
        Element set = (Element)settingNames.nextElement(); 
        set.addChild("info",globalInfo.getChild(set.getChild("setting").stringValue()).getChild("variableInformation")); 
      }catch(Exception e){}
    }
    
    _settings= localSettings;
    _settingType = settingType;
    // The retry count comes from "settingManager.NumberOfRetries" and defaults to 2.
    setNumberOfRetries( Parameter.get("settingManager.NumberOfRetries", 2) );
  }
}
