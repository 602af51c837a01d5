import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Record stores in files, under a home of its own, so that a second start finds them
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LaterStartTest
{
    static RunningMidlet running;

    @BeforeClass
    public static void start() throws Exception
    {
        File home = File.createTempFile("home", "");
        home.delete();
        System.setProperty("user.home", home.getPath());
        running = RunningMidlet.start(null, "--rms", "file");
    }

    @Test
    public void a_adultBirthdayIsRememberedAndOpensTheIntro() throws Exception
    {
        running.passAgeGate();
        assertEquals(2, running.game.screenState);
        RecordStore store = RecordStore.openRecordStore("johnnie", false);
        assertEquals("\u000101011990", new String(store.getRecord(1), 0, 9, "ISO-8859-1"));
        store.closeRecordStore();
    }

    @Test
    public void b_introMenuOpensTheMainMenuWhoseExitEndsTheMidlet()
    {
        running.press(RunningMidlet.RIGHT_SOFT);
        assertEquals(1, running.game.screenState);
        running.press(RunningMidlet.DOWN);
        running.press(RunningMidlet.DOWN);
        running.press(RunningMidlet.DOWN);
        running.press(RunningMidlet.DOWN);
        assertEquals(105, running.game.menuSelection);
        running.screen.keyPressed(RunningMidlet.FIRE);
        RunningMidlet.waitUntil(new RunningMidlet.Condition() { public boolean holds() { return running.ended(); } });
    }

    @Test
    public void c_laterStartSkipsTheAgeGate()
    {
        assertTrue(running.ended());
        GameScreen2.loadStep = 0;
        running = RunningMidlet.start(null, "--rms", "file");
        assertEquals(2, running.game.screenState);
        assertEquals("01011990", running.dateOfBirth());
    }
}
