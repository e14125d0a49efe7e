package cz.brivanex.sal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CleaningServices
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Dnešní stav sálu; když sál čeká na úklid, přihlášený ho může potvrdit. */
@Composable
internal fun HallStatusCard(
    hall: HallModel,
    signedIn: Boolean,
    onCleaned: (Booking) -> Unit,
) {
    if (!hall.hasLoaded) {
        Card { Muted(if (hall.isLoading) "Načítám stav sálu…" else "Stav sálu se nepodařilo načíst.") }
        return
    }
    val status = hall.status()
    val style = when (status.tone) {
        Tone.Free -> P.free
        Tone.Busy -> P.busy
        Tone.Cleanup -> P.cleanup
        Tone.Closed -> P.closed
    }
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        HeroCard(style, "Sál teď", status.title, status.detail)
        val booking = status.cleanupBooking
        if (booking != null && signedIn) {
            PrimaryButton(
                "Uklidil jsem sál",
                Modifier.fillMaxWidth(),
                icon = Icons.Rounded.CleaningServices,
                onClick = { onCleaned(booking) },
            )
        }
    }
}
