/*
 * Runs an in-app guided tour over sample data. A global object holds the current step index and
 * answers GET requests with canned responses while the tour runs. Composables tagged with
 * tourTarget report their root-space bounds into a shared map. TourLayer reacts to each index
 * change: it navigates, scrolls the registered list until the target's bounds appear, then dims
 * the screen with a cutout and shows a step card. The card stays hidden until shown catches up
 * with index at the end of that sequence. place picks where the cutout and card go, and Bubble's
 * buttons call back into next, back and finish.
 */
package cz.brivanex.sal

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ChevronLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.toSize
import kotlin.math.max
import kotlin.math.roundToInt
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Průvodce aplikací: kroky s popisovanými prvky a ukázkové odpovědi serveru,
// které se používají, dokud průvodce běží.
object Tour {
    /**
     * The position in this list is the step index. A null target means no cutout, with the card
     * centred. Steps that give no clock value use the TourStep default.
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
         * Only start, next, back and finish write the index, so it is either null or a valid
         * position in steps.
         */
        private set

    /**
     * Holds the index whose scroll sequence has finished, with -1 meaning none. While it differs
     * from index, the card and cutout animate to zero. start and finish reset it so that a
     * restarted tour at step 0 doesn't show before its scroll completes.
     */
    internal var shown by mutableIntStateOf(-1)

    // Hranice popisovaných prvků na obrazovce.
    internal val bounds = mutableStateMapOf<TourTarget, Rect>()
    /**
     * The lazy list that TourLayer scrolls to find targets. When it is null, scrolling is skipped
     * and only bounds that are already recorded are used.
     */
    internal var list: LazyListState? = null
    /**
     * The root-space y of the list's top edge. Targets are aligned 16 dp below it.
     */
    internal var listTop by mutableFloatStateOf(0f)
    val isActive get() = index != null
    /**
     * getOrNull yields null rather than throwing if the index is out of range.
     */
    val step get() = index?.let { steps.getOrNull(it) }
    val count get() = steps.size
    /**
     * This is false outside a tour, because a null index never equals lastIndex.
     */
    val isLast get() = index == steps.lastIndex
    val clock get() = step?.time

    fun start() {
        shown = -1
        index = 0
    }

    /**
     * Returns at once and starts the tour after 1.2 s on a new main-thread scope.
     */
    fun startAfterRegistration() {
        MainScope().launch {
            delay(1_200)
            start()
        }
    }

    /**
     * On the last step this ends the tour instead of advancing. It does nothing when the tour is
     * inactive.
     */
    fun next() {
        index?.let { if (it < steps.lastIndex) index = it + 1 else finish() }
    }

    /**
     * Going back from step 0 ends the tour, so system back inside the tour never leaves the tour
     * layer showing at step 0 again.
     */
    fun back() {
        index?.let { if (it > 0) index = it - 1 else finish() }
    }

    fun finish() {
        index = null
        shown = -1
        AppNavigation.lessonsSection = null
    }

    // Ukázková odpověď pro GET požadavek, dokud průvodce běží; jinak null.
    fun response(method: String, path: String): String? {
        // Only GET requests are answered. Any other method, or any path matched by no branch, gets
        // null.
        if (!isActive || method != "GET") return null
        return when {
            // This is a prefix match, so query strings still match. The exact-match paths below
            // match only the bare path.
            path.startsWith("/api/availability") -> SampleData.tourAvailability()
            path == "/api/lessons" -> SampleData.TRAINERS

            // The trailing slash keeps this apart from the exact /api/lessons branch:
            // /api/lessons/5 gets the calendar, and /api/lessons gets the trainer list.
            path.startsWith("/api/lessons/") -> SampleData.calendar(false)
            path == "/api/rozpis" -> SampleData.schedule(true)
            path == "/api/info" -> SampleData.info(false)
            path == "/api/account/partners" -> SampleData.PARTNERS
            else -> null
        }
    }


}

/** Records the on-screen bounds of [target] for the tour overlay. */
fun Modifier.tourTarget(target: TourTarget): Modifier = composed {
  // Drops the entry when the element leaves composition or the target changes, so stale bounds of
  // an element no longer on screen aren't scrolled to or cut out.
  DisposableEffect(target) {
    onDispose { Tour.bounds.remove(target) }
  }
  // Rewritten on every position change, scrolling included, so the map holds the element's current
  // root position.
  onGloballyPositioned {
    Tour.bounds[target] = Rect(it.positionInRoot(), it.size.toSize())
  }
}

/**
 * The tour: for each step the app navigates to the tab, waits for the landing
 * animation to settle, scrolls the list so the target sits just below its top,
 * darkens the window area with a cutout around the target and places the card
 * beneath it (above when there's no space). No-op outside a tour.
 */
