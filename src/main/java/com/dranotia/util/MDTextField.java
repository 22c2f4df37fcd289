package com.dranotia.util;

import java.awt.Font;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

// A text field that handles indeterminate state
public class MDTextField extends JTextField implements DocumentListener 
{
   /**
    * Both statics are evaluated at class load time and need the "Label" resource and the UIManager
    * "TextField.font" entry to exist.
    */
   static String INDETERMINATE_MESSAGE = LabelResourceManager.getLabelResource("Label").getString("EditHere");
   static Font INDETERMINATE_FONT = new Font(UIManager.getFont("TextField.font").getName(), Font.ITALIC, 
                                             UIManager.getFont("TextField.font").getSize());
   boolean _indeterminate = false;
   Document _indeterminateDocument = new PlainDocument();
   Document _document;
   LinkedList _listeners = new LinkedList();
   
   public MDTextField()
   {
      super();
      initialize();
      // initialize must precede clearState so that the caret and the prompt-document listeners are
      // in place first.
      clearState();
   }
   
   public MDTextField(String text)
   {
      super(text);
      // Supplied text is shown as-is; the field does not start indeterminate.
      initialize();
   }
   
   public MDTextField(int columns)
   {
      super(columns);
      initialize();
      clearState();
   }

   public MDTextField(String text, int columns)
   {
      super(text, columns);
      initialize();
   }

   public MDTextField(Document document, String text, int columns)
   {
      super(document, text, columns);
      initialize();
   }
   
   public void addDocumentListener(DocumentListener listener)
   {
      // This keeps a separate list instead of the JTextField document listeners; only events from
      // documents this field listens to reach it.
      _listeners.add(listener);
   }
   
   public void changedUpdate(DocumentEvent event)
   {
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
         // The prompt lives in its own document, so the real document never receives the prompt
         // text; the listeners are not told of it, as it is no edit.
         superSetDocument(_indeterminateDocument);
         _indeterminateDocument.removeDocumentListener(this);
         setText(INDETERMINATE_MESSAGE);
         _indeterminateDocument.addDocumentListener(this);
         setFont(INDETERMINATE_FONT);
         selectAll();
         // Set last, so during setText the caret and the empty check still see the determinate
         // state.
         _indeterminate = true;
      }
   }
   public void insertUpdate(DocumentEvent event)
   {
      // The inherited constructor may insert text before the listener list exists.
      if (_listeners == null)
      {
         return;
      }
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
      _document = d;      
      // A null document throws here. Repeated calls with one document register this field
      // repeatedly, which duplicates forwarded events.
      _document.addDocumentListener(this);
      if (! _indeterminate)
      {
         superSetDocument(_document);
      }      
   }
   /*
    * Typing or pasting over the prompt leaves the indeterminate state: the prompt document is
    * emptied unseen by the listeners, and the real document is shown in the normal font with the
    * input in place of its text.
    */
   public void replaceSelection(String content)
   {
      if (isIndeterminate())
      {
         _indeterminateDocument.removeDocumentListener(this);
         setText("");
         _indeterminateDocument.addDocumentListener(this);
         _indeterminate = false;
         superSetDocument(_document);
         setFont(UIManager.getFont("TextField.font"));
         selectAll();
      }
      super.replaceSelection(content);
   }
   protected void superSetDocument(Document document)
   {
      super.setDocument(document);       
   }
   private void initialize()
   {
      // Events on the prompt document are forwarded to registered listeners, and emptying it
      // returns the field to the prompt state.
      _indeterminateDocument.addDocumentListener(this);      
      _indeterminateDocument.addDocumentListener(new DocumentListener(){
         /*
          * Check the document's state, if empty enter the indeterminate state.
          */
         private void checkState(DocumentEvent event)
         {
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
      setCaret(new DefaultCaret(){
         /*
          * Caret that keeps the dot within the text length while the prompt is shown.
          */
         public void setDot(int position)
         {
            if (isIndeterminate())
            {
               // Keeps the dot within the text length, e.g. 30 on a 10-character prompt becomes
               // 10.
               super.setDot(Math.min(position, getText().length()));
            }
            else
            {
               // Outside the indeterminate state, the dot moves freely.
               super.setDot(position);
            }
         }
          public void moveDot(int position)
         {
            if (isIndeterminate())
            {
              super.moveDot(Math.min(position, getText().length()));
            }
            else
            {
              super.moveDot(position);
            }
         }
      });      
   }
}
