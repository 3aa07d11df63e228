/*
 * Holds the north-east and south-west corners of a map region as nullable floats and writes them
 * as a JSON object string with the keys ne_lat, ne_lng, sw_lat and sw_lng.
 */
package de.torralix.fleetbutler.models

import org.json.JSONObject

/**
 * The visible map region, sent as the "bounding_box" filter of Graphiti calls.
 */
class BoundingBox {
    var neLat: Float? = null
    var neLng: Float? = null
    var swLat: Float? = null
    var swLng: Float? = null

    /**
     * Missing corners are left out of the JSON.
     */
    fun toJSON(): String = JSONObject().apply {
        putOpt("ne_lat", neLat)
        putOpt("ne_lng", neLng)
        putOpt("sw_lat", swLat)
        putOpt("sw_lng", swLng)
    }.toString()
}
