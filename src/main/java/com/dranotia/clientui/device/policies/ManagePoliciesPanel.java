/*
 * Lists the server's device policies, keeps that list in step with change events from the device
 * policy service, and edits one policy at a time in a side editor made of a name field, a Save
 * button and a PolicyTree. initialize must run first: it registers the observers, reads the
 * confirm-removal setting and fills the list, and shutDown removes those observers again. The
 * editor's server work runs in tasks posted to the conduit and uses callConfigure. Those tasks
 * hand their results to Swing through SwingUtilities.invokeLater. Selecting a policy loads it
 * through showPolicy, any edit enables Save, and savePolicy writes it back with a Set call.
 */
package com.dranotia.clientui.device.policies;

import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.ListManagementPanel;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.device.settings.ControlFactory;
import com.dranotia.clientui.schedule.update.ScheduleUpdater;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.InnerScrollPane;
import com.dranotia.util.MVPRadioButton;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NullElem;
import core.NumberElem;
import core.StringElem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Interface for device policy manipulation.
 */
public class ManagePoliciesPanel extends ListManagementPanel implements EventListener
{
   /**
    * Observer topic for policy change events; initialize adds the observer under this name and
    * shutDown removes it under the same name.
    */
   static final String DEVICE_POLICY_SERVICE = "devicePolicyService";

   /**
    * Whether onRemove asks before deleting; it starts true and then follows the personal setting
    * delivered through event.
    */
   boolean _confirmDeletion = true;
   /**
    * Object name returned by GetPersistentData for the user; it stays null until initialize sets
    * it.
    */
   String _persistentData;
   /**
    * Icons keyed by device type, shared by every instance and filled once when the class loads; a
    * type that was not loaded gives null from get.
    */
   static Hashtable _icons = new Hashtable(2);

   /** The editor of the selected policy: its name and, in a PolicyTree, the settings of its type. */
   PolicyTree _tree;
   JTextField _nameField = new JTextField(20);
   JButton _saveButton;
   /**
    * Type of the policy in the editor, set by showPolicy and sent as policyType by savePolicy.
    */
   String _policyType;
   /** Id of the policy in the editor; null for a policy not saved yet. */
   String _editedId;

   /**
    * Maps each key under DeviceNode in the core resource to an icon loaded from the path stored at
    * DeviceNode.<type>. The try wraps the whole loop, so an IOException stops it and types after
    * the failing one get no icon; the error is only printed.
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
      // The confirm-removal setting arrives as a plain boolean; any other event is read as a
      // change list whose child 0 names the kind of change.
      if (eventName.equals("MarkVision.PersonalSettings.ConfirmRemovePolicies"))
      {
         _confirmDeletion = data.booleanValue();
      }
      else
      {
         String changeType = data.getChild(0).stringValue();

         // For Saved, child 1 is the policy id and child 2 a map holding policyName and
         // policyType, and the type picks the list icon.
         if (changeType.equals("Saved"))
         {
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
            // Removed carries only the id in child 1; change kinds other than Saved and Removed
            // are ignored.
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
         _conduit.addObserver(DEVICE_POLICY_SERVICE,
                              "change",
                              this);
         // The per-user persistent-data object must be known before its confirm-removal setting
         // can be observed or read.
         _persistentData =
         _conduit.callRule("GetPersistentData", new ListElem().add("user"))
                 .stringValue();
         _conduit.addObserver(_persistentData,
                              "MarkVision.PersonalSettings.ConfirmRemovePolicies",
                              this);

         try
         {
            // The setting is read once and fed through event, the same path later changes take; a
            // MethodException leaves _confirmDeletion at true.
            Element data =
               _conduit.callMethod(_persistentData, "getData",
                                   new ListElem().add("MarkVision").add("PersonalSettings.ConfirmRemovePolicies"));

            event(_persistentData, "MarkVision.PersonalSettings.ConfirmRemovePolicies", data);
         }
         catch (MethodException ex)
         {
         }

         // Each element of the reply is a map with policyId, policyName and policyType, added to
         // the list in the order returned.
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
         // Any conduit failure during initialization disables the whole panel, with setEnabled run
         // on the Swing thread.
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
      // removeItem uses policyHash, so it is not available once this is null.
      policyHash = null;

      // A NullPointerException here is ignored; _persistentData is still null if initialize
      // stopped before reading it.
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
      // With confirmation off the dialog is skipped; otherwise only a Yes answer removes, and No
      // or closing the dialog keeps the policy.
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

   /**
    * Deletes one policy on the server, passing the id under name. On success the entry keyed by
    * description leaves policyHash, schedules are updated and a finished message follows; a
    * conduit failure sends only an error message and leaves policyHash unchanged.
    */
   protected void removeItem(String id, String description)
   {
      eventOccurred(this, VisualProxy._labels.getString("RemovingPolicy") + ": " + description, MVEventListener.EVENT_STATUSMESSAGE);

      try
      {
         MapElem policyToRemove = new MapElem();
         policyToRemove.addChild("name", new StringElem(id));
         _conduit.callRule("CallService",
                           new ListElem().add("DevicePolicy")
                                         .add("Configure")
                                         .add(new ListElem().add("Remove").add(policyToRemove)));
         policyHash.remove(description);

         // Update schedules.
         ScheduleUpdater updater = new ScheduleUpdater(_conduit, this);

         // ScheduleUpdater is asked to update the schedules for the DevicePolicy service after
         // each successful removal.
         updater.updateSchedule("DevicePolicy");
         eventOccurred(this, VisualProxy._labels.getString("FinishedRemovingPolicy") + ": " + description, MVEventListener.EVENT_STATUSMESSAGE);
      }
      catch (OutputConduitException ex)
      {
         eventOccurred(this, VisualProxy._labels.getString("ErrorRemovingPolicy") + ": " + description, MVEventListener.EVENT_ERRORMESSAGE);
      }
   }

