package com.dranotia.clientui.device.policies;

import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.ListManagementPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.schedule.update.ScheduleUpdater;
import com.dranotia.util.ImageLoader;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.StringElem;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Interface for device policy manipulation.
 */
public class ManagePoliciesPanel extends ListManagementPanel implements EventListener
{
   static final String DEVICE_POLICY_SERVICE = "devicePolicyService";

   boolean _confirmDeletion = true;
   String _persistentData;
   static Hashtable _icons = new Hashtable(2);

   /**
    * Loads one icon per device type, keyed by the type name listed under "DeviceNode". An
    * IOException stops the loop, so later types get no icon and their list items show without one.
    */
   static
   {
      try
      {
         Enumeration typeEnum = VisualProxy._core.getKeys("DeviceNode");

         while (typeEnum.hasMoreElements())
         {
            String type = (String)typeEnum.nextElement();

            _icons.put(type, new ImageIcon(ImageLoader.getImage(VisualProxy._core.getValue("DeviceNode." + type))));
         }
      }
      catch (IOException e)
      {
         System.err.println("Error loading Policy icons: " + e.getMessage());
      }
   }

   /**
    * Accepts device policy change notifications and changes of the
    * confirm-removal setting.
    *
    * @param topic The topic on which the event occurred.
    * @param eventName The event name.
    * @param data The event data.
    */
   public void event(String topic, String eventName, Element data)
   {
      if (eventName.equals("MarkVision.PersonalSettings.ConfirmRemovePolicies"))
      {
         _confirmDeletion = data.booleanValue();
      }
      else
      {
         // For a device policy change, child 0 is the change type ("Saved" or "Removed"), child 1
         // is the policy id and child 2, for a save, is the policy map. Any other change type is
         // ignored.
         String changeType = data.getChild(0).stringValue();

         if (changeType.equals("Saved"))
         {
            // The icon lookup yields null when the policy type had no icon loaded; the item is
            // still added.
            addItem(
               data.getChild(1).stringValue(),
               data.getChild(2).getChild("policyName").stringValue(),
               (ImageIcon)_icons.get(
                  data.getChild(2).getChild("policyType").stringValue()
               )
            );
         }
         else if (changeType.equals("Removed"))
         {
            removeItem(data.getChild(1).stringValue());
         }
      }
   }

   /**
    * Provides an interface for adding listeners and creating items in the
    * list of device policies.
    */
   public void initialize()
   {
      try
      {
         // Observers are registered before the initial list and setting are read, so a change made
         // in between still arrives as an event.
         _conduit.addObserver(DEVICE_POLICY_SERVICE,
                              "change",
                              this);
         // The persistent data name must be fetched before observing or reading the
         // confirm-removal setting, since both use it as the target.
         _persistentData =
         _conduit.callRule("GetPersistentData", new ListElem().add("user"))
                 .stringValue();
         _conduit.addObserver(_persistentData,
                              "MarkVision.PersonalSettings.ConfirmRemovePolicies",
                              this);

         try
         {
            // The current setting is read once and passed through event() so it goes through the
            // same path as a later change. A MethodException leaves the confirmation on, which is
            // the field's initial value.
            Element data =
               _conduit.callMethod(_persistentData, "getData",
                                   new ListElem().add("MarkVision").add("PersonalSettings.ConfirmRemovePolicies"));

            event(_persistentData, "MarkVision.PersonalSettings.ConfirmRemovePolicies", data);
         }
         catch (MethodException ex)
         {
         }

         Element response =
            _conduit.callRule("CallService",
                              new ListElem().add("DevicePolicy")
                                            .add("Configure")
                                            .add(new ListElem().add("List")));
         ElementIterator iter = response.iterator();

         while (iter.hasNext())
         {
            Element next = iter.next();

            addItem(next.getChild("policyId").stringValue(),
                    next.getChild("policyName").stringValue(),
                    (ImageIcon)_icons.get(next.getChild("policyType").stringValue()));
         }
      }
      catch (OutputConduitException ex)
      {
         // On a conduit failure the panel is disabled on the Swing event thread rather than on the
         // calling thread.
         SwingUtilities.invokeLater(
            new Runnable()
            {
               public void run()
               {
                  setEnabled(false);
               }
            }
         );
      }
   }

   public void shutDown()
   {
      super.shutDown();

      RemoveObserverAdapter observer = new RemoveObserverAdapter();

      _conduit.removeObserver(DEVICE_POLICY_SERVICE,
                              "change",
                              this,
                              observer);
      // Clearing policyHash means removeItem must not run after shutDown.
      policyHash = null;

      // _persistentData stays null when initialize() failed before it was set; the
      // NullPointerException from removing that observer is ignored.
      try
      {
         _conduit.removeObserver(_persistentData,
                                 "MarkVision.PersonalSettings.ConfirmRemovePolicies",
                                 this,
                                 new RemoveObserverAdapter());
      }
      catch (NullPointerException e)
      {
      }
   }

   /**
    * Prompts for confirmation, if suitable, before calling super.onRemove().
    */
   protected void onRemove()
   {
      // When confirmation is off the dialog is skipped and the removal goes ahead at once;
      // otherwise only a Yes answer removes.
      if (!_confirmDeletion ||
          (JOptionPane.showConfirmDialog(
              this,
              VisualProxy._labels.getString("RemovePolicyWarning"),
              VisualProxy._labels.getString("RemovePolicy"),
              JOptionPane.YES_NO_OPTION,
              JOptionPane.QUESTION_MESSAGE
              ) == JOptionPane.YES_OPTION)
      )
      {
         super.onRemove();
      }
   }

   protected void removeItem(String id, String description)
   {
      eventOccurred(this, VisualProxy._labels.getString("RemovingPolicy") + ": " + description, 7);

      try
      {
         MapElem policyToRemove = new MapElem();
         // The service identifies the policy to remove by the id, sent under the key "name".
         policyToRemove.addChild("name", new StringElem(id));
         _conduit.callRule("CallService",
                           new ListElem().add("DevicePolicy")
                                         .add("Configure")
                                         .add(new ListElem().add("Remove").add(policyToRemove)));
         // policyHash is keyed by description here, not by id.
         policyHash.remove(description);

         // Update schedules.
         ScheduleUpdater updater = new ScheduleUpdater(_conduit, this);

         // Schedules are updated only after the service call succeeds; a failure leaves them
         // unchanged and reports an error.
         updater.updateSchedule("DevicePolicy");
         eventOccurred(this, VisualProxy._labels.getString("FinishedRemovingPolicy") + ": " + description, 7);
      }
      catch (OutputConduitException ex)
      {
         eventOccurred(this, VisualProxy._labels.getString("ErrorRemovingPolicy") + ": " + description, 5);
      }
   }

   public ManagePoliciesPanel(OutputConduit conduit)
   {
      super(conduit, "NewPolicy", "NewPolicy", "DevicePolicies", "DevicePoliciesManage");
   }
}
