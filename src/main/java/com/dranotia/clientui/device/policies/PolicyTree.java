package com.dranotia.clientui.device.policies;

import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.device.settings.ControlFactory;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * The settings of a device policy as a tree: under the policy type one branch per setting group
 * and in it one PolicyNode per setting (check box, label, control). A composite setting is a
 * branch of PolicyNodes, one per field. A policy's settings are keyed "group.setting"; a
 * composite setting's value is the list of rows {value: {field: value}} the server compares
 * with the device, here one row with the checked fields.
 */
public class PolicyTree extends JTree
{
   ControlFactory _controlFactory;
   ActionListener _listener;
   DefaultTreeModel _model;

   /**
    * The conduit is not kept. Only the control factory and the listener are passed on to the
    * setting nodes.
    */
   public PolicyTree(OutputConduit conduit, ControlFactory controlFactory, ActionListener listener)
   {
      super(new DefaultTreeModel(null));
      _controlFactory = controlFactory;
      _listener = listener;
      _model = (DefaultTreeModel)getModel();
      // A row height of 0 makes JTree ask the renderer for each row's height, so rows holding
      // controls can be taller than a text row.
      setRowHeight(0);
      setCellRenderer(new TreeCellRenderer()
      {
         public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                                                       boolean expanded, boolean leaf, int row, boolean focus)
         {
            // Every node in the model is a Node; the cast is not checked.
            return ((Node)value).getRenderer(selected, expanded);
         }
      });
      // A setting is edited in place: its check box and control take the click.
      setCellEditor(new NodeEditor());
      setEditable(true);
   }

   /**
    * Builds the tree of the settings a policy of the type can hold.
    *
    * @param types group -> setting -> information (its variableInformation; a "Composite"
    *        commandType lists the fields, each with its title).
    */
   public void loadDataForType(String policyType, MapElem types)
   {
      // Each load replaces the whole tree, so earlier check marks and warning icons are gone.
      Node root = new CategoryNode(_model, policyType);
      _model.setRoot(root);
      for (ElementIterator groups = types.iterator(); groups.hasNext();)
      {
         String group = groups.nextName();
         HashMap settings = new HashMap();
         for (ElementIterator i = groups.next().iterator(); i.hasNext();)
         {
            String name = i.nextName();
            Element info = i.next();
            // A setting without variableInformation gets an empty map, so it is treated as a plain
            // setting.
            Element variableInfo = info.hasChild("variableInformation") ? info.getChild("variableInformation") : new MapElem();
            if (variableInfo.hasChild("fields"))
            {
               HashMap fields = new HashMap();
               for (ElementIterator f = variableInfo.getChild("fields").iterator(); f.hasNext();)
               {
                  Element field = f.next();
                  // Fields are keyed by title; of two fields with the same title only the last is
                  // kept.
                  fields.put(field.getChild("title").stringValue(), field);
               }
               // A composite setting maps to its field map, a plain setting to its information
               // element.
               settings.put(name, fields);
            }
            else
               settings.put(name, info);
         }
         CategoryNode node = new CategoryNode(group, _model);
         // Groups are appended, so they appear in the order the type iterator gives them.
         _model.insertNodeInto(node, root, root.getChildCount());
         node.addChildren(settings, group, _controlFactory, _listener);
      }
      // getRowCount grows as rows expand, so rows revealed by an expansion are expanded too and
      // the whole tree opens.
      for (int row = 0; row < getRowCount(); row++)
         expandRow(row);
   }

   /** The checked settings, keyed "group.setting". */
   public MapElem getSettings()
   {
      MapElem settings = new MapElem();
      Node root = (Node)_model.getRoot();
      for (int g = 0; root != null && g < root.getChildCount(); g++)
      {
         Node group = (Node)root.getChildAt(g);
         for (int s = 0; s < group.getChildCount(); s++)
         {
            Node setting = (Node)group.getChildAt(s);
            MapElem values = new MapElem();
            setting.getSettings(values);
            if (setting instanceof CategoryNode)
            {
               // An empty map means nothing was checked, and the setting is left out.
               if (values.getNumChildren() > 0)
                  settings.addChild(group._id + "." + setting._id, new ListElem().add(new MapElem().add("value", values)));
            }
            else if (values.getNumChildren() > 0)
               settings.addChild(group._id + "." + setting._id, values.getChild(setting._id));
         }
      }
      return settings;
   }

   /** Shows the values of a policy's settings ("group.setting" -> value); the others are cleared. */
   public void updateSettings(Element settings)
   {
      Node root = (Node)_model.getRoot();
      for (int g = 0; root != null && g < root.getChildCount(); g++)
      {
         Node group = (Node)root.getChildAt(g);
         for (int s = 0; s < group.getChildCount(); s++)
         {
            Node setting = (Node)group.getChildAt(s);
            String name = group._id + "." + setting._id;
            // A setting absent from the map gets an empty map, which clears it.
            Element values = new MapElem();
            if (settings.hasChild(name) && setting instanceof CategoryNode)
               values = settings.getChild(name).getChild(0).getChild("value");
            else if (settings.hasChild(name))
               values.addChild(setting._id, settings.getChild(name));
            setting.updateSettings(values);
         }
      }
      if (root != null)
      {
         root.isComplete();
         root.checkSelections();
      }
   }

   /** Marks the settings named in paths ("group.setting") and shows the first of them. */
   public void markErrorNodes(Vector paths, String policyType)
   {
      for (int i = 0; i < paths.size(); i++)
      {
         TreePath path = findPath((String)paths.get(i));
         // Names that match no setting are skipped.
         if (path == null)
            continue;
         Object node = path.getLastPathComponent();
         // findPath only returns setting nodes: a PolicyNode for a plain setting, a CategoryNode
         // for a composite one.
         if (node instanceof PolicyNode)
            ((PolicyNode)node)._label.setIcon(PolicyNode.WARNING_ICON);
         else
            ((CategoryNode)node)._textLabel.setIcon(CategoryNode.WARNING_ICON);
         // nodeChanged makes the tree re-measure and repaint the row with its new icon.
         _model.nodeChanged((Node)node);
         makeVisible(path);
      }
      // Only the first named setting is selected and scrolled to; the others are only made
      // visible.
      if (paths.size() > 0)
         showEntry((String)paths.get(0));
   }

   /** Selects the setting ("group.setting") and scrolls it into view. */
   public void showEntry(String path)
   {
      TreePath treePath = findPath(path);
      if (treePath != null)
      {
         setSelectionPath(treePath);
         scrollPathToVisible(treePath);
      }
   }

   /**
    * Matches only the setting level (root, group, setting). Groups and the fields of a composite
    * setting are never found, and null is returned for no match.
    */
   TreePath findPath(String name)
   {
      Node root = (Node)_model.getRoot();
      for (int g = 0; root != null && g < root.getChildCount(); g++)
      {
         Node group = (Node)root.getChildAt(g);
         for (int s = 0; s < group.getChildCount(); s++)
            if (name.equals(group._id + "." + ((Node)group.getChildAt(s))._id))
               return new TreePath(_model.getPathToRoot(group.getChildAt(s)));
      }
      return null;
   }

   /** The setting's label under its device type, e.g. "Printer\Current font". */
   public static String formatSettingName(String policyType, String settingName)
   {
      try
      {
         // If either label is missing, the raw setting name is returned.
         return Node._labels.getString(policyType) + "\\"
                + Node._labels.getStringWithException(PolicyNode._charac.getValue(settingName));
      }
      catch (MissingResourceException e)
      {
         return settingName;
      }
   }

   /** Edits a setting in place with the component that renders it. */
   class NodeEditor extends AbstractCellEditor implements TreeCellEditor
   {
      public Object getCellEditorValue()
      {
         // The edit happens in the node's own components, so there is no separate value to hand
         // back.
         return null;
      }

      public boolean isCellEditable(EventObject event)
      {
         TreePath path = event instanceof MouseEvent
                         ? getPathForLocation(((MouseEvent)event).getX(), ((MouseEvent)event).getY())
                         : getSelectionPath();
         // Only PolicyNode rows are edited in place. Groups and composite settings keep the normal
         // tree handling of clicks.
         return path != null && path.getLastPathComponent() instanceof PolicyNode;
      }

      public Component getTreeCellEditorComponent(JTree tree, Object value, boolean selected,
                                                  boolean expanded, boolean leaf, int row)
      {
         // The editor is the same component the renderer shows, drawn as selected.
         return ((Node)value).getRenderer(true, expanded);
      }
   }
}
