/*
 * Shows a country calling-code picker next to a number field and joins the two into one formatted
 * phone number. newInstance stores an initial number. onCreateView loads the region list and the
 * code labels, splits the initial number, preselects its region and fills the field with the
 * national part. Picking a country in the dialog updates selectedCountryIndex and the label.
 * getFormattedNumber reads the field and the selected region and passes both to
 * PhoneNumberHelper.populatePhoneNumber.
 */
package de.torralix.fleetbutler.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.FragmentPhoneNumberEntryBinding
import de.torralix.fleetbutler.helper.AccountHelper
import de.torralix.fleetbutler.helper.PhoneNumberHelper

class PhoneNumberEntryFragment : Fragment(), FragmentViewBindingHolder<FragmentPhoneNumberEntryBinding> by FragmentViewBindingHolderImpl() {

    /**
     * Indexed by the same position as countriesCodeTextList, so both lists must keep the same
     * order and length.
     */
    private var countriesRegionList: List<String>? = null
    private var countriesCodeTextList: Array<CharSequence>? = null
    private var phoneNumber: String? = null

    companion object {
        fun newInstance(phoneNumber: String?): PhoneNumberEntryFragment {
            val fragment = PhoneNumberEntryFragment()
            fragment.phoneNumber = phoneNumber
            return fragment
        }
    }

    /**
     * Stays -1 when the initial number's region is not in countriesRegionList; updateUI and
     * getFormattedNumber both handle that case.
     */
    private var selectedCountryIndex = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentPhoneNumberEntryBinding.inflate(layoutInflater)
        return initBinding(binding, this) {
            countriesRegionList = AccountHelper.getLocalizedListOfCountries().keys.toList()
            countriesCodeTextList = PhoneNumberHelper.allCountriesCodeText.toTypedArray()

            this@PhoneNumberEntryFragment.binding?.countryCodeRow?.setOnClickListener {
                // show country picker
                val context = context ?: return@setOnClickListener
                countriesRegionList ?: return@setOnClickListener
                val codeTextList = countriesCodeTextList ?: return@setOnClickListener
                val dialog =
                    MaterialAlertDialogBuilder(context, R.style.WhiteLabelAlertDialog)
                // The dialog index is used directly as an index into countriesRegionList. Passing
                // -1 opens the dialog with no row checked.
                dialog.setSingleChoiceItems(codeTextList, selectedCountryIndex) { dialogInterface, index ->
                    selectedCountryIndex = index
                    updateUI()
                    dialogInterface.dismiss()
                }
                dialog.show()
            }

            val countryPhoneCode = PhoneNumberHelper.separateCountryCodeAndPhoneNumber(phoneNumber)
            selectedCountryIndex =
                countriesRegionList?.indexOf(PhoneNumberHelper.getRegionForNumber(phoneNumber)) ?: -1
            updateUI()
            this@PhoneNumberEntryFragment.binding?.phoneNumberInput?.setText(countryPhoneCode?.second ?: "")
        }
    }

    private fun updateUI() {
        // The generic label stays if no country is selected or if getCountryCodeText returns null
        // for the region.
        var countryCodeText = getString(R.string.account_country_code_label)
        if (selectedCountryIndex != -1) {
            countryCodeText = PhoneNumberHelper.getCountryCodeText(
                countriesRegionList?.get(selectedCountryIndex)
            ) ?: countryCodeText
        }
        binding?.countryCodeTitle?.text = countryCodeText
    }

    fun getFormattedNumber(): String? {
        val phoneNumber = binding?.phoneNumberInput?.text?.toString()
        // getOrNull turns index -1 into a null region instead of throwing.
        val regionCode = countriesRegionList?.getOrNull(selectedCountryIndex)
        return PhoneNumberHelper.populatePhoneNumber(regionCode, phoneNumber)
    }

}
