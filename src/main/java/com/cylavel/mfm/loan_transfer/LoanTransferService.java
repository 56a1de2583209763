/*
 * Client for the loan-transfer backend, one instance per member. Three ResourceLoaders fetch
 * accounts, history and loan types. Each parses JSON into a private field in onLoadBody and then
 * replaces a backing list in onLoadAsyncBody. Those lists are exposed through unmodifiable views,
 * which other screens read. fetchProfit, uploadLoan and submitForManualProcessing post request
 * objects and parse the reply directly. All JSON goes through one shared mapper. A server error
 * code of 50002 is turned into a ClientMessageException.
 */
package com.cylavel.mfm.loan_transfer;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.cylavel.common.android.ResourceLoader;
import com.cylavel.common.lang.FileIoUtils;
import com.cylavel.common.lang.RuntimeIoException;
import com.cylavel.common.lang.http.HttpResponse;
import com.cylavel.mfm.BaseService;
import com.cylavel.mfm.ClientMessageException;
import com.cylavel.mfm.DateDeserializer;
import com.cylavel.mfm.DateSerializer;
import com.cylavel.mfm.EnumDeserializerModifier;
import com.cylavel.mfm.EnumNameSerializer;
import com.cylavel.mfm.LocalDateDeserializer;
import com.cylavel.mfm.LocalDateSerializer;
import com.cylavel.mfm.ServiceStatus;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.loan_transfer.json.AccountItem;
import com.cylavel.mfm.loan_transfer.json.HistoryItem;
import com.cylavel.mfm.loan_transfer.json.LoanTransferInfo;
import com.cylavel.mfm.loan_transfer.json.LoanType;
import com.cylavel.mfm.loan_transfer.json.LoanTypesResponse;
import com.cylavel.mfm.loan_transfer.json.ManualProcessRequest;
import com.cylavel.mfm.loan_transfer.json.PeriodItem;
import com.cylavel.mfm.loan_transfer.json.ProfitItem;
import com.cylavel.mfm.loan_transfer.json.ProfitRequest;
import com.cylavel.mfm.loan_transfer.json.UploadLoanRequest;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.annotation.Nullable;
import javax.inject.Inject;

import org.joda.time.LocalDate;

@MemberScoped
public class LoanTransferService extends BaseService {
	private static final String PROFIT_PATH = "transfer/calculate-profit";
	private static final String UPLOAD_PATH = "loans/upload";
	private static final String LOAN_TYPES_PATH = "loans/types";
	/**
	 * Adds the enum deserializer modifier on top of the base mapper's date, local-date and
	 * enum-name handlers.
	 */
	private static final ObjectMapper mapper = createMapper().registerModule(
		new SimpleModule().setDeserializerModifier(new EnumDeserializerModifier())
	);

	private final List<AccountItem> accountsList = new ArrayList<>();
	/**
	 * The views wrap lists that the loaders clear and refill in place, so a reference taken
	 * earlier sees later loads.
	 */
	public final List<AccountItem> accounts = Collections.unmodifiableList(accountsList);
	private final List<HistoryItem> historyList = new ArrayList<>();
	final List<HistoryItem> history = Collections.unmodifiableList(historyList);

	private List<LoanType> loanTypesList = new ArrayList<>();
	List<LoanType> loanTypes = Collections.unmodifiableList(loanTypesList);

	public ResourceLoader accountsLoader = new ResourceLoader() {
		private AccountItem[] loaded;

		// Parsing happens in onLoadBody. The parsed result is held in loaded until onLoadAsyncBody
		// copies it into the shared list.
		@Override protected void onLoadBody() {
			loaded = parseResponse(LoanTransferService.this.getString(ServiceStatus.LT_ACCOUNTS, "accounts"), AccountItem[].class);
		}

		@Override protected void onLoadAsyncBody() {
			// Clear-then-add replaces the whole list on each load, so reloading never appends
			// duplicates.
			accountsList.clear();
			Collections.addAll(accountsList, loaded);
		}
	};

