/*
 * Drives the age gate of one running MIDlet through three ordered steps: keypad entry with a
 * rejected day, the text entry form, and an underage birthday whose Close ends the MIDlet. The
 * dates show that the right soft key deletes the last digit and that entry stops at eight digits.
 * Left soft submits a full date but opens the text entry form for a shorter one. No record store
 * is written while no birthday has passed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The MIDlet starts once a JVM: each test goes on from where the one before left it
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AgeGateTest
{
    static RunningMidlet running;

    @BeforeClass
    public static void start()
    {
        running = RunningMidlet.start(null);
    }

    @Test
    public void a_keypadFillsTheDateAndAnInvalidOneWarns()
    {
        running.type("3202");
        running.press(RunningMidlet.RIGHT_SOFT);
        assertEquals("320", running.dateOfBirth());
        // "320" plus "119905" would make nine digits, so the last one, 5, is not taken.
        running.type("119905");
        assertEquals("32011990", running.dateOfBirth());
        running.press(RunningMidlet.LEFT_SOFT);
        // Day 32 is out of range, which gives warning 0 on screen state 7.
        assertEquals(7, running.game.screenState);
        assertEquals(0, running.game.warningIndex);
        running.press(RunningMidlet.RIGHT_SOFT);
        assertEquals(5, running.game.screenState);
        assertNull(RecordStore.listRecordStores());
    }

    @Test
    public void b_textEntryFormTakesDigitsOnOkAndKeepsThemOnBack() throws Exception
    {
        running.press(RunningMidlet.RIGHT_SOFT);
        assertEquals("3201199", running.dateOfBirth());
        running.press(RunningMidlet.LEFT_SOFT);
        assertEquals("3201199", running.textEntry().getString());
        running.textEntry().setString("0101201");
        running.command("Back");
        assertNull(running.textEntry());
        assertEquals("3201199", running.dateOfBirth());
        running.press(RunningMidlet.LEFT_SOFT);
        running.textEntry().setString("0101");
        running.command("OK");
        assertEquals("0101", running.dateOfBirth());
        running.press(RunningMidlet.LEFT_SOFT);
        running.textEntry().setString("01012010");
        running.command("OK");
        assertNull(running.textEntry());
        assertEquals("01012010", running.dateOfBirth());
    }

    @Test
    public void c_underEighteenWarnsAndCloseEndsTheMidlet()
    {
        running.press(RunningMidlet.LEFT_SOFT);
        assertEquals(7, running.game.screenState);
        assertEquals(1, running.game.warningIndex);
        assertEquals(GameScreen2.SOFTKEY_CLOSE, running.game.softKeyRight);
        assertNull(RecordStore.listRecordStores());
        // Only keyPressed is sent, not press, because press would then wait for frames from a game
        // that is being ended; waitUntil gives up after 15 s.
        running.screen.keyPressed(RunningMidlet.RIGHT_SOFT);
        RunningMidlet.waitUntil(new RunningMidlet.Condition() { public boolean holds() { return running.ended(); } });
        assertTrue(running.ended());
    }
}
