/*
 * Abstract Swing panel that shows a sorted, single-selection list of items keyed by id, with New,
 * Copy and Remove buttons, and Export and Import buttons for one particular accessible name and
 * list label. Subclasses feed it through addItem, updateItem, updateItemList and removeItem(id),
 * which defer list changes to the event thread with invokeLater, while selection changes go back
 * into eventOccurred as type 1 carrying the selected id. A placeholder made by onNew or onCopy
 * lives in _newItem until a type 1 event either adopts it under a reported id or discards it, and
 * most buttons stay off meanwhile. Export fetches a policy through the conduit and writes it in
 * the tag form built by elementToString; import reads that form back with stringToElement, gives
 * it a numbered name and sends it back through the conduit.
 */
package com.dranotia.clientui;

import com.dranotia.util.SortedListModel;
import com.dranotia.util.VertListPanel;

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
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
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
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

public abstract class ListManagementPanel extends MVPanel
  implements ListSelectionListener
{
  /**
   * Maps item id to Item and mirrors the list model's entries, except for an unconfirmed _newItem
   * placeholder, which is in the model but not in this map.
   */
  protected HashMap _items = new HashMap(20);
  public VertListPanel _itemList;
  /**
   * Maps display label to id; addItem adds labels not yet present, updateItem rewrites only labels
   * already present, export looks up the policy name here, and import scans the keys to pick a
   * free suffix number.
   */
  protected Hashtable policyHash = new Hashtable();
  /**
   * The placeholder label, the localized new-item label wrapped in angle brackets, built by the
   * constructor.
   */
  String _newItemDisplay;
  /**
   * Id given to a placeholder created by onNew.
   */
  String _newItemKey;
  /**
   * Placeholder entry shown in the list but not yet confirmed; while it is non-null setEnabled
   * keeps New, Copy and Export off.
   */
  Item _newItem = null;
  /**
   * Set by onRemove when a real item's removal is posted to the conduit, and cleared by
   * removeItem(id) or updateItemList on the event thread; while set, Remove stays disabled.
   */
  boolean _removingItem = false;
  private JButton _exportButton;
  private JButton _importButton;
  private JPanel exportImportPanel;
  /**
   * Last selected entry, kept by the selection listener added in the constructor.
   */
  private Item selected;
  private OutputConduit _outputconduit;
  /**
   * Label passed to export, which resolves it to a policy name through policyHash.
   */
  String selectedLabelText;
  /**
   * The tag strings below are shared by elementToString and stringToElement, so changing one
   * changes both the written and the parsed form.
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
  File _exportFile;
  File _importFile;
  static final String POLICY_EXPORT = ".xml";
  /**
   * Suffix numbers collected from matching policy labels during import and handed to sortAlgo to
   * find the highest.
   */
  Vector _sort = new Vector();
  /**
   * Frame class cached after the first classForName lookup, used to find the enclosing frame for
   * dialogs.
   */
  private static Class frameClass;

  /**
   * Only types 10 and 1 get local handling; type 10 re-enables the panel, every other type goes
   * straight to the superclass.
   */
  public boolean eventOccurred(Object source, Object value, int type)
  {
    switch (type) {
    case 6:
    default:
      return super.eventOccurred(source, value, type);
    case 10:
      setEnabled(true);
      return super.eventOccurred(source, value, type);
    case 1:
      // The value must be a String for type 1; when no placeholder exists, the event just goes to
      // the superclass.
      if ((_newItem != null) && (!alreadyHandled(value, type)))
      {
        // A non-empty id from another source confirms the placeholder: it takes that id and enters
        // _items. An existing entry with the same id is first dropped from the map and model, and
        // its label and icon are copied onto the placeholder, so the list keeps one entry per id.
        if ((source != this) && (((String)value).length() > 0))
        {
          if (_items.containsKey(value))
          {
            Item existing = (Item)_items.get(value);
            _items.remove(value);
            ((SortedListModel)_itemList.getList().getModel()).removeItem(existing);
            _newItem.update(existing.toString(), existing.getIcon());
          }
          _newItem.setId((String)value);
          _items.put(value, _newItem);
          _newItem = null;
          // With the placeholder settled, New and Copy are re-enabled here directly, since
          // setEnabled was turned off by onNew or onCopy.
          _itemList.enableButton(0, true);
          _itemList.enableButton(1, true);
          if (_exportButton != null) {
            _exportButton.setEnabled(true);
          }
          if (_importButton != null) {
            _importButton.setEnabled(true);
          }
          return true;
        }
        // Reached when the event comes from this panel or carries an empty id. If it names the
        // placeholder's own id, as when onNew selects it, the placeholder stays; any other id, or
        // the empty string sent when nothing is selected, discards it.
        if (!value.equals(_newItem.getId())) {
          super.eventOccurred(source, value, type);
        }
        else {
          return super.eventOccurred(source, value, type);
        }
        Item item = _newItem;
        _newItem = null;
        JList list = _itemList.getList();
        ((SortedListModel)list.getModel()).removeItem(item);
        _itemList.enableButton(0, true);
        // Copy and Export depend on whether some other entry is still selected after the
        // placeholder is gone.
        _itemList.enableButton(1, !list.isSelectionEmpty());
        if (_exportButton != null) {
          _exportButton.setEnabled(!list.isSelectionEmpty());
        }
        if (_importButton != null) {
          _importButton.setEnabled(true);
        }
        return true;
      }
      return super.eventOccurred(source, value, type);
    // Types 3 and 2 fall through to the superclass like the default case.
    case 3:
    case 2:
    }
    return super.eventOccurred(source, value, type);
  }

  /**
   * Button indexes follow the constructor's label order: 0 New, 1 Copy, 2 Remove.
   */
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    _itemList.setEnabled(enabled);
    JList list = _itemList.getList();
    // New needs no pending placeholder; Copy also needs a selection; Remove needs a selection and
    // no removal in flight.
    _itemList.enableButton(0, (enabled) && (_newItem == null));
    _itemList.enableButton(1, (enabled) && (!list.isSelectionEmpty()) && (_newItem == null));
    _itemList.enableButton(2, (enabled) && (!list.isSelectionEmpty()) && (!_removingItem));
    if (_exportButton != null) {
      // Export depends only on a selection and no placeholder, not on the enabled flag.
      _exportButton.setEnabled((!list.isSelectionEmpty()) && (_newItem == null));
    }
    if (_importButton != null) {
      _importButton.setEnabled((enabled) && (_newItem == null));
    }
  }

  /**
   * Adjusting events are skipped, so a drag reports only its final selection. The report is posted
   * later on the event thread as type 1 with the selected id, or an empty string when nothing is
   * selected, which eventOccurred treats as no id.
   */
  public void valueChanged(ListSelectionEvent event)
  {
    if (!event.getValueIsAdjusting())
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          JList list = _itemList.getList();
          eventOccurred(ListManagementPanel.this, list.isSelectionEmpty() ? new String() : ((ListManagementPanel.Item)list.getSelectedValue()).getId(), 1);
        }
      });
  }

  protected void addItem(final String id, final String display)
  {
    addItem(id, display, null);
  }

  /**
   * The label-to-id entry is written only for a label not yet present, so the first id seen for a
   * label is kept. The list update runs on the event thread.
   */
  protected void addItem(final String id, final String display, final Icon icon) {
    if ((policyHash != null) && (!policyHash.containsKey(display))) {
      policyHash.put(display, id);
    }
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        // For a known id the item is updated in place. The selection listener is detached while
        // the model re-sorts, so the change doesn't raise a type 1 event.
        if (_items.containsKey(id)) {
          ListManagementPanel.Item item = (ListManagementPanel.Item)_items.get(id);
          item.update(display, icon);
          JList list = _itemList.getList();
          list.removeListSelectionListener(ListManagementPanel.this);
          ((SortedListModel)list.getModel()).setItemChanged(item);
          list.addListSelectionListener(ListManagementPanel.this);
        }
        else {
          ListManagementPanel.Item item = new Item(id, display, icon);
          _items.put(id, item);
          ((SortedListModel)_itemList.getList().getModel()).addItem(item);
        }
      }
    });
  }

  /**
   * Needs a selected item. The placeholder id is "CopyOf" followed by the selected id, so copying
   * "P1" gives "CopyOf" plus "P1", while its label is the new-item label.
   */
  protected void onCopy()
  {
    // Disabling first keeps every button off until a type 1 event settles the placeholder.
    setEnabled(false);
    _newItem = new Item(new StringBuffer("CopyOf").append(((Item)_itemList.getList().getSelectedValue()).getId()).toString(), _newItemDisplay, null);
    JList list = _itemList.getList();
    ((SortedListModel)list.getModel()).addItem(_newItem);
    // Selecting the placeholder fires valueChanged, which reports its own id, and eventOccurred
    // keeps it.
    list.setSelectedValue(_newItem, true);
  }

  protected void onNew()
  {
    setEnabled(false);
    // Same flow as onCopy, but the placeholder's id is _newItemKey.
    _newItem = new Item(new String(_newItemKey), _newItemDisplay, null);
    JList list = _itemList.getList();
    ((SortedListModel)list.getModel()).addItem(_newItem);
    list.setSelectedValue(_newItem, true);
  }

  protected void onRemove()
  {
    final Item item = (Item)_itemList.getList().getSelectedValue();
    // Checked before the events below, because the type 1 event with an empty id clears _newItem
    // and drops the placeholder from the list.
    boolean isNewItem = item == _newItem;
    eventOccurred(this, new String(), 3);
    eventOccurred(this, new String(), 1);
    // A real item is removed through the subclass's removeItem(id, display), posted to the
    // conduit; the list only changes later when removeItem(id) or updateItemList arrives.
    if (!isNewItem) {
      _removingItem = true;
      _conduit.post(new Runnable() {
        public void run() {
          removeItem(item.getId(), item.toString());
        }
      });
    }
  }

  /**
   * Drops the id from the map and model on the event thread, then clears the pending-removal flag
   * and recomputes Remove and Export.
   */
  protected void removeItem(final String id)
  {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        ListManagementPanel.Item item = (ListManagementPanel.Item)_items.get(id);
        _items.remove(id);
        ((SortedListModel)_itemList.getList().getModel()).removeItem(item);
        _removingItem = false;
        _itemList.enableButton(2, (isEnabled()) && (!_itemList.getList().isSelectionEmpty()));
        if (_exportButton != null)
          _exportButton.setEnabled((isEnabled()) && (!_itemList.getList().isSelectionEmpty()));
      } } );
  }

  protected abstract void removeItem(String id, String display);

  protected void updateItem(String id, String display)
  {
    updateItem(id, display, null);
  }

  /**
   * Unlike addItem, the label-to-id entry is rewritten only when the label is already present. The
   * id must already be in _items.
   */
  protected void updateItem(final String id, final String display, final Icon icon) {
    if ((policyHash != null) && (policyHash.containsKey(display))) {
      policyHash.put(display, id);
    }
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        ListManagementPanel.Item item = (ListManagementPanel.Item)_items.get(id);
        item.update(display, icon);
        ((SortedListModel)_itemList.getList().getModel()).setItemChanged(item);
      }
    });
  }

  protected void updateItemList(HashMap items)
  {
    updateItemList(items, new HashMap(1));
  }

  /**
   * Replaces the list's contents with the given id-to-label map on the event thread; icons are
   * looked up by the same ids. For example, with _items holding a and b and the new map holding b
   * and c, a is removed, b is refreshed if its label changed, and c is added.
   */
  protected void updateItemList(final HashMap items, final HashMap icons)
  {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        JList list = _itemList.getList();
        SortedListModel model = (SortedListModel)list.getModel();
        // The selection listener is detached for the whole sync so that removals and re-sorting
        // raise no type 1 events.
        list.removeListSelectionListener(ListManagementPanel.this);
        // Iterating a clone of the key set lets entries be removed from _items inside the loop.
        for (String key : (Set<String>)((HashMap)_items.clone()).keySet())
          if (!items.containsKey(key)) {
            model.removeItem(_items.get(key));
            _items.remove(key);
          }
        Vector added = new Vector(10, 10);
        for (String key : (Set<String>)items.keySet()) {
          String display = (String)items.get(key);
          if (!_items.containsKey(key)) {
            ListManagementPanel.Item item = new Item(key, display, (Icon)icons.get(key));
            added.addElement(item);
            _items.put(key, item);
          }
          else {
            ListManagementPanel.Item item = (ListManagementPanel.Item)_items.get(key);
            // update reports true only for a changed label; an icon alone is stored without
            // notifying the model.
            if (item.update(display, (Icon)icons.get(key)))
              model.setItemChanged(item);
          }
        }
        // New items go to the model in one batch.
        if (added.size() > 0)
          model.addItems(added);
        list.addListSelectionListener(ListManagementPanel.this);
        list.revalidate();
        list.repaint();
        // A full sync also ends any pending removal.
        _removingItem = false;
        _itemList.enableButton(2, (isEnabled()) && (!_itemList.getList().isSelectionEmpty()));
        if (_exportButton != null)
          _exportButton.setEnabled((isEnabled()) && (!_itemList.getList().isSelectionEmpty()));
      } } );
  }

  /**
   * Runs an export or import chosen by action. The file dialog starts in the stored
   * ExportDirectory setting, or in the user's home directory when the settings can't be read.
   */
  private void exportImportAction(String action, String policyLabel) {
    String policyName = "";
    String exportDir = "";
    int suffixMarker = 0;

    JFileChooser filechooser = new JFileChooser();
    String exportFileName;

    // Resolves the displayed label to the policy name that is sent to the service.
    if (policyHash != null) {
      policyName = (String)policyHash.get(policyLabel);
    }
    try
    {
      exportDir = _conduit.getData("LocalSettings.ExportDirectory").stringValue();
      exportFileName = _conduit.getData("LocalSettings.ExportFileName").stringValue();
    }
    catch (GetDataException e)
    {
      exportDir = System.getProperty("user.home");
      exportFileName = ".xml";
    }

    filechooser.setCurrentDirectory(new File(exportDir));
    try
    {
      if (action.equals("export"))
      {
        // The request is a map holding the policy name; the service's Configure method gets a list
        // of the "Export" command and that map, and the reply is turned into text before the
        // dialog opens.
        Element request = new MapElem();
        request.addChild("name", new StringElem(policyName));

        Element exported = _conduit.callMethod("devicePolicyService", "Configure", new ListElem().add("Export").add(request));
        String content = elementToString(exported);
        filechooser.setDialogTitle(VisualProxy._labels.getString("Export"));
        filechooser.setApproveButtonText(VisualProxy._labels.getString("Save"));
        filechooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        filechooser.setMultiSelectionEnabled(false);
        // The filter lists only existing directories and files whose names end in ".xml".
        filechooser.addChoosableFileFilter(new FileFilter() {
          public boolean accept(File file) {
            if ((file != null) && (file.exists()))
              return (file.isDirectory()) || (file.getName().endsWith(".xml"));
            return false;
          }

          public String getDescription()
          {
            return VisualProxy._labels.getString("XMLFiles");
          } } );
        String directory = null;
        int result = filechooser.showDialog((Frame)SwingUtilities.getAncestorOfClass(frameClass != null ? frameClass : (frameClass = classForName("java.awt.Frame")), this), VisualProxy._labels.getString("Export"));
        // A result of 0 means a file was chosen; any other result writes nothing.
        if (result == 0) {
          directory = filechooser.getCurrentDirectory().getPath();
          String fileName = filechooser.getSelectedFile().getName();
          File selectedFile = filechooser.getSelectedFile();
          // append the extension only when the name has none
          if ((!fileName.toLowerCase().endsWith(".xml")) && (fileName.lastIndexOf(46) == -1)) {
            fileName = fileName.trim();
            String newName = fileName + ".xml";
            selectedFile = new File(directory, newName);
          }
          int choice = 0;
          // Overwriting an existing file needs the user's answer; only a 0 answer goes on to
          // write.
          if (selectedFile.exists()) {
            Object[] args = { selectedFile.getName() };
            choice = JOptionPane.showOptionDialog((Frame)SwingUtilities.getAncestorOfClass(frameClass != null ? frameClass : (frameClass = classForName("java.awt.Frame")), this), MessageFormat.format(VisualProxy._labels.getString("FileExists"), args), VisualProxy._labels.getString("Export"), 0, 2, null, null, null);
          }
          if (choice == 0)
          {
            this._exportFile = selectedFile;
            this._exportButton.setEnabled(false);
            FileOutputStream output = new FileOutputStream(this._exportFile);
            // Written with the platform's default charset.
            output.write(content.getBytes());
            this._exportButton.setEnabled(true);
          }
        }
      } else if (action.equals("import")) {
        filechooser.setDialogTitle(VisualProxy._labels.getString("Import"));
        filechooser.setApproveButtonText(VisualProxy._labels.getString("Open"));
        filechooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        filechooser.setMultiSelectionEnabled(false);
        filechooser.addChoosableFileFilter(new FileFilter() {
          public boolean accept(File file) {
            if ((file != null) && (file.exists())) {
              return (file.isDirectory()) || (file.getName().endsWith(".xml"));
            }

            return false;
          }

          public String getDescription()
          {
            return VisualProxy._labels.getString("XMLFiles");
          } } );
        int result = filechooser.showDialog((Frame)SwingUtilities.getAncestorOfClass(frameClass != null ? frameClass : (frameClass = classForName("java.awt.Frame")), this), VisualProxy._labels.getString("Import"));
        if (result == 0) {
          String directory = null;
          String fileName = null;
          directory = filechooser.getCurrentDirectory().getPath();
          fileName = filechooser.getSelectedFile().getName();
          this._importFile = filechooser.getSelectedFile();

          if (this._importFile != null) {
            this._importButton.setEnabled(false);
            FileInputStream input = new FileInputStream(this._importFile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));

            String content = "";
            // The export form has no line breaks, so a file written by export is one line, and
            // this loop leaves that line in content; with several lines only the last is kept.
            while (reader.ready()) {
              content = reader.readLine();
            }

            // Only text wrapped in a MapElem start and end tag gets past this check.
            if ((!checkForImport(content)) || (content.length() == 0))
            {
              JOptionPane.showMessageDialog(this, VisualProxy._labels.getString("ThisIsNotAValidFileThatCanBeImported"));

              this._importButton.setEnabled(true);
              return;
            }

            Element policy = stringToElement(content);
            String importedName = policy.getChild("policyName").stringValue();
            String baseName = "";
            int number = 2;
            // A trailing parenthesis means the name already has a suffix, so the base is the text
            // before the first "(".
            if (importedName.endsWith(")"))
              baseName = importedName.substring(0, importedName.indexOf("("));
            else
              baseName = importedName;
            Vector matches = new Vector();
            number = 2;
            // Every known label starting with the base counts; labels ending in ")" give the
            // number between the first "(" and the first ")". A non-numeric number throws
            // NumberFormatException, which ends the import with an error dialog.
            Enumeration keys = this.policyHash.keys();
            while (keys.hasMoreElements()) {
              String key = (String)keys.nextElement();
              if (key.startsWith(baseName)) {
                matches.addElement(key);
              }
            }
            for (int index = 0; index < matches.size(); index++) {
              if (matches.elementAt(index).toString().endsWith(")")) {
                String entry = matches.elementAt(index).toString();
                String numberText = entry.substring(entry.indexOf("(") + 1, entry.indexOf(")"));

                this._sort.addElement(new Integer(numberText));
              } else {
                number = 2;
              }
            }
            // The new suffix is one above the highest found, or 2 when none is found. For example,
            // imported "Alpha" with labels "Alpha (2)" and "Alpha (5)" gives 5, then 6, so the
            // name "Alpha (6)".
            if (this._sort.size() > 0) {
              number = sortAlgo(this._sort);

              number++;
            }

            String newName = "";

            if (importedName.trim().endsWith(")")) {
              newName = importedName.substring(0, importedName.indexOf("(")) + " (" + number + ")";

              suffixMarker = 2;
            }
            else
            {
              newName = importedName + " (" + number + ")";

              suffixMarker = 2;
            }

            // The new name replaces policyName, and the policy goes to Configure under "data" with
            // the "Import" command; the returned element's representation is stored as the id for
            // the new label.
            policy.addChild("policyName", new StringElem(newName));
            Element wrapper = new MapElem();
            wrapper.addChild("data", policy);
            Element created = _conduit.callMethod("devicePolicyService", "Configure", new ListElem().add("Import").add(wrapper));

            this._importButton.setEnabled(true);
            this.policyHash.put(newName, created.getRepresentation());
          }
        }
      }

      // Stores the folder of the last exported file as the ExportDirectory setting so the next
      // dialog opens there.
      Hashtable settings = new Hashtable(1);
      settings.put("LocalSettings.ExportDirectory", new StringElem(this._exportFile.getParent()));

      this._conduit.setData(settings, new SetDataAdapter());
      settings = null;

      // Conduit, I/O and number errors re-enable the button and show a dialog; any other exception
      // ends the action silently.
      return; } catch (OutputConduitException e) {
      exportImportFailed(action, e);
    } catch (IOException e) {
      exportImportFailed(action, e);
    } catch (NumberFormatException e) {
      exportImportFailed(action, e);
    } catch (Exception e) {
    }
  }

  private void exportImportFailed(String action, Exception e) {
    // The button may be null when this panel has no export and import row.
    JButton button = action.equals("export") ? _exportButton : _importButton;
    if (button != null)
      button.setEnabled(true);
    JOptionPane.showMessageDialog(this, e.toString());
  }

  /**
   * Recursive text form of an element. Terminal values sit between their type's tags, null becomes
   * a self-closing tag, maps wrap each child in a child tag carrying its name, and lists wrap
   * their items in ListElem tags; any other element gives an empty string. For example, a map with
   * name set to the string P becomes a MapElem tag holding one child tag named name, whose body is
   * a StringElem tag holding P.
   */
  private String elementToString(Element element)
  {
    StringBuffer buffer = new StringBuffer();

    // TerminalElem is tested first, so a terminal element never reaches the map or list branches.
    if (((Object)element instanceof TerminalElem)) {
      if ((element instanceof IntegerElem))
        buffer.append(this.xmlINTstartTag + element.intValue() + this.xmlINTendTag);
      else if ((element instanceof StringElem))
        buffer.append(this.xmlSTRstartTag + element.stringValue() + this.xmlSTRendTag);
      else if ((element instanceof BooleanElem))
        buffer.append(this.xmlBOOLstartTag + element.booleanValue() + this.xmlBOOLendTag);
      else if ((element instanceof NumberElem))
        buffer.append(this.xmlNUMstartTag + element.numberValue() + this.xmlNUMendTag);
      else if ((element instanceof ObjectElem))
        buffer.append(this.xmlOBJstartTag + element.objectValue() + this.xmlOBJendTag);
      else if (((Object)element instanceof NullElem)) {
        buffer.append("<NullElem/>");
      }
    }
    else if ((element instanceof MapElem)) {
      MapElem map = (MapElem)element;
      Enumeration childNames = map.getChildNames();

      buffer.append(this.xmlMAPstartTag);

      while (childNames.hasMoreElements()) {
        String name = (String)childNames.nextElement();
        buffer.append("<child name=\"" + name + "\">");
        buffer.append(elementToString(((Element)map).getChild(name)));

        buffer.append(this.xmlChildEndTag);
      }

      buffer.append(this.xmlMAPendTag);
    } else if ((element instanceof ListElem)) {
      ListElem listElem = (ListElem)element;
      buffer.append("<ListElem>");
      ElementIterator iterator = listElem.iterator(true);
      while (iterator.hasNext())
        buffer.append(elementToString(iterator.next()));
      buffer.append("</ListElem>");
    }

    return buffer.toString();
  }

  /**
   * Parses the form written by elementToString for a top-level map whose children are terminals or
   * maps one level deep; text not wrapped in MapElem tags gives null. Each step cuts the remaining
   * text at the next child end tag.
   */
  private Element stringToElement(String text) {
    String child = "";
    String remaining = "";
    String value = "";
    String childName = "";
    String nestedRemaining = "";
    String body = "";
    String name = "";

    MapElem map = null;
    MapElem childMap = null;
    if ((text.startsWith(this.xmlMAPstartTag)) && (text.endsWith(this.xmlMAPendTag))) {
      map = new MapElem();

      remaining = text.substring(this.xmlMAPstartTag.length(), text.length() - this.xmlMAPendTag.length());

      while (remaining.length() > 0) {
        child = remaining.substring(0, remaining.indexOf(this.xmlChildEndTag) + this.xmlChildEndTag.length());
        // With no nested MapElem tag in the chunk, indexOf gives -1, and regionMatches returns
        // false for a negative offset, so the chunk is treated as a plain child.
        if (child.regionMatches(child.indexOf(this.xmlMAPstartTag), this.xmlMAPstartTag, 0, this.xmlMAPstartTag.length()))
        {
          // nested map: take everything up to its end tag and the enclosing child end tag
          child = remaining.substring(0, remaining.indexOf(this.xmlMAPendTag) + this.xmlMAPendTag.length() + this.xmlChildEndTag.length());
          // The nested child's name is the text between the first quote and the next one.
          childName = child.substring(child.indexOf("\"") + 1, child.indexOf("\"", child.indexOf("\"") + 2));
          childMap = new MapElem();
          // The nested map's body runs up to the first MapElem end tag, which is why only one
          // level of nesting is read.
          nestedRemaining = child.substring(child.indexOf(this.xmlMAPstartTag) + this.xmlMAPstartTag.length(), child.indexOf(this.xmlMAPendTag));
          while (nestedRemaining.length() > 0) {
            child = nestedRemaining.substring(0, nestedRemaining.indexOf(this.xmlChildEndTag) + this.xmlChildEndTag.length());
            if ((child.startsWith("<child")) && (child.endsWith(this.xmlChildEndTag))) {
              body = child.substring(child.indexOf(">") + 1, child.indexOf(this.xmlChildEndTag));

              // The name runs from the first quote to the last one in the chunk, so the body must
              // hold no quotes.
              name = child.substring(child.indexOf("\"") + 1, child.lastIndexOf("\""));
              if (body.startsWith(this.xmlSTRstartTag)) {
                value = body.substring(body.indexOf(">") + 1, body.indexOf("</"));
                // Nested strings are trimmed, unlike top-level strings.
                childMap.addChild(name, new StringElem(value.trim()));
              }
              else if (body.startsWith(this.xmlINTstartTag)) {
                value = body.substring(body.indexOf(">") + 1, body.indexOf("</"));

                try {
                  // A number that can't be parsed drops that child without an error.
                  childMap.addChild(name, new IntegerElem(new Integer(value)));
                }
                catch (NumberFormatException e) {
                }
              }
              else if (body.startsWith(this.xmlNULLstartTag)) {
                // Null children are read but never added to the map. ListElem bodies match no
                // branch and are dropped too.
                value = body.substring(body.indexOf(">") + 1, body.indexOf("</"));
              }
              else if (body.startsWith(this.xmlBOOLstartTag)) {
                value = body.substring(body.indexOf(">") + 1, body.indexOf("</"));
                childMap.addChild(name, new BooleanElem(value));
              }
              else if (body.startsWith(this.xmlNUMstartTag)) {
                value = body.substring(body.indexOf(">") + 1, body.indexOf("</"));
                try
                {
                  childMap.addChild(name, new NumberElem(new Double(value)));
                }
                catch (NumberFormatException e) {
                }
              }
              else if (body.startsWith(this.xmlOBJstartTag)) {
                value = body.substring(body.indexOf(">") + 1, body.indexOf("</"));

                childMap.addChild(name, new ObjectElem(value));
              }

            }

            // Steps past the inner child just parsed.
            nestedRemaining = nestedRemaining.substring(child.length());
          }
          // The chunk is reset to the whole nested span, so the step at the loop's end skips the
          // nested map and its closing child tag together.
          child = remaining.substring(0, remaining.indexOf(this.xmlMAPendTag) + this.xmlMAPendTag.length() + this.xmlChildEndTag.length());
          ((Element)map).addChild(childMap, childName);
        } else if ((child.startsWith("<child")) && (child.endsWith(this.xmlChildEndTag))) {
          body = child.substring(child.indexOf(">") + 1, child.indexOf(this.xmlChildEndTag));

          name = child.substring(child.indexOf("\"") + 1, child.lastIndexOf("\""));
          if (body.startsWith(this.xmlSTRstartTag)) {
            value = body.substring(body.indexOf(">") + 1, body.indexOf("</"));
            map.addChild(name, new StringElem(value));
          }
          else if (body.startsWith(this.xmlINTstartTag)) {
            value = body.substring(body.indexOf(">") + 1, body.indexOf("</"));

            try {
              map.addChild(name, new IntegerElem(new Integer(value)));
            }
            catch (NumberFormatException e) {
            }
          }
          else if (body.startsWith(this.xmlNULLstartTag)) {
            value = body.substring(body.indexOf(">") + 1, body.indexOf("</"));
          }
          else if (body.startsWith(this.xmlBOOLstartTag)) {
            value = body.substring(body.indexOf(">") + 1, body.indexOf("</"));

            map.addChild(name, new BooleanElem(value));
          }
          else if (body.startsWith(this.xmlNUMstartTag)) {
            value = body.substring(body.indexOf(">") + 1, body.indexOf("</"));
            try
            {
              map.addChild(name, new NumberElem(new Double(value)));
            }
            catch (NumberFormatException e) {
            }
          }
          else if (body.startsWith(this.xmlOBJstartTag)) {
            value = body.substring(body.indexOf(">") + 1, body.indexOf("</"));

            map.addChild(name, new ObjectElem(value));
          }

        }

        remaining = remaining.substring(child.length());
      }
    }

    return map;
  }

  /**
   * Returns the largest value by sorting a copy in ascending order and taking the last entry; the
   * vector must not be empty. For example, 5, 2, 9 sorts to 2, 5, 9 and gives 9.
   */
  int sortAlgo(Vector values)
  {
    Integer[] numbers = new Integer[values.size()];
    Object[] objects = values.toArray();
    for (int i = 0; i < objects.length; i++)
      numbers[i] = ((Integer)objects[i]);
    startQuickSort(numbers, 0, numbers.length - 1);
    return numbers[(numbers.length - 1)].intValue();
  }

  /**
   * In-place quicksort over low..high. The middle element is swapped to low as pivot, smaller
   * values are moved behind it, and the pivot is then placed at last, splitting the range into two
   * halves that are sorted in turn. A range of one or no elements returns at once.
   */
  void startQuickSort(Integer[] numbers, int low, int high) {
    int i = 0;
    int last = 0;
    if (low >= high) {
      return;
    }

    swap(numbers, low, (low + high) / 2);

    last = low;
    for (i = low + 1; i <= high; i++) {
      if (numbers[i].intValue() < numbers[low].intValue())
      {
        last++;
        swap(numbers, last, i);
      }
    }
    swap(numbers, low, last);
    startQuickSort(numbers, low, last - 1);
    startQuickSort(numbers, last + 1, high);
  }

  /**
   * Swaps two entries, re-boxing the first value.
   */
  void swap(Integer[] numbers, int first, int second) {
    int temp = 0;
    temp = numbers[first].intValue();
    numbers[first] = numbers[second];
    numbers[second] = new Integer(temp);
  }

  /**
   * Checks only that the text starts and ends with the map tags; the body isn't validated here.
   */
  boolean checkForImport(String content) {
    if ((content.startsWith("<MapElem>")) && (content.endsWith("</MapElem>"))) {
      return true;
    }

    return false;
  }
  /**
   * Turns a missing class into NoClassDefFoundError, so lookup failures don't need to be caught.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * The button labels and listeners share one order, which fixes indexes 0, 1 and 2 used by
   * enableButton throughout.
   */
  protected ListManagementPanel(OutputConduit conduit, String newItemKey, String newItemLabel, String listLabel, String accessibleName)
  {
    super(conduit);
    this._newItemDisplay = new StringBuffer().append("<").append(VisualProxy._labels.getString(newItemLabel)).append(">").toString();
    this._newItemKey = newItemKey;
    setLayout(new BorderLayout());
    setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(), BorderFactory.createEmptyBorder(10, 10, 10, 10)));

    Container container = new JPanel();
    container.setLayout(new GridLayout(2, 1));
    String title = VisualProxy._labels.getString(listLabel);
    String[] buttonLabels = { VisualProxy._labels.getString("New"), VisualProxy._labels.getString("Copy"), VisualProxy._labels.getString("Remove") };

    ActionListener[] listeners = new ActionListener[3];
    listeners[0] = new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        onNew();
      }
    };
    listeners[1] = new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        onCopy();
      }
    };
    listeners[2] = new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        onRemove();
      }
    };
    this._itemList = new VertListPanel(title, buttonLabels, listeners, new int[0], -1, -1, -1);
    // Copy and Remove need a selection, so they start disabled.
    this._itemList.enableButton(1, false);
    this._itemList.enableButton(2, false);

    final JList list = this._itemList.getList();
    list.getAccessibleContext().setAccessibleName(accessibleName);
    // The default renderer shows each Item's toString, which is its label; an Item's icon is set
    // on top of that.
    list.setCellRenderer(new DefaultListCellRenderer()
    {
      public Component getListCellRendererComponent(JList renderList, Object value, int index, boolean isSelected, boolean cellHasFocus)
      {
        if (value != null) {
          Icon icon = null;
          if ((value instanceof ListManagementPanel.Item))
            icon = ((ListManagementPanel.Item)value).getIcon();
          Component component = super.getListCellRendererComponent(renderList, value, index, isSelected, cellHasFocus);
          if (icon != null)
            setIcon(icon);
          return component;
        }

        return super.getListCellRendererComponent(renderList, value, index, isSelected, cellHasFocus);
      } } );
    // Export and Import exist only for this accessible name and list label pair; elsewhere both
    // buttons stay null, which is why every use checks them for null.
    if ((accessibleName.equals("DevicePoliciesManage")) && (listLabel.equals("DevicePolicies"))) {
      this._exportButton = new JButton(VisualProxy._labels.getString("Export"));
      // Export needs a selected item, so it starts disabled.
      this._exportButton.setEnabled(false);
      this._exportButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          exportImportAction("export", selectedLabelText);
        }
      });
      this._importButton = new JButton(VisualProxy._labels.getString("Import"));
      this._importButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          exportImportAction("import", "");
        }
      });
      JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));

      buttonPanel.add(this._exportButton);
      buttonPanel.add(this._importButton);
      this.exportImportPanel = new JPanel(new BorderLayout());
      this.exportImportPanel.add(buttonPanel, "North");
    }
    // Updates Copy, Remove and Export right away on each selection change, including adjusting
    // ones. Copy and Export are off while the placeholder itself is selected.
    list.addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent event) {
        ListManagementPanel.this.selected = ((ListManagementPanel.Item)list.getSelectedValue());
        ListManagementPanel.this._itemList.enableButton(1, (ListManagementPanel.this.selected != null) && (ListManagementPanel.this.selected != ListManagementPanel.this._newItem));
        ListManagementPanel.this._itemList.enableButton(2, (ListManagementPanel.this.selected != null) && (!ListManagementPanel.this._removingItem));
        if (ListManagementPanel.this._exportButton != null)
          ListManagementPanel.this._exportButton.setEnabled((ListManagementPanel.this.selected != null) && (ListManagementPanel.this.selected != ListManagementPanel.this._newItem));
      }
    });
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    container.add(this._itemList);
    // The grid has two rows; other panels fill the second with an empty panel to keep the layout.
    if ((accessibleName.equals("DevicePoliciesManage")) && (listLabel.equals("DevicePolicies"))) {
      container.add(this.exportImportPanel);
    } else {
      JPanel placeholder = new JPanel();
      container.add(placeholder);
    }
    add(container, "Center");
    list.addListSelectionListener(this);
  }

  /**
   * One list entry: its id, display label and optional icon. The id changes only when a
   * placeholder is confirmed.
   */
  class Item {
    String _id;
    String _name;
    Icon _icon;

    public String toString() {
      return _name;
    }
    protected Icon getIcon() {
      return _icon;
    }
    protected String getId() {
      return _id;
    }
    protected void setId(String id) {
      _id = id;
    }
    /**
     * The icon is always replaced; the result is true only when the label changed, and callers use
     * it to decide whether the model must be notified.
     */
    protected boolean update(String name, Icon icon) {
      _icon = icon;
      if (!_name.equals(name)) {
        _name = name;
        return true;
      }
      return false;
    }
    protected Item(String id, String name, Icon icon) {
      _id = id;
      _name = name;
      _icon = icon;
    }
  }
}
