/*
 * Shows the user's partner, incoming and outgoing partner requests, and a bottom sheet for
 * searching people to send a request to. The partnership data lives in partners, filled by
 * loadPartnerCard on entry and again after every send reported through onSent. The sheet keeps its
 * search results in its own people list, while sending and error are shared between the card's
 * incoming list and the sheet's results. Setting searching opens the sheet and onSent closes it.
 */
package cz.brivanex.sal

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Groups
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * The partner, requests both ways, and the search for a partner. An incoming request is accepted
 * by sending one back.
 */
@Composable
internal fun PartnerCard(session: SessionModel) {
    val scope = rememberCoroutineScope()
    val partners = remember { mutableStateOf<Partnerships?>(null) }
    val sending = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // Message from the last sent request; it stays on the card until another send replaces it.
    var notice by remember { mutableStateOf<String?>(null) }
    var searching by remember { mutableStateOf(false) }
    // The tour answers this load with its sample partner, so it reloads when the tour starts or ends.
    LaunchedEffect(session.username, Tour.isActive) { loadPartnerCard(partners) }
    // Called with a message after a request is sent: shows it, closes the sheet and reloads
    // partners so the card reflects the change.
    val onSent: (String) -> Unit = {
        notice = it
        searching = false
        scope.launch { loadPartnerCard(partners) }
    }
    val data = partners.value
    Card(Modifier.tourTarget(TourTarget.Partner)) {
        CardTitle("Partner/ka", Icons.Rounded.Groups)
        val partner = data?.partner
        if (partner != null) {
            Text(partner.name, color = P.ink, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        } else {
            Muted("Najdi partnera nebo partnerku a uvidíte lekce společně.")
        }
        val incoming = data?.incoming.orEmpty()
        if (incoming.isNotEmpty()) {
            Muted("Chtějí s tebou tančit:")
            // Incoming requests reuse the search result list; the state is remembered per incoming
            // list, so a reload with different requests gives it a fresh state.
            PartnerSearchSheetItem(remember(incoming) { mutableStateOf(incoming) }, scope, onSent, sending, error)
        }
        val outgoing = data?.outgoing.orEmpty()
        if (outgoing.isNotEmpty()) Muted("Čeká na potvrzení: " + outgoing.joinToString { it.name })
        notice?.let { FieldNote(it) }
        // While the sheet is open the error shows inside the sheet instead, so it never appears
        // twice.
        if (!searching) error.value?.let { ErrorBanner(it) }
        SecondaryButton("Najít partnera", onClick = { error.value = null; searching = true })
    }
    if (searching) {
        // These states are remembered inside the if, so closing the sheet drops the query and
        // results and reopening starts blank.
        val query = remember { mutableStateOf("") }
        val people = remember { mutableStateOf<List<PartnerPerson>>(emptyList()) }
        var finding by remember { mutableStateOf(false) }
        var searched by remember { mutableStateOf(false) }
        BrandSheet(
            title = "Najít partnera",
            onDismiss = { searching = false },
            actionLabel = "Hledat",
            enabled = query.value.isNotBlank(),
            loading = finding,
            onAction = {
                finding = true
                error.value = null
                scope.launch {
                    runCatching {
                        // The query is trimmed before Api.segment, so "  Jan " searches the same
                        // as "Jan".
                        Api.get<FoundPeople>("/api/account/partners/search?q=" + Api.segment(query.value.trim()))
                    }.onSuccess { people.value = it.people; searched = true }
                        .onFailure { error.value = it.message }
                    // Reset after both outcomes; a failed search keeps the earlier people on
                    // screen.
                    finding = false
                }
            },
        ) {
            Card { PartnerSearchFields(query) }
            if (people.value.isNotEmpty()) {
                Card { PartnerSearchSheetItem(people, scope, onSent, sending, error) }
            } else if (searched) {
                Muted("Nikoho takového jsme nenašli.")
            }
            error.value?.let { ErrorBanner(it) }
        }
    }
}
