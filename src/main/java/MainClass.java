/*
 * Starts the game once: startApp makes a GameScreen2 that knows this MIDlet, builds a GameScreen
 * canvas on this MIDlet's display that holds it and its engine, then shows the canvas and starts
 * its loop.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class MainClass extends MIDlet
{
    public GameScreen gameCanvas;
    public TextInputForm inputForm;
    public TextInputForm textForm;

    public final void startApp()
    {
        // startApp is called again on each resume, and an existing canvas makes those calls return
        // at once.
        if (gameCanvas != null)
            return;
        GameScreen2 game = new GameScreen2();
        game.midlet = this;
        gameCanvas = new GameScreen(Display.getDisplay(this));
        gameCanvas.game = game;
        gameCanvas.engine = game.engine;
        Display.getDisplay(this).setCurrent(gameCanvas);
        gameCanvas.startLoop();
    }

    public final void pauseApp()
    {
    }

    public final void destroyApp(boolean unconditional)
    {
    }
}
