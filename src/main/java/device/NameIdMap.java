package device;

import core.Element;

/**
 * A map of items (maps with a "name" and an "id") held twice: by name under the map's "name"
 * child and by id under its "id" child.
 */
public final class NameIdMap {
    public static void addItem(Element map, Element item) {
        // Both children must be present on the item, and each is read with stringValue to form the
        // key under its index.
        map.getChild("name").addChild(item.getChild("name").stringValue(), item);
        map.getChild("id").addChild(item.getChild("id").stringValue(), item);
    }

    /**
     * Holds static helpers only and is never instantiated.
     */
    private NameIdMap() {}
}
