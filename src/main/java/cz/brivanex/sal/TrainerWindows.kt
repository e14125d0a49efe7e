/*
 * Shows a trainer's teaching windows as cards and provides a sheet for adding a new one. Each card
 * builds its heading with windowTitle and has a delete action that calls the callback it is given.
 * The sheet keeps every form field in remembered Compose state and recomputes how many lessons fit
 * on each recomposition. That count also enables the action button. Submitting posts a JSON body
 * to the trainer's windows endpoint from a coroutine, then either hands the server's message to
 * onDone or shows the error inside the sheet.
 */
package cz.brivanex.sal

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * A window with a date is titled by that day. Otherwise it is titled by its weekday, falling back
 * to 1 when the weekday is missing.
 */
fun windowTitle(window: TrainerWindow): String {
    window.date?.let {
        return dayTitleCapital(it)
    }
    val weekday = window.weekday ?: 1
    // An index outside weekdayNames gives an empty name rather than throwing.
    val day = weekdayNames.getOrElse(weekday) { "" }.lowercase()
    return "Každé $day"
}

@Composable
fun TrainerWindowCard(window: TrainerWindow, onDelete: () -> Unit) {
    Card {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier.weight(1f)
            ) {
                Text(
                    text = windowTitle(window),
                    color = P.ink,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 17.sp
                )
                Muted(text = "${window.start}–${window.end} · lekce ${window.lessonMinutes} min")
                // Only the bounds that are set are shown. A window with neither bound shows no
                // extra line.
                val bounds = listOfNotNull(
                    window.validFrom?.let { "od ${Dates.dayTitle(it)}" },
                    window.validUntil?.let { "do ${Dates.dayTitle(it)}" }
                )
                if (bounds.isNotEmpty()) {
                    Muted(text = bounds.joinToString(" "), size = 12)
                }
            }
            Text(
                text = "Smazat",
                color = P.busy.ink,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier
                    .clickable(onClick = onDelete)
                    .padding(8.dp)
            )
        }
    }
}

@Composable
fun TrainerWindowSheet(
    trainer: String,
    onDismiss: () -> Unit,
    onDone: (String) -> Unit
) {
    val scope = rememberCoroutineScope()
    // repeat is either "weekly" or "once". It decides which of weekday, date and validUntil are
    // shown and sent.
    var repeat by remember { mutableStateOf("weekly") }
    var weekday by remember { mutableStateOf("1") }
    var date by remember { mutableStateOf(Dates.todayKey()) }
    var start by remember { mutableStateOf("14:00") }
    var end by remember { mutableStateOf("18:00") }
    var length by remember { mutableStateOf("45") }
    var hasEnd by remember { mutableStateOf(false) }
    // The default end date is 90 days after today. It is only used when hasEnd is switched on.
    var validUntil by remember { mutableStateOf(Dates.addDays(90, Dates.todayKey())) }
    var submitting by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // Integer division gives the number of whole lessons in the span. For example, a difference of
    // 240 with a 45-minute lesson gives 5. An end that is not after the start gives 0.
    val minutes = Dates.minutes(end) - Dates.minutes(start)
    // A length that does not parse as a number falls back to 45, the same fallback the request
    // body uses.
    val lessonLength = length.toIntOrNull() ?: 45
    val fits = if (minutes > 0) minutes / lessonLength else 0

    val submit: () -> Unit = {
        submitting = true
        val body = mutableMapOf<String, Any>(
            "end" to end,
            "lessonMinutes" to (length.toIntOrNull() ?: 45),
            "start" to start
        )
        if (repeat == "weekly") {
            // weekday only ever comes from the pills "1" to "7", so toInt always parses.
            body["weekday"] = weekday.toInt()
            if (hasEnd) body["validUntil"] = validUntil
        } else {
            // One-off windows send only the date. Any weekday or end date chosen earlier is left
            // out.
            body["date"] = date
        }
        scope.launch {
            // runCatching catches both request failures and the ApiException thrown below, so any
            // error reaches onFailure.
            runCatching {
                val payload = Api.raw("POST", "/api/lessons/${Api.segment(trainer)}/windows", body)
                try {
                    // An empty reply body is read as an empty JSON object.
                    Api.json.decodeFromString(MessageResponse.serializer(), payload.ifBlank { "{}" })
                } catch (e: IllegalArgumentException) {
                    throw ApiException("Server odpověděl nečekaně. Zkus aplikaci aktualizovat.")
                }
            }
                .onSuccess { response ->
                    onDone(response.message ?: "Čas výuky je přidaný.")
                }
                .onFailure {
                    error = it.message
                }
            // This runs after either outcome, so the button leaves its loading state even when
            // onDone has already been called.
            submitting = false
        }
    }

    BrandSheet(
        title = "Čas výuky",
        subtitle = "Kdy učíš",
        onDismiss = onDismiss,
        actionLabel = "Přidat",
        enabled = fits > 0,
        loading = submitting,
        onAction = submit
    ) {
        Card {
            ChoicePills(
                listOf("weekly" to "Každý týden", "once" to "Jeden den"),
                repeat
            ) { repeat = it }
            if (repeat == "weekly") {
                ChoicePills(
                    (1..7).map { number -> number.toString() to weekdayNames[number].take(2) },
                    weekday
                ) { weekday = it }
            } else {
                DateField("Den", date) { date = it }
            }
        }

        Card {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                TimePicker("Od", start, Modifier.weight(1f)) { start = it }
                TimePicker("Do", end, Modifier.weight(1f)) { end = it }
            }
            Text(
                text = "Délka lekce (min)",
                color = P.inkMuted,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold
            )
            ChoicePills(
                listOf("30" to "30", "45" to "45", "60" to "60", "90" to "90"),
                length
            ) { length = it }
            FieldNote(
                if (fits > 0) "Vejde se $fits lekcí po $length min."
                else "Do tohoto času se nevejde ani jedna lekce."
            )
        }

        // The end-date option exists only for weekly windows, which matches the body built in
        // submit.
        if (repeat == "weekly") {
            Card {
                ToggleRow("Jen do určitého dne", hasEnd) { hasEnd = it }
                if (hasEnd) {
                    DateField("Do", validUntil) { validUntil = it }
                }
            }
        }

        // error is set only on failure and stays shown until a later failure replaces it.
        error?.let { ErrorBanner(it) }
    }
}
