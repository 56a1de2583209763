/*
 * Pairs a transfer point with the counterparty chosen for it and derives ids, labels, type codes
 * and display text from the point's transferPointType. The long constructor fills only the fields
 * that suit that type. BANK_ACCOUNT uses an account, MEMBER_TO_MEMBER uses a saved or typed payee,
 * the loan and share kinds use typed numbers, and EXTERNAL_ACCOUNT uses a sub-point. The accessors
 * branch on the same type and read whichever field it filled. For bank accounts, the name is
 * re-read from AccountsService when asked.
 */
package com.cylavel.mfm.accounts;

import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.accounts.json.AccountType;
import com.cylavel.mfm.accounts.json.DestinationShareType;
import com.cylavel.mfm.accounts.json.ExternalAccountPayee;
import com.cylavel.mfm.accounts.json.ExternalAccountSubPoint;
import com.cylavel.mfm.accounts.json.IdSelectionMethod;
import com.cylavel.mfm.accounts.json.MemberToMemberPayee;
import com.cylavel.mfm.accounts.json.TransferPoint;
import com.cylavel.mfm.accounts.json.Type;
import com.cylavel.mfm.util.JavaScriptAccountFormatter;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.TextUtil;
import org.apache.commons.lang3.StringUtils;

/**
 * Describes a transfer point together with the selected account, member payee or external sub-point.
 */
class TransferPointInfo {
    TransferPoint transferPoint;
    Account account;
    private ExternalAccountSubPoint payeeSubPoint;
    private String transferPointId;
    Object counterparty;
    CharSequence displayText;
    String verificationName;
    String accountNumber;
    DestinationShareType shareType;
    String subAccountNumber;
    boolean isSameMember;
    private MemberToMemberPayee memberPayee;

    TransferPointInfo(TransferPoint tp, Account a, ExternalAccountSubPoint sp) {
        // Leaves the member fields empty and isSameMember false, which suits bank and external
        // points because they use only the account or the sub-point.
        this(tp, a, false, null, null, null, null, null, null, sp);
    }

    TransferPointInfo(TransferPoint tp, Account account, boolean isSameMember, MemberToMemberPayee memberPayee, String accountNumber,
                      String verificationName, String verificationName2, String subAccountNumber, DestinationShareType shareType,
                      ExternalAccountSubPoint p2pExternalSubPoint) {
        this.transferPoint = tp;
        this.account = account;
        this.payeeSubPoint = p2pExternalSubPoint;
        this.transferPointId = tp.id;
        switch (tp.transferPointType) {
            case BANK_ACCOUNT:
                displayText = account.selectionName;
                counterparty = account;
                break;
            case MEMBER_TO_MEMBER:
                counterparty = TransferActivity.anotherMemberLabel;
                // Reads the memberPayee argument before the placeholder is nulled below. The flag
                // stays true only if the caller passed true and either the new-payee placeholder
                // was chosen or the point has no saved payees.
                this.isSameMember = (memberPayee == TransferActivity3.NEW_PAYEE_PLACEHOLDER || CollectionUtils2.isNullOrEmpty(tp.payees)) && isSameMember;
                // The new-payee placeholder counts as no payee, so the typed name and numbers are
                // used instead.
                if (memberPayee == null || memberPayee == TransferActivity3.NEW_PAYEE_PLACEHOLDER) {
                    memberPayee = null;
                }
                this.memberPayee = memberPayee;
                if (memberPayee != null) {
                    displayText = this.memberPayee.displayName;
                    this.verificationName = this.memberPayee.payee.verificationName;
                    this.accountNumber = this.memberPayee.payee.accountNumber;
                    this.subAccountNumber = this.memberPayee.payee.subAccountNumber;
                }
                else {
                    displayText = TextUtil.joinNonBlank(" ", verificationName, accountNumber, subAccountNumber);
                    // The typed name still appears in displayText, but it is kept for verification
                    // only when the point's settings enable name verification.
                    this.verificationName = tp.settings.nameVerificationEnabled ? verificationName : null;
                    this.accountNumber = accountNumber;
                    this.subAccountNumber = subAccountNumber;
                }
                break;
            case MEMBER_TO_MEMBER_LOAN:
                counterparty = TransferActivity.anotherLoanLabel;
                // Account 1234 with sub-account 01 gives "PA3:1234L:01", and a blank sub-account
                // gives "PA3:1234L". Loans and shares take their verification name from
                // verificationName2.
                displayText = "PA3:" + accountNumber + "L" + buildRecipientSuffix(tp, subAccountNumber, shareType);
                this.verificationName = tp.settings.nameVerificationEnabled ? verificationName2 : null;
                this.accountNumber = accountNumber;
                this.subAccountNumber = subAccountNumber;
                break;
            case MEMBER_TO_MEMBER_SHARE:
                counterparty = TransferActivity.anotherShareLabel;
                displayText = "PA3:" + accountNumber + "S" + buildRecipientSuffix(tp, subAccountNumber, shareType);
                this.verificationName = tp.settings.nameVerificationEnabled ? verificationName2 : null;
                this.accountNumber = accountNumber;
                // Only the identifier the selection method uses is kept: the sub-account number
                // for ID or OptionalId, or the share type for TYPE.
                switch (tp.settings.idSelectionMethod) {
                    case ID:
                    case OptionalId:
                        this.subAccountNumber = subAccountNumber;
                        break;
                    case TYPE:
                        this.shareType = shareType;
                        break;
                }
                break;
            case EXTERNAL_ACCOUNT:
                displayText = p2pExternalSubPoint.payee.displayName;
                counterparty = TransferActivity3.externalAccountLabel;
                break;
            default:
                break;
        }
    }

