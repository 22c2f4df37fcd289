package device;

import core.Element;
import core.IntegerElem;
import core.StringElem;

/**
 * The setting constants of com.dranotia.ctt.util.SettingConsts, plus the ones the device
 * classes put into settings maps as elements.
 */
public interface SettingConsts extends com.dranotia.ctt.util.SettingConsts {
    /**
     * Built once from the inherited string constants; the same instances are put into many
     * settings maps.
     */
    public static final Element SETTING_ELEM = new StringElem(SETTING);
    public static final Element YES_ELEM = new StringElem(YES);
    public static final Element NO_ELEM = new StringElem(NO);
    public static final Element ZERO_ELEM = new IntegerElem(0);
    public static final Element ONE_ELEM = new IntegerElem(1);
}
