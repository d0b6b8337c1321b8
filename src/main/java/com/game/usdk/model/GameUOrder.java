/*
 * Order details that Platform.pay sends to the SDK server as product_name and money; the amount is
 * sent as a whole-number decimal string, so 6 becomes "6".
 */
package com.game.usdk.model;

/**
 * 游戏下单信息
 */
public class GameUOrder {

	private String productName;
	/**
	 * 实付金额，单位 元
	 */
	private int realPayMoney;

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public int getRealPayMoney() {
		return realPayMoney;
	}

	public void setRealPayMoney(int realPayMoney) {
		this.realPayMoney = realPayMoney;
	}
}
