/*
 * Holds plain string constants for language codes, one per supported language, so callers pass a
 * fixed value instead of typing the code by hand; nothing here validates or looks up codes.
 */
package com.tallavik.synapsesdk.cop;

public class Language
{
    public static final String LANGUAGE_ENGLISH = "en";
    public static final String LANGUAGE_SPANISH = "es";
    public static final String LANGUAGE_FRENCH = "fr";
    public static final String LANGUAGE_GERMAN = "de";
    public static final String LANGUAGE_JAPANESE = "ja";
    public static final String LANGUAGE_PORTUGUESE = "pt-BR";
    public static final String LANGUAGE_SIMPLIFIED_CHINESE = "zh-CN";
    public static final String LANGUAGE_TRADIONAL_CHINESE = "zh-TW";
    public static final String LANGUAGE_KOREAN = "kr";
    public static final String LANGUAGE_RUSSIAN = "ru";
}
