/*
 * Keeps an integer id together with a copy of the "server" child of a registration template, and
 * gives that copy out only as further clones or in a short text report.
 */
package pluginManager;

import core.Element;
import core.ListElem;

final class AutoInstallTicket {
	private static String TRACE_KEY = Util.TRACE_KEY + ".autoinstall"; // $codepro.audit.disable
	
	private int id;
	private Element resources;
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("AutoInstallTicket\n"); //$NON-NLS-1$
		sb.append("-----------------\n"); //$NON-NLS-1$
		sb.append("Id: "); //$NON-NLS-1$
		sb.append(id);
		sb.append("\n"); //$NON-NLS-1$
		sb.append("Resources: "); //$NON-NLS-1$
		sb.append(resources.print(""));
		sb.append("\n"); //$NON-NLS-1$
		return sb.toString();
	}

	public int getId() {
		return id;
	}
	
	public Element getResources() {
		return (Element)resources.clone();
	}
	
	public AutoInstallTicket(int id, Element registrationTemplate) {
		this.id = id;
		
		try {
			resources = (Element)registrationTemplate.getChild("server").clone();
		} catch(Exception e) {
			e.printStackTrace();
			// If the lookup or clone throws, resources falls back to the shared empty list, so
			// toString and getResources still have an element to use.
			resources = ListElem.EMPTY_LIST;
		}
	}

}
