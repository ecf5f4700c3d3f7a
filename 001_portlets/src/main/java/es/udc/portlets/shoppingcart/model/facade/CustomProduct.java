package es.udc.portlets.shoppingcart.model.facade;

import es.udc.portlets.productfinder.model.facade.Product;

/**
 * Linea del carrito: un producto con su numero de unidades (una al crearla).
 */
public class CustomProduct extends Product {

	private static final long serialVersionUID = 1L;

	private int number = 1;

	public CustomProduct(int id, String name, double price) {
		super(id, name, price);
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}
}
