package com.dranotia.clientui.folder.map;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter of the background dialog: directories and GIF or JPEG pictures.
 */
class BackgroundSelectionDialog$7
  extends FileFilter
{
  private final BackgroundSelectionDialog dialog;

  public boolean accept(File file)
  {
    String name = file.getName().toLowerCase();
    return file.isDirectory() || name.endsWith(".gif") || name.endsWith(".jpg") || name.endsWith(".jpeg");
  }

  public String getDescription()
  {
    return "*.gif, *.jpg, *.jpeg";
  }

  BackgroundSelectionDialog$7(BackgroundSelectionDialog d)
  {
    dialog = d;
  }
}
