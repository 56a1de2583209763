package com.cylavel.mfm.edocs.json;

import org.joda.time.k;

/**
 * Shared shape of a listed document; the id is what downloadDocument sends to fetch the file.
 */
abstract public class Edocument {
	public String documentId;
	public k issueDate;

	abstract public String getDescription();
}
