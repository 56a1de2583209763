/*
 * Holds one member's EFT session with a SOAP web service: a lazily authenticated port, plus cached
 * accounts, eligibilities, transfers, server versions and timezone info. Each ResourceLoader
 * fetches in onLoadBody into its own field and copies the result into the manager in
 * onLoadAsyncBody. versionLoader also starts the accounts load unless a blocked version is
 * reported. Account creation, account confirmation and transfer creation go through callWithRetry,
 * which shows a status on SystemEventBus and drops the cached port and retries once on a session
 * fault. After a change, the affected loaders are asked to reload.
 */
package com.cylavel.mfm.eft;

import com.google.common.base.Objects;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.cylavel.common.android.ResourceLoader;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.Functions;
import com.cylavel.common.lang.function.Predicate;
import com.cylavel.common.lang.function.Supplier;
import com.cylavel.common.lang.http.HttpClientService;
import com.cylavel.common.system.SystemEventBus;
import com.cylavel.mfm.AesCipherHelper;
import com.cylavel.mfm.ClientMessageException;
import com.cylavel.mfm.FundAccount;
import com.cylavel.mfm.MemberCredentials;
import com.cylavel.mfm.ServiceStatus;
import com.cylavel.mfm.TransferStatus;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.eft.wsdl2java.Account;
import com.cylavel.mfm.eft.wsdl2java.AccountType;
import com.cylavel.mfm.eft.wsdl2java.ArrayOfString;
import com.cylavel.mfm.eft.wsdl2java.ArrayOfTransfer;
import com.cylavel.mfm.eft.wsdl2java.CreateTransferResult;
import com.cylavel.mfm.eft.wsdl2java.EftWebService;
import com.cylavel.mfm.eft.wsdl2java.EftWebServiceSoap;
import com.cylavel.mfm.eft.wsdl2java.Eligibility;
import com.cylavel.mfm.eft.wsdl2java.RepeatType;
import com.cylavel.mfm.eft.wsdl2java.TimezoneInfo;
import com.cylavel.mfm.eft.wsdl2java.Transfer;
import com.cylavel.mfm.eft.wsdl2java.TransferRecurringDetails;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.security.CryptoService;
import com.cylavel.mfm.storage.AccountPreferences;
import com.cylavel.mfm.util.MfmUtils;
import javax.xml.soap.SOAPFault;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.soap.SOAPFaultException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@MemberScoped
public class EftTransferManager {
  private static final String requiredVersion = "1.3.1";
  private static final String blockedVersions[] = {
      "",
      ""
  };

  /**
   * The forward direction maps app types to service types when an account is created, and the
   * inverse maps service types back in toFundAccount; a type missing from the map yields null.
   */
  private static final BiMap<FundAccount.Type, AccountType> accountTypeMap = ImmutableBiMap
      .<FundAccount.Type, AccountType>builder()
      .put(FundAccount.Type.UNDEFINED, AccountType.UNDEFINED)
      .put(FundAccount.Type.CHECKING, AccountType.CHECKING)
      .put(FundAccount.Type.SAVINGS, AccountType.SAVINGS)
      .put(FundAccount.Type.MONEY_MARKET, AccountType.MONEY_MARKET)
      .put(FundAccount.Type.CERT_OF_DEPOSIT, AccountType.CERT_OF_DEPOSIT)
      .put(FundAccount.Type.LOAN, AccountType.LOAN)
      .build();

  private static final DatatypeFactory datatypeFactory = createDatatypeFactory();

  private static DatatypeFactory createDatatypeFactory() {
    try {
      // DatatypeFactory.newInstance looks up its implementation through the thread's context class
      // loader, so this class's loader is set first to make the lookup find it.
      Thread.currentThread().setContextClassLoader(EftTransferManager.class.getClassLoader());
      return DatatypeFactory.newInstance();
    } catch (DatatypeConfigurationException e) {
      throw new IllegalStateException(e);
    }
  }

  @Inject
  private EftTransferManager() {
  }

  @Inject
  private SessionConfig iwsContext;

  @Inject
  private AccountPreferences authCredentials;

  @Inject
  private MemberCredentials timeSource;

  @Inject
  private CryptoService passwordEncryptor;

  @Inject
  private HttpClientService httpConfig;

  private EftWebServiceSoap webService;

  private final List<FundAccount> fundAccounts = new ArrayList<>();
  private final List<EftTransfer> transfers = new ArrayList<>();
  /**
   * A read-only view over the same list, so it shows each reload of transfers without being
   * replaced.
   */
  final List<EftTransfer> transferView = Collections.unmodifiableList(transfers);
  private final List<Eligibility> eligibilities = new ArrayList<>();
  private TimezoneInfo timezoneInfo;

