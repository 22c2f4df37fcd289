package com.dranotia.util;

import java.awt.Color;
import java.awt.Font;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

// A scrolled text versions of the text components
public class MDTextArea extends JScrollPane implements DocumentListener 
{
   static int DEFAULT_ROWS = 5;
   static int DEFAULT_MAXIMUM = 250;
   static String INDETERMINATE_MESSAGE = LabelResourceManager.getLabelResource("Label").getString("EditHere");
   static Font INDETERMINATE_FONT = new Font(UIManager.getFont("TextField.font").getName(), Font.ITALIC, 
                                             UIManager.getFont("TextField.font").getSize());
   JTextArea _textArea;
   boolean _indeterminate = false;
   Document _indeterminateDocument = new PlainDocument();
   Document _document;
   LinkedList _listeners = new LinkedList();
   
   /*
    * Create a MDTextArea with a default number of rows and columns, starting in the indeterminate state
    */
   public MDTextArea()
   {
      // The text area starts on its own empty document, and clearState then switches it to the
      // prompt document with the italic prompt selected.
      this(new PlainDocument(), new String(), DEFAULT_ROWS, DEFAULT_MAXIMUM);
      clearState();
   }
   /*
    * Create a MDTextArea with a default number of rows and columns and supplied contents
    */
   public MDTextArea(String text)
   {
      // Starts with the given text shown directly, so the field is not in the indeterminate state.
      this(new PlainDocument(), text, DEFAULT_ROWS, DEFAULT_MAXIMUM);
   }
   /*
    * Create a MDTextArea with a default number of rows, starting in the indeterminate state
    */
   public MDTextArea(int columns)
   {
      // Same as the no-argument constructor; note that the int is passed as the column count, with
      // DEFAULT_ROWS rows.
      this(new PlainDocument(), new String(), DEFAULT_ROWS, columns);
      clearState();
   }
   /*
    * Create a MDTextArea with a default number of rows and supplied contents
    */
   public MDTextArea(String text, int columns)
   {
      this(new PlainDocument(), text, DEFAULT_ROWS, columns);
   }
   /*
    * Create a MDTextArea with a default number of rows and supplied content
    */
   public MDTextArea(Document document, String text, int columns)
   {
      this(document, text, DEFAULT_ROWS, columns);
   }
   /*
    * Create a MDTextArea and populate it with content
    */
   public MDTextArea(Document document, String text, int rows, int columns)
   {
      // Word wrap at word boundaries means only vertical scrolling is needed in normal use.
      _textArea = new JTextArea(document, text, rows, columns){
              /*
               * Typing or pasting over the prompt leaves the indeterminate state: the prompt
               * document is emptied unseen by the listeners, and the real document is shown in
               * the normal font with the input in place of its text.
               */
              public void replaceSelection(String content)
              {
                 if (isIndeterminate())
                 {
                    _indeterminateDocument.removeDocumentListener(MDTextArea.this);
                    setText("");
                    _indeterminateDocument.addDocumentListener(MDTextArea.this);
                    _indeterminate = false;
                    superSetDocument(_document);
                    setFont(UIManager.getFont("TextArea.font"));
                    selectAll();
                 }
                 super.replaceSelection(content);
              }
           };
      _textArea.setLineWrap(true);
      _textArea.setWrapStyleWord(true);
      setViewportView(_textArea);
      setDocument(_textArea.getDocument());
      // initialize must run before clearState (called by some constructors), because it installs
      // the listener and caret that the indeterminate state relies on.
      initialize();
      setBorder(BorderFactory.createLineBorder(Color.gray, 2));
   }
   
   public void addDocumentListener(DocumentListener listener)
   {
      _listeners.add(listener);
   }
   
