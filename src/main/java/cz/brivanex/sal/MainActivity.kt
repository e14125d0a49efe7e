/*
 * Android entry activity that sets up Api, Demo and Push, sends any "url" intent extra to
 * AppNavigation and hosts the Compose App. App keeps the session, hall, schedule and info models
 * for the whole UI and picks which screen to show from the selected tab, the pending navigation
 * route and the session. Lists reload at several points: on resume, on pull-to-refresh, and when a
 * tour starts or ends. TabBar draws the tab row with the Info unread badge. ScreenScaffold wraps
 * each screen in a pull-to-refresh list and passes that list's state and position to Tour.
 */
package cz.brivanex.sal

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.appwidget.updateAll
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Api, Demo and Push are set up here, in this order, before setContent builds any UI.
        Api.init(applicationContext)
        Demo.start(intent)
        Push.init(applicationContext)
        Push.registerIfAllowed()
        enableEdgeToEdge(statusBarStyle = SystemBarStyle.dark(Color.Transparent.toArgb()))
        // Only on a fresh start: after recreation savedInstanceState is non-null and the activity
        // still holds its launch intent, so skipping here keeps that route from being replayed
        // over the restored tab.
        if (savedInstanceState == null) openFrom(intent)
        setContent { App() }
    }

    /**
     * Intents delivered to an activity that is already running are routed the same way as the
     * launch intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        openFrom(intent)
    }

    // Otevře cestu z extra "url", jen pokud začíná lomítkem.
    private fun openFrom(intent: Intent?) {
        val url = intent?.getStringExtra("url")?.takeIf { it.startsWith("/") } ?: return
        AppNavigation.open(url)
    }
}

/** App-wide refresh that [ScreenScaffold]'s pull-to-refresh runs when the screen supplies none of
 *  its own. Defaults to a no-op outside of [App]. */
val LocalRefreshApp = staticCompositionLocalOf<suspend () -> Unit> { {} }

@Composable
fun App() {
    // The models are remembered for the lifetime of this composition, so recomposition reuses
    // them, but they are rebuilt if the activity is recreated.
    val session = remember { SessionModel() }
    val hall = remember { HallModel() }
    val schedule = remember { ScheduleModel() }
    val context = LocalContext.current
    // InfoModel gets the application context, which outlives this activity.
    val info = remember { InfoModel(context.applicationContext) }
    val scope = rememberCoroutineScope()
    // rememberSaveable so the selected tab survives process death.
    var tab by rememberSaveable { mutableStateOf(Tab.Calendar) }

    // Keyed on Unit, so the session is refreshed once when App first composes.
    LaunchedEffect(Unit) { session.refresh() }
    // A different account needs a fresh push subscription and its own announcements.
    LaunchedEffect(session.username) {
        Push.accountChanged()
        info.load()
    }
    // A plain remember, so after activity recreation this is false again until a tour runs.
    var toured by remember { mutableStateOf(false) }
    // Once a tour has run, reload the lists whenever it starts or ends; the hall widget is
    // refreshed only outside the tour.
    LaunchedEffect(Tour.isActive) {
        if (Tour.isActive) toured = true
        if (!toured) return@LaunchedEffect
        launch { hall.load() }
        launch { schedule.load() }
        launch { info.load() }
        if (Tour.isActive) return@LaunchedEffect
        runCatching { HallWidget().updateAll(context) }
    }

    val pending = AppNavigation.pending
    LaunchedEffect(pending) {
        // Example: "/rozpis/3" and "/lekce/7" select Lessons, "/info" selects Info and "/x" falls
        // back to Calendar; startsWith also matches "/informace" as Info. After the tab is set,
        // done() is called.
        val route = AppNavigation.pending ?: return@LaunchedEffect
        tab = when {
            route.startsWith("/rozpis") || route.startsWith("/lekce") -> Tab.Lessons
            route.startsWith("/info") -> Tab.Info
            route.startsWith("/profil") -> Tab.Account
            else -> Tab.Calendar
        }
        AppNavigation.done()
    }

    // Back in the foreground: bring the lists and the hall widget up to date.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        scope.launch { refreshListsAndWidget(schedule, hall, info, context) }
    }

    // Admin appears only when the session may administer; all other tabs keep their Tab.entries
    // order.
    val visibleTabs = Tab.entries.filter { it != Tab.Admin || session.canAdminister }
    // If the current tab is no longer visible, for example Admin after rights are lost, the tab
    // falls back to Calendar during composition.
    if (tab !in visibleTabs) tab = Tab.Calendar

    // Only raises the flag; the login overlay below reacts to it.
    val openAccount: () -> Unit = { AppNavigation.signingIn = true }

    // App-wide refresh that drives every list's pull-to-refresh below — see ScreenScaffold. A
    // coroutineScope block so the bookings and info fetches run concurrently off the caller (the
    // pull gesture's launching scope) instead of back-to-back.
    val refreshApp: suspend () -> Unit = {
        coroutineScope {
            // coroutineScope returns only after both loads finish, so the pull indicator stays up
            // until then. A failure in one cancels the other and is rethrown to the caller. The
            // hall is not reloaded here.
            launch { schedule.load() }
            launch { info.load() }
        }
    }

    Column(Modifier.fillMaxSize().background(P.page)) {
        // weight(1f) gives the screen all height left over after the update bar and the tab bar.
        Box(Modifier.weight(1f)) {
            CompositionLocalProvider(LocalRefreshApp provides refreshApp) {
                when (tab) {
                    Tab.Calendar -> CalendarScreen(hall = hall, session = session, openAccount = openAccount)
                    // The Lessons tab shows one of two screens, chosen from the navigation state
                    // and the session.
                    Tab.Lessons -> when (AppNavigation.lessonsSection(session)) {
                        LessonsSection.Trainers -> LessonsScreen(session = session, onSignIn = openAccount)
                        LessonsSection.Schedule -> ScheduleScreen(model = schedule, session = session, onSignIn = openAccount)
                    }
                    Tab.Info -> InfoScreen(model = info, session = session)
                    Tab.Admin -> AdminScreen(session = session)
                    Tab.Account -> AccountScreen(session = session)
                }
            }
        }
        // Between the screen and the tabs. Hidden during the tour.
        if (!Tour.isActive) UpdateBar()
        TabBar(tabs = visibleTabs, tab = tab, unread = info.unread, onSelect = { tab = it })
    }

    // Drawn after the Column so it covers the app. It disappears once the user is signed in, even
    // if signingIn is still set; its dismiss callback clears the flag.
    if (AppNavigation.signingIn && !session.isSignedIn) LoginScreen(model = session) {
        AppNavigation.signingIn = false
    }

    // Composed last so the tour overlay sits above everything, the login overlay included.
    if (Tour.isActive) TourLayer()
}

