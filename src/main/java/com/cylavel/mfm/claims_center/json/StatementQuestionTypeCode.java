/*
 * Kinds of answer a statement question expects.
 */
package com.cylavel.mfm.claims_center.json;

public enum StatementQuestionTypeCode{
	DATE,LIST,TEXT,NUMERIC
}
