package com.cysaza.bianjixingpad;

/** JUnit category of the tests drawn with Robolectric's NATIVE graphics; they run in a JVM of their own (pom.xml). */
public interface NativeGraphics {
}
