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
    public static Graphics graphics;
    public boolean soundReady = true;
    public GameScreen2 owner;
    public boolean paused = false;
    public int screenWidth;
    public int screenHeight;
    public int clipX;
    public int clipY;
    public int clipWidth;
    public int clipHeight;
    public int bufferPos;
    public int bufferCapacity;
    public byte buffer[];
    public RecordStore recordStore;
    public String storeName;
    public boolean keysValid = true;
    public int heldAction;
    public int pressedAction;
    public int currentKey;
    public int pendingKey;
    public int keyBuffer;
    public int keyBufferAlt;
    public boolean usingPointer = false;
    public int pointerX;
    public int pointerY;
    public boolean pointerHeld;
    public boolean pointerPressed;
    public int prevPointerX;
    public int prevPointerY;
    public boolean prevPointerHeld;
    public boolean prevPointerPressed;
    public long frameDelay;
    public long nextFrameTime;
    public char charTable[] = {
        '1', 'a', 'b', 'c', '2', 'd', 'e', 'f', '3', 'g', 
        'h', 'i', '4', 'j', 'k', 'l', '5', 'm', 'n', 'o', 
        '6', 'p', 'q', 'r', 's', '7', 't', 'u', 'v', '8', 
        'w', 'x', 'y', 'z', '9', ' ', '0'
    };
    public byte keyGroupSizes[];
    public int keyGroupOffsets[];
    public Player player;
    public int soundCount;
    public int currentSoundId;
    public int loopCount;
    public int volume;
    public byte soundTypes[];
    public long mediaPosition;
    public byte fontHeight;
    public Sprite fontImage;
    public byte glyphTable[];
    public byte glyphBase;
    public int lastChar;
    public byte glyphSpacing;
    public int clipLeft;
    public int clipTop;
    public int clipRight;
    public int clipBottom;
    public int lastGlyphWidth;
    public boolean glyphLineStart;
    public boolean escapeNext;
    public char lineBuffer[];
    public int lineCounter;
    public int scrollOffset;
    public int scrollPos;
    public int scrollViewY;
    public int scrollViewHeight;
    public int scrollContentHeight;
    public Sprite topIcon;
    public Sprite topIconPressed;
    public Sprite bottomIcon;
    public Sprite bottomIconPressed;
    public boolean topIconClicked;
    public boolean bottomIconClicked;
    public boolean topIconHover;
    public boolean bottomIconHover;
    public int listRectX;
    public int listRectY;
    public int listRectWidth;
    public int listRectHeight;
    public int scrollTrackColor;
    public int scrollTrackY;
    public int scrollTrackHeight;
    public int scrollThumbX;
    public int scrollThumbY;
    public int scrollThumbWidth;
    public int scrollThumbLength;
    public int scrollThumbColor;
    public int scrollThumbInset;
    public int scrollStep;
    public int dragStartY;
    public int scrollMode;
    public int itemCount;
    public int visibleCount;
    public boolean scrollDragging;
    public boolean inputCommitted;
    public boolean inputStarted;
    public boolean inputLocked;
    public boolean inputPending;
    public String inputText;
    public String inputLabel1;
    public String inputLabel2;
    public String inputLabel3;
    public int itemCapacity;
    public int selectedIndex;
    public int anchorIndex;
    public int lastIndex;
    public int firstVisibleIndex;
    public boolean selectionLocked;
    public boolean fitItemText;
    public short itemValues[];
    public byte itemFlags[];
    public byte itemTextColumns[];
    public byte itemTextRows[];
    public char itemTexts[][];
    public Sprite itemIconsA[];
    public Sprite itemIconsB[];
    public Sprite selectedFont;
    public Sprite normalFont;
    public Sprite defaultFont;
    public int listDrawX;
    public int listDrawY;
    public int horizontalAlign;
    public int verticalAlign;
    public int itemWidth;
    public int itemHeight;
    public int itemGap;
    public int itemDrawWidth;
    public int itemAlign;
    public int itemInsetX;
    public int itemInsetY;
    public int itemBackColor;
    public int selectedBackColor;
    public ResourcePack itemTextPack;
    public Sprite itemBackground;
    public Sprite selectedItemBackground;
    public int confirmedIndex;
    public int iconStyle;
    public boolean itemsVisible;
    public boolean itemsTwoColumn;
    public boolean selectionChanged;
    public boolean selectionConfirmed;
    public boolean scrollEnabled;
    public int viewX;
    public int viewY;
    public int viewWidth;
    public int viewHeight;
    public boolean scrollbarVisible;
    public int scrollbarDrawX;
    public int scrollbarDrawY;
    public int scrollbarTop;
    public int thumbX;
    public int thumbY;
    public int trackWidth;
    public int thumbWidth;
    public int scrollLength;
    public int scrollTrackLength;
    public int thumbLength;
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
    public int repeatCounter;
    public int repeatInterval;
    public int repeatDelay;
    public int hitScalePercent;
    public int minGlyphSpacing;
    public int minGlyphWidth;
    public boolean wrapSelection;
    public HttpConnection httpConnection;
    public InputStream inputStream;
    public OutputStream outputStream;
    public String multipartBoundary;
    public boolean multipartMode;

    static
    {
        byte permutation[] = {41, 67, 34, 0, 69, 24, 78, 58, 62, 64, 5, 45, 81, 27, 61, 91, 95, 42, 36, 4, 2, 53, 92, 82, 21, 16,
                18, 47, 26, 71, 38, 12, 99, 35, 94, 3, 11, 22, 33, 73, 68, 44, 57, 37, 59, 23, 29, 90, 88, 6, 40, 48,
                46, 70, 50, 1, 93, 84, 54, 56, 66, 76, 31, 8, 39, 15, 30, 77, 86, 72, 97, 55, 74, 52, 7, 87, 83, 9, 13,
                10, 20, 96, 28, 17, 14, 51, 49, 19, 98, 89, 85, 43, 80, 79, 75, 32, 25, 60, 63, 65};
    }

    public GameEngine(GameScreen2 gamescreen2)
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
        clipLeft = 0;
        clipTop = 0;
        clipRight = 0;
        clipBottom = 0;
        multipartBoundary = "----------V2ymHFg03ehbqgZCaKO6jy";
        owner = gamescreen2;
        Runtime.getRuntime().gc();
        getFreeMemory();
    }

    public static final int getFreeMemory()
    {
        Runtime runtime = Runtime.getRuntime();
        System.gc();
        return (int)runtime.freeMemory();
    }

    public static final void setDrawColor(int i)
    {
        graphics.setColor(i);
    }

    public static final void fillArea(int i, int j, int k, int l)
    {
        if (k < 1 || l < 1)
            return;
        graphics.fillRect(i, j, k, l);
    }

    public static final void setClipRect(int i, int j, int k, int l)
    {
        graphics.setClip(i, j, k, l);
    }

    public static final void intersectClip(int i, int j, int k, int l)
    {
        graphics.clipRect(i, j, k, l);
    }

    public final int clamp(int i, int j, int k)
    {
        if (i < j)
            return j;
        if (i > k)
            return k;
        else
            return i;
    }

    public final int stepToward(int i, int j, int k)
    {
        int l;
        if ((l = i + (j - i) / k) > j)
            l--;
        if (l < j)
            l++;
        return l;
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

    public final void sleepMillis(long l)
    {
        try
        {
            Thread.sleep(l);
            return;
        }
        catch (Exception exception)
        {
            return;
        }
    }

    public final boolean hasPointerEvents()
    {
        return owner.midlet.gameCanvas.hasPointerEvents();
    }

    public final int charLength(char chars[])
    {
        int i;
        for (i = 0; chars[i] != 0; i++);
        return i;
    }

    public final String charsToString(char chars[])
    {
        String s = "";
        for (int i = 0; chars[i] != 0; i++)
            s += chars[i];

        return s;
    }

    public final int copyChars(char target[], char source[])
    {
        int i;
        for (i = 0; source[i] != 0; i++)
            target[i] = source[i];

        target[i] = 0;
        return i;
    }

    public final void centerView()
    {
        GameScreen.offsetX = (GameScreen.screenWidth - screenWidth) / 2;
        GameScreen.offsetY = (GameScreen.screenHeight - screenHeight) / 2;
    }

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

    public final void openBuffer(String s)
    {
        bufferCapacity = 256;
        buffer = new byte[bufferCapacity];
        bufferPos = 0;
        storeName = s;
    }

    public final void ensureCapacity(int i)
    {
        if (bufferPos + i <= bufferCapacity)
            return;
        byte grown[] = new byte[bufferPos + i];
        for (int j = 0; j < bufferCapacity; j++)
            grown[j] = buffer[j];

        bufferCapacity = bufferPos + i;
        buffer = null;
        buffer = grown;
    }

    public final void writeByte(byte value)
    {
        ensureCapacity(1);
        buffer[bufferPos] = value;
        bufferPos++;
    }

    public final void writeBoolean(boolean flag)
    {
        if (flag)
        {
            writeByte((byte)1);
            return;
        } else
        {
            writeByte((byte)0);
            return;
        }
    }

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
        catch (RecordStoreException recordstoreexception)
        {
            buffer = null;
            return false;
        }
        buffer = null;
        return true;
    }

    public final boolean loadRecord(String s)
    {
        bufferPos = 0;
        recordStore = null;
        if (RecordStore.listRecordStores() == null)
            return false;
        try
        {
            recordStore = RecordStore.openRecordStore(s, false);
            if (recordStore == null)
                return false;
            buffer = recordStore.getRecord(1);
            recordStore.closeRecordStore();
        }
        catch (RecordStoreException recordstoreexception)
        {
            return false;
        }
        return true;
    }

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

    public final void setKeyState(int i)
    {
        usingPointer = false;
        keyBuffer = keyBufferAlt = (byte)i;
    }

    public final void clearKeyBuffer(int i)
    {
        keyBuffer = 0;
    }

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
        if (pendingKey == -9999)
            pressedAction = 8;
        if (pendingKey == -7 || pendingKey == -7)
            pressedAction = 6;
        if (pendingKey == Canvas.KEY_NUM7)
            pressedAction = 7;
    }

    public final void savePreviousInput()
    {
        prevPointerX = pointerX;
        prevPointerY = pointerY;
        prevPointerPressed = pointerPressed;
        pointerPressed = false;
        prevPointerHeld = pointerHeld;
    }

    public final void onPointerPressed(int i, int j)
    {
        usingPointer = true;
        pointerX = i - GameScreen.offsetX;
        pointerY = j - GameScreen.offsetY;
        pointerHeld = true;
        pointerPressed = true;
    }

    public final void onPointerDragged(int i, int j)
    {
        pointerX = i - GameScreen.offsetX;
        pointerY = j - GameScreen.offsetY;
        pointerHeld = true;
    }

    public final void onPointerReleased(int i, int j)
    {
        pointerX = i - GameScreen.offsetX;
        pointerY = j - GameScreen.offsetY;
        pointerHeld = false;
    }

    public final boolean pointerInRect(int i, int j, int k, int l)
    {
        if (!prevPointerPressed)
            return false;
        if (prevPointerX < i || prevPointerX > i + k)
            return false;
        if (prevPointerY < j || prevPointerY > j + l)
            return false;
        else
            return true;
    }

    public final boolean pointerHeldInRect(int i, int j, int k, int l)
    {
        if (!prevPointerHeld)
            return false;
        if (prevPointerX < i || prevPointerX > i + k)
            return false;
        if (prevPointerY < j || prevPointerY > j + l)
            return false;
        else
            return true;
    }

    public final char keyToChar(int i)
    {
        char c = '\0';
        if (pendingKey >= Canvas.KEY_NUM0 && pendingKey <= Canvas.KEY_NUM9)
            c = (char)pendingKey;
        if (i != 1 && pendingKey >= 65 && pendingKey <= 90)
            c = (char)pendingKey;
        if (i != 1 && pendingKey >= 97 && pendingKey <= 122)
            c = (char)pendingKey;
        if ((i == 5 || i == 4) && (pendingKey == 64 || pendingKey == 95 || pendingKey == 46 || pendingKey == 45))
            c = (char)pendingKey;
        if ((i == 6 || i == 4) && (pendingKey == 47 || pendingKey == 95 || pendingKey == 46 || pendingKey == 45))
            c = (char)pendingKey;
        return c;
    }

    public final void throttleFrame()
    {
        long l;
        if ((l = System.currentTimeMillis()) > nextFrameTime + frameDelay)
        {
            nextFrameTime = l;
            return;
        }
        if (l < nextFrameTime)
            nextFrameTime = l;
        if (l < nextFrameTime + frameDelay)
        {
            sleepMillis(nextFrameTime + frameDelay - l);
        }
        nextFrameTime = nextFrameTime + frameDelay;
    }

    public final byte[] loadEncodedResource(String s)
    {
        InputStream inputstream = getClass().getResourceAsStream(s);
        int i = 0;
        // Length is stored as three 7-bit groups, lowest first
        try
        {
            i = (byte)inputstream.read();
            i = i + (inputstream.read() << 7);
            i = i + (inputstream.read() << 14);
        }
        catch (IOException ioexception) { }
        byte data[] = new byte[i];
        // Payload bytes are stored XORed with 0x7f
        for (int j = 0; j < i; j++)
            try
            {
                data[j] = (byte)inputstream.read();
                data[j] ^= 0x7f;
            }
            catch (IOException ioexception1)
            {
            }
        try
        {
            inputstream.close();
        }
        catch (IOException ioexception2) { }
        return data;
    }

    public final void loadSoundTable(String s)
    {
        ResourcePack resourcepack = new ResourcePack(this);
        resourcepack.load(s);
        soundCount = resourcepack.data[0];
        soundTypes = new byte[soundCount];
        for (int i = 0; i < soundCount; i++)
            soundTypes[i] = resourcepack.data[1 + i];

        soundReady = true;
    }

    public final boolean preloadSound(int i)
    {
        if (i == currentSoundId)
            return true;
        String s = "/sound_" + i + ".snd";
        try
        {
            InputStream inputstream;
            if ((inputstream = getClass().getResourceAsStream(s)) == null)
                return false;
            switch (soundTypes[i])
            {
            case 1:
                player = Manager.createPlayer(inputstream, "audio/X-wav");
                break;

            case 4:
                player = Manager.createPlayer(inputstream, "audio/amr");
                break;

            case 5:
                player = Manager.createPlayer(inputstream, "audio/amr-wb");
                break;

            case 6:
                player = Manager.createPlayer(inputstream, "audio/mp3");
                break;

            default:
                return false;
            }
            player.realize();
            VolumeControl volumecontrol;
            if ((volumecontrol = (VolumeControl)player.getControl("VolumeControl")) != null)
                volumecontrol.setLevel(volume);
            player.prefetch();
            currentSoundId = i;
        }
        catch (MediaException mediaexception)
        {
            return false;
        }
        catch (IOException ioexception)
        {
            return false;
        }
        return true;
    }

    public final boolean playSound(int i, int j, boolean flag)
    {
        if (!soundReady)
            return false;
        if (soundTypes[i] == 0)
            return false;
        if (i >= soundCount)
            return false;
        if (i == currentSoundId)
        {
            try
            {
                player.stop();
                player.start();
            }
            catch (IllegalStateException illegalstateexception) { }
            catch (MediaException mediaexception) { }
            return false;
        }
        if (currentSoundId >= 0 && player != null)
        {
            player.close();
            player = null;
            currentSoundId = -1;
        }
        if (!preloadSound(i))
            return false;
        try
        {
            player.setLoopCount(loopCount);
            player.start();
        }
        catch (MediaException mediaexception)
        {
            return false;
        }
        return true;
    }

    public final void stopSound()
    {
        if (currentSoundId == -1)
            return;
        player.close();
        currentSoundId = -1;
    }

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
        catch (Exception exception)
        {
            return false;
        }
        return false;
    }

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
            catch (MediaException mediaexception)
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
            catch (MediaException mediaexception)
            {
                return;
            }
        else
            return;
    }

    public final void seekSound(int i)
    {
        if (currentSoundId == -1)
            return;
        if (player != null)
        {
            try
            {
                long l = player.getMediaTime() + i * 1000;
                sleepMillis(1L);
                player.setMediaTime(l);
                return;
            }
            catch (Exception exception)
            {
                return;
            }
        }
    }

    public final int getSoundPosition()
    {
        if (currentSoundId == -1)
            return 0;
        try
        {
            return (int)player.getMediaTime();
        }
        catch (Exception exception)
        {
            return 0;
        }
    }

    public final void setSoundPosition(int i)
    {
        if (currentSoundId == -1)
            return;
        try
        {
            player.setMediaTime(i);
            return;
        }
        catch (Exception exception)
        {
            return;
        }
    }

    public final boolean testSeek(long l)
    {
        if (!preloadSound(0))
            return false;
        try
        {
            player.setMediaTime(l);
            sleepMillis(100L);
            mediaPosition = player.getMediaTime();
            sleepMillis(100L);
            player.setMediaTime(0L);
            if (mediaPosition == l)
                return true;
        }
        catch (Exception exception) { }
        return false;
    }

    public final void resetClip()
    {
        setClipBounds(0, 0, screenWidth, screenHeight);
    }

    public final void setGlyphSet(Sprite sprite, byte glyphs[], int i, int j, int k, int l)
    {
        fontHeight = (byte)i;
        fontImage = sprite;
        glyphTable = glyphs;
        glyphBase = (byte)j;
        lastChar = k;
        glyphSpacing = (byte)l;
    }

    public final int readGlyphSet(Sprite sprite, ResourcePack resourcepack, int i)
    {
        byte glyphTotal = resourcepack.data[i++];
        byte height = resourcepack.data[i++];
        byte spacing = resourcepack.data[i++];
        byte base = resourcepack.data[i++];
        int j = resourcepack.data[i++];
        if (j < 0)
            j = 128 + (j & 0x7f);
        byte glyphs[] = new byte[glyphTotal * 3];
        for (int k = 0; k < glyphTotal * 3; k++)
            glyphs[k] = resourcepack.data[i++];

        setGlyphSet(sprite, glyphs, height, base, j, spacing);
        return i;
    }

    public final int drawGlyph(char c, int i, int j)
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
            char mapped = (char)(c + (char)lastChar);
            int index = mapped - glyphBase;
            int offsetX = glyphTable[index * 3];
            int offsetY = glyphTable[index * 3 + 1];
            byte width = glyphTable[index * 3 + 2];
            if (offsetX < 0)
                offsetX = 128 + (offsetX & 0x7f);
            if (offsetY < 0)
                offsetY = 128 + (offsetY & 0x7f);
            int x = i - (lastGlyphWidth + width) / 2 - glyphSpacing;
            setClipRect(x, j, width, fontHeight);
            intersectClip(clipLeft, clipTop, clipRight, clipBottom);
            fontImage.draw(x - offsetX, j - offsetY, 0);
            setClipRect(0, 0, screenWidth, screenHeight);
            return 0;
        }
        if (!glyphLineStart)
        {
            if (j > clipTop + clipBottom - 3)
                return 0;
            if (j < clipTop - fontHeight + 3)
                return 0;
        }
        glyphLineStart = false;
        int index = c - glyphBase;
        if (escapeNext)
        {
            escapeNext = false;
            index += 63;
        }
        if (index > lastChar - glyphBase)
            return 0;
        int offsetX = glyphTable[index * 3];
        int offsetY = glyphTable[index * 3 + 1];
        byte width = glyphTable[index * 3 + 2];
        setClipRect(i, j, width, fontHeight);
        intersectClip(clipLeft, clipTop, clipRight, clipBottom);
        if (offsetX < 0)
            offsetX = 128 + (offsetX & 0x7f);
        if (offsetY < 0)
            offsetY = 128 + (offsetY & 0x7f);
        fontImage.draw(i - offsetX, j - offsetY, 0);
        setClipRect(0, 0, screenWidth, screenHeight);
        lastGlyphWidth = width;
        return lastGlyphWidth + glyphSpacing;
    }

    public final int drawText(char chars[], int i, int j, int k)
    {
        int l = 0;
        int startX = i;
        if ((k & Graphics.BOTTOM) != 0)
            j -= fontHeight;
        if ((k & Graphics.VCENTER) != 0)
            j -= fontHeight / 2;
        if (j > clipTop + clipBottom - 3)
            return 0;
        if (j < clipTop - fontHeight + 3)
            return 0;
        if ((k & Graphics.HCENTER) != 0)
            i -= textWidth(chars) / 2;
        if ((k & Graphics.RIGHT) != 0)
            i -= textWidth(chars);
        for (; chars[l] != 0; l++)
        {
            glyphLineStart = true;
            i += drawGlyph(chars[l], i, j);
        }

        return i - startX;
    }

    public final void drawWrappedText(char chars[], int i, int j, int k, boolean flag)
    {
        if (textWidth(chars) <= k && !flag)
        {
            drawText(chars, i, j, 0);
            return;
        }
        if (lineBuffer == null)
            lineBuffer = new char[4096];
        if (flag)
            k -= glyphWidth('_');
        int limit = k - glyphWidth('.') * 3;
        int width = textWidth(chars);
        copyChars(lineBuffer, chars);
        boolean trimmedFront = false;
        boolean trimmedBack = false;
        // While editing the head is dropped, otherwise the tail; an ellipsis marks the cut side
        for (; width >= limit; width = textWidth(lineBuffer))
        {
            if (flag)
            {
                trimmedFront = true;
                for (int m = 0; lineBuffer[m] != 0; m++)
                    lineBuffer[m] = lineBuffer[m + 1];

            }
            if (!flag)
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
            int dot1;
            int dot2;
            i = (dot2 = (dot1 = i + drawGlyph('.', i, j)) + drawGlyph('.', dot1, j)) + drawGlyph('.', dot2, j);
        }
        i += drawText(lineBuffer, i, j, 0);
        if (trimmedBack)
        {
            int dot1;
            int dot2;
            i = (dot2 = (dot1 = i + drawGlyph('.', i, j)) + drawGlyph('.', dot1, j)) + drawGlyph('.', dot2, j);
        }
        if (flag)
        {
            lineCounter++;
            if (lineCounter % 4 < 2)
                drawGlyph('_', i, j);
        }
    }

    public final int glyphWidth(char c)
    {
        if (c > '~')
            return 0;
        else
            return glyphTable[(c - glyphBase) * 3 + 2] + glyphSpacing;
    }

    public final int textWidth(char chars[])
    {
        int i = 0;
        int j = 0;
        do
        {
            if (chars[j] == 0)
                break;
            int k;
            if ((k = chars[j]) == 94)
            {
                j++;
                k = chars[j];
                k += 63;
            }
            if (k > 30 && k <= lastChar)
                i += glyphTable[(k - glyphBase) * 3 + 2] + glyphSpacing;
            j++;
        } while (true);
        return i;
    }

    public final void setClipBounds(int i, int j, int k, int l)
    {
        clipLeft = i;
        clipTop = j;
        clipRight = k;
        clipBottom = l;
    }

    public final int drawStoredText(ResourcePack resourcepack, int i, int j, int k, int l, int i1)
    {
        resourcepack.select(i, j);
        return drawText(resourcepack.text, k, l, i1);
    }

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

    public final void setScrollRange(int i, int j, int k)
    {
        scrollViewY = i;
        scrollViewHeight = j;
        scrollContentHeight = k;
        setRect(screenWidth - 16, scrollViewY, 12, scrollViewHeight);
    }

    public final void setRect(int i, int j, int k, int l)
    {
        listRectX = i;
        listRectY = j;
        listRectWidth = k;
        listRectHeight = l;
    }

    public final void setScrollColors(int i, int j)
    {
        scrollThumbColor = j;
        scrollTrackColor = i;
    }

    public final void setScrollThumbInsets(int i, int j)
    {
        scrollThumbWidth = listRectWidth - i * 2;
        scrollThumbInset = j;
    }

    public final void computeScrollbar()
    {
        scrollThumbX = listRectX + (listRectWidth - scrollThumbWidth) / 2;
        int i = (10000 * scrollTrackHeight) / scrollContentHeight;
        scrollThumbLength = scrollViewHeight * i / 10000;
        scrollThumbLength = scrollThumbLength / 2;
        int j = (10000 * (scrollTrackHeight - scrollThumbLength)) / (scrollContentHeight - scrollViewHeight);
        scrollThumbY = scrollTrackY + (-scrollPos * j) / 10000;
        scrollThumbY = clamp(scrollThumbY, 0, scrollTrackY + scrollTrackHeight - scrollThumbLength);
        if (scrollPos <= scrollViewHeight - scrollContentHeight)
            scrollThumbY = scrollTrackY + scrollTrackHeight - scrollThumbLength;
    }

    public final int computeScrollY()
    {
        if (scrollContentHeight <= scrollViewHeight)
            return scrollViewY;
        if (scrollMode == 0)
            scrollPos = scrollOffset;
        if (scrollMode == 1)
            scrollPos = stepToward(scrollOffset, scrollPos, 2);
        if (topIcon != null)
        {
            int i = topIcon.width();
            int l = listRectX - i / 2;
            int k1 = topIcon.height();
            int l1 = listRectY - k1 / 2;
            if (pointerInRect(l, l1, i * 2, k1 * 3 / 2))
                topIconHover = true;
            if (topIconHover)
                if (pointerHeldInRect(l, l1, i * 2, k1 * 3 / 2))
                    addScroll(scrollStep, true);
                else
                    topIconHover = false;
        }
        if (bottomIcon != null)
        {
            int j = bottomIcon.width();
            int i1 = listRectX - j / 2;
            int l1 = bottomIcon.height();
            int i2 = listRectY + listRectHeight - l1;
            if (pointerInRect(i1, i2, j * 2, l1 * 3 / 2))
                bottomIconHover = true;
            if (bottomIconHover)
                if (pointerHeldInRect(i1, i2, j * 2, l1 * 3 / 2))
                    subtractScroll(scrollStep, true);
                else
                    bottomIconHover = false;
        }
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
        if (scrollTrackHeight < 4)
            scrollTrackHeight = 4;
        computeScrollbar();
        if (pointerInRect(listRectX - 2, scrollThumbY - 2, listRectWidth + 4, scrollThumbLength + 4))
        {
            dragStartY = pointerY - scrollThumbY;
            scrollDragging = true;
        }
        if (scrollDragging)
            if (pointerHeldInRect(0, 0, screenWidth, screenHeight))
            {
                int j1 = scrollTrackHeight - scrollThumbLength;
                int i3 = scrollContentHeight - scrollViewHeight;
                int j3 = i3 * 100 / j1;
                scrollPos = -((pointerY - dragStartY) - scrollTrackY) * j3 / 100;
                scrollPos = scrollOffset = clamp(scrollPos, scrollViewHeight - scrollContentHeight, 0);
                computeScrollbar();
            } else
            {
                scrollDragging = false;
            }
        return scrollViewY + scrollPos;
    }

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
            Sprite sprite = topIcon;
            if (topIconClicked)
                sprite = topIconPressed;
            sprite.draw(listRectX + listRectWidth / 2, scrollTrackY, Graphics.HCENTER | Graphics.BOTTOM);
        }
        if (bottomIcon != null)
        {
            Sprite sprite1 = bottomIcon;
            if (bottomIconClicked)
                sprite1 = bottomIconPressed;
            sprite1.draw(listRectX + listRectWidth / 2, scrollTrackY + scrollTrackHeight, Graphics.HCENTER | Graphics.TOP);
        }
        bottomIconClicked = false;
        topIconClicked = false;
    }

    public final void addScroll(int i, boolean flag)
    {
        scrollOffset += i;
        if (flag)
            topIconClicked = true;
    }

    public final void subtractScroll(int i, boolean flag)
    {
        scrollOffset -= i;
        if (flag)
            bottomIconClicked = true;
    }

    public final void setScrollOffset(int i)
    {
        scrollOffset = -i;
    }

    public final void setScrollModeOff()
    {
        scrollMode = 0;
    }

    public final void setScrollModeOn()
    {
        scrollMode = 1;
    }

    public final void setScrollStep(int i)
    {
        scrollStep = clamp(i, 0, 99);
    }

    public final void applyKeyInput(char chars[], int i, int j)
    {
        if (inputLocked)
            return;
        char c = keyToChar(i);
        int k;
        for (k = 0; chars[k] != 0; k++);
        if (c != 0 && k < j)
        {
            chars[k] = c;
            k++;
            chars[k] = 0;
        }
        if ((pressedAction == 6 || pendingKey == -7 || pendingKey == -9999 || pendingKey == 8) && k > 0)
        {
            k--;
            chars[k] = 0;
        }
    }

    public final boolean handleTextInput(String s, String s1, char chars[], int i, int j, boolean flag)
    {
        inputStarted = false;
        inputCommitted = false;
        if (inputPending)
        {
            if (owner.midlet.inputForm.cancelled)
                return false;
            inputCommitted = owner.midlet.inputForm.confirmed;
            if (!inputCommitted)
            {
                inputStarted = true;
                switch (i)
                {
                case 1:
                case 2:
                    inputText = owner.midlet.inputForm.text;
                    for (int l = 0; l < chars.length; l++)
                        chars[l] = 0;

                    inputText.getChars(0, inputText.length(), chars, 0);
                    break;

                case 7:
                    inputText = owner.midlet.inputForm.secondText;
                    for (int i1 = 0; i1 < chars.length; i1++)
                        chars[i1] = 0;

                    inputText.getChars(0, inputText.length(), chars, 0);
                    break;

                default:
                    inputText = owner.midlet.inputForm.defaultText;
                    for (int k = 0; k < chars.length; k++)
                        chars[k] = 0;

                    inputText.getChars(0, inputText.length(), chars, 0);
                    break;
                }
            }
            owner.midlet.inputForm = null;
            inputPending = false;
            System.gc();
        }
        applyKeyInput(chars, i, j);
        if (pendingKey != -6 && pendingKey != -5 || !flag)
        {
            return true;
        } else
        {
            inputPending = true;
            inputText = charsToString(chars);
            owner.midlet.inputForm = new TextInputForm();
            owner.midlet.inputForm.title = s;
            switch (i)
            {
            case 1:
            case 2:
                owner.midlet.inputForm.showNumeric(owner.midlet, s1, inputText, j);
                break;

            case 7:
                owner.midlet.inputForm.showDetailed(owner.midlet, s1, inputText, inputLabel1, inputLabel2, inputLabel3);
                break;

            default:
                owner.midlet.inputForm.showText(owner.midlet, s1, inputText, j);
                break;
            }
            return false;
        }
    }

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
        itemsVisible = true;
        itemsTwoColumn = false;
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
        itemIconsA = itemIconsB = null;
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
        setSizeLimits(-1, 3);
        System.gc();
    }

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
        for (int j = 0; j < itemCount; j++)
            flags[j] = itemFlags[j];

        itemFlags = flags;
        if (itemTextColumns != null)
        {
            byte indexesA[] = new byte[itemCapacity];
            for (int k = 0; k < itemCount; k++)
                indexesA[k] = itemTextColumns[k];

            itemTextColumns = indexesA;
        }
        if (itemTextRows != null)
        {
            byte indexesB[] = new byte[itemCapacity];
            for (int l = 0; l < itemCount; l++)
                indexesB[l] = itemTextRows[l];

            itemTextRows = indexesB;
        }
        if (itemTexts != null)
        {
            char texts[][] = new char[itemCapacity][];
            for (int i1 = 0; i1 < itemCount; i1++)
                texts[i1] = itemTexts[i1];

            itemTexts = texts;
        }
        if (itemIconsA != null)
        {
            Sprite iconsA[] = new Sprite[itemCapacity];
            for (int j1 = 0; j1 < itemCount; j1++)
                iconsA[j1] = itemIconsA[j1];

            itemIconsA = iconsA;
        }
        if (itemIconsB != null)
        {
            Sprite iconsB[] = new Sprite[itemCapacity];
            for (int k1 = 0; k1 < itemCount; k1++)
                iconsB[k1] = itemIconsB[k1];

            itemIconsB = iconsB;
        }
        System.gc();
    }

    public final void setItemText(int i, int j, int k)
    {
        if (itemTextColumns == null)
        {
            itemTextColumns = new byte[itemCapacity];
            itemTextRows = new byte[itemCapacity];
        }
        itemTextColumns[i] = (byte)j;
        itemTextRows[i] = (byte)k;
    }

    public final void addItem(int i, ResourcePack resourcepack, int j, int k)
    {
        itemTextPack = resourcepack;
        growArrays();
        itemValues[itemCount] = (short)i;
        itemFlags[itemCount]++;
        setItemText(itemCount, j, k);
        itemCount++;
    }

    public final void setTextStyle(int i)
    {
        horizontalAlign = Graphics.LEFT;
        if ((i & Graphics.HCENTER) != 0)
            horizontalAlign = Graphics.HCENTER;
        if ((i & Graphics.RIGHT) != 0)
            horizontalAlign = Graphics.RIGHT;
        verticalAlign = Graphics.TOP;
        if ((i & Graphics.VCENTER) != 0)
            verticalAlign = Graphics.VCENTER;
        if ((i & Graphics.BOTTOM) != 0)
            verticalAlign = Graphics.BOTTOM;
    }

    public final void setListSize(int i, int j)
    {
        if (i <= 0 || j <= 0)
        {
            return;
        } else
        {
            itemWidth = i;
            itemHeight = j;
            itemDrawWidth = i;
            return;
        }
    }

    public final void setItemBackgrounds(Sprite sprite, Sprite sprite1)
    {
        if (sprite1 == null)
            sprite1 = sprite;
        if (sprite == null)
            return;
        if (sprite.width() != sprite1.width() || sprite.height() != sprite1.height())
        {
            return;
        } else
        {
            itemBackground = sprite;
            selectedItemBackground = sprite1;
            setListSize(itemBackground.width(), itemBackground.height());
            return;
        }
    }

    public final boolean hasSelection()
    {
        if (selectionConfirmed && confirmedIndex != -1)
            return true;
        else
            return false;
    }

    public final int getSelectedValue()
    {
        if (confirmedIndex == -1)
            return -1;
        else
            return itemValues[confirmedIndex];
    }

    public final void setListBounds(int i, int j, int k, int l)
    {
        viewX = i;
        viewY = j;
        viewWidth = k;
        viewHeight = l;
        setScrollbarSize(16, 12);
        scrollbarDrawX = i + k - trackWidth;
        scrollbarDrawY = viewY;
        scrollLength = viewHeight;
    }

    public final void setScrollbarSize(int i, int j)
    {
        trackWidth = i;
        thumbWidth = j;
    }

    public final void setScrollbarColors(int i, int j)
    {
        thumbColor = j;
        trackColor = i;
    }

    public final void setSizeLimits(int i, int j)
    {
        minGlyphSpacing = i;
        minGlyphWidth = j;
    }

    public final void drawFittedText(char chars[], int i, int j, int k, int l, int i1)
    {
        byte savedSpacing = glyphSpacing;
        int width = textWidth(chars);
        int maxWidth = i1;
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
        if ((k & Graphics.VCENTER) != 0)
            j -= fontHeight / 2;
        if ((k & Graphics.BOTTOM) != 0)
            j -= fontHeight;
        if ((k & Graphics.HCENTER) != 0)
            i -= width / 2;
        if ((k & Graphics.RIGHT) != 0)
            i -= width;
        if (i < l)
            i = l;
        drawWrappedText(chars, i, j, i1, false);
        glyphSpacing = savedSpacing;
        glyphTable[2] = savedWidth;
    }

    public final void updateList()
    {
        selectionConfirmed = false;
        if (itemsTwoColumn && scrollEnabled)
            itemWidth = viewWidth;
        if (pressedAction == 3)
        {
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
        if (iconStyle == 1 || itemGap < 0)
            margin = itemGap / 2;
        if (usingPointer && !selectionLocked)
            selectedIndex = -1;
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
        if (!thumbDragging && !topArrowPressed && !bottomArrowPressed)
        {
            for (int row = 0; row < visibleCount; row++)
            {
                int scaledWidth = (hitWidth + margin * 2) * hitScalePercent / 100;
                int rowX = hitX - margin - (scaledWidth - (hitWidth + margin * 2)) / 2;
                if (pointerInRect(rowX, hitY - margin, scaledWidth, (hitHeight + margin * 2) - 1))
                {
                    selectedIndex = row + firstVisibleIndex;
                    lastIndex = selectedIndex;
                    anchorIndex = selectedIndex;
                    confirmedIndex = selectedIndex;
                }
                if (pointerHeldInRect(rowX, hitY - margin, scaledWidth, (hitHeight + margin * 2) - 1))
                {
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
        if (wasChanged && !selectionChanged && confirmedIndex != -1 && usingPointer)
            selectionConfirmed = true;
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
            if (itemsVisible)
            {
                if (itemBackground != null)
                {
                    if (itemsTwoColumn)
                    {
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
            if (fontImage != font)
                fontImage = font;
            if ((itemFlags[index] & 4) != 0 && (itemFlags[index] & 8) != 0)
            {
                int iconAnchor = Graphics.LEFT;
                if ((align & Graphics.VCENTER) != 0)
                    iconAnchor = Graphics.VCENTER | Graphics.LEFT;
                if ((align & Graphics.BOTTOM) != 0)
                    iconAnchor |= Graphics.BOTTOM;
                int iconX = x + itemInsetX;
                boolean drawn = false;
                if (index == selectedIndex && itemIconsB != null && itemIconsB[index] != null)
                {
                    itemIconsB[index].draw(iconX, textY, iconAnchor);
                    drawn = true;
                }
                if (!drawn)
                    itemIconsA[index].draw(iconX, textY, iconAnchor);
                textX = clamp(textX, iconX + itemIconsA[index].width(), 9999);
                textSpace -= itemIconsA[index].width();
            }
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
            if ((itemFlags[index] & 4) != 0 && (itemFlags[index] & 8) == 0)
            {
                if (index == selectedIndex && itemIconsB != null && itemIconsB[index] != null)
                    itemIconsB[index].draw(textX, textY, align);
                itemIconsA[index].draw(textX, textY, align);
            }
            y += itemGap + itemHeight;
        }

        if (scrollEnabled && scrollbarVisible)
        {
            setDrawColor(trackColor);
            fillArea(scrollbarDrawX, scrollbarTop, trackWidth, scrollTrackLength);
            setDrawColor(thumbColor);
            fillArea(thumbX, thumbY, thumbWidth, thumbLength);
            Sprite sprite1 = scrollTopIcon;
            if (topArrowPressed)
                sprite1 = scrollTopIconPressed;
            if (sprite1 != null)
                sprite1.draw(scrollbarDrawX + trackWidth / 2, scrollbarDrawY, Graphics.HCENTER | Graphics.TOP);
            Sprite sprite2 = scrollBottomIcon;
            if (bottomArrowPressed)
                sprite2 = scrollBottomIconPressed;
            if (sprite2 != null)
                sprite2.draw(scrollbarDrawX + trackWidth / 2, scrollTrackLength + scrollbarTop, Graphics.HCENTER | Graphics.TOP);
        }
        fontImage = defaultFont;
    }

    public final boolean openConnection(String s, boolean flag, boolean flag1, int i)
    {
        httpConnection = null;
        inputStream = null;
        outputStream = null;
        if (s == null)
            return false;
        try
        {
            if ((httpConnection = (HttpConnection)Connector.open(s, Connector.READ_WRITE)) == null)
                return false;
            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.0");
            switch (i)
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
            multipartMode = i == 1;
            if (!flag1 && httpConnection.getResponseCode() != HttpConnection.HTTP_OK)
                return false;
            System.out.println("Requesting...");
            System.out.println("Request Method for this connection is " + httpConnection.getRequestMethod());
            System.out.println("URL in this connection is " + httpConnection.getURL());
            System.out.println("Protocol for this connection is " + httpConnection.getProtocol());
            System.out.println("This object is connected to " + httpConnection.getHost() + " host");
            System.out.println("HTTP Port in use is " + httpConnection.getPort());
            System.out.println("Query parameter in this request are  " + httpConnection.getQuery());
            System.out.println("End Requesting...");
        }
        catch (SecurityException securityexception)
        {
            return false;
        }
        catch (Exception exception)
        {
            return false;
        }
        return true;
    }

    public final boolean openUrl(String s)
    {
        return openConnection(s, true, true, 1);
    }

    public final byte[] readResponse()
    {
        if (httpConnection == null)
            return null;
        int i = 0;
        try
        {
            if (inputStream == null)
            {
                inputStream = httpConnection.openInputStream();
                if (inputStream == null)
                    return null;
            }
            if ((i = inputStream.available()) == 0)
                return null;
            byte data[] = new byte[i];
            for (int j = 0; j < i; j++)
                data[j] = (byte)inputStream.read();

            return data;
        }
        catch (Exception exception)
        {
            return null;
        }
    }

    public final int writeBytes(byte data[], int i)
    {
        if (httpConnection == null)
            return 0;
        if (data == null)
            return 0;
        if (data.length < i)
            i = data.length;
        if (!ensureOutputStream())
            return 0;
        try
        {
            outputStream.write(data, 0, i);
        }
        catch (Exception exception)
        {
            return 0;
        }
        return i;
    }

    public final int writeString(String s)
    {
        byte data[] = s.getBytes();
        return writeBytes(data, data.length);
    }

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
        catch (Exception exception)
        {
            return false;
        }
        return true;
    }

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
        catch (Exception exception)
        {
            return false;
        }
        return false;
    }

    public final boolean writeFormPart(String s, String s1, String s2, byte data[], int i)
    {
        if (writeString("Content-Disposition: form-data; name=\"" + s + "\"; filename=\"" + s1 + "\"\r\n" + "Content-Type: " + s2 + "\r\n\r\n") == 0)
            return false;
        if (writeBytes(data, i) == 0)
            return false;
        if (writeString("\r\n--" + multipartBoundary + "--\r\n") == 0)
            return false;
        else
            return true;
    }

    public final boolean checkResponseOk()
    {
        try
        {
            if (httpConnection.getResponseCode() != HttpConnection.HTTP_OK)
                return false;
        }
        catch (Exception exception)
        {
            return false;
        }
        return true;
    }

}
