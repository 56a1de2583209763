/*
 * An account list item with an account, a tag, a code, a label, a subtitle, a note and a hint, all
 * copied once from a Builder. Builder is self-typed (T extends Builder<T>), so each setter returns
 * T. A subclass builder such as DetailsBuilder therefore keeps its own setters available after
 * calling these.
 */
package com.cylavel.mfm.accounts;

import com.cylavel.mfm.accounts.json.Account;

public class AccountItem2
{
    final Account account;
    final Object tag;
    final String code;
    final CharSequence label;
    final String subtitle;
    final String note;
    final String hint;

    AccountItem2(Builder b)
    {
        account = b.account;
        tag = b.tag;
        code = b.code;
        label = b.label;
        subtitle = b.subtitle;
        note = b.note;
        hint = b.hint;
    }

    /**
     * Setters cast this to T, which matches the real builder only when a subclass names itself as
     * T, as DetailsBuilder does.
     */
    public static class Builder<T extends Builder<T>>
    {
        private Account account;
        private Object tag;
        private String code;
        private CharSequence label;
        private String subtitle;
        private String note;
        private String hint;

        T setAccount(Account account)
        {
            this.account = account;
            return (T) this;
        }

        T setTag(Object value)
        {
            tag = value;
            return (T) this;
        }

        T setCode(String value)
        {
            code = value;
            return (T) this;
        }

        T setLabel(CharSequence value)
        {
            label = value;
            return (T) this;
        }

        T setSubtitle(String value)
        {
            subtitle = value;
            return (T) this;
        }

        T setNote(String value)
        {
            note = value;
            return (T) this;
        }

        T setHint(String value)
        {
            hint = value;
            return (T) this;
        }

        /**
         * Fields never set stay null in the built item.
         */
        AccountItem2 build()
        {
            return new AccountItem2(this);
        }
    }
}
