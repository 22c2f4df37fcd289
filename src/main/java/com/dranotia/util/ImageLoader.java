/*
 * Reads a named class-path resource fully into memory and builds an AWT image from its bytes.
 */
package com.dranotia.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads images from the class path, e.g. "/graphics/splash.gif".
 */
public class ImageLoader
{
  public static Image getImage(String name) throws IOException
  {
    InputStream in = ImageLoader.class.getResourceAsStream(name);

    // A missing resource becomes an IOException rather than a null image.
    if (in == null)
      throw new IOException("Image not found: " + name);

    try
    {
      return Toolkit.getDefaultToolkit().createImage(in.readAllBytes());
    }
    finally
    {
      in.close();
    }
  }
}
