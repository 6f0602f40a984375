/*
 * Holds global keypad state as static bit masks. press and release translate a key code into a
 * mask, update the live keyState and queue a snapshot of it. update, called once per tick, takes
 * one queued snapshot, or the live state if the queue is empty, and derives the held, newly
 * pressed and double-tapped masks from it. Presses also feed a four-entry combo history that
 * matchCombo checks against a pattern. When no press arrives for a while, update pushes zero
 * entries into that history.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class KeyInput
{
    private static boolean debug = false;

    /**
     * Indexed by keyCodeToMask. Several entries share a bit (indices 0 and 9, 1 and 15, 3 and 13,
     * 4 and 12), so two keys can set the same bit, and releasing either one clears it.
     */
    private static int[] keyMasks = {
        1,
        2,
        4,
        8,
        1048576,
        65536,
        131072,
        16,
        32,
        1,
        128,
        4,
        1048576,
        8,
        2048,
        2,
        8192,
        16384,
        32768,
        262144,
    };

    public static int keysDown;
    public static int justPressed;
    public static int doubleTap;
    public static int lastTap;
    /**
     * Counts update calls since the last tap that started a double-tap window; it is reset to 0 on
     * that tap.
     */
    public static int tapTimer;
    /**
     * Live OR of the masks of all keys currently held, changed immediately by press and release;
     * keysDown only follows it through update.
     */
    public static int keyState;

    /**
     * Ring buffer of state snapshots; the head is read and the tail is written, and one slot
     * always stays free, so at most 5 snapshots wait.
     */
    private static int[] keyQueue = new int[6];
    private static int queueTail;
    private static int queueHead;
    private static int cooldown;
    private static int[] comboBuffer = new int[4];

    public static void resetKeys()
    {
        reset();
    }

    public static void reset()
    {
        keyState = 0;
        tapTimer = 0;
        lastTap = 0;
        doubleTap = 0;
        justPressed = 0;
        keysDown = 0;

        int idx = 0;
        while(idx < 6)
        {
            keyQueue[idx] = 0;
            idx++;
        }

        queueTail = 0;
        queueHead = 0;
    }

    private static boolean pushKey(int snapshot)
    {
        // Full when advancing the tail would reach the head. The snapshot is then dropped, and the
        // false result is ignored by its callers.
        if((queueTail + 1) % 6 == queueHead)
            return false;

        keyQueue[queueTail] = snapshot;
        if(debug)
            System.out.println("push key " + Integer.toHexString(snapshot));

        queueTail = (queueTail + 1) % 6;
        return true;
    }

    private static int popKey()
    {
        // With nothing queued, the current live state is returned, so held keys stay down across
        // ticks without new events.
        if(queueTail == queueHead)
            return keyState;

        int snapshot = keyQueue[queueHead];
        queueHead = (queueHead + 1) % 6;
        if(debug)
            System.out.println("pop key " + Integer.toHexString(snapshot));
        return snapshot;
    }

    public static void update()
    {
        int state = popKey();
        int prev = keysDown;
        // Bits set now but not last tick, e.g. prev 0b0101 and state 0b0111 give 0b0010.
        justPressed = state & ~prev;
        keysDown = state;
        tapTimer++;

        if(justPressed != 0)
        {
            // tapTimer is zeroed on the first tap and incremented at the start of each update, so
            // the same mask pressed again while the timer reads 1 to 3 counts as a double tap.
            // lastTap is then cleared, so a third tap starts a new window.
            if(lastTap != 0 && tapTimer < 4 && lastTap == justPressed)
            {
                doubleTap = justPressed;
                lastTap = 0;
            }
            else
            {
                tapTimer = 0;
                doubleTap = 0;
                lastTap = justPressed;
            }
        }
        else if(doubleTap != 0)
        {
            doubleTap = 0;
        }

        // Every press sets cooldown to 10. After 10 idle updates, a zero is shifted in, which
        // resets cooldown, so further zeros follow every 11 updates.
        if(cooldown > 0)
        {
            cooldown--;
        }
        else
        {
            pushCombo(0);
        }
    }

    /**
     * Scans the history from oldest to newest. Leading mismatches are skipped, but once the first
     * pattern element matches, any mismatch fails. For example, history {0,1,2,4} and pattern
     * {1,2,4} match at indices 1 to 3, leaving j at 3, which is a success, and the history is
     * cleared.
     */
    public static boolean matchCombo(int[] pattern)
    {
        int i = 0;
        int j = 0;
        do
        {
            if(i >= comboBuffer.length || j >= pattern.length)
                break;

            if(pattern[j] != comboBuffer[i])
            {
                if(j > 0)
                    return false;
            }
            else
            {
                j++;
            }
            i++;
        }
        while(true);

        if(j <= pattern.length - 1)
            return false;

        clearCombo();
        return true;
    }

    private static void clearCombo()
    {
        int idx = 0;
        while(idx < 4)
        {
            comboBuffer[idx] = 0;
            idx++;
        }
    }

    public static boolean isDown(int mask)
    {
        if((keysDown & mask) != 0)
            return true;
        else
            return false;
    }

    public static boolean isDoubleTap(int mask)
    {
        if((doubleTap & mask) != 0)
            return true;
        else
            return false;
    }

    public static boolean isJustPressed(int mask)
    {
        if((justPressed & mask) != 0)
            return true;
        else
            return false;
    }

    /**
     * Only presses enter the combo history; releases just queue the new state.
     */
    public static void press(int key)
    {
        int mask = keyCodeToMask(key);
        keyState |= mask;
        if(debug)
            System.out.print("press -----> ");

        pushKey(keyState);
        pushCombo(mask);
    }

    public static void release(int key)
    {
        int mask = keyCodeToMask(key);
        keyState &= ~mask;
        if(debug)
            System.out.print("release <----- ");

        pushKey(keyState);
    }

    /**
     * Shifts the history one slot toward index 0, dropping the oldest entry, so index 3 always
     * holds the newest.
     */
    private static void pushCombo(int mask)
    {
        int idx = 0;
        while(idx < 3)
        {
            comboBuffer[idx] = comboBuffer[idx + 1];
            idx++;
        }

        comboBuffer[3] = mask;
        cooldown = 10;
    }

    /**
     * Codes without a case give 0, so pressing or releasing them still queues an unchanged
     * snapshot, and a press also pushes a zero combo entry.
     */
    private static int keyCodeToMask(int key)
    {
        switch(key)
        {
            default:
                return 0;

            case -1:
                return keyMasks[0];

            case -2:
                return keyMasks[1];

            case -3:
                return keyMasks[2];

            case -4:
                return keyMasks[3];

            case -5:
                return keyMasks[4];

            case -6:
                return keyMasks[5];

            case -7:
                return keyMasks[6];

            case Canvas.KEY_NUM0:
                return keyMasks[7];

            case Canvas.KEY_NUM1:
                return keyMasks[8];

            case Canvas.KEY_NUM2:
                return keyMasks[9];

            case Canvas.KEY_NUM3:
                return keyMasks[10];

            case Canvas.KEY_NUM4:
                return keyMasks[11];

            case Canvas.KEY_NUM5:
                return keyMasks[12];

            case Canvas.KEY_NUM6:
                return keyMasks[13];

            case Canvas.KEY_NUM7:
                return keyMasks[14];

            case Canvas.KEY_NUM8:
                return keyMasks[15];

            case Canvas.KEY_NUM9:
                return keyMasks[16];

            case Canvas.KEY_STAR:
                return keyMasks[17];

            case Canvas.KEY_POUND:
                return keyMasks[18];
        }
    }
}
