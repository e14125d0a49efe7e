package cz.brivanex.sal

/** A human-readable error surfaced to the UI. */
class ApiException(message: String) : Exception(message)