  /**
   * Builds the SOAP port only on first use or after callWithRetry has cleared it. It sets the
   * endpoint, decrypted credentials and extra HTTP headers, then authenticates with the member
   * number and decrypted passphrase. Synchronization keeps concurrent callers from authenticating
   * twice.
   */
  private synchronized EftWebServiceSoap getWebService() {
    if (webService == null) {

      EftWebServiceSoap webService = new EftWebService().getEftWebServiceSoap12();
      Map<String, Object> requestContextMap = ((BindingProvider) webService).getRequestContext();
      requestContextMap.put(
          "javax.xml.ws.service.endpoint.address",
          iwsContext.eftSettings.serviceUrl);
      requestContextMap.put(
          "javax.xml.ws.security.auth.username",
          AesCipherHelper.decryptFixed(iwsContext.eftSettings.userName));
      requestContextMap.put(
          "javax.xml.ws.security.auth.password",
          AesCipherHelper.decryptFixed(iwsContext.eftSettings.password));

      Map<String, Object> reqHeaders = new HashMap<>();
      for (Map.Entry<String, String> header
          : MfmUtils.collectHeaders(iwsContext.eftSettings.serviceUrl, httpConfig).entrySet())
        reqHeaders.put(header.getKey(), com.google.common.collect.ImmutableList.of(header.getValue()));
      requestContextMap.put("javax.xml.ws.http.request.headers", reqHeaders);

      SystemEventBus.beginStatus(ServiceStatus.AUTHENTICATING);
      // endStatus sits in finally so the AUTHENTICATING status is closed even when authentication
      // throws.
      try {
        webService.authenticate(
            authCredentials.memberNumber,
            passwordEncryptor.decrypt(timeSource.getPassphrase()));
      } finally {
        SystemEventBus.endStatus();
      }

      // The field is set only after authenticate returns, so a failed login leaves it null and the
      // next call tries the whole setup again.
      this.webService = webService;
    }
    return webService;
  }

  private List<String> serverVersions = new ArrayList<>();

  public final ResourceLoader accountsLoader = new ResourceLoader() {
    List<FundAccount> accounts;

    @Override
    protected void onLoadBody() {
      // A fresh list is built on each load, so fundAccounts is only replaced once the whole
      // account response has been converted.
      accounts = new ArrayList<>();
      for (Account account : getWebService().getAccounts().getAccount())
        accounts.add(toFundAccount(account));
    }

    @Override
    protected void onLoadAsyncBody() {
      fundAccounts.clear();
      fundAccounts.addAll(accounts);
    }
  };

  final ResourceLoader eligibilityLoader = new ResourceLoader() {
    List<Eligibility> eligibilityList;

    @Override
    protected void onLoadBody() {
      eligibilityList = getWebService().getEligibility().getEligibility();
    }

    @Override
    protected void onLoadAsyncBody() {
      eligibilities.clear();
      eligibilities.addAll(eligibilityList);
    }
  };

  final ResourceLoader transfersLoader = new ResourceLoader() {
    ArrayOfTransfer transferList;

    @Override
    protected void onLoadBody() {
      // The query window runs from 18 months before now to 12 months after, in the device's time
      // zone.
      GregorianCalendar from = new GregorianCalendar();
      from.add(Calendar.MONTH, -18);
      GregorianCalendar to = new GregorianCalendar();
      to.add(Calendar.MONTH, 12);
      transferList = getWebService().getTransfers(
          datatypeFactory.newXMLGregorianCalendar(from),
          datatypeFactory.newXMLGregorianCalendar(to)
      );
    }

    @Override
    protected void onLoadAsyncBody() {
      // The list is rebuilt from scratch, so transfers missing from the new response disappear
      // from transferView.
      transfers.clear();
      for (Transfer t : transferList.getTransfer()) {
        EftTransfer transfer = new EftTransfer();

        transfer.cancelable = t.getDetails().isCanCancel();
        transfer.id = t.getDetails().getId();
        transfer.description = t.getDetails().getDescription();
        transfer.reference = "";
        transfer.fromAccount = toFundAccount(t.getAccountFrom());
        transfer.toAccount = toFundAccount(t.getAccountTo());
        transfer.transferDateTime = new DateTime(t.getDate().toString());
        // The first ten characters of the XML date text are its yyyy-MM-dd part, so localDate
        // keeps the server's calendar day without converting its time zone.
        transfer.localDate = LocalDate.parse(t.getDate().toString().substring(0, 10));
        transfer.amount = t.getAmount().toString();

        // Servers without today-processing support get every transfer marked as processed today
        transfer.todayProcessing = t.isIsTodayProcessing() || !supportsTodayProcessing();
        TransferRecurringDetails recurrences = t.getRecurringDetails();
        // Transfers without recurring details keep the defaults from EftTransfer: frequency NONE
        // and null dates and count.
        if (recurrences != null) {
          transfer.startDate = toJodaDate(recurrences.getStartDate());
          transfer.endDate = toJodaDate(recurrences.getEndDate());
          transfer.repeatCount = recurrences.getRepeatCount();
          transfer.frequency = Frequency.convertRepeatTypeToFrequency(recurrences.getRepeatType());
        }

        transfer.status = TransferStatus.convertWsdlTransferStatus(t.getStatus());
        transfers.add(transfer);
      }
      // Sorting after every reload keeps transferView in date order, with ties broken by
      // frequency.
      Collections.sort(transfers, EftTransfer.DATE_THEN_FREQUENCY_ORDER);
    }
  };

