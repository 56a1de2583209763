/*
 * Names the intent extras that carry the loan, fee and eligible accounts between the skip-a-pay
 * screens.
 */
package com.cylavel.mfm.skip_a_pay;

import com.cylavel.common.lang.LangUtils;

final class SkipAPayExtras {
  static final String EXTRA_LOAN_ACCOUNT = "com.cylavel.mfm.skip_a_pay.SkipAPayExtras#EXTRA_LOAN_ACCOUNT";
  static final String EXTRA_FEE_ACCOUNT = "com.cylavel.mfm.skip_a_pay.SkipAPayExtras#EXTRA_FEE_ACCOUNT";
  /**
   * Unlike the fixed keys above, this key is whatever LangUtils.newToken returns at class load.
   */
  static final String EXTRA_ELIGIBLE_ACCOUNT = LangUtils.newToken();

  private SkipAPayExtras() {
  }
}
