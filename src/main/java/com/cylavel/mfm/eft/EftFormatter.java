/*
 * Turns EFT transfer settings into display text and icons, and reads the scheduling mode from the
 * service configuration. Frequency and end-recurrence formatting either return an enum's own value
 * or fill a string resource template through MfmApp. getStatusIcon picks a drawable from a
 * transfer's status, frequency and today-processing flag. The scheduling checks keep no state and
 * reread the configuration on each call.
 */
package com.cylavel.mfm.eft;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.DateUtils;
import com.cylavel.mfm.DateFormats;
import com.cylavel.mfm.MfmApp;
import com.cylavel.ofxclmobile.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.annotation.Nullable;

class EftFormatter {

  static CharSequence formatFrequency(Frequency frequency, @Nullable Date startDate) {
    // A missing start date wins over the frequency: even WEEKLY or MONTHLY falls back to the NONE
    // text, because both need the date to name a day. A null frequency is not caught here and
    // would make the switch throw NullPointerException before default.
    if (startDate == null)
      return Frequency.NONE.value;
    switch (frequency) {
      case NONE:
        return Frequency.NONE.value;
      case WEEKLY: {
        // EEEE writes the name of the day in full format (like Monday, Tuesday...)
        final SimpleDateFormat dayNameOfTheWeekFormat = new SimpleDateFormat("EEEE", Locale.US);
        final String dayName = dayNameOfTheWeekFormat.format(startDate);
        return MfmApp.getString(R.string.eftWeeklyWithDay, "nameOfDay", dayName);
      }
      case MONTHLY: {
        // The resource text is passed in so DateUtils.ordinalSuffix can use it for a last-of-month
        // day, and the resulting day text fills the "dayNumber" placeholder.
        final String lastDayOfMonth = ResourceUtils.resolveString(R.string.eftLastDayOfMonth);
        final String day = DateUtils.ordinalSuffix(startDate, lastDayOfMonth);
        return MfmApp.getString(R.string.eftMonthlyWithDay, "dayNumber", day);
      }
      case BI_WEEKLY:
        return Frequency.BI_WEEKLY.value;
      case QUARTERLY:
        return Frequency.QUARTERLY.value;
      case SEMI_ANNUALLY:
        return Frequency.SEMI_ANNUALLY.value;
      case ANNUALLY:
        return Frequency.ANNUALLY.value;
      default:
        throw new IllegalStateException("Unknown Frequency type");
    }
  }

  static CharSequence formatEndRecurrence(
      EndRecurrence endRecurrence,
      @Nullable Date endDate,
      @Nullable Integer transferCount) {
    // The arguments each case needs are not checked here: SPECIFIC_END_DATE formats endDate, and
    // NUMBER_OF_TRANSFERS calls transferCount.intValue(), which throws NullPointerException on a
    // null count.
    switch (endRecurrence) {
      case NO_END_DATE:
        return EndRecurrence.NO_END_DATE.value;
      case SPECIFIC_END_DATE:
        return MfmApp.getString(
            R.string.eftEndRecurenceAfterDate,
            "date", DateFormats.longDateFormat.format(endDate)
        );
      case NUMBER_OF_TRANSFERS:
        // The count picks the plural form first, then fills that form's "amount" placeholder, so
        // the grammar and the number shown come from the same value.
        return MfmApp.formatString(
            ResourceUtils.getQuantityString(R.plurals.eftEndRecurenceAfterNumberOfTransfers,
                transferCount.intValue(), new Object[0]),
            "amount", transferCount
        );
      default:
        throw new IllegalStateException("Unknown EndRecurrence type");
    }
  }

  static int getStatusIcon(EftTransfer transfer) {
    switch (transfer.status) {
      case SENT:
        return R.drawable.mask_status_success;
      case SCHEDULED:
        // A one-time transfer (frequency NONE) that is being processed today shows pending, and
        // otherwise shows scheduled. Any other frequency, including null, shows recurring.
        return transfer.frequency == Frequency.NONE && transfer.todayProcessing
            ? R.drawable.mask_status_pending
            : transfer.frequency == Frequency.NONE
            ? R.drawable.mask_status_scheduled
            : R.drawable.mask_status_recurring;
      default:
        // Every status other than SENT and SCHEDULED ends here: one-time transfers show failed and
        // recurring ones show recurring canceled.
        return transfer.frequency == Frequency.NONE
            ? R.drawable.mask_status_failed
            : R.drawable.mask_status_recurring_canceled;
    }
  }

  static String getTimezoneDisplayName(String timeZoneId) {
    // The match is exact and case-sensitive on these four abbreviations; any other id returns
    // null, and a null id makes the switch throw NullPointerException.
    switch (timeZoneId) {
      case "PST":
        return ResourceUtils.getString(R.string.eftTimeZoneDisplayNamePacific);
      case "MST":
        return ResourceUtils.getString(R.string.eftTimeZoneDisplayNameMountain);
      case "CST":
        return ResourceUtils.getString(R.string.eftTimeZoneDisplayNameCentral);
      case "EST":
        return ResourceUtils.getString(R.string.eftTimeZoneDisplayNameEastern);
      default:
        return null;
    }
  }

  static boolean isScheduled() {
    // Recurring mode counts as scheduled too, so anything that checks isScheduled also accepts the
    // recurring setting.
    return isRecurring() || isOneTime();
  }

  static boolean isRecurring() {
    // equalsIgnoreCase returns false for a null schedulingMode, so an unset mode means no
    // recurring scheduling.
    return "scheduled_recurring".equalsIgnoreCase(MfmApp.getServiceConfig().eftSettings.schedulingMode);
  }

  private static boolean isOneTime() {
    return "scheduled_one_time".equalsIgnoreCase(MfmApp.getServiceConfig().eftSettings.schedulingMode);
  }
}
