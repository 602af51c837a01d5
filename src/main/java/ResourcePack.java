/**
 * Loads a resource through the engine's decoder and turns it into a table of char strings, each
 * zero-terminated, then picks one cell by row and column. Call load, then readTable, then select
 * or selectEntry. select leaves the cell in text, and selectEntry also keeps it in entryChars,
 * which later select calls leave alone.
 */
public final class ResourcePack
{
    public GameEngine engine;
    public byte data[];
    public int columns;
    public char cells[][];
    public char text[];
    public char entryChars[];

    public ResourcePack(GameEngine gameengine)
    {
        engine = gameengine;
    }

    public final void load(String s)
    {
        data = engine.loadEncodedResource(s);
    }

    // A table: its column count, then its cells row by row, each zero-terminated; kept as chars, the bytes let go
    public final void readTable()
    {
        columns = data[0];
        int count = 0;
        for (int i = 1; i < data.length; i++)
            if (data[i] == 0)
                count++;

        cells = new char[count][];
        int start = 1;
        for (int cell = 0; cell < count; cell++)
        {
            int end;
            for (end = start; data[end] != 0; end++);
            // Each array is one longer than its bytes, so its last char stays 0 as a terminator:
            // the bytes 'A', 'B', 0 give {'A', 'B', '\0'}.
            cells[cell] = new char[end - start + 1];
            // Masking with 0xff keeps bytes above 127 as chars 128 to 255 rather than negative
            // values.
            for (int i = start; i < end; i++)
                cells[cell][i - start] = (char)(data[i] & 0xff);

            start = end + 1;
        }

        data = null;
    }

    public final void select(int row, int column)
    {
        text = cells[row * columns + column];
    }

    public final void selectEntry(int row, int column)
    {
        select(row, column);
        entryChars = text;
    }
}
