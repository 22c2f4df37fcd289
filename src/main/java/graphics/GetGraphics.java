package graphics;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.ObjectElem;
import core.ObjectStore;
import core.OperationElem;

import java.io.InputStream;

import logging.Severity;
import logging.log;

import util.Input;
import util.ResourceLoader;

/**
 * Returns map of ids that are used to lookup the graphics by name.
 */
public class GetGraphics extends OperationElem {

    public Element eval(Element aObject, ListElem aArguments) {

        // Retrieve the family identifier of the device.
        String familyId = aArguments.getChild(0).stringValue();

        // Retrieve the color scheme of the device.
        int colorScheme = aArguments.getChild(1).intValue();

        // The attribute is cloned so iterating it cannot alter the stored graphics.
        Element graphics = (Element) ObjectStore.getAttribute("_graphics",
                familyId).clone();
        Element graphicsMapElem = new MapElem();
        ElementIterator iterator;
        Element source = graphics;

        // compute the list of graphic resources to load
        if (colorScheme == 1) {
            // If this is a 1-bit device or we fail to get specifics, use all
            // graphics.
            iterator = graphics.iterator();
        } else {
            try {
                source = graphics.getChild("_colorSchemes").getChild(
                        colorScheme);
                iterator = source.iterator();
            } catch (NoSuchElementException e) {
                log.write("graphics", Severity.ERROR,
                        "graphics.GetGraphics(): Unsupported color scheme, "
                                + "familyId=" + familyId + ", colorScheme="
                                + colorScheme, e);
                iterator = graphics.iterator();
            }
        }

        // generate the set of images to return
        while (iterator.hasNext()) {
            String key = iterator.nextName();

            // Skip nodes that begin with underscore
            if (key.startsWith("_")) {
                iterator.next();
                continue;
            }

            String resname = iterator.next().stringValue();

            // If the input resource was a ListElem, give the file name as the
            // key instead of the integer index.
            if (source instanceof ListElem) {
                key = resname;
            }

            try {
                byte[] imageBytes;

                InputStream inputImageStream = ResourceLoader.getResourceAsStream(resname);

                // close file stream
                try {
                    // The stream is closed even if reading fails; a missing resource is logged and
                    // skipped with the rest still loaded.
                    imageBytes = Input.readFully(inputImageStream);
                } finally {
                    inputImageStream.close();
                }
                
                graphicsMapElem.addChild(new ObjectElem(imageBytes), key);
            } catch (Exception e) {
                log.write("graphics.file", Severity.WARNING,
                        "graphics.GetGraphics", e);
            }
        }

        return graphicsMapElem;
    }
}
