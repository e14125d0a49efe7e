package cz.brivanex.sal

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
private fun RowScope.ButtonContent(text: String, icon: ImageVector?, loading: Boolean, color: Color) {
    if (loading) {
        CircularProgressIndicator(Modifier.size(18.dp), color = color, strokeWidth = 2.dp)
        Spacer(Modifier.width(8.dp))
    } else if (icon != null) {
        Icon(icon, null, Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
    }
    Text(text, fontWeight = FontWeight.SemiBold)
}

@Composable
fun PrimaryButton(
    text: String,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    enabled: Boolean = true,
    loading: Boolean = false,
    onClick: () -> Unit,
) {
    Button(
        onClick, modifier, enabled = enabled && !loading,
        colors = ButtonDefaults.buttonColors(containerColor = P.accent, contentColor = Color.White),
    ) { ButtonContent(text, icon, loading, P.accent) }
}

@Composable
fun SecondaryButton(
    text: String,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    enabled: Boolean = true,
    loading: Boolean = false,
    onClick: () -> Unit,
) {
    OutlinedButton(
        onClick, modifier, enabled = enabled && !loading,
        colors = ButtonDefaults.outlinedButtonColors(contentColor = P.accent),
        border = BorderStroke(1.dp, P.line),
    ) { ButtonContent(text, icon, loading, P.accent) }
}

@Composable
fun DangerButton(text: String, onClick: () -> Unit) {
    OutlinedButton(
        onClick,
        colors = ButtonDefaults.outlinedButtonColors(contentColor = Danger),
        border = BorderStroke(1.dp, Danger.copy(alpha = 0.4f)),
    ) { Text(text, fontWeight = FontWeight.SemiBold) }
}

@Composable
fun HeaderButton(icon: ImageVector, contentDescription: String, onClick: () -> Unit) {
    IconButton(onClick, Modifier.clip(CircleShape).background(Color.White.copy(alpha = 0.18f))) {
        Icon(icon, contentDescription, tint = Color.White)
    }
}

@Composable
fun ArrowButton(icon: ImageVector, desc: String, onClick: () -> Unit) {
    IconButton(onClick) { Icon(icon, desc, tint = P.ink) }
}
