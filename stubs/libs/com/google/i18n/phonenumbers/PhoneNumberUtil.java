// Stand-in for libphonenumber's Android flavour (not served): its PhoneNumberUtil with init(Context)
// and the members the app calls. The served libphonenumber jar supplies Phonenumber,
// NumberParseException and the table of country calling codes this class works from.
package com.google.i18n.phonenumbers;

import android.content.Context;

import java.util.List;
import java.util.Map;

public final class PhoneNumberUtil {
    public enum PhoneNumberFormat { E164 }

    private static PhoneNumberUtil instance;
    private final Map<Integer, List<String>> regionsByCode = CountryCodeToRegionCodeMap.getCountryCodeToRegionCodeMap();

    private PhoneNumberUtil() {}

    /** Loads the country table once, before the first number is read. */
    public static synchronized void init(Context appContext) {
        if (instance == null) instance = new PhoneNumberUtil();
    }

    public static synchronized PhoneNumberUtil getInstance() {
        if (instance == null) instance = new PhoneNumberUtil();
        return instance;
    }

    public int getCountryCodeForRegion(String region) {
        for (Map.Entry<Integer, List<String>> e : regionsByCode.entrySet())
            if (e.getValue().contains(region.toUpperCase())) return e.getKey();
        return 0;
    }

    /** The main country of the number's calling code, e.g. "US" for +1. */
    public String getRegionCodeForNumber(Phonenumber.PhoneNumber number) {
        // This always takes the first region listed for the code, so a Canadian +1 number gives
        // "US"; the real method checks the number against each region's own ranges.
        List<String> regions = regionsByCode.get(number.getCountryCode());
        return regions == null ? null : regions.get(0);
    }

    /**
     * Reads "+49 151 1234567" or "0049..." by its own calling code, and "0151 1234567" as a number
     * of the given country, without its trunk prefix 0.
     */
    public Phonenumber.PhoneNumber parse(String text, String defaultRegion) throws NumberParseException {
        String digits = text.replaceAll("[\\s\\-/().]", "");
        boolean international = digits.startsWith("+") || digits.startsWith("00");
        digits = digits.startsWith("+") ? digits.substring(1) : international ? digits.substring(2) : digits;
        if (!digits.matches("\\d{2,17}"))
            throw new NumberParseException(NumberParseException.ErrorType.NOT_A_NUMBER, "Not a phone number: " + text);
        int code = 0;
        String national = null;
        if (international) {
            for (int length = 1; length <= 3 && code == 0; length++) {
                int candidate = Integer.parseInt(digits.substring(0, length));
                if (regionsByCode.containsKey(candidate)) {
                    code = candidate;
                    national = digits.substring(length);
                }
            }
        } else if (defaultRegion != null) {
            code = getCountryCodeForRegion(defaultRegion);
            // Any one leading 0 is dropped for every region; the real parser follows each region's
            // own trunk-prefix rules, so an Italian number keeps its 0.
            national = digits.startsWith("0") ? digits.substring(1) : digits;
        }
        if (code == 0)
            throw new NumberParseException(NumberParseException.ErrorType.INVALID_COUNTRY_CODE, "No calling code: " + text);
        if (national.isEmpty())
            throw new NumberParseException(NumberParseException.ErrorType.NOT_A_NUMBER, "No national number: " + text);
        return new Phonenumber.PhoneNumber().setCountryCode(code).setNationalNumber(Long.parseLong(national));
    }

    public String format(Phonenumber.PhoneNumber number, PhoneNumberFormat format) {
        return "+" + number.getCountryCode() + number.getNationalNumber();
    }
}
