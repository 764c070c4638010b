package com.doodlemobile.gamecenter.billing;

/**
 * Stand-in for the billing library's goods: a SKU and what to do once it is bought.
 */
public abstract class Goods {
	final String sku;

	public Goods(String sku){
		this.sku = sku;
	}
	public abstract void onPurchaseSuccess();
}
