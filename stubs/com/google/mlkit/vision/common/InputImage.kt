// Stand-in for ML Kit's InputImage, which cannot start here: it holds the bitmap.
package com.google.mlkit.vision.common

import android.graphics.Bitmap

class InputImage(val bitmap: Bitmap) {
    companion object {
        fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int) = InputImage(bitmap)
    }
}
