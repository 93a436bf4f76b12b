// Stand-in for the auth library's com.google.android.gms.internal.auth.zzhh (the served library
// lacks the members zzhf and zzhg call): raw field and array access through sun.misc.Unsafe.
package com.google.android.gms.internal.auth;

import sun.misc.Unsafe;

class zzhh {

    final Unsafe unsafe;

    zzhh(Unsafe unsafe) {
        this.unsafe = unsafe;
    }

    final int zzi(Object target, long offset) {
        return unsafe.getInt(target, offset);
    }

    final long zzj(Object target, long offset) {
        return unsafe.getLong(target, offset);
    }

    final void zzm(Object target, long offset, int value) {
        unsafe.putInt(target, offset, value);
    }

    final void zzn(Object target, long offset, long value) {
        unsafe.putLong(target, offset, value);
    }

    public double zza(Object target, long offset) {
        return unsafe.getDouble(target, offset);
    }

    public float zzb(Object target, long offset) {
        return unsafe.getFloat(target, offset);
    }

    public void zzc(Object target, long offset, boolean value) {
        unsafe.putBoolean(target, offset, value);
    }

    public void zzd(Object target, long offset, double value) {
        unsafe.putDouble(target, offset, value);
    }

    public void zze(Object target, long offset, float value) {
        unsafe.putFloat(target, offset, value);
    }

    public boolean zzf(Object target, long offset) {
        return unsafe.getBoolean(target, offset);
    }
}
