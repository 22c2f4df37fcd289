package services.devicePolicy;

import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.IntegerElem;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.NonterminalElem;
import core.NumberElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.StringElem;
import core.Task;

import logging.Severity;
import logging.log;

import util.ApplyMethodAdapter;
import util.Parameter;

// -------------------------------------------------------------------------
/**
 * This class is the method applied to each device to compare its settings
 * with the devicePolicy settings.
*
 *
 */
public class PolicyConformanceTaskMethod extends ApplyMethodAdapter
{
    //~ Static/instance variables .............................................

    // ..........................................................................
    // CONSTANTS
    // ..........................................................................

    /**
    * This constant specifies the Logging Id string assigned to each of the
    * Log messages written by this task.
    */
    private static final String  LoggingId = "devicePolicy.check";

    /**
    * These constants define the logging messages
    */
    private static final String  Success = "PolicyConformanceTaskMethod: Successful policyConformance- ";
    /**
     * Each message is logged with the device id appended.
     */
    private static final String  Failure = "PolicyConformanceTaskMethod: Failure policyConformance- ";
    private static final String  GeneralError = "PolicyConformanceTaskMethod: General Exception- ";
    private static final String  ObjectStoreError = "PolicyConformanceTaskMethod: Object Store Exception- ";

    // ..........................................................................
    // INSTANCE VARIABLES
    // ..........................................................................

    /** From policy definition -  used for comparison with device settings */
    private Element _policySettings;    

    /**
    * the name of the settings in the policy
    */
     private Element _settingNames;

    /**
     * The unique ID of the policy to apply.
     */
    private String _policyId;
    
    /**
     * The type of device for which comparison will be done
     */
    private String _policyType;

    /**
     * the <CODE>TimeStamp</CODE> which is used to invalidate the cache.
     */
    private long _timeStamp;

    /**
     * whether or not to use the cached data.
     */
    private boolean _ignoreCache;

    // ----------------------------------------------------------
    /**
     * <p>This method is executed for each device specified</p>
     *
     * @param deviceIdElem Element which is the device object id.
     * @return Element  containing the result information:
     *   <CODE>state</CODE>: result of applying method to device
     *   <CODE>comparisonReport</CODE>: the differences between device and policy values,
     *                                  if a comparison was made
     * 
     */
    public Element evaluate(Element deviceIdElem)
    {
        // return results
        String deviceId = deviceIdElem.stringValue();
        // This map is the per-device result; it always gets a state child, and a comparisonReport
        // when a comparison exists.
        Element context = new MapElem();

        try
        {
            Element device = ObjectStore.getObject(deviceId);

            try
            {
                // A device whose category is not the policy type stays non-conforming and is
                // reported as a failure without comparison.
                Element conform = BooleanElem.FALSE;
                if (this._policyType.equals(device.getChild("category").stringValue()))
                {
                    try
                    {
                        if (_ignoreCache)
                        {
                            // Throwing here sends the flow to the catch below, which runs a fresh
                            // comparison, the same path as a missing cached report.
                            throw new NoSuchElementException();
                        }
                        else
                        {

                            // look up device for comparison, if one is found, check the time stamp;
                            // if no one is found throw the no-such-eleme-exception
                            Element devicePolicyComparison = device.getChild("policyComparison").getChild(_policyId);

                            // get the time stamp  in the device
                            final long timeStamp = devicePolicyComparison.getChild("timeStamp").numberValue().longValue();

                            // time elapsed since the generation of comparison report
                            final long timeElapsed = System.currentTimeMillis() - timeStamp;

                            // if the wait period has expired, or the policy has been edited
                            // since the report was generated, throw a no-such element exception
                            if ((timeElapsed > (Parameter.get("devicePolicyCheck.timeout",
                                            60) * 60 * 1000))
                                    || (_timeStamp > timeStamp))
                            {
                                // remove the old comparison and throw no-such-element-exception
                                device.getChild("policyComparison").removeChild(_policyId);
                                // The stale report has already been removed, so the fresh
                                // comparison replaces it on the device.
                                throw new NoSuchElementException();
                            }
                            else
                            {
                                // ok to use cached data
                                context.addChild("comparisonReport", devicePolicyComparison);
                                // A cached report counts as conforming here, meaning a comparison
                                // exists, not that the settings match.
                                conform = BooleanElem.TRUE;
                            }
                        }
                    }
                    catch (NoSuchElementException nse)
                    {
                        // if the policy comparison data not exists or is stale,
                        // perform the device policy comparison
                        conform = compareSettings(deviceIdElem, context);
                    }
                }

                // The state reports whether a comparison report was produced; differences are only
                // in the report itself.
                if (conform.booleanValue())
                {
                    setSuccessful(deviceIdElem);
                    context.addChild("state", services.Service.RC_SUCCESS_ELEM);
                    log.write(LoggingId,
                            Severity.INFORMATION,
                            Success + deviceId);
                }
                else
                {
                    setFailed(deviceIdElem);
                    context.addChild("state", services.Service.RC_ERROR_ELEM);
                    log.write(LoggingId,
                            Severity.INFORMATION,
                            Failure + deviceId);
                }
            }
            catch (ObjectStoreException ose)
            {
                // failed and should get retried
                setFailed(deviceIdElem);
                context.addChild("state", services.Service.RC_ERROR_ELEM);
                log.write(LoggingId, Severity.ERROR, ObjectStoreError, ose);
            }
            catch (Exception e)
            {
                // failed and should not get retried
                setFailedNoRetries(deviceIdElem);
                context.addChild("state", services.Service.RC_ERROR_ELEM);
                log.write(LoggingId, Severity.ERROR, GeneralError, e);
            }
        }
        catch (ObjectStoreException ose)
        {
            // object does not exist, this may happen if a device is removed between
            // the time the policy conformance starts and the time the status was
            // checked
            setFailedNoRetries(deviceIdElem);
            context.addChild("state", services.Service.RC_ERROR_ELEM);
            log.write(LoggingId, Severity.WARNING, "The specified device, " + deviceId + ", is no longer in the ObjectStore.");
        }
        return context;
    }

