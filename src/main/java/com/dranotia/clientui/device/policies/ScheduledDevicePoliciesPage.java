/*
 * Builds a schedule page for applying device policies from two embedded proxies: an
 * ApplyDevicePolicies panel that gathers policy settings, and a DevicesSelectionPanel that picks
 * target devices. When the policies panel reports a device type under mask 0, the page switches to
 * a device selection panel for that type, creating and caching one per type on first use.
 * getRunData merges the data of the policies panel with that of the current device panel into an
 * ApplyPolicy request, which synchronize also reads. refresh(Object) shows one of the two panels.
 * Child events 9 and 10 come back through this page with a DevicePolicies: or DeviceSelection:
 * prefix.
 */
package com.dranotia.clientui.device.policies;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.device.discovery.DiscoveryProfileComparator;
import com.dranotia.clientui.schedule.ScheduledService;

import core.Element;
import core.ListElem;
import core.MapElem;

import java.awt.BorderLayout;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JComponent;

public class ScheduledDevicePoliciesPage extends MVPanel implements ScheduledService, MVEventListener
{
   /**
    * Embedded policies panel, created in the constructor.
    */
   VisualProxy _applyPoliciesPanel;
   /**
    * Device panel in use: the type-less one from the constructor until a type is chosen, then the
    * cached panel for that type.
    */
   VisualProxy _deviceSelectionPanel;
   
   /**
    * One device selection panel per device type, keyed by type name and created on first
    * selection.
    */
   HashMap _deviceDependentProxies = new HashMap(2);
   
   /**
    * Type last reported by the policies panel; null until then.
    */
   String _type;
   
   /**
    * First type seen when the page was opened with initial data; only that type's new panel
    * receives the data.
    */
   String _initialType;
   
   ListElem _initialData;
   
   /**
    * On a type selection from the policies panel, shows or creates the
    * device selection panel for that type.
    */
   public boolean eventOccurred(Object source, Object data, 
                                       int eventMask)
   {
      // Handles only mask 0 from an ApplyDevicePolicies source, where data is the type name; every
      // event still reaches the superclass below.
      if (eventMask == 0 && 
          source instanceof ApplyDevicePolicies)
      {  
         _type = (String)data;
         
         if (_initialData != null && _initialType == null)
         {
            _initialType = _type;
         }
         
         // A cached panel becomes current again and is asked to broadcast its event once more.
         if (_deviceDependentProxies.containsKey(_type))
         {
            _deviceSelectionPanel = (VisualProxy)_deviceDependentProxies.get(_type);
            ((DevicesSelectionPanel)_deviceDependentProxies.get(_type)).broadcastEvent();
         }
         else if (_type != null && !_deviceDependentProxies.containsKey(_type))
         {
            Hashtable proxyData = new Hashtable(3);
            // Same capability filter as the one built in the constructor, passed as
            // newline-separated tokens.
            String capability = "capabilities." + "menuedOpPanel" + "\n"
                                 + "TRUE" + "\n"
                                 + "EQUAL" + "\n"
                                 + "familyId" + "\n"
                                 + "65535" + "\n"
                                 + "GT" + "\n"
                                 + "NOT" + "\n"
                                 + "AND" + "\n";

            proxyData.put("Capability", capability);
            proxyData.put("DeviceType", _type);
            proxyData.put("HelpId", "Help.SelectedPrinters");
            
            if (_initialData != null && _type.equals(_initialType))
            {
               proxyData.put("InitialData", _initialData);
            }
            
            _deviceSelectionPanel = _conduit.requestVisualProxy(
                                 "clientui.device.policies.DevicesSelectionPanel",
                                 proxyData);
            
            // Events 9 and 10 from the new panel return with a DeviceSelection: prefix; 4 to 8, 11
            // and 12 go straight to this page's eventOccurred.
            MVEventListener deviceListener = new MVEventListener()
            {
               public boolean eventOccurred(Object source, Object data, int eventId)
               {
                  return broadcastEvent("DeviceSelection:" + data, eventId);
               }
            };
            
            _deviceSelectionPanel.registerForEvent(10,
                                                   deviceListener);
            _deviceSelectionPanel.registerForEvent(9,
                                                   deviceListener);
            
            for (int i = 4; i <= 8; i++)
               _deviceSelectionPanel.registerForEvent(i, this);
            
            _deviceSelectionPanel.registerForEvent(11,
                                                   this);
            _deviceSelectionPanel.registerForEvent(12,
                                                   this);
            _deviceDependentProxies.put(_type, _deviceSelectionPanel);
            
            ((DevicesSelectionPanel)_deviceDependentProxies.get(_type)).broadcastEvent();
         }
         else
         {
            // Reached only with a null type: an empty DeviceSelection event under mask 9.
            broadcastEvent("DeviceSelection:", 9);
         }
      }
      
      return super.eventOccurred(source, data, eventMask);
   }

   public Element getRunData()
   {
      // Children of the policies panel's data are added first, then those of the device panel.
      MapElem runData = new MapElem();
      Element applyPoliciesElement = ((ScheduledService)_applyPoliciesPanel).getRunData();
      Enumeration e = applyPoliciesElement.getChildNames();

      while (e.hasMoreElements())
      {
         String name = (String)e.nextElement();
         runData.addChild(name, 
                          applyPoliciesElement.getChild(name));
      }

      Element devicesElement;
      
      // With a type, the cached panel for it supplies the devices; otherwise the constructor's
      // panel.
      if (_type != null)
         devicesElement =
            ((ScheduledService)_deviceDependentProxies.get(_type)).getRunData();
      else
         devicesElement =
            ((ScheduledService)_deviceSelectionPanel).getRunData();

      e = devicesElement.getChildNames();

      while (e.hasMoreElements())
      {
         String name = (String)e.nextElement();
         runData.addChild(name, 
                          devicesElement.getChild(name));
      }

      // Shape is [ApplyPolicy, map]; synchronize reads printerSelection from child 1.
      return new ListElem().add("ApplyPolicy").add(runData);
   }

