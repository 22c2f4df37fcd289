/*
 * Builds a Swing panel that checks a set of target devices against a device policy chosen from a
 * combo box and lists each device's result. The constructor asks the data conduit for each
 * target's category and connected devices, and dataUpdate follows up with name lookups, fills the
 * printer and print-server tables, and enables the combo box once its outstanding-call counter
 * reaches zero. initialize loads the policy list and subscribes to the service's change,
 * taskStatus and progress events. Check sends a CheckConformance request, progress events become
 * rows in ResultsArea, and its Details item opens PolicyCompareDialog to show policy and device
 * settings in two linked trees.
 */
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
import com.dranotia.clientui.device.settings.ControlFactory;
import com.dranotia.clientui.schedule.ScheduledService;
import com.dranotia.markvision.taskprovision.TaskLaunchManager;
import com.dranotia.markvision.taskprovision.TaskLauncher;
import com.dranotia.util.AccessibilityHelper;
import com.dranotia.util.InnerScrollPane;
import com.dranotia.util.MVPButton;
import com.dranotia.util.MVPComboBox;
import com.dranotia.util.MVPDialog;
import com.dranotia.util.MVPLabel;
import com.dranotia.util.MVPLinkLabel;
import com.dranotia.util.MVPList;
import com.dranotia.util.PopupMenuManager;
import com.dranotia.util.PopupMenuProvider;
import com.dranotia.util.PrivilegeHelper;
import com.dranotia.util.SortedComboBoxModel;
import com.dranotia.util.SortedListModel;
import com.dranotia.util.WrappedFlowLayout;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.NotSupportedException;
import core.NullElem;
import core.StringElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

/**
 * "Check Policy Conformance" panel. Checks the target devices against a
 * selected device policy and lists the results.
 *
 * @see VisualProxy#eventOccurred
 */
