/*
 * A list of groups together with one BigDecimal total.
 */
package com.cylavel.mfm.accounts.json;

import java.math.BigDecimal;
import java.util.List;

public class Summary {
	public List<Group> groups;
	public BigDecimal total;
}
