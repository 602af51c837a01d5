/*
 * Runs MainClass in MicroEmulator's headless mode inside the test's JVM and drives it as a user
 * would, pacing each step by the game's frameCount. launch starts it and waits for the canvas and
 * game, and start also waits for firstRun to clear. press, type, tap and drag hold each input
 * across frames, while textEntry and command work the Form that TextInputForm shows. Every wait
 * goes through waitUntil, which fails the test after 15 s.
 */
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// MainClass as MicroEmulator starts it, headless, with the keys and touches a user gives it
public final class RunningMidlet
{
    /**
     * Key codes as the canvas receives them for the four directions, select and the two soft keys.
     * Digits and letters are sent as their own char codes.
     */
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int FIRE = -5;
    public static final int LEFT_SOFT = -6;
    public static final int RIGHT_SOFT = -7;

    public final MainClass midlet;
    public final GameScreen screen;
    public final GameScreen2 game;

    RunningMidlet(MainClass mainclass)
    {
        midlet = mainclass;
        screen = mainclass.gameCanvas;
        game = screen.game;
    }

    // Returns as soon as the MIDlet runs; arguments go before the MIDlet's class name, a JAD after it
    public static RunningMidlet launch(String jad, String... arguments)
    {
        Vector<String> all = new Vector<String>();
        // With the system class loader, MainClass is the test's own class, so the cast of the
        // current MIDlet and the direct reads of its fields work.
        all.add("--usesystemclassloader");
        // A 240 by 320 screen, which the tests' tap coordinates assume.
        all.add("--resizableDevice");
        all.add("240");
        all.add("320");
        for (String argument : arguments)
            all.add(argument);
        all.add("MainClass");
        if (jad != null)
        {
            all.add("--propertiesjad");
            all.add(jad);
        }
        Headless.main(all.toArray(new String[0]));
        final MainClass midlet = (MainClass)MIDletBridge.getCurrentMIDlet();
        // startApp sets gameCanvas before that canvas's game field, so both are checked.
        waitUntil(new Condition() { public boolean holds() { return midlet.gameCanvas != null && midlet.gameCanvas.game != null; } });
        return new RunningMidlet(midlet);
    }

    // Launches it and waits out the splash
    public static RunningMidlet start(String jad, String... arguments)
    {
        final RunningMidlet running = launch(jad, arguments);
        waitUntil(new Condition() { public boolean holds() { return !running.game.firstRun; } });
        running.frames(2);
        return running;
    }

    public interface Condition
    {
        boolean holds();
    }

    public static void waitUntil(Condition condition)
    {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds())
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            pause(5);
        }
    }

    public static void pause(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            throw new AssertionError(e);
        }
    }

    public void frames(int count)
    {
        // Counts from the frame already reached, so it returns only after the game loop has
        // counted count more frames.
        final int last = game.frameCount + count;
        waitUntil(new Condition() { public boolean holds() { return game.frameCount >= last; } });
    }

    public void press(int key)
    {
        // The key is held for two frames and then followed by one, so the game has frames in which
        // to see both the press and the release.
        screen.keyPressed(key);
        frames(2);
        screen.keyReleased(key);
        frames(1);
    }

    public void type(String keys)
    {
        // Each char is passed as its key code, so digits arrive as the keypad's number keys.
        for (int i = 0; i < keys.length(); i++)
            press(keys.charAt(i));
    }

    public void tap(int x, int y)
    {
        screen.pointerPressed(x, y);
        frames(2);
        screen.pointerReleased(x, y);
        frames(2);
    }

    // A birthday of 1 January 1990 through the age gate, to the intro
    public void passAgeGate()
    {
        type("01011990");
        press(LEFT_SOFT);
    }

    // From the intro, by the main menu
    public void openRegistration()
    {
        press(RIGHT_SOFT);
        press(DOWN);
        press(DOWN);
        press(FIRE);
    }

    // Moves the form's focus by keys
    public void focus(int field)
    {
        while (game.cursorIndex < field)
            press(DOWN);
        while (game.cursorIndex > field)
            press(UP);
    }

    // Fills the focused field through the text entry screen
    public void enter(String text) throws Exception
    {
        press(FIRE);
        textEntry().setString(text);
        command("OK");
    }

    public void drag(int x, int fromY, int toY)
    {
        screen.pointerPressed(x, fromY);
        frames(2);
        screen.pointerDragged(x, toY);
        frames(2);
        screen.pointerReleased(x, toY);
        frames(2);
    }

    public boolean ended()
    {
        // The current MIDlet changes once this one has been destroyed.
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    public String dateOfBirth()
    {
        return game.engine.charsToString(game.dobChars);
    }

    // The phone's text entry screen, while it is shown
    public TextField textEntry()
    {
        // Returns null while the game canvas is shown. The Form's first item is the TextField that
        // show appended.
        Displayable current = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getCurrent();
        if (!(current instanceof Form))
            return null;
        return (TextField)((Form)current).get(0);
    }

    // Gives the text entry screen the command with this label, as its soft key does
    public void command(String label) throws Exception
    {
        Displayable current = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getCurrent();
        // getCommands is not public on MicroEmulator's Displayable, so it is reached by
        // reflection.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object command : (Vector<?>)commands.invoke(current))
            if (((Command)command).getLabel().equals(label))
                MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction((Command)command, current);
        // Three frames let the game see showing go false and act on the answer.
        frames(3);
    }
}
