package es.udc.portlets.gispoint.model.facade;

import java.io.Serializable;

/**
 * Lugar encontrado por un servicio de geocodificacion. Viaja en el evento AddGeopointToViewer:
 * Pluto lo transmite con JAXB, que necesita el constructor vacio y un getter y un setter por campo.
 */
public class GeographicPointTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String address;
	private double latitude;
	private double longitude;

	protected GeographicPointTO() {
	}

	public GeographicPointTO(int id, String address, double latitude, double longitude) {
		this.id = id;
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return "GeographicPointTO [id=" + id + ", address=" + address + ", latitude=" + latitude
				+ ", longitude=" + longitude + "]";
	}
}
