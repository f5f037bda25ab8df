/*
 * Static audio helpers that pass PCM byte buffers to native code, turning the header's bits per
 * sample into bytes per sample. fadeIn and fadeOut work out a volume percentage from the position
 * and the shared fadeInMs or fadeOutMs window (both 4000 by default). They call processVolume only
 * inside that window and return frames unchanged outside it.
 */
package com.cysaza.bianjixingpad.effect.other;

import com.cysaza.bianjixingpad.core.bmp.HeaderBlock;

public class mmaudio {
    public static int fadeInMs;
    public static int fadeOutMs;
    public static long position;
    public static boolean enabled = false;
    public static native int nativeMergeWaveData(byte[] data, byte[] array2, int frames, int frameSize, int bits);

    public static native int nativeProcessVolume(byte[] data, int length, int bits, int volume);

    static {
        position = 0L;
        fadeOutMs = 4000;
        fadeInMs = 4000;
    }

    public static int mergeWaveData(HeaderBlock headerBlock, byte[] data, byte[] array2, int frames, int frameSize) {
        // The native bits argument receives bytes per sample, so 16-bit audio gives 16 / 8 = 2.
        return nativeMergeWaveData(data, array2, frames, frameSize, headerBlock.bitsPerSample / 8);
    }

    public static int processVolume(HeaderBlock headerBlock, byte[] data, byte[] array2, int frames, long volume) {
        // frames is passed as the length, and the long volume is narrowed to int.
        return nativeProcessVolume(data, frames, headerBlock.bitsPerSample / 8, (int)volume);
    }

    // Ramps the volume up linearly (in percent) during the first fadeInMs.
    public static int fadeIn(HeaderBlock headerBlock, byte[] data, byte[] array2, int frames, long frameSize, long index) {
        if (index <= (long)fadeInMs) {
            // Example: index 1000 with fadeInMs 4000 gives a volume of 1000 * 100 / 4000 = 25.
            return processVolume(headerBlock, data, array2, frames, index * 100L / (long)fadeInMs);
        }
        return frames;
    }

    // Ramps the volume down linearly (in percent) during the last fadeOutMs.
    public static int fadeOut(HeaderBlock headerBlock, byte[] data, byte[] array2, int frames, long frameSize, long index) {
        if (frameSize - index <= (long)fadeOutMs) {
            // frameSize serves as the total length here: with frameSize 10000 and index 9000, 1000
            // remain, which gives 1000 * 100 / 4000 = 25 percent.
            return processVolume(headerBlock, data, array2, frames, (frameSize - index) * 100L / (long)fadeOutMs);
        }
        return frames;
    }
}
