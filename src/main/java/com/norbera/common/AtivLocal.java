/*
 * Maps a three-letter language code plus a three-letter country code to one of the integer locale
 * constants below.
 */
package com.norbera.common;

public class AtivLocal 
{
	/**
	 * Values 0 to 17 are the only results GetLocale can return.
	 */
	public static final int EN_US = 0;
	public static final int PT_BR = 1;
	public static final int NL = 2;
	public static final int EN_AU = 3;
	public static final int EN_CA = 4;
	public static final int EN_GB = 5;
	public static final int FR = 6;
	public static final int FR_CA = 7;
	public static final int DE = 8;
	public static final int IT = 9;
	public static final int JA = 10;
	public static final int KO = 11;
	public static final int PT = 12;
	public static final int RU = 13;
	public static final int ZH_CN = 14;
	public static final int ES = 15;
	public static final int ES_MX = 16;
	public static final int SV = 17;

	/**
	 * lang must be non-null and is matched first; locale is checked only for English, Portuguese,
	 * French and Spanish, where it picks a regional variant. Both bibliographic and terminology
	 * codes are accepted, e.g. dut or nld. Unknown languages, and English with an unlisted
	 * country, give EN_US; the other regional languages fall back to their base form, so (fra,
	 * CAN) gives FR_CA (7) and (spa, ARG) gives ES (15).
	 */
	static int GetLocale(String lang, String locale)
	{
		int value;
		
		if(lang.equals("eng"))
		{
			if(locale.equals("USA"))
				value = EN_US;
			else if(locale.equals("CAN"))
				value = EN_CA;
			else if(locale.equals("AUS"))
				value = EN_AU;
			else if(locale.equals("GBR"))
				value = EN_GB;
			else
				value = EN_US;
		}
		else if(lang.equals("por"))
		{
			if(locale.equals("BRA"))
				value = PT_BR;
			else
				value = PT;
		}
		else if(lang.equals("dut") || lang.equals("nld"))
			value = NL;
		else if(lang.equals("fre") || lang.equals("fra"))
		{
			if(locale.equals("CAN"))
				value = FR_CA;
			else
				value = FR;
		}
		else if(lang.equals("ger") || lang.equals("deu"))
			value = DE;
		else if(lang.equals("ita"))
			value = IT;
		else if(lang.equals("jpn"))
			value = JA;
		else if(lang.equals("kor"))
			value = KO;
		else if(lang.equals("rus"))
			value = RU;
		else if(lang.equals("chi") || lang.equals("zho"))
			value = ZH_CN;
		else if(lang.equals("spa"))
		{
			if(locale.equals("MEX"))
				value = ES_MX;
			else
				value = ES;
		}
		else if(lang.equals("swe"))
			value = SV;
		else
			value = EN_US;
		
		return value;
	}
}
