package device.settings;

import core.Element;
import core.ListElem;

/** Reads and writes settings that are not plain device variables (dataInterface "settingAdapter"). */
public interface SettingAdapter {
    /**
     * The args layout is up to the implementation; DestinationAdapter expects a map first.
     */
    Element getSetting(Element device, ListElem args);

    Element getSettingInfo(Element device, ListElem args);

    Element setSetting(Element device, ListElem args);
}