/**
 * One equal-width cell per tab, sized by weight(1f), in a 56dp row above the navigation bar inset.
 */
@Composable
private fun TabBar(tabs: List<Tab>, tab: Tab, unread: Int, onSelect: (Tab) -> Unit) {
    Column(Modifier.fillMaxWidth().background(P.surface)) {
        HorizontalDivider(thickness = 0.5.dp, color = P.line)
        Row(Modifier.fillMaxWidth().navigationBarsPadding().height(56.dp)) {
            for (item in tabs) {
                val selected = item == tab
                val tint = if (selected) P.accent else P.inkSoft
                val interaction = remember { MutableInteractionSource() }
                Column(
                    Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        // selectable (not clickable) so the node carries Role.Tab; no press
                        // indication is drawn.
                        .selectable(
                            selected = selected,
                            interactionSource = interaction,
                            indication = null,
                            role = Role.Tab
                        ) { onSelect(item) },
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Unread count badge, shown only on the Info tab.
                    BadgedBox(badge = {
                        if (item == Tab.Info && unread > 0) Badge(containerColor = P.now, contentColor = Color.White) {
                            // 3 unread shows "3"; 12 shows "9+".
                            Text(if (unread > 9) "9+" else "$unread", fontSize = 9.sp)
                        }
                    }) {
                        Icon(
                            item.icon, contentDescription = null, modifier = Modifier.size(25.dp),
                            tint = tint
                        )
                    }
                    Spacer(Modifier.height(2.dp))
                    // maxLines = 1 keeps every label to one line, so the cells stay level.
                    Text(
                        text = item.title,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Medium,
                        color = tint,
                        lineHeight = 14.sp,
                        maxLines = 1
                    )
                }
            }
        }
    }
}

/** Screen layout: [header] on top, a pull-to-refresh list of [content] and an optional [footer].
 *  Pulling runs [onRefresh], or the app-wide [LocalRefreshApp] when none is given. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScreenScaffold(
    header: @Composable () -> Unit,
    onRefresh: (suspend () -> Unit)? = null,
    footer: (@Composable () -> Unit)? = null,
    content: LazyListScope.() -> Unit
) {
    // The refresh App provides, or the no-op default when used outside App.
    val refreshApp = LocalRefreshApp.current
    val scope = rememberCoroutineScope()
    val keyboard = LocalSoftwareKeyboardController.current
    val focus = LocalFocusManager.current
    // Local flag that drives the indicator; it is set only by the launch below.
    var refreshing by remember { mutableStateOf(false) }
    val listState = rememberLazyListState()
    // The tour scrolls and highlights within the current list.
    DisposableEffect(listState) {
        // The identity check on dispose clears Tour.list only while it still points at this list,
        // so a list registered by another screen is left in place.
        Tour.list = listState
        onDispose { if (Tour.list === listState) Tour.list = null }
    }

    Column(Modifier.fillMaxSize()) {
        header()
        PullToRefreshBox(
            isRefreshing = refreshing,
            onRefresh = {
                scope.launch {
                    refreshing = true
                    // The finally clears the indicator even if the refresh throws or the coroutine
                    // is cancelled when this scaffold leaves composition.
                    try {
                        (onRefresh ?: refreshApp)()
                    } finally {
                        refreshing = false
                    }
                }
            },
            modifier = Modifier.weight(1f)
        ) {
            // After each layout the list's top y in root coordinates is stored in Tour.listTop for
            // the tour overlay.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .onGloballyPositioned { Tour.listTop = it.positionInRoot().y }
                    // Tapping outside a field dismisses the keyboard.
                    .pointerInput(Unit) {
                        // Only taps are detected here; drags still scroll the list and drive the
                        // pull gesture.
                        detectTapGestures {
                            focus.clearFocus()
                            keyboard?.hide()
                        }
                    },
                state = listState,
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 14.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                content = content
            )
        }
        // The footer sits below the refresh box, outside the list, so it neither scrolls nor moves
        // with the pull.
        footer?.invoke()
    }
}