    /**
     * Converts the setting values of the device to the text used by the
     * policy document, using the reverse of the device's unique conversion.
     * <br>
     * <i> For example:</i> as per the UniqueConversion on a device
     * the setting touchScreen has values as
     *
     * <p><pre>
     *  UniqueConversion.touchScreen.1 = "Local"
     *  UniqueConversion.touchScreen.2 = "Remote"
     *  UniqueConversion.touchScreen.3 = "RPC" and so on
     * </pre>
     *
     * whereas the reverse conversion holds
     *
     * <p><pre>
     *  UniqueReverseConversion.touchScreen."Local" = 1
     *  UniqueReverseConversion.touchScreen."Remote" = 2
     *  UniqueReverseConversion.touchScreen."RPC" = 3
     *</pre>
     *
     * </p>
     * The <CODE>_reverseUniqueConversion</CODE> object may not be
     * present on the device. It is generated and stored on the device
     * if it does not exist.
     *
     * @param device the device for which the device settings need to be converted
     *        to text that is specified by policy document
     * @param settings the settings on the device
     * @return the converted(to text) settings
     */
    private MapElem extractCurrentSettings(Element device, Element settings)
    {
        final MapElem filteredSettings = new MapElem();
        final ElementIterator it = settings.iterator();
        
        // check for the reverse persistence   
        try
        {
            // The reverse map is built once per device and then stored on the device, so later
            // checks reuse it.
            device.getChild("_reverseUniqueConversion");
        }
        catch (NoSuchElementException e)
        {
            device.addChild("_reverseUniqueConversion", getReverseArrangement(device));
        }

        while (it.hasNext())
        {
            final String key = it.nextName();

            try
            {
                Element setting = it.next();
                // A setting without a value child throws and is left out of the result, so it is
                // reported later as not found on the device.
                Element current = setting.getChild("value");
                try
                {
                    // Get the reverse mapped name if available, if not There is no conversion for this code
                    // use the value  
                    current = device.getChild("_reverseUniqueConversion").getChild(key).getChild(current.stringValue());
                }
                catch (NoSuchElementException e)
                {
                }
                filteredSettings.addChild(key, current);
            }
            catch (NoSuchElementException e)
            {
                // value of the setting could not be evaluated
                // Do not add to the list
            }
        }

        return filteredSettings;
    }

