package com.dranotia.util;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Ellipse2D;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;
import javax.swing.border.Border;

public class SequencePane extends MVPanel
{
    Hashtable _activePanel;
    Hashtable _hashInfo = new Hashtable();
    LabelResource _label = LabelResourceManager.getLabelResource("Label");
    int _selectedIndex = 0;
    int _fontSize = 14;
    boolean _customizeFont = false;
    
    /**
     * Simple Listener to inform classes using the SequencePane when to enable and disable the
     * next and finish buttons.
     */         
    Vector _sequenceListeners = new Vector();
  
    public SequencePane (OutputConduit outputConduit, int stepCount, Vector stepInfo)
    {
        super(outputConduit);
       
        // Set the layout first 
        setLayout(new GridLayout(1,stepCount));
        // Create the toggle group 
        ButtonGroup bgp1 = new ButtonGroup();
        // Now define the buttons and listeners (inner classes)
        for (int i=0; i<stepCount; i++)
        { 
           // Get the Hashtable that contains the information specific to this step
           Hashtable labelInfo = (Hashtable) stepInfo.elementAt(i);
           // Each step Hashtable must carry an Integer "Index"; a missing key throws a
           // NullPointerException here. The index drawn on the button is this value plus one.
           int index = ((Integer) labelInfo.get("Index")).intValue();
           // Determine whether to get a label, a vector of labels, or something else? 
           String displayLabel = "";
           Object lblObject = labelInfo.get("Label");
           // get font size
           Integer fontSize = (Integer) labelInfo.get("FontSize");
           // The last step that supplies a FontSize wins, and the value and flag are shared by
           // every button, so one step with a font size switches all buttons to the wrapped-label
           // drawing.
           if (fontSize != null) 
           { 
              _fontSize = fontSize.intValue();
              _customizeFont = true;
           }
           if (lblObject instanceof String) 
              displayLabel = VisualProxy._labels.getString((String)lblObject);  // Just get the label
           else if (lblObject instanceof Vector) 
           {
              // Crack open the vector and get all the labels 
              Vector labelKeys = (Vector) lblObject;
              Enumeration eKeys = labelKeys.elements(); 
              // Labels from a Vector are joined with " / ", e.g. keys A and B give "A / B". The
              // CJK-on-Mac path later splits on that slash to draw two lines.
              int nKey = 0; // keep track so we can add spacer for more than one element per button
              while (eKeys.hasMoreElements())
              {
                 String key = (String) eKeys.nextElement();
                 if (nKey > 0) displayLabel += " / "; // Add the spacer
                 displayLabel += VisualProxy._labels.getString(key);
                 nKey++;
              } 
           }
           // Create the button and add to our group
           JToggleButton btn = null;
           btn  = new StepButton(index, displayLabel);
           bgp1.add(btn);
           add(btn);
       }
       StepButton sb1 = (StepButton) this.getComponent(0);
       sb1.setSelected(true);
       sb1.setActive(true);
       sb1.repaint();
    }
    
    class StepButton extends JToggleButton implements ItemListener 
    {
        int _index;
        String _label;
        boolean _active;
        boolean _completed;
        Color _unSelectedColor;
        int _width;
        int _height;
        int _startX;
        float _formatWidth = 0;
        float _drawPosX = 40;
        int _drawXchanged = 0;
        float _drawPosY = 0;
        int _titleFontSize = 0;
        
        StepButton(int index, String label) 
        { 
           super(); 
           _index = index; 
           _label = label;
           _titleFontSize = _fontSize;
           setBorder(new Border() 
           {           

              // Besides drawing the divider line, this records the button's size for the tick
              // drawing, so that value is only set once a border paint has happened.
              public void paintBorder(java.awt.Component c, java.awt.Graphics g, int x, int y, int width, int height)
              {         
                  g.setColor(new Color(148, 186, 222));
                  g.fillRect(0,height / 2 - 1, width, 2);
                  _startX = width - 15; 
                  // Wrap width for the label is the button width minus 40, e.g. a 150-pixel button
                  // wraps text at 110.
                  _formatWidth = (float) (width - 50) + 10;
                  _width = width;
                  _height = height;
             }
             
             @Override
             public Insets getBorderInsets(Component c)
             {
                  return new Insets(0, 0, 0, 0);
             }

             @Override
             public boolean isBorderOpaque()
             {
                  return true;
             }
             
           });  
           
           this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
           this.setFocusPainted(false);
           // Captured before any painting, since paintComponent later overwrites the background
           // when the step is active.
           _unSelectedColor = getBackground(); 
           this.getBounds();
           addItemListener(this);
        }    

