// Stand-in for ML Kit subject segmentation (not served): pixels near the top-left corner's colour become transparent.
package com.google.mlkit.vision.segmentation.subject

import android.graphics.Bitmap
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import kotlin.math.abs

object SubjectSegmentation {
    fun getClient(options: SubjectSegmenterOptions) = SubjectSegmenter()
}

class SubjectSegmenterOptions {
    class Builder {
        fun enableForegroundBitmap() = this
        fun build() = SubjectSegmenterOptions()
    }
}

class SubjectSegmentationResult(val foregroundBitmap: Bitmap?)

class SubjectSegmenter {
    /**
     * Unlike ML Kit's model-based segmenter, this clears pixels within 48 per channel of the
     * top-left colour and returns an already finished task.
     */
    fun process(image: InputImage): Task<SubjectSegmentationResult> {
        val source = image.bitmap
        val pixels = IntArray(source.width * source.height)
        source.getPixels(pixels, 0, source.width, 0, 0, source.width, source.height)
        val corner = pixels[0]
        val channelShifts = listOf(0, 8, 16)
        for (i in pixels.indices) {
            if (channelShifts.all { abs((pixels[i] shr it and 255) - (corner shr it and 255)) < 48 }) pixels[i] = 0
        }
        return Tasks.forResult(
                SubjectSegmentationResult(Bitmap.createBitmap(pixels, source.width, source.height, Bitmap.Config.ARGB_8888))
        )
    }
}
