/*
 * Wraps the user's id as a string; equality compares that string.
 */
package ch.landerel.ccorebtlib.entities

data class User(val userIdString: String)
