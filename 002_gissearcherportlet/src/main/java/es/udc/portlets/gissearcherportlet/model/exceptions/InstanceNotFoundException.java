package es.udc.portlets.gissearcherportlet.model.exceptions;

/**
 * El servicio de geocodificacion no encontro ningun lugar.
 */
public class InstanceNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public InstanceNotFoundException(String keywords) {
		super("No places found for: " + keywords);
	}
}
