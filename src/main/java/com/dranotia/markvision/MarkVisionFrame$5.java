package com.dranotia.markvision;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * After a resize, the divider is set again from the stored proportion, so the split keeps its
 * relative position.
 */
class MarkVisionFrame$5 extends ComponentAdapter
{
    private final MarkVisionFrame frame;

    
    public void componentResized(ComponentEvent e) {
      frame._split.setDividerLocation(frame._dividerLocation);
    }
    
    MarkVisionFrame$5(MarkVisionFrame frame)
    {
        this.frame = frame;
    
	init(frame);
    }

    private final void init(MarkVisionFrame frame)
    {}
}
