/*
 * Launches MainActivity under Robolectric, drives its Compose screen by visible text and answers
 * the pickers it opens through the shadow activity. start must run first, since it stores the
 * activity whose shadow answer reads. The tests cover picking, dismissing, removal, saving and
 * re-reading the PNG, a shared photo and the about dialog.
 */
package com.rennotra.backgroundremover

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    /**
     * The rule starts out empty because ActivityScenario, not the rule, sets the content.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var activity: Activity
    // A white PNG with a red square in its middle.
    private val photo = Uri.fromFile(File("src/test/resources/photo.png"))

    /**
     * The photo extra is added on every launch; only the shared-photo test gives an action.
     */
    private fun start(action: String? = null) = ActivityScenario.launch<MainActivity>(
            Intent(action).setClass(getApplication(), MainActivity::class.java).putExtra(Intent.EXTRA_STREAM, photo)
    ).onActivity { activity = it }

    private fun waitFor(text: String) =
            compose.waitUntil(5000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    // Clicks the label, then answers the picker it opens with the uri, or dismisses it.
    private fun answer(label: String, uri: Uri?) {
        compose.onNodeWithText(label).performClick()
        // Takes the intent that the click just started for a result; if the click started none,
        // this fails.
        val intent = shadowOf(activity).nextStartedActivityForResult.intent
        // 0 and -1 are the cancelled and OK result codes; the reply carries the uri as data.
        shadowOf(activity).receiveResult(intent, if (uri == null) 0 else -1, Intent().setData(uri))
    }

    private fun remove() {
        waitFor("Replace")
        // Searching the unmerged tree lets the label be found inside a merged parent node.
        compose.onNodeWithText("Remove", useUnmergedTree = true).performClick()
        waitFor("Background removed.")
    }

    @Test
    fun startAsksForAPhoto() {
        start()
        compose.onNodeWithText("Select a photo to begin.").assertExists()
        compose.onNodeWithText("＋  Select image").assertExists()
    }

    @Test
    fun pickedPhotoIsKeptOnDismissAndSavedWithoutBackground() {
        start()
        answer("＋  Select image", photo)
        waitFor("Replace")
        answer("Replace", null)
        remove()
        val output = File("target/out.png")
        answer("Save PNG", Uri.fromFile(output))
        waitFor("Transparent PNG saved successfully.")
        val saved = BitmapFactory.decodeFile(output.path)
        // The white corner must come out fully transparent, while (10,10) must stay the exact
        // opaque red of the square.
        assertEquals(0, Color.alpha(saved.getPixel(0, 0)))
        assertEquals(Color.RED, saved.getPixel(10, 10))
        // A folder that does not exist makes the write fail, so the error message must appear.
        answer("Save PNG", Uri.fromFile(File("target/missing/out.png")))
        waitFor("The PNG could not be saved.")
    }

    @Test
    fun sharedPhotoIsLoadedForRemoval() {
        start(Intent.ACTION_SEND)
        remove()
    }

    @Test
    fun aboutOpensPayPalCopiesGcashAndShowsPrivacyPolicy() {
        start()
        compose.onNodeWithText("ⓘ").performClick()
        compose.onNodeWithText("Support via PayPal").performClick()
        val view = shadowOf(getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://www.paypal.com/", view.action to view.dataString)
        compose.onNodeWithText("Copy GCash • 09000000000").performClick()
        assertEquals("09000000000", activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        compose.onNodeWithText("Privacy policy").performClick()
        val disclaimer = compose.onNodeWithText("processes photos on your device", substring = true)
        disclaimer.assertExists()
        // Several nodes may read Done; the last one is clicked.
        compose.onAllNodesWithText("Done").onLast().performClick()
        disclaimer.assertDoesNotExist()
    }
}
