/*
 * Edits one application link, which is either a program location or a URL with a command line, in
 * a Swing panel that reads and writes persistent data containers through an OutputConduit.
 * initialize looks up the user and global containers, registers observers and passes the
 * frequent-task list and the link map to event. event fills the widgets on the Swing thread with
 * their listeners detached. After that, every edit runs actionPerformed, which validates the form
 * and enables the apply and undo buttons. Applying runs synchronize on the conduit: a new link
 * first reserves a stored reference, and then onSynchronize makes the name unique and writes the
 * link and the frequent-task list. Command-line fields show placeholder tokens as "$(label)" but
 * store them as "$(key)" through the shared _insertedData table, and the caret, keymap and
 * document classes make each shown token behave as one unit.
 */
package com.dranotia.markvision.tasks.applicationlink;

import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.SetDataAdapter;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.AddObserverException;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.RuleException;
import com.dranotia.util.ChicletHelpButton;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.ConfigResourceManager;

import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NullElem;
import core.StringElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.PlainDocument;
import javax.swing.text.Position;
import javax.swing.text.TextAction;

/**
 * The panel is its own listener. As ActionListener and DocumentListener it revalidates the form on
 * every control or text change, and as EventListener it receives conduit updates in event.
 */
public class AppLinkPanel extends MVPanel implements EventListener,
                                                     ActionListener,
                                                     DocumentListener
{
    //
    //  CommandLineCaret - Caret for the command line text fields
    //
    static class CommandLineCaret extends DefaultCaret
    {
        /**
         * Caret that keeps the dot out of the inside of any shown "$(label)" token whose label is
         * an _insertedData value. Each route that moves the dot passes its target offset through
         * adjustDotPosition first: keyboard moves go through setDot and moveDot, mouse moves
         * through moveCaret and positionCaret. moveDot extends a selection, so dragging across a
         * token selects the whole token.
         */
        public void moveDot(int dot)
        {
            super.moveDot(adjustDotPosition(dot));
        }
        
        /**
         * The custom arrow actions in CommandLineKeymap call setDot, so a plain arrow key crosses
         * a whole token in one step.
         */
        public void setDot(int dot)
        {
            super.setDot(adjustDotPosition(dot));
        }
        
        protected void moveCaret(MouseEvent e)
        {
            try
            {
                // Maps the click point to a model offset, snaps that offset off any token, then
                // maps the snapped offset back to its view rectangle. The superclass therefore
                // receives a point at an allowed position.
                Rectangle m = getComponent().getUI().modelToView(getComponent(), adjustDotPosition(getComponent().getUI().viewToModel(getComponent(), e.getPoint())));
                // The middle of the caret rectangle for the snapped offset becomes the replacement
                // click point.
                Point newPoint = new Point(m.x + (m.width / 2), m.y + (m.height / 2));

                // Copies the original event with only the coordinates changed, so the click count,
                // modifiers and popup flag still drive the default selection behaviour. A
                // BadLocationException leaves the caret unmoved.
                super.moveCaret(new MouseEvent((Component) e.getSource(), e.getID(), e.getWhen(), e.getModifiers(), newPoint.x, newPoint.y, e.getClickCount(), e.isPopupTrigger()));
            }
            catch (BadLocationException ex)
            {
            }
        }
        
        protected void positionCaret(MouseEvent e)
        {
            try
            {
                // Applies the same snapping as moveCaret to the mouse press that first places the
                // caret.
                Rectangle m = getComponent().getUI().modelToView(getComponent(), adjustDotPosition(getComponent().getUI().viewToModel(getComponent(), e.getPoint())));
                Point newPoint = new Point(m.x + (m.width / 2), m.y + (m.height / 2));

                super.positionCaret(new MouseEvent((Component) e.getSource(), e.getID(), e.getWhen(), e.getModifiers(), newPoint.x, newPoint.y, e.getClickCount(), e.isPopupTrigger()));
            }
            catch (BadLocationException ex)
            {
            }
        }
        
        /**
         * Returns dot unchanged unless it lies after the "$" and at or before the ")" of a token
         * whose inner text is a value, not a key, of _insertedData (Hashtable.contains tests
         * values). In that case the dot moves just past ")" when it is to the right of the current
         * mark, otherwise onto the "$". Example: in "a $(X) b" with X a label, start is 2 and end
         * is 5; dot 4 with mark 2 becomes 6, and dot 4 with mark 6 becomes 2.
         */
        private int adjustDotPosition(int dot)
        {
            String currentText = getComponent().getText();
            int startIndex = currentText.indexOf("$(", 0);
            
            while (startIndex != -1)
            {
                // If a "$(" has no later ")", endIndex is -1. The dot <= endIndex test then fails
                // before substring runs, so such text is left alone.
                int endIndex = currentText.indexOf(")", startIndex);
                
                if ((dot > startIndex) && (dot <= endIndex) &&
                    AppLinkPanel._insertedData.contains(currentText.substring(startIndex + 2, endIndex)))
                {
                    // One of the inserted values
                    if (getMark() < dot)
                    {
                        dot = endIndex + 1;
                    }
                    else
                    {
                        dot = startIndex;
                    }
                }
            
                // The search resumes one past the previous "$(", so each token in the text is
                // checked in order.
                startIndex = currentText.indexOf("$(", startIndex + 1);
            }
            
            // Default
            return dot;
        }
        
        private final AppLinkPanel owner;
        
        CommandLineCaret(AppLinkPanel owner)
        {
            this.owner = owner;
        }
    }
    
    
    //
    //  CommandLineDocument - The document for the command line text fields.
    //
    static class CommandLineDocument extends PlainDocument
    {
        /**
         * Document that deletes a shown token as a whole. Before removing, it widens [offset,
         * offset+length) to cover each label token the range touches, so backspace or delete
         * inside "$(label)" removes the entire token. Example: in "ab$(XY)cd" with XY a label,
         * removing offset 4, length 1 first becomes offset 2, length 3, then length 5, deleting
         * "$(XY)" and leaving "abcd".
         */
        public void remove(int offset, int length) throws BadLocationException
        {
            try
            {
                String currentText = getText(0, getLength());
                int startIndex = currentText.indexOf("$(", 0);
                
                // Only tokens that start before the end of the range can overlap it. The test
                // reads the range as already widened by earlier tokens.
                while ((startIndex != -1) && (startIndex < offset + length))
                {
                    int endIndex = currentText.indexOf(")", startIndex);
                    
                    // Tokens ending before the offset are skipped, and a "$(" with no ")" gives -1
                    // and fails this test.
                    if ((endIndex >= offset) && AppLinkPanel._insertedData.contains(currentText.substring(startIndex + 2, endIndex)))
                    {
                        // One of the inserted values
                        if (startIndex < offset)
                        {
                            // Pulls the start of the range back to the token's "$", keeping the
                            // original end fixed.
                            length += offset - startIndex;
                            offset = startIndex;
                        }
                        
                        if (endIndex > offset + length)
                        {
                            // Pushes the end of the range out to include the token's ")".
                            length += ((endIndex - (offset + length)) + 1);
                        }
                    }
                
                    startIndex = currentText.indexOf("$(", startIndex + 1);
                }
            }
            catch (BadLocationException e)
            {
            }
            
            // Removes the widened range. Unlabelled or unmatched "$(" text leaves the request as
            // given.
            super.remove(offset, length);
        }

        CommandLineDocument(AppLinkPanel owner)
        {
            this.owner = owner;
        }
        
        private final AppLinkPanel owner;
    }
    
    
    //
    //  CommandLineKeymap - The Keymap class for the command line text fields.
    //
    class CommandLineKeymap implements Keymap
    {
        /**
         * Keymap that wraps the text field's earlier keymap. Unmodified left and right arrows map
         * to actions that move the caret through setDot, and so through CommandLineCaret's token
         * snapping. Most other calls go straight to the wrapped keymap.
         */
        public void addActionForKeyStroke(KeyStroke stroke, Action action)
        {
            _defaultKeymap.addActionForKeyStroke(stroke, action);
        }

        public Action getAction(KeyStroke stroke)
        {
            // Only arrows without modifiers are intercepted. Shifted arrows and every other
            // keystroke fall through to the wrapped keymap.
            if (stroke.equals(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0)))
            {
                return _rightArrowAction;
            }
            else if (stroke.equals(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0)))
            {
                return _leftArrowAction;
            }
            else
            {
                return _defaultKeymap.getAction(stroke);
            }
        }

        public Action[] getBoundActions()
        {
            // Replaces the wrapped keymap's arrow actions in the returned list with the custom
            // ones, so the list matches what getAction hands out.
            Action[] actions = _defaultKeymap.getBoundActions();
            Action rightArrowAction = _defaultKeymap.getAction(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0));
            Action leftArrowAction = _defaultKeymap.getAction(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0));
            
            for (int i=0; i<actions.length; ++i)
            {
                if (actions[i].equals(rightArrowAction))
                {
                    actions[i] = _rightArrowAction;
                }
                else if (actions[i].equals(leftArrowAction))
                {
                    actions[i] = _leftArrowAction;
                }
            }
            
            return actions;
        }

        public KeyStroke[] getBoundKeyStrokes()
        {
            return _defaultKeymap.getBoundKeyStrokes();
        }

        public Action getDefaultAction()
        {
            return _defaultKeymap.getDefaultAction();
        }

        public KeyStroke[] getKeyStrokesForAction(Action action)
        {
            if (action.equals(_rightArrowAction))
            {
                // The custom actions are bound only to the plain arrow keys.
                return new KeyStroke[] { KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0) };
            }
            else if (action.equals(_leftArrowAction))
            {
                return new KeyStroke[] { KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0) };
            }
            else
            {
                return _defaultKeymap.getKeyStrokesForAction(action);
            }
        }

        public String getName()
        {
            return _defaultKeymap.getName();
        }

        public Keymap getResolveParent()
        {
            return _defaultKeymap.getResolveParent();
        }

        public boolean isLocallyDefined(KeyStroke stroke)
        {
            return _defaultKeymap.isLocallyDefined(stroke);
        }

        public void removeBindings()
        {
            _defaultKeymap.removeBindings();
        }

        public void removeKeyStrokeBinding(KeyStroke stroke)
        {
            _defaultKeymap.removeKeyStrokeBinding(stroke);
        }

        public void setDefaultAction(Action action)
        {
            _defaultKeymap.setDefaultAction(action);
        }

        public void setResolveParent(Keymap keymap)
        {
            _defaultKeymap.setResolveParent(keymap);
        }
        
        /**
         * Asks the text UI for the next visual position in direction dir and sets the dot there,
         * where CommandLineCaret snaps it. Right from just before "$(XY)" therefore lands after
         * ")", and left from just after ")" lands on "$". A failed position lookup leaves the
         * caret where it was.
         */
        protected void onArrow(JTextComponent c, int dir)
        {
            try
            {
                Caret caret = c.getCaret();
                caret.setDot(c.getUI().getNextVisualPositionFrom(c, caret.getDot(), Position.Bias.Forward, dir, new Position.Bias[1]));
                // Clears the remembered horizontal position used by vertical caret movement, since
                // this is a horizontal move.
                caret.setMagicCaretPosition(null);
            }
            catch (BadLocationException e)
            {
            }
        }
        
        /**
         * The keymap the field had before this wrapper was installed. Each call this wrapper does
         * not handle itself is passed on to it.
         */
        Keymap _defaultKeymap;
        Action _leftArrowAction;
        Action _rightArrowAction;

        protected CommandLineKeymap(JTextComponent target)
        {
            _leftArrowAction = new TextAction("pressAction")
            {
                public void actionPerformed(ActionEvent e)
                {
                    onArrow((JTextComponent) e.getSource(), SwingConstants.WEST);
                }
            };
            
            _rightArrowAction = new TextAction("pressAction")
            {
                public void actionPerformed(ActionEvent e)
                {
                    onArrow((JTextComponent) e.getSource(), SwingConstants.EAST);
                }
            };
            
            // The constructor runs before setKeymap installs this object, so this reads the
            // field's earlier keymap rather than the wrapper itself.
            _defaultKeymap = target.getKeymap();
        }
    }

    
    //
    //  ActionListener method
    //
    public void actionPerformed(ActionEvent e)
    {
        // Validation shared by every edit. The link needs a non-blank name plus, for the selected
        // type, a non-blank location or URL; command-line parameters and the separator are not
        // checked. Example: name "Tool" with the application type and a location of only spaces is
        // invalid.
        boolean nameTextEntered = _name.getText().trim().length() > 0;
        boolean locationTextEntered = _location.getText().trim().length() > 0;
        boolean urlTextEntered = _url.getText().trim().length() > 0;
        boolean validNow = nameTextEntered && ((_appType.isSelected() && locationTextEntered) || (_urlType.isSelected() && urlTextEntered));
        
        // The apply button follows validity, while undo becomes available after any change, valid
        // or not.
        _applyButton.setEnabled(validNow);
        _undoButton.setEnabled(true);
        // Passes code 2 to eventOccurred for a valid form and 3 otherwise.
        eventOccurred(this, new String(), validNow ? 2 : 3);
    }
    
    //
    //  DocumentListener methods
    //
    public void changedUpdate(DocumentEvent e)
    {
        // Every insert, remove or attribute change reruns validation. actionPerformed never reads
        // its argument, so null is passed.
        actionPerformed(null);
    }
    
    public void insertUpdate(DocumentEvent e)
    {
        changedUpdate(e);
    }
    
    public void removeUpdate(DocumentEvent e)
    {
        changedUpdate(e);
    }

    //
    //  EventListener method implementation (see MVPanel)
    //
    public void event(String source, String path, Element node)
    {
        // Observer callback for both containers, told apart by source. Updates from the user
        // container carry the frequent-task list, a NullElem from elsewhere shuts the panel down,
        // and anything else is a link map. Widget changes are queued with invokeLater. Each
        // widget's listener is removed around its change, so loading does not count as a user edit
        // that would enable undo or apply.
        if (source.equals(_userData))
        {
            // User data
            _frequentTasks.removeAllElements();
            // Replaces the whole cached list. Each element's string is compared with _link here
            // and in onSynchronize.
            for (ElementIterator i=node.iterator(); i.hasNext(); )
            {
                _frequentTasks.addElement(i.next().stringValue());
            }
            
            SwingUtilities.invokeLater(new Runnable()
            {    
                public void run()
                {
                    // Stop event listening
                    _setOnFrequent.removeActionListener(AppLinkPanel.this);
                    
                    // Update data
                    _setOnFrequent.setSelected(_frequentTasks.contains(_link));
                    
                    // Resume event listening
                    _setOnFrequent.addActionListener(AppLinkPanel.this);
                }
            });
        }
        else if (node instanceof NullElem)
        {
            shutDown();
        }
        else
        {
            SwingUtilities.invokeLater(new Runnable()
            {    
                public void run()
                {
                    // Stop listening
                    _name.getDocument().removeDocumentListener(AppLinkPanel.this);
                    
                    // Update data in the subcomponents
                    _name.setText(node.getChild("name").stringValue());
                    // Resume listening for document
                    _name.getDocument().addDocumentListener(AppLinkPanel.this);
                    // Only the fields for the stored type are filled. A URL link's commandLine
                    // goes to the URL field and an application link's to the parameter field,
                    // while the other type's fields keep their current text.
                    if (node.getChild("url").booleanValue())
                    {
                        // Stop listening for events
                        _urlType.removeActionListener(AppLinkPanel.this);
                        _urlType.setSelected(true);
                        // Resume event listening
                        _urlType.addActionListener(AppLinkPanel.this);
                        
                        // Stop listening for document
                        _url.getDocument().removeDocumentListener(AppLinkPanel.this);
                        // Stored "$(key)" tokens are turned into "$(label)", the form
                        // CommandLineCaret and CommandLineDocument recognise.
                        _url.setText(convertFromCommandLine(node.getChild("commandLine").stringValue()));
                        // Resume listening for document
                        _url.getDocument().addDocumentListener(AppLinkPanel.this);
                    }
                    else
                    {
                        // Stop listening for events
                        _appType.removeActionListener(AppLinkPanel.this);
                        _appType.setSelected(true);
                        // Resume event listening
                        _appType.addActionListener(AppLinkPanel.this);
                        
                        // Stop listening for document
                        _location.getDocument().removeDocumentListener(AppLinkPanel.this);
                        _location.setText(node.getChild("location").stringValue());
                        // Resume listening for document
                        _location.getDocument().addDocumentListener(AppLinkPanel.this);
                        
                        // Stop listening for document
                        _cmdParam.getDocument().removeDocumentListener(AppLinkPanel.this);
                        _cmdParam.setText(convertFromCommandLine(node.getChild("commandLine").stringValue()));
                        // Resume listening for document
                        _cmdParam.getDocument().addDocumentListener(AppLinkPanel.this);
                    }
                    // The separator is read only for links launched together, so the new-link
                    // defaults in initialize need no separator entry.
                    if (node.getChild("launchSeparately").booleanValue())
                    {
                        // Stop listening for events
                        _launchSeparately.removeActionListener(AppLinkPanel.this);
                        _launchSeparately.setSelected(true);
                        // Resume event listening
                        _launchSeparately.addActionListener(AppLinkPanel.this);
                    }
                    else
                    {
                        // Stop listening for events
                        _launchTogether.removeActionListener(AppLinkPanel.this);
                        _launchTogether.setSelected(true);
                        // Resume event listening
                        _launchTogether.addActionListener(AppLinkPanel.this);
                        
                        // Stop listening for document
                        _separator.getDocument().removeDocumentListener(AppLinkPanel.this);
                        _separator.setText(node.getChild("separator").stringValue());
                        // Resume listening for document
                        _separator.getDocument().addDocumentListener(AppLinkPanel.this);
                    }
                    // Stop listening for events
                    _missParam.removeActionListener(AppLinkPanel.this);
                    // The radio buttons' own enabling listeners were detached during these
                    // changes. The setEnabled(true) that follows therefore works out which
                    // type-specific fields are active from the selections just made.
                    _missParam.setSelected(node.getChild("quitOnMissingParam").booleanValue());
                    // Resume event listening
                    _missParam.addActionListener(AppLinkPanel.this);
                    
                    // We got data
                    setEnabled(true);
                }
            });
        }
    }

    //
    //  Initialize the application link data
    //
    public void initialize()
    {
        // Loads everything the panel shows. Container IDs are fetched only while null, so a reload
        // posted by refresh goes straight to reading the link again. Any OutputConduitException
        // leaves the panel disabled.
        try
        {
            // Get the user data container ID
            if (_userData == null)
            {
                // The user container holds the per-user frequent-task list. It is observed and
                // read once so the checkbox can reflect it.
                _userData = _conduit.callRule("GetPersistentData", new ListElem().add("user")).stringValue();
                _conduit.addObserver(_userData, "MarkVision.FrequentTasks", this);
                try
                {
                    // The current list is fed through event exactly as an observer update would
                    // be, and a MethodException leaves the list empty.
                    event(_userData, "MarkVision.FrequentTasks", _conduit.callMethod(_userData, "getData", new ListElem().add("MarkVision").add("FrequentTasks")));
                }
                catch (MethodException ignore)
                {
                    // Non-existent is ok
                }
            }

        
            // Get the persistent data container ID, and add an observer for the link data
            if (_persistentData == null)
            {
                _persistentData = _conduit.callRule("GetPersistentData", new ListElem().add("global")).stringValue();
                // A new link has no stored path yet; synchronize adds its observer after reserving
                // a reference.
                if (!_newLink)
                {
                    _conduit.addObserver(_persistentData, "MarkVision.ApplicationLinks." + _link, this);
                }
            }

            
            // A new link starts from defaults or from a copy of an existing link
            if (_newLink)
            {
                // Copies reach the else branch with _link already stripped of "CopyOf" by the
                // constructor, so _link names the source link there.
                if (_link.equals("NewLink"))
                {
                    // Load the defaults
                    MapElem node = new MapElem();
                    // getUniqueName reads the stored links, so it needs _persistentData set just
                    // above.
                    node.addChild("name", new StringElem(getUniqueName()));
                    node.addChild("url", new BooleanElem(false));
                    node.addChild("location", new StringElem(""));
                    node.addChild("commandLine", new StringElem(""));
                    node.addChild("launchSeparately", new BooleanElem(true));
                    node.addChild("quitOnMissingParam", new BooleanElem(false));
    
                    // update the display
                    event(_persistentData, null, node);
                }
                else
                {
                    // Load the copy
                    Element node = _conduit.callMethod(_persistentData, "getData", new ListElem().add("MarkVision").add("ApplicationLinks." + _link));
                    // The copy keeps every stored field of the source but takes a name built from
                    // the CopyOfX label format around the source's name. onSynchronize still
                    // removes any name clash on save.
                    node.setChild("name", new StringElem(
                        MessageFormat.format(VisualProxy._labels.getString("CopyOfX"), node.getChild("name").stringValue())));
    
                    // update the display
                    event(_persistentData, "MarkVision.ApplicationLinks." + _link, node);
                }
                
                // Defaults and copies do not come from a user edit, so validation runs explicitly
                // here. It is queued after event's own invokeLater, so it sees the filled fields,
                // and completion is reported afterwards.
                SwingUtilities.invokeLater(new Runnable()
                {    
                    public void run()
                    {
                        // Check for validation
                        actionPerformed(null);
                        eventOccurred(AppLinkPanel.this, new String(), MVEventListener.EVENT_COMPLETE);
                    }
                });
            }
            else
            {
                // Get the data and update the display
                event(_persistentData, "MarkVision.ApplicationLinks." + _link, 
                    _conduit.callMethod(_persistentData, "getData", new ListElem().add("MarkVision").add("ApplicationLinks." + _link)));
            }
            
            // Focus and select the name field
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    // Selecting the whole name lets the first keystroke replace it.
                    _name.selectAll();
                    _name.requestFocus();
                }
            });
        }
        catch (OutputConduitException e)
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

    //
    //  Discard the changes and reload the link data
    //
    public void refresh()
    {
        // Handler for the undo or cancel button. A new link has nothing stored to reload, so only
        // code 1 is reported. A saved link is read again through initialize on the conduit, and
        // event then re-enables the panel.
        eventOccurred(this, new String(), 3);
        
        // Sync with conduit
        setEnabled(false);
        
        // Update data
        if (_newLink)
        {
            eventOccurred(this, new String(), 1);
        }
        else
        {
            // Reload the link data
            _conduit.post(new Runnable()
            {
                public void run()
                {
                    initialize();
                }
            });
            
            // The frequent-task checkbox is reset from the cached list without waiting for the
            // reload.
            _setOnFrequent.setSelected(_frequentTasks.contains(_link));
        }
    }

    //
    //  Enable or disable the panel
    //
    public void setEnabled(boolean enabled)
    {
        // Type-dependent fields follow both the enabled flag and the radio selection; for example,
        // with the URL type selected only _url and its insert button become active. Undo and apply
        // are always switched off. After loading they stay off until an edit runs actionPerformed,
        // except for new links, where initialize runs it straight away.
        super.setEnabled(enabled);
        _name.setEnabled(enabled);
        _appType.setEnabled(enabled);
        _location.setEnabled(enabled && _appType.isSelected());
        _browseButton.setEnabled(enabled && _appType.isSelected());
        _cmdParam.setEnabled(enabled && _appType.isSelected());
        _cmdParamLabel.setEnabled(enabled && _appType.isSelected());
        _appInsertButton.setEnabled(enabled && _appType.isSelected());
        _urlType.setEnabled(enabled);
        _url.setEnabled(enabled && _urlType.isSelected());
        _urlInsertButton.setEnabled(enabled && _urlType.isSelected());
        _launchSeparately.setEnabled(enabled);
        _launchTogether.setEnabled(enabled);
        _separatorLabel.setEnabled(enabled && _launchTogether.isSelected());
        _separator.setEnabled(enabled && _launchTogether.isSelected());
        _missParam.setEnabled(enabled);
        _undoButton.setEnabled(false);
        _applyButton.setEnabled(false);
    }
    
    
    //
    //  Shutdown the panel
    //
    public void shutDown()
    {
        // Detaches the panel from the conduit. Only a saved link has a link observer, added in
        // initialize or in synchronize after the reference is reserved, so _newLink decides
        // whether to remove it.
        super.shutDown();
    
        RemoveObserverAdapter removeCallback = new RemoveObserverAdapter();
        
        // Remove the link observer if the link already exists
        if (!_newLink)
        {
            try {
                _conduit.removeObserver(_persistentData, "MarkVision.ApplicationLinks." + _link, this, removeCallback);
            }
            catch (NullPointerException e) {}
        }
        
        try {
            // The frequent-task observer is removed separately, whatever happened to the link
            // observer.
            _conduit.removeObserver(_userData, "MarkVision.FrequentTasks", this, removeCallback);
        }
        catch (NullPointerException f) {}
    }

    //
    //  Update the current link
    //  
    public void synchronize(SynchronizationListener obj)
    {
        // Create monitor-object
        final SynchronizationMonitor monitor =
            new SynchronizationMonitor(this, obj,
                        VisualProxy._labels.getString("ApplyingApplicationLinkChanges") +
                                        ": " + _name.getText(),
                        VisualProxy._labels.getString( "FinishedApplyingApplicationLinkChanges" )+
                                          ": " + _name.getText(),
                        VisualProxy._labels.getString("ErrorApplyingApplicationLinkChanges") +
                                           ": " + _name.getText() );

        // Send changes to server
        _conduit.post(new Runnable()
        {
            // Runs on the conduit. A new link first reserves a reference, clears _newLink,
            // observes the new path and grants the current user a privilege on it. The Swing
            // thread then relabels Cancel to Undo and reports code 1 with the new reference. Only
            // after that is onSynchronize posted back to the conduit to store the data. A saved
            // link goes straight to onSynchronize.
            public void run()
            {
                // Create a new link or a copy
                if (_newLink)
                {
                    try
                    {
                        // Get the next available reference
                        monitor.incrementCalls();
                        // getUniqueReference advances the stored counter. If it throws, the rest
                        // is skipped and the catch below closes the monitor.
                        _link = getUniqueReference();
                        // Cleared before the data is written, so that later refreshes reload,
                        // shutDown removes the new observer and onSynchronize's name check skips
                        // this link's own key.
                        _newLink = false;
                        
                        // Set up the current panel with the next available number
                        try
                        {
                            _conduit.addObserver(_persistentData, "MarkVision.ApplicationLinks." + _link, AppLinkPanel.this);
                        }
                        catch (AddObserverException e)
                        {
                            // Failing to observe the new path disables the panel, but saving
                            // continues.
                            SwingUtilities.invokeLater(new Runnable()
                            {
                                public void run()
                                {
                                    AppLinkPanel.this.setEnabled(false);
                                }
                            });
                        }

                        // Grant the current user a privilege for the new link
                        try
                        {
                            String currentUser = _conduit.callRule("GetCurrentUser").stringValue();
                            // An empty map goes with the privilege. A RuleException is ignored,
                            // while a MethodException reaches the outer handler and fails the
                            // monitor.
                            _conduit.callMethod(currentUser, "addPrivilege", new ListElem().add(_link).add(new MapElem()));
                        }
                        catch (RuleException e)
                        {
                        }
                        
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                // Update the reset button
                                _undoButton.setText(VisualProxy._labels.getString("Undo"));

                                // Tell the tab about it
                                eventOccurred(AppLinkPanel.this, _link, 1);
                                // Storing is posted back to the conduit instead of running on the
                                // Swing thread.
                                _conduit.post(new Runnable()
                                {
                                    public void run()
                                    {
                                        onSynchronize(monitor);
                                    }
                                });
                            }
                        });
                    }
                    catch (MethodException e)
                    {
                        // Records the failure and ends the monitor here, since onSynchronize,
                        // which normally calls finalCall, never runs.
                        monitor.methodFailed(e);
                        monitor.finalCall();
                    }
                }
                else
                {
                    // This count is added here; onSynchronize adds another before its putData.
                    monitor.incrementCalls();

                    onSynchronize(monitor);
                }
            }
        });
        
        // Reported as soon as the work is handed to the conduit, without waiting for it to finish.
        eventOccurred(this, new String(), 3);
    }
    
    //
    //  Convert the command line with the application from a command line to a viewable value
    //
    protected String convertFromCommandLine(String cmdParam)
    {
        // Turns stored "$(key)" tokens into shown "$(label)" tokens for each key in _insertedData,
        // rescanning from the start after each replacement. Example: with key K mapped to label L,
        // "-d $(K)" becomes "-d $(L)". Text not in "$(...)" form is untouched.
        for (Enumeration i=_insertedData.keys(); i.hasMoreElements(); )
        {
            String key = (String) i.nextElement();
            String value = (String) _insertedData.get(key);
            int index = cmdParam.indexOf("$(" + key + ")");
            while (index != -1)
            {
                cmdParam = cmdParam.substring(0, index + 2) + value +
                    cmdParam.substring(index + 2 + key.length(), cmdParam.length());
                index = cmdParam.indexOf("$(" + key + ")");
            }
        }

        return cmdParam;
    }
        
    //
    //  Convert the command line to set for the application
    //
    protected String convertToCommandLine(String cmdParam)
    {
        // Inverse of convertFromCommandLine, used when saving. Each "$(label)" becomes "$(key)",
        // so "-d $(L)" is stored as "-d $(K)". A token typed by hand with a key instead of a label
        // is kept as typed.
        for (Enumeration i=_insertedData.keys(); i.hasMoreElements(); )
        {
            String key = (String) i.nextElement();
            String value = (String) _insertedData.get(key);
            int index = cmdParam.indexOf("$(" + value + ")");
            while (index != -1)
            {
                cmdParam = cmdParam.substring(0, index + 2) + key +
                cmdParam.substring(index + 2 + value.length(), cmdParam.length());
                index = cmdParam.indexOf("$(" + value + ")");
            }
        }
        
        return cmdParam;
    }
    
    //
    //  Open a browse dialog for the user to select a file to launch
    //
    protected void onBrowse()
    {
        // Starts in the directory saved under LocalSettings.AppLinkDirectory when it can be read;
        // otherwise the chooser's default directory applies.
        JFileChooser chooser = new JFileChooser();
        
        try
        {
            chooser.setCurrentDirectory(new File(_conduit.getData("LocalSettings.AppLinkDirectory").stringValue()));
        }
        catch (GetDataException e)
        {
        }
        
        chooser.setDialogTitle(VisualProxy._labels.getString("Browse"));
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            Hashtable h = new Hashtable(1);
            h.put("LocalSettings.AppLinkDirectory", new StringElem(chooser.getCurrentDirectory().getPath()));
            // Saves the chosen directory so the next browse opens there.
            _conduit.setData(h, new SetDataAdapter());
            
            // Setting the location text fires the document listener, which revalidates the form.
            _location.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }
    
    //
    //  Open a dialog for the user to pick a value to insert
    //
    protected void onInsert(final JTextField field)
    {
        // Offers each label from _insertedData as a menu item. Picking one inserts "$(label)" at
        // the caret's mark rather than its dot, so with a selection the token goes at the
        // selection's anchor and the selected text is kept.
        JPopupMenu menu = new JPopupMenu();
        
        for (Enumeration i=_insertedData.elements(); i.hasMoreElements(); )
        {
            final JMenuItem item = new JMenuItem((String) i.nextElement());
            
            item.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    String value = field.getText();
                    int offset = field.getCaret().getMark();

                    // Replacing the text fires the field's document listener, so validation runs
                    // after the insertion.
                    field.setText(value.substring(0, offset) + "$(" + item.getText() + ")" + value.substring(offset));
                    
                    // Make sure the field gets some focus
                    field.requestFocus();
                }
            });
            
            menu.add(item);
        }
        
        // The menu opens at the field's top-right corner.
        menu.show(field, field.getSize().width, 0);
    }
    
    //
    //  Store the link data; called when the changes are applied
    //
    protected void onSynchronize(final SynchronizationMonitor monitor)
    {
        // See if the name provided is unique
        String newName = _name.getText().trim();
        // Runs on the conduit. It makes the name unique among the other stored links by appending
        // " (n)" to the trimmed base, starting at 2. It then writes the link map and the user's
        // frequent-task list, both reporting to monitor, and ends with finalCall.
        try
        {
            // Grab the entire data set and search for a duplicate
            Element node = _conduit.callMethod(_persistentData, "getData", new ListElem().add("MarkVision").add("ApplicationLinks"));
            // Example: with "Tool" and "Tool (2)" stored under other links, the first pass clashes
            // and tries "Tool (2)", the second clashes and tries "Tool (3)", and the third finds
            // no match. If the link list cannot be read, the trimmed name is used as is.
            int tail = 2;
            String name = _name.getText().trim();
            boolean unique = false;
            
            while (!unique)
            {
                unique = true;
                
                // Find a duplicate key in the group
                for (Enumeration i=node.getChildNames(); i.hasMoreElements() && unique; )
                {
                    String key = (String) i.nextElement();
                    // The link's own stored entry is skipped, so saving an unchanged name is not a
                    // clash. Names are compared exactly, case-sensitively, and the scan stops at
                    // the first clash.
                    if (_newLink || !key.equals(_link))
                    {
                        unique = !newName.equals(node.getChild(key).getChild("name").stringValue());
                    }
                }
                
                if (!unique)
                {
                    // Add tail, and check again
                    newName = name + " (" + tail + ")";
                }
                
                ++tail;
            }
        }
        catch (MethodException f)
        {
        }
        
        // Convert the display to the representation
        MapElem newNode = new MapElem();
        newNode.addChild("name", new StringElem(newName));
        newNode.addChild("url", new BooleanElem(_urlType.isSelected()));
        // Only the chosen type's fields are stored: location only for applications, and separator
        // only when launching together. These match what event reads back.
        if (_urlType.isSelected())
        {
            newNode.addChild("commandLine", new StringElem(convertToCommandLine(_url.getText())));
        }
        else
        {
            newNode.addChild("location", new StringElem(_location.getText()));
            newNode.addChild("commandLine", new StringElem(convertToCommandLine(_cmdParam.getText())));
        }
        newNode.addChild("launchSeparately", new BooleanElem(_launchSeparately.isSelected()));
        if (_launchTogether.isSelected())
        {
            newNode.addChild("separator", new StringElem(_separator.getText()));
        }
        newNode.addChild("quitOnMissingParam", new BooleanElem(_missParam.isSelected()));
        
        // Counted before the putData that reports to monitor.
        monitor.incrementCalls();
        _conduit.callMethod(_persistentData, "putData", new ListElem().add("MarkVision").add("ApplicationLinks." + _link).add(newNode), monitor);

        
        // Update the frequent tasks
        ListElem freqListElem = new ListElem();
        // The cached list is changed in place and then copied, in its current order, into the list
        // that is written to the user container.
        if (_setOnFrequent.isSelected())
        {
            if (!_frequentTasks.contains(_link))
            {
                _frequentTasks.addElement(_link);
            }
        }
        else
        {
            if (_frequentTasks.contains(_link))
            {
                _frequentTasks.removeElement(_link);
            }
        }
        for (Enumeration i=_frequentTasks.elements(); i.hasMoreElements(); )
        {
            freqListElem.add(i.nextElement());
        }
        
        // Send the frequent tasks to the user data
        _conduit.callMethod(_userData, "putData", new ListElem().add("MarkVision").add("FrequentTasks").add(freqListElem), monitor);
        
        
        // We're done
        monitor.finalCall();
    }

    //
    //  Get the next unused link name
    //
    private String getUniqueName()
    {
        // Picks the first name from the ApplicationLinkX format, filled with 1, 2, 3 and so on,
        // that no stored link uses. Example: with the values for 1 and 2 taken, it returns the
        // format filled with 3. If the link list cannot be read, the value for 1 is returned.
        String format = VisualProxy._labels.getString("ApplicationLinkX");
        try
        {
            // Grab the main ID
            Element node = _conduit.callMethod(_persistentData, "getData", new ListElem().add("MarkVision").add("ApplicationLinks"));

            // create name template
            int tail = 1;
            boolean unique = false;
            String name;

            while (!unique)
            {
                // Create a new name to test
                name = MessageFormat.format(format, String.valueOf(tail));
                unique = true;

                // Test name to see if it is unique
                for (Enumeration e = node.getChildNames(); e.hasMoreElements() && unique; )
                {
                    Element duplicateKey = node.getChild((String) e.nextElement());
                    unique = !name.equals(duplicateKey.getChild("name").stringValue());
                }

                if (unique)
                {
                    // Use the name
                    return name;
                }
                else {
                    // Try the next number in the sequence
                    ++tail;
                }
            }
        }
        catch (MethodException e)
        {
        }
    
        // Try 1, and ignore any errors
        return MessageFormat.format(format, String.valueOf(1));
    }
    
    //
    //  Reserve the next application link reference
    //
    final String getUniqueReference() throws MethodException
    {
        // Reserves a reference by reading the NextApplicationLinkIndex counter (1 when it cannot
        // be read), writing back one more, and returning "ApplicationLink" plus the value read. A
        // stored 7 yields "ApplicationLink7" and leaves 8. A failed write propagates to
        // synchronize.
        int tail;
        
        try
        {
            // Grab the main ID
            tail = _conduit.callMethod(_persistentData, "getData", new ListElem().add("MarkVision").add("NextApplicationLinkIndex")).intValue();
        }
        catch (MethodException e)
        {
            tail = 1;
        }
        
        // Update the next value
        _conduit.callMethod(_persistentData, "putData",
            new ListElem().add("MarkVision").add("NextApplicationLinkIndex")
                          .add(tail+1));
        
        // Return the current link
        String ref = "ApplicationLink" + tail;

        return ref;
    }
    
    //
    //  Create an application link panel
    //
	public AppLinkPanel(
                OutputConduit conduit,
                Hashtable hash)
    {
        // Opens the link named by the Target entry, or a copy of it when the value starts with
        // "CopyOf". The entry must be present, since the private constructor calls equals on it.
        this(conduit, (String) hash.get("Target"));
    }
	/**
	 * Creates the panel for a brand-new link; initialize fills it with defaults and a unique name.
	 */
	public AppLinkPanel(
                OutputConduit conduit)
	{
        this(conduit, "NewLink");
    }    
	/**
	 * Decides between new and existing from the link string, then builds the widgets. The form
	 * fields start disabled and are enabled only once data arrives through event.
	 */
	private AppLinkPanel(
                OutputConduit conduit, String link)
	{
        super(conduit);

        // Grab the link              
        _link = link;
        // See if it's a new entry
        _newLink = _link.equals("NewLink") || _link.startsWith("CopyOf");
        // Strip off the copy tag
        if (_link.startsWith("CopyOf"))
        {
            // Example: "CopyOfApplicationLink3" leaves _link as "ApplicationLink3", the link whose
            // data initialize copies.
            _link = _link.substring("CopyOf".length());
        }

        // Create the border
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Create the main panel
        setLayout(new BorderLayout());
        
        // Create & Add the names panel
        Container container = new JPanel();
        container.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

        // Name label
        gridBagConstraints.gridx = 0;
        gridBagConstraints.weightx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weighty = 0;
        gridBagConstraints.insets = new Insets( 0, 3, 5, 2 );
        container.add( new JLabel( VisualProxy._labels.getString( "Name" ) ),
                                gridBagConstraints );

        // Link name
        gridBagConstraints.gridx = 1;
        gridBagConstraints.weightx = 1;
        _name.getAccessibleContext().setAccessibleName("NameTextField");
        _name.setEnabled(false);
        _name.getDocument().addDocumentListener(this);
        gridBagConstraints.gridx = 2;
        container.add( _name, gridBagConstraints );
        
        // Frequent tasks marker
        gridBagConstraints.gridx = 3;
        gridBagConstraints.weightx = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        _setOnFrequent = new JCheckBox(VisualProxy._labels.getString("FrequentTask"));
        _setOnFrequent.addActionListener(this);
        container.add(_setOnFrequent, gridBagConstraints);

        // Add the name panel
        add(container, BorderLayout.NORTH);


        // Create the main panel and its layout manager
        JPanel mainPanel = new JPanel( new GridBagLayout() );
        mainPanel.setBorder( BorderFactory.createEmptyBorder(10, 10, 10, 10));
        mainPanel.setBackground(Color.white);

        // Create reusable constraints object
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 0, 10, 0);

        // Add application info panel
        gridBagConstraints.gridx = 0;
        gridBagConstraints.weightx = 1;

        // Create the panel
        JPanel appIndicesPanel = new JPanel(new GridBagLayout());
        appIndicesPanel.setBackground(Color.white);
        appIndicesPanel.setBorder(BorderFactory.createCompoundBorder(
                                        BorderFactory.createTitledBorder(
                                                      BorderFactory.createEmptyBorder(),
                                                      VisualProxy._labels.getString("ApplicationLinkType")),
                                  BorderFactory.createCompoundBorder(
                                        BorderFactory.createLineBorder(Color.gray),
                                        BorderFactory.createEmptyBorder(5,5,5,5))));

        // Setup the radio group
        ButtonGroup appGroup = new ButtonGroup();

        // Setup the constraints
        GridBagConstraints appIndicesGBConstraints = new GridBagConstraints();
        appIndicesGBConstraints.anchor = GridBagConstraints.WEST;
        appIndicesGBConstraints.insets = new Insets(0, 0, 0, 5);
        
        // Add application link type
        appIndicesGBConstraints.gridx = 0;
        appIndicesGBConstraints.gridy = 0;
        appIndicesGBConstraints.weightx = 1;
        appIndicesGBConstraints.weighty = 0;
        _appType.setBackground(Color.white);
        _appType.setEnabled(false);
        // Each type radio has two listeners: this one switches the dependent fields, and the
        // panel's own actionPerformed revalidates.
        _appType.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                _location.setEnabled(true);
                _browseButton.setEnabled(true);
                _cmdParamLabel.setEnabled(true);
                _cmdParam.setEnabled(true);
                _appInsertButton.setEnabled(true);
                
                _url.setEnabled(false);
                _urlInsertButton.setEnabled(false);
            }
        });
        _appType.addActionListener(this);
        appGroup.add(_appType);
        appIndicesPanel.add(_appType, appIndicesGBConstraints);
        // Application Location
        _location.getAccessibleContext().setAccessibleName("LocationTextField");
        _location.setEnabled(false);
        _location.getDocument().addDocumentListener(this);
        appIndicesGBConstraints.gridy++;
        appIndicesGBConstraints.fill = GridBagConstraints.HORIZONTAL;
        appIndicesPanel.add(_location, appIndicesGBConstraints);
        // Browse
        _browseButton.setEnabled(false);
        _browseButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onBrowse();
            }
        });
        appIndicesGBConstraints.gridx = 1;
        appIndicesGBConstraints.weightx = 0;
        appIndicesGBConstraints.fill = GridBagConstraints.NONE;
        appIndicesPanel.add(_browseButton, appIndicesGBConstraints);

        // Add command line parameters heading
        appIndicesGBConstraints.gridy = 2;
        appIndicesGBConstraints.insets = new Insets(5, 0, 0, 0);
        appIndicesGBConstraints.gridx = 0;
        _cmdParamLabel.setEnabled(false);
        appIndicesPanel.add(_cmdParamLabel, appIndicesGBConstraints);
        // Add command line parameters
        appIndicesGBConstraints.gridy = 3;
        appIndicesGBConstraints.insets = new Insets(0, 0, 0, 5);
        appIndicesGBConstraints.weightx = 1;
        appIndicesGBConstraints.fill = GridBagConstraints.HORIZONTAL;
        _cmdParam.getAccessibleContext().setAccessibleName("CommandLineTextField");
        _cmdParam.setEnabled(false);
        // Caret, keymap and document together make "$(label)" tokens act as single units. The
        // keymap is built before setKeymap runs, so it wraps the field's earlier keymap.
        _cmdParam.setCaret(new CommandLineCaret(this));
        _cmdParam.setKeymap(new CommandLineKeymap(_cmdParam));
        _cmdParam.setDocument(new CommandLineDocument(this));
        // The listener is attached after setDocument; a listener on the replaced document would no
        // longer see edits.
        _cmdParam.getDocument().addDocumentListener(this);
        appIndicesPanel.add(_cmdParam, appIndicesGBConstraints);
        // Insert button
        _appInsertButton.getAccessibleContext().setAccessibleName("AppInsertButton");
        _appInsertButton.setEnabled(false);
        _appInsertButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onInsert(_cmdParam);
            }
        });
        appIndicesGBConstraints.gridx = 1;
        appIndicesGBConstraints.weightx = 0;
        appIndicesGBConstraints.fill = GridBagConstraints.NONE;
        appIndicesPanel.add(_appInsertButton, appIndicesGBConstraints);
        // Insert help
        appIndicesGBConstraints.gridx = 2;
        appIndicesGBConstraints.weightx = 1;
        JComponent appInsertHelp = new ChicletHelpButton(_appInsertButton, "Help.AppsInsert");
        appInsertHelp.setBackground(Color.white);
        appIndicesPanel.add(appInsertHelp, appIndicesGBConstraints);

        // Add URL
        appIndicesGBConstraints.gridx = 0;
        appIndicesGBConstraints.gridy = 4;
        appIndicesGBConstraints.insets = new Insets(10, 0, 0, 0);
        appIndicesGBConstraints.weightx = 1;
        _urlType.setBackground(Color.white);
        _urlType.setEnabled(false);
        _urlType.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                _location.setEnabled(false);
                _browseButton.setEnabled(false);
                _cmdParamLabel.setEnabled(false);
                _cmdParam.setEnabled(false);
                _appInsertButton.setEnabled(false);
                
                _url.setEnabled(true);
                _urlInsertButton.setEnabled(true);
            }
        });
        _urlType.addActionListener(this);
        appGroup.add(_urlType);
        appIndicesPanel.add(_urlType, appIndicesGBConstraints);
        // URL
        appIndicesGBConstraints.gridy = 5;
        appIndicesGBConstraints.insets = new Insets(0, 0, 0, 5);
        appIndicesGBConstraints.weighty = 1;
        appIndicesGBConstraints.fill = GridBagConstraints.HORIZONTAL;
        _url.getAccessibleContext().setAccessibleName("URLTextField");
        _url.setEnabled(false);
        // Gives the URL field the same token handling as the parameter field.
        _url.setCaret(new CommandLineCaret(this));
        _url.setKeymap(new CommandLineKeymap(_url));
        _url.setDocument(new CommandLineDocument(this));
        _url.getDocument().addDocumentListener(this);
        appIndicesPanel.add(_url, appIndicesGBConstraints);
        // URL insert button
        _urlInsertButton.getAccessibleContext().setAccessibleName("URLInsertButton");
        _urlInsertButton.setEnabled(false);
        _urlInsertButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onInsert(_url);
            }
        });
        appIndicesGBConstraints.gridx = 1;
        appIndicesGBConstraints.weightx = 0;
        appIndicesGBConstraints.fill = GridBagConstraints.NONE;
        appIndicesPanel.add(_urlInsertButton, appIndicesGBConstraints);

        // Add the panel
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weighty = 0;
        mainPanel.add(appIndicesPanel, gridBagConstraints);

        // Add multiple devices heading panel
        JPanel multiPanel = new JPanel( new GridBagLayout() );
        multiPanel.setBackground(Color.white);
        multiPanel.setBorder( BorderFactory.createCompoundBorder(
                                    BorderFactory.createTitledBorder(
                                                  BorderFactory.createEmptyBorder(),
                                                  VisualProxy._labels.getString("WhenMultipleDevicesAreProvided")),
                              BorderFactory.createCompoundBorder(
                                                  BorderFactory.createLineBorder(Color.gray),
                                                  BorderFactory.createEmptyBorder(5,5,5,5) )));

        // Setup the radio group
        ButtonGroup multiGroup = new ButtonGroup();

        // Setup the constraints
        GridBagConstraints multiGBConstraints = new GridBagConstraints();
        multiGBConstraints.anchor = GridBagConstraints.WEST;
        multiGBConstraints.gridx = 0;
        multiGBConstraints.gridy = 0;
        multiGBConstraints.weightx = 1;

        // Launch separately
        JPanel multiLaunchSeparatelyPanel = new JPanel(new FlowLayout( FlowLayout.LEFT, 0, 0 ));
        multiLaunchSeparatelyPanel.setBackground(Color.white);
        _launchSeparately.setBackground(Color.white);
        _launchSeparately.setEnabled(false);
        // The separator only applies when one process is launched, so this radio disables it and
        // the other radio enables it.
        _launchSeparately.addActionListener(new ActionListener()
                                            {
                                                public void actionPerformed(ActionEvent e)
                                                {
                                                    _separatorLabel.setEnabled(false);
                                                    _separator.setEnabled(false);
                                                }
                                            });
        _launchSeparately.addActionListener(this);
        multiGroup.add(_launchSeparately);
        multiLaunchSeparatelyPanel.add(_launchSeparately);
        JComponent multiLaunchSeparatelyHelp = new ChicletHelpButton(_launchSeparately, "Help.AppsLaunchMultiple");
        multiLaunchSeparatelyHelp.setBackground(Color.white);
        multiLaunchSeparatelyPanel.add(multiLaunchSeparatelyHelp);
        multiPanel.add(multiLaunchSeparatelyPanel, multiGBConstraints);
        // Launch together
        multiGBConstraints.gridy = 1;
        multiGBConstraints.gridx = 0;
        _launchTogether.setBackground(Color.white);
        _launchTogether.setEnabled(false);
        _launchTogether.addActionListener(new ActionListener()
                                          {
                                              public void actionPerformed(ActionEvent e)
                                              {
                                                  _separatorLabel.setEnabled(true);
                                                  _separator.setEnabled(true);
                                              }
                                          });
        _launchTogether.addActionListener(this);
        multiGroup.add(_launchTogether);
        multiPanel.add(_launchTogether, multiGBConstraints);
        // Separator
        multiGBConstraints.gridy = 2;
        multiGBConstraints.gridx = 0;
        multiGBConstraints.weighty = 1;
        multiGBConstraints.insets = new Insets( 0, 12, 0, 0 );
        JPanel multiSeparatorPanel = new JPanel(new FlowLayout( FlowLayout.LEFT, 5, 0 ));
        multiSeparatorPanel.setBackground(Color.white);
        multiSeparatorPanel.add(_separatorLabel);
        _separator.getAccessibleContext().setAccessibleName("SeparatorTextField");
        _separator.setEnabled(false);
        _separator.getDocument().addDocumentListener(this);
        multiSeparatorPanel.add(_separator);
        JComponent multiSeparatorHelp = new ChicletHelpButton(_separator, "Help.AppsSeparator");
        multiSeparatorHelp.setBackground(Color.white);
        multiSeparatorPanel.add(multiSeparatorHelp);
        multiPanel.add(multiSeparatorPanel, multiGBConstraints);

        // Add the panel
        gridBagConstraints.gridy++;
        mainPanel.add( multiPanel, gridBagConstraints );

        // Add missing data panel
        JPanel missDataPanel = new JPanel(new FlowLayout( FlowLayout.LEFT, 4, 0 ));
        missDataPanel.setBackground(Color.white);
        
        // Do not launch on missing data
        _missParam.setBackground(Color.white);
        _missParam.setEnabled(false);
        _missParam.addActionListener(this);
        missDataPanel.add(_missParam);
        JComponent missDataParamHelp = new ChicletHelpButton(_missParam, "Help.AppsMissingData");
        missDataParamHelp.setBackground(Color.white);
        missDataPanel.add(missDataParamHelp);

        // Add the panel
        gridBagConstraints.gridy++;
        gridBagConstraints.weighty = 1;
        mainPanel.add(missDataPanel, gridBagConstraints);

        // Add the main panel
        add(mainPanel, BorderLayout.CENTER);
        
        // Create & Add buttons
        container = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        
        // Undo button
        _undoButton = new JButton(VisualProxy._labels.getString(_newLink ? "Cancel" : "Undo"));
        // Labelled Cancel for a new link until synchronize relabels it Undo; in both cases it runs
        // refresh.
        _undoButton.setEnabled(false);
        _undoButton.addActionListener(new ActionListener()
        {
           public void actionPerformed(ActionEvent e)
           {
                refresh();
           }
        });
        container.add(_undoButton);
        
        // Apply button
        _applyButton.setEnabled(false);
        _applyButton.addActionListener(new ActionListener()
        {
           public void actionPerformed(ActionEvent e)
           {
                synchronize();
           }
        });
        container.add(_applyButton);

        // Add the button panel
        add(container, BorderLayout.SOUTH);
	}
    
    
    //
    //  Local constants
    //
    static Hashtable _insertedData = new Hashtable(10);
    static ConfigResource _res = ConfigResourceManager.getConfigResource( "MarkVision" );
    /**
     * Builds _insertedData once, when the class loads. Each entry under AppLinkPanel in the core
     * settings names a token key, which is mapped to the localized label found through _charac.
     * Keys are what gets stored and labels what the fields show, and the caret and document
     * classes match only on labels.
     */
    static
    {
        for (Enumeration e = VisualProxy._core.getKeys("AppLinkPanel"); e.hasMoreElements(); )
        {
            String nextValue = VisualProxy._core.getValue("AppLinkPanel." + (String) e.nextElement());
            _insertedData.put(nextValue, VisualProxy._labels.getString(VisualProxy._charac.getValue(nextValue)));
        }
    }

	
    //  Local data (persistent)
    String _link;
    /**
     * Container ID of the global persistent data holding the ApplicationLinks map and the link
     * index counter; initialize sets it once.
     */
    String _persistentData;
    /**
     * Container ID of the user's data holding the FrequentTasks list. It is also the source value
     * that event uses to recognise frequent-task updates.
     */
    String _userData;
    
    //  Local data
    JTextField _name = new JTextField(20);
    
    JRadioButton _appType = new JRadioButton(VisualProxy._labels.getString("Application"));
    JTextField _location = new JTextField(30);
    JButton _browseButton = new JButton(VisualProxy._labels.getString("Browse"));
    /**
     * Shows command-line parameters with labels in place of the stored keys.
     */
    JTextField _cmdParam = new JTextField(30);
    JLabel _cmdParamLabel = new JLabel(VisualProxy._labels.getString("CommandLineParameters"));
    JButton _appInsertButton = new JButton(VisualProxy._labels.getString("Insert") + " >");
    
    JRadioButton _urlType = new JRadioButton(VisualProxy._labels.getString("URL"));
    JTextField _url = new JTextField(30);
    JButton _urlInsertButton = new JButton(VisualProxy._labels.getString("Insert") + " >");

    JRadioButton _launchSeparately = new JRadioButton(VisualProxy._labels.getString("LaunchNewProcessForEachDevice"));
    JRadioButton _launchTogether = new JRadioButton(VisualProxy._labels.getString("LaunchOneProcess"));
    JLabel _separatorLabel = new JLabel(VisualProxy._labels.getString("SeparatorForMultipleDevices"));
    JTextField _separator = new JTextField( 2 );
    JCheckBox _missParam = new JCheckBox(VisualProxy._labels.getString("DonotLaunchOnMissingData"));
    
    /**
     * Created in the constructor because its label depends on _newLink.
     */
    JButton _undoButton;
    JButton _applyButton = new JButton(VisualProxy._labels.getString("Apply"));
    /**
     * Its action listener is detached while event updates it from the user data, so loading does
     * not count as an edit.
     */
    JCheckBox _setOnFrequent;
    /**
     * Link references from the user's frequent-task list. event refreshes it and onSynchronize
     * edits it before writing it back.
     */
    Vector _frequentTasks = new Vector(10, 2);

    /**
     * True for a new or copied link until synchronize reserves a stored reference. Observer setup,
     * reload, the name-clash check and the undo label all depend on it.
     */
    boolean _newLink;	
}
