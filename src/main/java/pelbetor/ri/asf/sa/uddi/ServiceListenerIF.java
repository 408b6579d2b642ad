package pelbetor.ri.asf.sa.uddi;

/**
 * The listener provides methods to receive events related to the processing of
 * one web service call.  When the monitoring of a web service is initiated,
 * a check is made to see if a listener is defined.  If so, use of the listener 
 * is requested by the calling method.  If not, the methods below are not used.
 */
public interface ServiceListenerIF {
  /**
   * This method is called prior to the provider's web service.
   * @return a boolean.  Return true if the service can proceed, else false; 
   */
  public boolean serviceStarted(ServiceDetails serviceDetails);
  /**
   * This method is called prior to the provider's transformation service.
   * @return a boolean.  Return true if the transformation is to proceed, false;
   * otherwise.
   */
  public boolean transformStarted(ServiceDetails serviceDetails);
  /**
   * This method is called after each provider invocation.
   */
  public void transformEnded(ServiceDetails serviceDetails, ServiceInvocationDetails invocationDetails);  
  /**
   * This method is called after each provider invocation.
   */
  public void serviceEnded(ServiceDetails serviceDetails, ServiceInvocationDetails invocationDetails);
  /**
   * This method is called when a provider invocation fails.
   */
  public void serviceFailed(ServiceDetails serviceDetails, ServiceInvocationDetails invocationDetails);  
}
