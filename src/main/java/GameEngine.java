/*
 * Holds the shared state and helpers for a MIDP game screen: a byte buffer saved as record 1 of a
 * record store, key and pointer input snapshots, frame pacing, sound playback through one Player,
 * bitmap-font text drawing from a glyph table, a pixel-scrolling view with its scrollbar, a
 * selectable item list, text entry and an HTTP POST client. Input callbacks only store events in
 * fields, and the list, scroll and text-entry methods read the snapshot and action codes that
 * updateKeys derives, so updateKeys has to run before them in each update. Text drawing needs a
 * glyph set from setGlyphSet or readGlyphSet and a text clip from setClipBounds. Save data goes
 * openBuffer, the write methods, then saveRecord, and loads mirror it with loadRecord and reads in
 * the same order. Network use goes openConnection, writes that open the output stream on demand,
 * checkResponseOk or readResponse, then closeConnection.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameEngine
{
    /**
     * Shared Graphics target for every static drawing helper; it is static and not assigned in
     * this class, so it must be set before setDrawColor, fillArea or the clip helpers run, or they
     * throw NullPointerException.
     */
    public static Graphics graphics;
    /**
     * Gates playSound; loadSoundTable sets it true again.
     */
    public boolean soundReady = true;
    public GameScreen2 owner;
    /**
     * Toggled by pauseLoop and resumeLoop.
     */
    public boolean paused = false;
    /**
     * Logical layout size after initLayout clamps the device size to 240–320 wide and 240–400
     * high; it stays 0 until initLayout runs, so clip resets and list defaults before that cover
     * no area.
     */
    public int screenWidth;
    public int screenHeight;
    public int clipX;
    public int clipY;
    public int clipWidth;
    public int clipHeight;
    /**
     * Read and write cursor into buffer; writes advance it and grow the array as needed, reads
     * advance it with only the array's own bounds check.
     */
    public int bufferPos;
    /**
     * Current length of buffer; saveRecord stores this many bytes rather than bufferPos, so the
     * whole array, including unwritten zero bytes, goes into the record.
     */
    public int bufferCapacity;
    public byte buffer[];
    public RecordStore recordStore;
    public String storeName;
    /**
     * When false, updateKeys clears both key values so no actions are produced for that update.
     */
    public boolean keysValid = true;
    /**
     * Action code from the key held this update, 0 when none: 1 for KEY_NUM4 or -3, 2 for KEY_NUM6
     * or -4, 3 for KEY_NUM2 or -1, 4 for KEY_NUM8 or -2, 5 for KEY_NUM5, -6 or -5, and 6 for -7.
     */
    public int heldAction;
    /**
     * Action code from the key newly pressed this update; it uses the same codes as heldAction
     * plus 7 for KEY_NUM7 and 8 for -9999.
     */
    public int pressedAction;
    /**
     * Key codes latched by updateKeys: currentKey is the held key and pendingKey the key pressed
     * since the previous call, 0 when none.
     */
    public int currentKey;
    public int pendingKey;
    /**
     * Key last reported by setKeyState; it stays set until clearKeyBuffer, so it reflects a key
     * that is still down.
     */
    public int keyBuffer;
    /**
     * Same key as keyBuffer, but updateKeys consumes it after one read, so it yields a single
     * press.
     */
    public int keyBufferAlt;
    /**
     * True after a pointer press and false after a key event; while true the list clears its key
     * selection each update unless selectionLocked is set.
     */
    public boolean usingPointer = false;
    public int pointerX;
    public int pointerY;
    /**
     * True from a pointer press or drag until release.
     */
    public boolean pointerHeld;
    /**
     * Set by a press and cleared by savePreviousInput, so each press reaches only the next
     * snapshot.
     */
    public boolean pointerPressed;
    /**
     * Snapshot copied in savePreviousInput; the hit tests read these instead of the live fields,
     * so every check within one update sees the same pointer state even if callbacks arrive
     * meanwhile.
     */
    public int prevPointerX;
    public int prevPointerY;
    public boolean prevPointerHeld;
    public boolean prevPointerPressed;
    /**
     * Target frame period in milliseconds for throttleFrame; 50 paces updates to about 20 per
     * second.
     */
    public long frameDelay;
    /**
     * Scheduled time of the current frame, advanced by frameDelay in throttleFrame.
     */
    public long nextFrameTime;
    /**
     * Multi-tap characters for keys 1 to 9 and 0, laid out to match keyGroupOffsets and
     * keyGroupSizes: key index k owns size[k] entries from offset[k], so index 6 (offset 21, size
     * 5) gives p, q, r, s, 7, and index 9 (offset 35, size 2) gives space and 0.
     */
    public char charTable[] = {
        '1', 'a', 'b', 'c', '2', 'd', 'e', 'f', '3', 'g', 
        'h', 'i', '4', 'j', 'k', 'l', '5', 'm', 'n', 'o', 
        '6', 'p', 'q', 'r', 's', '7', 't', 'u', 'v', '8', 
        'w', 'x', 'y', 'z', '9', ' ', '0'
    };
    /**
     * Entries per key in charTable; each offset in keyGroupOffsets equals the previous offset plus
     * the previous size, e.g. 21 + 5 = 26.
     */
    public byte keyGroupSizes[];
    public int keyGroupOffsets[];
    /**
     * The one Player for the sound named by currentSoundId; preparing a different id replaces it.
     */
    public Player player;
    public int soundCount;
    /**
     * Id of the prepared sound, or -1 when none; every playback method checks it before touching
     * player.
     */
    public int currentSoundId;
    /**
     * Passed to setLoopCount when a new sound starts; 1 plays once.
     */
    public int loopCount;
    /**
     * Level 0 to 100 applied through VolumeControl when a sound is prepared, so a change only
     * affects sounds prepared afterwards.
     */
    public int volume;
    /**
     * Format code per sound id from the sound table: 1 wav, 4 amr, 5 amr-wb, 6 mp3; 0 makes
     * playSound refuse the id and other codes make preloadSound fail.
     */
    public byte soundTypes[];
    /**
     * Media time read back by testSeek after its trial seek.
     */
    public long mediaPosition;
    public byte fontHeight;
    public Sprite fontImage;
    /**
     * Three bytes per glyph, entry 0 being character glyphBase: x and y of the glyph inside
     * fontImage, then its width; x and y are read as unsigned bytes.
     */
    public byte glyphTable[];
    /**
     * Character code stored in glyphTable entry 0.
     */
    public byte glyphBase;
    /**
     * Highest character drawn as a regular glyph; control characters below '\n' use the entries at
     * lastChar plus their code.
     */
    public int lastChar;
    /**
     * Pixels added after each glyph's width when advancing.
     */
    public byte glyphSpacing;
    /**
     * Text clip rectangle from setClipBounds: glyph drawing is intersected with it, and lines more
     * than 3 pixels outside it vertically are skipped.
     */
    public int textClipX;
    public int textClipY;
    public int textClipWidth;
    public int textClipHeight;
    /**
     * Width of the previous regular glyph, used to centre control-character overlays on it.
     */
    public int lastGlyphWidth;
    /**
     * Set by drawText before each glyph so drawGlyph skips its own vertical check, since drawText
     * tested the line already.
     */
    public boolean glyphLineStart;
    /**
     * Set by '^' so the next glyph is taken 63 table entries further on.
     */
    public boolean escapeNext;
    /**
     * Work copy for drawWrappedText, allocated once with 4096 chars, so texts passed there must
     * stay shorter than that.
     */
    public char lineBuffer[];
    public int cursorBlinkCounter;
    /**
     * Target scroll position of the pixel view, 0 at the top and negative further down; scrollPos
     * follows it at once or eases toward it depending on scrollMode.
     */
    public int scrollOffset;
    /**
     * Current scroll position, clamped each update to scrollViewHeight - scrollContentHeight up to
     * 0.
     */
    public int scrollPos;
    public int scrollViewY;
    public int scrollViewHeight;
    public int scrollContentHeight;
    /**
     * Optional arrow images of the pixel scrollbar; when set they also shorten the track by their
     * heights.
     */
    public Sprite topIcon;
    public Sprite topIconPressed;
    public Sprite bottomIcon;
    public Sprite bottomIconPressed;
    /**
     * Set by addScroll and subtractScroll when pressed, and cleared after drawScrollBar draws the
     * pressed image, so it lasts one draw.
     */
    public boolean topIconClicked;
    public boolean bottomIconClicked;
    /**
     * Latched when a press lands on an arrow icon; scrolling continues each update while the
     * pointer stays held in that icon's area.
     */
    public boolean topIconHover;
    public boolean bottomIconHover;
    /**
     * Pixel scrollbar rectangle, placed by setScrollRange 16 pixels from the right edge and 12
     * wide.
     */
    public int listRectX;
    public int listRectY;
    public int listRectWidth;
    public int listRectHeight;
    public int scrollTrackColor;
    /**
     * Track top and height after removing the arrow icon heights, recomputed in computeScrollY.
     */
    public int scrollTrackY;
    public int scrollTrackHeight;
    public int scrollThumbX;
    public int scrollThumbY;
    public int scrollThumbWidth;
    public int scrollThumbLength;
    public int scrollThumbColor;
    /**
     * Pixels trimmed from each end of the thumb when drawn.
     */
    public int scrollThumbInset;
    /**
     * Pixels scrolled per update while an arrow icon is held, kept in 0 to 99.
     */
    public int scrollStep;
    /**
     * Pointer offset from the thumb top at the start of a drag, so the thumb does not jump to the
     * pointer.
     */
    public int dragStartY;
    /**
     * 0 copies scrollOffset into scrollPos, 1 eases toward it with stepToward.
     */
    public int scrollMode;
    public int itemCount;
    /**
     * Rows shown at once; equals itemCount unless scrolling is on, when updateList counts the rows
     * that fit.
     */
    public int visibleCount;
    public boolean scrollDragging;
    public boolean inputCancelled;
    public boolean inputTaken;
    public boolean inputLocked;
    /**
     * True while a TextInputForm opened by handleTextInput has not yet been collected.
     */
    public boolean inputPending;
    public String inputText;
    /**
     * Extra labels passed to the form for input type 7.
     */
    public String inputLabel1;
    public String inputLabel2;
    public String inputLabel3;
    /**
     * Length of the per-item arrays; growArrays doubles it.
     */
    public int itemCapacity;
    /**
     * Highlighted item, or -1 after pointer use or scrolling cleared it.
     */
    public int selectedIndex;
    /**
     * Item pressed at the start of a pointer gesture; dragging a scrolling list keeps this item
     * under the pointer.
     */
    public int anchorIndex;
    /**
     * Item pressed last; in a non-scrolling list, sliding onto another row clears confirmedIndex.
     */
    public int lastIndex;
    public int firstVisibleIndex;
    /**
     * Keeps selectedIndex when the pointer is in use instead of clearing it each update.
     */
    public boolean selectionLocked;
    /**
     * Draw item text through drawFittedText, which narrows it to the item's text width.
     */
    public boolean fitItemText;
    /**
     * Value returned by getSelectedValue for each item, stored as a short.
     */
    public short itemValues[];
    /**
     * Per-item bits: 1 text from itemTextPack, 2 text from itemTexts, 4 has an icon, 8 puts that
     * icon at the left inset with text after it.
     */
    public byte itemFlags[];
    /**
     * Column and row of each item's text in itemTextPack, created on the first setItemText.
     */
    public byte itemTextColumns[];
    public byte itemTextRows[];
    public char itemTexts[][];
    public Sprite itemIcons[];
    public Sprite selectedItemIcons[];
    /**
     * Glyph images swapped into fontImage per row; defaultFont is put back at the end of
     * updateList.
     */
    public Sprite selectedFont;
    public Sprite normalFont;
    public Sprite defaultFont;
    /**
     * Anchor point of the list, read with horizontalAlign and verticalAlign.
     */
    public int listDrawX;
    public int listDrawY;
    public int horizontalAlign;
    public int verticalAlign;
    /**
     * Size of one item; itemDrawWidth is the text width budget and stays fixed when a stretched
     * background widens itemWidth to the view.
     */
    public int itemWidth;
    public int itemHeight;
    /**
     * Pixels between items; a negative gap also gives hit areas a margin of half the gap.
     */
    public int itemGap;
    public int itemDrawWidth;
    /**
     * Graphics anchor used for text and icons inside each item.
     */
    public int itemAlign;
    public int itemInsetX;
    public int itemInsetY;
    /**
     * Fill colours used when no background image is set.
     */
    public int itemBackColor;
    public int selectedBackColor;
    public ResourcePack itemTextPack;
    public Sprite itemBackground;
    public Sprite selectedItemBackground;
    /**
     * Item chosen by a confirm key or pointer press, or -1 when a pointer gesture left the pressed
     * item.
     */
    public int confirmedIndex;
    /**
     * When 1, item hit areas grow by a margin of half itemGap.
     */
    public int iconStyle;
    public boolean itemBackgroundsVisible;
    /**
     * Draws the background image as two halves anchored at each side of the item, and when
     * scrolling widens itemWidth to viewWidth.
     */
    public boolean stretchItemBackground;
    /**
     * True while a held confirm key or a held pointer is on an item; its drop on release is what
     * confirms a pointer pick.
     */
    public boolean selectionChanged;
    /**
     * True only for the update in which a pick was confirmed.
     */
    public boolean selectionConfirmed;
    /**
     * Shows visibleCount rows from firstVisibleIndex inside the view rectangle, with a scrollbar
     * when not all items fit.
     */
    public boolean scrollEnabled;
    public int viewX;
    public int viewY;
    public int viewWidth;
    public int viewHeight;
    public boolean scrollbarVisible;
    /**
     * Left edge of the list scrollbar and top of its up icon.
     */
    public int scrollbarDrawX;
    public int scrollbarDrawY;
    /**
     * Track top, just below the up icon.
     */
    public int scrollbarTop;
    public int thumbX;
    public int thumbY;
    public int trackWidth;
    public int thumbWidth;
    /**
     * Full scrollbar height including icons; when autoScroll is set it follows the height of the
     * visible rows.
     */
    public int scrollLength;
    public int scrollTrackLength;
    public int thumbLength;
    /**
     * Pointer y at the previous drag step; the thumb moves by the difference each update.
     */
    public int dragAnchorY;
    public boolean thumbDragging;
    public boolean autoScroll;
    public Sprite scrollTopIcon;
    public Sprite scrollTopIconPressed;
    public Sprite scrollBottomIcon;
    public Sprite scrollBottomIconPressed;
    public int topIconHeight;
    public int bottomIconHeight;
    public boolean topArrowPressed;
    public boolean bottomArrowPressed;
    public int trackColor;
    public int thumbColor;
    public int minThumbLength;
    /**
     * Countdown for key and arrow auto-repeat: repeatDelay after a fresh key press, then
     * repeatInterval between steps.
     */
    public int repeatCounter;
    public int repeatInterval;
    public int repeatDelay;
    /**
     * Horizontal scale of item hit areas in percent; 100 keeps them item-sized.
     */
    public int hitScalePercent;
    /**
     * Floors for drawFittedText when it narrows spacing and glyph width.
     */
    public int minGlyphSpacing;
    public int minGlyphWidth;
    /**
     * When set, the first up or down press moves the selection to just past the visible edge: up
     * from a lower row gives firstVisibleIndex - 1, down gives the row after the last visible one.
     */
    public boolean wrapSelection;
    public HttpConnection httpConnection;
    public InputStream inputStream;
    public OutputStream outputStream;
    /**
     * Boundary for multipart bodies; ensureOutputStream writes the opening line and writeFormPart
     * the closing one.
     */
    public String multipartBoundary;
    /**
     * Set by openConnection for content type 1; ensureOutputStream reads it to start the body with
     * a boundary.
     */
    public boolean multipartMode;

    static
    {
        byte permutation[] = {41, 67, 34, 0, 69, 24, 78, 58, 62, 64, 5, 45, 81, 27, 61, 91, 95, 42, 36, 4, 2, 53, 92, 82, 21, 16,
                18, 47, 26, 71, 38, 12, 99, 35, 94, 3, 11, 22, 33, 73, 68, 44, 57, 37, 59, 23, 29, 90, 88, 6, 40, 48,
                46, 70, 50, 1, 93, 84, 54, 56, 66, 76, 31, 8, 39, 15, 30, 77, 86, 72, 97, 55, 74, 52, 7, 87, 83, 9, 13,
                10, 20, 96, 28, 17, 14, 51, 49, 19, 98, 89, 85, 43, 80, 79, 75, 32, 25, 60, 63, 65};
    }

    /**
     * Keeps the owner and sets timing, sound and text-clip defaults; screen size fields stay 0
     * until initLayout runs, so anything drawn or laid out before that has no area.
     */
    public GameEngine(GameScreen2 game)
    {
        // Multi-tap key tables; only the default table's group sizes and offsets are kept in fields
        char punctuationTable[] = {'1', '.', ',', '?', '!', '@', '-', '_', ':', ';', '(', ')', 'a', 'b', 'c', '2', 'd', 'e', 'f', '3',
                'g', 'h', 'i', '4', 'j', 'k', 'l', '5', 'm', 'n', 'o', '6', 'p', 'q', 'r', 's', '7', 't', 'u', 'v', '8',
                'w', 'x', 'y', 'z', '9', ' ', '0'};
        char emailTable[] = {'1', '.', '_', '@', '-', 'a', 'b', 'c', '2', 'd', 'e', 'f', '3', 'g', 'h', 'i', '4', 'j', 'k',
                'l', '5', 'm', 'n', 'o', '6', 'p', 'q', 'r', 's', '7', 't', 'u', 'v', '8', 'w', 'x', 'y', 'z', '9', '0'};
        char digitTable[] = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
        keyGroupSizes = new byte[] {1, 4, 4, 4, 4, 4, 5, 4, 5, 2};
        byte punctuationGroupSizes[] = {12, 4, 4, 4, 4, 4, 5, 4, 5, 2};
        byte emailGroupSizes[] = {5, 4, 4, 4, 4, 4, 5, 4, 5, 1};
        byte digitGroupSizes[] = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        int digitKeyCodes[] = {49, 50, 51, 52, 53, 54, 55, 56, 57, 48};
        keyGroupOffsets = new int[] {0, 1, 5, 9, 13, 17, 21, 26, 30, 35};
        int punctuationGroupOffsets[] = {0, 12, 16, 20, 24, 28, 32, 37, 41, 46};
        int emailGroupOffsets[] = {0, 5, 9, 13, 17, 21, 25, 30, 34, 39};
        int digitGroupOffsets[] = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        frameDelay = 50L;
        currentSoundId = -1;
        loopCount = 1;
        volume = 100;
        textClipX = 0;
        textClipY = 0;
        textClipWidth = 0;
        textClipHeight = 0;
        multipartBoundary = "----------V2ymHFg03ehbqgZCaKO6jy";
        owner = game;
        Runtime.getRuntime().gc();
        getFreeMemory();
    }

    /**
     * Runs System.gc first so the figure includes reclaimed memory, then returns the free heap in
     * bytes narrowed to int.
     */
    public static final int getFreeMemory()
    {
        Runtime runtime = Runtime.getRuntime();
        System.gc();
        return (int)runtime.freeMemory();
    }

    /**
     * Colour is 0xRRGGBB as Graphics.setColor expects.
     */
    public static final void setDrawColor(int color)
    {
        graphics.setColor(color);
    }

    /**
     * Skips empty or negative sizes, so callers may pass computed sizes such as a thumb length
     * minus its insets that can fall below 1.
     */
    public static final void fillArea(int x, int y, int width, int height)
    {
        if (width < 1 || height < 1)
            return;
        graphics.fillRect(x, y, width, height);
    }

    /**
     * Replaces the clip outright; intersectClip only narrows the current one, so setClipRect
     * followed by intersectClip yields the overlap of both rectangles.
     */
    public static final void setClipRect(int x, int y, int width, int height)
    {
        graphics.setClip(x, y, width, height);
    }

    public static final void intersectClip(int x, int y, int width, int height)
    {
        graphics.clipRect(x, y, width, height);
    }

    /**
     * Limits value to min..max with min tested first; e.g. clamp(500, 240, 320) gives 320 and
     * clamp(200, 240, 320) gives 240.
     */
    public final int clamp(int value, int min, int max)
    {
        if (value < min)
            return min;
        if (value > max)
            return max;
        else
            return value;
    }

    /**
     * Computes target plus (current - target) / divisor, then moves that result one unit back
     * toward current whenever it differs. With target 0, current -100 and divisor 2 the formula
     * gives -50 and the result is -51; with current 100 it gives 50 and the result is 51.
     */
    public final int stepToward(int target, int current, int divisor)
    {
        int next;
        if ((next = target + (current - target) / divisor) > current)
            next--;
        if (next < current)
            next++;
        return next;
    }

    public final void pauseLoop()
    {
        if (!paused)
            paused = true;
    }

    public final void resumeLoop()
    {
        if (paused)
            paused = false;
    }

    /**
     * Sleeps and swallows any exception, including interruption, so the caller simply continues
     * early.
     */
    public final void sleepMillis(long millis)
    {
        try
        {
            Thread.sleep(millis);
            return;
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Asks the owner's canvas, reached through owner.midlet.gameCanvas, whether the device reports
     * pointer events.
     */
    public final boolean hasPointerEvents()
    {
        return owner.midlet.gameCanvas.hasPointerEvents();
    }

    /**
     * Text in this class is a zero-terminated char array; the length is the index of the first 0,
     * and an array without one throws ArrayIndexOutOfBoundsException.
     */
    public final int charLength(char chars[])
    {
        int i;
        for (i = 0; chars[i] != 0; i++);
        return i;
    }

    /**
     * Builds the String up to the first 0 char by repeated concatenation.
     */
    public final String charsToString(char chars[])
    {
        String text = "";
        for (int i = 0; chars[i] != 0; i++)
            text += chars[i];

        return text;
    }

    /**
     * Copies source up to its terminator and terminates target, returning the copied length;
     * target needs at least that length plus one slot.
     */
    public final int copyChars(char target[], char source[])
    {
        int i;
        for (i = 0; source[i] != 0; i++)
            target[i] = source[i];

        target[i] = 0;
        return i;
    }

    /**
     * Sets GameScreen's shared offsets that centre the logical area on the device; a 360-wide
     * device with screenWidth clamped to 320 gives offsetX 20, and a 200-wide device raised to 240
     * gives -20.
     */
    public final void centerView()
    {
        GameScreen.offsetX = (GameScreen.screenWidth - screenWidth) / 2;
        GameScreen.offsetY = (GameScreen.screenHeight - screenHeight) / 2;
    }

    /**
     * Copies the device size from GameScreen, limits it, resets the clip fields to the whole
     * logical area and recentres it; must run before the layout and list defaults are used.
     */
    public final void initLayout()
    {
        screenWidth = GameScreen.screenWidth;
        screenHeight = GameScreen.screenHeight;
        screenWidth = clamp(screenWidth, 240, 320);
        screenHeight = clamp(screenHeight, 240, 400);
        clipX = 0;
        clipY = 0;
        clipWidth = screenWidth;
        clipHeight = screenHeight;
        centerView();
    }

    /**
     * Starts a new 256-byte save buffer at position 0 and remembers the store name used by
     * saveRecord.
     */
    public final void openBuffer(String name)
    {
        bufferCapacity = 256;
        buffer = new byte[bufferCapacity];
        bufferPos = 0;
        storeName = name;
    }

    /**
     * Grows the buffer to exactly bufferPos + size when that exceeds the capacity, copying the old
     * bytes; e.g. position 256 with size 1 gives a 257-byte array.
     */
    public final void ensureCapacity(int size)
    {
        if (bufferPos + size <= bufferCapacity)
            return;
        byte grown[] = new byte[bufferPos + size];
        for (int j = 0; j < bufferCapacity; j++)
            grown[j] = buffer[j];

        bufferCapacity = bufferPos + size;
        buffer = null;
        buffer = grown;
    }

    public final void writeByte(byte value)
    {
        ensureCapacity(1);
        buffer[bufferPos] = value;
        bufferPos++;
    }

    /**
     * Stores true as 1 and false as 0; readBoolean treats only 1 as true.
     */
    public final void writeBoolean(boolean value)
    {
        if (value)
        {
            writeByte((byte)1);
            return;
        } else
        {
            writeByte((byte)0);
            return;
        }
    }

    /**
     * Writes all bufferCapacity bytes as record 1, adding it when the store has no records and
     * replacing record 1 otherwise. The buffer is released on both success and failure, so
     * openBuffer must run again before the next save.
     */
    public final boolean saveRecord()
    {
        recordStore = null;
        try
        {
            recordStore = RecordStore.openRecordStore(storeName, true);
            if (recordStore.getNumRecords() == 0)
                recordStore.addRecord(buffer, 0, bufferCapacity);
            else
                recordStore.setRecord(1, buffer, 0, bufferCapacity);
            recordStore.closeRecordStore();
        }
        catch (RecordStoreException e)
        {
            buffer = null;
            return false;
        }
        buffer = null;
        return true;
    }

    /**
     * Reads record 1 of the named store into buffer and rewinds bufferPos so reads start at byte
     * 0. Returns false when no stores exist at all, the store is absent (opening without create
     * throws a RecordStoreException), or the record cannot be read.
     */
    public final boolean loadRecord(String name)
    {
        bufferPos = 0;
        recordStore = null;
        if (RecordStore.listRecordStores() == null)
            return false;
        try
        {
            recordStore = RecordStore.openRecordStore(name, false);
            if (recordStore == null)
                return false;
            buffer = recordStore.getRecord(1);
            recordStore.closeRecordStore();
        }
        catch (RecordStoreException e)
        {
            return false;
        }
        return true;
    }

    /**
     * Reads at bufferPos and advances; values must be read in the order they were written, and
     * reading past the end of the record throws ArrayIndexOutOfBoundsException.
     */
    public final byte readByte()
    {
        byte value = buffer[bufferPos];
        bufferPos++;
        return value;
    }

    public final boolean readBoolean()
    {
        if (readByte() == 1)
            return true;
        else
            return false;
    }

    public final void releaseBuffer()
    {
        buffer = null;
    }

    /**
     * Both key fields receive the code narrowed to a byte, so codes outside -128 to 127 wrap, e.g.
     * 300 becomes 44.
     */
    public final void setKeyState(int keyCode)
    {
        usingPointer = false;
        keyBuffer = keyBufferAlt = (byte)keyCode;
    }

    /**
     * Clears only the held key; keyBufferAlt keeps a press not yet read by updateKeys, so a press
     * and release within one update still count as a press.
     */
    public final void clearKeyBuffer(int keyCode)
    {
        keyBuffer = 0;
    }

    /**
     * Takes one input snapshot: saves the pointer state, copies the held key, consumes the pending
     * press, then maps each to an action code. The checks run in sequence and later matches
     * overwrite earlier ones.
     */
    public final void updateKeys()
    {
        savePreviousInput();
        currentKey = keyBuffer;
        pendingKey = keyBufferAlt;
        keyBufferAlt = 0;
        if (!keysValid)
        {
            pendingKey = 0;
            currentKey = 0;
        }
        // Both codes start at 0 each update, so an unmapped key produces no action.
        heldAction = 0;
        pressedAction = 0;
        if (currentKey == Canvas.KEY_NUM5 || currentKey == -6 || currentKey == -5)
            heldAction = 5;
        if (currentKey == -7 || currentKey == -7)
            heldAction = 6;
        if (currentKey == Canvas.KEY_NUM4 || currentKey == -3)
            heldAction = 1;
        if (currentKey == Canvas.KEY_NUM6 || currentKey == -4)
            heldAction = 2;
        if (currentKey == Canvas.KEY_NUM2 || currentKey == -1)
            heldAction = 3;
        if (currentKey == Canvas.KEY_NUM8 || currentKey == -2)
            heldAction = 4;
        if (pendingKey == Canvas.KEY_NUM5 || pendingKey == -6 || pendingKey == -5)
            pressedAction = 5;
        if (pendingKey == Canvas.KEY_NUM4 || pendingKey == -3)
            pressedAction = 1;
        if (pendingKey == Canvas.KEY_NUM6 || pendingKey == -4)
            pressedAction = 2;
        if (pendingKey == Canvas.KEY_NUM2 || pendingKey == -1)
            pressedAction = 3;
        if (pendingKey == Canvas.KEY_NUM8 || pendingKey == -2)
            pressedAction = 4;
        // Code 8 exists only for pressedAction; the held key never maps to it.
        if (pendingKey == -9999)
            pressedAction = 8;
        if (pendingKey == -7 || pendingKey == -7)
            pressedAction = 6;
        if (pendingKey == Canvas.KEY_NUM7)
            pressedAction = 7;
    }

    /**
     * Copies the live pointer fields into the prev snapshot and clears pointerPressed, so a press
     * is seen by only the next snapshot.
     */
    public final void savePreviousInput()
    {
        prevPointerX = pointerX;
        prevPointerY = pointerY;
        prevPointerPressed = pointerPressed;
        pointerPressed = false;
        prevPointerHeld = pointerHeld;
    }

    /**
     * Stores coordinates relative to the centred logical area; e.g. a tap at x 30 with offsetX 20
     * gives pointerX 10.
     */
    public final void onPointerPressed(int x, int y)
    {
        usingPointer = true;
        pointerX = x - GameScreen.offsetX;
        pointerY = y - GameScreen.offsetY;
        pointerHeld = true;
        pointerPressed = true;
    }

    public final void onPointerDragged(int x, int y)
    {
        pointerX = x - GameScreen.offsetX;
        pointerY = y - GameScreen.offsetY;
        pointerHeld = true;
    }

    public final void onPointerReleased(int x, int y)
    {
        pointerX = x - GameScreen.offsetX;
        pointerY = y - GameScreen.offsetY;
        pointerHeld = false;
    }

    /**
     * Tests the snapshot press against a rectangle whose right and bottom edges are inclusive, so
     * a box 10 wide at x 0 accepts x 0 through 10.
     */
    public final boolean pointerInRect(int x, int y, int width, int height)
    {
        if (!prevPointerPressed)
            return false;
        if (prevPointerX < x || prevPointerX > x + width)
            return false;
        if (prevPointerY < y || prevPointerY > y + height)
            return false;
        else
            return true;
    }

    /**
     * Same test as pointerInRect on the held state, so it is true every update the pointer stays
     * down inside the box.
     */
    public final boolean pointerHeldInRect(int x, int y, int width, int height)
    {
        if (!prevPointerHeld)
            return false;
        if (prevPointerX < x || prevPointerX > x + width)
            return false;
        if (prevPointerY < y || prevPointerY > y + height)
            return false;
        else
            return true;
    }

    /**
     * Turns the pending key into a character for text entry, or 0 when none applies. Digit keys
     * always pass; ASCII letters (65 to 90 and 97 to 122) pass unless inputType is 1; types 4 and
     * 5 also allow @ _ . - and types 4 and 6 allow / _ . -.
     */
    public final char keyToChar(int inputType)
    {
        char c = '\0';
        if (pendingKey >= Canvas.KEY_NUM0 && pendingKey <= Canvas.KEY_NUM9)
            c = (char)pendingKey;
        if (inputType != 1 && pendingKey >= 65 && pendingKey <= 90)
            c = (char)pendingKey;
        if (inputType != 1 && pendingKey >= 97 && pendingKey <= 122)
            c = (char)pendingKey;
        if ((inputType == 5 || inputType == 4) && (pendingKey == 64 || pendingKey == 95 || pendingKey == 46 || pendingKey == 45))
            c = (char)pendingKey;
        if ((inputType == 6 || inputType == 4) && (pendingKey == 47 || pendingKey == 95 || pendingKey == 46 || pendingKey == 45))
            c = (char)pendingKey;
        return c;
    }

    /**
     * Paces updates to one per frameDelay. When more than one period has passed since the
     * schedule, it resets the schedule to now without sleeping; otherwise it sleeps to the next
     * slot and advances the schedule by one period. With delay 50 and schedule 1000, now 1020
     * sleeps 30 and sets 1050, while now 1100 sets 1100 and returns.
     */
    public final void throttleFrame()
    {
        long now;
        if ((now = System.currentTimeMillis()) > nextFrameTime + frameDelay)
        {
            nextFrameTime = now;
            return;
        }
        // A clock reading earlier than the schedule pulls the schedule back to now, so the sleep
        // never exceeds one period.
        if (now < nextFrameTime)
            nextFrameTime = now;
        if (now < nextFrameTime + frameDelay)
        {
            sleepMillis(nextFrameTime + frameDelay - now);
        }
        nextFrameTime = nextFrameTime + frameDelay;
    }

    /**
     * Reads a bundled resource made of a three-byte length header and a masked payload; read
     * errors are swallowed, leaving the rest of the array as read so far.
     */
    public final byte[] loadEncodedResource(String name)
    {
        InputStream stream = getClass().getResourceAsStream(name);
        int length = 0;
        // Length is stored as three 7-bit groups, lowest first
        try
        {
            // Each header byte holds 7 bits, so length = b0 + b1 * 128 + b2 * 16384; bytes 10, 2,
            // 0 give 266.
            length = (byte)stream.read();
            length = length + (stream.read() << 7);
            length = length + (stream.read() << 14);
        }
        catch (IOException e) { }
        byte data[] = new byte[length];
        // Payload bytes are stored XORed with 0x7f
        for (int j = 0; j < length; j++)
            try
            {
                data[j] = (byte)stream.read();
                data[j] ^= 0x7f;
            }
            catch (IOException e)
            {
            }
        try
        {
            stream.close();
        }
        catch (IOException e) { }
        return data;
    }

    /**
     * Loads a ResourcePack whose first data byte is the sound count, followed by one type byte per
     * sound id; preloadSound and playSound index soundTypes by id.
     */
    public final void loadSoundTable(String name)
    {
        ResourcePack table = new ResourcePack(this);
        table.load(name);
        soundCount = table.data[0];
        soundTypes = new byte[soundCount];
        for (int i = 0; i < soundCount; i++)
            soundTypes[i] = table.data[1 + i];

        soundReady = true;
    }

    /**
     * Prepares the player for a sound from resource /sound_<id>.snd, e.g. id 3 reads /sound_3.snd,
     * returning true at once when that id is already prepared. The type byte selects the MIME
     * type; other types, a missing resource, or a media or I/O error return false. Volume is
     * applied before prefetch, and currentSoundId changes only after the player is ready.
     */
    public final boolean preloadSound(int id)
    {
        if (id == currentSoundId)
            return true;
        String path = "/sound_" + id + ".snd";
        try
        {
            InputStream stream;
            if ((stream = getClass().getResourceAsStream(path)) == null)
                return false;
            switch (soundTypes[id])
            {
            case 1:
                player = Manager.createPlayer(stream, "audio/X-wav");
                break;

            case 4:
                player = Manager.createPlayer(stream, "audio/amr");
                break;

            case 5:
                player = Manager.createPlayer(stream, "audio/amr-wb");
                break;

            case 6:
                player = Manager.createPlayer(stream, "audio/mp3");
                break;

            default:
                return false;
            }
            player.realize();
            VolumeControl volumeControl;
            if ((volumeControl = (VolumeControl)player.getControl("VolumeControl")) != null)
                volumeControl.setLevel(volume);
            player.prefetch();
            currentSoundId = id;
        }
        catch (MediaException e)
        {
            return false;
        }
        catch (IOException e)
        {
            return false;
        }
        return true;
    }

    /**
     * Starts a sound with loopCount loops. For the id already prepared it stops and starts that
     * player and returns false; for another id it closes the current player, prepares the new one
     * and starts it. Returns false when sound is off, the id's type is 0 or the id is out of
     * range, or preparation or start fails.
     */
    public final boolean playSound(int id, int j, boolean flag)
    {
        if (!soundReady)
            return false;
        if (soundTypes[id] == 0)
            return false;
        if (id >= soundCount)
            return false;
        if (id == currentSoundId)
        {
            try
            {
                player.stop();
                player.start();
            }
            catch (IllegalStateException e) { }
            catch (MediaException e) { }
            return false;
        }
        if (currentSoundId >= 0 && player != null)
        {
            player.close();
            player = null;
            currentSoundId = -1;
        }
        if (!preloadSound(id))
            return false;
        try
        {
            player.setLoopCount(loopCount);
            player.start();
        }
        catch (MediaException e)
        {
            return false;
        }
        return true;
    }

    /**
     * Closes the player and marks no sound prepared, so the next playSound of the same id loads it
     * again.
     */
    public final void stopSound()
    {
        if (currentSoundId == -1)
            return;
        player.close();
        currentSoundId = -1;
    }

    /**
     * True only when a player exists and reports the STARTED state; any error counts as not
     * playing.
     */
    public final boolean isSoundPlaying()
    {
        if (currentSoundId == -1)
            return false;
        if (player == null)
            return false;
        try
        {
            if (player.getState() == Player.STARTED)
                return true;
        }
        catch (Exception e)
        {
            return false;
        }
        return false;
    }

    /**
     * Stops the player but keeps it and currentSoundId, so resumeSound can start it again from
     * where it stopped.
     */
    public final void pauseSound()
    {
        if (currentSoundId == -1)
            return;
        if (player != null)
            try
            {
                player.stop();
                return;
            }
            catch (MediaException e)
            {
                return;
            }
        else
            return;
    }

    public final void resumeSound()
    {
        if (currentSoundId == -1)
            return;
        if (player != null)
            try
            {
                player.start();
                return;
            }
            catch (MediaException e)
            {
                return;
            }
        else
            return;
    }

    /**
     * Moves playback relative to the current media time; millis is converted to microseconds, so
     * 500 adds 500000. Errors are ignored.
     */
    public final void seekSound(int millis)
    {
        if (currentSoundId == -1)
            return;
        if (player != null)
        {
            try
            {
                long time = player.getMediaTime() + millis * 1000;
                sleepMillis(1L);
                player.setMediaTime(time);
                return;
            }
            catch (Exception e)
            {
                return;
            }
        }
    }

    /**
     * Media time in microseconds narrowed to int, or 0 with no sound prepared or on error.
     */
    public final int getSoundPosition()
    {
        if (currentSoundId == -1)
            return 0;
        try
        {
            return (int)player.getMediaTime();
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    /**
     * Sets an absolute media time in microseconds; errors are ignored.
     */
    public final void setSoundPosition(int time)
    {
        if (currentSoundId == -1)
            return;
        try
        {
            player.setMediaTime(time);
            return;
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Probes whether seeking works: prepares sound 0, seeks to time, waits, reads the position
     * back, waits, rewinds to 0 and returns true only when the read-back equals time exactly.
     */
    public final boolean testSeek(long time)
    {
        if (!preloadSound(0))
            return false;
        try
        {
            player.setMediaTime(time);
            sleepMillis(100L);
            mediaPosition = player.getMediaTime();
            sleepMillis(100L);
            player.setMediaTime(0L);
            if (mediaPosition == time)
                return true;
        }
        catch (Exception e) { }
        return false;
    }

    /**
     * Resets the text clip fields, not the Graphics clip, to the whole logical area.
     */
    public final void resetClip()
    {
        setClipBounds(0, 0, screenWidth, screenHeight);
    }

    /**
     * Installs a glyph set; height, base and spacing are narrowed to bytes, so they must fit -128
     * to 127.
     */
    public final void setGlyphSet(Sprite image, byte table[], int height, int base, int last, int spacing)
    {
        fontHeight = (byte)height;
        fontImage = image;
        glyphTable = table;
        glyphBase = (byte)base;
        lastChar = last;
        glyphSpacing = (byte)spacing;
    }

    /**
     * Reads a glyph set from pack data at offset: count, height, spacing, base, last character,
     * then count * 3 glyph bytes, and returns the offset just past it so more data can follow. The
     * last character is read as unsigned, so a stored -56 becomes 200.
     */
    public final int readGlyphSet(Sprite image, ResourcePack pack, int offset)
    {
        byte glyphTotal = pack.data[offset++];
        byte height = pack.data[offset++];
        byte spacing = pack.data[offset++];
        byte base = pack.data[offset++];
        int last = pack.data[offset++];
        if (last < 0)
            last = 128 + (last & 0x7f);
        byte glyphs[] = new byte[glyphTotal * 3];
        for (int k = 0; k < glyphTotal * 3; k++)
            glyphs[k] = pack.data[offset++];

        setGlyphSet(image, glyphs, height, base, last, spacing);
        return offset;
    }

    /**
     * Draws one character from fontImage clipped to its cell and to the text clip, and returns the
     * advance: glyph width plus spacing for regular glyphs, 1 above '~', and 0 for '^', control
     * characters, culled lines and indexes beyond lastChar.
     */
    public final int drawGlyph(char c, int x, int y)
    {
        if (c > '~')
            return 1;
        if (c == '^')
        {
            escapeNext = true;
            return 0;
        }
        if (c < '\n')
        {
            // Control characters map to glyphs stored after the last regular one, centred on the previous glyph
            char mapped = (char)(c + lastChar);
            int index = mapped - glyphBase;
            int offsetX = glyphTable[index * 3];
            int offsetY = glyphTable[index * 3 + 1];
            byte width = glyphTable[index * 3 + 2];
            // Offsets are stored as bytes but read unsigned, so glyphs can sit up to 255 pixels
            // into the image; -2 becomes 254.
            if (offsetX < 0)
                offsetX = 128 + (offsetX & 0x7f);
            if (offsetY < 0)
                offsetY = 128 + (offsetY & 0x7f);
            // Centres the overlay on the previous glyph: previous width 8, overlay 4 and spacing 1
            // start it 7 pixels left of x, and since x is 9 past the previous glyph's left edge
            // both centres land 4 pixels into that glyph.
            int drawX = x - (lastGlyphWidth + width) / 2 - glyphSpacing;
            setClipRect(drawX, y, width, fontHeight);
            intersectClip(textClipX, textClipY, textClipWidth, textClipHeight);
            // Drawing the whole image shifted by the glyph's offset inside a clip the size of the
            // glyph shows just that glyph.
            fontImage.draw(drawX - offsetX, y - offsetY, 0);
            setClipRect(0, 0, screenWidth, screenHeight);
            return 0;
        }
        // Vertical cull with a 3-pixel tolerance, skipped when drawText has already tested this
        // line.
        if (!glyphLineStart)
        {
            if (y > textClipY + textClipHeight - 3)
                return 0;
            if (y < textClipY - fontHeight + 3)
                return 0;
        }
        glyphLineStart = false;
        int index = c - glyphBase;
        if (escapeNext)
        {
            escapeNext = false;
            // After '^' the glyph comes from the table 63 entries further on.
            index += 63;
        }
        if (index > lastChar - glyphBase)
            return 0;
        int offsetX = glyphTable[index * 3];
        int offsetY = glyphTable[index * 3 + 1];
        byte width = glyphTable[index * 3 + 2];
        setClipRect(x, y, width, fontHeight);
        intersectClip(textClipX, textClipY, textClipWidth, textClipHeight);
        if (offsetX < 0)
            offsetX = 128 + (offsetX & 0x7f);
        if (offsetY < 0)
            offsetY = 128 + (offsetY & 0x7f);
        fontImage.draw(x - offsetX, y - offsetY, 0);
        setClipRect(0, 0, screenWidth, screenHeight);
        lastGlyphWidth = width;
        return lastGlyphWidth + glyphSpacing;
    }

    /**
     * Draws a zero-terminated string at x, y with a Graphics anchor: BOTTOM and VCENTER raise y by
     * the font height or half of it, HCENTER and RIGHT move x left by half or all of textWidth.
     * Returns the total advance, or 0 when the line lies outside the text clip.
     */
    public final int drawText(char chars[], int x, int y, int anchor)
    {
        int index = 0;
        int startX = x;
        if ((anchor & Graphics.BOTTOM) != 0)
            y -= fontHeight;
        if ((anchor & Graphics.VCENTER) != 0)
            y -= fontHeight / 2;
        // Lines more than 3 pixels outside the clip are skipped whole; with clip y 0, height 100
        // and font height 12, y from -9 to 97 is drawn.
        if (y > textClipY + textClipHeight - 3)
            return 0;
        if (y < textClipY - fontHeight + 3)
            return 0;
        if ((anchor & Graphics.HCENTER) != 0)
            x -= textWidth(chars) / 2;
        if ((anchor & Graphics.RIGHT) != 0)
            x -= textWidth(chars);
        for (; chars[index] != 0; index++)
        {
            // Set per glyph so drawGlyph skips its own check; drawGlyph clears it again.
            glyphLineStart = true;
            x += drawGlyph(chars[index], x, y);
        }

        return x - startX;
    }

    /**
     * Fits text into maxWidth by truncation rather than line breaks. Text that fits is drawn as
     * is; otherwise characters are cut from the end, or from the start while editing, until the
     * rest plus a three-dot ellipsis on the cut side fits. While editing, a blinking underscore
     * cursor follows the text and its width is reserved first.
     */
    public final void drawWrappedText(char chars[], int x, int y, int maxWidth, boolean editing)
    {
        if (textWidth(chars) <= maxWidth && !editing)
        {
            drawText(chars, x, y, 0);
            return;
        }
        if (lineBuffer == null)
            lineBuffer = new char[4096];
        if (editing)
            maxWidth -= glyphWidth('_');
        // Room for the kept text after reserving three '.' glyphs; the loop keeps cutting until
        // the width drops below this limit.
        int limit = maxWidth - glyphWidth('.') * 3;
        int width = textWidth(chars);
        copyChars(lineBuffer, chars);
        boolean trimmedFront = false;
        boolean trimmedBack = false;
        // While editing the head is dropped, otherwise the tail; an ellipsis marks the cut side
        for (; width >= limit; width = textWidth(lineBuffer))
        {
            if (editing)
            {
                trimmedFront = true;
                // Shifts the buffer left by one, moving the terminator too, which drops the first
                // character.
                for (int m = 0; lineBuffer[m] != 0; m++)
                    lineBuffer[m] = lineBuffer[m + 1];

            }
            if (!editing)
            {
                trimmedBack = true;
                int end;
                for (end = 0; lineBuffer[end] != 0; end++);
                if (end > 0)
                    lineBuffer[end - 1] = 0;
            }
        }

        if (trimmedFront)
        {
            x += drawGlyph('.', x, y);
            x += drawGlyph('.', x, y);
            x += drawGlyph('.', x, y);
        }
        x += drawText(lineBuffer, x, y, 0);
        if (trimmedBack)
        {
            x += drawGlyph('.', x, y);
            x += drawGlyph('.', x, y);
            x += drawGlyph('.', x, y);
        }
        if (editing)
        {
            cursorBlinkCounter++;
            // The counter rises once per call, so the cursor shows in two calls out of every four.
            if (cursorBlinkCounter % 4 < 2)
                drawGlyph('_', x, y);
        }
    }

    /**
     * Advance of one character: its table width plus spacing, or 0 above '~'.
     */
    public final int glyphWidth(char c)
    {
        if (c > '~')
            return 0;
        else
            return glyphTable[(c - glyphBase) * 3 + 2] + glyphSpacing;
    }

    /**
     * Sums advances the way drawGlyph draws them: '^' takes the following character's glyph 63
     * entries on, and codes 30 or below or beyond lastChar add nothing, so control-character
     * overlays take no width.
     */
    public final int textWidth(char chars[])
    {
        int width = 0;
        int index = 0;
        do
        {
            if (chars[index] == 0)
                break;
            int ch;
            if ((ch = chars[index]) == 94)
            {
                index++;
                ch = chars[index];
                ch += 63;
            }
            if (ch > 30 && ch <= lastChar)
                width += glyphTable[(ch - glyphBase) * 3 + 2] + glyphSpacing;
            index++;
        } while (true);
        return width;
    }

    public final void setClipBounds(int x, int y, int width, int height)
    {
        textClipX = x;
        textClipY = y;
        textClipWidth = width;
        textClipHeight = height;
    }

    /**
     * Selects a text in the pack by row and column, then draws the pack's current text buffer.
     */
    public final int drawStoredText(ResourcePack pack, int row, int column, int x, int y, int anchor)
    {
        pack.select(row, column);
        return drawText(pack.text, x, y, anchor);
    }

    /**
     * Restores the pixel scroll view defaults: a full-height window over twice that much content,
     * grey colours, 2-pixel thumb insets, no arrow icons, direct scrolling and a 5-pixel step.
     * setScrollRange runs before setScrollThumbInsets because the thumb width is derived from the
     * rectangle width it sets.
     */
    public final void resetUi()
    {
        setScrollRange(0, screenHeight, screenHeight * 2);
        setScrollColors(0x808080, 0xc0c0c0);
        setScrollThumbInsets(2, 2);
        bottomIconPressed = null;
        bottomIcon = null;
        topIconPressed = null;
        topIcon = null;
        setScrollModeOff();
        setScrollStep(5);
    }

    /**
     * Defines the visible window and content height and places the scrollbar rectangle 16 pixels
     * in from the right edge, 12 wide; a 240-wide layout puts it at x 224.
     */
    public final void setScrollRange(int top, int height, int contentHeight)
    {
        scrollViewY = top;
        scrollViewHeight = height;
        scrollContentHeight = contentHeight;
        setRect(screenWidth - 16, scrollViewY, 12, scrollViewHeight);
    }

    public final void setRect(int x, int y, int width, int height)
    {
        listRectX = x;
        listRectY = y;
        listRectWidth = width;
        listRectHeight = height;
    }

    public final void setScrollColors(int track, int thumb)
    {
        scrollThumbColor = thumb;
        scrollTrackColor = track;
    }

    /**
     * Thumb width is the rectangle width minus side on both sides, so setRect must come first;
     * width 12 with side 2 gives 8.
     */
    public final void setScrollThumbInsets(int side, int end)
    {
        scrollThumbWidth = listRectWidth - side * 2;
        scrollThumbInset = end;
    }

    /**
     * Positions the pixel scrollbar thumb from scrollPos with ratios scaled by 10000 in integer
     * maths. The thumb is the view's share of the track, halved, and its y maps -scrollPos over
     * the extra content height onto the free travel. Track 200, content 600, view 200: scale 3333,
     * length 66 halved to 33, travel scale 4175, and scrollPos -200 puts it 83 pixels down.
     * computeScrollY only calls it when the content is taller than the view, keeping the divisor
     * positive.
     */
    public final void computeScrollbar()
    {
        scrollThumbX = listRectX + (listRectWidth - scrollThumbWidth) / 2;
        int trackScale = (10000 * scrollTrackHeight) / scrollContentHeight;
        scrollThumbLength = scrollViewHeight * trackScale / 10000;
        scrollThumbLength = scrollThumbLength / 2;
        int travelScale = (10000 * (scrollTrackHeight - scrollThumbLength)) / (scrollContentHeight - scrollViewHeight);
        scrollThumbY = scrollTrackY + (-scrollPos * travelScale) / 10000;
        // Keeps the thumb within the track; once scrolled fully down the thumb is snapped to the
        // track end so rounding leaves no gap.
        scrollThumbY = clamp(scrollThumbY, 0, scrollTrackY + scrollTrackHeight - scrollThumbLength);
        if (scrollPos <= scrollViewHeight - scrollContentHeight)
            scrollThumbY = scrollTrackY + scrollTrackHeight - scrollThumbLength;
    }

    /**
     * Advances the pixel scroll view by one update and returns the y at which content should be
     * drawn, scrollViewY + scrollPos. It applies scrollMode, handles held arrow icons, clamps
     * scrollPos, lays out track and thumb, and lets a thumb drag set the position. Returns
     * scrollViewY unchanged when the content fits.
     */
    public final int computeScrollY()
    {
        if (scrollContentHeight <= scrollViewHeight)
            return scrollViewY;
        if (scrollMode == 0)
            scrollPos = scrollOffset;
        if (scrollMode == 1)
            scrollPos = stepToward(scrollOffset, scrollPos, 2);
        // The icon hit box is twice the icon width and one and a half times its height, starting
        // half an icon left of and above the rectangle; a press latches hover and holding inside
        // scrolls by scrollStep each update.
        if (topIcon != null)
        {
            int iconWidth = topIcon.width();
            int iconX = listRectX - iconWidth / 2;
            int iconHeight = topIcon.height();
            int iconY = listRectY - iconHeight / 2;
            if (pointerInRect(iconX, iconY, iconWidth * 2, iconHeight * 3 / 2))
                topIconHover = true;
            if (topIconHover)
                if (pointerHeldInRect(iconX, iconY, iconWidth * 2, iconHeight * 3 / 2))
                    addScroll(scrollStep, true);
                else
                    topIconHover = false;
        }
        // The bottom icon subtracts from scrollOffset, moving the content up, where the top icon
        // adds toward 0.
        if (bottomIcon != null)
        {
            int iconWidth = bottomIcon.width();
            int iconX = listRectX - iconWidth / 2;
            int iconHeight = bottomIcon.height();
            int iconY = listRectY + listRectHeight - iconHeight;
            if (pointerInRect(iconX, iconY, iconWidth * 2, iconHeight * 3 / 2))
                bottomIconHover = true;
            if (bottomIconHover)
                if (pointerHeldInRect(iconX, iconY, iconWidth * 2, iconHeight * 3 / 2))
                    subtractScroll(scrollStep, true);
                else
                    bottomIconHover = false;
        }
        // Icon scrolling changes scrollOffset after scrollPos was taken from it, so its effect
        // reaches scrollPos on the next call.
        scrollPos = clamp(scrollPos, scrollViewHeight - scrollContentHeight, 0);
        scrollTrackY = listRectY;
        scrollTrackHeight = listRectHeight;
        if (topIcon != null)
        {
            scrollTrackY += topIcon.height();
            scrollTrackHeight -= topIcon.height();
        }
        if (bottomIcon != null)
            scrollTrackHeight -= bottomIcon.height();
        // Track height is floored at 4 pixels when icons take most of the rectangle.
        if (scrollTrackHeight < 4)
            scrollTrackHeight = 4;
        computeScrollbar();
        // A press within 2 pixels of the thumb starts a drag and records the pointer's offset from
        // the thumb top.
        if (pointerInRect(listRectX - 2, scrollThumbY - 2, listRectWidth + 4, scrollThumbLength + 4))
        {
            dragStartY = pointerY - scrollThumbY;
            scrollDragging = true;
        }
        if (scrollDragging)
            if (pointerHeldInRect(0, 0, screenWidth, screenHeight))
            {
                int travel = scrollTrackHeight - scrollThumbLength;
                int range = scrollContentHeight - scrollViewHeight;
                // Maps thumb travel to content range in percent; travel 167 and range 400 give
                // 239, so moving the thumb 10 pixels scrolls 23.
                int percent = range * 100 / travel;
                scrollPos = -((pointerY - dragStartY) - scrollTrackY) * percent / 100;
                // Setting scrollOffset as well keeps eased mode from pulling the view back after
                // the drag.
                scrollPos = scrollOffset = clamp(scrollPos, scrollViewHeight - scrollContentHeight, 0);
                computeScrollbar();
            } else
            {
                scrollDragging = false;
            }
        return scrollViewY + scrollPos;
    }

    /**
     * Draws track, inset thumb and arrow icons from the values computeScrollY left, showing the
     * pressed image for any icon that scrolled this update, then clears those flags. Nothing is
     * drawn when the content fits.
     */
    public final void drawScrollBar()
    {
        if (scrollContentHeight <= scrollViewHeight)
            return;
        setDrawColor(scrollTrackColor);
        fillArea(listRectX, scrollTrackY, listRectWidth, scrollTrackHeight);
        setDrawColor(scrollThumbColor);
        fillArea(scrollThumbX, scrollThumbY + scrollThumbInset, scrollThumbWidth, scrollThumbLength - scrollThumbInset * 2);
        if (topIcon != null)
        {
            Sprite icon = topIcon;
            if (topIconClicked)
                icon = topIconPressed;
            // The top icon sits just above the track and the bottom icon just below it.
            icon.draw(listRectX + listRectWidth / 2, scrollTrackY, Graphics.HCENTER | Graphics.BOTTOM);
        }
        if (bottomIcon != null)
        {
            Sprite icon = bottomIcon;
            if (bottomIconClicked)
                icon = bottomIconPressed;
            icon.draw(listRectX + listRectWidth / 2, scrollTrackY + scrollTrackHeight, Graphics.HCENTER | Graphics.TOP);
        }
        bottomIconClicked = false;
        topIconClicked = false;
    }

    /**
     * Shifts the target position; positive amounts move toward the top limit 0, and pressed lights
     * the top icon in the next drawScrollBar.
     */
    public final void addScroll(int amount, boolean pressed)
    {
        scrollOffset += amount;
        if (pressed)
            topIconClicked = true;
    }

    public final void subtractScroll(int amount, boolean pressed)
    {
        scrollOffset -= amount;
        if (pressed)
            bottomIconClicked = true;
    }

    /**
     * Takes a positive distance from the top and stores it negated; 120 gives scrollOffset -120.
     */
    public final void setScrollOffset(int offset)
    {
        scrollOffset = -offset;
    }

    public final void setScrollModeOff()
    {
        scrollMode = 0;
    }

    public final void setScrollModeOn()
    {
        scrollMode = 1;
    }

    /**
     * Limited to 0 to 99 pixels per update.
     */
    public final void setScrollStep(int step)
    {
        scrollStep = clamp(step, 0, 99);
    }

    /**
     * Edits a zero-terminated buffer from the pending key: appends the character from keyToChar
     * while the length is below maxLength, then deletes the last character on action 6 or pending
     * key -7, -9999 or 8. The buffer needs maxLength + 1 slots for the terminator.
     */
    public final void applyKeyInput(char chars[], int inputType, int maxLength)
    {
        if (inputLocked)
            return;
        char c = keyToChar(inputType);
        int length;
        for (length = 0; chars[length] != 0; length++);
        if (c != 0 && length < maxLength)
        {
            chars[length] = c;
            length++;
            chars[length] = 0;
        }
        if ((pressedAction == 6 || pendingKey == -7 || pendingKey == -9999 || pendingKey == 8) && length > 0)
        {
            length--;
            chars[length] = 0;
        }
    }

    /**
     * Handles one update of a text field and returns false while a system form is showing or when
     * one was just opened, true otherwise. When a form was pending and has closed, its text
     * replaces chars unless cancelled, picking text, secondText or defaultText by input type. Then
     * key edits apply; a -6 or -5 key with formAllowed opens a TextInputForm prefilled with the
     * current text: numeric for types 1 and 2, detailed with the three labels for type 7, plain
     * otherwise.
     */
    public final boolean handleTextInput(String title, String prompt, char chars[], int inputType, int maxLength, boolean formAllowed)
    {
        inputTaken = false;
        inputCancelled = false;
        if (inputPending)
        {
            if (owner.midlet.inputForm.showing)
                return false;
            inputCancelled = owner.midlet.inputForm.cancelled;
            if (!inputCancelled)
            {
                inputTaken = true;
                switch (inputType)
                {
                case 1:
                case 2:
                    inputText = owner.midlet.inputForm.text;
                    // Clears the whole array before copying so no old characters remain after a
                    // shorter text; the new text must be shorter than chars for a terminator to
                    // remain.
                    for (int i = 0; i < chars.length; i++)
                        chars[i] = 0;

                    inputText.getChars(0, inputText.length(), chars, 0);
                    break;

                case 7:
                    inputText = owner.midlet.inputForm.secondText;
                    for (int i = 0; i < chars.length; i++)
                        chars[i] = 0;

                    inputText.getChars(0, inputText.length(), chars, 0);
                    break;

                default:
                    inputText = owner.midlet.inputForm.defaultText;
                    for (int i = 0; i < chars.length; i++)
                        chars[i] = 0;

                    inputText.getChars(0, inputText.length(), chars, 0);
                    break;
                }
            }
            // Dropping the form reference and collecting frees it before editing continues
            // in-game.
            owner.midlet.inputForm = null;
            inputPending = false;
            System.gc();
        }
        applyKeyInput(chars, inputType, maxLength);
        if (pendingKey != -6 && pendingKey != -5 || !formAllowed)
        {
            return true;
        } else
        {
            inputPending = true;
            inputText = charsToString(chars);
            owner.midlet.inputForm = new TextInputForm();
            owner.midlet.inputForm.title = title;
            switch (inputType)
            {
            case 1:
            case 2:
                owner.midlet.inputForm.showNumeric(owner.midlet, prompt, inputText, maxLength);
                break;

            case 7:
                owner.midlet.inputForm.showDetailed(owner.midlet, prompt, inputText, inputLabel1, inputLabel2, inputLabel3);
                break;

            default:
                owner.midlet.inputForm.showText(owner.midlet, prompt, inputText, maxLength);
                break;
            }
            return false;
        }
    }

    /**
     * Restores every list setting and drops all items, allocating fresh 16-slot value and flag
     * arrays: a centred, non-scrolling list of items half the screen wide and a tenth high with
     * quarter-height gaps (120 by 32 with gap 8 on 240 by 320), grey fills, the current font for
     * every state, and scrollbar defaults at the right edge.
     */
    public final void resetList()
    {
        itemCount = 0;
        itemCapacity = 16;
        selectedFont = normalFont = defaultFont = fontImage;
        listDrawX = screenWidth / 2;
        listDrawY = screenHeight / 2;
        horizontalAlign = Graphics.HCENTER;
        verticalAlign = Graphics.VCENTER;
        anchorIndex = lastIndex = firstVisibleIndex = selectedIndex = 0;
        selectionLocked = false;
        fitItemText = true;
        itemInsetX = 0;
        itemInsetY = 0;
        itemAlign = Graphics.HCENTER | Graphics.VCENTER;
        itemBackground = null;
        selectedItemBackground = null;
        itemBackColor = 0x606060;
        selectedBackColor = 0xa0a0a0;
        itemBackgroundsVisible = true;
        stretchItemBackground = false;
        itemDrawWidth = itemWidth = screenWidth / 2;
        itemHeight = screenHeight / 10;
        itemGap = itemHeight / 4;
        selectionConfirmed = selectionChanged = false;
        confirmedIndex = 0;
        iconStyle = 0;
        itemValues = new short[itemCapacity];
        itemFlags = new byte[itemCapacity];
        itemTextColumns = itemTextRows = null;
        itemTexts = null;
        itemIcons = selectedItemIcons = null;
        scrollEnabled = false;
        viewY = viewX = 0;
        viewWidth = screenWidth;
        viewHeight = screenHeight;
        trackWidth = 16;
        thumbWidth = 12;
        scrollLength = screenHeight;
        scrollbarDrawX = screenWidth - trackWidth;
        scrollbarDrawY = 0;
        thumbDragging = false;
        scrollTopIconPressed = scrollTopIcon = null;
        scrollBottomIconPressed = scrollBottomIcon = null;
        thumbColor = 0xffffff;
        trackColor = 0x808080;
        minThumbLength = 16;
        repeatInterval = 2;
        repeatDelay = 10;
        autoScroll = true;
        wrapSelection = false;
        hitScalePercent = 100;
        // Fitted text may narrow glyphs to 3 pixels, and a spacing floor of -1 lets glyphs overlap
        // by one pixel.
        setSizeLimits(-1, 3);
        System.gc();
    }

    /**
     * Doubles every per-item array once itemCount reaches itemCapacity - 1, copying existing
     * entries; optional arrays grow only when they exist. Called before each add, so a slot is
     * always free, e.g. count 15 of 16 grows to 32.
     */
    public final void growArrays()
    {
        if (itemCount < itemCapacity - 1)
            return;
        itemCapacity *= 2;
        short values[] = new short[itemCapacity];
        for (int i = 0; i < itemCount; i++)
            values[i] = itemValues[i];

        itemValues = values;
        byte flags[] = new byte[itemCapacity];
        for (int i = 0; i < itemCount; i++)
            flags[i] = itemFlags[i];

        itemFlags = flags;
        if (itemTextColumns != null)
        {
            byte indexesA[] = new byte[itemCapacity];
            for (int i = 0; i < itemCount; i++)
                indexesA[i] = itemTextColumns[i];

            itemTextColumns = indexesA;
        }
        if (itemTextRows != null)
        {
            byte indexesB[] = new byte[itemCapacity];
            for (int i = 0; i < itemCount; i++)
                indexesB[i] = itemTextRows[i];

            itemTextRows = indexesB;
        }
        if (itemTexts != null)
        {
            char texts[][] = new char[itemCapacity][];
            for (int i = 0; i < itemCount; i++)
                texts[i] = itemTexts[i];

            itemTexts = texts;
        }
        if (itemIcons != null)
        {
            Sprite iconsA[] = new Sprite[itemCapacity];
            for (int i = 0; i < itemCount; i++)
                iconsA[i] = itemIcons[i];

            itemIcons = iconsA;
        }
        if (selectedItemIcons != null)
        {
            Sprite iconsB[] = new Sprite[itemCapacity];
            for (int i = 0; i < itemCount; i++)
                iconsB[i] = selectedItemIcons[i];

            selectedItemIcons = iconsB;
        }
        System.gc();
    }

    /**
     * Records where item index's text lives in itemTextPack; the column and row arrays are created
     * on first use at the current capacity, and values are narrowed to bytes.
     */
    public final void setItemText(int index, int column, int row)
    {
        if (itemTextColumns == null)
        {
            itemTextColumns = new byte[itemCapacity];
            itemTextRows = new byte[itemCapacity];
        }
        itemTextColumns[index] = (byte)column;
        itemTextRows[index] = (byte)row;
    }

    /**
     * Appends an item whose text is at column and row of pack; every call replaces the shared
     * itemTextPack, so all items read text from the last pack given.
     */
    public final void addItem(int value, ResourcePack pack, int column, int row)
    {
        itemTextPack = pack;
        growArrays();
        itemValues[itemCount] = (short)value;
        // Raises the new slot's flags from 0 to 1, marking text from itemTextPack; this relies on
        // the slot still being 0.
        itemFlags[itemCount]++;
        setItemText(itemCount, column, row);
        itemCount++;
    }

    /**
     * Splits a Graphics anchor into the list's horizontal and vertical alignment, defaulting to
     * LEFT and TOP.
     */
    public final void setTextStyle(int anchor)
    {
        horizontalAlign = Graphics.LEFT;
        if ((anchor & Graphics.HCENTER) != 0)
            horizontalAlign = Graphics.HCENTER;
        if ((anchor & Graphics.RIGHT) != 0)
            horizontalAlign = Graphics.RIGHT;
        verticalAlign = Graphics.TOP;
        if ((anchor & Graphics.VCENTER) != 0)
            verticalAlign = Graphics.VCENTER;
        if ((anchor & Graphics.BOTTOM) != 0)
            verticalAlign = Graphics.BOTTOM;
    }

    /**
     * Sets item size and text width together; non-positive sizes are ignored.
     */
    public final void setListSize(int width, int height)
    {
        if (width <= 0 || height <= 0)
        {
            return;
        } else
        {
            itemWidth = width;
            itemHeight = height;
            itemDrawWidth = width;
            return;
        }
    }

    /**
     * Installs item background images, using the normal image for the selected state when none is
     * given, and sizes items to the image. Ignored when background is null or the two images
     * differ in size.
     */
    public final void setItemBackgrounds(Sprite background, Sprite selectedBackground)
    {
        if (selectedBackground == null)
            selectedBackground = background;
        if (background == null)
            return;
        if (background.width() != selectedBackground.width() || background.height() != selectedBackground.height())
        {
            return;
        } else
        {
            itemBackground = background;
            selectedItemBackground = selectedBackground;
            setListSize(itemBackground.width(), itemBackground.height());
            return;
        }
    }

    /**
     * True only in the update where a pick was confirmed on a real item.
     */
    public final boolean hasSelection()
    {
        if (selectionConfirmed && confirmedIndex != -1)
            return true;
        else
            return false;
    }

    /**
     * Value of the confirmed item, or -1 when none is confirmed.
     */
    public final int getSelectedValue()
    {
        if (confirmedIndex == -1)
            return -1;
        else
            return itemValues[confirmedIndex];
    }

    /**
     * Sets the scrolling view rectangle and puts a 16-wide track with a 12-wide thumb at its right
     * edge, spanning its full height.
     */
    public final void setListBounds(int x, int y, int width, int height)
    {
        viewX = x;
        viewY = y;
        viewWidth = width;
        viewHeight = height;
        setScrollbarSize(16, 12);
        scrollbarDrawX = x + width - trackWidth;
        scrollbarDrawY = viewY;
        scrollLength = viewHeight;
    }

    public final void setScrollbarSize(int track, int thumb)
    {
        trackWidth = track;
        thumbWidth = thumb;
    }

    public final void setScrollbarColors(int track, int thumb)
    {
        thumbColor = thumb;
        trackColor = track;
    }

    public final void setSizeLimits(int minSpacing, int minWidth)
    {
        minGlyphSpacing = minSpacing;
        minGlyphWidth = minWidth;
    }

    /**
     * Draws text squeezed into maxWidth by changing shared font metrics for the duration of the
     * call. It lowers glyphTable[2], the width byte of table entry 0, toward minGlyphWidth, then
     * glyphSpacing toward minGlyphSpacing, then widens the entry back while there is room and
     * backs off one step if that overshoots. The original values are restored after drawing.
     */
    public final void drawFittedText(char chars[], int x, int y, int anchor, int minX, int maxWidth)
    {
        byte savedSpacing = glyphSpacing;
        int width = textWidth(chars);
        // Saved because the same table serves all other text drawing.
        byte savedWidth = glyphTable[2];
        // Shrink glyph width, then spacing, until the text fits
        for (; width > maxWidth && glyphTable[2] > minGlyphWidth; width = textWidth(chars))
            glyphTable[2]--;

        for (; width > maxWidth && glyphSpacing > minGlyphSpacing; width = textWidth(chars))
            glyphSpacing--;

        for (; width < maxWidth && glyphTable[2] < savedWidth; width = textWidth(chars))
            glyphTable[2]++;

        if (width > maxWidth && glyphTable[2] > minGlyphWidth)
        {
            glyphTable[2]--;
            width = textWidth(chars);
        }
        if ((anchor & Graphics.VCENTER) != 0)
            y -= fontHeight / 2;
        if ((anchor & Graphics.BOTTOM) != 0)
            y -= fontHeight;
        if ((anchor & Graphics.HCENTER) != 0)
            x -= width / 2;
        if ((anchor & Graphics.RIGHT) != 0)
            x -= width;
        // Keeps x at or right of minX, so centred or right-aligned text that is still too wide
        // does not start left of the item.
        if (x < minX)
            x = minX;
        // Text that is still too wide is truncated with an ellipsis by drawWrappedText.
        drawWrappedText(chars, x, y, maxWidth, false);
        glyphSpacing = savedSpacing;
        glyphTable[2] = savedWidth;
    }

    /**
     * Runs one update of the selectable list and draws it: key navigation with auto-repeat,
     * confirm handling, row layout, scrollbar thumb, drag and arrow handling, pointer picking,
     * then backgrounds, text, icons and scrollbar. It relies on updateKeys having set the action
     * codes and pointer snapshot for this update. Afterwards selectionConfirmed and confirmedIndex
     * describe any pick and fontImage is back to defaultFont.
     */
    public final void updateList()
    {
        selectionConfirmed = false;
        if (stretchItemBackground && scrollEnabled)
            itemWidth = viewWidth;
        // A fresh up press steps once and loads repeatDelay; holding then decrements the counter
        // each update and steps again each time it runs out, reloading repeatInterval.
        if (pressedAction == 3)
        {
            // A cleared selection of -1 restarts from the first visible row.
            if (selectedIndex < 0)
                selectedIndex = firstVisibleIndex;
            if (wrapSelection && selectedIndex > firstVisibleIndex)
                selectedIndex = firstVisibleIndex;
            repeatCounter = repeatDelay;
            selectedIndex--;
            if (selectedIndex < 0)
                selectedIndex = 0;
        }
        if (heldAction == 3)
        {
            repeatCounter--;
            if (repeatCounter <= 0)
            {
                repeatCounter = repeatInterval;
                selectedIndex--;
                if (selectedIndex < 0)
                    selectedIndex = 0;
            }
        }
        if (pressedAction == 4)
        {
            if (selectedIndex < 0)
                selectedIndex = firstVisibleIndex;
            if (wrapSelection && selectedIndex < (firstVisibleIndex + visibleCount) - 1)
                selectedIndex = (firstVisibleIndex + visibleCount) - 1;
            repeatCounter = repeatDelay;
            selectedIndex++;
            // Down is limited to the last item; with no items this leaves -1.
            if (selectedIndex >= itemCount)
                selectedIndex = itemCount - 1;
        }
        if (heldAction == 4)
        {
            repeatCounter--;
            if (repeatCounter <= 0)
            {
                repeatCounter = repeatInterval;
                selectedIndex++;
                if (selectedIndex >= itemCount)
                    selectedIndex = itemCount - 1;
            }
        }
        boolean wasChanged = selectionChanged;
        selectionChanged = false;
        // Holding action 5 keeps selectionChanged true and tracks the highlighted item; a fresh
        // press confirms it at once.
        if (heldAction == 5)
        {
            confirmedIndex = selectedIndex;
            selectionChanged = true;
        }
        if (pressedAction == 5)
        {
            selectionConfirmed = true;
            confirmedIndex = selectedIndex;
        }
        visibleCount = itemCount;
        if (scrollEnabled)
        {
            int used = 0;
            visibleCount = 0;
            // Counts rows whose full height fits: view 200, item 32 and gap 8 place rows at 0, 40,
            // 80, 120 and 160, so 5 fit and the used height is 192 after removing the trailing
            // gap.
            for (; used + itemHeight < viewHeight && visibleCount < itemCount; visibleCount++)
                used += itemHeight + itemGap;

            used -= itemGap;
            listDrawY = viewY;
            if (verticalAlign == Graphics.VCENTER)
                listDrawY += (viewHeight - used) / 2;
            if (verticalAlign == Graphics.BOTTOM)
                listDrawY += viewHeight - used;
            listDrawX = viewX;
            if (horizontalAlign == Graphics.HCENTER)
                listDrawX = viewX + viewWidth / 2;
            if (horizontalAlign == Graphics.RIGHT)
                listDrawX = viewX + viewWidth;
            if (scrollEnabled)
                scrollbarVisible = visibleCount < itemCount;
            if (autoScroll)
            {
                scrollbarDrawY = listDrawY;
                scrollLength = itemHeight * visibleCount + itemGap * (visibleCount - 1);
            }
            topIconHeight = 0;
            bottomIconHeight = 0;
            if (scrollTopIcon != null)
                topIconHeight = scrollTopIcon.height();
            if (scrollBottomIcon != null)
                bottomIconHeight = scrollBottomIcon.height();
            scrollTrackLength = scrollLength - topIconHeight - bottomIconHeight;
            scrollbarTop = scrollbarDrawY + topIconHeight;
        }
        int x = listDrawX;
        int y = listDrawY;
        // Total list height, used only to align a non-scrolling list vertically.
        int totalHeight = itemHeight * itemCount + itemGap * (itemCount - 1);
        if (horizontalAlign == Graphics.HCENTER)
            x -= itemWidth / 2;
        if (horizontalAlign == Graphics.RIGHT)
            x -= itemWidth;
        if (!scrollEnabled)
        {
            if (verticalAlign == Graphics.VCENTER)
                y -= totalHeight / 2;
            if (verticalAlign == Graphics.BOTTOM)
                y -= totalHeight;
        }
        if (scrollbarVisible && scrollEnabled && !thumbDragging)
        {
            // Thumb length is the visible share of the track, floored at minThumbLength, and its y
            // follows firstVisibleIndex over the remaining travel: track 160 with 5 of 20 visible
            // gives 40, and firstVisibleIndex 5 of 15 hidden puts the thumb 40 of its 120 travel
            // down.
            thumbLength = scrollTrackLength * visibleCount / itemCount;
            if (thumbLength < minThumbLength)
                thumbLength = minThumbLength;
            int travel = scrollTrackLength - thumbLength;
            thumbX = scrollbarDrawX + (trackWidth - thumbWidth) / 2;
            thumbY = scrollbarTop + travel * firstVisibleIndex / (itemCount - visibleCount);
        }
        int hitX = x;
        int hitY = y;
        int hitWidth = itemWidth;
        int hitHeight = itemHeight;
        int margin = 0;
        // Hit areas grow by half the gap when iconStyle is 1 or the gap is negative.
        if (iconStyle == 1 || itemGap < 0)
            margin = itemGap / 2;
        // Pointer use clears the key selection every update unless locked; a row under the pointer
        // sets it again below.
        if (usingPointer && !selectionLocked)
            selectedIndex = -1;
        // A press on the thumb starts a drag; until release the thumb follows the pointer's y
        // movement within the track and firstVisibleIndex is recomputed from its position.
        if (scrollbarVisible && pointerInRect(thumbX, thumbY, thumbWidth, thumbLength))
        {
            thumbDragging = true;
            dragAnchorY = prevPointerY;
        }
        if (scrollbarVisible && thumbDragging)
        {
            int delta = prevPointerY - dragAnchorY;
            dragAnchorY = prevPointerY;
            thumbY += delta;
            if (thumbY > (scrollbarTop + scrollTrackLength) - thumbLength)
                thumbY = (scrollbarTop + scrollTrackLength) - thumbLength;
            if (thumbY < scrollbarTop)
                thumbY = scrollbarTop;
            if (!pointerHeldInRect(0, 0, screenWidth, screenHeight))
                thumbDragging = false;
            int travel = scrollTrackLength - thumbLength;
            // Travel 120 with 15 hidden items and the thumb 60 pixels down gives firstVisibleIndex
            // 7.
            firstVisibleIndex = ((thumbY - scrollbarTop) * (itemCount - visibleCount)) / travel;
            if (selectedIndex < firstVisibleIndex || selectedIndex >= firstVisibleIndex + visibleCount)
                selectedIndex = -1;
        }
        topArrowPressed = false;
        bottomArrowPressed = false;
        if (scrollbarVisible && !thumbDragging)
        {
            if (scrollTopIcon != null)
            {
                int arrowX = scrollbarDrawX + (trackWidth - scrollTopIcon.width()) / 2;
                int arrowY = scrollbarDrawY;
                int arrowWidth = scrollTopIcon.width();
                int arrowHeight = scrollTopIcon.height();
                // A press on an arrow zeroes the counter so the first scroll step happens at once;
                // holding then repeats every repeatInterval updates.
                if (pointerInRect(arrowX, arrowY, arrowWidth, arrowHeight))
                    repeatCounter = 0;
                if (pointerHeldInRect(arrowX, arrowY, arrowWidth, arrowHeight))
                {
                    topArrowPressed = true;
                    repeatCounter--;
                    if (repeatCounter <= 0)
                    {
                        repeatCounter = repeatInterval;
                        if (firstVisibleIndex > 0)
                            firstVisibleIndex--;
                        if (selectedIndex < firstVisibleIndex || selectedIndex >= firstVisibleIndex + visibleCount)
                            selectedIndex = -1;
                    }
                }
            }
            if (scrollBottomIcon != null)
            {
                int arrowX = scrollbarDrawX + (trackWidth - scrollBottomIcon.width()) / 2;
                // The down arrow's hit box sits directly below the track.
                int arrowY = scrollbarTop + scrollTrackLength;
                int arrowWidth = scrollBottomIcon.width();
                int arrowHeight = scrollBottomIcon.height();
                if (pointerInRect(arrowX, arrowY, arrowWidth, arrowHeight))
                    repeatCounter = 0;
                if (pointerHeldInRect(arrowX, arrowY, arrowWidth, arrowHeight))
                {
                    bottomArrowPressed = true;
                    repeatCounter--;
                    if (repeatCounter <= 0)
                    {
                        repeatCounter = repeatInterval;
                        if (firstVisibleIndex < itemCount - visibleCount)
                            firstVisibleIndex++;
                        if (selectedIndex < firstVisibleIndex || selectedIndex >= firstVisibleIndex + visibleCount)
                            selectedIndex = -1;
                    }
                }
            }
        }
        // Row picking is skipped while the thumb or an arrow is in use.
        if (!thumbDragging && !topArrowPressed && !bottomArrowPressed)
        {
            for (int row = 0; row < visibleCount; row++)
            {
                // Hit width is scaled about the row centre by hitScalePercent; width 120, no
                // margin and 150 percent give 180 pixels starting 30 left of the row.
                int scaledWidth = (hitWidth + margin * 2) * hitScalePercent / 100;
                int rowX = hitX - margin - (scaledWidth - (hitWidth + margin * 2)) / 2;
                // A press on a row selects and confirms it and makes it the anchor for dragging.
                if (pointerInRect(rowX, hitY - margin, scaledWidth, (hitHeight + margin * 2) - 1))
                {
                    selectedIndex = row + firstVisibleIndex;
                    lastIndex = selectedIndex;
                    anchorIndex = selectedIndex;
                    confirmedIndex = selectedIndex;
                }
                if (pointerHeldInRect(rowX, hitY - margin, scaledWidth, (hitHeight + margin * 2) - 1))
                {
                    // Without scrolling, sliding onto another row moves the highlight and clears
                    // confirmedIndex, so releasing there confirms nothing.
                    if (!scrollEnabled)
                    {
                        selectedIndex = row + firstVisibleIndex;
                        if (selectedIndex != lastIndex)
                            confirmedIndex = -1;
                    }
                    if (scrollEnabled)
                    {
                        // Dragging over the list scrolls it so the touched item stays under the pointer
                        int target;
                        for (target = row + firstVisibleIndex; target > anchorIndex && firstVisibleIndex > 0; confirmedIndex = -1)
                        {
                            firstVisibleIndex--;
                            target--;
                        }

                        for (; target < anchorIndex && firstVisibleIndex < itemCount - visibleCount; confirmedIndex = -1)
                        {
                            firstVisibleIndex++;
                            target++;
                        }

                        // If the list reached an end before the anchor item got back under the
                        // pointer, the anchor stays selected and nothing is confirmed.
                        if (target != anchorIndex)
                        {
                            confirmedIndex = -1;
                            selectedIndex = anchorIndex;
                        } else
                        {
                            anchorIndex = target;
                            selectedIndex = target;
                        }
                    }
                    selectionChanged = true;
                }
                hitY += itemGap + itemHeight;
            }

        }
        // Release confirms a pointer pick: selectionChanged was true last update and is false now,
        // and confirmedIndex still names a pressed item.
        if (wasChanged && !selectionChanged && confirmedIndex != -1 && usingPointer)
            selectionConfirmed = true;
        // Keeps a key-selected item in view by moving the window just enough.
        if (scrollEnabled)
        {
            if (selectedIndex < firstVisibleIndex && selectedIndex >= 0)
                firstVisibleIndex = selectedIndex;
            if (selectedIndex >= firstVisibleIndex + visibleCount)
                firstVisibleIndex = (selectedIndex - visibleCount) + 1;
        }
        for (int row = 0; row < visibleCount; row++)
        {
            int index = row + firstVisibleIndex;
            if (itemBackgroundsVisible)
            {
                if (itemBackground != null)
                {
                    if (stretchItemBackground)
                    {
                        // Stretched backgrounds draw the image's left part in the item's left half
                        // and its right part, anchored at the item's right edge, in the right
                        // half, covering any itemWidth up to twice the image width.
                        setClipRect(x, y, itemWidth / 2, itemHeight);
                        if (index == selectedIndex)
                            selectedItemBackground.draw(x, y, 0);
                        else
                            itemBackground.draw(x, y, 0);
                        setClipRect(x + itemWidth / 2, y, itemWidth / 2, itemHeight);
                        if (index == selectedIndex)
                            selectedItemBackground.draw(x + itemWidth, y, Graphics.TOP | Graphics.RIGHT);
                        else
                            itemBackground.draw(x + itemWidth, y, Graphics.TOP | Graphics.RIGHT);
                        setClipRect(0, 0, screenWidth, screenHeight);
                    } else
                    if (index == selectedIndex)
                        selectedItemBackground.draw(x, y, 0);
                    else
                        itemBackground.draw(x, y, 0);
                } else
                {
                    if (index == selectedIndex)
                        setDrawColor(selectedBackColor);
                    else
                        setDrawColor(itemBackColor);
                    fillArea(x, y, itemWidth, itemHeight);
                }
            }
            int align = itemAlign;
            int anchorX = x;
            int anchorY = y;
            if ((align & Graphics.HCENTER) != 0)
                anchorX = x + itemWidth / 2;
            if ((align & Graphics.RIGHT) != 0)
                anchorX = x + itemWidth;
            if ((align & Graphics.VCENTER) != 0)
                anchorY = y + itemHeight / 2;
            if ((align & Graphics.BOTTOM) != 0)
                anchorY = y + itemHeight;
            int textX = anchorX + itemInsetX;
            int textY = anchorY + itemInsetY;
            int textSpace = itemDrawWidth - itemInsetX * 2;
            Sprite font = normalFont;
            if (index == selectedIndex)
                font = selectedFont;
            // Selected and normal rows can use different glyph images; defaultFont is restored
            // after the loop.
            if (fontImage != font)
                fontImage = font;
            // Flags 4 and 8 together draw the icon at the left inset and push the text right of
            // it, reducing the text width by the icon width.
            if ((itemFlags[index] & 4) != 0 && (itemFlags[index] & 8) != 0)
            {
                int iconAnchor = Graphics.LEFT;
                if ((align & Graphics.VCENTER) != 0)
                    iconAnchor = Graphics.VCENTER | Graphics.LEFT;
                if ((align & Graphics.BOTTOM) != 0)
                    iconAnchor |= Graphics.BOTTOM;
                int iconX = x + itemInsetX;
                boolean drawn = false;
                if (index == selectedIndex && selectedItemIcons != null && selectedItemIcons[index] != null)
                {
                    selectedItemIcons[index].draw(iconX, textY, iconAnchor);
                    drawn = true;
                }
                if (!drawn)
                    itemIcons[index].draw(iconX, textY, iconAnchor);
                textX = clamp(textX, iconX + itemIcons[index].width(), 9999);
                textSpace -= itemIcons[index].width();
            }
            // Fitted text is selected in the pack first because drawFittedText takes the text
            // buffer, not the pack.
            if ((itemFlags[index] & 1) != 0)
                if (fitItemText)
                {
                    itemTextPack.select(itemTextRows[index], itemTextColumns[index]);
                    drawFittedText(itemTextPack.text, textX, textY, align, x + itemInsetX, textSpace);
                } else
                {
                    drawStoredText(itemTextPack, itemTextRows[index], itemTextColumns[index], textX, textY, align);
                }
            if ((itemFlags[index] & 2) != 0)
                if (fitItemText)
                    drawFittedText(itemTexts[index], textX, textY, align, x + itemInsetX, textSpace);
                else
                    drawText(itemTexts[index], textX, textY, align);
            // Flag 4 without 8 draws the icon at the text anchor instead of beside the text.
            if ((itemFlags[index] & 4) != 0 && (itemFlags[index] & 8) == 0)
            {
                if (index == selectedIndex && selectedItemIcons != null && selectedItemIcons[index] != null)
                    selectedItemIcons[index].draw(textX, textY, align);
                itemIcons[index].draw(textX, textY, align);
            }
            y += itemGap + itemHeight;
        }

        // The scrollbar is drawn after the rows so it stays on top of them.
        if (scrollEnabled && scrollbarVisible)
        {
            setDrawColor(trackColor);
            fillArea(scrollbarDrawX, scrollbarTop, trackWidth, scrollTrackLength);
            setDrawColor(thumbColor);
            fillArea(thumbX, thumbY, thumbWidth, thumbLength);
            Sprite upIcon = scrollTopIcon;
            if (topArrowPressed)
                upIcon = scrollTopIconPressed;
            if (upIcon != null)
                upIcon.draw(scrollbarDrawX + trackWidth / 2, scrollbarDrawY, Graphics.HCENTER | Graphics.TOP);
            Sprite downIcon = scrollBottomIcon;
            if (bottomArrowPressed)
                downIcon = scrollBottomIconPressed;
            if (downIcon != null)
                downIcon.draw(scrollbarDrawX + trackWidth / 2, scrollTrackLength + scrollbarTop, Graphics.HCENTER | Graphics.TOP);
        }
        // Restores the default font so later text drawing is not left with the last row's font.
        fontImage = defaultFont;
    }

    /**
     * Opens url for reading and writing as a POST with a MIDP user agent and a content type chosen
     * by contentType: 0 form-urlencoded, 1 multipart with multipartBoundary, anything else none.
     * Unless deferResponseCheck is set, it asks for the response code at once and fails on
     * anything but 200. Any exception, including a denied permission, returns false.
     */
    public final boolean openConnection(String url, boolean flag, boolean deferResponseCheck, int contentType)
    {
        httpConnection = null;
        inputStream = null;
        outputStream = null;
        if (url == null)
            return false;
        try
        {
            if ((httpConnection = (HttpConnection)Connector.open(url, Connector.READ_WRITE)) == null)
                return false;
            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.0");
            switch (contentType)
            {
            case 0:
                httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                break;

            case 1:
                httpConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + multipartBoundary);
                break;

            default:
                break;
            }
            multipartMode = contentType == 1;
            // Reading the response code sends the request in HttpConnection, so when a body is to
            // be written the check must be deferred to checkResponseOk.
            if (!deferResponseCheck && httpConnection.getResponseCode() != HttpConnection.HTTP_OK)
                return false;
            // Logs the connection details to standard output.
            System.out.println("Requesting...");
            System.out.println("Request Method for this connection is " + httpConnection.getRequestMethod());
            System.out.println("URL in this connection is " + httpConnection.getURL());
            System.out.println("Protocol for this connection is " + httpConnection.getProtocol());
            System.out.println("This object is connected to " + httpConnection.getHost() + " host");
            System.out.println("HTTP Port in use is " + httpConnection.getPort());
            System.out.println("Query parameter in this request are  " + httpConnection.getQuery());
            System.out.println("End Requesting...");
        }
        catch (SecurityException e)
        {
            return false;
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }

    /**
     * Opens a multipart POST with the response check deferred, ready for writeFormPart.
     */
    public final boolean openUrl(String url)
    {
        return openConnection(url, true, true, 1);
    }

    /**
     * Opens the input stream on first use and returns as many bytes as available() reports, read
     * one by one; returns null with no connection, when nothing is ready yet, or on error. A later
     * call continues from the same stream.
     */
    public final byte[] readResponse()
    {
        if (httpConnection == null)
            return null;
        int length = 0;
        try
        {
            if (inputStream == null)
            {
                inputStream = httpConnection.openInputStream();
                if (inputStream == null)
                    return null;
            }
            if ((length = inputStream.available()) == 0)
                return null;
            byte data[] = new byte[length];
            for (int j = 0; j < length; j++)
                data[j] = (byte)inputStream.read();

            return data;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Writes up to length bytes, capped at data.length, opening the output stream on first use;
     * returns the count written or 0 on any failure, so a zero-length write also reads as failure.
     */
    public final int writeBytes(byte data[], int length)
    {
        if (httpConnection == null)
            return 0;
        if (data == null)
            return 0;
        if (data.length < length)
            length = data.length;
        if (!ensureOutputStream())
            return 0;
        try
        {
            outputStream.write(data, 0, length);
        }
        catch (Exception e)
        {
            return 0;
        }
        return length;
    }

    /**
     * Encodes with the platform default charset.
     */
    public final int writeString(String text)
    {
        byte data[] = text.getBytes();
        return writeBytes(data, data.length);
    }

    /**
     * Closes output, input and the connection in that order and clears the stream fields; returns
     * false with no connection or on error.
     */
    public final boolean closeConnection()
    {
        if (httpConnection == null)
            return false;
        try
        {
            if (outputStream != null)
            {
                outputStream.close();
                outputStream = null;
            }
            if (inputStream != null)
            {
                inputStream.close();
                inputStream = null;
            }
            httpConnection.close();
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }

    /**
     * Opens the output stream only once; in multipart mode it writes the opening boundary line at
     * once, which goes through writeBytes and finds the stream already set.
     */
    public final boolean ensureOutputStream()
    {
        try
        {
            if (outputStream != null)
                return true;
            outputStream = httpConnection.openOutputStream();
            if (outputStream != null)
            {
                if (multipartMode)
                    writeString("--" + multipartBoundary + "\r\n");
                return true;
            }
        }
        catch (Exception e)
        {
            return false;
        }
        return false;
    }

    /**
     * Writes one file part: headers with field name, file name and content type, a blank line, the
     * bytes, then the closing boundary, which ends the body, so this is the last part of the
     * request. Returns false when any write reports 0 bytes.
     */
    public final boolean writeFormPart(String name, String fileName, String contentType, byte data[], int length)
    {
        if (writeString("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"\r\n" + "Content-Type: " + contentType + "\r\n\r\n") == 0)
            return false;
        if (writeBytes(data, length) == 0)
            return false;
        if (writeString("\r\n--" + multipartBoundary + "--\r\n") == 0)
            return false;
        else
            return true;
    }

    /**
     * Sends the request if it has not been sent and reports whether the status is 200; any error
     * gives false.
     */
    public final boolean checkResponseOk()
    {
        try
        {
            if (httpConnection.getResponseCode() != HttpConnection.HTTP_OK)
                return false;
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }

}
