/*
 * Base for the e-document list services. Each subclass builds one loader for refresh and one for
 * load-more, and both write the shared currentDate, documentList and hasMore fields, which callers
 * read through documentListView. downloadDocument fetches a document's bytes by id into a temp
 * file cached per id, and fetchResponse sends a StartDate query and parses the JSON reply.
 */
package com.cylavel.mfm.edocs;

import com.google.common.collect.Lists;
import com.cylavel.common.android.ResourceLoader;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.MfmBaseRequest;
import com.cylavel.mfm.edocs.json.Edocument;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

import org.apache.commons.io.FileUtils;
import org.joda.time.LocalDate;

abstract class EDocumentsService extends MfmBaseRequest {
	private static final Logger2 log = Logger2.FACTORY.create();
	/**
	 * Static, so the same object goes to getString from every instance of every subclass.
	 */
	private static final Object lock = new Object();

	/**
	 * Built during base-class construction through the subclass's createLoader, before any
	 * subclass field initializers run.
	 */
	final ResourceLoader refreshTask = createLoader(true);

	final ResourceLoader loadMoreTask = createLoader(false);

	@Inject
	FeatureSettingsRegistry2 session;

	LocalDate currentDate;
	final List<Edocument> documentList = new ArrayList<Edocument>();
	final List<Edocument> documentListView = Collections.unmodifiableList(documentList);
	boolean hasMore;

	/**
	 * Keyed by document id; ConcurrentHashMap rejects null keys, so a null docId throws.
	 */
	private final Map<String, File> downloadCache = new ConcurrentHashMap<String, File>();

	EDocumentsService() {
		super("EDocumentsService");
	}

	abstract ResourceLoader createLoader(final boolean refresh);

	File downloadDocument(final String docId) {
		File tmp = downloadCache.get(docId);
		// A cached file that has since been deleted is downloaded again.
		if (tmp != null && tmp.exists()) {
			return tmp;
		}
		try {
			final InputStream data = new ByteArrayInputStream(getBytes(null, "DocumentFileById?id="
					+ LangUtils.urlEncode(docId)));
			tmp = ResourceUtils.createTempFile();
			FileUtils.copyInputStreamToFile(data, tmp);
			downloadCache.put(docId, tmp);
			return tmp;
		} catch (final Exception e) {
			log.e(e, "Cannot download pdf with {} documentId", docId);
			FileUtils.deleteQuietly(tmp);
			throw new RuntimeException(e);
		}
	}

	<T> T fetchResponse(final String beginDate, final String uri, Class<T> valueType) {
		List<BasicNameValuePair> params = Lists.newArrayList(new BasicNameValuePair("StartDate", beginDate));
		// With uri Statements the request becomes Statements?StartDate= plus the form-encoded
		// date.
		return parseJson(getString(lock, uri + "?" + URLEncodedUtils.format(params, "UTF-8")), valueType);

	}

}
