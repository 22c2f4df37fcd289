/*
 * Edits one saved filter through a name field, a criteria editor obtained from the conduit, and
 * optional Undo/Cancel and Apply buttons. Filter data lives in a persistent-data object under
 * MarkVision.Filters.<reference> as a map holding a name and a settings list. initialize reads
 * that map, or builds a default or a copy for a new filter, and feeds it through event. event
 * caches the settings as newline-terminated text and fills the widgets via
 * SwingUtilities.invokeLater. Name edits and criteria-editor events all end in changedUpdate,
 * which sets the buttons and reports code 2 or 3 to the parent, while synchronize writes the name
 * and settings back through _conduit.post.
 */
package com.dranotia.clientui.filter;

import com.dranotia.clientui.AddObserverException;
import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.clientui.VisualProxy;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NullElem;
import core.StringElem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Once a filter has a stored reference, the panel observes that entry so changes made elsewhere
 * arrive at event.
 */
public class FilterPanel
  extends MVPanel
  implements EventListener, DocumentListener
{
   /**
    * True while the filter is not yet stored ("NewFilter" or a "CopyOf" target); synchronize
    * clears it after allocating a reference, and it decides whether observers are added and
    * removed.
    */
   boolean _newFilter;
   /**
    * Reference key under MarkVision.Filters, such as "Filter3"; holds "NewFilter" or a copy's
    * source reference until the first save.
    */
   String _filter;
   /**
    * Null until initialize fetches it; every getData and putData call depends on it.
    */
   String _persistentData;
   /**
    * Each setting is followed by "\n"; the initial "false\n" matches the default single-false
    * settings list and keeps Apply disabled.
    */
   String _settings = "false\n";
   /**
    * Set by code 10 and cleared by code 9 from the criteria editor; Apply stays off while this is
    * false.
    */
   boolean _filterComplete = true;
   /**
    * Whenever code sets this text, its document listener is detached first so the change does not
    * count as a user edit.
    */
   JTextField _name = new JTextField(15);
   VisualProxy _proxy;
   /**
    * Both buttons stay null when the panel is built without update controls, so every use checks
    * _applyButton first.
    */
   JButton _undoButton;
   JButton _applyButton;

   /**
    * determine if we can apply when: the text isn't blank and the filter is complete and
    * the filter can be enabled.
    */

   public void changedUpdate(DocumentEvent pE)
   {
      // The criteria-editor handlers also call this with a null event. Example: name "Filter 1", a
      // complete filter and settings "false\n" still give false, because the first setting is
      // false.
      boolean lApplicable = (_name.getText().trim().length() > 0 && _filterComplete && !_settings.startsWith("false\n"));

      if (_applyButton != null)
      {
         _applyButton.setEnabled(lApplicable);
         // Undo is enabled on any change, even when Apply is not.
         _undoButton.setEnabled(true);
      }

      /** -- report whether the changes can be applied */

      eventOccurred(this, new String(), (lApplicable ? 2 : 3));
   }

   /**
    * Receives a stored filter map, either pushed by the observer added in initialize or
    * synchronize, or passed in directly by initialize; pName and pFrom are not read.
    */
   public void event(String pName, String pFrom, Element pEvent)
   {
      if (!(pEvent instanceof NullElem))
      {
         // Rebuilt on the calling thread from the settings children, so values a and b become
         // "a\nb\n" before the widgets are touched.
         _settings = "";

         ElementIterator i = pEvent.getChild("settings").iterator();
         while (i.hasNext())
         {
            _settings += i.next().stringValue() + "\n";
         }

         SwingUtilities.invokeLater(new Runnable()
         {
            public void run()
            {
               // Without detaching the listener, setting the text would run changedUpdate and
               // enable Undo and Apply as if the user had typed.
               _name.getDocument().removeDocumentListener(FilterPanel.this);
               _name.setText(pEvent.getChild("name").stringValue());
               _name.getDocument().addDocumentListener(FilterPanel.this);

               _name.selectAll();

               // Hands the cached settings to the criteria editor; the setEnabled(true) that
               // follows also turns both buttons off.
               _proxy.refresh(_settings);

               setEnabled(true);
               _name.requestFocus();
            }
        });
      }
      else
      {
         /** -- the filter was removed somewhere else; so shut down this panel */
         shutDown();
      }
   }

   public boolean eventOccurred(Object pFrom, Object pEvent, int pWhich)
   {
      // Events the parent reports as already handled return false and are not passed on.
      if (alreadyHandled(pEvent, pWhich))
      {
         return false;
      }
      else
      {
         // Events the panel raises itself, such as the 2 and 3 reports from changedUpdate, skip
         // the switch and go straight to the parent.
         if (pFrom != this)
         {
            switch(pWhich)
            {
               case 0:

               {
                  // Code 0 carries the editor's full settings text; an unchanged value is ignored
                  // so it does not re-enable Undo.
                  if (!_settings.equals(pEvent))
                  {
                     _settings = (String)pEvent;
                     changedUpdate(null);
                  }
                  break;
               }
               case 10:

               {
                  _filterComplete = true;
                  changedUpdate(null);

                  break;
               }
               case 9:

               {
                  _filterComplete = false;
                  changedUpdate(null);

                  break;
               }

               /****************************************************************************
                * pass unhandled events up to the parent
                ***************************************************************************/
                default:
                  super.eventOccurred(pFrom, pEvent, pWhich);
                  break;
               }
            }
            else
            {
               super.eventOccurred(pFrom, pEvent, pWhich);
            }

            // Every event not already handled returns true, whether it was handled here or passed
            // up.
            return true;
         }
    }

   public String getTitle()
   {
      return VisualProxy._labels.getString("Filters");
   }

   /**
    * set up the persistent data for the new or changed filter.
    * For new filters, use a copy of the one copied
    */

   public void initialize()
   {
      // Also runs when posted to the conduit from refresh; any conduit failure leaves the panel
      // disabled.
      try
      {
         /** -- get the persistent data reference once */

         if (_persistentData == null)
         {
            _persistentData = _conduit.callRule(
               "GetPersistentData",
               (new ListElem()).add("global")).stringValue();

            /** -- handle cases where the target is changed */

            if (!_newFilter)
            {
               // Only a stored filter is observed here; a new one has no reference yet and starts
               // being observed in synchronize after its first save.
               _conduit.addObserver(
                  _persistentData,
                  "MarkVision.Filters." + _filter, this);
            }
         }

         if (_newFilter)
         {
            if (_filter.equals("NewFilter"))
            {
               /** -- create the default name and default settings */

               MapElem lValue = new MapElem();

               lValue.addChild("name", new StringElem(getUniqueName()));
               lValue.addChild("settings", new ListElem().add(false));

               // Routed through event so the default appears exactly as stored data would; pFrom
               // is null because there is no stored entry.
               event(_persistentData, null, lValue);
            }
            else
            {
               /** -- must be a copy going on here, so drop in the copied filter */

               Element lValue = _conduit.callMethod(
                  _persistentData, "getData",
                  new ListElem().add("MarkVision").add("Filters." + _filter));

               /** -- copy the name */

               lValue.setChild("name", new StringElem(MessageFormat.format(
                  VisualProxy._labels.getString("CopyOfX"), lValue.getChild("name").stringValue())));

               // pFrom names the source entry, and the map, now carrying the CopyOfX name, is
               // shown as an unsaved new filter.
               event(_persistentData, "MarkVision.Filters." + _filter, lValue);
            }

            // Queued after event's own runnable, so the name is already in the field; since that
            // text was set with the listener detached, this call computes the first Apply state
            // for a new filter.
            SwingUtilities.invokeLater(new Runnable()
            {
               public void run()
               {
                  changedUpdate(null);
                  eventOccurred(FilterPanel.this, new String(), MVEventListener.EVENT_COMPLETE);
               }
            });
         }
         else
         {
            // A stored filter just loads its map, with no completion event sent.
            event(
               _persistentData,
               "MarkVision.Filters." + _filter,
               _conduit.callMethod(
                  _persistentData, "getData",
                  new ListElem().add("MarkVision").add("Filters." + _filter)));
         }

         SwingUtilities.invokeLater(new Runnable()
         {
            public void run()
            {
               _name.selectAll();
               _name.requestFocus();
            }
         });
      }
      catch (OutputConduitException lE)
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

   public void insertUpdate(DocumentEvent pE)
   {
      changedUpdate(pE);
   }

   /**
    * Bound to the Undo/Cancel button. A new filter only raises codes 3 then 1 to the parent and
    * leaves the fields as they are; a stored one is reloaded from persistent data.
    */
   public void refresh()
   {
      if (_newFilter)
      {
         eventOccurred(this, new String(), 3);
         eventOccurred(this, new String(), 1);
      }
      else
      {
         /** -- put in disabled state */

         setEnabled(false);

         if (_applyButton != null)
         {
            _applyButton.setEnabled(false);
            _undoButton.setEnabled(false);
         }

         /** -- re-initialize on a thread */

         _conduit.post(new Runnable()
         {
            public void run()
            {
               // _persistentData is already set by then, so initialize adds no second observer.
               initialize();
            }
         });

         /** -- tag the unchanged */

         eventOccurred(this, new String(), 3);
      }
   }

   public void removeUpdate(DocumentEvent pE)
   {
      changedUpdate(pE);
   }

   /**
    * Enabling as well as disabling turns both buttons off, so after event loads data Apply only
    * lights up once the user edits something.
    */
   public void setEnabled(boolean pEnabled)
   {
      super.setEnabled(pEnabled);

      // The criteria editor follows the name field's state; it is the same object added to the
      // layout as a JComponent.
      _name.setEnabled(pEnabled);
      ((JComponent)_proxy).setEnabled(pEnabled);

      if (_applyButton != null)
      {
         /** -- disable the undo and apply buttons */

         _undoButton.setEnabled(false);
         _applyButton.setEnabled(false);
      }
   }

   public void shutDown()
   {
      super.shutDown();

      /** -- unregister push updates */

      if (!_newFilter)
      {
         // The observer only exists for a stored filter, so only then is removal attempted.
         try
         {
            _conduit.removeObserver(
               _persistentData,
               "MarkVision.Filters." + _filter, this,
               new RemoveObserverAdapter());
         }
         catch (NullPointerException lE)
         {
            /** -- the references had probably not been initialized */
         }
      }
   }

   /**
    * The save is posted to the conduit and reported through the monitor, which counts calls; each
    * putData is preceded by incrementCalls and followed by finalCall.
    */
   public void synchronize(final SynchronizationListener pListener)
   {
      /**
       * -- create a synchronization monitor and kick off the thread that will do the work;
       * -- the synchronization monitor will call the listener back when the synchronization is complete.
       */

      final SynchronizationMonitor monitor = new SynchronizationMonitor(
         this, pListener,
         VisualProxy._labels.getString("ApplyingFilterChanges") + ": " + _name.getText(),
         VisualProxy._labels.getString("FinishedApplyingFilterChanges") + ": " + _name.getText(),
         VisualProxy._labels.getString("ErrorApplyingFilterChanges") + ": " + _name.getText());

      _conduit.post(new Runnable()
      {
         public void run()
         {
            String lNewName = _name.getText();

            try
            {
               /** -- verify that the name is not in use */

               Element lFilters = _conduit.callMethod(
                  _persistentData,
                  "getData",
                  new ListElem().add("MarkVision").add("Filters"));

               String lOriginalName = _name.getText();

               // Makes full passes over every stored filter until one pass finds no clash.
               // Example: with "Lab" and "Lab (2)" taken, pass one yields "Lab (2)", pass two "Lab
               // (3)", and pass three finds it free.
               boolean lUnique = false;
               int lCount = 2;

               while (!lUnique)
               {
                  lUnique = true;

                  Enumeration e = lFilters.getChildNames();

                  while (e.hasMoreElements() && lUnique)
                  {
                     String lFilter = (String)e.nextElement();

                     // A stored filter skips its own entry, so keeping its current name is no
                     // clash; a new filter checks every entry.
                     if (_newFilter || !lFilter.equals(_filter))
                     {
                        lUnique = !(lNewName.equals(lFilters.getChild(lFilter).getChild("name").stringValue()));
                     }
                  }

                  if (!lUnique)
                  {
                     lNewName = lOriginalName + " (" + lCount + ")";
                  }

                  lCount++;
               }
            }
            catch (MethodException lE)
            {
               /** -- this is the first filter created, so go with the existing name */
            }

            /** -- start the save process, converting cached settings into value list for filter */

            final MapElem lValue = new MapElem();
            lValue.addChild("name", new StringElem(lNewName));

            ListElem lFilterValues = new ListElem();
            // Delimiters come back as tokens, so consecutive newlines give empty values:
            // "a\n\nb\n" yields a, "", b.
            StringTokenizer lT = new StringTokenizer(_settings, "\n", true);

            String lLastValue = new String();
            while (lT.hasMoreTokens())
            {
               String lToken = lT.nextToken();

               if (lToken.equals("\n"))
               {
                  lFilterValues.add(lLastValue);
                  lLastValue = new String();
               }
               else
               {
                  lLastValue = lToken;
               }
            }

            lValue.addChild("settings", lFilterValues);

            // The reference is assigned before the observer is added and before putData, so both
            // target the new entry and not "NewFilter" or the copy source.
            if (_newFilter)
            {
               /** -- complete the process by changing the filter reference that this maps to */

               _filter = getUniqueReference();
               _newFilter = false;

               try
               {
                  /** -- when created, we should add the filter for observation */

                  _conduit.addObserver(
                     _persistentData,
                     "MarkVision.Filters." + _filter, FilterPanel.this);
               }
               catch (AddObserverException lE)
               {
                  SwingUtilities.invokeLater(new Runnable()
                  {
                     public void run()
                     {
                        setEnabled(false);
                     }
                  });
               }

               // Copied into a final local because lNewName is reassigned in the loop and cannot
               // be captured.
               final String lDisplayName = lNewName;

               SwingUtilities.invokeLater(new Runnable()
               {
                  public void run()
                  {
                     // Here this is the Runnable, not the panel, so the call takes the switch
                     // path; code 1 falls to the default and reaches the parent with the new
                     // reference as its event.
                     eventOccurred(this, _filter, 1);
                     _undoButton.setText(VisualProxy._labels.getString("Undo"));

                     // The possibly renamed value replaces the field text without counting as an
                     // edit.
                     _name.getDocument().removeDocumentListener(FilterPanel.this);
                     _name.setText(lDisplayName);
                     _name.getDocument().addDocumentListener(FilterPanel.this);

                     // putData is posted back to the conduit so the write follows the field and
                     // button updates above.
                     _conduit.post(new Runnable()
                     {
                        public void run()
                        {
                           monitor.incrementCalls();

                           _conduit.callMethod(
                              _persistentData,
                              "putData",
                              new ListElem().add("MarkVision").add("Filters." + _filter).add(lValue),
                              monitor);

                           monitor.finalCall();
                        }
                     });
                  }
               });
            }
            else
            {
               // A stored filter writes right away under its existing reference.
               monitor.incrementCalls();
               _conduit.callMethod(
                  _persistentData,
                  "putData",
                  new ListElem().add("MarkVision").add("Filters." + _filter).add(lValue),
                  monitor);

               monitor.finalCall();
            }
         }
      });

      /** -- tag the undo link as applying */

      eventOccurred(this, new String(), 3);
   }

   /**
    * Formats the FilterX label with 1, 2, 3 and so on until no stored filter has that name; with
    * the names for 1 and 2 taken, it returns the text for 3. _persistentData must already be set,
    * as initialize ensures before calling it.
    */
   private String getUniqueName()
   {
      String lMessage = VisualProxy._labels.getString("FilterX");
      String lNew = MessageFormat.format(lMessage, String.valueOf(1));

      try
      {
         /** -- verify that the name is not in use */

         Element lFilters = _conduit.callMethod(
            _persistentData,
            "getData",
            new ListElem().add("MarkVision").add("Filters"));

         boolean lUnique = false;
         int lCount = 1;

         while (!lUnique)
         {
            lUnique = true;

            Enumeration e = lFilters.getChildNames();

            while (e.hasMoreElements() && lUnique)
            {
               String lFilter = (String)e.nextElement();

               lUnique = !(lNew.equals(lFilters.getChild(lFilter).getChild("name").stringValue()));
            }

            if (!lUnique)
            {
               lNew = MessageFormat.format(lMessage, String.valueOf(++lCount));
            }
         }
      }
      catch (MethodException lE)
      {
         /** -- this is the first filter created, so go with the existing name */
      }

      return lNew;
   }

   /**
    * Takes the largest number after the "Filter" prefix among stored keys and adds one: keys
    * Filter1 and Filter4 give Filter5, and no stored filters give Filter1. Each key is parsed as
    * "Filter" followed by digits.
    */
   final String getUniqueReference()
   {
      int lNew = 0;

      try
      {
         Element lFilterData = _conduit.callMethod(
            _persistentData, "getData", (new ListElem()).add("MarkVision").add("Filters"));

         Enumeration e = lFilterData.getChildNames();

         while (e.hasMoreElements())
         {
            String lChild = (String)e.nextElement();

            int lNewValue =
               Integer.parseInt(lChild.substring("Filter".length()));

            lNew = (lNewValue > lNew ? lNewValue : lNew);
         }
      }
      catch (MethodException lE)
      {
         /** -- must be first resource of this type */
      }

      return "Filter" + (lNew + 1);
   }

   /**
    * Constructor for FilterPanel.
    */

   public FilterPanel(OutputConduit pConduit, Hashtable pSettings)
   {
      // "Target" is the filter reference, "NewFilter", or one prefixed with "CopyOf"; "Apply", if
      // present, must be a Boolean and decides whether the buttons are built, defaulting to true.
      this(
         pConduit, (String)pSettings.get("Target"),
         (pSettings.containsKey("Apply") ? ((Boolean)pSettings.get("Apply")).booleanValue() : true));
   }

   /**
    * Constructor for FilterPanel.
    */

   public FilterPanel(OutputConduit pConduit)
   {
      // Starts a brand-new filter with buttons shown.
      this(pConduit, "NewFilter", true);
   }

   private FilterPanel(OutputConduit pConduit, String pFilter, boolean pUpdate)
   {
      super(pConduit);

      _filter = pFilter;
      // Example: "CopyOfFilter3" marks the panel as new and leaves _filter as "Filter3", the entry
      // initialize copies from.
      _newFilter = _filter.equals("NewFilter") || _filter.startsWith("CopyOf");

      if (_filter.startsWith("CopyOf"))
      {
         _filter = _filter.substring("CopyOf".length());
      }

      setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      setLayout(new BorderLayout());

      JPanel lTop = new JPanel();
      lTop.setLayout(new BoxLayout(lTop, BoxLayout.X_AXIS));

      JLabel lName = new JLabel(VisualProxy._labels.getString("Name"));
      lTop.add(lName);
      lTop.add(new JLabel(" "));

      _name.getDocument().addDocumentListener(this);
      // Stays disabled until event loads data and enables the panel.
      _name.setEnabled(false);
      _name.getAccessibleContext().setAccessibleName("NameTextField");
      _name.setMinimumSize(new Dimension(40, 20));
      _name.setPreferredSize(new Dimension(40, 20));

      JPanel lWrapper = new JPanel(new FlowLayout(FlowLayout.LEFT));
      lWrapper.add(_name);
      lTop.add(lWrapper);

      add(lTop, BorderLayout.NORTH);

      /** -- create the proxy that edits the filter criteria */

      Hashtable lWants = new Hashtable(1);
      lWants.put("Settings", "");

      // The editor is requested by class name with a "Settings" entry wanted; its settings come
      // back later as code 0 events.
      _proxy = _conduit.requestVisualProxy("clientui.filter.MultipleFilterPanel", lWants);

      /**
       * -- listen for settings changes and for the filter becoming complete or incomplete
       */

      _proxy.registerForEvent(0, this);
      _proxy.registerForEvent(10, this);
      _proxy.registerForEvent(9, this);

      add((JComponent)_proxy, BorderLayout.CENTER);

      if (pUpdate)
      {
         JPanel lControls = new JPanel();
         lControls.setLayout(new FlowLayout(FlowLayout.RIGHT));

         // For a new filter this button cancels; synchronize relabels it Undo after the first
         // save.
         _undoButton = new JButton(VisualProxy._labels.getString(_newFilter ? "Cancel" : "Undo"));
         _undoButton.setEnabled(false);
         _undoButton.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent pEvent)
            {
               // Both Undo and Cancel go through refresh, which reloads a stored filter or resets
               // a new one.
               refresh();
            }
         });

         lControls.add(_undoButton);

         _applyButton = new JButton(VisualProxy._labels.getString("Apply"));
         _applyButton.setEnabled(false);
         _applyButton.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent pEvent)
            {
               synchronize();
            }
         });

         lControls.add(_applyButton);

         add(lControls, BorderLayout.SOUTH);
      }
    }
}
