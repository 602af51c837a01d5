/*
 * Fills the registration form of one MIDlet by keys, by touch and through the text entry form, in
 * name order on shared state. Fields are reached by cursorIndex: 0 is title, 1 first name, 2
 * surname, 4 and 6 the opt-ins, 5 phone and 7 country. Titles and countries are picked from lists
 * on screen state 8, and the picks are checked against the string table.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RegistrationTest
{
    static RunningMidlet running;
    static GameScreen2 game;
    static GameEngine engine;

    @BeforeClass
    public static void start()
    {
        running = RunningMidlet.start(null);
        game = running.game;
        engine = game.engine;
        running.passAgeGate();
        running.openRegistration();
    }

    // A cell of the string table, from a pack of the test's own
    static String shown(int row, int column)
    {
        // The test uses a pack of its own because readTable drops the loaded bytes and select
        // overwrites text, while the game stringPack's entryChars is checked afterwards.
        ResourcePack strings = new ResourcePack(engine);
        strings.load("/string.pac");
        strings.readTable();
        strings.select(row, column);
        return engine.charsToString(strings.text);
    }

    @Test
    public void a_textFieldsTakeTypedKeysAndTheTextEntryForm() throws Exception
    {
        assertEquals(6, game.screenState);
        running.focus(1);
        running.type("Jo");
        // Right soft deletes the last typed character.
        running.press(RunningMidlet.RIGHT_SOFT);
        assertEquals("J", engine.charsToString(game.firstNameChars));
        running.enter("John");
        assertEquals("John", engine.charsToString(game.firstNameChars));
        // OK on the text entry form moves the focus on to the next field.
        assertEquals(2, game.cursorIndex);
        running.press(RunningMidlet.FIRE);
        running.textEntry().setString("Smith");
        running.command("Back");
        assertEquals("", engine.charsToString(game.surnameChars));
        assertEquals(2, game.cursorIndex);
        running.focus(5);
        running.type("5a");
        running.press(RunningMidlet.FIRE);
        // The phone field's form is numeric, so the TextField clears "5a", which those constraints
        // don't allow; Back then keeps the field's own text.
        assertEquals("", running.textEntry().getString());
        running.command("Back");
        assertEquals("5a", engine.charsToString(game.phoneChars));
        TextInputForm form = new TextInputForm();
        form.showText(running.midlet, "Name", "", 10);
        running.command("Back");
        form.showText(running.midlet, "Name", "", 10);
        running.command("OK");
        // A fresh show resets cancelled, so the Back given just before doesn't leave it set.
        assertFalse(form.cancelled);
    }

    @Test
    public void b_optInsToggle()
    {
        running.focus(4);
        running.press(RunningMidlet.FIRE);
        assertTrue(game.emailOptIn);
        running.press(RunningMidlet.FIRE);
        assertFalse(game.emailOptIn);
        running.focus(6);
        running.press(RunningMidlet.FIRE);
        assertTrue(game.mobileOptIn);
    }

    @Test
    public void c_fieldsByTouchAndTheScrollbarByDrag()
    {
        running.frames(15);
        // The point is taken from field 5's entry in itemOffsets plus the current scrollPos, so it
        // lands on that field wherever the form is scrolled.
        running.tap(20, 85 + engine.scrollPos + game.itemOffsets[5] / 2 + 16 + 5);
        assertEquals(5, game.cursorIndex);
        running.frames(15);
        int scroll = engine.scrollPos;
        // Dragging the thumb down 60 px must lower scrollPos by more than 40.
        running.drag(230, engine.scrollThumbY + 2, engine.scrollThumbY + 62);
        assertTrue(engine.scrollPos + " after " + scroll, engine.scrollPos < scroll - 40);
    }

    @Test
    public void d_titleListByKeys()
    {
        running.focus(0);
        running.press(RunningMidlet.FIRE);
        assertEquals(8, game.screenState);
        running.press(RunningMidlet.DOWN);
        running.press(RunningMidlet.DOWN);
        running.press(RunningMidlet.FIRE);
        assertEquals(6, game.screenState);
        assertEquals(0, game.cursorIndex);
        assertEquals(2, game.titleIndex);
        assertEquals("Miss", shown(game.titleIndex, 0));
    }

    @Test
    public void e_countryListByScrollbarAndTouch()
    {
        running.focus(7);
        running.press(RunningMidlet.FIRE);
        assertEquals(8, game.screenState);
        // Drags the list's thumb 100 px down, then taps the second visible row, so the pick must
        // be first + 1.
        running.drag(engine.thumbX + 2, engine.thumbY + 5, engine.thumbY + 105);
        int first = engine.firstVisibleIndex;
        assertTrue("first " + first, first > 40);
        running.tap(120, 70 + 26 + 9);
        assertEquals(6, game.screenState);
        assertEquals(first + 1, game.countryIndex);
        assertEquals(7, game.cursorIndex);
        running.frames(2);
        assertEquals(shown(first + 1, 1), engine.charsToString(GameScreen2.stringPack.entryChars));
        GameEngine list = new GameEngine(game);
        list.resetList();
        list.scrollEnabled = true;
        // With style 8 the list is placed from the right edge of its bounds: 40 + 100 gives 140.
        list.setListBounds(40, 0, 100, 200);
        list.setTextStyle(8);
        list.updateList();
        assertEquals(140, list.listDrawX);
    }

    @Test
    public void f_namesWithAccentsOrTheEscapeMarkerAreDrawnAsTheyAreMeasured() throws Exception
    {
        running.focus(1);
        running.enter("Jos\u00e9 ^z");
        running.frames(3);
        assertEquals("Jos\u00e9 ^z", engine.charsToString(game.firstNameChars));
        GameEngine font = new GameEngine(game);
        font.setGlyphSet(engine.fontImage, engine.glyphTable, engine.fontHeight, engine.glyphBase, engine.lastChar, engine.glyphSpacing);
        font.setClipBounds(0, 0, 240, 320);
        char text[] = "^@\0".toCharArray();
        // A caret followed by a char is the escape marker, and the width drawText returns for it
        // must equal textWidth.
        assertEquals(font.textWidth(text), font.drawText(text, 0, 100, 0));
    }
}
