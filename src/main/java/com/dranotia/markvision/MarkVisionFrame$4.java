package com.dranotia.markvision;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Routes the window close button through confirmClose so the frame is not closed without
 * confirmation.
 */
class MarkVisionFrame$4 extends WindowAdapter
{
    private final MarkVisionFrame frame;

    
    public void windowClosing(WindowEvent e) {
      frame.confirmClose();
    }
    
    MarkVisionFrame$4(MarkVisionFrame frame)
    {
        this.frame = frame;
    
	init(frame);
    }

    private final void init(MarkVisionFrame frame)
    {}
}
