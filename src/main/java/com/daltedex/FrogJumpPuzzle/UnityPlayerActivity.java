/*
 * Subclasses UnityPlayerNativeActivity without adding any members or overriding any behavior.
 */
package com.daltedex.FrogJumpPuzzle;

public class UnityPlayerActivity extends UnityPlayerNativeActivity {
}
