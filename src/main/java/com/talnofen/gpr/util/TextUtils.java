/*
 * Returns the Isd of the first DataHolder country whose code matches the argument ignoring case,
 * with plus signs removed, or an empty string otherwise.
 */
package com.talnofen.gpr.util;

import com.talnofen.gpr.domain.Country;
import com.talnofen.gpr.domain.DataHolder;

public class TextUtils
{
	public static String getIsdCode(String country)
	{
		String isdCode="";
		if(DataHolder.getCountries()!=null)
		{
			for(Country c:DataHolder.getCountries())
			{
				if(country.equalsIgnoreCase(c.getCode()))
				{
					isdCode=c.getIsd().replace("+", "");
					break;
				}
			}
		}
		return isdCode;
	}
}