        void setActive(boolean stepState)   { _active = stepState; }
        
        boolean getActive() { return _active; }
        
        void setComplete(boolean stepState) { _completed = stepState; }
        
        boolean getComplete() { return _completed; }
        
        public void paintComponent(Graphics g) 
        {
            super.paintComponent(g);
            // paint the bubble
            Graphics2D g2d = (Graphics2D) g; 
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // Background is changed from inside paint, which queues another repaint; the colour
            // shows on the next paint, not this one.
            if (_active)
            {
               // paint grey
               this.setBackground(new Color(224, 224, 224));
               // paint circle in dark
               g2d.setPaint(Color.black);
               g2d.fill(new Ellipse2D.Double(8, 17, 23, 23));
               // paint circle in lighter color
               Ellipse2D.Double circle = new Ellipse2D.Double(10, 19, 19, 19);
               g2d.setPaint(new Color(166, 186, 252));
               g2d.fill(circle);
            }
            else
            {
               // paint unselected color
               this.setBackground(_unSelectedColor);
               // paint circle in white       
               g2d.setPaint(Color.white);
               g2d.draw(new Ellipse2D.Double(8, 17, 23, 23));
            }       
            // Add the number label
            if (_active) g2d.setPaint(Color.black);
            else g2d.setPaint(Color.white);   
            g2d.setFont(new Font("", Font.BOLD, 14));         
            // Step numbers are shown one-based, so index 0 draws "1".
            g2d.drawString(new Integer(_index+1).toString(), 15, 34);
            
            if (_customizeFont)
            { 
               // Detect Mac OS
               String s= System.getProperty("os.name");
               boolean isMac = false;
               if (s.startsWith("Mac OS"))
               {
                  isMac = true;
               }
               // Detect a Chinese, Korean or Japanese locale
               Locale l= Locale.getDefault();    //current locale
               s = l.toString();
               s = s.trim();
               boolean isCJK = false;
               // Only these exact locale strings count, so a locale with a country such as "zh_CN"
               // or "ja_JP" takes the general wrapping path.
               if (s.equalsIgnoreCase("zh") || s.equalsIgnoreCase("zh_HK") || s.equalsIgnoreCase("ko") || s.equalsIgnoreCase("ja") )
               {
                  isCJK = true;
               }

               
               if (isCJK && isMac)
               {
                  MVPCheckBox AnyCheckBox = new MVPCheckBox(" ");    // Create a AnyCheckBox, then get font
                                                                     // from that component
                  String value = AnyCheckBox.getFont().getFontName();
                  g2d.setFont(new Font(value, Font.PLAIN, 12));
                  
                  // Split the label at "/" and draw each part on its own line
                  StringTokenizer st = new StringTokenizer(_label,"/");
                  List list = new Vector(2,1);
                  int width = 40;
                  while (st.hasMoreTokens())
                  {
                     String value1=st.nextToken();                   
                     // Any part longer than 8 characters shrinks the font and moves the text left
                     // for every part, including ones already read.
                     if (value1.length()>8)
                     {
                        g2d.setFont(new Font(value, Font.PLAIN, 11));
                        width = 31;
                     }
                     list.add(value1);
                     
                  }
                  ListIterator it=list.listIterator();
                  // Only one or two slash-separated parts are drawn; three or more parts draw no
                  // label at all.
                  switch (list.size())
                  {
                     case 1:
                         g2d.drawString(((String)it.next()).trim(),width,35);
                         break;
                     case 2:
                         g2d.drawString(((String)it.next()).trim(),width,17);
                         g2d.drawString(((String)it.next()).trim(),width,40);
                         break;
                     default:
                         break;
                  }
               }
               else
               {
               // These are reset on each paint because adjustFontSize shrinks the font and shifts
               // X and width, and would otherwise keep shrinking across repaints. The border
               // paints after this, so the wrap width is taken from the button here.
               _drawXchanged = 0;
               _titleFontSize = _fontSize;
               _drawPosX = 40;
               _formatWidth = getWidth() - 40;
               // Sets _titleFontSize, _drawPosX and _drawPosY for the loop below; it must run
               // before them and after _formatWidth was set above.
               adjustFontSize();
               Hashtable map = new Hashtable();
               // A shifted X means the label hit the 9-point minimum, so it is drawn plain rather
               // than bold to fit more.
               if (_drawXchanged>0) 
               {
                  map.put(TextAttribute.FONT, new Font("", Font.PLAIN, _titleFontSize));
               }
               else 
               {
                  map.put(TextAttribute.FONT, new Font("", Font.BOLD, _titleFontSize));  
               }
               AttributedString astr = new AttributedString(_label, map);
               AttributedCharacterIterator paragraph = astr.getIterator();
               int paragraphStart = paragraph.getBeginIndex();
               int paragraphEnd = paragraph.getEndIndex();
               FontRenderContext frc = new FontRenderContext(null, false, false);
               // Create a new LineBreakMeasurer from the paragraph.
               LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(paragraph, frc);
               lineMeasurer.setPosition(paragraphStart);
               while (lineMeasurer.getPosition() < paragraphEnd) 
                  { 
                                  
                     // Request the next layout from the LineBreakMeasurer. The
                     // returned TextLayout represents the next line of text to be
                     // fit within the given width.
                     TextLayout layout = lineMeasurer.nextLayout(_formatWidth); 
                   
                     // Move down to the baseline of this line.
                     _drawPosY += layout.getAscent();
                  
                     // Left-to-right text starts at _drawPosX; right-to-left text
                     // is aligned to the end of the format width.
                     float base = 0;
                     if (layout.isLeftToRight()) 
                     { 
                        base = _drawPosX; 
                     } 
                  else 
                     { 
                        base = _formatWidth - layout.getAdvance(); 
                     }
                  layout.draw(g2d, base, _drawPosY);
                  
                  // Move past the descent and leading to the top of the next line.
                  _drawPosY += layout.getDescent() + layout.getLeading(); 
                  } 
             
               }
            }
            else 
            {
               // just draw the label
               g2d.drawString(_label, 40, 35);
            }
            if (_completed)
            {
               // paint stroke
               g2d.setColor(Color.green);
               // The tick mark's left edge is capped at x 125, so on wide buttons it stays near
               // the label instead of the far edge.
               _startX = _startX > 125 ? 125: _startX;
               g2d.drawLine(_startX, 30, _startX + 7, 35);
               g2d.drawLine(_startX + 7, 35, _startX + 14, 23);
            }
        }
        
