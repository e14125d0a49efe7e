package cz.brivanex.sal

/** Stav formuláře návrhu rozpisu včetně volby zrušení tréninků. */
internal data class ScheduleDraftState(
    val title: String,
    val text: String,
    val published: Boolean,
    val cancelTrainings: Boolean
)
