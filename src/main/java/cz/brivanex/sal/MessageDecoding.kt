package cz.brivanex.sal

// Rozluštění odpovědi, která jen přinese zprávu o výsledku.
internal fun decodeMessage(api: Api, body: String): MessageResponse {
    // A blank body decodes as an empty object rather than failing.
    val text = body.ifBlank { "{}" }
    return try {
        api.json.decodeFromString<MessageResponse>(text)
    } catch (error: IllegalArgumentException) {
        throw ApiException("Server odpověděl neočekávaně. Zkus aplikaci aktualizovat.")
    }
}
