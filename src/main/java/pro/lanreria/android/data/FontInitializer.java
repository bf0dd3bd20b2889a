/*
 * Holds two app typefaces in static fields; init loads them from font resources, and the getters
 * hand them out afterwards. init must run first, with any Context, because each getter throws
 * while its field is still null. The fields are static, so INSTANCE and any direct access share
 * one pair of values.
 */
package pro.lanreria.android.data;

import androidx.core.content.res.ResourcesCompat;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.Typeface;

import pro.lanreria.android.R;

public final class FontInitializer {
    public static final FontInitializer INSTANCE = new FontInitializer();
    public static Typeface iranyekan;
    public static Typeface vazir;
    
    private FontInitializer(){
    }

    public final Typeface getIranyekan() {
        Typeface typeface = iranyekan;
        if (typeface != null) {
            return typeface;
        }
        // This call always throws, so the throw null below is never reached; it only lets the
        // method end without a return.
        Intrinsics.throwUninitializedPropertyAccessException("iranyekan");
        throw null;
    }

    public final Typeface getVazir() {
        Typeface typeface = vazir;
        if (typeface != null) {
            return typeface;
        }
        Intrinsics.throwUninitializedPropertyAccessException("vazir");
        throw null;
    }

    public final void init(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Typeface vazirTypeface = ResourcesCompat.getFont(context, R.font.vazir);
        // If getFont returns null this throws, and iranyekan is then left unset as well.
        Intrinsics.checkNotNull(vazirTypeface);
        setVazir(vazirTypeface);
        Typeface iranyekanTypeface = ResourcesCompat.getFont(context, R.font.iranyekan);
        Intrinsics.checkNotNull(iranyekanTypeface);
        setIranyekan(iranyekanTypeface);
    }

    public final void setIranyekan(Typeface typeface) {
        Intrinsics.checkNotNullParameter(typeface, "<set-?>");
        iranyekan = typeface;
    }

    public final void setVazir(Typeface typeface) {
        Intrinsics.checkNotNullParameter(typeface, "<set-?>");
        vazir = typeface;
    }
}