@Composable
fun TourLayer() {
  // Draws nothing when no tour runs.
  val index = Tour.index ?: return
  val step = Tour.step ?: return
  val density = LocalDensity.current
  val haptics = LocalHapticFeedback.current
  // The value goes to 1 only once shown equals index, over 250 ms in and 120 ms out. A step change
  // drops it toward 0 straight away, because shown still holds the old index.
  val appear by animateFloatAsState(
      targetValue = if (Tour.shown == index) 1f else 0f,
      animationSpec = tween(if (Tour.shown == index) 250 else 120),
      label = "tour"
  )

  // This is an estimate until onSizeChanged reports the real card height. place uses the value to
  // decide between above and below.
  var cardHeight by remember { mutableFloatStateOf(with(density) { 190.dp.toPx() }) }

  // On step 0, back calls finish, which removes this layer.
  BackHandler(enabled = true) { Tour.back() } // goes back a step, never exits the app

  // The effect reruns on each index change and cancels the previous run, so an older scroll
  // sequence can't set shown for a step that is no longer current.
  LaunchedEffect(index) {
    haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    AppNavigation.open(step.path)

    // Let the landing settle.
    delay(420)
    // Starting from the top gives the search below a known origin.
    val list = Tour.list
    if (list != null) {
      list.scrollToItem(0)
      delay(60)

      // Target lookup: items get composed only as we scroll.
      if (step.target != null) {
        var tries = 0
        // Scrolls half a viewport per try until the target has bounds, the list can't scroll
        // further, or 16 tries pass. For example, a 2000 px viewport moves 1000 px per try.
        while (Tour.bounds[step.target] == null && tries < 16 && list.canScrollForward) {
          list.scrollBy(list.layoutInfo.viewportSize.height * 0.5f)
          delay(50)
          tries++
        }
        // If the target never registered, nothing scrolls, and place later gets null bounds and
        // centres the card without a cutout.
        val rect = Tour.bounds[step.target]
        if (rect != null) {
          // This puts the target's top 16 dp below the list top. With listTop at 200 px and 16 dp
          // at 48 px, a target at 900 px scrolls by 652 px.
          val topLimit = Tour.listTop + with(density) { 16.dp.toPx() }
          list.animateScrollBy(rect.top - topLimit, tween(300))
        }
      }
    }
    // Bounds are updated asynchronously (onGloballyPositioned), give them time to settle.
    delay(120)
    // Setting shown starts the fade-in, using the bounds recorded after scrolling.
    Tour.shown = index
  }

  // The empty tap handler and the loop that consumes every moved pointer keep taps and drags from
  // acting on the screen behind the overlay. Clickables inside the card still receive their taps.
  BoxWithConstraints(
      Modifier.fillMaxSize()
          .pointerInput(Unit) { detectTapGestures { } }
          .pointerInput(Unit) { awaitPointerEventScope { while (true) awaitPointerEvent().changes.forEach { if (it.previousPosition != it.position) it.consume() } } }
  ) {
    val w = constraints.maxWidth.toFloat()
    val bottomInset = WindowInsets.navigationBars.getBottom(density)
    // The usable height excludes the navigation bar. bottom takes a further 8 dp off and is passed
    // to place as its height.
    val h = constraints.maxHeight.toFloat() - bottomInset
    val bottom = h - with(density) { 8.dp.toPx() }
    val gap = with(density) { 12.dp.toPx() }
    val margin = with(density) { 8.dp.toPx() }

    val bounds = step.target?.let { Tour.bounds[it] }
    val (hole, cardY) = place(bounds, w, bottom, cardHeight, gap, margin)

    val radius = with(density) { 20.dp.toPx() }
    val stroke = with(density) { 2.5.dp.toPx() }
    val accent = P.accentSoft

    // Darkened window area. The hole is punched via BlendMode.DstOut, which
    // works correctly only with offscreen compositing.
    Canvas(Modifier.fillMaxSize().graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }) {
      // A 62% black dim covers everything. The erased hole's alpha follows appear, so the cutout
      // opens as the card fades in.
      drawRect(Color.Black.copy(alpha = 0.62f))
      if (hole != null) {
        drawRoundRect(Color.Black, hole.topLeft, hole.size, CornerRadius(radius),
            blendMode = BlendMode.DstOut, alpha = appear)
      }
    }
    if (hole != null) {
      // The outline is drawn on its own canvas, so the DstOut pass above doesn't erase it.
      Canvas(Modifier.fillMaxSize()) {
        drawRoundRect(accent, hole.topLeft, hole.size, CornerRadius(radius),
            style = Stroke(width = stroke), alpha = appear)
      }
    }

    // While appearing, the card slides up by gap. At appear 0 it sits gap px below cardY, and at 1
    // it sits exactly at cardY.
    Box(
        Modifier.offset { IntOffset(0, (cardY + (1f - appear) * gap).roundToInt()) }
            .fillMaxWidth().padding(horizontal = 16.dp)
            .alpha(appear),
        contentAlignment = Alignment.TopCenter
    ) {
      // The measured height feeds back into cardHeight, which recomposes and reruns place with the
      // real size.
      Bubble(step, index, Modifier.onSizeChanged { cardHeight = it.height.toFloat() })
    }
  }
}