   public void changedUpdate(DocumentEvent event)
   {
      // Forwards events from any document this component listens to, in the order the listeners
      // were registered.
      Iterator iterator = _listeners.iterator();
      while (iterator.hasNext())
      {
          ((DocumentListener) iterator.next()).changedUpdate(event);
      }
   }
   /*
    * Enter the indeterminate state, showing the edit prompt in italics.
    */
   public void clearState()
   {
      if (! isIndeterminate())
      {
         // The prompt is written into a separate document, so the real document set through
         // setDocument never holds the prompt text; the listeners are not told of it, as it is
         // no edit.
         superSetDocument(_indeterminateDocument);
         _indeterminateDocument.removeDocumentListener(this);
         setText(INDETERMINATE_MESSAGE);
         _indeterminateDocument.addDocumentListener(this);
         _textArea.setFont(INDETERMINATE_FONT);
         // The flag is set after setText, so while setText runs, the caret and the empty-document
         // check still see the determinate state.
         _indeterminate = true;
         _textArea.selectAll();
      }
   }
   public void insertUpdate(DocumentEvent event)
   {
      Iterator iterator = _listeners.iterator();
      while (iterator.hasNext())
      {
          ((DocumentListener) iterator.next()).insertUpdate(event);
      }
   }
   public boolean isIndeterminate()
   {
      return _indeterminate;
   }
   public void removeDocumentListener(DocumentListener listener)
   {
      _listeners.remove(listener);
   }
   public void removeUpdate(DocumentEvent event)
   {
      Iterator iterator = _listeners.iterator();
      while (iterator.hasNext())
      {
          ((DocumentListener) iterator.next()).removeUpdate(event);
      }
   }
   /*
    * Remember the document; it is only shown while not in the indeterminate state.
    */
   public void setDocument(Document d)
   {
      // A null document throws here. Each call registers this component again, so setting the same
      // document twice forwards each of its events twice.
      _document = d;      
      _document.addDocumentListener(this);
      // While indeterminate, the new document is only stored; the prompt document stays on screen
      // until the user types.
      if (! _indeterminate)
      {
         superSetDocument(_document);
      }      
   }
   /*
    * Used to pass messages from contained components to super document handling.
    */ 
   protected void superSetDocument(Document document)
   {
      _textArea.setDocument(document);
   }
   private void initialize()
   {
      // Two listeners go on the prompt document: this component forwards its events, and the
      // anonymous one re-enters the prompt state when it becomes empty.
      _indeterminateDocument.addDocumentListener(this);
      _indeterminateDocument.addDocumentListener(new DocumentListener(){
          /*
           * Check the document's state, if empty enter the indeterminate state.
           */
          private void checkState(DocumentEvent event)
          {
             // clearState does nothing while already indeterminate, so this only acts when the
             // flag is false.
             if (event.getDocument().getLength() == 0)
             {
                clearState();
             }
          }
          public void changedUpdate(DocumentEvent event)
          {
             checkState(event);
          }
          public void insertUpdate(DocumentEvent event)
          {
             checkState(event);
          }
          public void removeUpdate(DocumentEvent event)
          {
             checkState(event);
          }
         });
      _textArea.setCaret(new DefaultCaret(){
              /*
               * Caret that keeps the dot within the text length while the prompt is shown.
               */
              public void setDot(int position)
              {
                 if (isIndeterminate())
                 {
                    // Clamping keeps the dot within the current text. For example, a request for
                    // 20 on a 12-character prompt sets the dot to 12.
                    super.setDot(Math.min(position, _textArea.getText().length()));
                 }
                 else
                 {
                    // Outside the indeterminate state, the caret moves normally.
                    super.setDot(position);
                 }
              }
              public void moveDot(int position)
              {
                 if (isIndeterminate())
                 {
                    super.moveDot(Math.min(position, _textArea.getText().length()));
                 }
                 else
                 {
                    super.moveDot(position);
                 }
              }
           });      
   }
   public String getText()
   {
      return _textArea.getText();
   }
   public void setText(String text)
   {
      _textArea.setText(text);
   }      
}
