package de.torralix.fleetbutler.models

import android.text.TextUtils
import de.torralix.fleetbutler.helper.CalendarHelper
import java.util.Calendar
import java.util.Locale

/**
 * This Builder helps to get all parameters set up that are needed in the graphitiCall helper.
 */
class ParamsForGraphitiCallBuilder {
    /**
     * Later calls with the same key overwrite earlier ones, so each key holds one value.
     */
    private val mParams: HashMap<String, Any> = HashMap()

    fun setFields(fieldName: String?, values: List<String?>): ParamsForGraphitiCallBuilder {
        // Values are comma-joined, so ["a", "b"] becomes "a,b" under "fields[name]".
        val value = TextUtils.join(",", values)
        val key = String.format(Locale.getDefault(), "fields[%s]", fieldName)
        mParams[key] = value
        return this
    }

    /**
     * For params
     *
     * @param paramName - e.g., "filter", "fields", "stats", "page" or "extra_fields"
     * @param paramProperty - e.g., "booking_duration" (only for filter), "value" (only for stats), or ""
     * @param value - object/string/etc that should be added
     * @return ParamsForGraphitiCallBuilder
     */
    fun setParams(paramName: String?, paramProperty: String?, value: Any): ParamsForGraphitiCallBuilder {
        // With an empty property the extra format argument is ignored, giving "filter" instead of
        // "filter[]".
        val keyPattern = if (TextUtils.isEmpty(paramProperty)) "%s" else "%s[%s]"
        val key = String.format(Locale.getDefault(), keyPattern, paramName, paramProperty)
        mParams[key] = value
        return this
    }

    /**
     * All fields in "extra_fields[X]" will be returned along the record.
     *
     * @param fieldName - name of the field, e.g. profile_image
     * @param values - list of extra values which needs to be returned (scale, uriPath)
     */
    fun setExtraFields(fieldName: String?, values: List<String?>): ParamsForGraphitiCallBuilder {
        val value = TextUtils.join(",", values)
        val key = String.format(Locale.getDefault(), "extra_fields[%s]", fieldName)
        mParams[key] = value
        return this
    }

    /**
     * Sets the "filter" param for the Graphiti Call
     *
     * @param fieldName the name of the field to filter
     * @param propertyName propertyName for the filter or null
     * @param value can be anything. Will automatically convert a Calendar Object to the correct ISO String
     * and join a List with commas; callers may name it value, values, inValue, inValues or inBooleanValue
     */
    @JvmOverloads
    fun setFilter(fieldName: String?, propertyName: String? = null, value: Any? = null, values: Any? = null,
                  inValue: Any? = null, inValues: List<*>? = null, inBooleanValue: Boolean? = null): ParamsForGraphitiCallBuilder {
        val value: Any = value ?: values ?: inValue ?: inValues ?: inBooleanValue ?: return this
        // For example, fieldName "start" with propertyName "gte" gives "filter[start][gte]", and
        // with a null property "filter[start]".
        val keyPattern: String = when {
            !TextUtils.isEmpty(propertyName) -> {
                "filter[%s][%s]"
            }
            else -> {
                "filter[%s]"
            }
        }
        when (value) {
            is Calendar -> {
                val key = String.format(Locale.getDefault(), keyPattern, fieldName, propertyName)
                // Calendar values are stored as ISO 8601 strings rather than as objects.
                mParams[key] = CalendarHelper.getISO8601String(value)
            }
            is List<*> -> {
                val key = String.format(Locale.getDefault(), keyPattern, fieldName, propertyName)
                // List elements are joined with commas, so [1, 2] becomes "1,2".
                mParams[key] = TextUtils.join(",", value)
            }
            else -> {
                val key = String.format(Locale.getDefault(), keyPattern, fieldName, propertyName)
                mParams[key] = value
            }
        }
        return this
    }

    /**
     * @param values array which values should be included
     * @return ParamsForGraphitiCallBuilder
     */
    fun setInclude(values: List<String?>): ParamsForGraphitiCallBuilder {
        val value = TextUtils.join(",", values)
        mParams["include"] = value
        return this
    }

    /**
     * Sets the "page" param for the Graphiti Call.
     *
     * @param fieldName identifier for the page, e.g., "number" or "size"
     * @param value page identifier
     * @return ParamsForGraphitiCallBuilder
     */
    fun setPage(fieldName: String?, value: Any): ParamsForGraphitiCallBuilder {
        val key = String.format(Locale.getDefault(), "page[%s]", fieldName)
        mParams[key] = value
        return this
    }

    fun setSort(sortByFieldName: String, isDescending: Boolean): ParamsForGraphitiCallBuilder {
        // A leading minus marks descending order, so "name" descending becomes "-name".
        mParams["sort"] = if (isDescending) {
            "-" + sortByFieldName
        } else {
            sortByFieldName
        }
        return this
    }

    fun setStats(fieldName: String?, value: Any): ParamsForGraphitiCallBuilder {
        val key = String.format(Locale.getDefault(), "stats[%s]", fieldName)
        mParams[key] = value
        return this
    }

    /**
     * Returns the live map, not a copy, so later setter calls also change maps already exported.
     */
    fun export(): HashMap<String, Any> {
        return mParams
    }

    /**
     * Reports only the count, never the keys or values.
     */
    override fun toString(): String {
        return "Parameters for graphitiCall (" + mParams.size + " values set)"
    }

}
