package com.dranotia.clientui.folder.map;

import com.dranotia.clientui.DataListener;
import com.dranotia.clientui.GetDataException;

import core.Element;

import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * Takes the renderer's first values (bidiStatus, category, familyId, model name, name): the icon
 * is the Core "Map.&lt;familyId&gt;" picture, else "Map.&lt;category&gt;"; bidiStatus and the name go
 * through the renderer's event handling. A failed request leaves the renderer as it is.
 */
class DeviceRenderer$1
  implements DataListener
{
  private final DeviceRenderer renderer;

  public void dataRequestFailed(GetDataException e)
  {
  }

  public void dataUpdate(Hashtable data)
  {
    String device = renderer._device;
    renderer._category = ((Element)data.get(device + ".category")).stringValue();
    renderer._model = ((Element)data.get(device + ".configuration.summary.modelName")).stringValue();
    String familyId = ((Element)data.get(device + ".familyId")).stringValue();
    String id = familyId;
    try
    {
      DeviceRenderer.loadIcon(familyId);
    }
    catch (Exception e)
    {
      id = renderer._category;
      try
      {
        DeviceRenderer.loadIcon(id);
      }
      catch (Exception e2)
      {
        id = null;
      }
    }
    final ImageIcon icon = id == null ? null : (ImageIcon)DeviceRenderer._icons.get(id);
    SwingUtilities.invokeLater(new Runnable() {
      public void run()
      {
        renderer.setIcon(icon);
      }
    });
    renderer.event(device, "nameChange", (Element)data.get(device + ".getName"));
    renderer.event(device, "bidiStatus", (Element)data.get(device + ".bidiStatus"));
  }

  DeviceRenderer$1(DeviceRenderer r)
  {
    renderer = r;
  }
}
