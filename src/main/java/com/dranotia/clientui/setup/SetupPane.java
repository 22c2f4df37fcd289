/*
 * Builds and drives a multi-step setup wizard: one card per step id, each a visual proxy requested
 * from the conduit, with a sequence pane above and a check box below. eventOccurred is the hub.
 * Proxies report dirty, clean, complete and incomplete to it, and it keeps a per-step status
 * vector. After every event it re-sends clean or dirty, the current step's status and a Back/Next
 * mask to its listeners, the sequence pane among them. The constructor builds the UI, and
 * initialize must run afterward to wire events. synchronize saves every step and may start a
 * discovery whose task and device events arrive through event().
 */
package com.dranotia.clientui.setup;

import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.MVPCheckBox;
import com.dranotia.util.SequencePane;
import com.dranotia.util.SequencePaneListener;

import core.Element;
import core.IntegerElem;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.ObjRefElem;
import core.ObjectStoreException;
import core.StringElem;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class SetupPane extends MVPanel
   implements SequencePaneListener,
   EventListener 
{
   /**
    * Icons per device type, keyed by each name under Core "DeviceNode" and loaded from the image
    * path that key maps to.
    */
   static HashMap _deviceTypeIcons = new HashMap(5);
   /**
    * Four fixed tab icons filled by the static block; an IOException on any image ends the block,
    * so icons after it and the device icons stay unset.
    */
   static ImageIcon[] TAB_ICON = new ImageIcon[4];

   /**
    * One settings Hashtable per step, in step order; its index matches the card name, the _proxies
    * entry and the _stepStatus entry of that step, and panelSelection reads its "Step" value.
    */
   Vector _panelVector = new Vector(5, 1);
   SequencePane _sequencePane;
   private CardLayout _cardPane;
   private int _numberOfPanels;
   private int _paneNumber;


   /**
    * Step panels in creation order; initialize, shutDown and synchronize all walk this list.
    */
   Vector _proxies = new Vector( 5, 1 );
   Hashtable _hash;

   /**
    * Step ids from the settings table's "selectedSteps"; buildPanel makes one step per entry.
    */
   Vector _selectedSteps;
   private JPanel _visualPanel;
   private String _activeDiscoveryId = null;

   /**
    * Counters for a running discovery, bumped by newDevice and deviceRemoved events and zeroed
    * when the task reports complete or stopped.
    */
   private int _discoveredCount = 0;
   private int _removedCount = 0;
   private boolean _bClean;
   private boolean _bSynchronizing = false;
   MVPCheckBox _setupDisableCheckBox;
   /**
    * Set from the user's answer to the start-discovery dialog in synchronize and read by its
    * background work.
    */
   private boolean _runDiscovery = false;
   /**
    * Object reference of the global persistent data, fetched on first need in synchronize and then
    * reused; runDiscovery fetches it again each time.
    */
   private String _globalData = null;
   /**
    * Discovery settings: the latest MapElem any step sent as a custom event; discovery only runs
    * when this is non-null.
    */
   private MapElem _map = null;
   /**
    * Set once a step reports completion with "DiscoveryProfileChanged"; together with _discovery
    * it decides whether synchronize asks to start discovery.
    */
   private boolean _profileConfigured = false;
   static final String DISCOVERY_STEPID = "DeviceDiscovery";
   /**
    * Per-step status codes by index: 3 as initialize sets them, 9 once the step reports
    * incomplete, 10 once it reports complete. Only 9 holds the wizard back from completion.
    */
   Vector _stepStatus = new Vector(5, 2);
   /**
    * True when the selected steps include DISCOVERY_STEPID.
    */
   private boolean _discovery = false;
   private int _discoveryIndex = -1;
   /**
    * Recomputed on each complete event and cleared on each incomplete one; decides whether the
    * current step and the mask go out as complete.
    */
   private boolean _bComplete;

   static {
      // Runs once when the class loads, reading image paths from the Core table in VisualProxy.
      try {
         TAB_ICON[0] = new ImageIcon(ImageLoader.getImage("/graphics/tasks/WC.gif"));
         TAB_ICON[1] = new ImageIcon(ImageLoader.getImage("/graphics/printers.gif"));
         TAB_ICON[2] = new ImageIcon(ImageLoader.getImage("/graphics/tasks/JT.gif"));
         TAB_ICON[3] = new ImageIcon(ImageLoader.getImage("/graphics/tasks/SL.gif"));
         Enumeration keys = VisualProxy._core.getKeys("DeviceNode");
         while (keys.hasMoreElements()) {
            String iconName = (String)keys.nextElement();
            _deviceTypeIcons.put(
               iconName,
               new ImageIcon(
                  ImageLoader.getImage(
                     VisualProxy._core.getValue("DeviceNode." + iconName))));
         }
      } catch (IOException ex) {
         System.err.println(
            "Error loading DiscoveryPane icon: " + ex.getMessage());
      }
   }

   /**
    * Receives the conduit observer callbacks that runDiscovery registers: taskStatus from the
    * discovery service, deviceRemoved and newDevice from the device factory. Any name other than
    * the first two is handled as newDevice, whose argument is read as an object reference string.
    */
   @Override
   public void event(
         final String objName,
         final String eventName,
         Element arg) {
      if (eventName.equals("taskStatus")) {
         try {
            // The argument holds the status in child 0 and the task id in child 1; only complete
            // and stopped end the discovery, other statuses change nothing.
            final String status = arg.getChild(0).stringValue();
            if (status.equals("complete") || status.equals("stopped")) {
               String taskId = arg.getChild(1).stringValue();
               setEnabled(true);

               // The messages and observer removal run as posted conduit work. The detail message
               // formats _discoveredCount before the counters are zeroed, so after 12 new devices
               // it reports 12.
               _conduit.post(new Runnable() {
                  @Override
                  public void run() {

                     _bSynchronizing = false;
                     eventOccurred(this, new String(), MVEventListener.EVENT_CLEAN);
                     RemoveObserverAdapter adapter =
                        new RemoveObserverAdapter();
                     eventOccurred(
                        this,
                        VisualProxy._labels.getString("DiscoveryFinished"),
                        MVEventListener.EVENT_STATUSMESSAGE);
                     eventOccurred(
                        this,
                        MessageFormat.format(
                           VisualProxy._labels.getString(
                              "DiscoveredXNewDevices"),
                           String.valueOf(
                              _discoveredCount)),
                        MVEventListener.EVENT_DETAILMESSAGE);
                     
                     eventOccurred(
                        this,
                        new String(),
                        MVEventListener.EVENT_NOTBUSY);
                     
                     eventOccurred(
                        this,
                        new String("DiscoveryProfilePanel:discoveryComplete"),
                        MVEventListener.EVENT_CUSTOM);
                     // Zeroing here lets the next discovery count from scratch.
                     _activeDiscoveryId = null;
                     _discoveredCount = 0;
                     _removedCount = 0;
                     // All three observers added by runDiscovery are removed, so no counts or
                     // messages arrive until the next run; objName is the source of taskStatus.
                     _conduit.removeObserver(
                        objName,
                        "taskStatus",
                        SetupPane.this,
                        adapter);
                     _conduit.removeObserver(
                        "deviceFactory",
                        "deviceRemoved",
                        SetupPane.this,
                        adapter);
                     _conduit.removeObserver(
                        "deviceFactory",
                        "newDevice",
                        SetupPane.this,
                        adapter);
                  }
               });
            }
         } catch (ObjectStoreException ose) {
         }
      } else
         if (eventName.equals("deviceRemoved")) {
            _removedCount++;
         } else {
            // event = newDevice
            _discoveredCount++;
            // The device lookup is a conduit call, so it runs as posted work rather than inside
            // this callback.
            _conduit.post(new Runnable() {
               @Override
               public void run() {	  
                  // If the lookup fails, the detail message still goes out with whatever part was
                  // built, possibly empty.
                  String infoString = "";
                  try {
                     // Resolves the object reference in the argument to the device's map and
                     // reports its guid and display name, separated by a space.
                     MapElem device =
                        (MapElem) ((ObjRefElem) _conduit.callRule(
                           "Getobjref",
                           new ListElem().add(arg.stringValue()))).getValue();
                     infoString += ((StringElem)
                        device.getChild("guid")).stringValue();
                     infoString += " " + ((StringElem)
                        device.getChild("displayName")).stringValue();
                  } catch (OutputConduitException oce) {}
                  eventOccurred(
                     this,
                     infoString,
                     MVEventListener.EVENT_DETAILMESSAGE);
               }
            });
         }
   }

   /**
    * Every call, whatever its type, ends by re-sending clean or dirty, the current step's complete
    * or incomplete status and the navigation mask. Events it did not handle are then passed on to
    * the superclass with their original source.
    */
   @Override
   public boolean eventOccurred(Object source, Object actionObject, int type) {
      boolean handled = false;
      // The index is read before any selection change; Next and Previous move this local first,
      // but for a numeric selection the status and mask below still use the step selected before.
      int index = _sequencePane.getSelectedIndex();

      if (type == MVEventListener.EVENT_SELECTION) {
         boolean isIndex = true;
         if (actionObject.equals("Next")) {
            index++;
            _sequencePane.setSelectedIndex(index);
         } else if (actionObject.equals("Previous")) {
            index--;
            _sequencePane.setSelectedIndex(index);
         } else {
            // A string that parses as an integer selects that step. Any other string, such as the
            // step id panelSelection sends, leaves isIndex false and is passed to the superclass,
            // where the proxies are registered for selection events. A step id made only of digits
            // would be taken as an index.
            try {
               Integer selectedIndex = new Integer((String) actionObject);
               _sequencePane.setSelectedIndex(
                  selectedIndex);
            } catch (NumberFormatException nfe) {
               isIndex = false;
            }
         }

         if (isIndex) {
            // panelSelection runs later on the Swing event thread and reads the index back from
            // the sequence pane.
            final Runnable r =
               new Runnable() {
                  @Override
                  public void run() {
                     panelSelection();
                  }
               };
            SwingUtilities.invokeLater(r);
            handled = true;
         }
      } else if (type != MVEventListener.EVENT_CLEAN && type != MVEventListener.EVENT_DIRTY && type != MVEventListener.EVENT_COMPLETE && type != MVEventListener.EVENT_INCOMPLETE) {
         if (type == MVEventListener.EVENT_CUSTOM) {
            // A MapElem payload becomes the discovery settings; custom events with other payloads,
            // such as the discoveryComplete string, are consumed without effect.
            if (actionObject instanceof MapElem) {
               _map = (MapElem) actionObject;
            }
            handled = true;
         }
      } else {
         switch (type) {
            case MVEventListener.EVENT_DIRTY:
               _bClean = false;
               break;

            case MVEventListener.EVENT_CLEAN:
               _bClean = true;
               break;

            case MVEventListener.EVENT_INCOMPLETE:
               {
                  _bComplete = false;
                  // Marks the step currently selected in the sequence pane, which need not be the
                  // step that sent the event.
                  _stepStatus.setElementAt(new Integer(9), index);
               }
               break;

            case MVEventListener.EVENT_COMPLETE:
               {
                  if (actionObject instanceof String) {
                     String val = (String) actionObject;
                     if (val.equals("DiscoveryProfileChanged")) {
                        _profileConfigured = true;
                     }
                  }
                  // Example: statuses [10, 9, 3] keep _bComplete false; when step 1 reports
                  // complete they become [10, 10, 3] and the pass below sets it true, since 3
                  // never blocks.
                  _stepStatus.setElementAt(new Integer(10), index);
                  // the wizard is complete only when no step is still marked 9
                  _bComplete = true;
                  Enumeration e = _stepStatus.elements();
                  while(e.hasMoreElements()) {
                     Integer status = (Integer) e.nextElement();
                     if (_bComplete && (status.intValue() == 9)) {
                        _bComplete = false;
                     }
                  }
               }
               break;

            default:
               break;
         }
         handled = true;
      }

      // Clean or dirty is sent on every event, not only when it changes.
      if(_bClean) {
         super.eventOccurred(
               this,
               new String(),
               MVEventListener.EVENT_CLEAN);
      } else {
         super.eventOccurred(
               this,
               new String(),
               MVEventListener.EVENT_DIRTY);
      }

      // Determine the correct navigation button configuration
      // based on the current scroll sequence index
      String mask;
      // With 4 panels, index 0 gives "Next", 1 and 2 give "BackNext" and 3 gives "Back"; a single
      // panel gives an empty mask.
      if(index == 0) {
         if(_numberOfPanels == 1) {
            mask = new String("");
         } else {
            mask = new String("Next");
         }
      } else if(index == (_numberOfPanels - 1)) {
         mask = new String("Back");
      } else {
         mask = new String("BackNext");
      }
      
      // Update the visual controls based on the task status
      if(_bComplete) {
         // When no step is marked 9, both the step index and the mask go out as complete.
         super.eventOccurred(
               this,
               new String(new Integer(index).toString()),
               MVEventListener.EVENT_COMPLETE);
         super.eventOccurred(
               this,
               mask,
               MVEventListener.EVENT_COMPLETE);
      } else {
         // The step's own status decides its event, while the mask always goes out as incomplete.
         // The index must lie within _stepStatus, which initialize fills, so status events must
         // wait until initialize has run.
         Integer stepStat = (Integer) _stepStatus.elementAt(index);
         int stepStatus = stepStat.intValue();
         if(stepStatus == 9) {
            super.eventOccurred(
                  this,
                  new String(new Integer(index).toString()),
                  MVEventListener.EVENT_INCOMPLETE);
         } else {
            super.eventOccurred(
                  this,
                  new String(new Integer(index).toString()),
                  MVEventListener.EVENT_COMPLETE);
         }
         super.eventOccurred(
               this,
               mask,
               MVEventListener.EVENT_INCOMPLETE);
      }

      // Unhandled events are forwarded only after the broadcasts above.
      if (!handled) {
         return super.eventOccurred(source, actionObject, type);
      }
      return true;
   }

   /** 
    * Get the title of this pane.
    * @return this pane's title
    */
   @Override
   public String getTitle() {
      return VisualProxy._labels.getString("MarkVisionSetup");
   }

   /**
    * Registers for the events of the step panels and the sequence pane
    * and selects the first step.
    */
   @Override
   public void initialize() {
      // listen for configuration changes on the visual proxies
      Iterator i = _proxies.iterator();
      // Each proxy gets a status entry of 3, so _stepStatus holds one entry per step in the same
      // order as _proxies.
      int index = 0;
      while (i.hasNext()) {
         VisualProxy proxy = (VisualProxy) i.next();
         // Event types 4 through 8 are registered by number alongside the named types.
         for (int eventType = 4; eventType <= 8; eventType++) {
            proxy.registerForEvent(eventType, this);
         }
         proxy.registerForEvent(MVEventListener.EVENT_BUSY, this);
         proxy.registerForEvent(MVEventListener.EVENT_NOTBUSY, this);
         proxy.registerForEvent(MVEventListener.EVENT_DIRTY, this);
         proxy.registerForEvent(MVEventListener.EVENT_CLEAN, this);
         proxy.registerForEvent(MVEventListener.EVENT_COMPLETE, this);
         proxy.registerForEvent(MVEventListener.EVENT_INCOMPLETE, this);
         proxy.registerForEvent(MVEventListener.EVENT_CUSTOM, this);

         // The reverse direction: each proxy listens for this pane's selection events, which carry
         // the step id panelSelection sends.
         registerForEvent(MVEventListener.EVENT_SELECTION, proxy);
         Integer control = new Integer(index);
         _stepStatus.addElement(new Integer(3));
         index++;
      }
      // The sequence pane receives the complete and incomplete events that carry step indexes and
      // the navigation mask.
      registerForEvent(MVEventListener.EVENT_COMPLETE, _sequencePane);
      registerForEvent(MVEventListener.EVENT_INCOMPLETE, _sequencePane);

      SwingUtilities.invokeLater(new Runnable() {
         @Override
         public void run() {
            // Posted after the calls above so the sequence pane and proxies are registered before
            // the first status and selection events fire; the type-10 pass with nothing marked 9
            // sets _bComplete to true. The wizard starts clean here: the type-2 events the steps
            // send while loading their data, posted before this, are not the user's changes.
            _bClean = true;
            eventOccurred(this, new String(),
                  MVEventListener.EVENT_COMPLETE);
            eventOccurred(this, new String("0"), MVEventListener.EVENT_SELECTION);
         }
      });
   }

   /**
    * Ignored; button state follows the mask events that eventOccurred sends.
    */
   @Override
   public void setButtonState(boolean b) {
   }

   /**
    * Goes through the numeric selection path: 2 selects the third step and schedules
    * panelSelection.
    */
   public void setButtonIndex(int i) {
      eventOccurred(this, new Integer(i).toString(), MVEventListener.EVENT_SELECTION);
   }

   /** 
    * Notification that this pane will no longer be used.
    */
   @Override
   public void shutDown() {
      // Undoes initialize's registrations pair by pair, then shuts each proxy down before the
      // superclass.
      _sequencePane.removeSequencePaneListener(this);
      for( Iterator iter = _proxies.iterator(); iter.hasNext(); ) {
         VisualProxy proxy = (VisualProxy) iter.next();
         for (int eventType = 4; eventType <= 8; eventType++) {
            proxy.unregisterForEvent(eventType, this);
         }
         proxy.unregisterForEvent(MVEventListener.EVENT_BUSY, this);
         proxy.unregisterForEvent(MVEventListener.EVENT_NOTBUSY, this);
         proxy.unregisterForEvent(MVEventListener.EVENT_DIRTY, this);
         proxy.unregisterForEvent(MVEventListener.EVENT_CLEAN, this);
         proxy.unregisterForEvent(MVEventListener.EVENT_COMPLETE, this);
         proxy.unregisterForEvent(MVEventListener.EVENT_INCOMPLETE, this);
         proxy.unregisterForEvent(MVEventListener.EVENT_CUSTOM, this);
         unregisterForEvent(MVEventListener.EVENT_SELECTION, proxy);
         
         proxy.shutDown();
      }
      unregisterForEvent(MVEventListener.EVENT_COMPLETE, _sequencePane);
      unregisterForEvent(MVEventListener.EVENT_INCOMPLETE, _sequencePane);
      super.shutDown();
   }

   /**
    * Synchronizes all step panels, runs the discovery if the user asked
    * for it and saves the state of the setup disable check box.
    */
   public void synchronize( final SynchronizationListener listener ) {
      // The question is asked only when a discovery step was selected and a step reported the
      // profile as changed; otherwise _runDiscovery keeps its earlier value, false unless an
      // earlier call set it.
      if ( _discovery && _profileConfigured ) {
         String message = "  " + 
            VisualProxy._labels.getString("Setup.StartDiscovery");
         int result = JOptionPane.showConfirmDialog(
            this,
            message,
            getTitle(),
            JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE);
         // JOptionPane's OK_OPTION and YES_OPTION share the value 0, so answering Yes sets the
         // flag.
         _runDiscovery = (result == JOptionPane.OK_OPTION);
      }
      
      Runnable r =
         new Runnable() {
            @Override
            public void run() {
               try {

                  // Proxies synchronize in list order with the same listener; an exception from
                  // any of them skips the rest, including discovery and the check box save, and
                  // reports failure.
                  Enumeration e = _proxies.elements();
                  while(e.hasMoreElements()) {
                     ((VisualProxy) e.nextElement()).
                        synchronize( listener );
                  }
                  if ( listener != null )
                  {
                     // Success is reported once all proxies return, before discovery starts and
                     // before the check box state is saved.
                     listener.synchronizationSucceeded( SetupPane.this );
                  }
                  
                  if(_runDiscovery) {
                     // Without a MapElem from a step, discovery is skipped even when the user
                     // agreed.
                     if(_map != null) {
                        runDiscovery();
                     }
                  }

                  // A failure saving the check box is only logged and does not turn success into
                  // failure.
                  try {
                     if(_globalData == null) {
                        _globalData = _conduit.callRule("GetPersistentData",
                              new ListElem().add("global")).stringValue();
                     }
                     _conduit.callMethod(_globalData, "putData",
                        new ListElem().add("MarkVision")
                           .add("DisableSetupDialog").add(
                              _setupDisableCheckBox.isSelected()));
                  } catch(OutputConduitException oce) {
                     System.err.println(
                        "Fail to save the status of Setup Wizard disabling status: " +
                           oce);
                     oce.printStackTrace();
                  }
               } catch (Exception ex) {
                  if ( listener != null ) {
                     listener.synchronizationFailed( SetupPane.this );
                  }
                  ex.printStackTrace();
               }
            }
         };
      // A thread of its own: the step panels post their own work and wait for it (AccountSetupPanel).
      _conduit.post(_conduit.getFreeThread(), r);
      // Marks the wizard clean right after posting, without waiting for the background work; this
      // also re-sends status and mask through eventOccurred.
      eventOccurred(this, new String(), MVEventListener.EVENT_CLEAN);
   }

   /**
    * Called once by the constructor; _hash and _selectedSteps must already be set, since every
    * card, settings table and the check box come from them.
    */
   protected void buildPanel() {
   
      setLayout(new BorderLayout(0, 0));
      Dimension screenSize =
         Toolkit.getDefaultToolkit()
            .getScreenSize();
      // The wizard takes at most 90% of the screen; hSize is the width and wSize the height. On a
      // 1280x720 screen maxHeight is 648, not above 620 + 70, so the height drops to 578 and
      // notEnoughHeight is set; on an 800-wide screen the width drops to 720 - 20 = 700.
      int maxWidth = (int)(screenSize.width * 0.9);
      int maxHeight = (int)(screenSize.height * 0.9);
      int hSize = 800;
      int wSize = 620;
      int buffer = 100;
      int widthPadding = 20;
      int padding = 70;
      final Color darkGrey = new Color (224,224,224);
      boolean notEnoughWidth = false, notEnoughHeight = false;

      if (maxWidth <= (hSize + widthPadding)) {
         hSize = maxWidth - widthPadding;
         notEnoughWidth = true;
      }
      if (maxHeight <= (wSize + padding)) {
         wSize = maxHeight - padding;
         notEnoughHeight = true;
      }
      // The sequence pane gets a fixed band 100 high across the panel width.
      Dimension seqDim =
         new Dimension(hSize, buffer);
      Dimension panelDim = new Dimension(hSize, wSize);
      _numberOfPanels = _selectedSteps.size();
	  _paneNumber = 0;

      JPanel contentPanel = new JPanel();
      _cardPane = new CardLayout(10, 10);
      _visualPanel = new JPanel(_cardPane);
      Enumeration e = _selectedSteps.elements();
      int panelCount = 0;
      Font labelFont = new JLabel(" ").getFont();
      Font bigFont =
         new Font(labelFont.getName(), java.awt.Font.PLAIN, 13);
      Font smallFont =
         new Font(labelFont.getName(), java.awt.Font.PLAIN, 11);
      Font font = (Font) _hash.get("font");
      Integer fontSize = new Integer(12);
      while (e.hasMoreElements()) {
         String step = (String) e.nextElement();
         if (step.equals(DISCOVERY_STEPID)) {
            _discovery = true;
         }
         // The caption is the "Step" label formatted with the 1-based number, "3" for the third
         // step, plus a trailing space.
         String caption = MessageFormat.format(
               VisualProxy._labels.getString(
                  "Step"),
               new Integer(panelCount + 1).toString());
         caption += " ";
         Vector labels = new Vector(1, 2);
         final String panelName = "SetupWizard.Panels." + step;
         // The step's label texts are the values of every key under
         // "SetupWizard.Panels.<step>.labels", in key enumeration order.
         Enumeration keys = VisualProxy._core.getKeys(panelName + ".labels");
         while(keys.hasMoreElements()) {
            final String s = (String) keys.nextElement();
            labels.add(
               VisualProxy._core.getValue(panelName +
                  ".labels." + s));
         }
         // This table is both the sequence pane's entry for the step and the parameters handed to
         // the step's proxy.
         Hashtable element = new Hashtable();
         element.put("Step", step);
         element.put("Label", labels);
         element.put("Index", new Integer(panelCount));
         element.put("stepText", caption);
         element.put("bigFont", bigFont);
         element.put("smallFont", smallFont);
         element.put("font", font);
         element.put("FontSize", fontSize);
         element.put("notEnoughWidth",
            new Boolean(notEnoughWidth));
         element.put("notEnoughHeight",
            new Boolean(notEnoughHeight));
         element.put("descriptionColor",
            new Color(222, 231, 255));
         _panelVector.add(element);
         // The proxy class name comes from the step id: "DeviceDiscovery" requests
         // "clientui.setup.DeviceDiscoveryPanel". The result is cast to JComponent and added as a
         // card named by its index.
         VisualProxy panel =
            _conduit.requestVisualProxy("clientui.setup." + step + "Panel",
               element);
         _visualPanel.add(
            (JComponent)(panel),
            (new Integer(panelCount)).toString());
         _proxies.add( panel );

         _discoveryIndex = panelCount;
         panelCount++;
      }

      // Built after the loop so it receives the full per-step list and count.
      _sequencePane = new SequencePane(_conduit, _numberOfPanels, _panelVector);
      _sequencePane.addSequencePaneListener(this);
      _sequencePane.setPreferredSize(seqDim);
      _sequencePane.setMinimumSize(seqDim);
      _sequencePane.setMaximumSize(seqDim);
      GridBagLayout gbl = new GridBagLayout();
      GridBagConstraints con = new GridBagConstraints();
      contentPanel.setLayout(gbl);
      con.anchor = GridBagConstraints.NORTHWEST;
      con.gridx = 0;
      con.gridy = 0;
      con.fill = GridBagConstraints.HORIZONTAL;

      contentPanel.add(_sequencePane, con);
      
      // Zero insets leave spacing to the card layout's 10-pixel gaps, and the 5-pixel grey bars
      // are painted inside that margin.
      _visualPanel.setBorder(new Border(){

         @Override
         public Insets getBorderInsets(Component arg0) {
            return new Insets(0, 0, 0, 0);
         }

         @Override
         public boolean isBorderOpaque() {
            return true;
         }

         @Override
         public void paintBorder(Component arg0, 
               Graphics g, 
               int 
               x, 
               int y, 
               int w, 
               int h) {
            g.setColor(darkGrey);
            g.fillRect(x + 5,y + 5,w - 10, 5);	// top
            g.fillRect(w - 5, y + 5, 5,h - 10);	// right
            g.fillRect(x + 5, h - 10,w - 10, 5);	// bottom	
            g.fillRect(x + 5, y + 5, 5,h - 10);	// left
         }
      });

      // _paneNumber was just set to 0, so the first card is shown.
      if (_paneNumber == 0) {
         _cardPane.show(_visualPanel, "0");
      }
      con.gridy++;
      con.weighty = 1.0;
      con.fill = GridBagConstraints.BOTH;
      contentPanel.add(_visualPanel, con);
      add(contentPanel, BorderLayout.CENTER);
      // The check box comes from the settings table; synchronize saves its selected state.
      _setupDisableCheckBox = (MVPCheckBox)_hash.get("setupDisable");
      JPanel checkBoxPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 30, 0));
      checkBoxPanel.add(_setupDisableCheckBox);
      add(checkBoxPanel, BorderLayout.SOUTH);

      setMinimumSize(panelDim);
      setPreferredSize(panelDim);
   }

   /**
    * Shows the card for the sequence pane's current index, then sends that step's id as a
    * selection event. Since the id is not a number, eventOccurred forwards it instead of selecting
    * again.
    */
   void panelSelection() {

      int selectedIndex = _sequencePane.getSelectedIndex();
      _cardPane.show(_visualPanel, (new Integer(selectedIndex)).toString());
      Hashtable selection = (Hashtable)_panelVector.elementAt(selectedIndex);
      String err = "";
      eventOccurred(
         this,
         (String)selection.get("Step"),
         MVEventListener.EVENT_SELECTION);
   }
      
   /**
    * Constructor.
    * @param conduit the interface that talks to the core.
    */
   public SetupPane(OutputConduit conduit) {
      // Uses defaultSettings, so every step configured in Core appears.
      this(conduit, defaultSettings());
   }

   /**
    * The wizard as its task opens it: every step of Core "SetupWizard.Panels" in that order, the
    * label font and the check box whose state is saved as "DisableSetupDialog".
    */
   static Hashtable defaultSettings() {
      Hashtable hash = new Hashtable();
      Vector steps = new Vector();
      for (Enumeration e = VisualProxy._core.getKeys("SetupWizard.Panels"); e.hasMoreElements(); )
         steps.add(e.nextElement());
      hash.put("selectedSteps", steps);
      hash.put("font", new JLabel().getFont());
      hash.put("setupDisable", new MVPCheckBox("Setup.DisableSetupDialog"));
      return hash;
   }

   /**
    * Builds the whole UI at once; event wiring is left to initialize.
    */
   public SetupPane( OutputConduit conduit, Hashtable hash ) {
      super( conduit );
      _hash = hash;
      // The hash holds "selectedSteps", "font" and "setupDisable".
      _selectedSteps = (Vector)_hash.get("selectedSteps");
      buildPanel();
   }

   /**
    * Saves the discovery settings and starts a discovery task with them.
    */
   private void runDiscovery() {
      // Runs on the background thread after the proxies have synchronized. A failure saving the
      // settings is reported as an error message, but the discovery is still started.
      try {
         _globalData = _conduit.callRule("GetPersistentData",
            new ListElem().add("global")).stringValue();
         
         _conduit.callMethod(_globalData, "putData",
               new ListElem().add("MarkVision").add(
                  "AddDevicesSettings").add(_map));
         
      } catch (OutputConduitException oce) {
         eventOccurred(
            this,
            VisualProxy._labels.getString(
               "ErrorApplyingDiscoveryChanges"),
            MVEventListener.EVENT_ERRORMESSAGE);
      }

      try {
         MapElem mapElem;

         //REQUEST GUID
         StringElem generatedGUID =
            (StringElem) _conduit.callRule(
               "CallService",
               new ListElem().add("Discovery").add(
                  "GetUniqueId").add(
                  new ListElem().add("MDID")));
         // The id from the discovery service becomes the run request's "taskId".
         mapElem = new MapElem();
         mapElem.addChild("taskId", generatedGUID);
         
         // An empty settings map starts a run with only the task id; otherwise it is a profile
         // run, which needs a profile id.
         if ( _map.getNumChildren() != 0 )
         {
            mapElem.addChild("type", new StringElem("profile"));
            String tempProfileId = null;

            //See if the map already contains a profileId.
            try {
               tempProfileId = 
                  ((StringElem) _map.getChild("id")).stringValue();
            } catch (NoSuchElementException nsex) {
            }
            
            //If a profileId is found use it. If not, use the stored setup profile id.
            if (tempProfileId == null) {
               // Falls back to the integer profile id stored under MarkVision
               // SetupDiscoveryProfileId in the global persistent data.
               String rgd = _conduit.callRule("GetPersistentData",
                     new ListElem().add("global")).stringValue();
               tempProfileId =
                  ((IntegerElem) _conduit.callMethod(rgd, "getData",
                     new ListElem().add("MarkVision").add(
                        "SetupDiscoveryProfileId"))).stringValue();
            }
            
            mapElem.addChild(
               "profileId",
               new StringElem(tempProfileId));
         }
         
         generatedGUID.stringValue();
         // Observers are added before the run request, so no status or device event is missed;
         // event() removes them when the task completes or stops.
         _conduit.addObserver(
            "discoveryService",
            "taskStatus",
            this);
         _conduit.addObserver(
            "deviceFactory",
            "deviceRemoved",
            this);
         _conduit.addObserver(
            "deviceFactory",
            "newDevice",
            this);
         // Busy lasts until event() sends not-busy when the task ends, or until the catch below
         // sends it on failure.
         eventOccurred(
            this,
            new String(),
            MVEventListener.EVENT_BUSY);
         eventOccurred(
            this,
            VisualProxy._labels.getString("StartingDiscovery"),
            MVEventListener.EVENT_STATUSMESSAGE);
         
         _conduit.callRule(
            "CallService",
            new ListElem().add("Discovery").add("Control").add(
               new ListElem().add("run").add(mapElem)));
      } catch (OutputConduitException ex) {
         eventOccurred(
            this,
            new String(),
            MVEventListener.EVENT_NOTBUSY);
         eventOccurred(
            this,
            VisualProxy._labels.getString("DiscoveryFailed"),
            MVEventListener.EVENT_ERRORMESSAGE);
      }
   }
}
