import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Canvas whose own thread drives the game; key and pointer events go straight to the engine, and
 * each loop pass polls keys, then renders one frame.
 */
public final class GameScreen extends GameCanvas implements Runnable {
    // Core references
    public GameScreen2 game;
    public GameEngine engine;
    public Graphics graphics;
    
    // Screen info
    public static int screenWidth;
    public static int screenHeight;
    public static int offsetX;
    public static int offsetY;
    
    // State flags
    public boolean paused;
    /**
     * Volatile so run sees a new value; the loop keeps going only while this field holds the
     * running thread, so replacing it ends the old loop after its current frame.
     */
    private volatile Thread loopThread;
    
    public final void keyPressed(int keyCode) {
        engine.setKeyState(keyCode);
    }
    
    public final void keyReleased(int keyCode) {
        engine.clearKeyBuffer(keyCode);
    }
    
    public final void pointerPressed(int x, int y) {
        engine.onPointerPressed(x, y);
    }
    
    public final void pointerReleased(int x, int y) {
        engine.onPointerReleased(x, y);
    }
    
    public final void pointerDragged(int x, int y) {
        engine.onPointerDragged(x, y);
    }
    
    public GameScreen(Display display) {
        // Passing false keeps key events flowing to keyPressed and keyReleased.
        super(false);
        super.setFullScreenMode(true);
        // Starting at zero makes the first renderFrame see a size change and run the layout setup.
        screenWidth = 0;
        screenHeight = 0;
    }
    
    public final void startLoop() {
        loopThread = new Thread(this);
        loopThread.start();
    }
    
    public final void showNotify() {
    }
    
    public final void hideNotify() {
    }
    
    public final void run() {
        graphics = getGraphics();
        while (loopThread == Thread.currentThread()) {
            engine.updateKeys();
            renderFrame();
        }
    }
    
    public final void renderFrame() {
        // Engine drawing helpers use this static field, so it is pointed at this canvas's buffer
        // each frame.
        GameEngine.graphics = graphics;
        
        // Update screen dimensions
        int prevW = screenWidth;
        int prevH = screenHeight;
        screenWidth = getWidth();
        screenHeight = getHeight();
        
        // After a resize, the whole screen is cleared to black before the engine and the game
        // recompute their layout.
        if (screenWidth != prevW || screenHeight != prevH) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            game.engine.initLayout();
            game.updateLayout();
        }
        
        GameEngine.setDrawColor(10485760);
        // translate is relative, so subtracting the current offset puts the origin exactly at
        // (offsetX, offsetY): with a current X offset of 5 and offsetX 12, translate(7) gives 12.
        graphics.translate(offsetX - graphics.getTranslateX(), offsetY - graphics.getTranslateY());
        GameEngine.setClipRect(0, 0, engine.screenWidth, engine.screenHeight);
        
        // Main game frame
        engine.frameDelay = 50L;
        game.tick();
        
        flushGraphics();
        
        if (!paused) {
            engine.throttleFrame();
        } else {
            engine.nextFrameTime = System.currentTimeMillis();
        }
    }
}
