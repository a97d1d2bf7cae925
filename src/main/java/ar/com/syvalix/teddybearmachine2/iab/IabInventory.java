package ar.com.syvalix.teddybearmachine2.iab;

import java.util.List;

/**
 * The products the wallet reports as owned.
 */
public class IabInventory {
	List<String> ownedSkus;

	public IabInventory(List<String> ownedSkus) {
		this.ownedSkus = ownedSkus;
	}

	public boolean hasPurchase(String sku) { return ownedSkus.contains(sku); }
}
