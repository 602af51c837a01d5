/*
 * Runs every screen of a MIDP app that plays narrated chapters and collects a user registration,
 * all from one per-frame tick. The first ticks load images and resource packs one step at a time
 * behind a splash bar. After that, tick dispatches on screenState to the main menu, intro, chapter
 * player, about page, birthday gate, registration form, warning pop-ups or a pick-list. Each
 * screen reads the one-shot selectPressed/backPressed flags from handleInput and the engine's
 * pressed and held actions, draws itself, picks the two soft-key images and may call setScreen,
 * which resets the shared stage counter. The birthday gate and the registration form share
 * dobChars, which is restored from and saved to a persistent record; the form turns all fields
 * into XML and uploads it.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * All state lives in public fields, and the engine is built with a reference to this object.
 */
public final class GameScreen2
{
  /**
   * Top edge of the soft-key bar, which is the layout height minus markerHeight; set by
   * updateLayout.
   */
  public int bottomY;
  /**
   * Size of sprites[31], the end cap of the soft-key bar. markerHeight is also used everywhere as
   * the height kept free for that bar.
   */
  public int markerWidth;
  public int markerHeight;
  /**
   * Focused player button, from -2 to 2: -2 previous, -1 rewind, 0 play/pause, 1 fast-forward, 2
   * next. The odd values can only be reached when seeking is supported.
   */
  public int focusIndex;
  public GameEngine engine;
  public MainClass midlet;
  /**
   * Static, so it is shared by every instance. It rises by one per loadAssets call and stays at 9
   * once loading has finished.
   */
  public static int loadStep;
  public int frameCount;
  public ResourcePack commonPack;
  /**
   * Milliseconds since the previous frame, clamped by updateFrameTimer to 0..100.
   */
  public int frameDelta = 0;
  public long lastFrameTime;
  /**
   * Frame time added up, wrapping back to 0 once it passes 1000 ms.
   */
  public int elapsedTime;
  public static ResourcePack stringPack;
  public int screenWidth;
  public int screenHeight;
  public int centerX;
  public int centerY;
  /**
   * Active screen as dispatched in tick: 0 loading, 1 main menu, 2 intro, 3 player, 4 about, 5
   * birthday gate, 6 registration, 7 warning, 8 pick-list.
   */
  public int screenState;
  /**
   * Screen the main menu goes back to on Back; setScreen fills it in.
   */
  public int prevState;
  public Sprite sprites[];
  public Sprite softKeyImages[];
  public Sprite playButtons[];
  public Sprite registerImages[];
  /**
   * Sub-step of the current screen, set to 0 by setScreen. Screens use stage 0 for one-time entry
   * work such as stopping sound.
   */
  public int stage;
  public boolean ageVerified;
  /**
   * Length of each chapter in seconds. It is compared with the engine position divided by
   * 1,000,000 (microseconds) or with playTime divided by 1000 (milliseconds).
   */
  public long chapterDurations[] = {
    102L, 102L, 114L, 80L, 123L, 53L, 119L, 131L, 63L, 123L
  };
  /**
   * Result of engine.testSeek at load time. When false, the player hides rewind and fast-forward
   * and takes its progress from playTime.
   */
  public boolean seekSupported;
  /**
   * Milliseconds of playback added up from frame delays. It drives the progress bar when seeking
   * is not supported and is reset on every chapter change.
   */
  public int playTime;
  public boolean seeking = false;
  /**
   * Play state the user asked for, while soundPlaying mirrors the engine. playing true with
   * soundPlaying false means the chapter ran out, and updatePlayer then moves to the next one.
   */
  public boolean playing;
  /**
   * Picks sprite 131 + warningIndex, matching the files loaded in step 6: 0 wrong age, 1 too
   * young, 2 empty fields, 3 registration ok, 4 registration failed.
   */
  public int warningIndex;
  /**
   * Ranges over 102..105 and is also the index of the chosen option's sprite.
   */
  public int menuSelection = 102;
  /**
   * True while the intro was the last of intro/player shown; setScreen uses it to pick where Back
   * from the menu goes.
   */
  public boolean fromIntro = false;
  /**
   * Set when the form's birthday fails a check. The warning screen then returns to the form, and
   * the form refocuses the birthday row.
   */
  public boolean registrationDateError = false;
  public int chapterIndex = 0;
  public int chapterCount = 10;
  public boolean soundPlaying = false;
  /**
   * One-shot flags: tick clears them each frame, then handleInput sets them from keys or taps.
   */
  public boolean selectPressed;
  public boolean backPressed;
  // Indices into softKeyImages
  public static int SOFTKEY_SELECT = 1;
  public static int SOFTKEY_MENU = 2;
  public static int SOFTKEY_BACK = 3;
  public static int SOFTKEY_ENTER = 4;
  public static int SOFTKEY_NEXT = 5;
  public static int SOFTKEY_SEND = 6;
  public static int SOFTKEY_EDIT = 7;
  public static int SOFTKEY_ERASE = 8;
  public static int SOFTKEY_START = 9;
  public static int SOFTKEY_CLOSE = 10;
  /**
   * Indices into softKeyImages for the two soft keys; 0 draws nothing. Screens set them again
   * every frame.
   */
  public int softKeyLeft;
  public int softKeyRight;
  /**
   * Focused registration row 0..10: 0 title, 1 first name, 2 surname, 3 email, 4 email opt-in, 5
   * phone, 6 mobile opt-in, 7 country, 8 birthday, 9 send, 10 back.
   */
  public int cursorIndex = 0;
  public boolean emailOptIn = false;
  public boolean mobileOptIn = false;
  public String firstName;
  public String surname;
  public String email;
  public String phone;
  public String dateOfBirth;
  /**
   * NUL-terminated input buffers. Each is one slot longer than the most characters handleTextInput
   * accepts for it (31, 31, 127, 15 and 8).
   */
  public char firstNameChars[];
  public char surnameChars[];
  public char emailChars[];
  public char phoneChars[];
  /**
   * Eight digits in day, month, year order (DDMMYYYY) plus room for the terminator.
   */
  public char dobChars[];
  /**
   * -1 means no title chosen yet. The menu resets it so that the registration form opens on the
   * title row.
   */
  public int titleIndex = -1;
  /**
   * Row of the country table in stringPack. Column 1 holds the shown name, and columns 2 and 3
   * feed the upload.
   */
  public int countryIndex = 0;
  /**
   * Caret blink state, true for two ticks out of every four.
   */
  public boolean cursorVisible;
  public int tickCounter;
  /**
   * Registration row positions in doubled units, halved by half() before use. 220 puts the surname
   * row 110 px below the scroll origin.
   */
  public int itemOffsets[] = {
    20, 120, 220, 320, 420, 480, 580, 640, 800, 1050,
    1100
  };
  /**
   * Row to refocus when coming back from the pick-list, or -1 when there is none.
   */
  public int pendingFocus = -1;
  /**
   * Choice for updateSelectList: 0 lists titles, 1 lists countries.
   */
  public int formMode;
  public String xmlPayload;
  /**
   * True until loadAssets reports its last step done; while true, tick only loads and draws the
   * splash.
   */
  public boolean firstRun = true;

  /**
   * Creates the engine with a reference back to this screen and sets up its layout and clip before
   * the first tick.
   */
  public GameScreen2()
  {
    engine = new GameEngine(this);
    engine.initLayout();
    engine.resetClip();
  }

  /**
   * Reads dobChars as DDMMYYYY, taking 48 ('0') from each char, and checks day 1..31, month 1..12
   * and year 1900..2010. The digits 3,1,0,2,1,9,8,5 give day 31, month 2, year 1985, so it returns
   * true.
   */
  public final boolean isBirthdayValid()
  {
    int value = (10 * (dobChars[0] - 48) + (dobChars[1] - 48));
    if(value < 1 || value > 31)
      return false;
    value = (10 * (dobChars[2] - 48) + (dobChars[3] - 48));
    if(value < 1 || value > 12)
    {
      return false;
    } else
    {
      value = ((1000 * (dobChars[4] - 48) + 100 * (dobChars[5] - 48)) + 10 * (dobChars[6] - 48)) + (dobChars[7] - 48);
      if(value < 1900 || value > 2010)
      {
        return false;
      } else
      {
        return true;
      }
    }
  }

  // Approximate check that the birthday lies more than 18 years back
  public final boolean isOldEnough()
  {
    // Counts days with 30-day months and 365-day years. Day 15, month 6, year 2000 gives 15 + 180
    // + 730000 = 730195.
    int bday = (dobChars[0] - 48) * 10 + dobChars[1] - 48;
    bday += ((dobChars[2] - 48) * 10 + (dobChars[3] - 48)) * 30;
    bday += ((dobChars[4] - 48) * 1000 + (dobChars[5] - 48) * 100 + (dobChars[6] - 48) * 10 + (dobChars[7] - 48)) * 365;
    Calendar cal = Calendar.getInstance();
    int today = cal.get(Calendar.DATE);
    // Calendar.MONTH starts at zero, hence the +1 to line up with the typed month.
    today += (cal.get(Calendar.MONTH) + 1) * 30;
    today += cal.get(Calendar.YEAR) * 365;
    // Needs more than 18 * 365 = 6570 counted days between the two. A today count of 736765 leaves
    // 730195, which is not greater than the birthday count of 730195, so that birthday fails by
    // one day.
    if(today - (365 * 18) > bday)
      return true;
    else
      return false;
  }

