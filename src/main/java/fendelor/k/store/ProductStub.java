/*
 * Placeholder product holding only a title and notes, used for list headers.
 */
package fendelor.k.store;

public class ProductStub extends ProductInfo
{
	public ProductStub(String title, String notes)
	{
		super(null, null, title, notes, "", null, null);
	}
}
