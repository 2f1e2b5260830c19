/*
 * Holds fixed Compose text content for the app's labels, buttons and privacy notice, each created
 * once as a lambda value so the same instance can be handed to composable slots. Lambdas with a
 * RowScope receiver match the content slot of Material3 buttons, while the plain ones fit slots
 * typed as () -> Unit.
 */
package com.rennotra.backgroundremover

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/* Composable singletons for lambdas that have no captured state. */
internal object ComposableSingletonsMainActivity {

    /**
     * Glyph-only labels set 22.sp explicitly, while the word labels inherit their size from the
     * surrounding text style.
     */
    val scissorsLabel: @Composable () -> Unit = {
        Text("✂", fontSize = 22.sp)
    }

    val removeLabel: @Composable () -> Unit = {
        Text("Remove")
    }

    val aboutLabel: @Composable () -> Unit = {
        Text("About")
    }

    val infoLabel: @Composable () -> Unit = {
        Text("ⓘ", fontSize = 22.sp)
    }

    /**
     * The RowScope receiver is not used inside the body; it only makes the type match Row-based
     * content slots.
     */
    val newButtonLabel: @Composable RowScope.() -> Unit = {
        Text("New")
    }

    val selectImageButton: @Composable RowScope.() -> Unit = {
        Text("＋  Select image", fontWeight = FontWeight.Bold)
    }

    val replaceButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Replace")
    }

    val savePngButton: @Composable RowScope.() -> Unit = {
        Text("Save PNG", fontWeight = FontWeight.Bold)
    }

    val paypalButton: @Composable RowScope.() -> Unit = {
        Text("Support via PayPal", fontWeight = FontWeight.Bold)
    }

    val copyGcashButton: @Composable RowScope.() -> Unit = {
        Text("Copy GCash • 09000000000", fontWeight = FontWeight.Bold)
    }

    val privacyPolicyTextButton: @Composable RowScope.() -> Unit = {
        Text("Privacy policy")
    }

    /**
     * This is the same text as privacyPolicyTextButton but without the receiver, so it can fill ()
     * -> Unit slots, which a RowScope lambda cannot.
     */
    val privacyPolicyLabel: @Composable () -> Unit = {
        Text("Privacy policy")
    }

    /**
     * The notice is built from joined literals, so edits must keep the boundary spacing, for
     * example "subject-" joins "detection" with no space.
     */
    val privacyDisclaimer: @Composable () -> Unit = {
        Text(
            "Background Remover processes photos on your device and never " +
                "uploads them. Google Play services may download the subject-" +
                "detection model once. The app does not collect personal data, " +
                "use analytics, or show ads. Files are saved only when and " +
                "where you choose.",
        )
    }

    val doneButton: @Composable RowScope.() -> Unit = {
        Text("Done")
    }
}
