/*
 * Holds one EFT transfer as the manager builds it from the web service response, plus rules for
 * its end of recurrence and list order. A transfer with frequency NONE is treated as one-time:
 * isRecurring is false, and getEndRecurrence reports no end date whatever the recurrence fields
 * hold.
 */
package com.cylavel.mfm.eft;

import com.cylavel.mfm.FundAccount;
import com.cylavel.mfm.TransferStatus;

import java.util.Comparator;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class EftTransfer {
  long id;
  public LocalDate localDate;
  public DateTime transferDateTime;
  public TransferStatus status;
  public String description;
  public String amount;
  FundAccount fromAccount;
  FundAccount toAccount;
  public String reference;
  public LocalDate startDate;
  public LocalDate endDate;
  Integer repeatCount;
  boolean todayProcessing;
  boolean cancelable = false;
  public Frequency frequency = Frequency.NONE;

  public Date getStartDate() {
    // Joda's LocalDate.toDate gives midnight of that day in the default time zone; a null field
    // stays null.
    return startDate == null ? null : startDate.toDate();
  }

  public Date getEndDate() {
    return endDate == null ? null : endDate.toDate();
  }

  boolean isRecurring() {
    return frequency != null && frequency != Frequency.NONE;
  }

  EndRecurrence getEndRecurrence() {
    // repeatCount is checked before endDate, so a weekly transfer with repeatCount 5 and an end
    // date reports NUMBER_OF_TRANSFERS. Only when both are null does a recurring transfer report
    // NO_END_DATE.
    return frequency == Frequency.NONE
        ? EndRecurrence.NO_END_DATE
        : repeatCount != null ? EndRecurrence.NUMBER_OF_TRANSFERS
        : endDate != null ? EndRecurrence.SPECIFIC_END_DATE
        : EndRecurrence.NO_END_DATE;
  }

  static final Comparator<EftTransfer> DATE_THEN_FREQUENCY_ORDER
      = new Comparator<EftTransfer>() {
    @Override
    public int compare(EftTransfer lhs, EftTransfer rhs) {
      // Both localDate and frequency must be non-null here; ties on date fall back to the
      // Frequency enum's declaration order.
      int dateDiff = lhs.localDate.compareTo(rhs.localDate);
      if (dateDiff == 0) {
        return lhs.frequency.compareTo(rhs.frequency);
      } else {
        return dateDiff;
      }
    }
  };

}
