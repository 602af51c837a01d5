/*
 * Launches the MIDlet, samples the loading step on each poll until the first run ends, then
 * advances two frames and checks the resulting screen state, soft keys and empty date of birth.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class StartTest
{
    @Test
    public void splashLoadsStepByStepThenTheAgeGateOpens()
    {
        RunningMidlet running = RunningMidlet.launch(null);
        // A set counts each distinct step once, so repeated polls of one step add nothing.
        Set<Integer> steps = new TreeSet<Integer>();
        while (running.game.firstRun)
        {
            steps.add(GameScreen2.loadStep);
            RunningMidlet.pause(5);
        }
        // At least four distinct values must have been sampled.
        assertTrue("the loading bar moved over frames: " + steps, steps.size() >= 4);
        running.frames(2);
        assertEquals(5, running.game.screenState);
        assertEquals(GameScreen2.SOFTKEY_EDIT, running.game.softKeyLeft);
        assertEquals(GameScreen2.SOFTKEY_ERASE, running.game.softKeyRight);
        assertEquals("", running.dateOfBirth());
    }
}