public class CheckPolicyConformance
            extends MVPanel
            implements
                DataListener,
                EventListener,
                ScheduledService,
                ActionListener,
                PopupMenuProvider
{
  /**
   * Service object id used when registering and removing the observers; initialize passes the same
   * text as a literal for the change observer.
   */
  static final String DEVICE_POLICY_SERVICE = "devicePolicyService";

   /**
    * Shared by all instances: each constructor overwrites it with
    * TaskLaunchManager.getTaskLauncher(), and the Manage Device Policies link launches its task
    * through it.
    */
   static TaskLauncher _taskLauncher;

   static final int MAX_LINES = 2000;   // the max number of lines to show at a time before cleanup
   static final int REMOVE_RANGE = 20;  // the number of lines to remove when the max range is exceeded
   /**
    * One key serves both as the PopupMenuManager provider key and as the object and context ids of
    * the ResultsArea, so right-clicks on the results list reach getPopupMenu here.
    */
   static final String POPUP_MENU_PROVIDER_KEY = "conformanceMessagePanel";

  /**
   * All persistent data for this object.
   */
  String _persistentData;
  /**
   * Semicolon-separated list of target device keys from the Target launch value, or the empty
   * string; the constructor, onCheck and updateCapabilities each split it with StringTokenizer,
   * which yields no empty tokens.
   */
  String _target;

  /**
   * Used for caclulating the proper device and server for conformance data
   */
  Hashtable __printerIDs = new Hashtable( 100 );
  /**
   * Maps a print server's display name, read from its getName reply, to its device key;
   * __printerIDs does the same for every other device. PolicyCompareDialog uses these tables to
   * turn a result row's device name back into a key.
   */
  Hashtable _printServerIDs = new Hashtable( 100 );
  /**
   * Count of data keys requested but not yet processed by dataUpdate; each requested key adds one
   * and each key in a reply subtracts one, so zero means discovery of categories, connected
   * devices and names has finished.
   */
  int _outstandingCalls;

  /**
   * The list of device policies available (both by Label and by ID number)
   */

  Hashtable _policies = new Hashtable(5, 5.f);
  /**
   * Reverse index of _policies, mapping policy id to policy name. The change event handler uses it
   * to find the old name when a policy is saved under a new name, renamed or removed.
   */
  Hashtable _policyIds = new Hashtable(5, .75f);
  Vector _checkIds = new Vector(10);

  /**
   * Holds the no-policies label and, when the user has the privilege, the link to the Manage
   * Device Policies task.
   */
  JPanel _panelPolicyCount;
  MVPLabel _noPolicyLabel = new MVPLabel();

  /**
   * The combo box to select a policy
   */
  MVPComboBox _policyList;

  /**
   * Device keys whose category reply was PrintServer or Printer; dataUpdate uses them to skip
   * connected devices already seen and to decide whether the combo box can be enabled.
   */
  Vector _printservers = new Vector(50);
  Vector _printers = new Vector(50);

  /**
   * The "Check" button
   */
  MVPButton _checkButton;

  /**
   * The initial data to use for the DialogPanel
   */
  Element _initialData;


  /**
   * Set from the DisableManagePoliciesLink launch value; when true, initialize does not add the
   * Manage Device Policies link.
   */
  boolean _cantLinkToAnotherTask;

  /**
   * The user can hide the Check button and status area
   */
  boolean _hideCheckAndStatus = false;

  /**
   * This holds all of the results of the Check Conformance operations
   * for each type of policy
   */
  ResultsArea _resultsArea;

  /**
   * The view that presents all the output info from the check operations.
   */

   static class ResultsArea extends MVPList {

      /*
      * This inner class is used inplace of a Vector.  It ensures that all indexes
      * match the order of component in the MVPList with those of the Storage Vector
      */

      public static class IDVector extends Vector {
         private final ResultsArea _resultsArea;

         /**
          * Vector.removeRange is protected, so this public wrapper lets addMessage drop the oldest
          * n entries from the front.
          */
         public void removeFirstNElements(int n) {
            removeRange(0, n);
         }
         
         public IDVector(ResultsArea resultsArea) {
            _resultsArea = resultsArea;
         }

      }


      /**
       * Parallel stores: entry i of each vector describes list row i, namely its policy id, device
       * name and the two report maps behind that row. addMessage and clearAll change all four
       * together with the list model so the indexes stay aligned.
       */
      IDVector _policyIds;
      IDVector _deviceNames;
      IDVector _mismatchedValuesVector;
      IDVector _settingsNotFoundVector;
      private final CheckPolicyConformance _conformance;

      /*
      * Add the specified message to the ResultsArea
      */

      public void addMessage(final String policyId, final String deviceName, final MapElem mismatchedValues, final MapElem settingsNotFound, final Component message) {
         // Model and vectors are changed only on the event dispatch thread; addMessage is reached
         // from the conduit's thread when progress results arrive, so the update is queued instead
         // of run inline.
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               DefaultListModel model = (DefaultListModel) getModel();
               // the oldest lines must be cleaned up
               if (model.getSize() > MAX_LINES) {
                  // remove the range (the end index of the list model is inclusive)
                  model.removeRange(0, REMOVE_RANGE - 1);
                  // Trimming keeps the list near MAX_LINES: with 2001 rows the first 20 are
                  // dropped, leaving 1981, and the new row makes 1982; at 2000 rows nothing is
                  // trimmed, so the list tops out at 2001. The same 20 entries leave every
                  // parallel vector.
                  _policyIds.removeFirstNElements(REMOVE_RANGE);
                  _deviceNames.removeFirstNElements(REMOVE_RANGE);
                  _mismatchedValuesVector.removeFirstNElements(REMOVE_RANGE);
                  _settingsNotFoundVector.removeFirstNElements(REMOVE_RANGE);
               }
               model.addElement(message);
               _policyIds.add(policyId);
               _deviceNames.add(deviceName);
               _mismatchedValuesVector.add(mismatchedValues);
               _settingsNotFoundVector.add(settingsNotFound);
               // Scrolls to the newest row so incoming results stay in view.
               ensureIndexIsVisible(model.getSize()-1);
               revalidate();
               repaint();
            }
         });
      }

      /*
      * Remove all entries
      */

      protected void clearAll() {
         ((DefaultListModel)getModel()).clear();
         // Parallel vectors are emptied with the model so later rows start again at index 0 in all
         // of them.
         _policyIds.removeAllElements();
         _deviceNames.removeAllElements();
         _mismatchedValuesVector.removeAllElements();
         _settingsNotFoundVector.removeAllElements();
         ensureIndexIsVisible(((DefaultListModel)getModel()).getSize()-1);
         revalidate();
         repaint();             
      }

      /*
      * This method must be called from the event thread so the list should not change.
      */

      public void displayDetails(ActionListener helpListener) {
         // Expects a selected row; its index picks the matching entries from the four parallel
         // vectors, so every row of one device's report opens the same comparison.
         int selectedItem = getSelectedIndex();
         String policyId = (String)_policyIds.get(selectedItem);
         String deviceName = (String)_deviceNames.get(selectedItem);
         MapElem mismatchedValues = (MapElem)_mismatchedValuesVector.get(selectedItem);
         MapElem settingsNotFound = (MapElem)_settingsNotFoundVector.get(selectedItem);

         // Owner frame is found by walking up from the list; getAncestorOfClass returns null when
         // the list is not inside a Frame. helpListener is passed on to both trees.
         PolicyCompareDialog dialog = new PolicyCompareDialog(_conformance, (Frame)SwingUtilities.getAncestorOfClass(Frame.class, this), policyId, deviceName, mismatchedValues, settingsNotFound, helpListener);
         // The dialog is modal, so this call returns only after the dialog is closed.
         dialog.show();
      }

      public ResultsArea(CheckPolicyConformance conformance, String objectId, String contextId) {
         // A DefaultListModel is needed because addMessage, clearAll and the trimming cast the
         // model to it.
         super(new DefaultListModel(), objectId, contextId);
         _conformance = conformance;
         
         _policyIds = new IDVector(this);
         _deviceNames = new IDVector(this);
         _mismatchedValuesVector = new IDVector(this);
         _settingsNotFoundVector = new IDVector(this);
         // Rows are the Component objects stored in the model and are returned directly as the
         // renderer; a value that is not a Component shows as an empty JLabel.
         setCellRenderer(new ListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
               Component item = new JLabel();
               if ((value != null) && (value instanceof Component)) {
                  item = (Component)value;
               }
               
               Color c1;
               Color c2;
               
               if (isSelected) {
                  c1 = list.getSelectionForeground();
                  c2 = list.getSelectionBackground();
               }
               else {
                  c1 = list.getForeground();
                  c2 = list.getBackground();
               }
               
               // Red text marks a failed device header from addErrorMessages; it keeps its red
               // while unselected, and a selected row gets the selection foreground.
               if ((item.getForeground() != Color.red) || (isSelected)) {
                  item.setForeground(c1);
               }
               item.setBackground(c2);
               item.setEnabled(list.isEnabled());
               item.setFont(list.getFont());
               
               // Making the component opaque lets the background color just set fill the cell.
               if (item instanceof JLabel) {
                  ((JLabel)item).setOpaque(true);
               }
               else if (item instanceof JPanel) {
                  ((JPanel)item).setOpaque(true);
               }
               
               return item;
            }
         });
      }
   }

  /**
   * A PolicyTree with a fixed preferred viewport width, used to show
   * policy and device values side by side.
   */
  static class ComparePolicyTree extends PolicyTree {
    private final CheckPolicyConformance _conformance;
     
    /**
     * Fixes the preferred viewport width at 350 pixels while keeping the tree's own height, so the
     * policy and device trees ask for equal widths side by side.
     */
    public Dimension getPreferredScrollableViewportSize() {
      Dimension d = super.getPreferredScrollableViewportSize();
      d.width = 350;
      return d;
    }

    /**
     * Both trees of one dialog receive the same conduit, ControlFactory and help listener; the
     * conformance panel is only stored.
     */
    public ComparePolicyTree(CheckPolicyConformance checkPolicyConformance, OutputConduit conduit, ControlFactory controlFactory, ActionListener listener) {
      super(conduit, controlFactory, listener);
      _conformance = checkPolicyConformance;
   }
  }

  /*
  * This dialog has two ComparePolicyTrees to allow the user to compare values.
  * Both trees are expanded, clicked and keyed in tandem.
  * The settings that don't conform are marked in both trees.
  */

  static class PolicyCompareDialog extends MVPDialog {
    /**
     * Type read from the policy on the server during the background load; it chooses the setting
     * info, the device-id table and the error marking.
     */
    String _policyType;
    ComparePolicyTree _policyTree;
    ComparePolicyTree _deviceTree;

    JPanel _comparePanel;
    /**
     * Setting paths of the report, mismatched ones first and then those not found; Next and
     * Previous step through them cyclically by _currentBadValue.
     */
    Vector _badSettingsVector;
    int _currentBadValue;
    final CheckPolicyConformance _conformance;

    /**
     * Advances and wraps: with 3 paths and index 2, the index becomes 3, wraps to 0, and both
     * trees show that path. As the index starts at 0, the first Next shows the second path.
     */
    protected void onNext() {
      _currentBadValue++;
      if (_currentBadValue >= _badSettingsVector.size()) {
        _currentBadValue = 0;
      }
      String path = (String)_badSettingsVector.get(_currentBadValue);
      _deviceTree.showEntry(path);
      _policyTree.showEntry(path);
    }

    /**
     * Steps back and wraps to the last path: with 3 paths and index 0, -1 becomes max(0, 2) = 2,
     * and both trees then show the same path.
     */
    protected void onPrevious() {
      _currentBadValue--;
      if (_currentBadValue < 0) {
        _currentBadValue = Math.max(0, _badSettingsVector.size() - 1);
      }
      String path = (String)_badSettingsVector.get(_currentBadValue);
      _deviceTree.showEntry(path);
      _policyTree.showEntry(path);
    }

    protected void onDialogClose() {
      dispose();
    }

    protected PolicyCompareDialog(CheckPolicyConformance checkPolicyConformance, Frame ancestorOfClass, final String policyId, final String deviceName, final MapElem mismatchedValues, final MapElem settingsNotFound, ActionListener helpListener) {
      super(ancestorOfClass, VisualProxy._labels.getString("Details"));
      _conformance = checkPolicyConformance;

      _currentBadValue = 0;

      // Capacity is the total count of both report maps; the child names of each map are the
      // setting paths later passed to showEntry and markErrorNodes.
      _badSettingsVector = new Vector(mismatchedValues.getNumChildren() + settingsNotFound.getNumChildren());
      for (Enumeration e = mismatchedValues.getChildNames(); e.hasMoreElements(); ) {
        String path = (String)e.nextElement();
        _badSettingsVector.add(path);
      }
      for (Enumeration e = settingsNotFound.getChildNames(); e.hasMoreElements(); ) {
        String path = (String)e.nextElement();
        _badSettingsVector.add(path);
      }

      JPanel panel = (JPanel)getContentPane();
      panel.setLayout(new BorderLayout());
      panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

      GridBagConstraints gbs = new GridBagConstraints();
      gbs.anchor = GridBagConstraints.NORTHWEST;
      gbs.gridx = 0;
      gbs.gridy = 0;
      gbs.weightx = 0;
      gbs.weighty = 0;
      gbs.gridwidth = 1;
      gbs.gridheight = 1;
      gbs.insets = new Insets(10, 10, 10, 10);
      
      // Returning false from isValidateRoot lets revalidation started inside the compare panel
      // continue up to the enclosing containers.
      JPanel comparePanel = new JPanel() {
        public boolean isValidateRoot() {
          return false;
        }
      };
      comparePanel.setLayout(new GridBagLayout());
      comparePanel.setBackground(Color.white);

      // One ControlFactory is shared by both trees.
      ControlFactory controlFactory = new ControlFactory();
      _policyTree = new ComparePolicyTree(_conformance, _conformance._conduit, controlFactory, helpListener);
      _deviceTree = new ComparePolicyTree(_conformance, _conformance._conduit, controlFactory, helpListener);

      // Configure the tree
      // NOTE: Tree should not be editable... 
      _policyTree.setEditable(false);
      _policyTree.setEnabled(true);
      AccessibilityHelper.setAccessibleInfo("PolicyTree", false, _policyTree);
      _deviceTree.setEditable(false);
      _deviceTree.setEnabled(true);
      AccessibilityHelper.setAccessibleInfo("DeviceTree", false, _deviceTree);

      MVPLabel compareColumnLabel = new MVPLabel("ValuesPolicy");
      gbs.weighty = 0;
      gbs.gridheight = 1;
      gbs.gridwidth = 1;
      comparePanel.add(compareColumnLabel, gbs);
      gbs.gridy++;

      // Column header shows the policy name looked up by id in the panel's _policyIds; the device
      // column shows the device name as passed in.
      JLabel idLabel = new JLabel((String)_conformance._policyIds.get(policyId));
      comparePanel.add(idLabel, gbs);
      gbs.gridy++;

      // Each tree spans four grid rows and takes all extra height; the device column at gridx 1
      // also takes the extra width through weightx 1.
      gbs.gridheight = 4;
      gbs.weighty = 1;
      comparePanel.add(new InnerScrollPane(_policyTree, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED, true), gbs);

      compareColumnLabel = new MVPLabel("ValuesDevice");
      gbs.gridx = 1;
      gbs.gridy = 0;
      gbs.weighty = 0;
      gbs.weightx = 1;
      gbs.gridheight = 1;
      comparePanel.add(compareColumnLabel, gbs);
      gbs.gridy++;

      idLabel = new JLabel(deviceName);
      comparePanel.add(idLabel, gbs);
      gbs.gridy++;

      gbs.gridheight = 4;
      gbs.weighty = 1;
      comparePanel.add(new InnerScrollPane(_deviceTree, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED, true), gbs);
      
      gbs.anchor = GridBagConstraints.NORTHWEST;
      gbs.insets = new Insets(10, 10, 10, 10);
      gbs.gridx = 0;
      gbs.gridy = 0;
      gbs.weightx = 1;
      gbs.weighty = 1;
      gbs.gridwidth = 4;
      gbs.gridheight = 5;
      panel.add(new InnerScrollPane(comparePanel), BorderLayout.CENTER);

      _policyTree.setExpandsSelectedPaths(true);

      // NOTE: Expansion of each tree is mirrored in the other tree ...

      _policyTree.addTreeExpansionListener(new TreeExpansionListener() {
        // Each tree repeats the other's expand and collapse on the same TreePath; both trees are
        // loaded from the same type data, so the paths line up.
        public void treeExpanded(TreeExpansionEvent e) {
          _deviceTree.expandPath(e.getPath());
        }
        public void treeCollapsed(TreeExpansionEvent e) {
          _deviceTree.collapsePath(e.getPath());
        }
      });
      _deviceTree.addTreeExpansionListener(new TreeExpansionListener() {
        public void treeExpanded(TreeExpansionEvent e) {
          _policyTree.expandPath(e.getPath());
        }
        public void treeCollapsed(TreeExpansionEvent e) {
          _policyTree.collapsePath(e.getPath());
        }
      });
      
      // Presses and clicks are forwarded to the other tree with dispatchEvent. The forwarded event
      // keeps its original source, so the receiving tree's listener sees the sending tree as the
      // component and does not send it back, which stops an endless exchange.
      _policyTree.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          mousePressed(e);
        }
        public void mousePressed(MouseEvent e) {
          if (e.getComponent() != _deviceTree) {
            _deviceTree.dispatchEvent(e);
          }
        }
      });
      _deviceTree.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          mousePressed(e);
        }
        public void mousePressed(MouseEvent e) {
          if (e.getComponent() != _policyTree) {
            _policyTree.dispatchEvent(e);
          }
        }
      });
      // Key events are mirrored the same way; pressed, typed and released all go through
      // keyReleased, so each one is forwarded once.
      _policyTree.addKeyListener(new KeyListener() {
        public void keyTyped(KeyEvent e) {
          keyReleased(e);
        }
        public void keyPressed(KeyEvent e) {
          keyReleased(e);
        }
        public void keyReleased(KeyEvent e) {
          if (e.getComponent() != _deviceTree) {
            _deviceTree.dispatchEvent(e);
          }
        }
      });
      _deviceTree.addKeyListener(new KeyListener() {
        public void keyTyped(KeyEvent e) {
          keyReleased(e);
        }
        public void keyPressed(KeyEvent e) {
          keyReleased(e);
        }
        public void keyReleased(KeyEvent e) {
          if (e.getComponent() != _policyTree) {
            _policyTree.dispatchEvent(e);
          }
        }
      });

      JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

      // Previous, Next and Close are sized to their minimum size and placed right-aligned under
      // the compare panel.
      MVPButton previousButton = new MVPButton("Previous");
      previousButton.setPreferredSize(previousButton.getMinimumSize());
      previousButton.setEnabled(true);
      previousButton.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	          onPrevious();
	        }
	      });

      buttonPanel.add(previousButton);

      MVPButton nextButton = new MVPButton("Next");
      nextButton.setPreferredSize(nextButton.getMinimumSize());
      nextButton.setEnabled(true);
      nextButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onNext();
          }
        });

      buttonPanel.add( nextButton );

      MVPButton button = new MVPButton("Close", 3);
      button.setPreferredSize(button.getMinimumSize());
      button.setEnabled(true);
      button.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	          onDialogClose();
	        }
	      });

      buttonPanel.add(button);

      gbs.gridx = 0;
      gbs.gridy = 5;
      gbs.weightx = 1;
      gbs.weighty = 1;
      gbs.gridwidth = 1;
      gbs.gridheight = 1;
      gbs.anchor = GridBagConstraints.SOUTH;
  
      panel.add(buttonPanel, BorderLayout.SOUTH);
      // Dialog takes 70 percent of the screen in each direction and is then centered: on a 1920 by
      // 1080 screen it is 1344 by 756 at 288, 162.
      Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

      // resize the window
      setSize(new Dimension((int)((float)dim.width * 0.7), (int)((float)dim.height * 0.7)));

      // center the window
      setLocation(((dim.width  - getSize().width ) / 2), ((dim.height - getSize().height) / 2));

      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      setResizable(true);
      // Modal, so the show call in displayDetails blocks until Close or the window's close button
      // disposes the dialog.
      setModal(true);

      // Server calls run on the conduit's thread so the dialog can appear first; the wait cursor
      // stays until the trees are filled or a RuleException ends the load.
      _conformance._conduit.post(new Runnable() {
        public void run() {
          setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          try {
            // determine the type of the policy in order to populate the control factory correctly.
            MapElem props = new MapElem();
            // The Get request names the policy by its id, sent under the name key; the reply
            // supplies policyType and the settings shown in the left tree.
            props.addChild("name", new StringElem(policyId));
            final Element policyData = _conformance._conduit.callRule("CallService", new ListElem().add("DevicePolicy").add("Configure").add(new ListElem().add("Get").add(props)));
            _policyType = policyData.getChild("policyType").stringValue();

            // populate a control factory with the settings of the policy type
            MapElem types = (MapElem)_conformance._conduit.callRule("CallService", new ListElem().add("DevicePolicy").add("Configure").add(new ListElem().add("GetSettingInfoByType").add(new ListElem().add(_policyType))));

            // load the data for the policy type
            _policyTree.loadDataForType(_policyType, types);
            // Both trees receive the setting info of the type before any values, so they share the
            // same structure and paths.
            _deviceTree.loadDataForType(_policyType, types);

            // get the device data by generating a policy on the server.
            MapElem args = new MapElem();

            MapElem bagElem = new MapElem();
            bagElem.addChild("typeName", new StringElem("deviceIdList"));
            // look up the device id from the display name
            if (_policyType.equals("Printer")) {
              // Device key comes from the table filled in dataUpdate, chosen by policy type:
              // Printer policies use __printerIDs and any other type uses _printServerIDs.
              bagElem.addChild("typeData", (new ListElem()).add(_conformance.__printerIDs.get(deviceName)));
            } else {
              bagElem.addChild("typeData", (new ListElem()).add(_conformance._printServerIDs.get(deviceName)));
            }
            args.addChild("printerSelection", bagElem);
            args.addChild("policyName", NullElem.getInstance());
            // policyName is null and the description a placeholder; only the settings in the reply
            // are used, for the device tree.
            args.addChild("policyDescription", new StringElem("<TEMP>"));
            args.addChild("policyType", new StringElem(_policyType));
            final Element deviceData = _conformance._conduit.callRule("CallService", new ListElem().add("DevicePolicy").add("Control").add(new ListElem().add("Run").add(new ListElem().add("GeneratePolicy").add(args))));

            // update the settings in the Device Policies Trees
            SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                // Tree updates and error marking run on the event dispatch thread, and the default
                // cursor returns only after them.
                _policyTree.updateSettings(policyData.getChild("settings"));
                _deviceTree.updateSettings(deviceData.getChild("settings"));

                _policyTree.markErrorNodes(_badSettingsVector, _policyType);
                _deviceTree.markErrorNodes(_badSettingsVector, _policyType);
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
              }
            });
          } catch (RuleException re) {
            // On failure the policy tree is disabled and the cursor restored; the device tree is
            // left as loaded.
            System.out.println("Rule Exception: " + re.toString());
            _policyTree.setEnabled(false);
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
          }
        }
      });
    }
  }

   /**
    * Constructs a CheckPolicyConformance.
    *
    * @param conduit              used to make data requests
    * @param initialValues        contains any DialogPanel specified initialData
    *                             and other launch key/value pairs
    */

   public CheckPolicyConformance( OutputConduit conduit, Hashtable initialValues ) {
      super( conduit );
      // Launch values read here are InitialData, applied as a policy preselection in initialize,
      // HideCheckAndStatus, DisableManagePoliciesLink and Target; a missing key leaves the
      // default.
      if (initialValues.containsKey("InitialData")) {
         _initialData = (Element)initialValues.get("InitialData");
      }

      setLayout(new BorderLayout());
      JPanel panel = new JPanel();
      panel.setBackground(Color.white);
      GridBagLayout gbl = new GridBagLayout();
      panel.setLayout(gbl);

      panel.setBorder(
          BorderFactory.createCompoundBorder(
              BorderFactory.createLineBorder(Color.gray, 2),
              BorderFactory.createEmptyBorder(5, 5, 5, 5)));

      GridBagConstraints gbc = new GridBagConstraints();
      gbc.insets = new Insets(0, 0, 5, 5);
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.gridx  = 0;
      gbc.gridy  = 0;
      gbc.gridwidth  = 1;
      gbc.gridheight = 1;
      gbc.weightx = 1;
      // Hiding Check and status gives this first grid row the vertical weight instead.
      if (initialValues.containsKey("HideCheckAndStatus") && (Boolean)initialValues.get("HideCheckAndStatus")) {
      	 _hideCheckAndStatus = true;
         gbc.weighty = 1;
      } else {
         gbc.weighty = 0;
      }

      if (initialValues.containsKey("DisableManagePoliciesLink") && (Boolean)initialValues.get("DisableManagePoliciesLink")) {
         _cantLinkToAnotherTask = true;
      }

      JPanel innerPanel = new JPanel(new BorderLayout());
      innerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      innerPanel.setBackground(Color.white);
      JPanel pPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
      pPanel.setBackground(Color.white);

      _policyList = new MVPComboBox(new SortedComboBoxModel());
      // Combo box starts disabled and is enabled by updateCapabilities, by the policy fill in
      // initialize, or by dataUpdate once discovery ends with devices found.
      _policyList.setEnabled(false);
      pPanel.add(new MVPLabel("DevicePolicies", _policyList));
      innerPanel.add(pPanel, BorderLayout.NORTH);

      // add the listener for policy changes
      _policyList.addActionListener(this);

      _panelPolicyCount = new JPanel();
      _panelPolicyCount.setLayout(new WrappedFlowLayout(FlowLayout.LEFT, 0, 0));
      _panelPolicyCount.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      _panelPolicyCount.setBackground(Color.white);

      _noPolicyLabel.setTextLiteral("");
      _panelPolicyCount.add(_noPolicyLabel);

      // Row 1 holds the policy count panel, row 2 the combo box and row 3 the Check button.
      gbc.gridwidth = 10;
      gbc.gridx = 2; gbc.gridy = 1;
      gbc.weighty = 0;
      panel.add(_panelPolicyCount, gbc);

      innerPanel.add(_policyList, BorderLayout.CENTER);

      gbc.gridy = 2;
      panel.add(innerPanel, gbc);
     

      // Without this panel _checkButton stays null, which is why checkFinished and actionPerformed
      // test for it or for _hideCheckAndStatus before using it.
      if (!_hideCheckAndStatus) {
         // panel for the buttons
         JPanel statusPanel = new JPanel();
         statusPanel.setBackground(Color.white);
         statusPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

         // add Check button and action listener
         _checkButton = new MVPButton("CheckConformance");
         _checkButton.addActionListener(new ActionListener() {
               public void actionPerformed( ActionEvent evt ) {
                  onCheck();
               }
            });
   
         // Check starts disabled; actionPerformed enables it once a capable policy is chosen.
         _checkButton.setEnabled(false);
         _checkButton.getAccessibleContext().setAccessibleName(VisualProxy._labels.getString("Check"));
         statusPanel.add(_checkButton);

         gbc.gridx = 2; gbc.gridy = 3;
         gbc.weighty = 1;
         panel.add( statusPanel, gbc );
      }

      // Adds a popup menu handler for the lists
      PopupMenuManager.setProvider(POPUP_MENU_PROVIDER_KEY, this);

      // create the ResultsArea
      _resultsArea = new ResultsArea(this, POPUP_MENU_PROVIDER_KEY, POPUP_MENU_PROVIDER_KEY);
      _resultsArea.setToolTipText(VisualProxy._labels.getString("RightClickForMoreOptions"));

      gbc.gridx = 0;
      // Results go two rows below the last one used: row 5, or row 4 when Check is hidden.
      gbc.gridy = gbc.gridy + 2;
      gbc.weighty = 1;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.gridwidth = 3;
      gbc.gridheight = 1;
      JScrollPane scrollPV = new JScrollPane(_resultsArea);
      // Results list asks for 700 by 300 pixels inside its scroll pane.
      scrollPV.setPreferredSize(new Dimension(700, 300));
      panel.add(scrollPV, gbc);

      add(panel, BorderLayout.NORTH);

      // yank out the target devices
      if( initialValues.containsKey( "Target" )) {
         _target = (String)initialValues.get("Target");
      } else {
         _target = "";
      }

      // get the category for this target
      Vector getNames = new Vector(50);

      // NOTE: It is possible to select more than one device of each type
      // so we allow components for more than one device here.
      for (StringTokenizer st = new StringTokenizer(_target, ";"); st.hasMoreTokens();) {
         // For each target two keys are queued and counted: a target of A;B asks for A.category,
         // A.connectedDevices, B.category and B.connectedDevices, leaving _outstandingCalls at 4
         // until dataUpdate processes them.
         String deviceName = st.nextToken();
         getNames.addElement(deviceName + ".category");
         getNames.addElement(deviceName + ".connectedDevices");
         _outstandingCalls += 2;
      }

      // if vector size > 0 then request data
      if (getNames.size() > 0) {
          ((DataConduit)_conduit).getData(getNames, this);
      }

      // Register with the taskLauncher to handle the links that launch other tasks
      _taskLauncher = TaskLaunchManager.getTaskLauncher();
   }
  
   /**
    * Re-enables Check whenever any policy is selected, without looking at its capable flag; called
    * after the policy list changes and when a check completes.
    */
   public void checkFinished() {
      // Nothing to update when the Check button was never created because Check and
      // Status are hidden.
      if (_checkButton != null) {
         _checkButton.setEnabled(_policyList.getSelectedIndex() != -1);
      }
   }
  
   /**
    * Updates the label that tells whether there are policies on the server
    */
   
   protected void updateCount() {
      // An empty combo box shows the no-policies message; otherwise the label is blanked. Check is
      // then refreshed through checkFinished.
      if (_policyList.getModel().getSize() == 0) {
         _noPolicyLabel.setText("NoPoliciesOnServer");         
      }
      else {
         _noPolicyLabel.setTextLiteral("");
      }
      checkFinished();
   }

   /**
    * When Check is pressed, start the check process
    */
   protected void onCheck() {
      // Selected PolicyLabel fixes the type that devices must match.
      final PolicyLabel item = (PolicyLabel)_policyList.getModel().getSelectedItem();
      
      ListElem printerIdList = new ListElem();

      // Device list collects each target whose category equals the policy type, plus each matching
      // connected device: with target P1;S1, a Printer policy, P1 a Printer and S1 a print server
      // serving printer P2, the list is P1, P2. A target whose category cannot be read is skipped,
      // but its connected devices are still scanned.
      for (StringTokenizer st = new StringTokenizer(_target, ";"); st.hasMoreTokens();) {
         String device = st.nextToken();
         try {
            if (item.getType().equals(_conduit.getData(device + ".category").stringValue())) {
               printerIdList.add(device);
         	}
         } catch (GetDataException gde) {
         }
         try {
            // An OutputConduitException here drops the remaining connected devices of this target
            // only; the loop goes on with the next target.
            ElementIterator connectedDevices = _conduit.getData(device + ".connectedDevices").iterator();
            while (connectedDevices.hasNext()) {
               String connectedDevice = connectedDevices.next().getChild("name").stringValue();
               if (!printerIdList.hasChild(connectedDevice)) {
                  if (item.getType().equals(_conduit.getData(connectedDevice + ".category").stringValue())) {
                    printerIdList.add(connectedDevice);
             		}
                  }
            }
         } catch (OutputConduitException oce) {
         }

      }
      
      
      // Check stays disabled while the request runs; checkFinished re-enables it on the complete
      // status, or the RuleException handler does if the call fails.
      _checkButton.setEnabled(false);
      
      // build a generate policy request
      MapElem args = (MapElem)getRunData();
      
      // add the printers
      MapElem bagElem = new MapElem();
      // The deviceIdList selection carries the collected keys; an empty list is still sent.
      bagElem.addChild("typeName", new StringElem("deviceIdList"));
      bagElem.addChild("typeData", printerIdList);
      args.addChild("printerSelection", bagElem);
      
      // put up a message about checking
      eventOccurred(this, VisualProxy._labels.getString("StartedCheckingPolicy") + ": " + _policyList.getModel().getSelectedItem().toString(), MVEventListener.EVENT_STATUSMESSAGE);
      
      // Send the checkConformance request to the DevicePolicy service
      final ListElem checkConformanceReq = new ListElem().add("CheckConformance").add(args);
      // Request is nested as DevicePolicy, Control, [Run, [CheckConformance, args]]; results
      // arrive later as progress events and the end as a taskStatus event, both handled in event.
      final ListElem controlParam = new ListElem().add("Run").add(checkConformanceReq);
      // Run the request on the conduit's thread rather than the caller's
      _conduit.post( new Runnable() {
         public void run() {
            try {
               _conduit.callRule("CallService", new ListElem().add("DevicePolicy").add("Control").add(controlParam));
            } catch (RuleException re) {
               // let the user try again
               _checkButton.setEnabled(true);
            }
         }
      });
   }

   // Implementation of the PopupMenuProvider
   /** Fills the popup menu for the results list.
    *
    * @param handlerKey The key specified by the PopupMenuProvider
    *    in the PopupMenuManager.getPopupMenu(String) method. Used
    *    to distinguish the components that support this
    *    interface
    * @param popupMenu The popup menu that will be shown.
    */
   public void getPopupMenu(String handlerKey, JPopupMenu popupMenu) {
      // Details opens the comparison for the selected row and passes this menu item's listener on
      // as the trees' help listener; Clear empties the list and its parallel vectors.
      JMenuItem menuItem = new JMenuItem(VisualProxy._labels.getString("Details"));
      menuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            _resultsArea.displayDetails(this);
         }
      });
      popupMenu.add(menuItem);

      menuItem = new JMenuItem(VisualProxy._labels.getString("Clear"));
      menuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            _resultsArea.clearAll();
         }
      });
      popupMenu.add(menuItem);
   }

   /**
    * Loads the policies and registers for the device policy service events.
    *
    * @see core.Element
    */

   public void initialize() {

      // register to get events, including requests for persistence data
      registerForEvent(MVEventListener.EVENT_OPEN, this);

      try {
         // List returns one map per policy with name, id, type and description; _policies is keyed
         // by name, so of two policies sharing a name only the later is kept, while _policyIds
         // keeps both ids pointing at that name.
         Element ele = _conduit.callRule("CallService", new ListElem().add("DevicePolicy").add("Configure").add(new ListElem().add("List")));
         _policies.clear();
         for (ElementIterator i = ele.iterator(); i.hasNext(); ) {
            MapElem policy = (MapElem)i.next();
            String policyName = policy.getChild("policyName").stringValue();
            String policyId = policy.getChild("policyId").stringValue();
            String policyType = policy.getChild("policyType").stringValue();
            String policyDescription = policy.getChild("policyDescription").stringValue();
            _policies.put(policyName, new PolicyLabel(policyName, policyType, policyDescription, policyId));
            _policyIds.put(policyId, policyName);
         }

         // offer a link to the Manage Device Policies task
         if (PrivilegeHelper.checkPrivilege(_conduit, "DevicePoliciesManage") && !_cantLinkToAnotherTask) {
            // The link appears only with the DevicePoliciesManage privilege and when the launch
            // values did not disable it; it is added on the event thread, and its action command
            // names the task to launch.
            final MVPLinkLabel linkLabel = new MVPLinkLabel("UseManageDevicePolicies");
            linkLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

            linkLabel.setActionCommand("DevicePoliciesManage");
            linkLabel.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  _taskLauncher.launchTask(e.getActionCommand());
               }
            });
            SwingUtilities.invokeLater(new Runnable() { public void run() { _panelPolicyCount.add(linkLabel); } });

         }

         // Combo box is filled from _policies on the event thread, and updateCapabilities then
         // sets each label's capable flag from the target categories.
         if (_policies.size() > 0) {
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  SortedListModel sm = (SortedComboBoxModel)_policyList.getModel();
                  for (Enumeration e = _policies.elements() ; e.hasMoreElements() ;) {
                     sm.addItem((PolicyLabel)e.nextElement());
                  }
                  _policyList.setEnabled(true);
                  CheckPolicyConformance.this.repaint();
               }
            });
            updateCapabilities(_target);
         }

      } catch (RuleException re) {
         // the policy list stays empty
      }
      
      // Queued after the fill above, so updateCount sees the loaded combo box; invokeLater runs
      // jobs in the order queued.
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
        	updateCount();
         }
      });

      // Observers for change, taskStatus and progress are registered, then the user's persistent
      // data is read; an OutputConduitException from any of these disables the whole panel.
      try {
         // register for the policy change events
         _conduit.addObserver("devicePolicyService", "change", this);

         // register for the progress messages.
         _conduit.addObserver(DEVICE_POLICY_SERVICE, "taskStatus", this);
         _conduit.addObserver(DEVICE_POLICY_SERVICE, "progress", this);

         // retrieve user name from OutputConduit for retrieving persistence settings
         _persistentData = _conduit.callRule("GetPersistentData", new ListElem().add("user")).stringValue();
      } catch (OutputConduitException oce) {
         SwingUtilities.invokeLater(new Runnable() { public void run() { setEnabled(false); } } );
      }

      // Initial data is applied last on the event thread, after the combo box fill queued earlier.
      // Each element with a policyId selects the combo entry with that id and announces the choice
      // with COMPLETE and SELECTION events; a later match replaces an earlier one.
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            // for initial values, simulate the policy selection.
            if (_initialData != null) {
               ElementIterator iterator = _initialData.iterator();
               while (iterator.hasNext()) {
                  Element element = iterator.next();

                  try {
                     // CheckPolicyConformance handles the "policyId" key
                     if (element.hasChild("policyId")) {
                       String policyID = element.getChild("policyId").stringValue();

                       for (int i = 0; i < _policyList.getModel().getSize(); i++) {
                          if (((PolicyLabel)_policyList.getModel().getElementAt(i)).getId().equals(policyID)) {
                             _policyList.setSelectedIndex(i);
                             eventOccurred(CheckPolicyConformance.this, new String(((SortedComboBoxModel)_policyList.getModel()).getSelectedItem().toString()+"\n("+VisualProxy._labels.getString(((PolicyLabel)_policyList.getSelectedItem()).getType())+")"), MVEventListener.EVENT_COMPLETE);
                             eventOccurred(CheckPolicyConformance.this, new String(((PolicyLabel)_policyList.getModel().getSelectedItem()).getType()), MVEventListener.EVENT_SELECTION);
                             break;
                          }
                       }
                  
                     }
            
                  } catch (NotSupportedException nse) {
                  }
               }
            }
         }
      });
   }

   /**
    * Updates the capabilities of the device policies combo box based on the type
    * of elements that were selected
    */

   public void updateCapabilities(String target) {
      // Example: target P1;P2 with both Printers sets only printerB, so Printer policies become
      // capable and PrintServer policies do not; policies of other types keep their flag.
      // Connected devices are not looked at here.
      boolean printerB = false;
      boolean printServerB = false;

      // look at the category of each target device to see which of the capabilities
      // to activate
	  String deviceCategory = null;
	  
	  for (StringTokenizer st = new StringTokenizer(target, ";"); st.hasMoreTokens();) {
		String deviceName = st.nextToken();
		try {
          deviceCategory = _conduit.getData(deviceName + ".category").stringValue();
		} catch (GetDataException gde) {
		  continue;
		}

		// A device whose category cannot be read is skipped.
		if (deviceCategory.equals("Printer")) {
		  printerB = true;
		}
		else if (deviceCategory.equals("PrintServer")) {
		  printServerB = true;
		}
	  }

	  // enable or disable the above options
	  for (Enumeration e = _policies.elements(); e.hasMoreElements(); ) {
		PolicyLabel policyLabel = (PolicyLabel)e.nextElement();
		String type = policyLabel.getType();
		if (type.equals("Printer")) {
		  policyLabel.setCapable(printerB);
		}
		else if (type.equals("PrintServer")) {
		  policyLabel.setCapable(printServerB);
		}
	  }

	  // Combo box is enabled even when no policy became capable; the capable flag then decides in
	  // actionPerformed whether Check is enabled.
	  SwingUtilities.invokeLater(new Runnable() {
	    public void run() {
	      _policyList.setEnabled(true);
	      CheckPolicyConformance.this.repaint();
	    }
	  });
   }

  /**
   * Builds the run data for a conformance check.
   *
   * @return Map Element containing the "taskId" and the selected "policyId"
   */

  public Element getRunData() {
    MapElem element = new MapElem();
    try {
     // Task id comes from the service's GetUniqueId method, and the cast expects a StringElem
     // reply.
     element.addChild("taskId", (StringElem)_conduit.callMethod("devicePolicyService", "GetUniqueId"));
    } catch (MethodException me) {
     // fall back to a random task id
     String value = Integer.toString((new Double(Math.random() * 10000)).intValue());
     // Example: Math.random() of 0.12345 gives 1234.5, truncated to 1234, so the id is "1234";
     // values run from 0 to 9999.
     element.addChild("taskId", new StringElem(value));
    }
    // policyId is that of the selected label, so a policy must be selected before this call.
    element.addChild("policyId", new StringElem(((PolicyLabel)_policyList.getModel().getSelectedItem()).getId()));
    return element;
  }

  /** Indicates an update on behalf of the currently selected panel.
   */
  public void refresh() {
     try {
        // COMPLETE carries the policy name and, on a new line in parentheses, the translated type,
        // as in actionPerformed; a disabled label reports INCOMPLETE.
        if (((PolicyLabel)_policyList.getModel().getSelectedItem()).isEnabled()) {
           eventOccurred(this, new String(_policyList.getModel().getSelectedItem().toString()+"\n("+VisualProxy._labels.getString(((PolicyLabel)_policyList.getModel().getSelectedItem()).getType())+")"), MVEventListener.EVENT_COMPLETE);
        }  else {
           eventOccurred(this, new String(""), MVEventListener.EVENT_INCOMPLETE);
        }
     } 
     catch (NullPointerException npe) {
        // no item is selected
     }
  }

  /** Removes the observers when the panel shuts down. */

  public void shutDown() {

     super.shutDown();

     try {
        // One adapter serves all three removals; the keys match those registered in initialize.
        RemoveObserverAdapter adapter = new RemoveObserverAdapter();
        _conduit.removeObserver(DEVICE_POLICY_SERVICE, "change", this, adapter);
        _conduit.removeObserver(DEVICE_POLICY_SERVICE, "taskStatus", this, adapter);
        _conduit.removeObserver(DEVICE_POLICY_SERVICE, "progress", this, adapter);
     } catch (NullPointerException ne) {
     }
   }

  /**
   * ABSTRACT: DataListener interface
   */

  /**
   * Invoked when a data request times out.  Each key listed in the
   * request will have its own request failure event fired.
   *
   * @param ex an GetDataException object object containing details on
   *    the nature of the request failure.
   * @see core.Element
   */
  public void dataRequestFailed(GetDataException ex) {
      // Any failed key disables the combo box on the event thread.
      SwingUtilities.invokeLater(new Runnable() { public void run() { _policyList.setEnabled(false); } });
  }

  /**
   * Called during initialization to preload device properties
   */
  public void dataUpdate(Hashtable requestData) {
   // Replies drive a discovery loop. Trace for target P1: the constructor leaves 2 outstanding; a
   // reply with P1.category = Printer and an empty P1.connectedDevices adds P1 to _printers,
   // queues P1.getName (+1) and subtracts one per key, leaving 1. The P1.getName reply maps that
   // name to P1 and drops the count to 0; with nothing queued, the combo box is enabled because
   // _printers is not empty.
   Vector getNames = new Vector(requestData.size(), 1);

   String category;
   String device;

   String keyName;
   for (Enumeration e = requestData.keys(); e.hasMoreElements(); ) {
      keyName = (String)e.nextElement();
      // Keys are told apart by substring; a key containing .category records the device by
      // category and asks for its display name.
      if (keyName.indexOf(".category") != -1) {
        category = ((Element)requestData.get(keyName)).stringValue();
        device = keyName.substring(0, keyName.length() - ".category".length());
        if (category.equals("PrintServer")) {
           _printservers.addElement(device);
        } else if (category.equals("Printer")) {
           _printers.addElement(device);
        }

        // now request more data...get the device name
        getNames.addElement(device + ".getName");
        _outstandingCalls++;
      } else if (keyName.indexOf(".connectedDevices") != -1) {
        // A connected device is queued for a category lookup only if not yet seen, not in this
        // reply and not already queued, so each device is asked once; its category reply then
        // leads to its name as above.
        for (ElementIterator i = ((Element)requestData.get(keyName)).iterator(); i.hasNext(); ) {
          String deviceName = i.next().getChild("name").stringValue();
          // if it isn't already in the vectors or the table...
          if (!_printservers.contains(deviceName) && !_printers.contains(deviceName) &&
            !requestData.containsKey(deviceName + ".category") && !getNames.contains(deviceName + ".category")) {
            getNames.addElement(deviceName + ".category");
            _outstandingCalls++;
           }
        }
      } else {
        // Remaining keys are taken as .getName replies; the name maps to the device key, in
        // _printServerIDs for print servers and __printerIDs for anything else.
        device = keyName.substring(0, keyName.length() - ".getName".length());
        if (_printservers.contains(device))
           _printServerIDs.put(((Element)requestData.get(keyName)).stringValue(), device);
        else
           __printerIDs.put(((Element)requestData.get(keyName)).stringValue(), device);
      }
      // Every key in the reply, of any kind, ends one outstanding call.
      _outstandingCalls--;
   }

   // New requests keep discovery going; the combo box is set only when nothing was queued and the
   // counter is zero.
   if( getNames.size() > 0 ) {
      ((DataConduit)_conduit).getData(getNames, this);
   } else if (_outstandingCalls == 0) {
     SwingUtilities.invokeLater(new Runnable() { public void run() { _policyList.setEnabled(_printservers.size() > 0 || _printers.size() > 0); } });
   }
  }

  /**
   * Invoked when an action occurs for a control we're listening on.
   *
   * @param e the event to handle
   */

  public void actionPerformed(ActionEvent e) {
     // enable Check only for a policy that fits the target devices
     int index = _policyList.getSelectedIndex();
     // Here Check is enabled only when it exists, a policy is selected and that policy's capable
     // flag is set.
     if (!_hideCheckAndStatus && index != -1 && ((PolicyLabel)_policyList.getModel().getElementAt(index)).isCapable()) {
      	_checkButton.setEnabled(true);
     } else if (!_hideCheckAndStatus) {
      	_checkButton.setEnabled(false);
     }

     if (index != -1) {
       // SELECTION carries the type and COMPLETE the name plus translated type; with no selection
       // INCOMPLETE is sent with an empty string.
       eventOccurred(this, new String(((PolicyLabel)_policyList.getModel().getSelectedItem()).getType()), MVEventListener.EVENT_SELECTION);
       eventOccurred(this, new String(((PolicyLabel)_policyList.getModel().getSelectedItem()).toString() + "\n(" + VisualProxy._labels.getString(((PolicyLabel)_policyList.getModel().getSelectedItem()).getType()) + ")"), MVEventListener.EVENT_COMPLETE);
           }
           else {
             eventOccurred(this, new String(), MVEventListener.EVENT_INCOMPLETE);
           }
         }

         /**
          * Collects the policy change, task status and progress events.
          *
          * @param objectId the event source
          * @param eventName the event that occurred: "change", "taskStatus" or "progress"
          * @param ele the event data
          */
         public void event(String objectId, String eventName, Element ele) {
            // Change events are lists: operation, policy id, then a map with policyName, policyId,
            // policyType and policyDescription at index 2, or at index 3 for Renamed.
            final SortedComboBoxModel sm = (SortedComboBoxModel)_policyList.getModel();
            if (eventName.equals("change")) {
               String oldPolicyName = new String();
               String newPolicyName = new String();
               String policyType = "";
               String policyDescription = "";
               String policyId;
               StringElem operation;
               
               try {
                  // A missing operation or id discards the event.
                  operation = (StringElem)((ListElem)ele).getChild(0);
                  policyId = ((StringElem)((ListElem)ele).getChild(1)).stringValue();
               }
               catch (NoSuchElementException e) {
                  // we default to discarding invalid data
                  System.out.println("Invalid change event received and discarded.");
                  return;
               }

               // Saved: a known id under a different name sets oldPolicyName, and a name not yet
               // in _policies sets newPolicyName. Example: id 7 known as Alpha and saved as Beta
               // gives old Alpha and new Beta, so Alpha is replaced; saved again as Alpha, both
               // stay empty and nothing changes.
               if (operation.stringValue().equals("Saved")) {
                  String policyName = ((StringElem)((MapElem)((ListElem)ele).getChild(2)).getChild("policyName")).stringValue();
                  policyId = ((StringElem)((MapElem)((ListElem)ele).getChild(2)).getChild("policyId")).stringValue();
                  policyType = ((StringElem)((MapElem)((ListElem)ele).getChild(2)).getChild("policyType")).stringValue();
                  policyDescription = ((StringElem)((MapElem)((ListElem)ele).getChild(2)).getChild("policyDescription")).stringValue();
                  if (_policyIds.containsKey(policyId)) {
                     String name = (String)_policyIds.get(policyId);
                     if (!name.equals(policyName)) {
                        oldPolicyName = (String)_policyIds.get(policyId);
                     }
                  }
                  if (!_policies.containsKey(policyName)) {
                     newPolicyName = policyName;
                  }
               }
               else if (operation.stringValue().equals("Copied")) {
                  // Copied only adds, and only when the name is new.
                  String policyName = ((StringElem)((MapElem)((ListElem)ele).getChild(2)).getChild("policyName")).stringValue();
                  policyId = ((StringElem)((MapElem)((ListElem)ele).getChild(2)).getChild("policyId")).stringValue();
                  policyType = ((StringElem)((MapElem)((ListElem)ele).getChild(2)).getChild("policyType")).stringValue();
                  policyDescription = ((StringElem)((MapElem)((ListElem)ele).getChild(2)).getChild("policyDescription")).stringValue();
                  if (!_policies.containsKey(policyName)) {
                     newPolicyName = policyName;
                  }
               }
               else if (operation.stringValue().equals("Renamed")) {
                  // Renamed always adds the new name and removes the old one when the id is known.
                  String policyName = ((StringElem)((MapElem)((ListElem)ele).getChild(3)).getChild("policyName")).stringValue();
                  policyId = ((StringElem)((MapElem)((ListElem)ele).getChild(3)).getChild("policyId")).stringValue();
                  policyType = ((StringElem)((MapElem)((ListElem)ele).getChild(3)).getChild("policyType")).stringValue();
                  policyDescription = ((StringElem)((MapElem)((ListElem)ele).getChild(3)).getChild("policyDescription")).stringValue();
                  // we want to add the new policy and remove the old one
                  newPolicyName = policyName;
                  if (_policyIds.containsKey(policyId)) {
                     oldPolicyName = (String)_policyIds.get(policyId);
                  }
               }
               else if (operation.stringValue().equals("Removed")) {
                  // Removed only sets oldPolicyName, when the id is known; an operation matching
                  // none of the four leaves both names empty and changes nothing.
                  String policyName = ((StringElem)((MapElem)((ListElem)ele).getChild(2)).getChild("policyName")).stringValue();
                  policyId = ((StringElem)((MapElem)((ListElem)ele).getChild(2)).getChild("policyId")).stringValue();
                  policyType = ((StringElem)((MapElem)((ListElem)ele).getChild(2)).getChild("policyType")).stringValue();
                  policyDescription = ((StringElem)((MapElem)((ListElem)ele).getChild(2)).getChild("policyDescription")).stringValue();
                  if (_policyIds.containsKey(policyId)) {
                     oldPolicyName = (String)_policyIds.get(policyId);
                  }
               }

               if (newPolicyName.length() > 0 || oldPolicyName.length() > 0) {
                  if (oldPolicyName.length() > 0) {
                     // Removal runs before the add, so for a saved or renamed policy _policyIds
                     // ends up mapping the id to the new name rather than having it removed.
                     final PolicyLabel pLabel = (PolicyLabel)_policies.get(oldPolicyName);
                     _policies.remove(oldPolicyName);
                     _policyIds.remove(policyId);

                     SwingUtilities.invokeLater(new Runnable() { public void run() {
                     	// The action listener is detached around the model change so removing or
                     	// selecting items does not run actionPerformed and fire selection events;
                     	// updateCount then refreshes the label and Check.
                     	_policyList.removeActionListener(CheckPolicyConformance.this);
                        sm.removeItem(pLabel);
                        _policyList.addActionListener(CheckPolicyConformance.this);
                        updateCount();
                     } } );
                  }
                  if (newPolicyName.length() > 0) {
                     // New label is built from the event data, given its id separately, and
                     // selected in the combo box.
                     final PolicyLabel label = new PolicyLabel(newPolicyName, policyType, policyDescription);
                     label.setId(policyId);
               		 _policies.put(newPolicyName, label);
               		 _policyIds.put(policyId, newPolicyName);

                     SwingUtilities.invokeLater(new Runnable() { public void run() {
                     	_policyList.removeActionListener(CheckPolicyConformance.this);
                        sm.addItem(label);
                        _policyList.setSelectedItem(label);
                     	_policyList.addActionListener(CheckPolicyConformance.this);
                        updateCount();
                     } } );
                  }
                }
            }
            else if (eventName.equals("taskStatus")) {
               // taskStatus carries the status string first; only complete is acted on.
               String status = ((StringElem)((ListElem)ele).getChild(0)).stringValue();
               if (status.equals("complete")) {
                  // wait briefly before posting the complete message
                  _conduit.post(new Runnable() {
                     public void run() {
                        try {
                          // The sleep holds the conduit's thread, not the caller's; checkFinished
                          // below runs without waiting for it.
                          Thread.sleep(250);
                        } catch (InterruptedException e) {
                        }
                        eventOccurred(CheckPolicyConformance.this, VisualProxy._labels.getString("FinishedCheckingPolicy"),  MVEventListener.EVENT_STATUSMESSAGE);
                     }});

                  checkFinished();                  
              }
            } else if (eventName.equals("progress")) {
               // Progress events are maps with targetId, results and userData; userData names the
               // policy being checked.
               final StringElem targetId = (StringElem)((MapElem)ele).getChild("targetId");
               final Element results = ((MapElem)ele).getChild("results");

               MapElem userData = (MapElem)((MapElem)ele).getChild("userData");
               final String policyId = userData.getChild("policyId").stringValue();
               final String policyType = userData.getChild("policyType").stringValue();
               final String policyName = userData.getChild("policyName").stringValue();
               
               // look up the device name and add the results on the conduit's thread
               _conduit.post(new Runnable() {
                  public void run() {

                     String deviceName;
                     try {
                        // Display name is asked of the device itself; on MethodException the
                        // target id is shown instead.
                        deviceName = _conduit.callMethod(targetId.stringValue(), "getName").stringValue();
                     } catch (MethodException e) {
                        deviceName = targetId.stringValue();
                     }

                     MapElem comparisonReport = (MapElem)((MapElem)results).getChild("comparisonReport");

                     MapElem mismatchedValues = (MapElem)comparisonReport.getChild("MismatchedValues");
                     MapElem settingsNotFound = (MapElem)comparisonReport.getChild("SettingsNotFound");

                     // Any mismatch or missing setting makes the device fail; otherwise one
                     // success row is added.
                     if ((mismatchedValues.getNumChildren() > 0) || (settingsNotFound.getNumChildren() > 0)) {
                        addErrorMessages(policyName, policyId, policyType, deviceName, mismatchedValues, settingsNotFound);
                     } else {
                        addSuccessMessage(policyName, policyId, deviceName);
                     }
                  }
               });
            }
         }

         /*
         * Add a success message to the result area
         */
         
         public void addSuccessMessage(String policyName, String policyId, String deviceName) {
            // Placeholders {0} and {1} receive the device name and policy name.
            String message = MessageFormat.format(VisualProxy._labels.getString("CheckConformanceDevicePassed"), new Object[] {deviceName, policyName});
            // Success rows store empty report maps, so Details for them has no settings to mark.
            JComponent item = new JLabel(message);
            item.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        
            // add the message to the list   
            _resultsArea.addMessage(policyId, deviceName, new MapElem(), new MapElem(), item);
         }

         /*
         * Add error messages to the result area
         */
         
         public void addErrorMessages(String policyName, String policyId, String policyType, String deviceName, MapElem mismatchedValues, MapElem settingsNotFound) {
           // add a message for the entire device
           String message = MessageFormat.format(VisualProxy._labels.getString("CheckConformanceDeviceFailed"), new Object[] {deviceName, policyName});

           // Header row is red, which the results renderer keeps while unselected, and it stores
           // the full report like the rows after it.
           MVPLabel line = new MVPLabel();
           line.setTextLiteral(message);
           line.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
           line.setForeground(Color.red);

           // add the message to the list
           _resultsArea.addMessage(policyId, deviceName, mismatchedValues, settingsNotFound, line);

           // add a message for each mismatched setting
           String BASE_MISMATCH_MESSAGE = VisualProxy._labels.getString("ConformanceMismatchedValue");
           // One row per mismatched setting, each storing the same full report maps, so Details
           // from any of them shows the whole device. Example: two mismatches and one missing
           // setting give four rows with the header.
           for (Enumeration e = mismatchedValues.getChildNames(); e.hasMoreElements(); ) {
             String settingName = (String)e.nextElement();

             MapElem mismatchedValue = (MapElem)mismatchedValues.getChild(settingName);
             String deviceValue = mismatchedValue.getChild("deviceValue").stringValue();
             String policyValue = mismatchedValue.getChild("policyValue").stringValue();

             // Raw setting path is turned into a display name for the policy type; the path itself
             // stays in the maps for the dialog.
             settingName = PolicyTree.formatSettingName(policyType, settingName);
             // Placeholders: {0} the formatted setting name, {1} the policy value, {2} the device
             // value.
             Object [] arrguments = { settingName, policyValue, deviceValue };

             JLabel mismatchLine = new JLabel(MessageFormat.format(BASE_MISMATCH_MESSAGE, arrguments));
             _resultsArea.addMessage(policyId, deviceName, mismatchedValues, settingsNotFound, mismatchLine);
           }

           // add a message for each setting not found on the device
           String BASE_NOT_FOUND_MESSAGE = VisualProxy._labels.getString("ConformanceSettingNotFound");
           // One row per setting the device lacks, with {0} as the formatted setting name.
           for (Enumeration e = settingsNotFound.getChildNames(); e.hasMoreElements(); ) {
             String settingName = (String)e.nextElement();

             settingName = PolicyTree.formatSettingName(policyType, settingName);
             String message2 = MessageFormat.format(BASE_NOT_FOUND_MESSAGE, new Object[] {settingName});

             MVPLabel line2 = new MVPLabel(message2);
             _resultsArea.addMessage(policyId, deviceName, mismatchedValues, settingsNotFound, line2);
           }
         }
      }
