package cz.brivanex.sal

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/** Not a test: starts the app as Android would, under Robolectric, against a fresh stub server
 *  (README: `mvn test -Dtest=StartApp`), prints the text the screen shows and saves
 *  target/screen.png. -Dsal.user=admin signs that seed user in first. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest(System.getProperty("sal.user")) {
    @Test
    fun start() {
        shows("Kalendář")
        repeat(30) { compose.waitForIdle(); Thread.sleep(100) }
        val root = compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()
        println("---- screen ----\n" + texts(root).joinToString("\n") + "\n----------------")
        runCatching {
            File("target/screen.png").outputStream().use {
                val view = compose.activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                compose.runOnUiThread { view.draw(Canvas(bitmap)) }
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
            println("screenshot: target/screen.png")
        }.onFailure { println("no screenshot: $it") }
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.children.flatMap { texts(it) }
}
