package com.tallavik.synapsesdk;

public enum Language {
	/**
	 * Supported languages and their COP language codes.
	 */
	Undefined("en"),
	/**
	 * Codes must match what the COP server accepts; Korean is "kr", and Portuguese and Chinese
	 * carry region tags.
	 */
	German("de"),
	English("en"),
	Spanish("es"),
	French("fr"),
	FrenchCanadian("fr-CA"),
	Japanese("ja"),
	Korean("kr"),
	Portuguese("pt-BR"),
	Russian("ru"),
	ChineseSimplified("zh-CN"),
	ChineseTraditional("zh-TW");
	
	private final String m_copValue;
	
	private Language(String copValue)
	{
		this.m_copValue = copValue;
	}
	
	/**
	 * Returns the value of the language as
	 * it is represented by the Synapse COP
	 * 
	 * @return the value of the language as a string
	 */
	public final String GetCopValue()
	{
	  return m_copValue;
	}
}
