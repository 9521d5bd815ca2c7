package com.cydelor.shop;

import com.melnetor.util.LocalizedString;

import java.util.Locale;

/**
 * A multi-language text of the shop server, read by LocalizedString.
 */
public class ServerLocalizedString {
    private final LocalizedString mText;

    public ServerLocalizedString(String raw) {
        mText = new LocalizedString(raw);
    }

    public String getString() {
        return mText.getString();
    }

    /** English gives the server's default (English) text; other languages the current locale's. */
    public String getString(Locale locale) {
        return Locale.ENGLISH.getLanguage().equals(locale.getLanguage()) ? mText.getDefaultString() : mText.getString();
    }
}
