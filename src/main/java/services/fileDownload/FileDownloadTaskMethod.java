package services.fileDownload;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.Task;

import logging.Severity;
import logging.log;

import util.ApplyMethodAdapter;
import util.Parameter;

/**
 * The Class FileDownloadTaskMethod.
 */
public class FileDownloadTaskMethod extends ApplyMethodAdapter {
	/** The Constant LoggingId. */
	private static final String LoggingId = "services.flash";

	/** The Constant Success. */
	private static final String Success = "FileDownloadTaskMethod: Successful fileDownload- ";

	/** The Constant Failure. */
	private static final String Failure = "FileDownloadTaskMethod: Failure fileDownload- ";

	/** The Constant GeneralError. */
	private static final String GeneralError = "FileDownloadTaskMethod: General Exception- ";

	/** The Constant ObjectStoreError. */
	private static final String ObjectStoreError = "FileDownloadTaskMethod: Object Store Exception- ";

	/** The _fileDownload parameters. */
	private Element _fileDownloadParameters;

	/*
	 * (non-Javadoc)
	 * 
	 * @see util.ApplyMethodAdapter#evaluate(core.Element)
	 */
	public Element evaluate(Element value) {
		String target = value.stringValue();
		Element result = new MapElem();
		// Verify the device still exists in the ObjectStore
		try {
			ObjectStore.getObject(target);
			// Run the method
			try {
				// The rule is given only this device's own file list, taken from the map built by
				// the task; it runs as a task of its own (it blocks its task while downloading).
				Task request = new Task("FileDownloadRequest", new ListElem().add(target).add(
						_fileDownloadParameters.getChild(target)));
				request.start();
				if (request.getResult().booleanValue()) {
					// Mark the file download successful
					setSuccessful(value);
					result.addChild("state", services.Service.RC_SUCCESS_ELEM);
					log.write(LoggingId, Severity.INFORMATION, new StringBuffer(Success).append(target).toString());
				} else {
					// Mark the file download failed
					setFailed(value);
					result.addChild("state", services.Service.RC_ERROR_ELEM);
					log.write(LoggingId, Severity.INFORMATION, new StringBuffer(Failure).append(target).toString());
				}
			} catch (ObjectStoreException ex) {
				setFailed(value);
				result.addChild("state", services.Service.RC_ERROR_ELEM);
				log.write(LoggingId, Severity.ERROR, ObjectStoreError, ex);
			} catch (Exception ex) {
				// Exceptions other than store errors are treated as permanent, so the device is
				// not retried.
				setFailedNoRetries(value);
				result.addChild("state", services.Service.RC_ERROR_ELEM);
				log.write(LoggingId, Severity.ERROR, GeneralError, ex);
			}
		} catch (ObjectStoreException ex) {
			// A device that has gone from the store is failed without retries, because a retry
			// could not find it either.
			setFailedNoRetries(value);
			result.addChild("state", services.Service.RC_ERROR_ELEM);
			log.write(LoggingId, Severity.WARNING, new StringBuffer().append("The specified device, ").append(target)
					.append(", is no longer in the ObjectStore.").toString());
		}
		return result;
	}

	/**
	 * Instantiates a new file download task method.
	 * 
	 * @param fileDownloadParameters
	 *            the file download parameters
	 */
	public FileDownloadTaskMethod(Element fileDownloadParameters) {
		super();
		_fileDownloadParameters = fileDownloadParameters;

		// Retries default to 1 when the setting is absent; store errors and rule failures use
		// them, while the failures marked without retries above do not.
		setNumberOfRetries(Parameter.get("services.flash.NumberOfRetries", 1));
	}
}
