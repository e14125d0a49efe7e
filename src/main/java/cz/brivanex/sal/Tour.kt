package cz.brivanex.sal

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Průvodce aplikací: kroky s popisovanými prvky a ukázkové odpovědi serveru,
// které se používají, dokud průvodce běží.
object Tour {
    /**
     * Steps are shown in list order. Only the first two set the time "12:00"; the rest use the
     * TourStep default.
     */
    private val steps = listOf(
        TourStep("/", null, "Vítej v TK Koškovi!", "Za minutku ti ukážu, kde co najdeš – na smyšlených ukázkových datech, tvoje skutečná se vrátí hned po průvodci. Můžeš ho kdykoli přeskočit a pustit si ho znovu v Účtu.", "12:00"),
        TourStep("/", TourTarget.HallStatus, "Je sál volný?", "Tady hned vidíš, co je v sále právě teď. Zelená = sál je volný a můžeš přijít trénovat. Červená = obsazeno, šedá = zavřeno.", "12:00"),
        TourStep("/", TourTarget.HallStatus, "A co je „Čeká na úklid“?", "Tohle není obsazeno! Akce už skončila a sál je volný, klidně můžeš trénovat. Jen po ní ještě nikdo nepotvrdil úklid – kdo sál uklidí, klepne na „Uklidil jsem sál“."),
        TourStep("/", TourTarget.CalendarCard, "Kalendář sálu", "Klepni na den a uvidíš jeho program. Přetažením prstem doleva nebo doprava přepneš týden či měsíc."),
        TourStep("/", TourTarget.DayCard, "Program dne", "Akce, tréninky i volné časy vybraného dne. Štítek „Čeká na úklid“ u akce neznamená obsazeno – po jejím konci je sál volný."),
        TourStep("/lekce", TourTarget.Lessons, "Lekce u trenérů", "Volné termíny tvého trenéra. Klepni na termín, objednej si lekci a trenér ji potvrdí."),
        TourStep("/rozpis", TourTarget.ScheduleMine, "Rozpis externího trenéra", "Když přijede externí trenér, přepni nahoře v Lekcích na jeho rozpis. Tvoje lekce najdeme podle příjmení, zvýrazní se a připomeneme ti je hodinu předem."),
        TourStep("/info", TourTarget.Info, "Info z klubu", "Co se právě děje: externí trenér, akce v sále, soustředění a oznámení od klubu. Klepnutím se dostaneš rovnou tam."),
        TourStep("/profil", TourTarget.Notifications, "Upozornění", "Zapni si, co chceš vědět: oznámení klubu, obsazený sál, úklid, nebo připomínku své lekce s odpočtem."),
        TourStep("/profil", TourTarget.Partner, "Partner/ka", "Tančíte každý na svůj účet? Najdi partnera nebo partnerku a uvidíte lekce společně."),
        TourStep("/profil", null, "Hotovo!", "Průvodce najdeš kdykoli v Účtu. Ať se ti dobře tančí!"),
    )

    // Aktuální krok — null = průvodce neběží.
    var index by mutableStateOf<Int?>(null)
        /**
         * Changed only through start, next, back and finish.
         */
        private set

    /**
     * Reset to -1 whenever the tour starts or finishes.
     */
    internal var shown by mutableIntStateOf(-1)

    // Hranice popisovaných prvků na obrazovce.
    internal val bounds = mutableStateMapOf<TourTarget, Rect>()
    internal var list: LazyListState? = null
    internal var listTop by mutableFloatStateOf(0f)
    val isActive get() = index != null
    /**
     * Null while the tour is not running, or if index falls outside the list.
     */
    val step get() = index?.let { steps.getOrNull(it) }
    val count get() = steps.size
    /**
     * False while the tour is not running, because index is then null.
     */
    val isLast get() = index == steps.lastIndex
    val clock get() = step?.time

    fun start() {
        shown = -1
        index = 0
    }

    fun startAfterRegistration() {
        // Waits 1 200 ms, then starts on the main dispatcher, so the state change happens there.
        MainScope().launch {
            delay(1_200)
            start()
        }
    }

    fun next() {
        // From the last step this finishes the tour instead of moving on. Does nothing while the
        // tour is not running.
        index?.let { if (it < steps.lastIndex) index = it + 1 else finish() }
    }

    fun back() {
        // Going back from step 0 ends the tour.
        index?.let { if (it > 0) index = it - 1 else finish() }
    }

    fun finish() {
        index = null
        shown = -1
        AppNavigation.lessonsSection = null
    }

    // Ukázková odpověď pro GET požadavek, dokud průvodce běží; jinak null.
    fun response(method: String, path: String): String? {
        // Non-GET requests, and every request while the tour is off, get null.
        if (!isActive || method != "GET") return null
        return when {
            path.startsWith("/api/availability") -> SampleData.tourAvailability()
            // Exact match, so "/api/lessons?..." falls through to null. Longer paths take the
            // "/api/lessons/" branch below.
            path == "/api/lessons" -> """{"trainers":[{"name":"Jirka","trainer":"jirka"}]}"""

            path.startsWith("/api/lessons/") -> SampleData.calendar(false)
            path == "/api/rozpis" -> SampleData.schedule(true)
            path == "/api/info" -> SampleData.info(false)
            path == "/api/account/partners" -> """{"partner":{"id":"p","name":"Martin Dvořák","username":"martin"},"incoming":[],"outgoing":[]}"""
            else -> null
        }
    }


}