   /**
    * Asks with NewPolicyDialog what the new policy is for; AddPolicy then starts it.
    */
   protected void onNew()
   {
      // The panel stays disabled while the dialog and the AddPolicy task set up the new policy.
      setEnabled(false);
      new NewPolicyDialog(this).run();
   }

   /**
    * A selected policy is opened in the editor; a copy ("CopyOf" + id) opens the original as a
    * policy not saved yet. An empty selection clears the editor.
    */
   public boolean eventOccurred(Object source, Object value, int type)
   {
      // Acts only on type 1 events whose source is this panel and whose value is a String other
      // than the NewPolicy placeholder; every event still reaches the superclass below.
      if (type == 1 && source == this && value instanceof String && !value.equals("NewPolicy"))
      {
         final String id = (String)value;

         // An empty id clears the editor and disables Save.
         if (id.length() == 0)
         {
            _tree._model.setRoot(null);
            _nameField.setText("");
            _saveButton.setEnabled(false);
         }
         else
            _conduit.post(new Runnable()
            {
               public void run()
               {
                  try
                  {
                     // A copy id is CopyOf followed by the source id, and substring(6) drops those
                     // six characters: CopyOf42 reads policy 42, then shows it with a null id and
                     // an empty name, so the next save creates a new policy.
                     boolean copy = id.startsWith("CopyOf");
                     Element policy = callConfigure("Get", new MapElem().add("name", copy ? id.substring(6) : id));
                     showPolicy(copy ? null : id, copy ? "" : policy.getChild("policyName").stringValue(),
                                policy.getChild("policyType").stringValue(), policy.getChild("settings"));
                  }
                  catch (OutputConduitException ex)
                  {
                     eventOccurred(ManagePoliciesPanel.this, VisualProxy._labels.getString("ErrorReadingPolicy") + ": " + id, MVEventListener.EVENT_ERRORMESSAGE);
                  }
               }
            });
      }
      return super.eventOccurred(source, value, type);
   }

   /**
    * Wraps a DevicePolicy Configure call: CallService gets the list [DevicePolicy, Configure,
    * [method, args]], the same shape removeItem builds by hand.
    */
   Element callConfigure(String method, Element args) throws RuleException
   {
      return _conduit.callRule("CallService", new ListElem().add("DevicePolicy").add("Configure")
                                                            .add(new ListElem().add(method).add(args)));
   }