        /**
         * Shrinks _titleFontSize one point at a time until the wrapped label is under 50 pixels
         * tall, stopping at 9 points. Because it recurses once per point, a starting size below 9
         * never meets the stop test.
         */
        private void adjustFontSize()
        {
            Hashtable map = new Hashtable();
            map.put(TextAttribute.FONT, new Font("", Font.BOLD, _titleFontSize));  
            AttributedString astr = new AttributedString(_label, map);
            AttributedCharacterIterator paragraph = astr.getIterator();
            int paragraphStart = paragraph.getBeginIndex();
            int paragraphEnd = paragraph.getEndIndex();
            // The number of lines to be generated
            int numberOfLines = 0;
            // Variables that hold each layout's ascent and descent
            float ascent =0, descent =0, leading=0;
            
            FontRenderContext frc = new FontRenderContext(null, false, false);
            // Create a new LineBreakMeasurer from the paragraph.
            LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(paragraph, frc);
            lineMeasurer.setPosition(paragraphStart);
            boolean maxExceeded = false;
            while (lineMeasurer.getPosition() < paragraphEnd) 
            {
               // Request the next layout from the LineBreakMeasurer. The
               // returned TextLayout represents the next line of text that 
               // will fit within the specified break width.
               
               TextLayout layout = lineMeasurer.nextLayout(_formatWidth, 1000, true);
               if (layout == null)
               {
                  maxExceeded = true;
                  break;
               }
               
               ascent = layout.getAscent();
               descent = layout.getDescent();
               leading = layout.getLeading();
               numberOfLines++;
            }
            // Uses the last line's metrics for all lines; e.g. 2 lines of ascent 12, descent 3,
            // leading 1 give 2*12 + 1*4 = 28.
            float textHeight = (numberOfLines * ascent) + ((numberOfLines - 1) * (descent + leading)) ;
            // 50 is the  max allowed for text height
            if ((textHeight < 50.0 && !maxExceeded) || _titleFontSize == 9)
            {
                if (_titleFontSize == 9)
                {
                   //centers the title if the title takes two lines with the smallest font
                   if (_drawXchanged < 1)
                   {
                     // Applied once per paint cycle only, guarded by _drawXchanged, while the
                     // width grows by 5 on each call at 9 points.
                     _drawPosX-=5;
                     _drawXchanged++;
                   }
                   _formatWidth+=5;
                   if (maxExceeded) numberOfLines--;
                }
               
                //if the line has only one line, the position of Y should be different
                if (numberOfLines==1) _drawPosY = 35 -ascent;
                else _drawPosY = ((50-textHeight)/2) -1;
                return;
            }
            _titleFontSize--;
            adjustFontSize();
        }

