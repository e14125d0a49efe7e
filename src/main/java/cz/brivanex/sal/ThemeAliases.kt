package cz.brivanex.sal

import androidx.compose.ui.graphics.Shape

val p: Palette get() = P

val capsuleShape: Shape get() = CapsuleShape
