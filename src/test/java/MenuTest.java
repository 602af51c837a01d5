/*
 * Walks the intro and the main menu by keys and by touch on one MIDlet started with a 240 by 320
 * screen, which the tapped coordinates assume. Tests run in name order, each from the screen the
 * previous one left. Left soft on the intro (2) opens the player (3). The menu (1) opens About (4)
 * and registration (6), and right soft on the menu returns to the screen the menu was opened from.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
    /**
     * Tap points on the soft key labels along the bottom edge of the screen.
     */
    static final int LEFT_SOFT_KEY_X = 53;
    static final int RIGHT_SOFT_KEY_X = 187;
    static final int SOFT_KEY_Y = 304;
    static RunningMidlet running;

    @BeforeClass
    public static void start()
    {
        running = RunningMidlet.start(null);
        running.passAgeGate();
    }

    @Test
    public void a_introStartOpensThePlayer()
    {
        assertEquals(2, running.game.screenState);
        running.press(RunningMidlet.LEFT_SOFT);
        assertEquals(3, running.game.screenState);
    }

    @Test
    public void b_mainMenuByKeysOpensAboutWhoseBackAndSelectReturn()
    {
        running.press(RunningMidlet.RIGHT_SOFT);
        assertEquals(1, running.game.screenState);
        running.press(RunningMidlet.DOWN);
        running.press(RunningMidlet.FIRE);
        assertEquals(4, running.game.screenState);
        running.press(RunningMidlet.RIGHT_SOFT);
        assertEquals(1, running.game.screenState);
        running.press(RunningMidlet.FIRE);
        assertEquals(4, running.game.screenState);
        running.press(RunningMidlet.FIRE);
        assertEquals(1, running.game.screenState);
        running.press(RunningMidlet.UP);
        assertEquals(102, running.game.menuSelection);
    }

    @Test
    public void c_mainMenuByTouchAndBackToTheScreenBefore()
    {
        // Menu rows start at y 95 and are 35 apart, so this taps the third row, the same one
        // openRegistration reaches with two DOWNs.
        running.tap(40, 95 + 2 * 35);
        assertEquals(6, running.game.screenState);
        running.tap(RIGHT_SOFT_KEY_X, SOFT_KEY_Y);
        assertEquals(1, running.game.screenState);
        running.tap(40, 95);
        assertEquals(3, running.game.screenState);
        running.tap(RIGHT_SOFT_KEY_X, SOFT_KEY_Y);
        assertEquals(1, running.game.screenState);
        running.tap(RIGHT_SOFT_KEY_X, SOFT_KEY_Y);
        assertEquals(3, running.game.screenState);
    }

    @Test
    public void d_leftSoftKeyByTouchSelects()
    {
        running.tap(RIGHT_SOFT_KEY_X, SOFT_KEY_Y);
        running.press(RunningMidlet.DOWN);
        running.tap(LEFT_SOFT_KEY_X, SOFT_KEY_Y);
        assertEquals(4, running.game.screenState);
    }
}
