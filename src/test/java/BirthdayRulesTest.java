/*
 * Checks isBirthdayValid and isOldEnough on a GameScreen2 with no running MIDlet, writing dobChars
 * directly as zero-terminated DDMMYYYY chars. The cases accept days 01 and 31, months 01 and 12,
 * and years 1900 and 2010, and reject 00, 32, 00, 13, 1899 and 2011. They also place the age line
 * at 18 years before today.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

// The date rules that the age gate and the registration's Send rest on
public class BirthdayRulesTest
{
    final GameScreen2 game = new GameScreen2();

    boolean valid(String date)
    {
        game.dobChars = (date + "\0").toCharArray();
        return game.isBirthdayValid();
    }

    boolean oldEnough(int yearsAgo, int daysEarlier)
    {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.YEAR, -yearsAgo);
        day.add(Calendar.DAY_OF_MONTH, -daysEarlier);
        // Calendar months count from 0, hence the +1. Staying 40 days away from the eighteenth
        // birthday keeps the cases clear of that day, whatever today is.
        game.dobChars = String.format("%02d%02d%04d\0", day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH) + 1,
                day.get(Calendar.YEAR)).toCharArray();
        return game.isOldEnough();
    }

    @Test
    public void dayMonthAndYearMustBeInRange()
    {
        assertTrue(valid("01011900"));
        assertTrue(valid("31122010"));
        assertFalse(valid("00011990"));
        assertFalse(valid("32011990"));
        assertFalse(valid("01001990"));
        assertFalse(valid("01131990"));
        assertFalse(valid("01011899"));
        assertFalse(valid("01012011"));
    }

    @Test
    public void oldEnoughFromEighteenYearsBack()
    {
        assertTrue(oldEnough(18, 40));
        assertTrue(oldEnough(60, 0));
        assertFalse(oldEnough(17, 300));
        assertFalse(oldEnough(18, -40));
    }
}