    private static String buildRecipientSuffix(TransferPoint transferPoint, String subAccountNumber,
                                               DestinationShareType shareType) {
        // With TYPE selection the sub-account is ignored. CHECKING gives ":CHK" and any other
        // share type, null included, gives ":SAV", so a checking share 1234 shows "PA3:1234S:CHK".
        if (transferPoint.transferPointType == Type.MEMBER_TO_MEMBER_SHARE && transferPoint.settings.idSelectionMethod == IdSelectionMethod.TYPE) {
            return ":" + (shareType == DestinationShareType.CHECKING ? "CHK" : "SAV");
        }
        if (transferPoint.transferPointType == Type.MEMBER_TO_MEMBER_LOAN || transferPoint.transferPointType == Type.MEMBER_TO_MEMBER_SHARE) {
            return StringUtils.isNotBlank(subAccountNumber) ? ":" + subAccountNumber : "";
        }
        return "";
    }

    String getId() {
        // A member payee's id is null when the recipient was typed rather than saved.
        if (transferPoint.transferPointType == Type.MEMBER_TO_MEMBER) {
            return getMemberPayeeId();
        }
        if (transferPoint.transferPointType == Type.EXTERNAL_ACCOUNT) {
            return payeeSubPoint.id;
        }
        return transferPointId;
    }

    ExternalAccountPayee getExternalPayee() {
        return payeeSubPoint == null ? null : payeeSubPoint.payee;
    }

    boolean isExternalPayee() {
        // True for every non-bank point without a saved member payee, which includes typed member
        // recipients and all loan, share and external points.
        return transferPoint.transferPointType != Type.BANK_ACCOUNT && memberPayee == null;
    }

    Type getType() {
        if (transferPoint.transferPointType == Type.EXTERNAL_ACCOUNT) {
            // External points report their sub-point's own type rather than EXTERNAL_ACCOUNT.
            return payeeSubPoint.type;
        }
        return transferPoint.transferPointType;
    }

    String getAccountId() {
        return account == null ? null : account.id;
    }

    String getBankId() {
        return account == null ? null : account.bankId;
    }

    boolean isMemberToMember() {
        final Type tpt = transferPoint.transferPointType;
        return tpt == Type.MEMBER_TO_MEMBER_SHARE ||
                tpt == Type.MEMBER_TO_MEMBER_LOAN ||
                tpt == Type.MEMBER_TO_MEMBER;
    }

    String getLabel() {
        if (isMemberToMember()) {
            return displayText.toString();
        }
        if (transferPoint.transferPointType == Type.EXTERNAL_ACCOUNT) {
            return payeeSubPoint.id;
        }
        return account.id;
    }

    String getTypeCode() {
        switch (transferPoint.transferPointType) {
            case BANK_ACCOUNT:
                return account.type.getCode();
            case EXTERNAL_ACCOUNT:
                return payeeSubPoint.payee.accountType.getCode();
            case MEMBER_TO_MEMBER:
                return "MDS_ANOTHER_MEMBER";
            case MEMBER_TO_MEMBER_LOAN:
                return AccountType.CREDITLINE.getCode();
            case MEMBER_TO_MEMBER_SHARE:
                // When no share type was stored, as with ID selection, the code falls back to the
                // SAVINGS name.
                return (shareType == null ? DestinationShareType.SAVINGS : shareType).name();
            default:
                return null;
        }
    }

    CharSequence getFormattedName(AccountsService as) {
        if (transferPoint.transferPointType == Type.BANK_ACCOUNT) {
            // Overwrites displayText from the store's current copy of the account, so a later
            // getDisplayName that cannot find the account returns this text.
            displayText = JavaScriptAccountFormatter.formatDescriptionHead(as.getAccount(account.id));
        }
        return displayText;
    }

    String getDisplayName(final AccountsService accountService) {
        if (transferPoint.transferPointType == Type.BANK_ACCOUNT) {
            // Looks the account up again by id and falls back to displayText when the store no
            // longer has it.
            final Account byShortId = accountService.getAccount(account.id);
            if (byShortId != null) {
                return byShortId.selectionName;
            }
        }
        return displayText.toString();
    }

    String getMemberPayeeId() {
        return memberPayee == null ? null : memberPayee.id;
    }
}
