/*
 * The shared contract for invocation providers. invoke calls a described service and returns its
 * result, whose type each provider chooses. getParameterList reports the service's parameters.
 */
package pelbetor.ri.asf.sa.service;

import pelbetor.ri.asf.sa.uddi.ServiceDetails;
import pelbetor.ri.asf.sa.uddi.ServiceParameter;
import pelbetor.ri.asf.sa.uddi.ServiceParameterException;

import java.util.List;

import javax.xml.rpc.ServiceException;

public interface ServiceInvocationProviderIF {

	public Object invoke(ServiceDetails serviceDetails) throws ServiceException;
	public List<ServiceParameter> getParameterList() throws ServiceParameterException;
	
}
