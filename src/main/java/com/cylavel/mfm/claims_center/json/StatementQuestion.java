/*
 * One statement question with its type and whether an answer is required.
 */
package com.cylavel.mfm.claims_center.json;

public class StatementQuestion{
	public String id;
	public String question;
	public StatementQuestionType questionType;
	public boolean isRequired;
}
