/*
 * Integer result codes passed to the controller's listeners, with one group per operation:
 * initialization, product list, purchase, consume, restore and sandbox check. Every group uses 0
 * for success, so the value alone does not say which operation finished; the listener that
 * receives it does. Each group's failure codes sit in their own hundred, starting at 1001 for
 * initialization and going up to 1501 for the sandbox check.
 */
package com.renririo.huawei.payments;

public final class PaymentControllerResultCodes {

	/**
	 * Only this code sets the controller's initialized flag; any other value in this group leaves
	 * the flag unset, so Init can be tried again.
	 */
	public static final int INITIALIZATION_SUCCESS = 0;
	public static final int INITIALIZATION_NOT_AVAILABLE = 1001;
	public static final int INITIALIZATION_UNKNOWN_LOGIN_ACTIVITY_RESULT = 1002;
	public static final int INITIALIZATION_UNKNOWN_STATUS_CODE = 1003;
	public static final int INITIALIZATION_UNKNOWN_EXCEPTION = 1004;
	public static final int INITIALIZATION_CANT_LAUNCH_LOGIN = 1005;
	public static final int INITIALIZATION_NO_RESOLUTION = 1006;
	public static final int INITIALIZATION_IS_IN_PROGRESS = 1007;
	public static final int INITIALIZATION_SUPPORT_ACTIVITY_NOT_CREATED = 1008;
	public static final int INITIALIZATION_NO_DATA_IN_ACTIVITY_RESULT = 1009;

	public static final int REQUEST_PRODUCTS_LIST_SUCCESS = 0;
	public static final int REQUEST_PRODUCTS_LIST_INVALID_PRODUCT_TYPE = 1101;
	public static final int REQUEST_PRODUCTS_LIST_FAILED = 1102;
	public static final int REQUEST_PRODUCTS_LIST_UNKNOWN_EXCEPTION = 1103;
	public static final int REQUEST_PRODUCTS_LIST_NOT_INITED = 1104;
	

	/**
	 * Values here are not declared in numeric order: 1213 comes before 1210, 1211 and 1212, so
	 * read the numbers rather than the listing order.
	 */
	public static final int PRODUCT_PURCHASE_SUCCESS = 0;	
	public static final int PRODUCT_PURCHASE_INVALID_PRODUCT_TYPE = 1201;
	public static final int PRODUCT_PURCHASE_REQUEST_FAILED = 1202;
	public static final int PRODUCT_PURCHASE_UNKNOWN_EXCEPTION = 1203;
	public static final int PRODUCT_PURCHASE_UNKNOWN_ERROR = 1204;
	public static final int PRODUCT_PURCHASE_CANT_LAUNCH_PURCHASE = 1205;
	public static final int PRODUCT_PURCHASE_NO_RESOLUTION = 1206;
	public static final int PRODUCT_PURCHASE_DATA_IS_NULL = 1207;
	public static final int PRODUCT_PURCHASE_NOT_INITED = 1208;
	public static final int PRODUCT_PURCHASE_ANOTHER_PURCHASE_IN_PROGRESS = 1209;
	public static final int PRODUCT_PURCHASE_SUPPORT_ACTIVITY_NOT_CREATED = 1213;
	public static final int PRODUCT_PURCHASE_CANCEL = 1210;
	public static final int PRODUCT_PURCHASE_STATE_FAILED = 1211;
	public static final int PRODUCT_PURCHASE_ALREADY_OWNED = 1212;
	
	public static final int PRODUCT_CONSUME_SUCCESS = 0;
	public static final int PRODUCT_CONSUME_FAILED = 1301;
	public static final int PRODUCT_CONSUME_UNKNOWN_EXCEPTION = 1302;
	public static final int PRODUCT_CONSUME_NOT_INITED = 1303;
	
	/**
	 * When the controller is not initialized, it sends the restore group's not-inited failure
	 * together with null objects and zero ints.
	 */
	public static final int PRODUCTS_TO_RESTORE_SUCCESS = 0;
	public static final int PRODUCTS_TO_RESTORE_RESULT_NULL = 1401;
	public static final int PRODUCTS_TO_RESTORE_DATA_NULL = 1402;
	public static final int PRODUCTS_TO_RESTORE_REQUEST_FAILED = 1403;
	public static final int PRODUCTS_TO_RESTORE_UNKNOWN_EXCEPTION = 1404;
	public static final int PRODUCTS_TO_RESTORE_NOT_INITED = 1405;
	
	public static final int SANDBOX_ACTIVATION_SUCCESS = 0;
	public static final int SANDBOX_ACTIVATION_FAILED = 1501;
	public static final int SANDBOX_ACTIVATION_UNKNOWN_EXCEPTION = 1502;
	public static final int SANDBOX_ACTIVATION_NOT_INITED = 1503;
}
