package cz.brivanex.sal

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.runtime.Composable

/** Záhlaví stránky správy s tlačítkem zpět na přehled a případnými dalšími akcemi. */
@Composable
internal fun AdminHeader(page: AdminPage, back: () -> Unit, actions: @Composable RowScope.() -> Unit = {}) {
    BrandHeader(page.title, "Správa") {
        HeaderButton(Icons.AutoMirrored.Rounded.ArrowBack, "Zpět", back)
        actions()
    }
}