    /**
     * Find the reverse of the unique conversion.
     * Following repeating mapping in Unique Convertion of the
     * device will be reversed as per the former comment.
     *
     * @param device the device to get the reverse arrangement.
     * @return the reverse arrangement.
     */
    private Element getReverseArrangement(final Element device)
    {
        final Element reverse = new MapElem();

        try
        {
            // A device without _uniqueToFamilyConversion gets an empty reverse map, so all values
            // pass through unchanged.
            ElementIterator iterator = device.getChild("_uniqueToFamilyConversion").iterator();
            
            while (iterator.hasNext())
            {
                reverse.addChild(iterator.nextName(), arrangeReversly(iterator.next()));
            }
        }
        catch (NoSuchElementException e)
        {
        }
        return reverse;
    }

    /**
     * Arranges the given element such that key and value interchanged.
     * The key of the given element should be interpreted as integer.
     *
     * @param conversion the element to be reversed.
     * @return the reversed element.
     */
    private Element arrangeReversly(final Element conversion)
    {
        final Element reversedElement = new MapElem();

        try
        {
            final ElementIterator iterator = conversion.iterator();
            
            while (iterator.hasNext())
            {
                final String key = iterator.nextName();                                
                // Each value becomes a key and its numeric name the value; for example 1 = "Local"
                // becomes "Local" = 1.
                reversedElement.addChild(iterator.next().stringValue(), new IntegerElem(Integer.parseInt(key)));
            }
        }
        catch (Exception e)
        {
            // a key that is not an integer ends the reversal
        }
        return reversedElement;
    }
    /**
     * This method is responsible for compare the policy values
     * with the device values.
     *
     * @param deviceIdElem the device to check the policy conformance.
     * @param result the element to which the comparison report is added.
     * @return <CODE>BooleanElem.TRUE</CODE> if the comparison was made,
     *         otherwise <CODE>BooleanElem.FALSE</CODE>.
     */
    private Element compareSettings(Element deviceIdElem, Element result) 
    {
        final String objectId = deviceIdElem.stringValue();

        try
        {
            final Element device = ObjectStore.getObject(objectId);
            // get device settings for this task
            final Element currentSetting =  ObjectStore.callMethod(device,
                "getSetting", new ListElem().add(_settingNames));
            
            // convert the device settings to the values used by the policy
            final MapElem settings = extractCurrentSettings(device, currentSetting);
            
            Element devicePolicyComparisonResult;
            
            // run the comparison as a blocking call on the current task; a device worker of
            // ApplyMethod that is not on a core task compares at once
            devicePolicyComparisonResult = Task.getCurrentTask() == null ? compareIndividualSettings(settings)
                : (Element) Task.getCurrentTask().invokeBlockingResult(
                new Task.Runnable()
                {
                    public Object run()
                    {
                        return compareIndividualSettings(settings);
                    }
                }
            );

            // add the time stamp to the devicePolicyComparison Result
            devicePolicyComparisonResult.addChild("timeStamp", 
                new NumberElem(new Long(System.currentTimeMillis())));
                        
            result.addChild("comparisonReport", devicePolicyComparisonResult);

            // save the newly generated data in device object
            try
            {
                // The report is stored under the policy id, replacing an older report of the same
                // policy on this device.
                device.getChild("policyComparison").addChild(_policyId, devicePolicyComparisonResult);
            }
            catch (NoSuchElementException nseee)
            {
                // the device has no comparison container yet
                final Element devicePolicyComparisonContainer = new MapElem();
                devicePolicyComparisonContainer.addChild(_policyId, devicePolicyComparisonResult);                
                device.addChild("policyComparison", devicePolicyComparisonContainer);
            }
        }
        catch (Exception e)
        {
            // There can be various exceptions due to which device availability
            // might fail. If the device is unavailable , capture it as failed. 
            return BooleanElem.FALSE;
        }

        return BooleanElem.TRUE;
    }

