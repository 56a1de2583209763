/*
 * Derives one string from the device's accounts: each account contributes its name followed by its
 * type, the pieces are flattened in account order and joined, then digested with
 * DigestAlgorithms.DEFAULT and encoded. Nothing is cached, so each get call queries AccountManager
 * again and reflects the accounts present at that moment.
 */
package com.welrorel.protection.android;

import android.accounts.Account;
import android.accounts.AccountManager;

import app.tango.util.DigestAlgorithms;
import app.tango.util.Digests;
import app.tango.util.Encoding;
import app.tango.util.Joining;
import app.tango.util.Nullables;

import com.welrorel.protection.functional.AdditionalSpanContext;
import com.welrorel.protection.functional.IterableFlattener;
import com.welrorel.protection.functional.IterableMapper;

import java.util.Arrays;

final class AccountTokenSupplier implements AdditionalSpanContext<String> {
   private final AccountManager accountManager;

   static AdditionalSpanContext<String> create(AccountManager accountManager) {
      return new AccountTokenSupplier(accountManager);
   }

   private AccountTokenSupplier(AccountManager accountManager) {
      this.accountManager = accountManager;
   }

   @Override
   public final String get() {
      return this.fetchToken();
   }

   // Combines the name and type of every account on the device into one encoded digest.
   private String fetchToken() {
      Iterable accountStrings = IterableFlattener.flatten(IterableMapper.map(AccountStringsMapper.INSTANCE,
            Nullables.orDefault(this.accountManager.getAccounts(), new Account[0])));
      return Encoding.encode(Digests.digest(DigestAlgorithms.DEFAULT, Joining.join(accountStrings)));
   }

   private static Iterable<String> accountStrings(Account account) {
      // A null name or type becomes "", so each account gives exactly two entries in
      // name-then-type order; for example, an account with no name and type t gives ["", t].
      return Arrays.asList(new String[]{Nullables.orDefault(account.name, ""), Nullables.orDefault(account.type, "")});
   }

   static Iterable access$4600(Account account) {
      return accountStrings(account);
   }
}
