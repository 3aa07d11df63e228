/*
 * Loads vehicle FAQs from the bundled faq.json asset and fills their texts from string resources,
 * then lets callers look up one vehicle's FAQ, one item in it, or a category's display name.
 * getVehicleFAQ drives the flow: getAllVehicleFAQ reads and parses the asset, and
 * getLocalizedVehicleFAQ overwrites titles and texts in place. Nothing is cached, so each lookup
 * reads and parses the asset again. Resource names are built as "faq_<model>_<label>_<suffix>",
 * and a text from the JSON is replaced only when a resource with that name exists.
 */
package de.torralix.fleetbutler.helper

import android.content.Context
import com.fasterxml.jackson.databind.ObjectMapper
import de.torralix.fleetbutler.models.FAQItem
import de.torralix.fleetbutler.models.VehicleFAQ
import de.torralix.fleetbutler_sdk.models.Car
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.Locale
import kotlin.jvm.JvmStatic

class FAQHelper {

    companion object {

        /**
         * Returns null when the context is missing or reading or parsing fails (Jackson's parse
         * errors are IOExceptions too), otherwise the parsed list with every entry localized.
         */
        private fun getAllVehicleFAQ(context: Context?): List<VehicleFAQ>? {
            if (context == null) {
                return null
            }

            var vehicleFAQList: MutableList<VehicleFAQ>?
            try {
                val stringBuilder = StringBuilder()
                val inputStream: InputStream = context.assets.open("faq.json")
                // Lines are joined with no separator, which JSON tolerates because line breaks
                // between tokens are only whitespace.
                val fileReader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))
                var line: String?
                while (fileReader.readLine().also { line = it } != null) {
                    stringBuilder.append(line)
                }
                fileReader.close()

                // Parse to objects
                val objectMapper = ObjectMapper()
                // A collection type is built explicitly so Jackson produces a list of VehicleFAQ
                // objects rather than generic maps.
                vehicleFAQList = objectMapper.readValue(
                    stringBuilder.toString(),
                    objectMapper.typeFactory.constructCollectionType(
                        MutableList::class.java,
                        VehicleFAQ::class.java
                    )
                )
            } catch (e: IOException) {
                e.printStackTrace()
                vehicleFAQList = null
            }

            // Read localized strings for views
            val localizedList = vehicleFAQList
            // Each entry is mutated in place and the same object is written back, so the list
            // keeps its order and size.
            localizedList?.forEachIndexed { index, vehicleFAQ ->
                localizedList[index] = getLocalizedVehicleFAQ(context, vehicleFAQ)
            }

            return localizedList
        }

        /**
         * Example: model "VW_Golf" and item label "door" look up "faq_vw_golf_door_title" and
         * "faq_vw_golf_door_description_text"; only the model is lowercased, never the label.
         */
        private fun getLocalizedVehicleFAQ(context: Context?, vehicleFAQ: VehicleFAQ): VehicleFAQ {
            if (context == null) {
                return vehicleFAQ
            }
            vehicleFAQ.faqItems?.forEach { faqItem ->
                // get title
                var resId = context.resources.getIdentifier(
                    "faq_" + vehicleFAQ.model?.lowercase(Locale.getDefault()) + "_" + faqItem.label + "_title",
                    "string",
                    context.packageName
                )
                // getIdentifier returns 0 for an unknown name, so the value from the JSON is kept
                // in that case.
                if (resId > 0) {
                    faqItem.title = context.getString(resId)
                }

                // get description text
                resId = context.resources.getIdentifier(
                    "faq_" + vehicleFAQ.model?.lowercase(Locale.getDefault()) + "_" + faqItem.label + "_description_text",
                    "string",
                    context.packageName
                )
                if (resId > 0) {
                    faqItem.description = context.getString(resId)
                }

                // Step resources combine the vehicle model with the step's own label, not the
                // item's label.
                faqItem.faqSteps?.forEachIndexed { index, faqStep ->
                    // get title
                    resId = context.resources.getIdentifier(
                        "faq_" + vehicleFAQ.model?.lowercase(Locale.getDefault()) + "_" + faqStep.label + "_title",
                        "string",
                        context.packageName
                    )
                    if (resId > 0) {
                        faqStep.title = context.getString(resId)
                    }

                    // get info
                    resId = context.resources.getIdentifier(
                        "faq_" + vehicleFAQ.model?.lowercase(Locale.getDefault()) + "_" + faqStep.label + "_info_text",
                        "string",
                        context.packageName
                    )
                    if (resId > 0) {
                        faqStep.info = context.getString(resId)
                    }
                }
            }
            return vehicleFAQ
        }

        @JvmStatic
        fun getVehicleFAQ(context: Context?, vehicle: Car?): VehicleFAQ? {
            if (context == null) {
                return null
            }

            // The key is manufacturer and model name, lowercased and joined by an underscore, e.g.
            // "VW" and "Golf" give "vw_golf", matching the model field in faq.json.
            val model = "${vehicle?.carModel?.carManufacturer?.name?.lowercase(
                Locale.getDefault()
            )}_${vehicle?.carModel?.name?.lowercase(Locale.getDefault())}"
            // Returns the first entry whose model equals the key; a non-local return exits
            // getVehicleFAQ from inside the lambda.
            getAllVehicleFAQ(context)?.forEach { vehicleFAQ ->
                if (vehicleFAQ.model != null && vehicleFAQ.model == model) {
                    return vehicleFAQ
                }
            }
            return null
        }

        @JvmStatic
        fun getFAQItem(vehicleFAQ: VehicleFAQ?, faqItemLabel: String): FAQItem? {
            // Matches the label exactly, case included, and returns the first hit.
            vehicleFAQ?.faqItems?.forEach { faqItem ->
                if (faqItem.label != null && faqItem.label == faqItemLabel) {
                    return faqItem
                }
            }
            return null
        }

        @JvmStatic
        fun getFAQCategoryName(context: Context?, categoryLabel: String?): String? {
            if (context == null) {
                return null
            }

            // Example: category "Charging" looks up the string resource
            // "faq_category_charging_label"; null is returned when it does not exist.
            val resId = context.resources.getIdentifier(
                "faq_category_" + categoryLabel?.lowercase(Locale.getDefault()) + "_label",
                "string",
                context.packageName
            )
            return if (resId > 0) context.getString(resId) else null
        }
    }
}