   public void refresh()
   {
      _deviceSelectionPanel.refresh();
      _applyPoliciesPanel.refresh();
   }
   
   /**
    * Data other than DevicePolicies shows the device panel for the current type, or the type-less
    * one when none is chosen.
    */
   public void refresh(Object data)
   {
      removeAll();

      if (data.equals("DevicePolicies"))
         add((JComponent)_applyPoliciesPanel);
      else
         add(_type == null
             ? (JComponent)_deviceSelectionPanel
             : (JComponent)_deviceDependentProxies.get(_type));

      // After removeAll and add, Swing needs revalidate and repaint to lay out and draw the new
      // child.
      revalidate();
      repaint();
   }

   public void shutDown()
   {
      _applyPoliciesPanel.shutDown();
      
      // The map holds only panels created for a type.
      Iterator iter = _deviceDependentProxies.values().iterator();
      
      while (iter.hasNext())
         ((VisualProxy)iter.next()).shutDown();
   }
   
   public void setEnabled(boolean enabled)
   {
      // Only the current device panel follows the page's enabled state.
      super.setEnabled(enabled);
      
      ((JComponent)_applyPoliciesPanel).setEnabled(enabled);
      ((JComponent)_deviceSelectionPanel).setEnabled(enabled);
   }

   public void synchronize(final SynchronizationListener listener)
   {
       // Runs on the conduit thread and reports succeeded after the check, or failed on an
       // OutputConduitException.
       _conduit.post
       (
          new Runnable()
          {
             public void run()
             { 
                try
                {
                   Element deviceSelection = getRunData().getChild(1).getChild("printerSelection");

                   // Only an explicit device id list goes to DiscoveryProfileComparator; other
                   // selection types succeed without it.
                   if (deviceSelection.getChild("typeName").stringValue().equals("deviceIdList"))
                   {
                      DiscoveryProfileComparator profileComparator = new DiscoveryProfileComparator(_conduit);
                      profileComparator.addDevicesOutsideProfile(deviceSelection.getChild("typeData"));
                   }

                   listener.synchronizationSucceeded(ScheduledDevicePoliciesPage.this);
                }
                catch (OutputConduitException ex)
                {
                   listener.synchronizationFailed(ScheduledDevicePoliciesPage.this);
                }   
             }
          }
       );
   }

   protected boolean broadcastEvent(String event, int mask)
   {
      // With this as source the ApplyDevicePolicies branch of eventOccurred is skipped, so the
      // event goes to the superclass.
      return eventOccurred(this, event, mask);
   }

   public ScheduledDevicePoliciesPage(OutputConduit conduit)
   {
      this(conduit, null);
   }
   
   public ScheduledDevicePoliciesPage(OutputConduit conduit, ListElem data)
   {
      super(conduit);
      
      setLayout(new BorderLayout());
      
      Hashtable appliedPoliciesInitialData = new Hashtable(3);
      
      // Initial data goes to both children, and _initialData also lets the first chosen type's
      // panel receive it.
      if (data != null)
      {
         _initialData = data;
         appliedPoliciesInitialData.put("InitialData", data);
      }
      
      // Apply and status are hidden and the manage link is disabled, so the embedded policies
      // panel only gathers settings for the schedule; EnableProxy builds it without target devices.
      appliedPoliciesInitialData.put("EnableProxy", new Boolean(true));
      appliedPoliciesInitialData.put("HideApplyAndStatus", new Boolean(true));
      appliedPoliciesInitialData.put("DisableManagePoliciesLink", new Boolean(true));
 
      _applyPoliciesPanel = _conduit.requestVisualProxy(
                            "clientui.device.policies.ApplyDevicePolicies",
                            appliedPoliciesInitialData);

      // Events 9 and 10 from the policies panel return with a DevicePolicies: prefix.
      MVEventListener policiesListener = new MVEventListener()
      {
         public boolean eventOccurred(Object source, Object data, int eventId)
         {
            return broadcastEvent("DevicePolicies:" + data, eventId);
         }
      };

      _applyPoliciesPanel.registerForEvent(10, policiesListener);
      _applyPoliciesPanel.registerForEvent(9, policiesListener);
      
      for (int i = 4; i <= 8; i++)
         _applyPoliciesPanel.registerForEvent(i, this);
      
      _applyPoliciesPanel.registerForEvent(11, this);
      _applyPoliciesPanel.registerForEvent(12, this);
      // Mask 0 carries the chosen device type to eventOccurred.
      _applyPoliciesPanel.registerForEvent(0,
                                           this);

      Hashtable deviceSelectionInitialData = new Hashtable(3);
      String capability = "capabilities." + "menuedOpPanel" + "\n"
                           + "TRUE" + "\n"
                           + "EQUAL" + "\n"
                           + "familyId" + "\n"
                           + "65535" + "\n"
                           + "GT" + "\n"
                           + "NOT" + "\n"
                           + "AND" + "\n";

      deviceSelectionInitialData.put("Capability", capability);
      deviceSelectionInitialData.put("HelpId", "Help.SelectedPrinters");
      
      if (data != null)
      {
         deviceSelectionInitialData.put("InitialData", data);
      }
      
      // Type-less device panel, used until the policies panel reports a type.
      _deviceSelectionPanel = _conduit.requestVisualProxy(
                         "clientui.device.policies.DevicesSelectionPanel",
                         deviceSelectionInitialData);
   }
}
