/*
 * Plays chapters on the player screen of one MIDlet, checking the engine's sound state and
 * position, which is counted in microseconds. The tests run in name order on shared state. They
 * cover seek support with chapter 0 playing, pause by select, changing chapter, fast-forward and
 * rewind while select is held, moving on at a chapter's end, skipping a chapter whose sound type
 * is changed, and the menu stopping the sound.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayerTest
{
    static RunningMidlet running;
    static GameEngine engine;

    @BeforeClass
    public static void start()
    {
        running = RunningMidlet.start(null);
        engine = running.game.engine;
        running.passAgeGate();
        // Left soft on the intro opens the player, where chapter 0 starts playing.
        running.press(RunningMidlet.LEFT_SOFT);
    }

    // Each frame that select is held on fast-forward or rewind, after the first, moves the sound 2 s
    static void holdFire(int frames)
    {
        running.screen.keyPressed(RunningMidlet.FIRE);
        running.frames(frames);
        running.screen.keyReleased(RunningMidlet.FIRE);
        running.frames(3);
    }

    @Test
    public void a_chapterOnePlaysAndSelectPausesAndResumes()
    {
        assertTrue(running.game.seekSupported);
        assertEquals(0, running.game.chapterIndex);
        assertTrue(engine.isSoundPlaying());
        int position = engine.getSoundPosition();
        running.frames(10);
        assertTrue(engine.getSoundPosition() >= position + 400000);
        running.press(RunningMidlet.FIRE);
        assertFalse(engine.isSoundPlaying());
        position = engine.getSoundPosition();
        running.frames(10);
        assertEquals(position, engine.getSoundPosition());
        running.press(RunningMidlet.FIRE);
        assertTrue(engine.isSoundPlaying());
    }

    @Test
    public void b_nextAndPreviousChangeTheChapter()
    {
        running.press(RunningMidlet.RIGHT);
        running.press(RunningMidlet.RIGHT);
        running.press(RunningMidlet.FIRE);
        assertEquals(1, running.game.chapterIndex);
        assertTrue(engine.isSoundPlaying());
        // Under 1 s in, so the new chapter starts from its beginning.
        assertTrue(engine.getSoundPosition() < 1000000);
        for (int i = 0; i < 4; i++)
            running.press(RunningMidlet.LEFT);
        running.press(RunningMidlet.FIRE);
        assertEquals(0, running.game.chapterIndex);
        assertTrue(engine.isSoundPlaying());
    }

    @Test
    public void c_fastForwardAndRewindMoveTheSoundBy2Seconds()
    {
        for (int i = 0; i < 3; i++)
            running.press(RunningMidlet.RIGHT);
        // Focus 1 is where a held select fast-forwards; the two LEFTs further on move to where it
        // rewinds.
        assertEquals(1, running.game.focusIndex);
        int position = engine.getSoundPosition();
        holdFire(8);
        int moved = engine.getSoundPosition() - position;
        // Held for 8 frames, that gives 7 moves of 2 s, or 14000000 µs. The bounds leave room for
        // the playing that goes on around the hold.
        assertTrue("moved " + moved, moved >= 10000000 && moved < 17000000);
        assertTrue(engine.isSoundPlaying());
        running.press(RunningMidlet.LEFT);
        running.press(RunningMidlet.LEFT);
        position = engine.getSoundPosition();
        holdFire(4);
        moved = position - engine.getSoundPosition();
        // Holding for 4 frames gives 3 moves of 2 s, 6000000 µs back, less the playing that
        // continues meanwhile.
        assertTrue("moved back " + moved, moved >= 3500000 && moved <= 8000000);
        assertEquals(0, running.game.chapterIndex);
        assertTrue(engine.isSoundPlaying());
    }

    @Test
    public void d_atAChaptersEndTheNextStarts()
    {
        // chapterDurations is in seconds, so this jumps to 1 s before chapter 0 ends.
        engine.setSoundPosition((int)(running.game.chapterDurations[0] - 1) * 1000000);
        RunningMidlet.waitUntil(new RunningMidlet.Condition() { public boolean holds() { return running.game.chapterIndex == 1; } });
        running.frames(2);
        assertTrue(engine.isSoundPlaying());
        assertTrue(engine.getSoundPosition() < 1000000);
    }

    @Test
    public void da_fastForwardIntoAChapterOfAnUnplayableTypeGoesOnToTheNext()
    {
        // Gives chapter 2's sound type the value 2. Starting from 3 s before chapter 1 ends, a
        // fast-forward must then land in chapter 3, past chapter 2.
        engine.soundTypes[2] = 2;
        while (running.game.focusIndex < 1)
            running.press(RunningMidlet.RIGHT);
        engine.setSoundPosition((int)(running.game.chapterDurations[1] - 3) * 1000000);
        holdFire(2);
        RunningMidlet.waitUntil(new RunningMidlet.Condition() { public boolean holds() { return running.game.chapterIndex == 3; } });
        running.frames(2);
        assertTrue(engine.isSoundPlaying());
    }

    @Test
    public void e_menuStopsTheSoundAndOpensTheMainMenu()
    {
        running.press(RunningMidlet.RIGHT_SOFT);
        assertEquals(1, running.game.screenState);
        assertFalse(engine.isSoundPlaying());
    }
}
