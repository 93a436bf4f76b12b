/*
 * Gives field access through a sun.misc.Unsafe instance, which is handed to the superclass, for
 * doubles, floats and booleans. Floating-point values are stored and read as their raw long or int
 * bit patterns through the inherited integer accessors. Booleans go through one of two static
 * helper pairs in zzhi, chosen by its zza flag.
 */
package com.google.android.gms.internal.auth;

import sun.misc.Unsafe;

final class zzhf extends zzhh {

    zzhf(Unsafe unsafe) {
        super(unsafe);
    }

    @Override
    public final double zza(Object target, long offset) {
        // The bits are reinterpreted, not converted: a stored long of 0x3FF0000000000000 reads as
        // 1.0.
        return Double.longBitsToDouble(zzj(target, offset));
    }

    @Override
    public final float zzb(Object target, long offset) {
        return Float.intBitsToFloat(zzi(target, offset));
    }

    @Override
    public final void zzc(Object target, long offset, boolean value) {
        // zzf tests the same flag, so a boolean written here is read back through the matching
        // helper family.
        if (zzhi.zza) {
            zzhi.access$16200(target, offset, value);
        } else {
            zzhi.access$16300(target, offset, value);
        }
    }

    @Override
    public final void zzd(Object target, long offset, double value) {
        zzn(target, offset, Double.doubleToLongBits(value));
    }

    @Override
    public final void zze(Object target, long offset, float value) {
        zzm(target, offset, Float.floatToIntBits(value));
    }

    @Override
    public final boolean zzf(Object target, long offset) {
        if (zzhi.zza) {
            return zzhi.zzq(target, offset);
        }
        return zzhi.zzr(target, offset);
    }
}
