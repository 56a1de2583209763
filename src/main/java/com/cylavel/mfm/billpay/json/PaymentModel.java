/*
 * The two payment timing models, ProcessOn and DeliveryBy.
 */
package com.cylavel.mfm.billpay.json;

public enum PaymentModel {
	ProcessOn, DeliveryBy
}
