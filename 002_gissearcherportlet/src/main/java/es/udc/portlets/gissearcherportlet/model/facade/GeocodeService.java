package es.udc.portlets.gissearcherportlet.model.facade;

import es.udc.portlets.gispoint.model.facade.GeographicPointTO;
import es.udc.portlets.gissearcherportlet.model.exceptions.InstanceNotFoundException;

import java.util.List;

/**
 * This interface must be implemented by all Geocode services.
 */
public interface GeocodeService
{
	/**
	 * Return the service name.
	 */
	String getServiceName();

	/**
	 * Find the geographics points that corresponds to the address introduced 
	 * @param keywords the address introduced
	 * @param maxNumResultados the max number of results the user want 
	 */
	List<GeographicPointTO> getGeographicPoint(String keywords, int maxNumResultados) 
										throws InstanceNotFoundException;

}
