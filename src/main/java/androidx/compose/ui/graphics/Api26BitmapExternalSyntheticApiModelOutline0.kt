/*
 * Groups Android framework constructors, one property read and one cast behind static overloads
 * that share the name m and are told apart only by their parameter types. Each overload passes its
 * arguments through unchanged and returns the framework's result. There is no shared state, so the
 * calls can be made in any order. The file-wide suppression lets this code refer to declarations
 * that Kotlin visibility rules would otherwise hide.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package androidx.compose.ui.graphics

import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.ColorSpace
import android.graphics.ComposeShader
import android.graphics.Shader
import android.view.autofill.AutofillId
import android.view.autofill.AutofillManager
import android.view.translation.ViewTranslationRequest

import androidx.compose.ui.platform.AndroidComposeView

import java.util.function.DoubleUnaryOperator

/** Outlined framework calls: each member wraps a single constructor, call or cast. */
object `Api26Bitmap$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    fun m(srcColor: Int, mode: BlendMode): BlendModeColorFilter {
        // srcColor is a packed ARGB color int, and mode sets how it combines with each drawn
        // pixel.
        return BlendModeColorFilter(srcColor, mode)
    }

    @JvmStatic
    fun m(gamma: Double, a: Double, b: Double, c: Double, d: Double, e: Double, f: Double): ColorSpace.Rgb.TransferParameters {
        // The framework uses y = (a*x + b)^gamma + e when x >= d, and the linear y = c*x + f below
        // d.
        return ColorSpace.Rgb.TransferParameters(gamma, a, b, c, d, e, f)
    }

    @JvmStatic
    fun m(name: String, primaries: FloatArray, whitePoint: FloatArray, oetf: DoubleUnaryOperator, eotf: DoubleUnaryOperator, min: Float, max: Float): ColorSpace.Rgb {
        return ColorSpace.Rgb(name, primaries, whitePoint, oetf, eotf, min, max)
    }

    @JvmStatic
    fun m(shaderA: Shader, shaderB: Shader, blendMode: BlendMode): ComposeShader {
        // Under blendMode, shaderA's colors act as the destination and shaderB's as the source.
        return ComposeShader(shaderA, shaderB, blendMode)
    }

    @JvmStatic
    internal fun m(view: AndroidComposeView): AutofillId? {
        return view.autofillId
    }

    @JvmStatic
    fun m(obj: Any?): AutofillManager.AutofillCallback? {
        // A null obj yields null, and a non-null object of another type throws ClassCastException.
        return obj as AutofillManager.AutofillCallback?
    }

    @JvmStatic
    fun m(autofillId: AutofillId, virtualChildId: Long): ViewTranslationRequest.Builder {
        // The pair of autofill id and virtual child id points at a virtual node inside the view.
        return ViewTranslationRequest.Builder(autofillId, virtualChildId)
    }

    @JvmStatic
    fun m() {
    }

    @JvmStatic
    fun `m$1`() {
    }

    @JvmStatic
    fun `m$2`() {
    }
}
