/*
 * Builds GeocodeService objects from one implementation class whose name is fixed in
 * getServiceClass and loaded once, when this class is initialized. Each getGeocodeService call
 * returns a new instance and turns any creation failure into a ServiceException. main sets the
 * portlet's static license values, then searches one sample address asking for at most six points
 * and prints each one.
 */
package es.udc.portlets.gissearcherportlet.model.impl;

import es.udc.portlets.gispoint.model.facade.GeographicPointTO;
import es.udc.portlets.gissearcherportlet.controller.GisSearcherPortlet;
import es.udc.portlets.gissearcherportlet.model.exceptions.ServiceException;
import es.udc.portlets.gissearcherportlet.model.facade.GeocodeService;

import java.util.List;

/**
 * This class is a factory that creates GeocodeService objects. 
 */

public class GeocodeServiceFactory {
	
	// configure this line to return the desired implementation
	private static Class serviceClass = getServiceClass();

	private GeocodeServiceFactory() {}
	
	/**
	 * If loading fails, the trace is printed and null is kept, so later getGeocodeService calls
	 * fail and end up wrapped in a ServiceException.
	 */
	private static Class getServiceClass() {
		final String GEO_SERVICE =  "es.udc.portlets.gissearcherportlet.model.impl.yahoo.YahooGeocodeService";
		Class theClass = null;
		try { 
			theClass = Class.forName(GEO_SERVICE);
		} catch (Exception e) { 
			e.printStackTrace();
		}
		return theClass;
	}
	
	public static GeocodeService getGeocodeService() throws ServiceException { 
		try { 
			// Uses the public no-argument constructor, so each caller gets its own instance.
			return (GeocodeService)serviceClass.newInstance();
		} catch (Exception e) {
			 throw new ServiceException(e);
		}
	}
	
	
	public static void main(String[] args){
		GeocodeService service = GeocodeServiceFactory.getGeocodeService();
		GisSearcherPortlet.setYAHOO_LICENSE("YOUR_YAHOO_APP_ID");
		GisSearcherPortlet.setGOOGLE_LICENSE("YOUR_GOOGLE_MAPS_KEY");
		System.out.println(service.getServiceName());
		
		//Probar funcionamiento e imprimir los resultados
		String direccion = "Coruña";
		try {
			List<GeographicPointTO> response = service.getGeographicPoint(direccion, 6);
			for (int k=0; k < response.size(); k++){
				System.out.println(response.get(k).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
}