  final ResourceLoader versionLoader = new ResourceLoader() {

    ArrayOfString versionList;

    @Override
    protected void onLoadBody() {
      versionList = getWebService().version();
    }

    @Override
    protected void onLoadAsyncBody() {
      // supportsTodayProcessing reads these strings; until this runs, serverVersions is empty and
      // today processing is treated as unsupported.
      serverVersions = versionList.getString();
      // Accounts are loaded only when no blocked version is reported, so an unsupported server
      // never gets an accounts request from here.
      if (!hasBlockedVersion())
        accountsLoader.getOrLoad();
    }
  };

  final ResourceLoader timezoneLoader = new ResourceLoader() {

    private TimezoneInfo timezone;

    @Override
    protected void onLoadBody() {
      timezone = getWebService().getTimezoneInfo();
    }

    @Override
    protected void onLoadAsyncBody() {
      timezoneInfo = timezone;
    }
  };

  boolean hasBlockedVersion() {
    // Returns true as soon as any blocked entry appears among the versions the server reported.
    for (String version : blockedVersions)
      if (serverVersions.contains(version))
        return true;
    return false;
  }

  boolean isApiSupported() {
    return !hasBlockedVersion();
  }

  public List<FundAccount> getFundAccounts() {
    return fundAccounts;
  }

  FundAccount findAccount(String accountId) {
    for (FundAccount account : fundAccounts)
      if (Objects.equal(account.accountId, accountId))
        return account;
    return null;
  }

  List<FundAccount> getConfirmedExternalAccounts() {
    List<FundAccount> result = new ArrayList<>();
    // closed holds the server's confirmed flag and primary its external flag (see toFundAccount),
    // so this keeps external accounts the server reports as confirmed.
    for (FundAccount a : fundAccounts)
      if (a.primary && a.closed)
        result.add(a);
    return result;
  }

  List<FundAccount> getUnconfirmedExternalAccounts() {
    List<FundAccount> result = new ArrayList<>();
    for (FundAccount a : fundAccounts)
      if (a.primary && !a.closed)
        result.add(a);
    return result;
  }

  boolean hasPendingExternalAccount(String bankName, String accountNumber) {
    for (FundAccount a : fundAccounts)
      if (a.primary && !a.closed
          && bankName.equals(a.label)
          && accountNumber.equals(a.name))
        return true;
    return false;
  }

  Collection<FundAccount> getAccountsEligibleTo(String accountId) {
    // A LinkedHashSet keeps fundAccounts order and adds an account only once, even when several
    // eligibility entries point to it.
    Collection<FundAccount> result = new LinkedHashSet<>();
    for (FundAccount a : fundAccounts) {
      for (Eligibility e : eligibilities) {
        if (Objects.equal(a.accountId, String.valueOf(e.getToId()))
            && (accountId == null || Objects.equal(accountId, String.valueOf(e.getFromId())))) {
          result.add(a);
        }
      }
    }
    return result;
  }

  Collection<FundAccount> getAccountsWithFromEligibility() {
    final EftTransferManager self = this;

    return CollectionUtils2.filter(fundAccounts, new Predicate<FundAccount>() {
      @Override
      public boolean test(FundAccount input) {
        return self.isEligibleFromAccount(input);
      }
    });
  }

  private boolean isEligibleFromAccount(FundAccount fundAccount) {
    for (Eligibility eligibility : eligibilities) {
      // Eligibility ids are numbers and account ids are strings, so the id is turned into a string
      // before the comparison.
      if (Objects.equal(String.valueOf(eligibility.getFromId()), fundAccount.accountId))
        return true;
    }
    return false;
  }

