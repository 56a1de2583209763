/*
 * Account group with an id, a name and a total amount.
 */
package com.cylavel.mfm.accounts.json;

import java.math.BigDecimal;

public class Group
{
    public String id;
    public String name;
    public BigDecimal total;
}
