package com.tallavik.android.nabuutilitylite.bands;

public interface WebViewHostListener {
}
