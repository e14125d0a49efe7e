/*
 * Holds a serializable list of audit entries.
 */
package cz.brivanex.sal

import kotlinx.serialization.Serializable

/**
 * A missing entries field decodes as an empty list.
 */
@Serializable
data class AuditLogResponse(val entries: List<AuditEntry> = emptyList())
