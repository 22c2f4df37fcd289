/*
 * Draws a small round status light that can be steadily on, off or flashing. Flashing runs on one
 * background thread, created on the first setFlashing call. That thread toggles _on and repaints
 * while _flashing is set, then waits on _sync until setFlashing wakes it again or shutDown clears
 * _active and lets it end.
 */
package com.dranotia.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

public class IndicatorLight extends JPanel
{
	static int SIZE = 10;

	Color _color;
	boolean _flashing;
	boolean _on;
	boolean _active;

	Thread _flashThread;
	Object _sync;

	public Color getColor()
	{
		return _color;
	}

	public boolean isFlashing()
	{
		return _flashing;
	}

	public boolean isOn()
	{
		return _on;
	}

	@Override
	public void paint(Graphics g)
	{
		super.paint(g);

		Color c = g.getColor();

		// On shows the colour brightened and off shows it darkened; a SIZE of 10 gives a 9x9 oval
		// with a black outline.
		g.setColor(_on ? _color.brighter() : _color.darker());
		g.fillOval(0, 0, SIZE - 1, SIZE - 1);

		g.setColor(Color.black);
		g.drawOval(0, 0, SIZE - 1, SIZE - 1);

		g.setColor(c);
	}

	public void setColor(Color color)
	{
		_color = color;

		invalidate();
		revalidate();
		repaint();
	}

	public void setFlashing()
	{
		_flashing = true;

		// Lazy creation of flash thread.

		if (_flashThread == null)
		{
			_flashThread = new Thread(new Runnable(){
				private final void init(IndicatorLight light)
				{
				}
				public void run()
				{
					while (_active)
					{
						// setOn, setOff and shutDown clear _flashing, so this loop stops after the
						// current sleep ends.
						while (_flashing)
						{
							// Toggle on/off state, update UI.

							_on = !_on;

							invalidate();
							revalidate();
							repaint();

							// An on phase lasts 500 ms and an off phase 250 ms, so one full cycle
							// takes 750 ms.
							try
							{
								// Flash for 250 milliseconds off and 500
								// milliseconds on.

								Thread.currentThread().sleep(_on ? 500 : 250);
							}
							catch (InterruptedException ex)
							{
							}
						}

						// Wait until we have work to do.

						synchronized (_sync)
						{
							try
							{
								_sync.wait();
							}
							catch (InterruptedException ex)
							{
							}
						}
					}
				}
				{
					init(IndicatorLight.this);
				}
			});

			_flashThread.start();
		}

		// Wakes a thread that is already waiting from an earlier flash period; a newly started
		// thread sees _flashing already set.
		synchronized (_sync)
		{
			_sync.notifyAll();
		}
	}

	public void setOff()
	{
		_flashing = false;
		_on = false;

		invalidate();
		revalidate();
		repaint();
	}

	public void setOn()
	{
		_flashing = false;
		_on = true;

		invalidate();
		revalidate();
		repaint();
	}

	public void shutDown()
	{
		// Clearing _active, then notifying, lets the waiting thread leave its outer loop and
		// finish.
		_active = false;
		_flashing= false;
		synchronized(_sync)
		{
			_sync.notifyAll();
		}
	}

	public IndicatorLight(Color color)
	{
		_flashing = false;
		_on = true;
		_active = true;
		_flashThread = null;
		_sync = new Object();

		_color = color;

		setPreferredSize(new Dimension(SIZE, SIZE));
		setMaximumSize(getPreferredSize());
		setMinimumSize(getPreferredSize());
	}
}
