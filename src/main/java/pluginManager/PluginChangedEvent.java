package pluginManager;

import core.Element;
import core.ListElem;
import core.MapElem;

/**
 * The "pluginChanged" event of the plug-in manager: its data maps "pluginInstalled" (type 0) or
 * "pluginRemoved" (type 1) to the plug-in's displayName, userId, date and whether the client or
 * the server must restart.
 */
public final class PluginChangedEvent {
    public static final byte INSTALLED = 0;
    public static final byte REMOVED = 1;

    public static ListElem buildPluginChanged(Element plugin, byte type) {
        // Any type other than INSTALLED, including unknown values, takes the removal branch and
        // its remove restart flags.
        boolean installed = type == INSTALLED;
        // The date is always read from INSTALLED_DATE, whether the change is an installation or a
        // removal.
        MapElem info = new MapElem()
                .add("displayName", plugin.getChild(RegistrationTemplate.DISPLAY_NAME))
                .add("userId", plugin.getChild(RegistrationTemplate.INSTALLED_BY))
                .add("date", plugin.getChild(RegistrationTemplate.INSTALLED_DATE))
                .add("clientRestartNeeded", plugin.getChild(installed ? RegistrationTemplate.INSTALL_CLIENT_RESTART_REQUIRED
                                                                      : RegistrationTemplate.REMOVE_CLIENT_RESTART_REQUIRED))
                .add("serverRestartNeeded", plugin.getChild(installed ? RegistrationTemplate.INSTALL_SERVER_RESTART_REQUIRED
                                                                      : RegistrationTemplate.REMOVE_SERVER_RESTART_REQUIRED));
        // The event is a two-element list: the name "pluginChanged", then a one-entry map keyed by
        // the kind of change.
        return new ListElem().add("pluginChanged")
                .add(new MapElem().add(installed ? "pluginInstalled" : "pluginRemoved", info));
    }
}
