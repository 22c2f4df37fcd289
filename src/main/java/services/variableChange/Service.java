/*
 * An alert-based service whose only specialization is reporting the "VariableChange" service name.
 */
package services.variableChange;

import core.ListElem;

public class Service extends services.alertBasedServices.Service
{
  protected String getServiceName()
  {
    return "VariableChange";
  }
  
  public Service(ListElem config ) 
  {
    super( config );
  };
}
