/*
 * Parsed Statements reply: the documents and a hasMore flag.
 */
package com.cylavel.mfm.edocs.json;

import com.cylavel.mfm.MwResponse;

import java.util.List;

public class StatementsResponse extends MwResponse {
	public List<Statement> statements;
	public boolean hasMore;
}