  private void doConfirmExternalAccount(
      int accountId,
      BigDecimal amountMin,
      BigDecimal amountMax) {
    getWebService().confirmExternalAccount(accountId, amountMin, amountMax);
  }

  void confirmExternalAccount2(
      final int accountId,
      final BigDecimal amountMin,
      final BigDecimal amountMax) {
    final EftTransferManager self = this;
    runWithStatus(ServiceStatus.EFT_CONFIRM_ACCOUNT, new Runnable() {
      @Override
      public void run() {
        self.doConfirmExternalAccount(accountId, amountMin, amountMax);
      }
    });
    // This line is reached only when the confirmation did not throw, so a failed call leaves the
    // cached accounts as they were.
    accountsLoader.getOrLoad();
  }

  void createExternalAccount2(
      final String accountNumber,
      final String routingNumber,
      final String accountName,
      final FundAccount.Type accountType) {
    final EftTransferManager self = this;
    runWithStatus(ServiceStatus.EFT_CREATE_ACCOUNT, new Runnable() {
      @Override
      public void run() {
        self.doCreateExternalAccount(accountNumber, routingNumber, accountName, accountType);
      }
    });
    accountsLoader.getOrLoad();
  }

  private void doCreateExternalAccount(
      String accountNumber,
      String routingNumber,
      String accountName,
      FundAccount.Type accountType) {
    getWebService().createExternalAccount(
        accountNumber,
        routingNumber,
        accountName,
        accountTypeMap.get(accountType));
  }

  public static class TransferRequest {
    public FundAccount fromAccount;
    public FundAccount toAccount;
    public String amount;
    public Date startDate;
    public Date endDate;
    public String memo;

    Frequency frequency;
    EndRecurrence endRecurrence;
    Integer repeatCount;

    public TransferRequest setFromAccount(FundAccount fromAccount) {
      this.fromAccount = fromAccount;
      return this;
    }

    public TransferRequest setToAccount(FundAccount toAccount) {
      this.toAccount = toAccount;
      return this;
    }

    public TransferRequest setAmount(String amount) {
      this.amount = amount;
      return this;
    }

    public TransferRequest setStartDate(Date startDate) {
      this.startDate = startDate;
      return this;
    }

    public TransferRequest setEndDate(Date endDate) {
      this.endDate = endDate;
      return this;
    }

    public TransferRequest setMemo(String memo) {
      this.memo = memo;
      return this;
    }

    TransferRequest setFrequency(Frequency frequency) {
      this.frequency = frequency;
      return this;
    }

    TransferRequest setEndRecurrence(EndRecurrence endRecurrence) {
      this.endRecurrence = endRecurrence;
      return this;
    }

    TransferRequest setRepeatCount(Integer repeatCount) {
      this.repeatCount = repeatCount;
      return this;
    }
  }

  CreateTransferResult createTransfer(final TransferRequest r) {
    return callWithStatus(ServiceStatus.EFT_TRANSFER_FUNDS, new Supplier<CreateTransferResult>() {
      @Override
      public CreateTransferResult get() {
        return doCreate();
      }

      public CreateTransferResult doCreate() {
        // r.startDate must be set; Calendar.setTime throws NullPointerException on null. The end
        // date is optional.
        GregorianCalendar startDate = new GregorianCalendar();
        startDate.setTime(r.startDate);
        GregorianCalendar endDate = null;
        if (r.endDate != null) {
          endDate = new GregorianCalendar();
          endDate.setTime(r.endDate);
        }
        RepeatType repeatType = Frequency.convertFrequencyToRepeatType(r.frequency);
        // Calendar months count from zero and XML months from one, so Calendar.MONTH 0 becomes
        // month 1. The time zone is left undefined so only the calendar day is sent.
        XMLGregorianCalendar wsStartDate = datatypeFactory.newXMLGregorianCalendarDate(
            startDate.get(Calendar.YEAR),
            startDate.get(Calendar.MONTH) + 1,
            startDate.get(Calendar.DAY_OF_MONTH),
            DatatypeConstants.FIELD_UNDEFINED
        );
        XMLGregorianCalendar wsEndDate = null;
        if (endDate != null) {
          wsEndDate = datatypeFactory.newXMLGregorianCalendarDate(
              endDate.get(Calendar.YEAR),
              endDate.get(Calendar.MONTH) + 1,
              endDate.get(Calendar.DAY_OF_MONTH),
              DatatypeConstants.FIELD_UNDEFINED
          );
        }

        // Account ids must parse as integers and amount as a decimal, otherwise a
        // NumberFormatException is thrown before the request is sent. r.frequency must convert to
        // a non-null RepeatType because value() is called on it.
        CreateTransferResult res = getWebService().createTransfer5(
            Integer.parseInt(r.fromAccount.accountId),
            Integer.parseInt(r.toAccount.accountId),
            new BigDecimal(r.amount),
            wsStartDate,
            r.memo,
            wsEndDate,
            r.repeatCount,
            repeatType.value());
        // When the server cannot report today processing, the result is marked as processed today,
        // and its processing date is the start date including the time of day r.startDate held.
        if (!supportsTodayProcessing()) {
          res.setIsTodayProcessing(true);
          res.setTransferProcessingDate(datatypeFactory.newXMLGregorianCalendar(startDate));
        }

        // Both reloads run only after the server accepted the transfer; a thrown fault skips them.
        accountsLoader.getOrLoad();
        transfersLoader.getOrLoad();
        return res;
      }
    });
  }