        public void itemStateChanged(ItemEvent e) 
        {
           switch (e.getStateChange())
           {
               case ItemEvent.SELECTED:
                  setActive(true);
                  repaint();
                  // Only selection notifies listeners; deselection by the ButtonGroup is silent.
                  callListener(true, _index);
                  break;
               case ItemEvent.DESELECTED:
                  setActive(false);
                  repaint();
                  break;
           }
        }
      
    }

    /**
     * Clears every button before selecting the given one, so at most one step is shown active; an
     * index out of range throws after the others were cleared.
     */
    public void setSelectedIndex (int index)
    {
        _selectedIndex = index;
        for (int i=0; i<getComponentCount(); i++)
        {
           StepButton sb = (StepButton) this.getComponent(i);
           sb.setActive(false);
           sb.setSelected(false);
           sb.repaint();
        }
        StepButton sb = (StepButton) this.getComponent(index);
        sb.setSelected(true);
        sb.setActive(true);
        sb.repaint();
    }
    
    public int getSelectedIndex ()
    {
        return _selectedIndex;
    }

    /**
     * The step buttons have no text of their own (their labels are painted), so the pane is never
     * laid out smaller than its preferred size.
     */
    public Dimension getMinimumSize ()
    {
        return getPreferredSize();
    }
    
    /**
     * Indexes not matching a StepButton are skipped, but an out-of-range index throws from
     * getComponent.
     */
    public void setEnableStepButtons (int [] indexList, boolean enableState)
    {
        for (int i=0; i<indexList.length; i++)
        {
           Component btn = this.getComponent(indexList[i]);
           if (btn instanceof StepButton) {
              StepButton sButton = (StepButton) btn;
              sButton.setEnabled(enableState);
           }
        }
    }
   
  //*********************
  // Start of Custom Methods PUBLIC METHODS
  //*********************
 
     /**
   * Add A Sequence Pane Listener
   */
  public void addSequencePaneListener(SequencePaneListener _listener)
  { 
     _sequenceListeners.addElement(_listener);
  }
  
  /**
   * Remove a Sequence Pane Listener
   */
  public void removeSequencePaneListener(SequencePaneListener _listener) 
  { 
     _sequenceListeners.removeElement(_listener);
  }
  
  //*********************
  // CallListener implementation used to dispatch the event information to actual listeners set using the above APIs
  //*********************
  void callListener(boolean type, int index)
  {
     // Keep internal Sequence Pane in SYNCH with Listeners       
     setSelectedIndex(index);
     // Set the button states of subordinate listeners
     Enumeration eSeq = _sequenceListeners.elements();
     while (eSeq.hasMoreElements())
     {
        SequencePaneListener spl = (SequencePaneListener) eSeq.nextElement();
        spl.setButtonState(type);
        spl.setButtonIndex(index);
     }
  }
  
    public boolean eventOccurred(Object context,
                                 Object info,
                                 int eventCode)
    {
       // Event code 10 marks a step complete, 9 marks it not complete
       if ((eventCode == MVEventListener.EVENT_COMPLETE || eventCode == MVEventListener.EVENT_INCOMPLETE) && info instanceof String)
       {
          try 
          {
             Integer index = new Integer((String)info);
             // An index out of range throws ArrayIndexOutOfBoundsException, which the catch below
             // does not handle.
             StepButton sb = (StepButton) this.getComponent(index);   
             sb.setComplete(eventCode == MVEventListener.EVENT_COMPLETE);
             sb.repaint();
          } 
          catch (NumberFormatException nfe) 
          {
             // This exception will occur if the arg is NOT a valid index.
          }
       }
       return super.eventOccurred(context, info, eventCode);
    }   
          
  //*********************
  // Implementation of MVPanel super class methods 
  //*********************
  public void initialize() {
    
    
  }
  
  public void shutDown() {    
    super.shutDown();
  }   
}
