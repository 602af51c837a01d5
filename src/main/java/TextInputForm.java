/*
 * Shows a phone text entry Form with OK and Back over the game canvas and hands the answer back
 * through fields. show sets showing, and commandAction stores the text or sets cancelled, puts the
 * MIDlet's gameCanvas back on the display and only then clears showing. Because showing is
 * volatile, a thread polling it sees the change. On Back, the answer fields keep what they held
 * before. The numeric, text and birthday variants all go through show, and the birthday one allows
 * eight numeric characters.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class TextInputForm implements CommandListener
{
    public String title;
    public String text;
    public String secondText;
    public String defaultText;
    public volatile boolean showing;
    public boolean cancelled;
    public MainClass midlet;
    public TextField field;

    public final void showNumeric(MainClass mainclass, String prompt, String s, int maxSize)
    {
        show(mainclass, prompt, s, maxSize, TextField.NUMERIC);
    }

    public final void showText(MainClass mainclass, String prompt, String s, int maxSize)
    {
        show(mainclass, prompt, s, maxSize, TextField.ANY);
    }

    public final void showDetailed(MainClass mainclass, String prompt, String s, String label1, String label2, String label3)
    {
        open(mainclass, prompt, s, label1, label2, label3);
    }

    // The birthday, DDMMYYYY
    public final void open(MainClass mainclass, String prompt, String s, String label1, String label2, String label3)
    {
        show(mainclass, prompt, s, 8, TextField.NUMERIC);
    }

    public final void show(MainClass mainclass, String prompt, String s, int maxSize, int constraints)
    {
        midlet = mainclass;
        showing = true;
        // cancelled is reset on each show, so a Back given to an earlier form does not carry over
        // to this one.
        cancelled = false;
        // title is read here, so it must be set before show is called.
        Form form = new Form(title);
        // As the phone does, text that the constraints don't allow is cleared
        field = new TextField(prompt, s, maxSize, TextField.ANY);
        field.setConstraints(constraints);
        form.append(field);
        form.addCommand(new Command("OK", Command.OK, 1));
        form.addCommand(new Command("Back", Command.BACK, 1));
        form.setCommandListener(this);
        Display.getDisplay(midlet).setCurrent(form);
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        // Its callers read the answer under each of these names
        if (command.getCommandType() == Command.OK)
            text = secondText = defaultText = field.getString();
        else
            cancelled = true;
        Display.getDisplay(midlet).setCurrent(midlet.gameCanvas);
        showing = false;
    }
}
