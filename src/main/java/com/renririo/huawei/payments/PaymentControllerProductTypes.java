/*
 * Integer codes for the three product kinds that purchase calls take.
 */
package com.renririo.huawei.payments;

public class PaymentControllerProductTypes {

	public static final int CONSUMABLE = 0;
	public static final int NON_CONSUMABLE = 1;
	public static final int AUTO_RENEWABLE_SUBSCRIPTION = 2;
}
