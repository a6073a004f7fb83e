/*
 * Wraps constructors for framework ColorSpace.Rgb and a cast to ViewTranslationCallback in static
 * overloads, each returning the framework result unchanged.
 */
package androidx.compose.ui.platform

import android.graphics.ColorSpace
import android.view.translation.ViewTranslationCallback

/** Outlined framework calls: each member wraps a single constructor or cast. */
object `AndroidComposeView$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    fun m(name: String, primaries: FloatArray, parameters: ColorSpace.Rgb.TransferParameters): ColorSpace.Rgb {
        // With this three-argument overload, the framework reads the float array as a 3x3 to-XYZ
        // matrix.
        return ColorSpace.Rgb(name, primaries, parameters)
    }

    @JvmStatic
    fun m(name: String, primaries: FloatArray, whitePoint: FloatArray, parameters: ColorSpace.Rgb.TransferParameters): ColorSpace.Rgb {
        return ColorSpace.Rgb(name, primaries, whitePoint, parameters)
    }

    @JvmStatic
    fun m(obj: Any?): ViewTranslationCallback? {
        // Null passes through as null, and any other type throws ClassCastException.
        return obj as ViewTranslationCallback?
    }

    @JvmStatic
    fun m() {
    }

    @JvmStatic
    fun `m$1`() {
    }
}
