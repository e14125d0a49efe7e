/*
 * Holds an announcement's editable fields with defaults for a new post, plus a factory that builds
 * a schedule notice.
 */
package cz.brivanex.sal

data class AnnouncementDraft(
    val id: String? = null,
    val title: String = "",
    val body: String = "",
    val kind: String = "info",
    val audience: String = "all",
    val pinned: Boolean = false,
) {
    companion object {
        /**
         * The argument ends up in the body, not the title. If it trims to empty, the filter drops
         * it and the body is only the fixed reminder line.
         */
        fun schedule(title: String): AnnouncementDraft = AnnouncementDraft(
            title = "Je tu rozpis externího trenéra",
            body = listOf(title.trim(), "Podívej se, kdy máš lekci.")
                .filter { it.isNotEmpty() }.joinToString("\n"),
            kind = "schedule",
        )
    }
}
