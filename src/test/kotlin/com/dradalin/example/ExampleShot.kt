package com.dradalin.example

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Runs the example under Robolectric: signs in through AuthView as a user would, then writes the
 * signed-in screen to `<example.out>.png` and its texts to `<example.out>.txt`. Not part of the
 * test run (its name matches no test pattern); README gives the command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExampleShot {
  @get:Rule val compose = createAndroidComposeRule<ExampleActivity>()

  @Test
  fun showTheSignedInScreen() {
    val out = File(System.getProperty("example.out") ?: "target/example")
    compose.onNode(hasSetTextAction()).performTextInput("ann@acme.com")
    compose.onNode(hasText("Continue") and hasClickAction()).performClick()
    compose.onNode(hasSetTextAction()).performTextInput("example-pw")
    compose.onNode(hasText("Continue") and hasClickAction()).performClick()
    compose.waitForIdle()
    out.absoluteFile.parentFile.mkdirs()
    compose.runOnIdle {
      val view = compose.activity.window.decorView
      val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
      view.draw(Canvas(bitmap))
      File("${out.path}.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
    val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
    File("${out.path}.txt").writeText(texts.joinToString("\n", postfix = "\n"))
    println("Example: wrote ${out.path}.png and ${out.path}.txt")
  }
}
