/*
 * Hands out display slots by grade and reports -1 when no fitting slot is free. Grade D in any
 * letter case takes slot 0, or else slot 1, while every other grade, null included, takes slot 2.
 * releaseSlot frees a slot and ignores any other id.
 */
package com.jalnelix.android.wdb.melrelor.purple;

public final class PurpleVSlotPool {
    public static final int SLOT_FIRST = 0;
    public static final int SLOT_SECOND = 1;
    public static final int SLOT_THIRD = 2;
    public static final int SLOT_FOURTH = 3;

    private boolean firstBusy;
    private boolean secondBusy;
    private boolean thirdBusy;

    public int acquireSlot(String gradeLevel) {
        if ("D".equalsIgnoreCase(gradeLevel)) {
            if (!firstBusy) {
                firstBusy = true;
                return SLOT_FIRST;
            }
            if (!secondBusy) {
                secondBusy = true;
                return SLOT_SECOND;
            }
            return -1;
        }
        if (!thirdBusy) {
            thirdBusy = true;
            return SLOT_THIRD;
        }
        return -1;
    }

    public void releaseSlot(int slotId) {
        if (slotId == SLOT_FIRST) {
            firstBusy = false;
        } else if (slotId == SLOT_SECOND) {
            secondBusy = false;
        } else if (slotId == SLOT_THIRD) {
            thirdBusy = false;
        }
    }
}
