/*
 * Empty class in the bmp package; it declares no members.
 */
package com.cysaza.bianjixingpad.core.bmp;

public class BmpBase {
}