  /**
   * Stores the screen being left in prevState. When leaving the registration form (6), it stores
   * the intro (2) or player (3) instead, so Back from the menu does not land on the form. Resets
   * stage so the new screen runs its entry step again.
   */
  public final void setScreen(int screen)
  {
    if(screenState != 6) {
      prevState = screenState;
    } else {
      if(fromIntro)
        prevState = 2;
      else
        prevState = 3;
    }

    screenState = screen;
    stage = 0;
  }

  // Loads the resources one step per call; returns true after the last step
  public final boolean loadAssets()
  {
    // Step 0 has to run first: it builds the sprites array and the marker sprite that every later
    // step, updateLayout and drawSplash use.
    switch(loadStep)
    {
    case 0:
      // Runs before the marker sprite exists, so bottomY here still uses the old markerHeight;
      // step 9 computes it again.
      updateLayout();
      // Drops any earlier pack and runs the collector before allocating the new one, which keeps
      // peak heap use down.
      stringPack = null;
      System.gc();
      stringPack = new ResourcePack(engine);
      stringPack.load("/string.pac");
      stringPack.readTable();

      commonPack = new ResourcePack(engine);
      commonPack.load("/common.pac");
      // Only the glyph set is taken from the common pack, and the pack reference is dropped right
      // after.
      engine.readGlyphSet(null, commonPack, 0);
      commonPack = null;
      engine.fontImage = new Sprite("/fuentes.img");
      sprites = new Sprite[140];
      sprites[31] = new Sprite("/marcador.png");
      markerWidth = sprites[31].getWidth();
      markerHeight = sprites[31].getHeight();
      sprites[32] = new Sprite("/marcadorCenter.png");
      sprites[6] = new Sprite("/custom_face.png");
      sprites[2] = new Sprite("/main_box.png");
      sprites[0] = new Sprite("/background.png");
      sprites[1] = new Sprite("/logo.png");
      sprites[110] = new Sprite("/intro_bar.png");
      sprites[111] = new Sprite("/intro_barBack.png");
      sprites[40] = new Sprite("/intro_walkWithGiants.png");
      sprites[41] = new Sprite("/intro_johnieWalker.png");
      break;

    case 1:
      // The buffers are created here because step 9 may copy saved birthday digits into dobChars.
      firstNameChars = new char[32];
      surnameChars = new char[32];
      emailChars = new char[128];
      phoneChars = new char[16];
      dobChars = new char[9];
      sprites[3] = new Sprite("/line_about.png");
      sprites[5] = new Sprite("/custom_body.png");
      break;

    case 2:
      sprites[30] = new Sprite("/main_button.png");
      sprites[70] = new Sprite("/custom_about.png");
      break;

    case 3:
      sprites[42] = new Sprite("/walkWith.png");
      sprites[43] = new Sprite("/custom_name.png");
      sprites[44] = new Sprite("/about_about.png");
      sprites[51] = new Sprite("/play_chapterName.png");
      break;

    case 4:
      sprites[60] = new Sprite("/lda_title.png");
      sprites[61] = new Sprite("/lda_day.png");
      sprites[62] = new Sprite("/lda_month.png");
      sprites[63] = new Sprite("/lda_year.png");
      sprites[65] = new Sprite("/lda_pastilla_peq.png");
      sprites[66] = new Sprite("/lda_pastilla_big.png");
      sprites[67] = new Sprite("/lda_logo.png");
      sprites[68] = new Sprite("/lda_pastilla_peqFocus.png");
      sprites[69] = new Sprite("/lda_pastilla_bigFocus.png");
      playButtons = new Sprite[6];
      playButtons[0] = new Sprite("/play_button_play.png");
      playButtons[1] = new Sprite("/play_button_pause.png");
      playButtons[2] = new Sprite("/play_button_prev.png");
      playButtons[3] = new Sprite("/play_button_next.png");
      playButtons[4] = new Sprite("/play_button_rew.png");
      playButtons[5] = new Sprite("/play_button_ffw.png");
      sprites[95] = new Sprite("/play_focusButton.png");
      sprites[96] = new Sprite("/play_bar.png");
      sprites[97] = new Sprite("/play_barBack.png");
      sprites[98] = new Sprite("/play_bottomBar.png");
      sprites[10] = new Sprite("/scrollBar_back.png");
      sprites[11] = new Sprite("/scrollBar.png");
      break;

    case 5:
      registerImages = new Sprite[21];
      registerImages[0] = new Sprite("/register_title.png");
      registerImages[1] = new Sprite("/register_text.png");
      registerImages[2] = new Sprite("/register_name.png");
      registerImages[3] = new Sprite("/register_pastilla.png");
      registerImages[4] = new Sprite("/register_surname.png");
      registerImages[5] = new Sprite("/register_email.png");
      registerImages[6] = new Sprite("/register_pastilla_big.png");
      registerImages[7] = new Sprite("/register_phone.png");
      registerImages[8] = new Sprite("/register_emailUpdates.png");
      registerImages[9] = new Sprite("/register_pastillaReg.png");
      registerImages[10] = new Sprite("/register_mobileUpdates.png");
      registerImages[11] = new Sprite("/register_text2.png");
      registerImages[12] = new Sprite("/register_mr.png");
      registerImages[13] = new Sprite("/register_pastillaFocus.png");
      registerImages[14] = new Sprite("/register_pastilla_bigFocus.png");
      registerImages[15] = new Sprite("/register_pastilla_regFocus.png");
      registerImages[16] = new Sprite("/register_select.png");
      registerImages[17] = new Sprite("/register_gradient.png");
      registerImages[18] = new Sprite("/register_text3.png");
      registerImages[19] = new Sprite("/register_text4.png");
      registerImages[20] = new Sprite("/register_country.png");
      break;

    case 6:
      sprites[130] = new Sprite("/bg_warning.png");
      sprites[131] = new Sprite("/error_wrongAge.png");
      sprites[132] = new Sprite("/error_young.png");
      sprites[133] = new Sprite("/error_emptyFields.png");
      sprites[134] = new Sprite("/registrationOk.png");
      sprites[135] = new Sprite("/registrationFail.png");
      sprites[100] = new Sprite("/options_dot.png");
      sprites[101] = new Sprite("/options_focusBar.png");
      break;

    case 7:
      sprites[102] = new Sprite("/options_opt1.png");
      sprites[103] = new Sprite("/options_opt2.png");
      sprites[104] = new Sprite("/options_opt3.png");
      sprites[105] = new Sprite("/options_opt4.png");
      break;

    case 8:
      softKeyImages = new Sprite[15];
      softKeyImages[1] = new Sprite("/sk_select.png");
      softKeyImages[2] = new Sprite("/sk_menu.png");
      softKeyImages[3] = new Sprite("/sk_back.png");
      softKeyImages[4] = new Sprite("/sk_enter.png");
      softKeyImages[5] = new Sprite("/sk_next.png");
      softKeyImages[6] = new Sprite("/sk_send.png");
      softKeyImages[7] = new Sprite("/sk_edit.png");
      softKeyImages[8] = new Sprite("/sk_erase.png");
      softKeyImages[9] = new Sprite("/sk_start.png");
      softKeyImages[10] = new Sprite("/sk_close.png");
      softKeyImages[11] = new Sprite("/sk_backBB.png");
      sprites[50] = new Sprite("/skBack.png");
      break;

    case 9:
      engine.loadSoundTable("/sound.pac");
      // Tests seeking at five seconds before the end of chapter 0, turned from seconds into
      // microseconds: 102 - 5 = 97 s becomes 97,000,000.
      seekSupported = engine.testSeek((chapterDurations[0] - 5L) * 1000000L);
      // A saved record holds the verified flag and then eight birthday bytes, in the order
      // updateBirthdayForm writes them.
      if(engine.loadRecord("johnnie"))
      {
        ageVerified = engine.readBoolean();
        for(int pos = 0; pos < 8; pos++)
          dobChars[pos] = (char)engine.readByte();

        engine.releaseBuffer();
      }
      // Recomputes the layout now that markerHeight is known. It returns without incrementing, so
      // loadStep stays at 9.
      updateLayout();
      return true;
    }
    loadStep++;
    return false;
  }

  public final void updateLayout()
  {
    // Height comes from the engine's clip height, not its full screen height.
    screenWidth = engine.screenWidth;
    screenHeight = engine.clipHeight;
    centerX = screenWidth / 2;
    centerY = screenHeight / 2;
    bottomY = screenHeight - markerHeight;
  }

