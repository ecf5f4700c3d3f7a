package es.udc.portlets.gissearcherportlet.model.exceptions;

/**
 * Fallo al crear o al consultar un servicio de geocodificacion; no comprobada.
 */
public class ServiceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ServiceException(Throwable cause) {
		super(cause);
	}
}
