/*
 * A plain holder for a store product's id, title, description and price, all strings, as delivered
 * to ProductsListener.
 */
package shared.onyx.payment;

/**
 * Describes a product offered by a store.
 */
public class ProductInfo
{
	public String productId;
	public String title;
	public String description;
	public String price;

	public ProductInfo(String productId, String title, String description, String price)
	{
		this.productId = productId;
		this.title = title;
		this.description = description;
		this.price = price;
	}
}
