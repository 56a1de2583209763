/*
 * Parsed TaxDocuments reply: the documents and a hasMore flag.
 */
package com.cylavel.mfm.edocs.json;

import com.cylavel.mfm.MwResponse;

import java.util.List;

public class TaxDocumentsResponse extends MwResponse {
	public List<TaxDocument> taxDocuments;
	public boolean hasMore;
}
