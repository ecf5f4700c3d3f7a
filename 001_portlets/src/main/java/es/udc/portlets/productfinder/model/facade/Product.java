package es.udc.portlets.productfinder.model.facade;

import java.io.Serializable;

/**
 * Producto encontrado por el buscador. Viaja en el evento AddProductToShoppingCart: Pluto lo
 * transmite con JAXB, que necesita el constructor vacio y un getter y un setter por campo.
 */
public class Product implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private double price;

	protected Product() {
	}

	public Product(int id, String name, double price) {
		this.id = id;
		this.name = name;
		this.price = price;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	@Override
	public String toString() {
		return "Product [id=" + id + ", name=" + name + ", price=" + price + "]";
	}
}