  TimezoneInfo getTimezoneInfo2() {
    return timezoneInfo;
  }

  boolean isTimezoneDifferent() {
    // Stays false until timezoneLoader has stored the server's info, and compares the server's id
    // with the device's default time zone id.
    return timezoneInfo != null
        && !timezoneInfo.getId().equals(TimeZone.getDefault().getID());
  }

  void cancelTransfer2(long id, final boolean cancelAll) {
    // No status or session retry wraps this call; after it returns, the transfers are reloaded so
    // the canceled state shows.
    getWebService().cancelTransfer(id, cancelAll);
    transfersLoader.getOrLoad();
  }

  private static LocalDate toJodaDate(@Nullable XMLGregorianCalendar date) {
    // The first ten characters of the XML date text are its yyyy-MM-dd part; a missing date stays
    // null.
    return date == null ? null
        : LocalDate.parse(date.toString().substring(0, 10));
  }

  private static FundAccount toFundAccount(Account account) {
    FundAccount result = new FundAccount();
    result.accountId = String.valueOf(account.getId());
    result.name = account.getNumber();
    result.bankName = account.getRouting();
    result.accountNumber = account.getNickname();
    result.label = account.getBankName();
    // closed takes the server's confirmed flag and primary its external flag, which the external
    // account filters above depend on.
    result.type = accountTypeMap.inverse().get(account.getType());
    result.closed = account.isIsConfirmed();
    result.primary = account.isIsExternal();
    return result;
  }

  private void runWithStatus(Object status, Runnable r) {
    callWithStatus(status, Functions.asSupplier(r));
  }

  private <T> T callWithStatus(Object status, Supplier<T> supplier) {
    // One retry is allowed, so a session fault leads to at most one re-authenticated second
    // attempt.
    return callWithRetry(status, supplier, 1);
  }

  private <T> T callWithRetry(Object status, Supplier<T> supplier, int retries) {
    SystemEventBus.beginStatus(status);
    try {
      // The SOAP calls inside the supplier go through getWebService, so after the port is cleared
      // the retry authenticates again.
      return supplier.get();
    } catch (SOAPFaultException e0) {
      SOAPFault fault = e0.getFault();

      // Cached webService is obsolete on session error
      // and re-authentication is needed on the next request
      if (retries > 0) {
        try {
          Element detailElement = fault.getDetail();
          // Looks for elements whose namespace is "Exception" and whose local name is "type" in
          // the fault detail, and reads the text of the first one.
          NodeList pageNodes = detailElement.getElementsByTagNameNS("Exception", "type");
          String type = pageNodes.item(0).getTextContent();
          if ("Ast.Eft.SessionExpiredException".equals(type)
              || "Ast.Eft.SessionNotFoundException".equals(type)) {
            // Clearing the cached port makes the next getWebService build and authenticate a new
            // session. The retry runs inside this call, so its own status begins before this
            // call's finally ends it.
            webService = null;
            return callWithRetry(status, supplier, retries - 1);
          }
        } catch (Exception e) {
        }
      }
      String faultCode = fault.getFaultCodeAsQName().getLocalPart();
      // Only faults with the SOAP 1.2 code Sender or Receiver become a ClientMessageException
      // carrying the server's fault string; any other fault is rethrown unchanged.
      throw "Sender".equals(faultCode) || "Receiver".equals(faultCode)
          ? new ClientMessageException(fault.getFaultString()) : e0;
    } finally {
      SystemEventBus.endStatus();
    }
  }

  private boolean supportsTodayProcessing() {
    // The match is exact: only a reported version string equal to requiredVersion counts, and any
    // other string does not.
    return serverVersions.contains(requiredVersion);
  }
}
