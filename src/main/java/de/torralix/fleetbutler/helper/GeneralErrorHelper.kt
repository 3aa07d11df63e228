package de.torralix.fleetbutler.helper

import de.torralix.fleetbutler.models.GraphitiError

class GeneralErrorHelper {

    companion object {

        /** One exception carrying the details (or titles) of all errors a Graphiti call returned. */
        @JvmStatic
        fun getErrorFromGraphitiErrors(errors: List<GraphitiError?>?): Exception {
            val message = errors.orEmpty().filterNotNull()
                .mapNotNull { error -> error.detail?.takeIf { it.isNotBlank() } ?: error.title?.takeIf { it.isNotBlank() } ?: error.code }
                .joinToString("\n")
            return Exception(message)
        }

        /** The message of an API error to show, or the given default when it has none. */
        @JvmStatic
        fun getStringForApiError(defaultMessage: String, exception: Exception?): String =
            exception?.message?.takeIf { it.isNotBlank() } ?: defaultMessage
    }
}
