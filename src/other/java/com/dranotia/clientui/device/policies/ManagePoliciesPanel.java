/*
 * Shows the device policies as a managed list and keeps it in step with the policy service.
 * initialize registers this panel as an observer for service change events and for the user's
 * confirm-removal setting, then loads the current policies; event later adds or removes entries as
 * policies are saved or removed. Each listed policy name is mapped to its id in policyHash. Export
 * uses that map to find the id of the selected name, turns the service's policy into nested tags
 * with elementToString and writes them to a file. Import reads a file back with stringToElement,
 * gives it a numbered name and sends it to the service.
 */
package com.dranotia.clientui.device.policies;

import com.dranotia.clientui.DataConduit;
import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.ListManagementPanel;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.SetDataAdapter;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.schedule.update.ScheduleUpdater;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.ListPanel;
import com.dranotia.util.MVPButton;

import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.IntegerElem;
import core.ListElem;
import core.MapElem;
import core.NullElem;
import core.NumberElem;
import core.ObjectElem;
import core.StringElem;
import core.TerminalElem;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

public class ManagePoliciesPanel
   extends ListManagementPanel
   implements EventListener
{
   /**
    * Service name used both as the source of change events and as the target of the Configure
    * calls for export and import.
    */
   static final String DEVICE_POLICY_SERVICE = "devicePolicyService";
   /**
    * Icons keyed by policy type, filled once by the static block; a type with no loaded icon gives
    * addItem a null icon.
    */
   static Hashtable _icons = new Hashtable(2);
   /**
    * When false, onRemove skips the confirmation dialog; event updates it from the personal
    * setting.
    */
   boolean _confirmDeletion = true;
   /**
    * Name of the user's persistent data source, returned by the GetPersistentData rule in
    * initialize; it is both observed and queried for the confirm-removal setting.
    */
   String _persistentData;
   /**
    * Scratch list of the numeric suffixes found during an import; it is cleared before each use.
    */
   Vector _sort = new Vector();

   /**
    * Extension added to export names that have none, required by both file filters, and used as
    * the file name when the stored settings can't be read.
    */
   static final String POLICY_EXPORT = ".xml";
   /**
    * Tags written by elementToString and matched by stringToElement and checkForImport; both sides
    * must use the same strings or exported files won't import.
    */
   String xmlMAPstartTag = "<MapElem>";
   String xmlMAPendTag = "</MapElem>";
   String xmlINTstartTag = "<IntegerElem>";
   String xmlINTendTag = "</IntegerElem>";
   String xmlSTRstartTag = "<StringElem>";
   String xmlSTRendTag = "</StringElem>";
   String xmlBOOLstartTag = "<BooleanElem>";
   String xmlBOOLendTag = "</BooleanElem>";
   String xmlNULLstartTag = "<NullElem>";
   String xmlNULLendTag = "</NullElem>";
   String xmlChildEndTag = "</child>";
   String xmlNUMstartTag = "<NumberElem>";
   String xmlNUMendTag = "</NumberElem>";
   String xmlOBJstartTag = "<ObjectElem>";
   String xmlOBJendTag = "</ObjectElem>";
   /**
    * Last file written or read; the parent directory of _exportFile is saved as the export
    * directory after each action.
    */
   File _exportFile, _importFile;
   private JPanel exportImportPanel;
   private MVPButton _exportButton;
   private MVPButton _importButton;
   /**
    * Text of the last non-null selection, passed to export as the policy name to look up.
    */
   String _selectedLabelText;
   /**
    * Maps each listed policy name to its id; addItem keeps the first id seen for a name.
    */
   private Hashtable  policyHash = new Hashtable();

   public ManagePoliciesPanel(OutputConduit conduit)
   {
      // Passes the conduit and resource keys to the list management base; nothing is loaded until
      // initialize is called.
      super(conduit, "NewPolicy", "NewPolicy", "DevicePolicies", "DevicePoliciesManage");
   }

   /**
    * Runs once when the class loads, before any panel exists; an IOException ends the loop, so the
    * types after the failing one get no icon.
    */
   static
   {
      try
      {
         Enumeration keys = VisualProxy._core.getKeys("DeviceNode");
         while(keys.hasMoreElements())
         {
            String key = (String)keys.nextElement();
            _icons.put(key, new ImageIcon(ImageLoader.getImage(VisualProxy._core.getValue("DeviceNode." + key))));
         }
      }
      catch (IOException ioe)
      {
         System.err.println("Error loading Policy icons: " + ioe.getMessage());
      }
   }

   /**
    * Creates the export and import buttons and adds them to the given panel
    */
   public void addOtherComponents(JPanel buttonPanel)
   {
      // Construct the buttons.
      _exportButton = new MVPButton("Export...");
      // Export starts disabled and is turned on by the selection listener once a real policy is
      // selected.
      _exportButton.setEnabled(false);
      _exportButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // Only the name is passed; exportImportAction looks up the id in policyHash.
            exportImportAction("export",_selectedLabelText);
         }
      });

      _importButton = new MVPButton("Import...");
      _importButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            exportImportAction("import","");
         }
      });

      // Put the buttons in the button panel.
      JPanel exportImportButtonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
      exportImportButtonsPanel.add(_exportButton);
      exportImportButtonsPanel.add(_importButton);

      // Put the button panel at the top of the export/import panel.
      exportImportPanel = new JPanel(new BorderLayout());
      exportImportPanel.add(exportImportButtonsPanel, BorderLayout.NORTH);

      // The fields are assigned again here, so setEnabled, enableOtherItems and the selection
      // listener below act on this second pair of buttons, and only the panel built from it is
      // added to buttonPanel.
      _exportButton = new MVPButton("Export...");
      _exportButton.setEnabled(false);
      _exportButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
             exportImportAction("export",_selectedLabelText);
         }
      });

      _importButton = new MVPButton("Import...");
      _importButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
             exportImportAction("import","");
         }
      });

      // Put the buttons in the button panel.
      JPanel exportImportButtonsPanel2 = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
      exportImportButtonsPanel2.add(_exportButton);
      exportImportButtonsPanel2.add(_importButton);

      // Put the button panel at the top of the export/import panel.
      exportImportPanel = new JPanel(new BorderLayout());
      exportImportPanel.add(exportImportButtonsPanel2, BorderLayout.NORTH);

      // Assumes _itemList is a ListPanel; the cast throws otherwise.
      JList policyList = ((ListPanel) _itemList).getList();
      policyList.addListSelectionListener(new ListSelectionListener()
      {
         public void valueChanged(ListSelectionEvent e)
         {
            ListManagementPanel.Item item = (ListManagementPanel.Item)policyList.getSelectedValue();
            //Keep track of the policy name that's selected so it can be used when choosing the
            //export option
            if (item != null) _selectedLabelText = item.toString();
            // The _newItem entry never enables export, since it is not a policy held in
            // policyHash.
            _exportButton.setEnabled(item != null && item != _newItem);
         }
      });

      // Adds the panel built from the second pair of buttons.
      buttonPanel.add(exportImportPanel );

   }

   /**
    * Receives both registrations made in initialize. The personal setting message carries a
    * boolean; any other message is a service change whose data is a list: child 0 the event type,
    * child 1 the policy id, and for Saved child 2 a map holding policyName and policyType.
    */
   public void event(String source, String message, Element eventData)
   {
      if (message.equals("MarkVision.PersonalSettings.ConfirmRemovePolicies"))
      {
         _confirmDeletion = eventData.booleanValue();
      }
      else
      {
         String eventType = eventData.getChild(0).stringValue();
         if (eventType.equals("Saved"))
         {
            // addItem also records the name-to-id pair in policyHash, which import relies on to
            // number new names.
            addItem(eventData.getChild(1).stringValue(), eventData.getChild(2).getChild("policyName").stringValue(),
               (ImageIcon)_icons.get(eventData.getChild(2).getChild("policyType").stringValue()));
            // The buttons are changed through invokeLater so the update runs on the Swing event
            // thread.
            SwingUtilities.invokeLater(new Runnable()
            {
               public void run()
               {
                  _exportButton.setEnabled(true);
                  _importButton.setEnabled(true);
               }
            });
         }
         else if (eventType.equals("Removed"))
         {
            // Calls the one-argument removeItem of the base class; the two-argument override
            // below, which calls the service, is not used here.
            removeItem(eventData.getChild(1).stringValue());
         }
      }
   }

   /**
    * Needs to run before events arrive and before export: it registers both observers, applies the
    * stored confirm setting and fills the list. Any OutputConduitException disables the whole
    * panel on the Swing thread.
    */
   public void initialize()
   {
      try
      {
         _conduit.addObserver(DEVICE_POLICY_SERVICE, "change", this);
         _persistentData = _conduit.callRule("GetPersistentData", new ListElem().add("user")).stringValue();
         // The persistent data source is known only after the rule call, so this observer is added
         // second.
         _conduit.addObserver(_persistentData, "MarkVision.PersonalSettings.ConfirmRemovePolicies", this);

         try
         {
            // Feeds the stored value through event to set _confirmDeletion; a MethodException
            // leaves the default of true.
            event(_persistentData, "MarkVision.PersonalSettings.ConfirmRemovePolicies",
               _conduit.callMethod(_persistentData, "getData", new ListElem().add("MarkVision").add("PersonalSettings.ConfirmRemovePolicies")));
         }
         catch (MethodException me)
         {
         }

         // The List request returns policies, each a map with policyId, policyName and policyType,
         // and each is added with its type's icon.
         ElementIterator policies = _conduit.callRule("CallService", new ListElem().add("DevicePolicy")
                                                                        .add("Configure")
                                                                        .add(new ListElem().add("List")))
                                .iterator();
         while (policies.hasNext())
         {
            Element policy = policies.next();
            addItem(policy.getChild("policyId").stringValue(), policy.getChild("policyName").stringValue(),
               (ImageIcon)_icons.get(policy.getChild("policyType").stringValue()));
         }
      }
      catch (OutputConduitException oce)
      {
         SwingUtilities.invokeLater(new Runnable()
         {
            public void run()
            {
               setEnabled(false);
            }
         });
      }
   }

   /**
    * Enables the export and import buttons according to the list selection
    */
   public void enableOtherItems(JList list)
   {
      // Import is always available here; export needs a selection.
      _exportButton.setEnabled(!list.isSelectionEmpty());
      _importButton.setEnabled(true);
   }
   //Enable or disable all components within this class
   //Need to do in this class also when the base class calls setEnabled
   public void setEnabled(boolean enable)
   {
      // The base class also calls this, so the buttons follow the panel. Relies on
      // addOtherComponents having created the buttons.
      super.setEnabled(enable);
      JList list = ((ListPanel) _itemList).getList();
      // Export depends on the selection and on _newItem, not on enable; while _newItem is non-null
      // both buttons stay off.
      _exportButton.setEnabled(!list.isSelectionEmpty() && _newItem == null);
      _importButton.setEnabled(enable && _newItem == null);
    }

   public void shutDown()
   {
      super.shutDown();
      RemoveObserverAdapter observer = new RemoveObserverAdapter();
      _conduit.removeObserver(DEVICE_POLICY_SERVICE, "change", this, observer);
      // With the map gone, addItem and updateItem stop recording names.
      policyHash = null;
      try
      {
         // A NullPointerException from this removal is swallowed, so shutDown still completes.
         _conduit.removeObserver(_persistentData, "MarkVision.PersonalSettings.ConfirmRemovePolicies", this,
                                 new RemoveObserverAdapter());
      }
      catch (NullPointerException npe)
      {
      }
   }

   protected void addItem(String id, String name, Icon icon)
   {
      super.addItem(id, name, icon);
      // A duplicate name keeps the id it already has; after shutDown nothing is recorded.
      if((policyHash!=null)&& (!policyHash.containsKey(name)))
      {
         policyHash.put(name, id);
      }

   }
   protected void updateItem(String id, String name, Icon icon)
   {
      super.updateItem(id, name, icon);
      // Only names already in the map are refreshed; a new name passed here is not added.
      if((policyHash!=null)&& (policyHash.containsKey(name)) )
      {
         policyHash.put(name, id);
      }
   }

   protected void onRemove()
   {
      // The dialog is shown only while _confirmDeletion is true, and only a Yes answer lets the
      // base class go on with the removal.
      if (!_confirmDeletion || JOptionPane.showConfirmDialog(this, VisualProxy._labels.getString("RemovePolicyWarning"),
                                                             VisualProxy._labels.getString("RemovePolicy"),
                                                             JOptionPane.YES_NO_OPTION,
                                                             JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
      {
         super.onRemove();
      }
   }

   protected void removeItem(String id, String name)
   {
      // Progress is reported through eventOccurred with level 7, and failure with level 5.
      eventOccurred(this, VisualProxy._labels.getString("RemovingPolicy") + ": " + name, 7);
      try
      {
         Element policyToRemove = new MapElem();
         // The service expects the policy id under the name key.
         policyToRemove.addChild("name", new StringElem(id));
         _conduit.callRule("CallService", new ListElem().add("DevicePolicy")
                                                        .add("Configure")
                                                        .add(new ListElem().add("Remove").add(policyToRemove)));
         //Remove this item from the hashtable
         policyHash.remove(name);
         // The DevicePolicy schedule is updated after each removal.
         new ScheduleUpdater(_conduit, this).updateSchedule("DevicePolicy");
         eventOccurred(this, VisualProxy._labels.getString("FinishedRemovingPolicy") + ": " + name, 7);
         // Export is turned back on only if the panel is enabled and something is still selected.
         _exportButton.setEnabled(isEnabled() && !(((ListPanel) _itemList).getList().isSelectionEmpty()));
      }
      catch (OutputConduitException oce)
      {
         eventOccurred(this,VisualProxy._labels.getString("ErrorRemovingPolicy") + ": " + name, 5);
      }
   }

   /**
    * Exports the selected device policy to a file or imports one from a file, using a JFileChooser and option dialogs
    */
   private void exportImportAction ( String requestedAction, String selectedPolicyName  )
   {
      // Handles both buttons: "export" writes the policy named by selectedPolicyName to a file,
      // "import" reads one and sends it to the service.
      String policyId = "";
      JFileChooser _fileChooser = new JFileChooser();


      if (policyHash != null)
      {
          // get returns null for a name not in the map, such as the empty name passed by import,
          // which doesn't use the id.
          policyId = (String)policyHash.get(selectedPolicyName);
      }
      //Default the export/import dialog to the last export directory; fall back to the user's
      //home directory if it hasn't been set
      String path = "";
      String fileName = "";
      try {
          // If either read fails both fall back, so the chooser opens in the home directory and
          // the name becomes the bare extension.
          path = _conduit.getData("LocalSettings.ExportDirectory").stringValue();
          fileName   = _conduit.getData("LocalSettings.ExportFileName").stringValue();
      }catch(GetDataException ex) {
          path = System.getProperty("user.home");
          fileName = POLICY_EXPORT;
      }

      _fileChooser.setCurrentDirectory(new File(path));


      try
      {
         //Here is where we basically just grab all the data we need for the export
         if (requestedAction.equals("export"))
         {
            Element nameBox = new MapElem();
            nameBox.addChild("name", new StringElem(policyId));
            // The policy is fetched and serialized before any dialog opens, so a failing service
            // call ends the action without showing one.
            String elementString = elementToString(_conduit.callMethod(DEVICE_POLICY_SERVICE, "Configure", new ListElem().add("Export")
                                                                            .add(nameBox)));
            _fileChooser.setDialogTitle(VisualProxy._labels.getString("Export"));
            _fileChooser.setApproveButtonText(VisualProxy._labels.getString("Save"));
            _fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            _fileChooser.setMultiSelectionEnabled(false);

            // Shows directories so the user can move between them, plus files whose lower-cased
            // name ends in the extension, so FILE.XML matches too.
            FileFilter filter = new FileFilter()
            {
               public boolean accept(File pathName)
               {
                  if (pathName != null)
                  {
                     return pathName.isDirectory() || pathName.getName()
                                   .toLowerCase()
                                   .endsWith(POLICY_EXPORT);
                  }
                  else
                  {
                     return false;
                  }
               }

               public String getDescription()
               {
                   return "Exported Files (*" + POLICY_EXPORT + ")";

               }
            };

            _fileChooser.addChoosableFileFilter(filter);

            if (_fileChooser.showDialog(SwingUtilities.getAncestorOfClass(Frame.class, this),
                                        VisualProxy._labels.getString("Export")) == JFileChooser.APPROVE_OPTION)
            {
                path = _fileChooser.getCurrentDirectory()
                              .getPath();
                fileName = _fileChooser.getSelectedFile()
                               .getName();
                File checkThisOut = _fileChooser.getSelectedFile();

               // Add the .xml extension if the file name has no extension
               if (!(fileName.toLowerCase().endsWith(POLICY_EXPORT)) && (fileName.lastIndexOf('.') == -1))
               {
                  fileName.trim();
                  fileName = fileName + POLICY_EXPORT;
                  checkThisOut = new File(path, fileName);
               }
               //If the file exists, ask the user whether to overwrite it
               if (!checkThisOut.exists()
                   || JOptionPane.showOptionDialog(SwingUtilities.getAncestorOfClass(Frame.class, this),
                                                   MessageFormat.format(VisualProxy._labels.getString("FileExists"),
                                                                        new Object[]{ checkThisOut.getName() }),
                                                   VisualProxy._labels.getString("Export"),
                                                   JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
                                                   null, null, null) == JOptionPane.YES_OPTION)
               {

                  _exportFile = checkThisOut;

                   _exportButton.setEnabled(false);
                   // Export writes with the platform's default charset, the same charset the
                   // import reader uses.
                   FileOutputStream out = new FileOutputStream(_exportFile);
                   out.write(elementString.getBytes());
                   out.close();
                   _exportButton.setEnabled(true);
               }

            }
         }
         else if (requestedAction.equals("import"))
         {
            String migratePath = "";
            String migrateFileName = "";
            String formattedString = "";

            _fileChooser.setDialogTitle(VisualProxy._labels.getString("Import"));
            _fileChooser.setApproveButtonText(VisualProxy._labels.getString("Open"));
            _fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            _fileChooser.setMultiSelectionEnabled(false);

            FileFilter filter = new FileFilter()
            {
               public boolean accept(File pathName)
               {
                  if (pathName != null)
                  {
                     return pathName.isDirectory() || pathName.getName()
                                   .toLowerCase()
                                   .endsWith(POLICY_EXPORT);
                  }
                  else
                  {
                     return false;
                  }
               }

               public String getDescription()
               {
                  return "Exported Files (*" + POLICY_EXPORT + ")";

               }
            };

            _fileChooser.addChoosableFileFilter(filter);

            //Show the dialog to look for an exported file on the local machine
            if (_fileChooser.showDialog(SwingUtilities.getAncestorOfClass(Frame.class, this),
                                        VisualProxy._labels.getString("Import")) == JFileChooser.APPROVE_OPTION)
            {
                migratePath = _fileChooser.getCurrentDirectory()
                              .getPath();
                migrateFileName = _fileChooser.getSelectedFile()
                               .getName();
               File checkThisOut = _fileChooser.getSelectedFile();
               if( (checkThisOut != null) && (checkThisOut.exists()))
               {
                  _importFile = checkThisOut;

                  _importButton.setEnabled(false);
                  FileInputStream inputStream = new FileInputStream(_importFile);
                  BufferedReader input = new BufferedReader(new InputStreamReader(inputStream));
                  String inputString = "";

                  // inputString ends up as the last line the reader returns; elementToString
                  // produces one line with no line breaks of its own.
                  while (input.ready())
                  {
                      inputString = input.readLine();
                  }
                  input.close();
                  //Check for a valid parasable string from a file to import before converting
                  if (( !checkForImport(inputString)) || (inputString.length() == 0))
                  {
                     JOptionPane.showMessageDialog(this, VisualProxy._labels.getString("ThisIsNotAValidFileThatCanBeImported"));
                     _importButton.setEnabled(true);
                     return;
                  }

                  Element elementString = stringToElement(inputString);
                  // Example: for "Printer A (3)" the base is "Printer A " with its trailing space,
                  // taken up to the first "("; for "Printer A" the base is the whole name.
                  String policyName = elementString.getChild("policyName").stringValue();
                  String origString = "";
                  int replaceNumber = 2;
                  if (policyName.endsWith(")"))
                      origString = policyName.substring(0, policyName.indexOf("("));
                  else origString = policyName;

                  //Comparison routine to check if a policy name exist
                  Vector matchVector = new Vector();
                  // Collects every listed name that begins with the base; for base "Printer A"
                  // that includes "Printer A", "Printer A (2)" and also "Printer AB".
                  Enumeration devPolEnu = policyHash.keys();
                  String elemName;
                  while (devPolEnu.hasMoreElements())
                  {
                       elemName = (String)devPolEnu.nextElement();

                       if (elemName.startsWith(origString))
                       {
                           matchVector.addElement(elemName);
                       }
                  }
                  //Add the sort vector with all the previous numbering scheme found in the current hashtable
                  _sort.removeAllElements();
                  // Only names ending in ")" add a number, read between the first "(" and the
                  // first ")": "Printer A (5)" adds 5.
                  for (int vecSize = 0; vecSize < matchVector.size() ; vecSize++)
                  {
                      if (matchVector.elementAt(vecSize).toString().endsWith(")"))
                      {
                        elemName= matchVector.elementAt(vecSize).toString();
                        elemName = elemName.substring(elemName.indexOf("(") + 1, (elemName.indexOf(")")));

                        _sort.addElement(new Integer(elemName));
                      }
                      else replaceNumber = 2;
                  }
                  // Example: with suffixes 2 and 5 found, sortAlgo returns 5 and the new name gets
                  // 6; with no suffix found the number stays 2.
                  if (_sort.size() > 0) //If we compared a existing file from the import
                  {
                    int numberAdded = sortAlgo(_sort);
                    replaceNumber = numberAdded + 1;
                  }
                  // A name ending in ")" keeps the text before "(" and gets " (" plus the number;
                  // otherwise the suffix is appended, so importing "Printer A" while only "Printer
                  // A" is listed gives "Printer A (2)".
                  if (policyName.trim().endsWith(")"))
                  {
                      formattedString = policyName.substring(0, policyName.indexOf("("))+ " (" + replaceNumber + ")" ;
                  }
                  else
                  {
                      formattedString = policyName + " (" + replaceNumber + ")" ;

                  }
                  // Sets policyName in the parsed map to the new name; the map goes to the service
                  // under the data key.
                  elementString.addChild("policyName", new StringElem(formattedString));
                  Element callServiceData = new MapElem();
                  callServiceData.addChild("data", elementString);

                  // The Import result is read as the new policy's id and stored under the new
                  // name, so importing the same file again counts this copy and picks the next
                  // number.
                  Element checkString = _conduit.callMethod(DEVICE_POLICY_SERVICE, "Configure", new ListElem().add("Import")
                                                                         .add(callServiceData));
                  _importButton.setEnabled(true);

                  //Set the appropriate hashtables
                  policyHash.put(formattedString, checkString.stringValue());

               }
            }

         }
         //Save the export directory so the dialog defaults to it the next time it is opened
         String exportOrImport= null;

         // _exportFile persists across calls, so after an import or cancelled export the directory
         // of the previous export is saved again; with no export yet the home directory is saved.
         if(_exportFile == null)
              exportOrImport = System.getProperty("user.home");
         else
              exportOrImport = _exportFile.getParent();

         // Only the directory is written back; the file name read at the start is not stored. The
         // cast assumes the conduit is also a DataConduit.
         Hashtable persistentDataHash = new Hashtable(1);
         persistentDataHash.put("LocalSettings.ExportDirectory", new StringElem(exportOrImport));
         ((DataConduit) _conduit).setData(persistentDataHash,new SetDataAdapter());

      }
      catch (OutputConduitException oce)
      {

      }
      catch (IOException ioe)
      {

      }
      catch( Exception ee)
      {
         // Only this handler turns import back on; the OutputConduitException and IOException
         // handlers above end the action without changing the buttons.
         System.err.println("Error during policy " + requestedAction + ": " + ee);
         _importButton.setEnabled(true);
      }

   }
   /* Convert the device policy data to a string so we can write it to a file
   */
   private String elementToString(Element argElement)
   {
      // Recursively turns an element into nested tags: a terminal becomes its type tag around its
      // value, a map becomes one child tag per key, and a list wraps its items. Example: a map
      // with policyName "A" gives <MapElem><child
      // name="policyName"><StringElem>A</StringElem></child></MapElem>. Values and keys are
      // written as they are, without escaping.
      StringBuffer str = new StringBuffer();

      // Subclass tests run in this order; a terminal of any other type, or an element that is
      // neither terminal, map nor list, adds nothing.
      if (argElement instanceof TerminalElem)
      {
         if (argElement instanceof IntegerElem)
         {
            str.append(xmlINTstartTag + argElement.intValue() + xmlINTendTag);
         }
         else if (argElement instanceof StringElem)
         {
            str.append(xmlSTRstartTag + argElement.stringValue() + xmlSTRendTag);
         }
         else if (argElement instanceof BooleanElem)
         {
            str.append(xmlBOOLstartTag + argElement.booleanValue() + xmlBOOLendTag);
         }
         else if (argElement instanceof NumberElem)
         {
            str.append(xmlNUMstartTag + argElement.numberValue() + xmlNUMendTag);
         }
         else if (argElement instanceof ObjectElem)
         {
            str.append(xmlOBJstartTag + argElement.objectValue() + xmlOBJendTag);
         }
         else if (argElement instanceof NullElem)
         {
            // Null is written as a self-closing tag, unlike the other types.
            str.append("<NullElem/>");
         }
      }
      else if (argElement instanceof MapElem)
      {
         MapElem orig = (MapElem)argElement;
         str.append(xmlMAPstartTag);

         Enumeration children = orig.getChildNames();
         while (children.hasMoreElements())
         {
            String child = (String)children.nextElement();
            // The key goes between double quotes, which stringToElement uses to read it back.
            str.append("<child name=\"" + child + "\">");
            str.append(elementToString((orig).getChild(child)));
            str.append(xmlChildEndTag);
         }

         str.append(xmlMAPendTag);

      }
      else if (argElement instanceof ListElem)
      {
         ListElem orig = (ListElem)argElement;
         str.append("<ListElem>");
         ElementIterator iter = orig.iterator(true);

         while (iter.hasNext())
         {
            str.append(elementToString(iter.next()));
         }

         str.append("</ListElem>");
      }

      return str.toString();
   }

   /**
    *Return an element depending on the value of elementString which is should be in the MAP form of the policies
    */
   private Element stringToElement(String elementString)
   {
      // Rebuilds a map written by elementToString, whose children are terminals or maps of
      // terminals, by cutting the text one child at a time. Example: for <child
      // name="a"><StringElem>x</StringElem></child> the cut ends at the first </child>, the key is
      // a and the value is x, then the text after the cut is parsed next. Returns null when the
      // outer map tags are missing.
      String s1 = "";
      String dataValue = "";
      String attribute = "";
      String endString = "";
      String tempString = "";
      String value = "";
      String element = "";
      String token = "";
      MapElem storedValue = null;
      MapElem newHash = null;

      if (elementString.startsWith(xmlMAPstartTag) && elementString.endsWith(xmlMAPendTag))
      {
          storedValue = new MapElem();
          // Strips the outer map tags so only the children remain.
          tempString = elementString.substring(xmlMAPstartTag.length(), elementString.length() - xmlMAPendTag.length());

          while(tempString.length()>  0)
          {
             // Cuts up to and including the first </child>; for a nested map this cut ends inside
             // the inner map.
             s1 = tempString.substring(0,tempString.indexOf(xmlChildEndTag)+ xmlChildEndTag.length());
             // With indexOf at -1, regionMatches is false, so this branch is taken only when the
             // cut contains a map start tag.
             if (s1.regionMatches(s1.indexOf(xmlMAPstartTag),xmlMAPstartTag, 0, xmlMAPstartTag.length()))
             {
                 //It's a MAP Element, need to drill down and continue parsing
                 s1 = tempString.substring(0,tempString.indexOf(xmlMAPendTag) + xmlMAPendTag.length() + xmlChildEndTag.length());
                 // Key of the nested map: the text between the first quote and the next quote.
                 endString = s1.substring(s1.indexOf("\"")+1,s1.indexOf("\"",s1.indexOf("\"")+ 2)); //Returns just the childName i.e.policyId
                 newHash = new MapElem();
                 // Inner children are read with the same cutting as the outer loop, one level
                 // deep.
                 dataValue = s1.substring(s1.indexOf(xmlMAPstartTag) + xmlMAPstartTag.length(),s1.indexOf(xmlMAPendTag));
                 while(dataValue.length()> 0)
                 {
                     element = dataValue.substring(0,dataValue.indexOf(xmlChildEndTag) + xmlChildEndTag.length());
                     if(element.startsWith("<child")&& element.endsWith(xmlChildEndTag))
                     {
                        attribute = element.substring(element.indexOf(">")+ 1,element.indexOf(xmlChildEndTag));
                        // The key runs from the first quote to the last quote of the cut, which
                        // holds while values contain no quotes.
                        token = element.substring(element.indexOf("\"")+1,element.lastIndexOf("\""));

                     if (attribute.startsWith(xmlSTRstartTag))
                     {
                        // The value lies between the first ">" and the first "</"; nested string
                        // values are trimmed.
                        value = attribute.substring(attribute.indexOf(">")+1,attribute.indexOf("</"));
                        newHash.addChild(token, new StringElem(value.trim()));
                     }
                     else if (attribute.startsWith((xmlINTstartTag)))
                     {
                       value = attribute.substring(attribute.indexOf(">")+1,attribute.indexOf("</"));
                          try
                          {
                             // A value that doesn't parse as a number drops the child without
                             // error.
                             newHash.addChild(token, new IntegerElem(new Integer(value)));
                          }
                           catch (NumberFormatException nfe){}
                     }

                    else if (attribute.startsWith((xmlNULLstartTag)))
                    {
                       value = attribute.substring(attribute.indexOf(">")+1,attribute.indexOf("</"));

                    }
                  else if (attribute.startsWith((xmlBOOLstartTag)))
                  {
                     value = attribute.substring(attribute.indexOf(">")+1,attribute.indexOf("</"));

                     newHash.addChild(token, BooleanElem.valueOf(value));
                  }
                  else if (attribute.startsWith((xmlNUMstartTag)))
                  {
                     value = attribute.substring(attribute.indexOf(">")+1,attribute.indexOf("</"));
                          try
                          {
                             newHash.addChild(token, new NumberElem(new Double(value)));
                          }
                           catch (NumberFormatException nfe){}

                  }
                  else if (attribute.startsWith(xmlOBJstartTag))
                  {
                     value = attribute.substring(attribute.indexOf(">") + 1,attribute.indexOf("</"));
                     newHash.addChild(token, new ObjectElem(value));
                  }

               }
               // Moves past the child just read; ends when the inner text is used up.
               dataValue = dataValue.substring(element.length());

            }
             // Stores the rebuilt inner map under its key.
             storedValue.addChild(newHash, endString);

         }
         else if(s1.startsWith("<child") && s1.endsWith(xmlChildEndTag))
         {

             // Top-level terminal child; string values here are kept untrimmed.
             attribute = s1.substring(s1.indexOf(">")+ 1,s1.indexOf(xmlChildEndTag));
             token = s1.substring(s1.indexOf("\"")+1,s1.lastIndexOf("\""));

             if (attribute.startsWith(xmlSTRstartTag))
             {
               value = attribute.substring(attribute.indexOf(">")+1,attribute.indexOf("</"));
               storedValue.addChild(token, new StringElem(value));
             }

           else if (attribute.startsWith((xmlINTstartTag)))
           {
              value = attribute.substring(attribute.indexOf(">")+1,attribute.indexOf("</"));
                  try
                  {
                    // As in the nested case, an unparsable number drops the child.
                    storedValue.addChild(token, new IntegerElem(new Integer(value)));
                  }
                 catch (NumberFormatException nfe){}
           }

           else if (attribute.startsWith((xmlNULLstartTag)))
           {
              value = attribute.substring(attribute.indexOf(">")+1,attribute.indexOf("</"));
           }

           else if (attribute.startsWith((xmlBOOLstartTag)))
             {
                value = attribute.substring(attribute.indexOf(">")+1,attribute.indexOf("</"));

                storedValue.addChild(token, BooleanElem.valueOf(value));
          }
           else if (attribute.startsWith((xmlNUMstartTag)))
          {
             value = attribute.substring(attribute.indexOf(">")+1,attribute.indexOf("</"));
              try
              {
                 storedValue.addChild(token, new NumberElem(new Double(value)));
              }
              catch (NumberFormatException nfe){}

          }
           else if (attribute.startsWith(xmlOBJstartTag))
           {
              value = attribute.substring(attribute.indexOf(">") + 1,attribute.indexOf("</"));
              storedValue.addChild(token, new ObjectElem(value));

           }


       }

       // Advances past what was consumed; for a nested map s1 covers the whole child, so the loop
       // resumes at the next sibling.
       tempString = tempString.substring(s1.length());



    }

    // Reached only when the outer tags were present.
    return storedValue ;
  }

   // The outer tags were missing, so storedValue is still null.
   return storedValue;

 }

    //Return the largest number in the vector
    int sortAlgo(Vector intVector)
    {
        // Finds the largest value by sorting a copy in ascending order and taking the last item;
        // [5, 2, 9] sorts to [2, 5, 9] and gives 9. The caller only calls it with a non-empty
        // vector, since an empty one would index -1.
        Integer [] intArray = new Integer [intVector.size( )];
        Object [ ] intVectArray = intVector.toArray( );

        for (int i = 0; i < intVectArray.length; i++ )
           intArray[i] = (Integer)intVectArray[i];


        startQuickSort(intArray,0,intArray.length-1);

        return intArray[intArray.length - 1];

    }


   /**
    * In-place quicksort of a[i..j] by int value, pivoting on the middle element.
    */
   void startQuickSort(Integer a[], int i, int j)
   {
	int loIndex,hiIndex;

        // Ranges of zero or one element are already sorted and end the recursion.
        if (i >= j)   return; 

	// select a pivot and partition
        swap(a, i, (i + j) / 2);
	// The pivot now sits at a[i]; loIndex marks the end of the part smaller than the pivot.
	loIndex = i;
	hiIndex = i+1;
        
	// invariant: a[i+1..lo] < pivot, a[lo+1..hi) >= pivot

	while (hiIndex <= j) {
	    // Strictly less, so values equal to the pivot stay in the upper part.
	    if ( 	a[hiIndex].intValue() < a[i].intValue() ) {
		loIndex = loIndex + 1;
		swap(a, loIndex, hiIndex);
	    }
	    hiIndex = hiIndex + 1;
	}

	// restore pivot
        swap(a, i, loIndex);
	// The pivot has been moved to loIndex, its final place, so only the two sides are sorted next.
	// Example: [5, 2, 9] puts pivot 2 first, nothing is smaller, and then [5, 9] is sorted the
	// same way.
	startQuickSort(a, i,   loIndex - 1);
	startQuickSort(a, loIndex+1, j);
    }

    void swap(Integer a[], int i, int j) 
    {
        // The old a[i] is kept as an int and rebuilt as a new Integer; the two values end up
        // exchanged.
        int intTemp = a[i].intValue();
	a[i] = a[j];
        a[j] = new Integer(intTemp);
    }
    boolean checkForImport ( String  checkString)
    {
        // Checks only the outer map tags, the same test stringToElement applies; an empty string
        // returns false.
        if (checkString.startsWith("<MapElem>") && checkString.endsWith("</MapElem>"))
            return true;
        else return false;
    }


}
