package cz.brivanex.sal

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material.icons.rounded.WarningAmber
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun Card(modifier: Modifier = Modifier, padding: Int = 16, content: @Composable ColumnScope.() -> Unit) {
    Surface(
        modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = P.surface,
        border = BorderStroke(1.dp, P.line),
    ) {
        Column(Modifier.padding(padding.dp), verticalArrangement = Arrangement.spacedBy(10.dp), content = content)
    }
}

@Composable
fun Muted(text: String, size: Int = 14) {
    Text(text, color = P.inkMuted, fontSize = size.sp, lineHeight = (size + 5).sp)
}

@Composable
fun FieldNote(text: String) {
    Text(text, color = P.inkSoft, fontSize = 12.sp, lineHeight = 16.sp)
}

@Composable
private fun Banner(text: String, style: KindStyle, icon: ImageVector) {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(style.background)
            .border(1.dp, style.line, RoundedCornerShape(14.dp)).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, tint = style.ink, modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(10.dp))
        Text(text, color = style.ink, fontSize = 14.sp, lineHeight = 19.sp)
    }
}

@Composable
fun ErrorBanner(message: String) = Banner(message, P.busy, Icons.Rounded.ErrorOutline)

@Composable
fun NoticeBanner(message: String) = Banner(message, P.free, Icons.Rounded.CheckCircle)

@Composable
fun WarningBanner(text: String) = Banner(text, P.cleanup, Icons.Rounded.WarningAmber)

@Composable
fun SectionTitle(text: String, icon: ImageVector? = null) {
    Row(Modifier.padding(top = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        icon?.let {
            Icon(it, null, tint = P.accent, modifier = Modifier.size(20.dp))
            Spacer(Modifier.width(8.dp))
        }
        Text(text, color = P.ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun CardTitle(text: String, icon: ImageVector) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, tint = P.accent, modifier = Modifier.size(22.dp))
        Spacer(Modifier.width(10.dp))
        Text(text, color = P.ink, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
fun EmptyCard(icon: ImageVector, title: String, text: String) {
    Card {
        Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(icon, null, tint = P.inkSoft, modifier = Modifier.size(36.dp))
            Spacer(Modifier.size(8.dp))
            Text(title, color = P.ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
            Text(text, color = P.inkMuted, fontSize = 14.sp, textAlign = TextAlign.Center)
        }
    }
}

@Composable
fun HeroCard(style: KindStyle, label: String, title: String, detail: String) {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(style.background)
            .border(1.dp, style.line, RoundedCornerShape(18.dp)).padding(16.dp),
    ) {
        Text(label.uppercase(), color = style.ink, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        Text(title, color = style.ink, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold)
        if (detail.isNotEmpty()) Text(detail, color = style.ink, fontSize = 15.sp)
    }
}

@Composable
fun ListState(loading: Boolean, error: String?, empty: Boolean, emptyText: String) {
    when {
        loading -> Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = P.accent)
        }
        error != null -> ErrorBanner(error)
        empty -> Card { Muted(emptyText) }
    }
}

@Composable
fun Badge(text: String, style: KindStyle) {
    Text(
        text,
        Modifier.clip(CapsuleShape).background(style.background).border(1.dp, style.line, CapsuleShape)
            .padding(horizontal = 8.dp, vertical = 2.dp),
        color = style.ink, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
    )
}

@Composable
fun InfoLine(label: String, value: String) {
    Row {
        Text(label, Modifier.width(150.dp), color = P.inkMuted, fontSize = 14.sp)
        Text(value, color = P.ink, fontSize = 14.sp)
    }
}

@Composable
fun DetailRow(icon: ImageVector, label: String, value: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, tint = P.accent, modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(12.dp))
        Column {
            Text(label, color = P.inkMuted, fontSize = 12.sp)
            Text(value, color = P.ink, fontSize = 15.sp)
        }
    }
}

@Composable
fun IconText(icon: ImageVector, text: String, color: Color, size: Int) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, tint = color, modifier = Modifier.size((size + 3).dp))
        Spacer(Modifier.width(6.dp))
        Text(text, color = color, fontSize = size.sp, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
fun AdminLink(icon: ImageVector, title: String, subtitle: String, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).clickable(onClick = onClick).padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, tint = P.accent, modifier = Modifier.size(24.dp))
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            Text(title, color = P.ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            Muted(subtitle, 13)
        }
        Icon(Icons.Rounded.ChevronRight, null, tint = P.inkSoft, modifier = Modifier.size(20.dp))
    }
}

@Composable
fun AdminDivider() {
    HorizontalDivider(Modifier.padding(start = 48.dp), color = P.line)
}

@Composable
fun TimeColumn(start: String, end: String?, color: Color) {
    Column(Modifier.width(58.dp)) {
        Text(start, color = color, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        end?.let { Text(it, color = color.copy(alpha = 0.7f), fontSize = 12.sp) }
    }
}

@Composable
fun DayBox(date: String) {
    Column(
        Modifier.size(48.dp).clip(RoundedCornerShape(12.dp)).background(P.subtle),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(Dates.shortWeekday(date), color = P.inkMuted, fontSize = 11.sp)
        Text(Dates.dayNumber(date), color = P.ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun SignInPrompt(icon: ImageVector, title: String, body: String, onSignIn: () -> Unit) {
    Card {
        Icon(icon, null, tint = P.accent, modifier = Modifier.size(36.dp))
        Text(title, color = P.ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Muted(body)
        PrimaryButton("Přihlásit se", Modifier.fillMaxWidth(), onClick = onSignIn)
    }
}
