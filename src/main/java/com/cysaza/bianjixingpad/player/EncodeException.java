/*
 * Checked exception pushFrame throws when queuing a frame to the codec fails.
 */
package com.cysaza.bianjixingpad.player;

public class EncodeException extends Exception {

}
