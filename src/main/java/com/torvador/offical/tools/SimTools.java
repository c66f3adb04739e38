/*
 * Reports whether the device looks like an emulator by delegating entirely to a native detection
 * library.
 */
package com.torvador.offical.tools;

import com.snail.antifake.jni.EmulatorDetectUtil;

public class SimTools {
    public static boolean isSimulator() {
        return EmulatorDetectUtil.isEmulator();
    }
}