	ResourceLoader historyLoader = new ResourceLoader() {
		private HistoryItem[] loaded;

		@Override protected void onLoadBody() {
			loaded = parseResponse(LoanTransferService.this.getString(ServiceStatus.LT_HISTORY, "loans"), HistoryItem[].class);
		}

		@Override protected void onLoadAsyncBody() {
			historyList.clear();
			Collections.addAll(historyList, loaded);
		}
	};

	final ResourceLoader loanTypesLoader = new ResourceLoader() {
		private LoanTypesResponse loaded;

		@Override protected void onLoadBody() {
			loaded = parseResponse(LoanTransferService.this.getString(ServiceStatus.LT_CALCULATE_PROFIT, LOAN_TYPES_PATH),
				LoanTypesResponse.class);
		}

		@Override protected void onLoadAsyncBody() {
			loanTypesList.clear();
			loanTypesList.addAll(loaded.loanTypes);
		}
	};

	@Inject private LoanTransferService(SessionConfig sessionConfig) {
		// The base URL is the configured service URL, then "/v1.0/", then the session label;
		// relative paths such as "loans/upload" resolve under it.
		super(sessionConfig.loanTransfer.serviceUrl + "/v1.0/" + sessionConfig.label, sessionConfig.loanTransfer.serviceSettings);
	}

	private static ObjectMapper createMapper() {
		// With UPPER_CAMEL_CASE, a field availableAmount maps to the JSON key AvailableAmount.
		// Unknown server properties are ignored rather than failing the parse.
		return new ObjectMapper().
			setPropertyNamingStrategy(PropertyNamingStrategy.UPPER_CAMEL_CASE).
			configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).
			registerModule(
				new SimpleModule().
					addDeserializer(LocalDate.class, new LocalDateDeserializer()).
					addDeserializer(Date.class, new DateDeserializer()).
					addSerializer(LocalDate.class, new LocalDateSerializer()).
					addSerializer(Date.class, new DateSerializer()).
					addSerializer(Enum.class, new EnumNameSerializer())
			);
	}

	ProfitItem fetchProfit(ProfitRequest request) {
		return parseResponse(postObject(ServiceStatus.LT_CALCULATE_PROFIT, PROFIT_PATH, request), ProfitItem.class);
	}

	PeriodItem uploadLoan(LoanTransferInfo info, String accountId) {
		return parseResponse(postObject(
			ServiceStatus.LT_UPLOAD_LOAN,
			UPLOAD_PATH,
			new UploadLoanRequest(info, accountId)
		), PeriodItem.class);
	}

	PeriodItem submitForManualProcessing(LoanTransferInfo info, String accountId, File receipt) {
		// The whole receipt file is read into memory and sent Base64-encoded inside the JSON
		// request.
		final ManualProcessRequest request = new ManualProcessRequest(info, accountId, Base64.encodeBase64String(FileIoUtils.readBytes(receipt)));
		return parseResponse(postObject(ServiceStatus.LT_SUBMIT_FOR_MANUAL_PROCESSING, "loans/submit-for-manual-processing", request), PeriodItem.class);
	}

	@Override
	protected void onAfterError(HttpResponse response) {
		// The base handling runs first. Only code 50002 is rethrown here, with the server's
		// message; other codes and a missing code fall through unchanged.
		super.onAfterError(response);
		Integer errorCode = getErrorCode(response);
		if(errorCode != null) {
			switch (errorCode) {
				case 50002:
					throw new ClientMessageException(errorCode, getErrorMessage(response));
			}
		}
	}

	@Nullable
	private static <T> T parseResponse(@Nullable String json, Class<T> clazz) {
		try {
			// Null or empty bodies yield null instead of a parse. Jackson IOExceptions are wrapped
			// in the unchecked RuntimeIoException.
			return StringUtils.isEmpty(json) ? null : mapper.readValue(json, clazz);
		} catch (IOException e) {
			throw new RuntimeIoException(e);
		}
	}
}