    /**
     * Performs the comparison of individual device settings with corresponding
     * setting in policy document.
     * Following cases exists for setting type
     * <code>Unique</code> : compare the string values.
     *
     * <code>Multivalued</code> : Scan through the rows
     * to check for the value which are of the form
     * <p><pre>
     *  &lt;value&gt;
     *  -------
     *   &lt;elementset&gt;
     *    -------------
     *     &lt;element&gt; &lt;name1&gt; = &lt;value1&gt;
     *                   &lt;name2&gt; = &lt;value2&gt;
     *                                    .
     *                                    .
     *      &lt;element/&gt;
     *   &lt;/elementset&gt;
     *  ------------------
     *  &lt;/value&gt;
     *
     * </pre></p>
     * and then iterate through the elements to compare the individual
     * set of elements.
     *
     *
     * @param deviceSettings device values that is to be checked.
     * @return the result of individual comparisons is returned.
     */
    private Element compareIndividualSettings(Element deviceSettings)
    {
        final Element result = new MapElem();
        final Element mismatchedValues = new MapElem();
        final Element settingsNotFound = new MapElem();

        // The loop runs over the policy settings, so extra settings on the device are never
        // reported.
        final ElementIterator it = _policySettings.iterator();

        Element deviceValue;
        Element policyValue;

        while (it.hasNext())
        {
            final String key = it.nextName();
            // next() is called once per key before the device lookup, so the iterator advances
            // exactly once per key either way.
            policyValue = it.next();

            try
            {
                deviceValue = deviceSettings.getChild(key);
                // check for clones i.e nonterminal elementsets
                // if it is a elementset, then only it is a
                // potential multivalued setting. Hence don't compare it as string
                // or else unnessesary exception would be thrown
                if (deviceValue instanceof NonterminalElem
                    && policyValue instanceof NonterminalElem )
                {
                    final Element cloneComparisonResult = isAClone(deviceValue, policyValue);
                    // isAClone removes matched rows from the device value, so the device value is
                    // changed by this call.
                    if (!(cloneComparisonResult.getChild("match").booleanValue()))
                    {
                        final Element difference = new MapElem();
                        difference.addChild("policyValue", cloneComparisonResult.hasChild("policyValue")
                            ? cloneComparisonResult.getChild("policyValue") : policyValue);
                        difference.addChild("deviceValue", cloneComparisonResult.hasChild("deviceValue")
                            ? cloneComparisonResult.getChild("deviceValue") : deviceValue);
                        mismatchedValues.addChild(key, difference);
                    }
                }
                else
                {
                    // if not clones, just compare as string values
                    if (!deviceValue.stringValue().equals(policyValue.stringValue()))
                    {
                        final Element difference = new MapElem();
                        difference.addChild("policyValue", policyValue);
                        difference.addChild("deviceValue", deviceValue);
                        mismatchedValues.addChild(key, difference);
                    }
                }
            }
            catch (NoSuchElementException e)
            {
                // Setting could not be found on the device,
                // add it to collection of settingsNotFoundOnDevice
                settingsNotFound.addChild(key, policyValue);
            }
        }
        // now finally add the maps 
        result.addChild("MismatchedValues", mismatchedValues);
        result.addChild("SettingsNotFound", settingsNotFound);

        return result;
    }