/**
 * No overlap: below the target when there's space, else above; if neither fits,
 * the cutout is shortened and the card goes below it.
 */
private fun place(target: Rect?, w: Float, h: Float, cardH: Float, gap: Float, margin: Float):
    Pair<Rect?, Float> {
  // This is the card top when centred in the usable height, clamped to 0 when the card is taller.
  // For example, h 1800 and cardH 400 give 700.
  val centredTop = max((h - cardH) / 2f, 0f)
  if (target == null) return null to centredTop
  val inset = margin / 2f
  // The cutout is the target grown by margin on each side. Left, top and right are kept half a
  // margin in from the edges, and the bottom is cut at h.
  val hole = Rect(
      (target.left - margin).coerceAtLeast(inset),
      (target.top - margin).coerceAtLeast(inset),
      (target.right + margin).coerceAtMost(w - inset),
      (target.bottom + margin).coerceAtMost(h)
  )
  // Target doesn't fit on screen — darken the whole page instead (center).
  if (hole.height < 2 * margin) return null to centredTop
  return when {
    // The card goes below when card plus gap fits under the cutout. For example, h 1800, hole
    // bottom 900, cardH 400 and gap 36 give 900 ≥ 436, so the card top is at 936.
    h - hole.bottom >= cardH + gap -> hole to hole.bottom + gap
    // The card goes above only if five extra margins also fit. With a margin of 24, hole.top must
    // be at least cardH + gap + 120.
    hole.top >= cardH + gap + margin * 5 -> hole to hole.top - gap - cardH
    else -> hole.copy(bottom = max(h - (cardH + gap), hole.top + margin * 5)).let {
      it to (it.bottom + gap)
    }
  }
}

/**
 * The step card shows the title with a counter, the text, and a button row. Skip is hidden on the
 * last step, and the back chevron appears from the second step on.
 */
@Composable
private fun Bubble(step: TourStep, index: Int, modifier: Modifier) {
  Column(
      modifier
          .widthIn(max = 420.dp).fillMaxWidth()
          .shadow(16.dp, RoundedCornerShape(20.dp))
          .clip(RoundedCornerShape(20.dp))
          .background(P.surface)
          .padding(16.dp),
      verticalArrangement = Arrangement.spacedBy(10.dp)
  ) {
    Row(verticalAlignment = Alignment.CenterVertically) {
      Text(step.title, Modifier.weight(1f), color = P.ink, fontSize = 17.sp,
          fontWeight = FontWeight.SemiBold)
      // The counter is 1-based: index 2 of the 11 steps shows 3/11.
      Text("${index + 1}/${Tour.count}", color = P.inkSoft, fontSize = 12.sp,
          fontWeight = FontWeight.SemiBold)
    }
    Text(step.text, color = P.inkMuted, fontSize = 15.sp, lineHeight = 20.sp)
    Row(verticalAlignment = Alignment.CenterVertically) {
      if (!Tour.isLast) {
        Text("Přeskočit", Modifier.clip(CapsuleShape).clickable { Tour.finish() }
            .padding(horizontal = 4.dp, vertical = 8.dp), color = P.inkMuted, fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold)
      }
      Spacer(Modifier.weight(1f))
      if (index > 0) {
        Box(Modifier.size(40.dp).clip(CircleShape).background(P.subtle).clickable { Tour.back() },
            contentAlignment = Alignment.Center) {
          Icon(Icons.Rounded.ChevronLeft, contentDescription = "Zpět", tint = P.ink)
        }
        Spacer(Modifier.width(10.dp))
      }
      Box(Modifier.height(40.dp).clip(CapsuleShape).background(brandBrush)
          .clickable { Tour.next() }.padding(horizontal = 22.dp),
          contentAlignment = Alignment.Center) {
        // On the last step, next calls finish, so this same button closes the tour.
        Text(if (Tour.isLast) "Hotovo" else "Další", color = Color.White, fontSize = 15.sp,
            fontWeight = FontWeight.Bold)
      }
    }
  }
}