   /** Shows a policy in the editor (call on the conduit thread: it reads the settings of the type). */
   void showPolicy(final String id, final String name, final String policyType, final Element settings)
      throws RuleException
   {
      // The setting descriptions for the type are fetched first on the calling thread, then every
      // editor field changes together on the Swing thread.
      final Element types = callConfigure("GetSettingInfoByType", new ListElem().add(policyType));

      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            _editedId = id;
            _policyType = policyType;
            _nameField.setText(name);
            _tree.loadDataForType(policyType, (MapElem)types);
            _tree.updateSettings(settings);
            // Save is disabled after the tree is filled, so a freshly shown policy starts out
            // unchanged.
            _saveButton.setEnabled(false);
         }
      });
   }

   /** Saves the policy in the editor; a new one turns the list's placeholder into the policy. */
   void savePolicy()
   {
      // Editor values are read on the Swing thread before posting; the name is trimmed, so leading
      // and trailing spaces are not saved.
      final String name = _nameField.getText().trim();
      final String id = _editedId;
      final MapElem data = new MapElem();

      data.add("policyType", _policyType).add("policyDescription", "").add("settings", _tree.getSettings());
      // Conformance reports made before this time are checked again.
      data.add("timeStamp", new NumberElem(new Long(System.currentTimeMillis())));
      // Only a policy that already has an id sends policyId; the id returned by Set becomes
      // _editedId, so a second save of a new policy does send it.
      if (id != null)
         data.add("policyId", id);
      // Save stays disabled during the call, and after a failure it stays disabled until the next
      // edit.
      _saveButton.setEnabled(false);
      _conduit.post(new Runnable()
      {
         public void run()
         {
            try
            {
               final String savedId = callConfigure("Set", new MapElem().add("name", name).add("data", data)).stringValue();

               _editedId = savedId;
               // The source is _tree rather than this, so the editor branch of eventOccurred is
               // skipped and the new id reaches only the superclass, followed by EVENT_COMPLETE.
               if (id == null)
                  SwingUtilities.invokeLater(new Runnable()
                  {
                     public void run()
                     {
                        eventOccurred(_tree, savedId, 1);
                        eventOccurred(ManagePoliciesPanel.this, new String(), MVEventListener.EVENT_COMPLETE);
                     }
                  });
               eventOccurred(ManagePoliciesPanel.this, VisualProxy._labels.getString("SavedPolicy") + ": " + name, MVEventListener.EVENT_STATUSMESSAGE);
            }
            catch (OutputConduitException ex)
            {
               eventOccurred(ManagePoliciesPanel.this, VisualProxy._labels.getString("ErrorSavingPolicy") + ": " + name, MVEventListener.EVENT_ERRORMESSAGE);
            }
         }
      });
   }

   /**
    * Starts a new policy (on the conduit thread) as chosen in NewPolicyDialog: an empty policy for
    * any printer or any print server, otherwise the current settings of a device the user picks.
    */
   class AddPolicy implements Runnable
   {
      MVPRadioButton _anyPrinter;
      MVPRadioButton _anyPServer;

      AddPolicy(MVPRadioButton anyPrinter, MVPRadioButton anyPServer)
      {
         _anyPrinter = anyPrinter;
         _anyPServer = anyPServer;
      }

      public void run()
      {
         try
         {
            // When neither option is selected the type starts as PrintServer, but the chosen
            // device's category then replaces it.
            String policyType = _anyPrinter.isSelected() ? "Printer" : "PrintServer";
            Element settings = new MapElem();

            if (!_anyPrinter.isSelected() && !_anyPServer.isSelected())
            {
               String device = chooseDevice();

               // No device to pick, or a cancelled choice, ends the task with EVENT_COMPLETE and
               // leaves the editor unchanged.
               if (device == null)
               {
                  eventOccurred(ManagePoliciesPanel.this, new String(), MVEventListener.EVENT_COMPLETE);
                  return;
               }
               policyType = _conduit.getData(device + ".category").stringValue();

               MapElem args = new MapElem();

               // GeneratePolicy receives a deviceIdList selection of the one chosen device, a null
               // policyName and the device's type; only the settings child of its reply is kept.
               args.add("printerSelection", new MapElem().add("typeName", "deviceIdList").add("typeData", new ListElem().add(device)));
               args.add("policyName", NullElem.getInstance()).add("policyDescription", "").add("policyType", policyType);
               settings = _conduit.callRule("CallService", new ListElem().add("DevicePolicy").add("Control")
                  .add(new ListElem().add("Run").add(new ListElem().add("GeneratePolicy").add(args)))).getChild("settings");
            }
            // The new policy is shown with a null id, so saving creates it; super.onNew runs
            // instead of this class's onNew, which would open NewPolicyDialog again.
            showPolicy(null, "", policyType, settings);
            SwingUtilities.invokeLater(new Runnable()
            {
               public void run()
               {
                  ManagePoliciesPanel.super.onNew();
               }
            });
         }
         catch (OutputConduitException ex)
         {
            // A conduit failure reports the error and still sends EVENT_COMPLETE.
            eventOccurred(ManagePoliciesPanel.this, VisualProxy._labels.getString("ErrorReadingPolicy") + ": " + ex.getMessage(), MVEventListener.EVENT_ERRORMESSAGE);
            eventOccurred(ManagePoliciesPanel.this, new String(), MVEventListener.EVENT_COMPLETE);
         }
      }

      /** The device (its object name) the user picks from the server's devices, or null. */
      String chooseDevice() throws OutputConduitException
      {
         // ids and names are parallel: names[i], written as name (id), belongs to ids[i].
         Vector ids = new Vector();
         Vector names = new Vector();

         for (ElementIterator i = _conduit.callRule("GetFilteredDevices", new ListElem().add(new ListElem().add(true))).iterator(); i.hasNext();)
         {
            String id = i.next().stringValue();

            ids.add(id);
            // One getName call is made per device before the dialog appears.
            names.add(_conduit.callMethod(id, "getName").stringValue() + " (" + id + ")");
         }
         if (names.isEmpty())
            return null;

         // The first device is preselected, and under AddPolicy this dialog is opened from the
         // conduit thread.
         Object choice = JOptionPane.showInputDialog(ManagePoliciesPanel.this, VisualProxy._labels.getString("BasedOnASpecificDevice"),
            VisualProxy._labels.getString("NewPolicy"), JOptionPane.QUESTION_MESSAGE, null, names.toArray(), names.get(0));

         // Labels include the id, so two devices with the same name still map back to different
         // ids; cancelling gives null.
         return choice == null ? null : (String)ids.get(names.indexOf(choice));
      }
   }

   public ManagePoliciesPanel(OutputConduit conduit)
   {
      super(conduit, "NewPolicy", "NewPolicy", "DevicePolicies", "DevicePoliciesManage");

      // Any change reported by the tree enables Save.
      _tree = new PolicyTree(conduit, new ControlFactory(), new ActionListener()
      {
         public void actionPerformed(ActionEvent event)
         {
            _saveButton.setEnabled(true);
         }
      });
      _saveButton = new JButton(VisualProxy._labels.getString("Save"));
      _saveButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent event)
         {
            savePolicy();
         }
      });

      // Typing a name is a change too.
      _nameField.addKeyListener(new KeyAdapter()
      {
         public void keyTyped(KeyEvent event)
         {
            _saveButton.setEnabled(true);
         }
      });

      JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

      namePanel.add(new JLabel(VisualProxy._labels.getString("PolicyName")));
      namePanel.add(_nameField);
      namePanel.add(_saveButton);
      JPanel editPanel = new JPanel(new BorderLayout());

      editPanel.add(namePanel, BorderLayout.NORTH);
      InnerScrollPane treePane = new InnerScrollPane(_tree);

      treePane.setPreferredSize(new Dimension(380, 260));
      editPanel.add(treePane, BorderLayout.CENTER);
      // Save starts disabled until something is edited.
      _saveButton.setEnabled(false);
      add(editPanel, BorderLayout.EAST);
   }
}
