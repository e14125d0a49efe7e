package cz.brivanex.sal

import kotlinx.serialization.Serializable

/** Manifest nové verze. */
@Serializable
data class AppUpdate(
    val versionCode: Int = 0,
    val versionName: String = "",
    val url: String = "",
    /** SHA-256 balíčku */
    val sha256: String = "",
)
