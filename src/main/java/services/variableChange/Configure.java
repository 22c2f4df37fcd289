/*
 * Supplies the alert-based configuration with the service name "VariableChange".
 */
package services.variableChange;

public class Configure extends services.alertBasedServices.Configure
{
  protected String getServiceName()
  {
    return "VariableChange";
  }
}
