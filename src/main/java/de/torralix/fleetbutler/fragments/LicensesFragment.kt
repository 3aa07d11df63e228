/*
 * Shows the string array of open-source library licences as a single text, one entry per block.
 */
package de.torralix.fleetbutler.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import de.torralix.fleetbutler.R

/**
 * Lists the open-source libraries the app is built with, each with its licence.
 */
class LicensesFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_licenses, container, false)
        // Entries are joined with a blank line between them; an empty array gives an empty text.
        root.findViewById<TextView>(R.id.licenses).text =
            resources.getStringArray(R.array.open_source_licenses).joinToString("\n\n")
        return root
    }
}
