/*
 * Holds a transfer's source and destination, payment option, scheduled date and amount flags as
 * final fields, built through a Builder that extends the AccountItem2 builder. The private
 * constructor passes the builder to AccountItem2 for the shared fields and copies the rest one by
 * one. The dynamic-amount and masking flags start false and can only be switched on. When
 * dynamicAmount is set, dynamicAmountText is shown in place of the formatted amount.
 */
package com.cylavel.mfm.accounts;

import com.cylavel.mfm.accounts.json.PaymentOption3;

import java.util.Date;

public class ScheduledTransferDetails extends AccountItem2
{
	final TransferPointInfo source;
	final TransferPointInfo destination;
	final PaymentOption3 paymentOption;
	final Date scheduledDate;
	final boolean dynamicAmount;
	final String dynamicAmountText;
	final boolean amountMasked;

	private ScheduledTransferDetails(Builder builder)
	{
		super(builder);
		source = builder.source;
		destination = builder.destination;
		paymentOption = builder.paymentOption;
		scheduledDate = builder.scheduledDate;
		dynamicAmount = builder.dynamicAmount;
		dynamicAmountText = builder.dynamicAmountText;
		amountMasked = builder.amountMasked;
	}

	public static class Builder extends AccountItem2.Builder<Builder>
	{
		private TransferPointInfo source;
		private TransferPointInfo destination;
		private PaymentOption3 paymentOption;
		private Date scheduledDate;
		private boolean dynamicAmount;
		private String dynamicAmountText;
		private boolean amountMasked;

		/**
		 * Satisfies the base builder's contract with the AccountItem2 return type; create returns
		 * the same object typed as ScheduledTransferDetails.
		 */
		@Override
		AccountItem2 build()
		{
			return create();
		}

		Builder setSource (TransferPointInfo source)
		{
			this.source = source;
			return this;
		}

		Builder setDestination (TransferPointInfo destination)
		{
			this.destination = destination;
			return this;
		}

		Builder setPaymentOption(PaymentOption3 paymentOption)
		{
			this.paymentOption = paymentOption;
			return this;
		}

		Builder setScheduledDate(Date scheduledDate)
		{
			this.scheduledDate = scheduledDate;
			return this;
		}

		/**
		 * No matching method clears the flag, so once enabled it stays set for every object this
		 * builder creates.
		 */
		Builder enableDynamicAmount()
		{
			this.dynamicAmount = true;
			return this;
		}

		Builder setDynamicAmountText(String dynamicAmountText)
		{
			this.dynamicAmountText = dynamicAmountText;
			return this;
		}

		Builder enableAmountMasking()
		{
			this.amountMasked = true;
			return this;
		}

		ScheduledTransferDetails create()
		{
			return new ScheduledTransferDetails(this);
		}
	}
}
