package cz.brivanex.sal

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.SystemUpdate
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * Horní lišta s nabídkou aktualizace. Zobrazí se, je-li k dispozici novější verze.
 * Tlačítko „Aktualizovat" spustí instalaci, při nutné přeinstalaci otevře stránku ke stažení.
 */
@Composable
fun UpdateBar() {
    val ui = Updates.available
    // This scope is tied to the bar's composition, so an install launched from the button is
    // cancelled if the bar leaves composition.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current
    AnimatedVisibility(
        visible = ui != null,
        enter = fadeIn() + expandVertically(),
        exit = fadeOut() + shrinkVertically(),
    ) {
        // Venkovní vrstva s malým okrajem; pilulka uvnitř dostane gradient.
        Column(
            Modifier
                .fillMaxWidth()
                .background(p.page)
                .padding(horizontal = 12.dp, vertical = 8.dp)
                .clip(RoundedCornerShape(18.dp))
                .background(brandBrush)
                // Mírně asymetrické odsazení: vpravo méně místa než vlevo.
                .padding(start = 14.dp, top = 10.dp, end = 8.dp, bottom = 10.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    Icons.Rounded.SystemUpdate,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = Color.White,
                )
                Spacer(Modifier.width(12.dp))
                // Weight 1 gives the text all the width the icon and buttons leave, so long text
                // does not push the buttons off.
                Column(Modifier.weight(1f)) {
                    val title = when (Updates.step) {
                        Updates.Step.Downloading -> "Stahuje se…"
                        Updates.Step.Installing -> "Instaluje se…"
                        else -> "Nová verze aplikace"
                    }
                    Text(title, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, lineHeight = 19.sp)
                    // A non-null Updates.message always replaces the step-based subtitle,
                    // including the download percentage.
                    val sub = Updates.message ?: when (Updates.step) {
                        // Progress is treated as a 0 to 1 fraction, and toInt truncates, so 0.437
                        // shows as "43 %".
                        Updates.Step.Downloading -> "${(Updates.progress * 100).toInt()} %"
                        Updates.Step.Installing -> "Aplikace se pak zavře, otevři ji znovu."
                        else -> ui?.versionName ?: ""
                    }
                    Text(sub, color = p.accentSoft, fontSize = 12.sp, lineHeight = 16.sp)
                }
                // While Updates.isBusy() is true, neither button is shown, so no second install
                // can be started and the bar cannot be dismissed from here.
                if (!Updates.isBusy()) {
                    Spacer(Modifier.width(8.dp))
                    Box(
                        Modifier
                            .heightIn(min = 38.dp)
                            .clip(capsuleShape)
                            .background(Color.White)
                            .clickable {
                                // When a reinstall is needed, the download page opens instead of
                                // installing in place.
                                if (Updates.needsReinstall) uriHandler.openUri("https://app.club.example")
                                else scope.launch { Updates.install(context) }
                            }
                            .padding(horizontal = 14.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            if (Updates.needsReinstall) "Stáhnout" else "Aktualizovat",
                            color = Color(0xFF003758),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                    Box(
                        Modifier.size(36.dp).clip(CircleShape).clickable { Updates.dismiss() },
                        contentAlignment = Alignment.Center,
                    ) {
                        // This button has only an icon, so it needs a description. The leading
                        // icon is decorative and has none.
                        Icon(Icons.Rounded.Close, contentDescription = "Později", modifier = Modifier.size(18.dp), tint = Color.White.copy(alpha = 0.8f))
                    }
                }
            }
            if (Updates.step == Updates.Step.Downloading) {
                Spacer(Modifier.size(8.dp))
                // The lambda form reads Updates.progress when the bar is drawn rather than when
                // this block is composed.
                LinearProgressIndicator(
                    progress = { Updates.progress },
                    modifier = Modifier.fillMaxWidth().padding(end = 6.dp).clip(capsuleShape),
                    color = Color.White,
                    trackColor = Color.White.copy(alpha = 0.25f),
                )
            }
        }
    }
}
