/*
 * Wraps an api key string so that it serializes to JSON and prints as the raw string, and compares
 * and hashes by that string.
 */
package app

import models.JsonValue

/**
 * @suppress
 *
 * Represents an api key.
 */
class ApiKey(private val apiKey: String) : JsonValue<String> {
    override fun forJsonPut(): String = apiKey
    override fun toString(): String = apiKey
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ApiKey) return false
        if (apiKey != other.apiKey) return false
        return true
    }
    override fun hashCode(): Int = apiKey.hashCode()
}
