/*
 * Splits one getData request in two: paths ending in ".getName" are answered by calling that
 * device's getName method, and the rest go to the wrapped conduit as one request. The listener may
 * therefore receive two dataUpdate calls and two failure reports for a single request.
 */
package com.dranotia.clientui.device;

import com.dranotia.clientui.DataListener;
import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitAdapter;

import core.ListElem;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Answers the data paths "<device>.getName" with the device's getName method (for pages that read
 * device names as data); other paths go to the wrapped conduit.
 */
public class DeviceNameConduitAdapter extends OutputConduitAdapter
{
  public void getData(final Vector paths, final DataListener listener)
  {
    final Vector names = new Vector(paths.size());
    Vector others = new Vector(paths.size());

    // The suffix test is exact and case-sensitive: "Printer1.getName" goes to names,
    // "Printer1.status" to others.
    for (int i = 0; i < paths.size(); i++)
      (((String)paths.elementAt(i)).endsWith(".getName") ? names : others).addElement(paths.elementAt(i));

    if (!others.isEmpty())
      super.getData(others, listener);
    if (!names.isEmpty())
    {
      // All name lookups run in one task given to post and are answered together once every one
      // has run.
      post(new Runnable()
      {
        public void run()
        {
          Hashtable values = new Hashtable(names.size());
          Hashtable failed = new Hashtable(1);

          for (int i = 0; i < names.size(); i++)
          {
            String path = (String)names.elementAt(i);
            try
            {
              // Strips the suffix, so "Printer1.getName" calls getName on "Printer1"; the
              // adapter's callMethod returns the result or throws MethodException, which fails
              // only that path.
              values.put(path, callMethod(path.substring(0, path.length() - ".getName".length()), "getName", new ListElem()));
            }
            catch (MethodException e)
            {
              failed.put(path, e);
            }
          }
          // Successes are sent before failures, and neither when its table is empty.
          if (!values.isEmpty())
            listener.dataUpdate(values);
          if (!failed.isEmpty())
            listener.dataRequestFailed(new GetDataException(failed));
        }
      });
    }
  }

  public DeviceNameConduitAdapter(OutputConduit conduit)
  {
    super(conduit);
  }
}
