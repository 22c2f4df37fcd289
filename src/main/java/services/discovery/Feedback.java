/*
 * Handles feedback requests for the discovery service as an operation element. The constructor
 * keeps a parameter list whose first item names the operation. eval reads that name on each call
 * and dispatches: "getAvailableEvents" lists the discovery log if that file exists, and
 * "getFeedback" echoes back the recognised keys requested in the call parameters. Any other name
 * yields the null element.
 */
package services.discovery;

import core.Element;
import core.ListElem;
import core.NullElem;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;

import java.io.File;

import logging.Severity;
import logging.log;

import util.Parameter;

public class Feedback extends OperationElem
{
	private static final String LoggingId = "services.discovery.feedback";

	/** Message for entering an attribute get */
	private static final String MsgMethod = "Feedback: invoking";

	/** Message for an attribute get */
	private static final String MsgGetAvailableEventsMethod ="Feedback: invoking - getAvailableEvents";

	/** Message for an attribute get */
	private static final String MsgFeedbackDetailsMethod ="Feedback: invoking - feedbackDetails";

	/**
	 * Combined with the working directory parameter once, when the class loads, to form the path
	 * that getEvents checks.
	 */
	private static final String _DEFAULT_FILE_NAME =
		"discovery.log";
	/**
	 * the default file path
	 */
	private static final String _DEFAULT_FILE_PATH =
		Parameter.get( "directories.workingDir" ) +
		File.separator + _DEFAULT_FILE_NAME;


	/**
	 * These are the parameters for the method invoked on this object
	 */
	private ListElem _parameters;


	/*
	 * Dispatches on the method name given as the first constructor parameter.
	 */
	public Element eval( Element context,
				  ListElem parameters
				  ) throws ObjectStoreException
	{

		// The operation name comes from the constructor parameters, not from the parameters passed
		// to eval.
		String methodName = _parameters.getChild(0).stringValue();
		log.write(
			LoggingId,
			Severity.INFORMATION,
			MsgMethod+methodName
			);

		if( methodName.equals( "getAvailableEvents" )) {
			return getAvailableEvents( context, parameters );
		} else if( methodName.equals( "getFeedback" )) {
			return getFeedback( context, parameters );

		} else {
			return NullElem.getInstance();
		}
	}

	private Element getAvailableEvents( Element context,
				  ListElem parameters
				  ) {
		log.write(
			LoggingId,
			Severity.INFORMATION,
			MsgGetAvailableEventsMethod
			);
		return getEvents();
	}

	private Element getFeedback( Element context,
				  ListElem parameters
				  ) {


		log.write(
			LoggingId,
			Severity.INFORMATION,
			MsgFeedbackDetailsMethod
			);
		Element feedbackDataStructure =  new ListElem();
		try {

			Element expectedString = parameters.getChild( 0 );
			// Each recognised key present in the request is added with its own name as value, so a
			// request holding lastActive and foo yields only lastActive; unrecognised keys are
			// ignored.
			if( expectedString.hasChild( "lastActive" ) ) {
				feedbackDataStructure.addChild("lastActive", new StringElem("lastActive"));
			}
			if( expectedString.hasChild( "profile" ) ) {
				feedbackDataStructure.addChild("profile", new StringElem("profile"));
			}
			if( expectedString.hasChild( "timestamp" ) ) {
				feedbackDataStructure.addChild("timestamp", new StringElem("timestamp"));
			}
		} catch( ObjectStoreException objectStoreException ) {
			// On failure the error is logged, and whatever was added before it is returned.
			log.write(
				LoggingId,
				Severity.ERROR,
				"Problem encountered while getting Feedback",
				 objectStoreException
				);
		}

		return feedbackDataStructure;
	}

	private ListElem getEvents()
	{
		ListElem fileNames = new ListElem();
		// Returns an empty list when the log file does not exist, otherwise a list with the file
		// name alone.
		File theFile = new File( _DEFAULT_FILE_PATH );
		if( theFile.exists() ) {
			fileNames.add( _DEFAULT_FILE_NAME );
		}
		return fileNames;
	}

	public Feedback( ListElem parameters )
	{
		_parameters = parameters;
	}
}
