/*
 * Sends the registration form to a local HTTP server and checks the warning each Send gives and
 * what the server writes. The server is started on a free port and named to the MIDlet through the
 * Upload-URL property of a temporary JAD. warningIndex on screen state 7 gives the outcome: 2 for
 * an empty field, 0 for an invalid birthday, 1 for an underage one, 3 for success and 4 when the
 * connection fails. Tests run in name order, and each upload lands in the uploads directory as
 * upload-N.xml, counted from 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

// The upload server's stand-in on a free port of this machine, named to the MIDlet by its JAD
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SendTest
{
    static RunningMidlet running;
    static GameScreen2 game;
    static HttpServer server;
    static File uploads;
    static String url;

    @BeforeClass
    public static void start() throws Exception
    {
        // A zone five hours from UTC, so the FileDate check fails unless the MIDlet converts local
        // time to UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
        uploads = File.createTempFile("uploads", "");
        // Deleting the temporary file leaves a fresh, unused path for the uploads directory.
        uploads.delete();
        // Port 0 lets the system pick a free port, which is read back from the server's address.
        server = UploadServer.start(0, uploads);
        File jad = File.createTempFile("upload", ".jad");
        FileWriter writer = new FileWriter(jad);
        url = "http://localhost:" + server.getAddress().getPort() + "/service/doUpload.do";
        writer.write("Upload-URL: " + url + "\n");
        writer.close();
        running = RunningMidlet.start(jad.getPath());
        game = running.game;
        running.passAgeGate();
        running.openRegistration();
    }

    static void sendAndExpectWarning(int code)
    {
        // Field 9 is the Send item.
        running.focus(9);
        running.press(RunningMidlet.FIRE);
        assertEquals(7, game.screenState);
        assertEquals(code, game.warningIndex);
    }

    static void back()
    {
        running.press(RunningMidlet.RIGHT_SOFT);
        assertEquals(6, game.screenState);
    }

    @Test
    public void a_anEmptyFieldWarns()
    {
        sendAndExpectWarning(2);
        back();
    }

    @Test
    public void b_anInvalidOrUnderageBirthdayWarns() throws Exception
    {
        running.focus(1);
        running.enter("John");
        running.enter("Smith");
        running.enter("john@example.com");
        running.focus(5);
        running.enter("5551234");
        running.focus(8);
        running.enter("32011990");
        sendAndExpectWarning(0);
        back();
        // Back returns with the focus still on the birthday field.
        assertEquals(8, game.cursorIndex);
        running.enter("01012010");
        sendAndExpectWarning(1);
        back();
    }

    @Test
    public void c_sendPostsTheRecordThenSuccess() throws Exception
    {
        running.focus(8);
        running.enter("01011990");
        running.focus(4);
        running.press(RunningMidlet.FIRE);
        running.focus(7);
        running.press(RunningMidlet.FIRE);
        running.press(RunningMidlet.DOWN);
        running.press(RunningMidlet.DOWN);
        running.press(RunningMidlet.FIRE);
        sendAndExpectWarning(3);
        String record = read(new File(uploads, "upload-1.xml"));
        // In the record, a carriage return separates each opt-in's channel from its response.
        for (String field : new String[] {"<Title>Mr</Title>", "<FirstName>John</FirstName>", "<LastName>Smith</LastName>",
                "<DOB>1990-01-01</DOB>", "<CountryCode>AD</CountryCode>", "<EmailAddress>john@example.com</EmailAddress>",
                "<PhoneNumber>5551234</PhoneNumber>", "<PromoCode>WWGAD</PromoCode>",
                "<CommChannelID>1</CommChannelID>\r<ConsumerResponse>1</ConsumerResponse>",
                "<CommChannelID>2</CommChannelID>\r<ConsumerResponse>2</ConsumerResponse>"})
            assertTrue(field + " in " + record, record.contains(field));
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String fileDate = record.substring(record.indexOf("<FileDate>") + 10, record.indexOf("</FileDate>"));
        // FileDate, read as UTC, must lie within a minute of now.
        assertTrue(fileDate, Math.abs(utc.parse(fileDate).getTime() - System.currentTimeMillis()) < 60000);
    }

    @Test
    public void ca_aFormPartSendsOnlyTheLengthAsked() throws Exception
    {
        GameEngine engine = game.engine;
        assertTrue(engine.openUrl(url));
        // Only the first 4 of the 8 bytes are asked for, so the server must store just "<a/>".
        assertTrue(engine.writeFormPart("file1", "xxx.xml", "text/xml", "<a/><b/>".getBytes(), 4));
        assertTrue(engine.checkResponseOk());
        engine.closeConnection();
        // This is the run's second upload, after the one made by Send.
        assertEquals("<a/>", read(new File(uploads, "upload-2.xml")));
    }

    @Test
    public void d_withNoServerListeningTheFailureScreenFollows()
    {
        // With the server stopped, the next Send must end in warning 4. Going through the main
        // menu and back keeps the form filled, since an empty field would give warning 2.
        server.stop(0);
        running.press(RunningMidlet.RIGHT_SOFT);
        assertEquals(1, game.screenState);
        running.press(RunningMidlet.FIRE);
        assertEquals(6, game.screenState);
        sendAndExpectWarning(4);
    }

    static String read(File file) throws IOException
    {
        RandomAccessFile in = new RandomAccessFile(file, "r");
        byte data[] = new byte[(int)in.length()];
        in.readFully(data);
        in.close();
        return new String(data, "UTF-8");
    }
}