    /**
     * Determines if two <CODE>Element</CODE> are clones or not.
     * Clone in this context means those <CODE>Element</CODE> which have same
     * number of rows and for each policy row a device row with matching values.
     * Matched device rows are removed from <CODE>device</CODE>.
     *
     * @param device the device MultiValue.
     * @param policy the policy MultiValue that is to be compared with
     * <CODE>device</CODE>.
     * @return a map whose <CODE>match</CODE> child tells if both the
     * multivalues are clones of each other; on a mismatch it also holds
     * <CODE>policyValue</CODE> and <CODE>deviceValue</CODE>.
     */
    private Element isAClone(Element device, Element policy)
    {
        // set the matching state to false:
        boolean clone = false;

        // create the output Element
        final Element result = new MapElem();

        try
        {
            // match is first set to false so a result interrupted by an exception still reports no
            // match.
            result.addChild("match", new BooleanElem(clone));

            // not clones if the number of rows in policy differs from device
            // return here as no comparison can be made
            if ( (device.getNumChildren() == 0)  // Element is empty
                || (device.getNumChildren() != policy.getNumChildren()) )
            {
                clone = false;
                result.addChild("policyValue", new StringElem("policy-rows-mismatch"));
                result.addChild("deviceValue", new StringElem("device-rows-mismatch"));
            }
            else
            {
                // move on to look at the cols only when the number of rows
                // in device is same as the number of rows in the policy 
                // This leads to reduced implementation complexity instead
                // of asserting for same number of column. Further checks
                // verify the columns has the same set of values as policy

                // iterator over the group elements in policy
                ElementIterator pMvIt = policy.iterator();
                // Each policy row must find a distinct device row; a matched device row is removed
                // so it cannot serve two policy rows.
                while (pMvIt.hasNext())
                {
                    // the current row in the policy multivalue element
                    final Element pRow = (pMvIt.next()).getChild("value");

                    // iterator over the rows in the device multivalue element
                    ElementIterator dMvIt = device.iterator();
                    while (dMvIt.hasNext())
                    {
                        final Element dRow = dMvIt.next();
                        ElementIterator dRowIt = dRow.iterator();
                        // columns absent from the policy row do not affect the match
                        clone = true;
                        // iterator over the individual columns in device and policy
                        while (dRowIt.hasNext())
                        {
                            // The policy need not have all the cols in
                            // the device in it but devices however might have
                            // the all cols defined in the policy in them so check
                            // the containtment of elements.
                            if (pRow.hasChild(dRowIt.nextName()))
                            {
                                // now need to check if the individual elements
                                // are equal or not

                                // for the time being strip off the value of the
                                // child of pRow's element and just compare it
                                // with column value with some matching element
                                // in the dRow's element
                                
                                if (!(pRow.getChild(dRowIt.nextName()) instanceof StringElem &&
                                    dRow.getChild(dRowIt.nextName()) instanceof StringElem))
                                {
                                    // Values that are not both strings are compared as integers,
                                    // so a non-numeric value throws and ends the check without a
                                    // match.
                                    clone = ((pRow.getChild(dRowIt.nextName()).intValue())
                                        == (dRow.getChild(dRowIt.nextName()).intValue()));
                                }
                                else
                                {
                                    clone = (pRow.getChild(dRowIt.nextName()).stringValue())
                                        .equals(dRow.getChild(dRowIt.nextName()).stringValue());
                                }
                            }
                            // The first column that differs stops the scan of this device row.
                            if (!clone)
                            {
                                // stop this inner loop and move on to one more dRow
                                // till either clone is true, or there are no more dRows
                                // if there rows left, then there is no need to check rest
                                // of the cols in that row
                                break;
                            }
                            // The iterator is advanced here because the column name was read with
                            // nextName and the value is not used.
                            dRowIt.next();                                                       
                        }
                        if (clone)
                        {
                            // set the matching dRow so that it
                            // cannot be used next time and move on
                            // to the next pRow if available
                            device.removeChild((dMvIt.hasNext()) ? dMvIt.nextIndex() - 1 : device.getNumChildren() - 1);
                            break;
                        }                                                
                    }
                    // One policy row without a matching device row makes the whole value a
                    // mismatch.
                    if (!clone)
                    {
                        // there is no matching row in the device for
                        // a row in the policy so break from the loop
                        // and return from the method
                        result.addChild("policyValue", new StringElem("policy-value-mismatch"));
                        result.addChild("deviceValue", new StringElem("device-value-mismatch"));
                        break;
                    }
                }
            }
            // now change the element match to true if it matched
            result.addChild("match", new BooleanElem(clone));
        }
        catch (Exception e)
        {
            // log the exception and return the result as it is
            log.write(LoggingId, Severity.ERROR, "Unable to conform device policy. ", e);
        }
        // return the result with correct matching element
        return result;
    }
    
    // ----------------------------------------------------------
    /**
     * Construct a new conformance method from the policy parameters.
     *
     * @param request The policy parameters: policySettings, settingNames,
     * policyId, policyType, ignoreCacheData and timeStamp.
     */    
    public PolicyConformanceTaskMethod(Element request)
    {
        // Save at least the maps of settings locally for ease of access!
        _policySettings = request.getChild("policySettings");
        _settingNames = request.getChild("settingNames");
        _policyId = request.getChild("policyId").stringValue();
        _policyType = request.getChild("policyType").stringValue();
        // ignoreCacheData defaults to false in getPolicyParams, so the key is always present.
        _ignoreCache = request.getChild("ignoreCacheData").booleanValue();
        // A policy without a time stamp arrives here as 0, so no cached report is rejected for
        // being older than the policy.
        _timeStamp = request.getChild("timeStamp").numberValue().longValue(); 
    }


    }
