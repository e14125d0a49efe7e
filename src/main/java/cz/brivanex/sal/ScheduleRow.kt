/*
 * Holds one schedule row: its kind, optional start and end, and text.
 */
package cz.brivanex.sal

data class ScheduleRow(
    val kind: RowKind,
    val start: String?,
    val end: String?,
    val text: String,
) {
    val label: String
        get() = if (kind == RowKind.Group) {
            // Group rows build the label through the groupWord replacement, and other kinds keep
            // the text unchanged.
            ScheduleParser.groupWord.replace(text, "Seminář")
        } else {
            text
        }
}
