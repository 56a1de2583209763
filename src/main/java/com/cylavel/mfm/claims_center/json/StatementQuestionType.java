/*
 * Question type: its code, validation limits and a description.
 */
package com.cylavel.mfm.claims_center.json;

public class StatementQuestionType{
	public StatementQuestionTypeCode code;
	public ValidationRule validationRule;
	public String description;
}
