/*
 * Tracks one modifier key: press and release set held and released, and another key pressed while
 * it is held marks it momentary.
 */
package com.custom.keyboard;

class ModifierKeyState {
    private static final int RELEASING = 0;
    private static final int PRESSING = 1;
    private static final int MOMENTARY = 2;

    private int mState = RELEASING;

    public void onPress() {
        mState = PRESSING;
    }

    public void onRelease() {
        mState = RELEASING;
    }

    public void onOtherKeyPressed() {
        // Only a held key becomes momentary; presses while released are ignored.
        if (mState == PRESSING) {
            mState = MOMENTARY;
        }
    }

    public boolean isMomentary() {
        return (mState == MOMENTARY);
    }

    @Override
    public String toString() {
        return "ModifierKeyState:" + mState;
    }
}