  public final void drawSoftKeys()
  {
    // Tiles the centre piece of the bar between the two caps, starting half a cap width in from
    // the left.
    for(int pos = markerWidth / 2; pos < screenWidth - markerWidth / 2; pos += sprites[32].getWidth())
      sprites[32].paint(pos, bottomY, 0);

    // Draws only the left half of sprites[31] at the left edge. The next clip shows its right
    // half, anchored right, at the right edge, which gives the bar a cap at each end.
    GameEngine.setClipRect(0, bottomY, markerWidth / 2, markerHeight);
    sprites[31].paint(0, bottomY, 0);
    GameEngine.setClipRect(screenWidth - markerWidth / 2, bottomY, markerWidth / 2, markerHeight);
    sprites[31].paint(screenWidth, bottomY, Graphics.TOP | Graphics.RIGHT);
    // Puts back the full clip before the soft-key plates and labels are drawn.
    clearScreen();
    int softkeyY = screenHeight - 16;
    if(softKeyLeft != 0)
    {
      // Plates sit centred 53 px in from each edge, the same centres as the tap zones handleInput
      // tests.
      sprites[50].paint(53, screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
      softKeyImages[softKeyLeft].paint(53, softkeyY, Graphics.HCENTER | Graphics.VCENTER);
    }
    if(softKeyRight != 0)
    {
      int softkeyX = screenWidth - 53;
      sprites[50].paint(softkeyX, screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
      softKeyImages[softKeyRight].paint(softkeyX, softkeyY, Graphics.HCENTER | Graphics.VCENTER);
    }
  }

  /**
   * Only resets the clip to the whole layout area; it paints nothing.
   */
  public final void clearScreen()
  {
    GameEngine.setClipRect(0, 0, screenWidth, screenHeight);
  }

  public final void drawBackground()
  {
    sprites[0].paint(centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
  }

  public final void drawLogoCenter()
  {
    int logoWidth = sprites[1].getWidth();
    int logoHeight = sprites[1].getHeight();
    sprites[1].paint(screenWidth - logoWidth * 2, logoHeight / 2, 0);
  }

  public final void drawLogoTop()
  {
    int logoWidth = sprites[1].getWidth();
    sprites[1].paint(screenWidth - logoWidth * 2, 0, 0);
  }

  public final void drawSplash()
  {
    int barHeight = sprites[111].getHeight();
    int logoHeight = sprites[1].getHeight();
    drawBackground();
    sprites[40].paint(centerX, centerY, Graphics.HCENTER | Graphics.BOTTOM);
    sprites[1].paint(centerX, centerY + logoHeight, Graphics.HCENTER | Graphics.TOP);
    sprites[111].paint(centerX, (centerY + logoHeight * 2) + 5, Graphics.HCENTER | Graphics.TOP);
    int progressWidth = sprites[110].getWidth();
    // Ninths of the bar width, scaled by 1000 to keep precision. With a 90 px bar each step moves
    // the fill 10 px right, from one full width left of centre at step 0 to exactly centerX at
    // step 9.
    int metricSize = progressWidth * 1000 / 9;
    int progressX = centerX - progressWidth;
    if(loadStep < 10)
      progressX += metricSize * loadStep / 1000;
    int progressY = (centerY + logoHeight * 2 + barHeight / 2) - 2 + 5;
    // The clip begins at the bar's left edge, so any part of the fill still to its left stays
    // hidden.
    GameEngine.setClipRect(centerX - progressWidth / 2, 0, centerX + progressWidth / 2, screenHeight);
    sprites[110].paint(progressX, progressY, Graphics.HCENTER | Graphics.TOP);
    clearScreen();
    sprites[41].paint(centerX, (centerY + logoHeight * 2 + barHeight / 2) + 40, Graphics.HCENTER | Graphics.TOP);
  }

  public final void updateMainMenu()
  {
    // Sound stops once on entry; stage then keeps it from being stopped every frame.
    if(stage == 0)
    {
      engine.stopSound();
      stage++;
    }
    drawBackground();
    softKeyLeft = SOFTKEY_SELECT;
    softKeyRight = SOFTKEY_BACK;
    soundPlaying = false;
    // Back switches screens, but the rest of this frame still runs and draws the menu.
    if(backPressed)
      setScreen(prevState);
    boolean action = false;
    // Action 5 is the select action; handleInput also sets it when the left soft key is tapped.
    if(engine.pressedAction == 5 || selectPressed)
      action = true;
    // Spacing is 35 px at most, capped at a quarter of the free height. A 240 px layout with a 30
    // px bar gives 115 / 4 = 28, so rows sit at 95, 123, 151 and 179.
    int spacing = 35;
    int initialY = 95;
    int listHeight = (screenHeight - initialY) - markerHeight;
    if(spacing > listHeight / 4)
      spacing = listHeight / 4;
    // Tap zones are twice the option height and span from x 0 across the dot, the 15 px gap and
    // the label. A tap both focuses and activates the option.
    int clickSizeH = sprites[102].getHeight() * 2;
    for(int count = 0; count < 4; count++)
    {
      int posy = initialY + count * spacing;
      int clickSizeW = sprites[count + 102].getWidth() + 15 + sprites[100].getWidth() * 2;
      if(engine.pointerInRect(0, posy - clickSizeH / 2, clickSizeW, clickSizeH))
      {
        menuSelection = 102 + count;
        action = true;
      }
    }

    // Action 4 moves down and action 3 moves up, kept within 102..105.
    if(engine.pressedAction == 4 && menuSelection < 105)
      menuSelection++;
    if(engine.pressedAction == 3 && menuSelection > 102)
      menuSelection--;
    if(action)
      switch(menuSelection)
      {
      case 102:
        setScreen(3);
        break;

      case 103:
        setScreen(4);
        break;

      case 104:
        // Resetting the title makes the registration form open on its title row.
        titleIndex = -1;
        setScreen(6);
        break;

      case 105:
        midlet.notifyDestroyed();
        break;
      }
    drawMenuHeader();
    for(int count = 0; count < 4; count++)
    {
      int posy = initialY + count * spacing;
      // The focus bar is painted behind the selected row before its dot and label.
      if(count == menuSelection - 102)
        sprites[101].paint(0, posy, Graphics.VCENTER | Graphics.LEFT);
      sprites[100].paint(15, posy, Graphics.VCENTER | Graphics.LEFT);
      int posx = 15 + sprites[100].getWidth() * 2;
      int colorWidth = 10;
      GameEngine.setClipRect(posx, 0, colorWidth, screenHeight);
      sprites[count + 102].paint(posx, posy, Graphics.VCENTER | Graphics.LEFT);
      GameEngine.setClipRect(posx + colorWidth, 0, screenWidth - posx - colorWidth, screenHeight);
      sprites[count + 102].paint(posx, posy, Graphics.VCENTER | Graphics.LEFT);
      GameEngine.setClipRect(0, 0, screenWidth, screenHeight);
    }

    drawLogoCenter();
  }

  public final void drawMenuHeader()
  {
    sprites[42].paint(15, 6, 0);
    sprites[43].paint(15, 34, 0);
  }

  public final void updatePlayer()
  {
    if(stage == 0)
    {
      engine.playSound(chapterIndex, 0, false);
      playing = true;
      seeking = false;
      focusIndex = 0;
      stage++;
    }
    drawBackground();
    // Layouts 320 px or taller get the menu header and a lower caption; shorter ones drop the
    // header.
    boolean tallScreen = true;
    if(screenHeight < 320)
      tallScreen = false;
    int barHeight = sprites[98].getHeight();
    if(tallScreen)
      drawMenuHeader();
    int captionY = 8;
    if(tallScreen)
      captionY += 55;
    int captionWidth = sprites[51].getWidth();
    int captionX = 15;
    // sprites[51] stacks the chapter names in 9 px rows. A 9 px clip with the image moved up by
    // chapterIndex * 9 shows one name, so chapter 3 moves it up 27 px.
    int scrollOffset = chapterIndex * 9;
    GameEngine.setClipRect(captionX, captionY, captionX + captionWidth, 9);
    sprites[51].paint(captionX, captionY - scrollOffset, 0);
    clearScreen();
    captionY += 16;
    GameEngine.setDrawColor(0);
    // Fills a black band as wide as the screen behind the body art, which is only as wide as its
    // image.
    GameEngine.fillArea(0, captionY, screenWidth, sprites[5].getHeight());
    sprites[5].paint(centerX, captionY, Graphics.HCENTER | Graphics.TOP);
    int bottomBarY = screenHeight - markerHeight - barHeight;
    sprites[98].paint(centerX, bottomBarY, Graphics.HCENTER | Graphics.TOP);
    int y = bottomBarY + barHeight / 2;
    int barX = screenWidth - 15 - sprites[97].getWidth();
    sprites[97].paint(barX, y, Graphics.VCENTER | Graphics.LEFT);
    int progressFilled = sprites[96].getWidth();
    int progress = 0;
    // Progress in pixels is elapsed seconds times bar width over chapter length. 51 s into a 102 s
    // chapter with an 80 px bar gives 40.
    if(seekSupported)
    {
      long chapterLength = chapterDurations[chapterIndex];
      long currentPos = engine.getSoundPosition() / 1000000L;
      progress = (int)((currentPos * progressFilled) / chapterLength);
    }
    if(!seekSupported)
    {
      long chapterLength = chapterDurations[chapterIndex];
      long currentPos = playTime / 1000;
      progress = (int)((currentPos * progressFilled) / chapterLength);
    }
    // The fill begins a full width left of the bar and slides right by the clamped progress. With
    // progress 40 of 80 it is drawn at barX - 36, and the clip cuts off what lies left of barX.
    int progressX = barX - progressFilled + engine.clamp(progress, 0, progressFilled);
    progressX += 4;
    GameEngine.setClipRect(barX, 0, barX + progressFilled, screenHeight);
    sprites[96].paint(progressX, y, Graphics.VCENTER | Graphics.LEFT);
    clearScreen();
    // Buttons share the space left of the bar. The step between them is a quarter of that space,
    // at most 32 px, and each tap zone is one step wide.
    int buttonsWidth = barX - 30;
    int actionX = 15 + buttonsWidth / 2;
    int actionStep = buttonsWidth / 4;
    if(actionStep > 32)
      actionStep = 32;
    int actionHalf = actionStep / 2;
    int actionHalfH = barHeight / 2;
    // soundPlaying still holds last frame's value here; it is refreshed after the buttons are
    // drawn.
    if(soundPlaying)
      playButtons[0].paint(actionX, y, Graphics.HCENTER | Graphics.VCENTER);
    if(!soundPlaying)
      playButtons[1].paint(actionX, y, Graphics.HCENTER | Graphics.VCENTER);
    if(focusIndex == 0)
      sprites[95].paint(actionX, y, Graphics.HCENTER | Graphics.VCENTER);
    // A tap focuses the button and raises the same action 5 as the fire key, so the handling below
    // covers both. A held pointer sets heldAction for seeking.
    if(engine.pointerInRect(actionX - actionHalf, y - actionHalfH, actionHalf * 2, actionHalfH * 2))
    {
      focusIndex = 0;
      engine.pressedAction = 5;
    }
    if(engine.pointerHeldInRect(actionX - actionHalf, y - actionHalfH, actionHalf * 2, actionHalfH * 2))
    {
      focusIndex = 0;
      engine.heldAction = 5;
    }
    if(seekSupported)
    {
      playButtons[4].paint(actionX - actionStep, y, Graphics.HCENTER | Graphics.VCENTER);
      if(focusIndex == -1)
        sprites[95].paint(actionX - actionStep, y, Graphics.HCENTER | Graphics.VCENTER);
      if(engine.pointerInRect(actionX - actionStep - actionHalf, y - actionHalfH, actionHalf * 2, actionHalfH * 2))
      {
        focusIndex = -1;
        engine.pressedAction = 5;
      }
      if(engine.pointerHeldInRect(actionX - actionStep - actionHalf, y - actionHalfH, actionHalf * 2, actionHalfH * 2))
      {
        focusIndex = -1;
        engine.heldAction = 5;
      }
    }
    if(seekSupported)
    {
      playButtons[5].paint(actionX + actionStep, y, Graphics.HCENTER | Graphics.VCENTER);
      if(focusIndex == 1)
        sprites[95].paint(actionX + actionStep, y, Graphics.HCENTER | Graphics.VCENTER);
      if(engine.pointerInRect(actionX + actionStep - actionHalf, y - actionHalfH, actionHalf * 2, actionHalfH * 2))
      {
        focusIndex = 1;
        engine.pressedAction = 5;
      }
      if(engine.pointerHeldInRect(actionX + actionStep - actionHalf, y - actionHalfH, actionHalf * 2, actionHalfH * 2))
      {
        focusIndex = 1;
        engine.heldAction = 5;
      }
      // Doubling the step pushes previous/next outside rewind/fast-forward. Without seeking they
      // stay one step from play/pause.
      actionStep *= 2;
    }
    playButtons[2].paint(actionX - actionStep, y, Graphics.HCENTER | Graphics.VCENTER);
    if(focusIndex == -2)
      sprites[95].paint(actionX - actionStep, y, Graphics.HCENTER | Graphics.VCENTER);
    if(engine.pointerInRect(actionX - actionStep - actionHalf, y - actionHalfH, actionHalf * 2, actionHalfH * 2))
    {
      focusIndex = -2;
      engine.pressedAction = 5;
    }
    if(engine.pointerHeldInRect(actionX - actionStep - actionHalf, y - actionHalfH, actionHalf * 2, actionHalfH * 2))
    {
      focusIndex = -2;
      engine.heldAction = 5;
    }
    playButtons[3].paint(actionX + actionStep, y, Graphics.HCENTER | Graphics.VCENTER);
    if(focusIndex == 2)
      sprites[95].paint(actionX + actionStep, y, Graphics.HCENTER | Graphics.VCENTER);
    if(engine.pointerInRect(actionX + actionStep - actionHalf, y - actionHalfH, actionHalf * 2, actionHalfH * 2))
    {
      focusIndex = 2;
      engine.pressedAction = 5;
    }
    if(engine.pointerHeldInRect(actionX + actionStep - actionHalf, y - actionHalfH, actionHalf * 2, actionHalfH * 2))
    {
      focusIndex = 2;
      engine.heldAction = 5;
    }
    if(tallScreen)
      drawLogoCenter();
    else
      drawLogoTop();
    // The engine's real state from here on drives the toggle, seek and auto-advance logic below.
    soundPlaying = engine.isSoundPlaying();
    if(seeking)
      engine.drawGlyph('>', 180, 10);
    // Letting go of the held action after a seek resumes playback.
    if(seeking && engine.heldAction != 5)
    {
      engine.resumeSound();
      playing = true;
      soundPlaying = true;
      seeking = false;
    }
    // Without seeking, focus jumps two slots so it moves only among previous (-2), play/pause (0)
    // and next (2).
    int joyMove = 1;
    if(!seekSupported)
      joyMove = 2;
    if(engine.pressedAction == 1 && focusIndex > -2)
      focusIndex -= joyMove;
    if(engine.pressedAction == 2 && focusIndex < 2)
      focusIndex += joyMove;
    // Adds this frame's delay while audio plays, giving the millisecond count used for progress
    // when seeking is not supported.
    if(soundPlaying)
      playTime += engine.frameDelay;
    if(engine.pressedAction == 5 && focusIndex == 0)
    {
      if(soundPlaying)
      {
        engine.pauseSound();
        soundPlaying = false;
        playing = false;
      } else
      {
        engine.resumeSound();
        soundPlaying = true;
        playing = true;
      }
    }
    // Next was pressed, or playback ended while the user wanted it on. On the last chapter the
    // index stays put and that chapter starts again.
    if(engine.pressedAction == 5 && focusIndex == 2 || playing && !soundPlaying)
    {
      engine.stopSound();
      engine.sleepMillis(50L);
      if(chapterIndex < chapterCount - 1)
        chapterIndex++;
      playTime = 0;
      engine.playSound(chapterIndex, 0, false);
    }
    if(engine.pressedAction == 5 && focusIndex == -2)
    {
      engine.stopSound();
      engine.sleepMillis(50L);
      if(chapterIndex > 0)
        chapterIndex--;
      playTime = 0;
      engine.playSound(chapterIndex, 0, false);
    }
    // Holding fast-forward pauses on the first frame, then moves the position 2000 per frame.
    // Within a second of the chapter's end it starts the next chapter.
    if(engine.heldAction == 5 && focusIndex == 1)
    {
      seeking = true;
      if(soundPlaying)
      {
        soundPlaying = false;
        playing = false;
        engine.pauseSound();
      } else
      {
        engine.seekSound(2000);
        long currentPos = engine.getSoundPosition() / 1000000L;
        if(currentPos >= chapterDurations[chapterIndex] - 1L)
        {
          if(chapterIndex < chapterCount - 1)
            chapterIndex++;
          playTime = 0;
          engine.playSound(chapterIndex, 0, false);
        }
      }
    }
    // Holding rewind moves back 2000 per frame. Under 3 s into a chapter it loads the previous one
    // and jumps to 2 s before its end. The cast comes before the multiply, and 129 * 1,000,000
    // still fits in an int.
    if(engine.heldAction == 5 && focusIndex == -1)
    {
      seeking = true;
      if(soundPlaying)
      {
        soundPlaying = false;
        playing = false;
        engine.pauseSound();
      } else
      {
        engine.seekSound(-2000);
        long currentPos = engine.getSoundPosition() / 1000000L;
        if(currentPos < 3L)
        {
          if(chapterIndex > 0)
            chapterIndex--;
          playTime = 0;
          engine.playSound(chapterIndex, 0, false);
          engine.setSoundPosition((int)(chapterDurations[chapterIndex] - 2L) * 1000000);
        }
      }
    }
    softKeyLeft = SOFTKEY_SELECT;
    softKeyRight = SOFTKEY_MENU;
    // Back stops the audio and returns to the main menu.
    if(backPressed)
    {
      engine.stopSound();
      setScreen(1);
    }
  }

  public final boolean updateBirthdayForm()
  {
    int offset = 0;
    softKeyLeft = SOFTKEY_EDIT;
    softKeyRight = SOFTKEY_ERASE;
    // The left key says Next once all eight digits are present, but drawDateField later turns it
    // into Enter on this screen.
    if(dobChars[7] != '\0')
      softKeyLeft = SOFTKEY_NEXT;
    if(stage == 0)
    {
      engine.stopSound();
      stage++;
    }
    // Stage 2 means the native text form is open. While it shows, returning false makes tick skip
    // the soft keys for this frame.
    if(stage == 2)
    {
      if(midlet.textForm.showing)
        return false;
      if(!midlet.textForm.cancelled)
      {
        dateOfBirth = midlet.textForm.text;
        // Clears every slot before copying, so shorter text leaves no old digits behind.
        for(int i = 0; i < dobChars.length; i++)
          dobChars[i] = '\0';
        dateOfBirth.getChars(0, dateOfBirth.length(), dobChars, 0);
      }
      midlet.textForm = null;
      System.gc();
      stage = 1;
    }
    drawBackground();
    char keyChar = '\0';
    int key = engine.pendingKey;
    // In MIDP the KEY_NUM0..KEY_NUM9 codes equal the char codes of '0'..'9', so the cast yields
    // the digit itself.
    if(key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9)
      keyChar = (char)key;
    // Appends at the first NUL while fewer than eight digits are entered. Writing the new
    // terminator fits because the array has nine slots.
    if(keyChar != '\0' && (offset = engine.charLength(dobChars)) < 8)
    {
      dobChars[offset] = keyChar;
      dobChars[offset + 1] = '\0';
      // dateOfBirth is rebuilt from the digits so it can prefill the native text form.
      String digits = new String();
      for(int i = 0; dobChars[i] != '\0'; i++)
        digits += dobChars[i];

      dateOfBirth = digits;
    }
    // Back erases the last digit, so Back never leaves this screen.
    if((keyChar == 8 || backPressed) && (offset = engine.charLength(dobChars)) > 0)
    {
      dobChars[offset - 1] = '\0';
      String digits = new String();
      for(int i = 0; dobChars[i] != '\0'; i++)
        digits += dobChars[i];

      dateOfBirth = digits;
    }
    // Select with an unfinished date opens the native text form, prefilled with the digits so far.
    if(selectPressed && dobChars[7] == '\0')
    {
      midlet.textForm = new TextInputForm();
      midlet.textForm.open(midlet, "Enter your day of birth:", dateOfBirth, null, null, null);
      stage = 2;
    }
    // Select with eight digits checks the date. A bad format shows warning 0 and being too young
    // shows warning 1; both return here because registrationDateError is clear.
    if(selectPressed && dobChars[7] != '\0')
    {
      if(!isBirthdayValid())
      {
        setScreen(7);
        warningIndex = 0;
      } else
      if(isOldEnough())
      {
        // Saves the flag and the eight digits. On the next start loadAssets reads them and skips
        // this gate.
        engine.openBuffer("johnnie");
        engine.writeBoolean(true);
        for(int i = 0; i < 8; i++)
          engine.writeByte((byte)dobChars[i]);

        engine.saveRecord();
        setScreen(2);
      } else
      {
        warningIndex = 1;
        setScreen(7);
      }
    }
    int formX = centerX - 100;
    sprites[60].paint(formX, centerY - half(80), 0);
    drawDateField(formX, centerY, true, true);
    sprites[67].paint(formX, centerY + half(100), 0);
    return true;
  }

  /**
   * Halves the doubled layout constants into pixels; odd values round toward zero.
   */
  public final int half(int value)
  {
    return value / 2;
  }

  public final boolean updateRegistrationForm()
  {
    // Tracks the row from the previous frame so the list scrolls only when focus changes.
    int prevIdx = cursorIndex;
    if(stage == 0)
    {
      // The checks run in reverse form order and the last match wins, so focus lands on the
      // earliest empty field. An empty email with a filled name and surname gives row 3.
      cursorIndex = 1;
      if(dobChars[0] == '\0')
        cursorIndex = 8;
      if(phoneChars[0] == '\0')
        cursorIndex = 5;
      if(emailChars[0] == '\0')
        cursorIndex = 3;
      if(surnameChars[0] == '\0')
        cursorIndex = 2;
      if(firstNameChars[0] == '\0')
        cursorIndex = 1;
      // An unset title overrides everything: focus goes to row 0 and the title becomes 0, which
      // buildXmlPayload writes as the first title.
      if(titleIndex == -1)
        cursorIndex = titleIndex = 0;
      if(registrationDateError)
      {
        cursorIndex = 8;
        registrationDateError = false;
      }
      // -1 forces the scroll to follow the chosen row on the first frame.
      prevIdx = -1;
      if(pendingFocus != -1)
        cursorIndex = pendingFocus;
      pendingFocus = -1;
      engine.stopSound();
      stage++;
      engine.resetUi();
      engine.setScrollModeOn();
      engine.setScrollColors(0, 0xeeba02);
    }
    if(stage == 1)
    {
      // For text rows the engine runs input. A false result means its input UI is still active, so
      // the frame ends early and tick skips the soft keys.
      boolean close = true;
      switch(cursorIndex)
      {
      case 1:
        close = engine.handleTextInput("Registration", "Enter your name:", firstNameChars, 3, 31, true);
        break;

      case 2:
        close = engine.handleTextInput("Registration", "Enter your surname:", surnameChars, 3, 31, true);
        break;

      case 3:
        close = engine.handleTextInput("Registration", "Enter your email address:", emailChars, 5, 127, true);
        break;

      case 5:
        close = engine.handleTextInput("Registration", "Enter your phone number:", phoneChars, 2, 15, true);
        break;

      case 8:
        close = engine.handleTextInput("Registration", "Enter your birthday:", dobChars, 7, 8, true);
        break;
      }
      if(!close)
        return false;
      // A committed entry moves focus to the next row.
      if(engine.inputTaken)
      {
        engine.inputTaken = false;
        cursorIndex++;
      }
    }
    drawBackground();
    int listTop = 85;
    int listHeight = screenHeight - listTop - markerHeight;
    // Content is half(1300) = 650 px tall, scrolled inside the area between y 85 and the soft-key
    // bar.
    engine.setScrollRange(listTop, listHeight, half(1300));
    int scrollStart = engine.computeScrollY();
    engine.drawScrollBar();
    if(engine.hasPointerEvents())
      for(int option = 0; option < 11; option++)
      {
        // Tap zones use the row positions nudged by a few pixels toward the field each row shows.
        int itemY = half(itemOffsets[option]) + scrollStart;
        if(option < 4 || option == 5 || option == 7)
          itemY += 16;
        if(option == 4 || option == 6)
          itemY -= 6;
        if(option == 8)
          itemY -= 12;
        int clipY = itemY;
        int clipH = 20;
        // Rows at or below the soft-key bar are skipped, and zones reaching into it are cut to end
        // at its top.
        if(clipY < screenHeight - markerHeight)
        {
          if(clipH > screenHeight - markerHeight - clipY)
            clipH = screenHeight - markerHeight - clipY;
          if(engine.pointerInRect(0, clipY, screenWidth - centerX / 3, clipH))
          {
            // A tap on the already focused title, opt-in, country, send or back row acts as
            // select. The first tap only focuses it.
            if(cursorIndex == option && cursorIndex == 0)
              selectPressed = true;
            if(cursorIndex == option && cursorIndex == 7)
              selectPressed = true;
            if(cursorIndex == option && cursorIndex == 4)
              selectPressed = true;
            if(cursorIndex == option && cursorIndex == 6)
              selectPressed = true;
            if(cursorIndex == option && cursorIndex == 9)
              selectPressed = true;
            if(cursorIndex == option && cursorIndex == 10)
              selectPressed = true;
            cursorIndex = option;
          }
        }
      }

    // Key -1 moves focus up one row and -2 moves it down, then the result is clamped to 0..10.
    if(engine.pendingKey == -1)
      cursorIndex--;
    if(engine.pendingKey == -2)
      cursorIndex++;
    cursorIndex = engine.clamp(cursorIndex, 0, 10);
    // Scrolls the focused row to the middle of the list area. Row 8 at offset 800 becomes 400 -
    // listHeight / 2.
    if(cursorIndex != prevIdx)
      engine.setScrollOffset(half(itemOffsets[cursorIndex]) - listHeight / 2);
    softKeyLeft = SOFTKEY_SELECT;
    softKeyRight = SOFTKEY_BACK;
    // Text rows show Edit/Erase instead of Select/Back.
    if(cursorIndex == 1 || cursorIndex == 2 || cursorIndex == 3 || cursorIndex == 5 || cursorIndex == 8)
    {
      softKeyLeft = SOFTKEY_EDIT;
      softKeyRight = SOFTKEY_ERASE;
    }
    if(selectPressed)
    {
      switch(cursorIndex)
      {
      // Title and country open the pick-list and note the row so the form refocuses it on return.
      case 0:
        formMode = 0;
        setScreen(8);
        pendingFocus = cursorIndex;
        break;

      case 4:
        emailOptIn = !emailOptIn;
        break;

      case 6:
        mobileOptIn = !mobileOptIn;
        break;

      case 7:
        formMode = 1;
        setScreen(8);
        pendingFocus = cursorIndex;
        break;

      case 9:
        // Sending needs all five text fields non-empty. Failed date checks set
        // registrationDateError so the warning returns here with focus on the birthday row.
        if(firstNameChars[0] != '\0' && surnameChars[0] != '\0' && emailChars[0] != '\0' && phoneChars[0] != '\0' && dobChars[0] != '\0')
        {
          if(!isBirthdayValid())
          {
            registrationDateError = true;
            setScreen(7);
            warningIndex = 0;
            return true;
          }
          if(!isOldEnough())
          {
            registrationDateError = true;
            setScreen(7);
            warningIndex = 1;
            return true;
          }
          buildXmlPayload();
          String msg = "";
          String url = "https://upload.example/service/doUpload.do";
          // The application property Upload-URL, when present, replaces the built-in address.
          String uploadUrl = midlet.getAppProperty("Upload-URL");
          if(uploadUrl != null)
            url = uploadUrl;
          // connected stays true only if the connection opens, the XML goes out as one form part
          // and the response checks out.
          boolean connected = engine.openUrl(url);
          if(connected)
          {
            byte payload[] = xmlPayload.getBytes();
            if(!engine.writeFormPart("file1", "xxx.xml", "text/xml", payload, payload.length))
              connected = false;
          }
          if(connected)
            connected = engine.checkResponseOk();
          // The response is read in every case; when no body comes back, the connection is closed
          // here.
          byte response[] = engine.readResponse();
          if(response != null)
            msg = new String(response);
          else
            engine.closeConnection();
          // Success shows warning 3 and any failure shows warning 4; both lead back to the main
          // menu.
          if(connected)
          {
            setScreen(7);
            warningIndex = 3;
          } else
          {
            setScreen(7);
            warningIndex = 4;
          }
          return true;
        }
        // Any empty required field shows warning 2, which returns to the form.
        setScreen(7);
        warningIndex = 2;
        return true;

      case 10:
        setScreen(1);
        return true;

      case 18:
        setScreen(1);
        break;
      }
    }
    // Back leaves only when the right key shows Back; on text rows it shows Erase instead.
    if(backPressed && softKeyRight == SOFTKEY_BACK)
    {
      setScreen(1);
      return true;
    }
    int textX;
    // Each row is drawn at scrollStart plus its halved offset: a label, then a box 17 px lower
    // that uses its focus image when the row is focused.
    int rowY = scrollStart + half(itemOffsets[0]);
    registerImages[12].paint(15, rowY, 0);
    rowY += half(34);
    if(cursorIndex == 0)
      sprites[68].paint(15, rowY, 0);
    else
      sprites[65].paint(15, rowY, 0);
    rowY += 2;
    textX = 15;
    textX += sprites[68].getWidth() / 2;
    // Draws the chosen title from column 0 of stringPack, centred in the box.
    engine.drawStoredText(stringPack, titleIndex, 0, textX, rowY, Graphics.HCENTER | Graphics.TOP);
    rowY = scrollStart + half(itemOffsets[1]);
    registerImages[2].paint(15, rowY, 0);
    rowY += half(34);
    if(cursorIndex == 1)
      registerImages[13].paint(15, rowY, 0);
    else
      registerImages[3].paint(15, rowY, 0);
    // The last argument shows the caret only in the focused field.
    engine.drawWrappedText(firstNameChars, 18, rowY + 2, registerImages[3].getWidth() - 6, cursorIndex == 1);
    rowY = scrollStart + half(itemOffsets[2]);
    registerImages[4].paint(15, rowY, 0);
    rowY += half(34);
    if(cursorIndex == 2)
      registerImages[13].paint(15, rowY, 0);
    else
      registerImages[3].paint(15, rowY, 0);
    engine.drawWrappedText(surnameChars, 18, rowY + 2, registerImages[3].getWidth() - 6, cursorIndex == 2);
    rowY = scrollStart + half(itemOffsets[3]);
    registerImages[5].paint(15, rowY, 0);
    rowY += half(34);
    if(cursorIndex == 3)
      registerImages[14].paint(15, rowY, 0);
    else
      registerImages[6].paint(15, rowY, 0);
    engine.drawWrappedText(emailChars, 18, rowY + 2, registerImages[6].getWidth() - 6, cursorIndex == 3);
    rowY = scrollStart + half(itemOffsets[4]);
    if(cursorIndex == 4)
      registerImages[15].paint(15, rowY, 0);
    else
      registerImages[9].paint(15, rowY, 0);
    if(emailOptIn)
      registerImages[16].paint(15, rowY, 0);
    registerImages[8].paint(45, rowY, 0);
    rowY = scrollStart + half(itemOffsets[5]);
    registerImages[7].paint(15, rowY, 0);
    rowY += half(34);
    if(cursorIndex == 5)
      registerImages[13].paint(15, rowY, 0);
    else
      registerImages[3].paint(15, rowY, 0);
    engine.drawWrappedText(phoneChars, 18, rowY + 2, registerImages[3].getWidth() - 6, cursorIndex == 5);
    rowY = scrollStart + half(itemOffsets[6]);
    if(cursorIndex == 6)
      registerImages[15].paint(15, rowY, 0);
    else
      registerImages[9].paint(15, rowY, 0);
    if(mobileOptIn)
      registerImages[16].paint(15, rowY, 0);
    registerImages[10].paint(37, rowY, 0);
    rowY = scrollStart + half(itemOffsets[7]);
    registerImages[20].paint(15, rowY, 0);
    rowY += half(34);
    if(cursorIndex == 7)
      registerImages[14].paint(15, rowY, 0);
    else
      registerImages[6].paint(15, rowY, 0);
    rowY += 2;
    // Loads the chosen country's column 1 entry, its shown name, into entryChars.
    stringPack.selectEntry(countryIndex, 1);
    engine.drawWrappedText(stringPack.entryChars, 18, rowY, registerImages[6].getWidth() - 6, false);
    drawDateField(15, scrollStart + half(itemOffsets[8]), cursorIndex == 8, false);
    rowY = scrollStart + half(850);
    registerImages[18].paint(15, rowY, 0);
    rowY = scrollStart + half(950);
    registerImages[19].paint(15, rowY, 0);
    rowY = scrollStart + half(itemOffsets[9]);
    if(cursorIndex == 9)
      registerImages[13].paint(15, rowY, 0);
    else
      registerImages[3].paint(15, rowY, 0);
    softKeyImages[SOFTKEY_SEND].paint(15 + registerImages[3].getWidth() / 2, rowY + registerImages[3].getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
    rowY = scrollStart + half(itemOffsets[10]);
    if(cursorIndex == 10)
      registerImages[13].paint(15, rowY, 0);
    else
      registerImages[3].paint(15, rowY, 0);
    softKeyImages[11].paint(15 + registerImages[3].getWidth() / 2, rowY + registerImages[3].getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
    // A gradient strip is tiled just above the soft-key bar.
    for(int i = 0; i < screenWidth; i += registerImages[17].getWidth())
      registerImages[17].paint(i, screenHeight - markerHeight, Graphics.BOTTOM | Graphics.LEFT);

    // The background is repainted over the top 84 px, which hides rows scrolled under the title.
    // The list area starts at 85 for the same reason.
    GameEngine.setClipRect(0, 0, screenWidth, 84);
    drawBackground();
    registerImages[0].paint(15, 18, 0);
    registerImages[1].paint(15, 48, 0);
    GameEngine.setClipRect(0, 0, screenWidth, screenHeight);
    drawLogoCenter();
    return true;
  }

  public final void updateSelectList()
  {
    // Builds the list once on entry. Item values are the row index + 1, so a selection maps back
    // by subtracting 1.
    if(stage == 0)
    {
      stage++;
      engine.resetList();
      engine.scrollEnabled = true;
      engine.minThumbLength = half(60);
      engine.setScrollbarColors(0, 0xeeba02);
      switch(formMode)
      {
      case 0:
        for(int i = 0; i < 4; i++)
          engine.addItem(i + 1, stringPack, 0, i);

        engine.setItemBackgrounds(registerImages[3], registerImages[13]);
        break;

      case 1:
        // The country list takes 126 rows from column 1 of stringPack.
        for(int i = 0; i < 126; i++)
          engine.addItem(i + 1, stringPack, 1, i);

        engine.setItemBackgrounds(registerImages[6], registerImages[14]);
        break;
      }
    }
    drawBackground();
    registerImages[0].paint(15, 18, 0);
    switch(formMode)
    {
    case 0:
      registerImages[12].paint(20, half(100), 0);
      break;

    case 1:
      registerImages[20].paint(20, half(100), 0);
      break;
    }
    if(backPressed)
      setScreen(6);
    // The list fills the width from y 70 down to 60 px above the soft-key bar.
    engine.setListBounds(0, half(140), screenWidth, screenHeight - markerHeight - half(120));
    engine.setTextStyle(Graphics.HCENTER | Graphics.TOP);
    engine.updateList();
    if(engine.hasSelection())
      switch(formMode)
      {
      case 0:
        // A pick stores the index and returns to the form, which refocuses the row kept in
        // pendingFocus.
        titleIndex = engine.getSelectedValue() - 1;
        setScreen(6);
        break;

      case 1:
        countryIndex = engine.getSelectedValue() - 1;
        setScreen(6);
        break;
      }
    softKeyLeft = SOFTKEY_SELECT;
    softKeyRight = SOFTKEY_BACK;
    // With pointer input the Select key is hidden, since taps choose items directly.
    if(engine.usingPointer)
      softKeyLeft = 0;
  }

  public final void drawDateField(int startX, int startY, boolean focused, boolean editing)
  {
    int dayTextW = sprites[61].getWidth();
    int monthTextW = sprites[62].getWidth();
    int yearTextW = sprites[63].getWidth();
    int pastillaW = sprites[65].getWidth();
    int bigPastillaH = sprites[66].getHeight();
    sprites[61].paint(startX, startY, Graphics.VCENTER | Graphics.LEFT);
    int digitsLen = 0;
    // Finds the typed length, then zeroes every slot after it, so the glyph calls below never show
    // old digits past the terminator.
    for(digitsLen = 0; dobChars[digitsLen] != '\0'; digitsLen++);
    for(; digitsLen < 9; digitsLen++)
      dobChars[digitsLen] = '\0';

    int textY = startY - 7;
    int pastillaX = startX + (dayTextW + 3);
    if(focused)
      sprites[68].paint(pastillaX, startY, Graphics.VCENTER | Graphics.LEFT);
    else
      sprites[65].paint(pastillaX, startY, Graphics.VCENTER | Graphics.LEFT);
    int offsetX = pastillaX + 5;
    offsetX += engine.drawGlyph(dobChars[0], offsetX, textY);
    offsetX += engine.drawGlyph(dobChars[1], offsetX, textY);
    // The caret shows in the day box while the day is unfinished, in the month box once the day is
    // done, and after the year once the month is done, including when the year is full.
    if(editing && dobChars[1] == '\0' && cursorVisible)
      engine.drawGlyph('_', offsetX, textY);
    int labelX = pastillaX + (pastillaW + 7);
    sprites[62].paint(labelX, startY, Graphics.VCENTER | Graphics.LEFT);
    pastillaX = labelX + (monthTextW + 3);
    if(focused)
      sprites[68].paint(pastillaX, startY, Graphics.VCENTER | Graphics.LEFT);
    else
      sprites[65].paint(pastillaX, startY, Graphics.VCENTER | Graphics.LEFT);
    offsetX = pastillaX + 8;
    offsetX += engine.drawGlyph(dobChars[2], offsetX, textY);
    offsetX += engine.drawGlyph(dobChars[3], offsetX, textY);
    if(editing && dobChars[1] != '\0' && dobChars[3] == '\0' && cursorVisible)
      engine.drawGlyph('_', offsetX, textY);
    labelX = pastillaX + (pastillaW + 7);
    sprites[63].paint(labelX, startY, Graphics.VCENTER | Graphics.LEFT);
    pastillaX = labelX + (yearTextW + 3);
    if(focused)
      sprites[69].paint(pastillaX, startY, Graphics.VCENTER | Graphics.LEFT);
    else
      sprites[66].paint(pastillaX, startY, Graphics.VCENTER | Graphics.LEFT);
    offsetX = pastillaX + 8;
    offsetX += engine.drawGlyph(dobChars[4], offsetX, textY);
    offsetX += engine.drawGlyph(dobChars[5], offsetX, textY);
    offsetX += engine.drawGlyph(dobChars[6], offsetX, textY);
    offsetX += engine.drawGlyph(dobChars[7], offsetX, textY);
    if(editing && dobChars[3] != '\0' && cursorVisible)
      engine.drawGlyph('_', offsetX + 3, textY);
    int disclaimerY;
    // On the birthday screen the disclaimer goes below the field; on the form it goes above.
    if(screenState == 5)
      disclaimerY = startY + bigPastillaH;
    else
      disclaimerY = startY - bigPastillaH * 2;
    registerImages[11].paint(startX, disclaimerY, Graphics.TOP | Graphics.LEFT);
    // In editing mode these keys override the caller's: the birthday screen ends up with Enter
    // once all eight digits are in.
    if(editing)
    {
      softKeyRight = SOFTKEY_ERASE;
      softKeyLeft = SOFTKEY_EDIT;
      if(dobChars[7] != '\0')
        softKeyLeft = SOFTKEY_ENTER;
    }
  }

  public final void updateWarning()
  {
    if(stage == 0)
    {
      engine.stopSound();
      stage++;
    }
    sprites[130].paint(centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
    sprites[131 + warningIndex].paint(centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
    softKeyRight = SOFTKEY_BACK;
    softKeyLeft = 0;
    // A too-young result from the birthday gate offers Close, and Back then quits the app. From
    // the form it shows Back and returns there.
    if(warningIndex == 1 && !registrationDateError)
      softKeyRight = SOFTKEY_CLOSE;
    soundPlaying = false;
    engine.stopSound();
    // Back routes by warning: date errors go back to the form or the gate, empty fields to the
    // form, and upload results to the main menu.
    if(backPressed)
      switch(warningIndex)
      {
      case 0:
        if(registrationDateError)
          setScreen(6);
        else
          setScreen(5);
        break;

      case 1:
        if(registrationDateError)
          setScreen(6);
        else
          midlet.notifyDestroyed();
        break;

      case 2:
        setScreen(6);
        break;

      case 3:
        setScreen(1);
        break;

      case 4:
        setScreen(1);
        break;
      }
  }

  public final void drawIntro()
  {
    softKeyLeft = SOFTKEY_START;
    softKeyRight = SOFTKEY_MENU;
    if(stage == 0)
    {
      engine.stopSound();
      stage++;
    }
    // Select starts the player and Back opens the main menu.
    if(selectPressed)
      setScreen(3);
    if(backPressed)
      setScreen(1);
    GameEngine.setDrawColor(0);
    // Clears the engine's clip area to black before the face art is centred just above the
    // soft-key bar.
    GameEngine.fillArea(engine.clipX, engine.clipY, engine.clipWidth, engine.clipHeight);
    sprites[6].paint(centerX, centerY - markerHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
    int posx = 0;
    // A 96 px panel is tiled across the bottom, with the header images stacked inside it.
    int posy = screenHeight - 96;
    for(posx = 0; posx < screenWidth; posx += sprites[2].getWidth())
      sprites[2].paint(posx, posy, 0);

    posy += 10;
    sprites[42].paint(20, posy, 0);
    posy += 28;
    sprites[43].paint(20, posy, 0);
    drawLogoCenter();
  }

  public final void drawAboutText()
  {
    if(stage == 0)
    {
      engine.stopSound();
      stage++;
    }
    drawBackground();
    softKeyLeft = SOFTKEY_MENU;
    softKeyRight = SOFTKEY_BACK;
    soundPlaying = false;
    engine.stopSound();
    if(backPressed)
      setScreen(1);
    if(selectPressed)
      setScreen(1);
    drawLogoCenter();
    int listTop = 63;
    int listHeight = (screenHeight - markerHeight) - listTop;
    // Three layouts by height. If the body alone is taller than the area below y 63, only it is
    // drawn, centred beneath a gap of twice the title height.
    if(sprites[70].getHeight() > listHeight)
    {
      int scrollY = sprites[44].getHeight() * 2;
      int listText = (screenHeight - scrollY - markerHeight - sprites[70].getHeight()) / 2;
      sprites[70].paint(15, scrollY + listText, 0);
      return;
    }
    drawMenuHeader();
    int availableH = screenHeight - markerHeight - listTop - sprites[44].getHeight() * 2;
    // If there is no room for the title as well, the body is centred under the header without the
    // title.
    if(sprites[70].getHeight() > availableH)
    {
      int listText = (screenHeight - listTop - markerHeight - sprites[70].getHeight()) / 2;
      sprites[70].paint(15, listTop + listText, 0);
      return;
    }
    sprites[44].paint(15, listTop, 0);
    listTop += sprites[44].getHeight() * 2;
    sprites[3].paint(15, listTop, Graphics.VCENTER | Graphics.LEFT);
    int listText = (screenHeight - listTop - markerHeight - sprites[70].getHeight()) / 2;
    // Otherwise the gap between the divider and the body is centred in the space left, but kept to
    // 20 px at most.
    if(listText > half(40))
      listText = half(40);
    sprites[70].paint(15, listTop + listText, 0);
  }

  public final void handleInput()
  {
    // Right tap zone: 67 px wide from screenWidth - 86, centred on the plate at screenWidth - 53.
    // It sets the same key code that the Back check below tests.
    if(engine.pointerInRect((screenWidth - 53) - 33, engine.screenHeight - markerHeight, 67, markerHeight))
    {
      backPressed = true;
      engine.pressedAction = 6;
      engine.pendingKey = -7;
    }
    // Left tap zone covers x 20..87 around the plate at 53 and stands in for the select key.
    if(engine.pointerInRect(20, engine.screenHeight - markerHeight, 67, markerHeight))
    {
      selectPressed = true;
      engine.pressedAction = 5;
      engine.pendingKey = -6;
    }
    // Taps have set pendingKey by now, so keys and taps both reach the flags through these checks.
    if(engine.pendingKey == -6 || engine.pendingKey == -5)
      selectPressed = true;
    if(engine.pendingKey == -7)
      backPressed = true;
  }

  public final void appendXml(String line)
  {
    // Each line ends with a carriage return.
    xmlPayload += line;
    xmlPayload += '\r';
  }

  // Escapes the characters that would break the XML document
  private String escapeXml(String text)
  {
    if(text == null)
      return text;
    StringBuffer out = new StringBuffer();
    for(int i = 0; i < text.length(); i++)
    {
      char ch = text.charAt(i);
      if(ch == '&')
        out.append("&amp;");
      else if(ch == '<')
        out.append("&lt;");
      else if(ch == '>')
        out.append("&gt;");
      else
        out.append(ch);
    }
    return out.toString();
  }

  public final void buildXmlPayload()
  {
    // Starts from an empty payload because appendXml only appends.
    xmlPayload = "";
    String xmlTitle = "";
    // Titles 0..3 map to fixed words; any other value, such as -1, leaves the Title element empty.
    switch(titleIndex)
    {
    case 0:
      xmlTitle = "Mr";
      break;

    case 1:
      xmlTitle = "Mrs";
      break;

    case 2:
      xmlTitle = "Miss";
      break;

    case 3:
      xmlTitle = "Ms";
      break;
    }
    firstName = engine.charsToString(firstNameChars);
    surname = engine.charsToString(surnameChars);
    dateOfBirth = "";
    // Reorders DDMMYYYY into YYYY-MM-DD: digits d1 d2 m1 m2 y1 y2 y3 y4 become y1y2y3y4-m1m2-d1d2.
    dateOfBirth = dateOfBirth + dobChars[4] + dobChars[5] + dobChars[6] + dobChars[7];
    dateOfBirth = dateOfBirth + "-";
    dateOfBirth = dateOfBirth + dobChars[2] + dobChars[3];
    dateOfBirth = dateOfBirth + "-";
    dateOfBirth = dateOfBirth + dobChars[0] + dobChars[1];
    email = engine.charsToString(emailChars);
    phone = engine.charsToString(phoneChars);
    // Columns 2 and 3 of the chosen country's row hold the country code and promo code sent in the
    // upload.
    stringPack.selectEntry(countryIndex, 2);
    String xmlCountry = engine.charsToString(stringPack.entryChars);
    stringPack.selectEntry(countryIndex, 3);
    String xmlProm = engine.charsToString(stringPack.entryChars);
    // The timestamp is taken in GMT, matching the trailing Z.
    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    cal.setTime(new Date());
    int year = cal.get(Calendar.YEAR);
    int month = cal.get(Calendar.MONTH) + 1;
    int day = cal.get(Calendar.DATE);
    int hours = cal.get(Calendar.HOUR);
    // HOUR runs 0..11 and AM_PM is 1 after noon, so 3 PM gives 3 + 12 = 15.
    hours += cal.get(Calendar.AM_PM) * 12;
    int minutes = cal.get(Calendar.MINUTE);
    int seconds = cal.get(Calendar.SECOND);
    String time = "";
    // Each part below 10 gets a leading zero, so month 3, hour 9 gives "-03-" and "T09:".
    time = time + year + "-";
    if(month < 10)
      time = time + "0";
    time = time + month + "-";
    if(day < 10)
      time = time + "0";
    time = time + day;
    time = time + "T";
    if(hours < 10)
      time = time + "0";
    time = time + hours + ":";
    if(minutes < 10)
      time = time + "0";
    time = time + minutes + ":";
    if(seconds < 10)
      time = time + "0";
    time = time + seconds + "Z";
    appendXml("<?xml version=\"1.0\" encoding=\"UTF-8\" ?> ");
    appendXml("<ConsumerExtract>");
    appendXml("<FileHeader>");
    appendXml("<FileDate>" + time + "</FileDate>");
    appendXml("<ProxyAppID>YOUR_PROXY_APP_ID</ProxyAppID>");
    appendXml("<NumberOfRecords>1</NumberOfRecords>");
    appendXml("</FileHeader>");
    appendXml("<Consumer>");
    appendXml("<Title>" + xmlTitle + "</Title>");
    // Only the typed fields are escaped; the title, date, country and promo values come from fixed
    // strings or the resource pack.
    appendXml("<FirstName>" + escapeXml(firstName) + "</FirstName>");
    appendXml("<LastName>" + escapeXml(surname) + "</LastName>");
    appendXml("<DOB>" + dateOfBirth + "</DOB>");
    appendXml("<Address>");
    appendXml("<CountryCode>" + xmlCountry + "</CountryCode>");
    appendXml("</Address>");
    appendXml("<EmailAddress>" + escapeXml(email) + "</EmailAddress>");
    appendXml("<Phone>");
    appendXml("<PhoneNumber>" + escapeXml(phone) + "</PhoneNumber>");
    appendXml("<PhoneType>3</PhoneType>");
    appendXml("</Phone>");
    appendXml("<PromoCode>" + xmlProm + "</PromoCode>");
    appendXml("<OptInPreference>");
    appendXml("<BrandID>10</BrandID>");
    appendXml("<CommChannelID>1</CommChannelID>");
    // Response 1 records an opt-in and 2 a decline. Channel 1 follows emailOptIn and channel 2
    // follows mobileOptIn.
    if(emailOptIn)
      appendXml("<ConsumerResponse>1</ConsumerResponse>");
    else
      appendXml("<ConsumerResponse>2</ConsumerResponse>");
    appendXml("</OptInPreference>");
    appendXml("<OptInPreference>");
    appendXml("<BrandID>10</BrandID>");
    appendXml("<CommChannelID>2</CommChannelID>");
    if(mobileOptIn)
      appendXml("<ConsumerResponse>1</ConsumerResponse>");
    else
      appendXml("<ConsumerResponse>2</ConsumerResponse>");
    appendXml("</OptInPreference>");
    appendXml("<CreatedTime></CreatedTime>");
    appendXml("</Consumer>");
    appendXml("</ConsumerExtract>");
  }

  public final void updateFrameTimer()
  {
    frameCount++;
    long clockTime = System.currentTimeMillis();
    // The gap is clamped to 0..100 ms, so a 3 s stall counts as 100 and a clock that steps
    // backward counts as 0.
    frameDelta = (int)(clockTime - lastFrameTime);
    if(frameDelta < 0)
      frameDelta = 0;
    if(frameDelta > 100)
      frameDelta = 100;
    lastFrameTime = clockTime;
    elapsedTime += frameDelta;
    if(elapsedTime > 1000)
      elapsedTime = 0;
    // Resets the clip to the engine's current clip bounds.
    GameEngine.setClipRect(engine.clipX, engine.clipY, engine.clipWidth, engine.clipHeight);
  }

  public final void tick()
  {
    // Clip bounds are reset to the full screen at the start of every frame.
    engine.setClipBounds(0, 0, engine.screenWidth, engine.screenHeight);
    // While loading, each tick sets screen 0, runs one load step and draws the splash. It then
    // picks the intro if the saved flag says the age was verified, otherwise the birthday gate.
    if(firstRun)
    {
      engine.frameDelay = 200L;
      setScreen(0);
      if(loadAssets())
        firstRun = false;
      // Step 0 has already run at this point, so the sprites the splash uses exist even on the
      // very first tick.
      if(loadStep > 0)
      {
        drawSplash();
        if(ageVerified)
          setScreen(2);
        else
          setScreen(5);
      }
    } else
    {
      updateFrameTimer();
      tickCounter++;
      // Caret is shown for two ticks of every four.
      cursorVisible = tickCounter % 4 < 2;
      clearScreen();
      // Both flags are cleared before handleInput, so a press counts for one frame only.
      backPressed = false;
      selectPressed = false;
      handleInput();

      switch(screenState)
      {
      case 1:
        updateMainMenu();
        break;

      case 2:
        drawIntro();
        fromIntro = true;
        break;

      case 3:
        updatePlayer();
        fromIntro = false;
        break;

      case 4:
        drawAboutText();
        break;

      case 5:
        // Both forms return false while a text input UI is active; the frame then ends without
        // drawing soft keys over it.
        if(!updateBirthdayForm())
          return;
        break;

      case 6:
        if(!updateRegistrationForm())
          return;
        break;

      case 7:
        drawBackground();
        updateWarning();
        break;

      case 8:
        updateSelectList();
        break;
      }
      drawSoftKeys();
    }
  }
}
