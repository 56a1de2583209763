/*
 * Base for listed documents: server id, issue date, subclass-supplied description.
 */
package com.cylavel.mfm.edocs.json;

import org.joda.time.LocalDate;

abstract public class Edocument {
	public String documentId;
	public LocalDate issueDate;

	abstract public String getDescription();
}
