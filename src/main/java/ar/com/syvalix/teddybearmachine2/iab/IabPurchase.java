package ar.com.syvalix.teddybearmachine2.iab;

/**
 * A purchase the wallet reported for one product.
 */
public class IabPurchase {
	String sku;
	String developerPayload;

	public IabPurchase(String sku, String developerPayload) {
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getSku() { return sku; }
}
