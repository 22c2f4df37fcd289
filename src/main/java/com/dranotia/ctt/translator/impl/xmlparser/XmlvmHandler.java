/*
 * Holds only constants: an exception marker string and the field names for an exception flag, its
 * text, and error flags.
 */
package com.dranotia.ctt.translator.impl.xmlparser;

	public class XmlvmHandler {

		// ////////////////////////////////////////////////////////////////////
		// Constants
		//
		private static String EXCEPTION_MARKER = "!";

		public static final String EXCEPTION_MARKER_FIELD = "isException";
		public static final String EXCEPTION_TEXT_FIELD = "exceptionText";
		public static final String EXCEPTION_GN_MARKER_FIELD = "errorFlags";
	}
