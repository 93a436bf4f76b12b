// Stand-in for the auth library's com.google.android.gms.internal.auth.zzhi (the served library
// lacks the members zzhf and zzhg call): reads and writes a boolean as one byte of the aligned
// 4-byte word that holds it, through sun.misc.Unsafe's int access. zza tells whether the platform
// is big-endian, which decides where in the word that byte sits.
package com.google.android.gms.internal.auth;

import java.lang.reflect.Field;
import java.nio.ByteOrder;

import sun.misc.Unsafe;

final class zzhi {

    static final boolean zza = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;

    private static final Unsafe UNSAFE = unsafe();

    private zzhi() {
    }

    private static Unsafe unsafe() {
        try {
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            return (Unsafe) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Big-endian: the byte at the word's lowest address is its most significant one. */
    private static int bigEndianShift(long offset) {
        return (~(int) offset & 3) << 3;
    }

    private static int littleEndianShift(long offset) {
        return ((int) offset & 3) << 3;
    }

    private static void putByte(Object target, long offset, int shift, byte value) {
        long word = offset & ~3L;
        int old = UNSAFE.getInt(target, word);
        UNSAFE.putInt(target, word, (old & ~(0xFF << shift)) | ((value & 0xFF) << shift));
    }

    private static byte getByte(Object target, long offset, int shift) {
        return (byte) (UNSAFE.getInt(target, offset & ~3L) >>> shift);
    }

    static void access$16200(Object target, long offset, boolean value) {
        putByte(target, offset, bigEndianShift(offset), (byte) (value ? 1 : 0));
    }

    static void access$16300(Object target, long offset, boolean value) {
        putByte(target, offset, littleEndianShift(offset), (byte) (value ? 1 : 0));
    }

    static boolean zzq(Object target, long offset) {
        return getByte(target, offset, bigEndianShift(offset)) != 0;
    }

    static boolean zzr(Object target, long offset) {
        return getByte(target, offset, littleEndianShift(offset)) != 0;
    }
}
