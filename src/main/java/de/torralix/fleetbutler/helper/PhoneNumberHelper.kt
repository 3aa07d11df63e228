/*
 * Wraps libphonenumber. parse turns text into a number object for the other methods and returns
 * null for blank or unparseable input, so every public method yields null instead of throwing.
 * Numbers without a leading + need a region to parse.
 */
package de.torralix.fleetbutler.helper

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber

/** Splits, recognises and builds international phone numbers (E.164, e.g. "+4915112345678"). */
class PhoneNumberHelper {

    companion object {

        /** "Country (+code)" for every country, in the order of AccountHelper.getLocalizedListOfCountries. */
        @JvmStatic
        val allCountriesCodeText: List<String>
            get() = AccountHelper.getLocalizedListOfCountries().map { (region, name) ->
                getCountryCodeText(region)?.let { "$name ($it)" } ?: name
            }

        /**
         * Without a region only numbers starting with + and a calling code parse; "015112345678"
         * alone gives null, but with "DE" it parses.
         */
        private fun parse(phoneNumber: String?, region: String? = null): Phonenumber.PhoneNumber? {
            if (phoneNumber.isNullOrBlank()) return null
            return try {
                PhoneNumberUtil.getInstance().parse(phoneNumber, region)
            } catch (e: NumberParseException) {
                null
            }
        }

        /** The calling code of a country, e.g. "+49" for "DE"; null for an unknown country. */
        @JvmStatic
        fun getCountryCodeText(region: String?): String? {
            if (region.isNullOrBlank()) return null
            // An unknown or invalid region code makes the library return 0, which maps to null
            // here.
            val code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(region)
            return if (code == 0) null else "+$code"
        }

        /** The country calling code and the national number, e.g. ("+49", "15112345678"). */
        @JvmStatic
        fun separateCountryCodeAndPhoneNumber(phoneNumber: String?): Pair<String, String>? {
            val number = parse(phoneNumber) ?: return null
            // The national number is held as a long, so the text built from it carries no leading
            // zero.
            return Pair("+${number.countryCode}", number.nationalNumber.toString())
        }

        /** The country a number belongs to, e.g. "DE", or null. */
        @JvmStatic
        fun getRegionForNumber(phoneNumber: String?): String? =
            parse(phoneNumber)?.let { PhoneNumberUtil.getInstance().getRegionCodeForNumber(it) }

        /** The number in E.164 form, read as a number of the given country unless it has its own code. */
        @JvmStatic
        fun populatePhoneNumber(regionCode: String?, phoneNumber: String?): String? {
            // With region "DE", "0151 12345678" becomes "+4915112345678"; a number already
            // starting with + keeps its own country.
            val number = parse(phoneNumber, regionCode) ?: return null
            return PhoneNumberUtil.getInstance().format(number, PhoneNumberUtil.PhoneNumberFormat.E164)
        }
    }
}
