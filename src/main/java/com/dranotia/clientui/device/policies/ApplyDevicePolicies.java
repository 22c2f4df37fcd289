package com.dranotia.clientui.device.policies;

import com.dranotia.clientui.DataConduit;
import com.dranotia.clientui.DataListener;
import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.conduit.LocalConduit;
import com.dranotia.clientui.schedule.ScheduledService;
import com.dranotia.markvision.taskprovision.TaskLaunchManager;
import com.dranotia.markvision.taskprovision.TaskLauncher;
import com.dranotia.util.MVPButton;
import com.dranotia.util.MVPLabel;
import com.dranotia.util.MVPLinkLabel;
import com.dranotia.util.MVPList;
import com.dranotia.util.SortedListModel;
import com.dranotia.util.WrappedFlowLayout;

import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.NotSupportedException;
import core.StringElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.OverlayLayout;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** <code> ApplyDevicePolicies panel for applying a device policy to the target devices */
public class ApplyDevicePolicies extends MVPanel implements DataListener, EventListener,
                                                            ScheduledService, ListSelectionListener
{
   static TaskLauncher _taskLauncher;

   static final String DEVICE_POLICY_SERVICE = "devicePolicyService";

   /** <code> _names the set of device names keyed by oid */
   Hashtable _names = new Hashtable(100);

   /** <code> _persistentData the oid of the set of user preferences */
   String _persistentData;

   /** <code> _target the list of devices to the apply the policies to */
   String _target;

   /** <code> _outstandingCalls number of pending data requests */
   int _outstandingCalls;

   /** <code> _policies Hashtable linking the policy name to the policy label */
   Hashtable _policies = new Hashtable(5, 5f);

   /** <code> _policyIds Hashtable linking the policy id to the policy name */
   Hashtable _policyIds = new Hashtable(5, .75f);

   Vector _applyIds = new Vector(10);

   /** <code> _panelPolicyCount panel holding the no-policy label and the
    * link to the policy management task */
   JPanel _panelPolicyCount;

   /** <code> _noPolicyLabel shown when there are no policies */
   MVPLabel _noPolicyLabel = new MVPLabel();

   MVPList _policyList;

   /** <code> _printservers vector with print server oids */
   Vector _printservers = new Vector(50);

   /** <code> _printers vector with printer oids */
   Vector _printers = new Vector(50);

   MVPButton _applyButton;

   /** <code> _asap - status panel */
   ApplyPolicyStatusPanel _asap;

   /** <code> _confirmApplyPolicies ask before applying a policy */
   boolean _confirmApplyPolicies = true;

   Element _initialData;

   boolean _hideApplyAndStatus;
   
   boolean _cantLinkToAnotherTask;

   Element _result;
   
   String _devices;
   
   Hashtable _localConduitDeviceList = new Hashtable();
   
   private LocalConduit _localConduit = LocalConduit.getInstance();
   
   /** <code> _state true while all target devices are authorized */
   boolean _state;

   /** <code> _scheduleFlag - set when the EnableProxy parameter is given */
   boolean _scheduleFlag = false;
   
   /** <code> initialize() 
    * @see com.dranotia.clientui.MVPanel#initialize()  */
   public void initialize()
   {
      registerForEvent(MVEventListener.EVENT_OPEN, this);
      // The policy catalogue is fetched only on the first call; later calls reuse _result and skip
      // the list and link setup.
      if (_result == null)
      {
          
         {
            try
            {
              _result = _conduit.callRule("CallService", new ListElem()
                            .add("DevicePolicy").add("Configure").add(new ListElem().add("List")));
              _policies.clear();
              
              for (ElementIterator it = _result.iterator(); it.hasNext();)
              {
                  Element item = (MapElem)it.next();
                  String name = item.getChild("policyName").stringValue();
                  String id = item.getChild("policyId").stringValue();
                  String type = item.getChild("policyType").stringValue();
                  String description = item.getChild("policyDescription").stringValue();
                  // Policies are keyed by name, so two policies sharing a name keep only the last
                  // one, while _policyIds keeps both ids pointing at that name.
                  _policies.put(name, new PolicyLabel(name, type, description, id));
                  _policyIds.put(id, name);
              }//for
              
              // check whether the user may manage device policies
              boolean hasPrivileges = false;

              try
              {
                  String currentUser = 
                      _conduit.callRule("GetCurrentUser").stringValue();

                  //check current users privileges
                  try { 
                      // The privilege check relies only on whether the call throws; the value it
                      // returns is not used.
                      _conduit.callMethod(currentUser, "getPrivilege", 
                          new ListElem().add("DevicePoliciesManage")); 

                      hasPrivileges = true;
                  } catch (MethodException e) {
                      // if we can't get user's privileges then check their
                      // group
                      try {
                          Element groups = _conduit
                              .callMethod(currentUser, "getGroups");
    
                          // Only the first group of the user is checked when the user's own
                          // privilege call fails.
                          if (groups.getNumChildren() > 0) {
                              _conduit
                                  .callMethod(groups.getChild(0).stringValue(), 
                                  "getPrivilege", 
                                  new ListElem().add("DevicePoliciesManage")); 
    
                              hasPrivileges = true;
                          }
                      } catch (MethodException e1) {
                      }
                  }
    
              } catch (RuleException e) {
                  // the current user can't be resolved, so allow the link
                  hasPrivileges = true; 
              }

            // if they don't have the correct privileges
            // then disable the link to Manage Device Policies
            if(hasPrivileges && !_cantLinkToAnotherTask) {
                // add the link label to the Manage Device Policies task
                String useManageDevicePolicies = "UseManageDevicePolicies";
                
                final MVPLinkLabel linkLabel = 
                    new MVPLinkLabel(useManageDevicePolicies);
                
          linkLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0,
          0));
                linkLabel.setActionCommand("DevicePoliciesManage");
                linkLabel.addActionListener(new ActionListener()
         {
                    public void actionPerformed(ActionEvent e)
                    {
                        _taskLauncher.launchTask(e.getActionCommand());
                    }
                });

                // update the GUI on the event dispatch thread
             SwingUtilities.invokeLater(new Runnable()
         {
                    public void run()
                    {
      
                        // add the link label (in JPanel)
                        if (_panelPolicyCount != null)
                        {
                            _panelPolicyCount.add(linkLabel);
                        }
                    }
                });
            }//if
            
              if (_policies.size() > 0)
              {
                 SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                       if (_policyList != null)
                       {
                          SortedListModel listModel = 
                                        (SortedListModel)_policyList.getModel();

                          for (Enumeration en = _policies.elements(); en.hasMoreElements();)
                          {
                             listModel.addItem((PolicyLabel)en.nextElement());
                          }//for

                          // enable the policy list
                          _policyList.setEnabled(true);
                          ApplyDevicePolicies.this.repaint();
                       }//if
                    }
                 });
                 
                 // Capabilities are computed right after the catalogue loads, so each policy is
                 // marked as usable or not for the current targets.
                 updateCapabilities(_target);
              }
              
              
            }
            catch (RuleException rex)
            {
            }
         }
      }//if

      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            updateCount();
         }
      });

      try
      {
         // remove any observers
         RemoveObserverAdapter ro = new RemoveObserverAdapter();
         // Observers from an earlier initialize are dropped before being added again, so events
         // aren't delivered twice; on the first call _persistentData is still null, which the
         // catch absorbs.
         _conduit.removeObserver(_persistentData, "MarkVision.PersonalSettings.ConfirmApplyPolicies", this, ro);
         _conduit.removeObserver(DEVICE_POLICY_SERVICE, "change", this, ro);
      } 
      catch (NullPointerException npe)
      {
      }

      try
      {
         // add the observer for the server conduit
         _conduit.addObserver(DEVICE_POLICY_SERVICE, "change", this);
         //resolve the PersonalData oid
         _persistentData = _conduit
                              .callRule("GetPersistentData", new ListElem().add("user"))
                              .stringValue();
         // add the observer for confirmation
         _conduit.addObserver(_persistentData, "MarkVision.PersonalSettings.ConfirmApplyPolicies", this);
         try
         {
            Element el = _conduit
                           .callMethod(_persistentData, "getData",
                              new ListElem().add("MarkVision").add("PersonalSettings.ConfirmApplyPolicies"));
            // The stored preference is fed through event() so the confirmation flag starts from
            // the saved value instead of the default true.
            event(_persistentData, "MarkVision.PersonalSettings.ConfirmApplyPolicies", el);
         }
         catch (MethodException mex)
         {
         }
      }
      catch (OutputConduitException oce)
      {
         // disable the entire policy screen
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               ApplyDevicePolicies.this.setEnabled(false);
            }
         });
      }

      // select the policy
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            // The policy named in InitialData is selected after the list fill queued above has
            // run, since both go through the event queue in order.
            if (_initialData != null)
            {
               for (ElementIterator iter = _initialData.iterator();
                    iter.hasNext();)
               {
                  Element elem = iter.next();
                  try
                  {
                     if (elem.hasChild("policyId"))
                     {
                        String policyId = elem.getChild("policyId").stringValue();

                        for (int index = 0;
                             index < _policyList.getModel().getSize();
                             index++)
                        {
                           PolicyLabel label =
                              (PolicyLabel)_policyList.getModel().getElementAt(index);

                           if (label.getId().equals(policyId))
                           {

                              _policyList.setSelectedIndex(index);

                              // Code 10 reports the policy name with its type label and code 0
                              // reports the bare type, the same pair valueChanged sends.
                              eventOccurred(ApplyDevicePolicies.this,
                                 new String(_policyList.getSelectedValue().toString() + "\n(" +
                                 VisualProxy._labels.getString(((PolicyLabel)_policyList.getSelectedValue()).getType()) + ")"),
                                 MVEventListener.EVENT_COMPLETE);
                              eventOccurred(ApplyDevicePolicies.this,
                                 new String(((PolicyLabel)_policyList.getSelectedValue()).getType()),
                                 MVEventListener.EVENT_SELECTION);
                              // only select one policy
                              break;
                           }
                        }
                     }
                  }
                  catch (NotSupportedException nse)
                  {
                  }
               }
            }
         }
      });

   }

   /** <code> updateCapabilities() */
   public void updateCapabilities(String target)
   {
      boolean printerCapable = false;
      boolean serverCapable = false;
      String category = null;

      if (target != null)
      {
         for (StringTokenizer token = new StringTokenizer(target, ";"); token.hasMoreTokens();)
         {
            String deviceId = token.nextToken();
            try
            {
               // If the category lookup fails, the device is skipped.
               category = _conduit.getData(deviceId + ".category").stringValue();
            }
            catch (GetDataException gde)
            {
               continue;
            }
            // Each target device can only turn a capability on, never off, so one printer among
            // the targets makes every printer policy capable.
            if (category.equals("Printer"))
            {
               printerCapable = true;
            }
            else if (category.equals("PrintServer"))
            {
               serverCapable = true;
            }
         }//for

         // Update policy capabilities
         for (Enumeration en = _policies.elements(); en.hasMoreElements();)
         {
            PolicyLabel cur = (PolicyLabel)en.nextElement();
            String type = cur.getType();
            if (type.equals("Printer"))
            {
               cur.setCapable(printerCapable);
            }
            else if (type.equals("PrintServer"))
            {
               cur.setCapable(serverCapable);
            }
         }//for

         // enable the policy list and repaint
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               _policyList.setEnabled(true);
               ApplyDevicePolicies.this.repaint();
            }
         });

      }//if
   }

   /** <code> getRunData() The element constructed here can be put directly
    * in a Schedule.
    * @return    core.Element that can be put directly in a schedule.*/
   public Element getRunData()
   {
      MapElem el = new MapElem();
      try
      {
         // The task id comes from the policy service; if that call fails, a random id from 0 to
         // 9999 is used, so ids can repeat.
         el.addChild("taskId", 
                (StringElem)_conduit.callMethod(DEVICE_POLICY_SERVICE, "GetUniqueId"));
      }
      catch (MethodException mex)
      {
         el.addChild("taskId", 
                new StringElem(
                  Integer.toString(new Double(Math.random()*10000).intValue())));
      }
      el.addChild("policyId",
         new StringElem(((PolicyLabel)_policyList.getSelectedValue()).getId()));
      return el;
   }

   /** <code> refresh() */
   public void refresh()
   {
      try {
         // With no selection, getSelectedValue returns null and the cast call throws; the catch
         // turns that into no report.
         if (((PolicyLabel)_policyList.getSelectedValue()).isEnabled())
         {
            eventOccurred(ApplyDevicePolicies.this,
                          new String(_policyList.getSelectedValue().toString() + "\n(" +
                          VisualProxy._labels.getString(((PolicyLabel)_policyList.getSelectedValue()).getType()) + ")"),
                          MVEventListener.EVENT_COMPLETE);
         }
         else
         {
            eventOccurred(ApplyDevicePolicies.this,
                          new String(""),
                          MVEventListener.EVENT_INCOMPLETE);
         }
      }
      catch(NullPointerException ex)
      {
      }
   }

   /** <code> shutDown() releases resources */
   public void shutDown()
   {
      // remove any observers
      super.shutDown();
      try
      {
         RemoveObserverAdapter ro = new RemoveObserverAdapter();
         // _asap exists only when the apply and status area was built, hence the guard; a null
         // _persistentData or _asap is absorbed by the catch.
         _conduit.removeObserver(_persistentData, "MarkVision.PersonalSettings.ConfirmApplyPolicies", this, ro);
         _conduit.removeObserver(DEVICE_POLICY_SERVICE, "change", this, ro);

      if(!_hideApplyAndStatus) {
               _asap.shutDown();
      }

      } 
      catch (NullPointerException npe)
      {
      }
   }

   /** <code> dataRequestFailed(GetDataException gde) Called when a getData
    * request returns an exception (e.g. when a non-existant object is queried)
    * @param     gde  the GetDataException
    * @see DataListener#dataRequestFailed(GetDataException) */
   public void dataRequestFailed(GetDataException gde)
   {
      // disable the policy list
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            _policyList.setEnabled(false);
         }
      });
   }

   /** <code> dataUpdate() Called when a getData request using a
    * DataStream completes - updates the existing values cached by the
    * MVPanel
    * @param     it   the set of Elem indexed by their oid
    * @see DataListener#dataUpdate(Hashtable) */
   public void dataUpdate(Hashtable it)
   {
      // The reply to the session authorization request is told apart from device data by its key;
      // every other reply is treated as device category, connection or name data.
      if (!it.containsKey("SessionBased.AuthorizedDeviceList")) {
         Vector calls = new Vector(it.size(), 1);

         // go through the list of returned oids
         for (Enumeration en = it.keys(); en.hasMoreElements();)
         {
            // get the oid
            String cur = (String)en.nextElement();
            // Category replies sort the device into printers or print servers and queue a name
            // lookup; each queued call raises _outstandingCalls and each handled reply lowers it.
            int index = cur.indexOf(".category");
            if (index != -1)
            {
               // sort the device by its category
               String category = ((Element)it.get(cur)).stringValue();
               String deviceId = cur.substring(0, cur.length() - ".category".length());
               if (category.equals("PrintServer"))
               {
                  _printservers.addElement(deviceId);
               }
               else if (category.equals("Printer"))
               {
                  _printers.addElement(deviceId);
               }

               // add get name call
               calls.addElement(deviceId + ".getName");
               _outstandingCalls++;
            }
            else if ((index = cur.indexOf(".connectedDevices")) != -1)
            {
               Element el = (Element)it.get(cur);
               for (ElementIterator itr = el.iterator(); itr.hasNext();)
               {
                  Element pc = itr.next();
                  String name = pc.getChild("name").stringValue();
                  // A connected device gets a category request only if it is not already sorted,
                  // not answered in this same batch and not already queued, so each device is
                  // fetched once.
                  if (!_printservers.contains(name) &&
                      !_printers.contains(name) &&
                      !it.containsKey(name + ".category") &&
                      !calls.contains(name + ".category"))
                  {
                     calls.addElement(name + ".category");
                     _outstandingCalls++;
                  }
               }//for
            }
            else
            {
               // cache the name
               _names.put(cur.substring(0,cur.length() - 8),
                  ((Element)it.get(cur)).stringValue());
            }
            // Every handled key, whatever its kind, settles one outstanding call.
            _outstandingCalls--;
         }//for
   
         // do any additional calls
         if (calls.size() > 0)
         {
            ((DataConduit)_conduit).getData(calls, this);
         }
         else
         {
            // check outstanding calls
            if (_outstandingCalls == 0)
            {
               SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                     // enable the policy list if there are any printers or servers
                     _policyList.setEnabled(_printservers.size() > 0 ||
                                            _printers.size() > 0);
                  }
               });
            }
         }
      }
      else {
            MapElem authorizedDeviceList = (MapElem)it.get("SessionBased.AuthorizedDeviceList");
            if(authorizedDeviceList.hasChild("AuthorizedDeviceList")) {
                _localConduitDeviceList = (Hashtable)authorizedDeviceList.getChild("AuthorizedDeviceList").objectValue();
            }
      }
   }

   /** <code>valueChanged</code> handles list selection change to update the view. */
   public void valueChanged(ListSelectionEvent e) {

     int index = _policyList.getSelectedIndex();

     // disable apply button if necessary
     if(!_hideApplyAndStatus) {

          if (index == -1)
          {
             _applyButton.setEnabled(false);
          }
          else if (((PolicyLabel)_policyList.getModel().getElementAt(index)).isCapable())
          {
             _applyButton.setEnabled(true);
          }
          else
          {
             _applyButton.setEnabled(false);
          }
   
     }

      if (index != -1)
      {
        
         eventOccurred(ApplyDevicePolicies.this,
            new String(((PolicyLabel)_policyList.getSelectedValue()).getType()),
            MVEventListener.EVENT_SELECTION);
         eventOccurred(ApplyDevicePolicies.this,
            new String(((PolicyLabel)_policyList.getSelectedValue()).toString() + "\n(" +
            VisualProxy._labels.getString(((PolicyLabel)_policyList.getSelectedValue()).getType()) +
            ")"),
            MVEventListener.EVENT_COMPLETE);
      }
      else
      {
         eventOccurred(ApplyDevicePolicies.this,
            new String(),
            MVEventListener.EVENT_INCOMPLETE);
      }
   }


   /** <code> event()
    * @param objectId
    * @param evt
    * @param el
    * @see com.dranotia.clientui.EventListener#event(String, String, core.Element) */
   public void event(String objectId, String evt, Element el)
   {
      if (evt.equals("MarkVision.PersonalSettings.ConfirmApplyPolicies"))
      {
         _confirmApplyPolicies = el.booleanValue();
      }
      else if (evt.equals("change"))
      {
         String oldName = new String();
         String newName = new String();
         String policyId;
         String policyType = "";
         String description = "";
         StringElem operation;
         try {
             // A change event is a list of the operation name, the policy id and then the policy
             // record; for "Renamed" the record is the fourth child.
             operation = (StringElem)((ListElem)el).getChild(0);
             policyId = ((StringElem)((ListElem)el).getChild(1)).stringValue();
         } catch (NoSuchElementException nee) {
             // log and discard malformed events
             System.out.println("Invalid change event received and discarded.");
             return;
         }
         if (operation.stringValue().equals("Saved")) {
             String policyName = ((StringElem)((MapElem)((ListElem)el).getChild(2)).
               getChild("policyName")).stringValue();
             policyId = ((StringElem)((MapElem)((ListElem)el).getChild(2)).
               getChild("policyId")).stringValue();
             policyType = ((StringElem)((MapElem)((ListElem)el).getChild(2)).
               getChild("policyType")).stringValue();
             description = ((StringElem)((MapElem)((ListElem)el).getChild(2)).
               getChild("policyDescription")).stringValue();
             // On "Saved", an id already known under a different name means a rename, so the old
             // entry is removed and the new name is added.
             if (_policyIds.containsKey(policyId) &&
                 !((String)_policyIds.get(policyId)).equals(policyName)) {
                 // policy renamed
                 oldName = (String)_policyIds.get(policyId);
             }
             // A saved policy whose name is already listed causes no update, even if its type or
             // description changed.
             if (!_policies.containsKey(policyName)) {
                 // new policy
                 newName = policyName;
             }
         }
         else if (operation.stringValue().equals("Copied")) {
             String policyName = ((StringElem)((MapElem)((ListElem)el).getChild(2)).
               getChild("policyName")).stringValue();
             policyId = ((StringElem)((MapElem)((ListElem)el).getChild(2)).
               getChild("policyId")).stringValue();
             policyType = ((StringElem)((MapElem)((ListElem)el).getChild(2)).
               getChild("policyType")).stringValue();
             description = ((StringElem)((MapElem)((ListElem)el).getChild(2)).
               getChild("policyDescription")).stringValue();
             if (!_policies.containsKey(policyName)) {
                 // new policy
                 newName = policyName;
             }
         }
         else if (operation.stringValue().equals("Renamed")) {
             String policyName = ((StringElem)((MapElem)((ListElem)el).getChild(3)).
               getChild("policyName")).stringValue();
             policyId = ((StringElem)((MapElem)((ListElem)el).getChild(3)).
               getChild("policyId")).stringValue();
             policyType = ((StringElem)((MapElem)((ListElem)el).getChild(3)).
               getChild("policyType")).stringValue();
             description = ((StringElem)((MapElem)((ListElem)el).getChild(3)).
               getChild("policyDescription")).stringValue();
             // policy renamed
             newName = policyName;
             if (_policyIds.containsKey(policyId)) {
                 oldName = (String)_policyIds.get(policyId);
             }
         }
         else if (operation.stringValue().equals("Removed")) {
             String policyName = ((StringElem)((MapElem)((ListElem)el).getChild(2)).
               getChild("policyName")).stringValue();
             policyId = ((StringElem)((MapElem)((ListElem)el).getChild(2)).
               getChild("policyId")).stringValue();
             policyType = ((StringElem)((MapElem)((ListElem)el).getChild(2)).
               getChild("policyType")).stringValue();
             description = ((StringElem)((MapElem)((ListElem)el).getChild(2)).
               getChild("policyDescription")).stringValue();
             // A removal has an effect only when the id is known; newName stays empty, so nothing
             // is added back.
             if (_policyIds.containsKey(policyId)) {
                 oldName = (String)_policyIds.get(policyId);
             }
         }

         // if anything happened
         if (newName.length() > 0 || oldName.length() > 0)
         {
            // if we have a old name
            if (oldName.length() > 0)
            {
               // remove it from our list
               final PolicyLabel pLabel = (PolicyLabel)_policies.get(oldName);
               // The maps are updated on this thread at once, while the list model is changed
               // later on the event dispatch thread.
               _policies.remove(oldName);
               _policyIds.remove(policyId);

               SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                     // The selection listener is detached while the model changes, so removing or
                     // adding an item doesn't fire valueChanged and its status events.
                     _policyList.removeListSelectionListener(ApplyDevicePolicies.this);

                     // remove it from the GUI list model
                     ((SortedListModel)_policyList.getModel()).removeItem(pLabel);

                     _policyList.addListSelectionListener(ApplyDevicePolicies.this);

                     // we removed a policy so reset the label
                     updateCount();
                  }
               });
            }

            // if we've got a new name
            if (newName.length() > 0)
            {
               // create the record
               final PolicyLabel label = new PolicyLabel(newName, policyType,
                           description);
               label.setId(policyId);

               // add it to our set
               _policies.put(newName, label);
               _policyIds.put(policyId, newName);

               SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                     // add it to the GUI list model
                     SortedListModel model = (SortedListModel)_policyList.getModel();                  
                     _policyList.removeListSelectionListener(ApplyDevicePolicies.this);
                     
                     model.addItem(label);
                     
                     // A newly added or renamed policy becomes the selection and is scrolled into
                     // view.
                     _policyList.setSelectedValue(label, true);
                     
                     _policyList.addListSelectionListener(ApplyDevicePolicies.this);

                     // update the count label
                     updateCount();
                  }
               });
            }
         }
      }
   }

   /** <code> getDeviceName() Method to Resolve the oid of the device to it's name
    * @param     old   the oid of the device for which the name is to be returned
    * @return    the String value of the name */
   public String getDeviceName(String old)
   {
      // check the cache
      return (String)_names.get(old);
   }

   /** <code> applyFinished() */
   public void applyFinished()
   {
      // Once a run completes, the button is enabled again for any selected policy, whether or not
      // it is capable.
      _applyButton.setEnabled(_policyList.getSelectedIndex() != -1);
   }

   /** <code> updateCount() set the count label */
   protected void updateCount()
   {
      if (_policyList != null)
      {
         if (_policyList.getModel().getSize() == 0)
         {
            _noPolicyLabel.setText("NoPoliciesOnServer");
         }
         else
         {
            _noPolicyLabel.setTextLiteral("");
         }
         if(!_hideApplyAndStatus) {
                applyFinished();
         }
      }
   }

   /** <code> onApply() run the selected policy against all bound devices */
   protected void onApply()
   {
      int answer = JOptionPane.YES_OPTION;

      // deteremine the selected policy
      PolicyLabel policy = (PolicyLabel)_policyList.getSelectedValue();

      // resolve all the dependant devices

      // packaged for running the policy
      final ListElem deviceOids = new ListElem();

      // go through the list of namde devices
      for (StringTokenizer token = new StringTokenizer(_target, ";"); token.hasMoreTokens();)
      {
         String deviceId = token.nextToken();

         // get the category for the device and add it to the devices
         // for running the policy if the categories match
         try 
         {
            Element el = _conduit.getData(deviceId +".category");
            // Only devices whose category equals the policy type are included; for example a
            // Printer policy with targets "a;b", where b is a PrintServer with one connected
            // printer c, runs on a and c.
            if (policy.getType().equals(el.stringValue()))
            {
               deviceOids.add(deviceId);
            }
         }
         catch( GetDataException gde)
         {
         }

         try
         {
            // get all the dependant printers of a device and if it's the
            // correct category add it.  
            for (ElementIterator dep = _conduit.getData(deviceId +".connectedDevices").iterator();
                 dep.hasNext();)
             {
                Element el = dep.next();
                String oid = el.getChild("name").stringValue();

                // if we don't yet have this device add it to the devices
                // for running the policy if the categories match
                if (!deviceOids.hasChild(oid) &&
                    policy.getType().equals(_conduit.getData(oid +".category").stringValue()))
                {
                   deviceOids.add(oid);
                }
             }//for
          }
          catch (OutputConduitException oce)
          {
          }
       }//for

      // double check
      if (_confirmApplyPolicies)
      {
         // Without confirmation the answer stays YES, so the policy runs at once.
         answer = JOptionPane.showConfirmDialog(this,
                VisualProxy._labels.getString("ApplyToSelectedDevicesNow"),
                VisualProxy._labels.getString("ApplyPolicies"),
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
      }

      if (answer == JOptionPane.YES_OPTION)
      {
         // disable the apply button
         _applyButton.setEnabled(false);

         // fetch the data
         final MapElem data = (MapElem)getRunData();

         // construct the printer section
         MapElem ps = new MapElem();
         ps.addChild("typeName", new StringElem("deviceIdList"));
         ps.addChild("typeData", deviceOids);
         data.addChild("printerSelection", ps);

         // report that the apply started
         eventOccurred(ApplyDevicePolicies.this,
                       (new StringBuffer()).append(VisualProxy._labels.getString("StartedApplyingPolicy"))
                       .append(": ").append(_policyList.getSelectedValue().toString()).toString(),
                       MVEventListener.EVENT_STATUSMESSAGE);

         final ListElem param = (new ListElem()).add("Run")
                                                .add((new ListElem()).add("ApplyPolicy")
                                                                     .add(data));

         // run the policy
         _conduit.post(new Runnable() {
            public void run() {
               try
               {
                  _conduit.callRule("CallService", 
                                    new ListElem().add("DevicePolicy").add("Control")
                                                  .add(param));
               }
               catch(RuleException rex)
               {
                  // This enables the button from the posted task's thread, not the event dispatch
                  // thread.
                  _applyButton.setEnabled(true);
               }
            }
         });
      }
   }

   /* Test the state of the selected device */
   boolean checkTargetAuthorizedState(Object dId) {
        boolean returnValue = false;
        String deviceId = new String();

        String temp = (String) dId;
        if(temp == null || temp.equals("")) {
            return true;
        }
        // The first 22 characters of the oid are dropped before the prefix tests, so an oid
        // shorter than 22 characters throws StringIndexOutOfBoundsException here.
        String tempDId = temp.substring(22);
        Vector devices  = new Vector(1,1);
        devices.addElement("SessionBased.AuthorizedDeviceList");

        // This request is asynchronous; its reply reaches dataUpdate, which fills
        // _localConduitDeviceList, so the lookup below may still see the list from an earlier
        // reply.
        _localConduit.getData(devices, this);

        // skip for non selectable devices
        if(tempDId.startsWith("prtSnmp")) {
            return true;
        }
        else if(tempDId.startsWith("prt")) {
            // get connected devices
            try {
                // For a "prt" device the authorization is read from the last connected device that
                // is a MapElem, not from the device itself; if it has none, deviceId stays empty.
                ElementIterator iter = _conduit.getData(dId + ".connectedDevices").iterator();
                for ( ; iter.hasNext(); ) {
                    Element element = iter.next();
                    if(element instanceof MapElem) {
                        deviceId = ((MapElem)element).getChild("name").stringValue();
                    }
                }
            } catch (Exception e) {

            }
        }
        else {
            deviceId = (String) dId;
        }
        try {
            // Any failure here, including a non-boolean reply, leaves the result false, so the
            // device counts as unauthorized.
            boolean  authorized= ((BooleanElem)_conduit.getData(deviceId + ".getAdapterAuthorizedState")).booleanValue();
            boolean authLocal = _localConduitDeviceList.containsKey(deviceId);

            // A device counts as authorized when the adapter reports it so or when the local
            // session list holds its id.
            if(authorized || authLocal) {
                returnValue = true;
            }
            else {
                returnValue = false;
            }
        } catch (Exception e) {

        }
        return returnValue;
   }

   /** <code> ApplyDevicePolicies() Construct the ApplyDevicePolicies object
    * @param     root   the root ServerConduit
    * @param     params the initialization parameters*/
   public ApplyDevicePolicies(OutputConduit root, Hashtable params)
   {
      super(root);
      
      // calculate the initial settings
      if (params.containsKey("InitialData"))
      {
         _initialData = (Element)params.get("InitialData");
      }

      if (params.containsKey("Target"))
      {
         _devices = (String)params.get("Target");
      }
      
      if (params.containsKey("EnableProxy"))
      {
         _scheduleFlag = true;
      }
      
      setLayout(new BorderLayout());

      if (_devices != null) {
          StringTokenizer t = new StringTokenizer (_devices , ";" );
          while (t.hasMoreElements()) {
              // The loop stops at the first device that fails the check, so _state ends true only
              // if every token passed; an empty token string leaves it false.
              _state = checkTargetAuthorizedState(t.nextToken());
              if (_state == false) {
                  break;
              }
          }
      }
      
      // The full panel is built only when every target device passed the authorization check or
      // the EnableProxy parameter was given; otherwise only the unauthorized-devices label is
      // shown. With no Target parameter _state stays false, so the panel appears only when
      // EnableProxy is set.
      if ((_state) || (_scheduleFlag) ) {

          JPanel panelMain = new JPanel();
          panelMain.setBackground(Color.white);
          panelMain.setLayout(new GridBagLayout());
          panelMain.setBorder(BorderFactory.createCompoundBorder(
                                 BorderFactory.createLineBorder(Color.gray, 2),
                                 BorderFactory.createEmptyBorder(5, 5, 5, 5)));

          GridBagConstraints gbCon = new GridBagConstraints();
          gbCon.insets = new Insets(0,0,5,5);
          gbCon.anchor = GridBagConstraints.NORTHWEST;
          gbCon.gridx = 0;
          gbCon.gridy = 0;
          gbCon.gridwidth = 1;
          gbCon.gridheight = 1;
          gbCon.weightx = 1;
          // When HideApplyAndStatus is true, no apply button or status panel is built, and the
          // list row takes the extra vertical space.
          if ( (params.containsKey("HideApplyAndStatus")) &&
               ((Boolean)params.get("HideApplyAndStatus")).booleanValue() ) {
                _hideApplyAndStatus = true;
                gbCon.weighty = 1;
          }
          else {
                gbCon.weighty = 0;
          }
          
          if (params.containsKey("DisableManagePoliciesLink") &&
            ((Boolean) params.get("DisableManagePoliciesLink")).booleanValue()) {            
              
              _cantLinkToAnotherTask = true;
              
          }

          // construct the policy membership list
          JPanel policyPanel = new JPanel(new BorderLayout());
          JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
          MVPLabel policyLabel = new MVPLabel("DevicePolicies");

          policyPanel.setPreferredSize(new Dimension(300,300));
          policyPanel.setMinimumSize(new Dimension(200,200));
          
          labelPanel.add(policyLabel);
          policyPanel.add(labelPanel, BorderLayout.NORTH);
          _policyList = new MVPList(new SortedListModel(),
                                       "ApplyDevicePoliciesList",
                                       null);
          // disable policy list
          _policyList.setEnabled(false);
          _policyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
          _policyList.addMouseMotionListener(new MouseMotionListener()
            {
               public void mouseDragged(MouseEvent e)
               {
                  mouseMoved(e);
               }

               public void mouseMoved(MouseEvent e)
               {
                  int index = _policyList.locationToIndex(e.getPoint());
                  if (index != -1)
                  {
                     PolicyLabel item = (PolicyLabel)_policyList.getModel().getElementAt(index);
                     _policyList.setToolTipText(item.getDescription());
                  }
                  else
                  {
                     _policyList.setToolTipText(null);
                  }
               }
            });
          _policyList.setCellRenderer(new PolicyCellRenderer(this));

          // add the policy membership badge
          _panelPolicyCount = new JPanel();
          _panelPolicyCount.setLayout(new WrappedFlowLayout(FlowLayout.LEFT, 0, 0));
          _panelPolicyCount.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
          _panelPolicyCount.setBackground(Color.white);
          
          _noPolicyLabel.setTextLiteral("");
          _panelPolicyCount.add(_noPolicyLabel);
          gbCon.gridwidth = 10;
          gbCon.gridx = 2;
          gbCon.gridy = 1;
          gbCon.weighty = 0;
          panelMain.add(_panelPolicyCount, gbCon);
          
          // policy list with a scroll
          policyPanel.add(new JScrollPane(_policyList), 
                          BorderLayout.CENTER);
          gbCon.gridy = 2;
          panelMain.add(policyPanel, gbCon);
          // checks if boolean value is false and displays apply buttons 
          // and panel
          if ( (!params.containsKey("HideApplyAndStatus")) || 
               (_hideApplyAndStatus == false) ) {
              JPanel buttonPanel = new JPanel();
              buttonPanel.setBackground(Color.white);
              buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
              // add apply button
              _applyButton = new MVPButton("ApplyPolicy");
              _applyButton.addActionListener(new ActionListener()
                      {
                         public void actionPerformed(ActionEvent ex)
                         {
                            onApply();
                         }
                      });
              
              // disable the button unless there is something selected
              _applyButton.setEnabled(false);
              _applyButton.getAccessibleContext().setAccessibleName(
                      VisualProxy._labels.getString("Apply") );
              
              // add the apply button
              buttonPanel.add(_applyButton);
              
              gbCon.gridx = 2;
              gbCon.gridy = 3;
              gbCon.weighty = 0;
              panelMain.add(buttonPanel, gbCon);
              
              // construct the ScheduleAndApply panel
              JPanel statusPanel = new JPanel();
              statusPanel.setLayout(new OverlayLayout(statusPanel));
              statusPanel.setBackground(Color.white);
              
              // the collection of elements to look for
              Hashtable results = new Hashtable(0,5f);

              // construct the policy apply status dialog
              _asap = new ApplyPolicyStatusPanel(_conduit,
                                                 this,
                                                 results,
                                                 false);

              // add the progress panel to the table in a scrollpane
              _asap.setPreferredScrollableViewportSize(new Dimension(450,100));
              JScrollPane jsp = new JScrollPane(_asap);
              jsp.setBorder(BorderFactory.createLineBorder(Color.black));
              jsp.setBackground(Color.white);
              // kept at full size when the page is laid out at its minimum (one device fills the view)
              jsp.setMinimumSize(jsp.getPreferredSize());

              // add the policy status
              statusPanel.add(jsp);

              gbCon.gridx =2;
              gbCon.gridy = 4;
              gbCon.weighty =1;
              panelMain.add(statusPanel, gbCon);
          }

          // add the main panel
          add(panelMain);
          

   
          // _target is set only here, so if the panel wasn't built, it stays null and
          // updateCapabilities does nothing.
          if (params.containsKey("Target"))
          {
             _target = (String)params.get("Target");
          }
          else
          {
             _target = "";
          }

          // issue the next set of calls
          Vector calls = new Vector(50);
          for (StringTokenizer token = new StringTokenizer(_target, ";"); token.hasMoreTokens();)
          {
             String deviceId = token.nextToken();
             calls.addElement(deviceId + ".category");
             calls.addElement(deviceId + ".connectedDevices");
             // Each target device issues two requests, category and connected devices, which
             // dataUpdate counts back down.
             _outstandingCalls += 2;
          }
          if (calls.size() > 0)
          {
             ((DataConduit)_conduit).getData(calls, this);
          }
   
          _policyList.addListSelectionListener(this);
          
          // The launcher is static, so the last panel built sets it for every instance.
          _taskLauncher = TaskLaunchManager.getTaskLauncher();

      }//if
      else {// (_state)

          JPanel mainPanel = new JPanel(new GridBagLayout());
          mainPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
          mainPanel.setBackground(Color.white);
          GridBagConstraints gbCon = new GridBagConstraints();
          gbCon.anchor = GridBagConstraints.NORTHWEST;
          gbCon.gridx = 0;
          gbCon.gridy = 0;
          gbCon.weightx = 1;
          gbCon.weighty = 1;

          MVPLabel l = new MVPLabel("Oneormoreunauthorizeddevices");
          mainPanel.add(l, gbCon);
          add(mainPanel, BorderLayout.NORTH);
       
          SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                       revalidate();
                       ApplyDevicePolicies.this.repaint();
                    }
                    });
      }//else
   }
}
