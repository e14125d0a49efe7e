package cz.brivanex.sal

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Init order: Api and Demo before Push, all before content is set.
        Api.init(applicationContext)
        Demo.start(intent)
        Push.init(applicationContext)
        Push.registerIfAllowed()
        enableEdgeToEdge(statusBarStyle = SystemBarStyle.dark(Color.Transparent.toArgb()))
        // Skipped on recreation, so the launch intent's url is not reopened.
        if (savedInstanceState == null) openFrom(intent)
        setContent { App() }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Intents arriving at a running instance are opened here too.
        openFrom(intent)
    }

    // Otevře cestu z extra "url", jen pokud začíná lomítkem.
    private fun openFrom(intent: Intent?) {
        val url = intent?.getStringExtra("url")?.takeIf { it.startsWith("/") } ?: return
        AppNavigation.open(url)
    }
}
