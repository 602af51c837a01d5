/*
 * Stand-in for the phone's javax.microedition.media.Manager, which MicroEmulator 2.0.4 can't give
 * here (see README). It plays no sound: its players keep JSR-135's states and a media clock as long
 * as the WAV they are given. It stands ahead of the MicroEmulator jar on the class path, in the
 * tests and at the start, and is never among the MIDlet's own classes.
 */
package javax.microedition.media;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Manager
{
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException
    {
        if (!type.equalsIgnoreCase("audio/x-wav"))
            throw new MediaException(type);
        return new SilentPlayer(readDuration(new DataInputStream(stream)));
    }

    // Microseconds of sound: the data chunk's length over the fmt chunk's byte rate
    static long readDuration(DataInputStream in) throws IOException
    {
        in.skipBytes(12);
        long byteRate = 0;
        while (true)
        {
            byte id[] = new byte[4];
            in.readFully(id);
            long size = readLittleEndian(in);
            String name = new String(id, "US-ASCII");
            if (name.equals("data"))
            {
                in.close();
                return size * 1000000L / byteRate;
            }
            if (name.equals("fmt "))
            {
                in.skipBytes(8);
                byteRate = readLittleEndian(in);
                size -= 12;
            }
            in.skipBytes((int)size);
        }
    }

    static long readLittleEndian(DataInputStream in) throws IOException
    {
        long value = 0;
        for (int shift = 0; shift < 32; shift += 8)
            value |= (long)in.readUnsignedByte() << shift;
        return value;
    }

    static final class SilentPlayer implements Player
    {
        int state = UNREALIZED;
        long duration;
        long mediaTime;
        long clockTime;
        int loopsLeft = 1;

        SilentPlayer(long microseconds)
        {
            duration = microseconds;
        }

        // While started the clock moves the media time on; at the end it starts over while loops are left, then stops there
        void update()
        {
            if (state != STARTED)
                return;
            long now = System.currentTimeMillis();
            mediaTime += (now - clockTime) * 1000L;
            clockTime = now;
            while (state == STARTED && mediaTime >= duration)
            {
                if (loopsLeft == 1)
                {
                    mediaTime = duration;
                    state = PREFETCHED;
                }
                else
                {
                    if (loopsLeft > 1)
                        loopsLeft--;
                    mediaTime -= duration;
                }
            }
        }

        public void realize()
        {
            if (state == UNREALIZED)
                state = REALIZED;
        }

        public void prefetch()
        {
            realize();
            if (state == REALIZED)
                state = PREFETCHED;
        }

        public void start()
        {
            prefetch();
            if (state == PREFETCHED)
            {
                clockTime = System.currentTimeMillis();
                state = STARTED;
            }
        }

        public void stop()
        {
            update();
            if (state == STARTED)
                state = PREFETCHED;
        }

        public void deallocate()
        {
        }

        public void close()
        {
            state = CLOSED;
        }

        public long setMediaTime(long time)
        {
            update();
            mediaTime = Math.max(0, Math.min(time, duration));
            clockTime = System.currentTimeMillis();
            return mediaTime;
        }

        public long getMediaTime()
        {
            update();
            return mediaTime;
        }

        public int getState()
        {
            update();
            return state;
        }

        public long getDuration()
        {
            return duration;
        }

        public String getContentType()
        {
            return "audio/x-wav";
        }

        public void setLoopCount(int count)
        {
            loopsLeft = count;
        }

        public void addPlayerListener(PlayerListener listener)
        {
        }

        public void removePlayerListener(PlayerListener listener)
        {
        }

        public Control[] getControls()
        {
            return new Control[0];
        }

        public Control getControl(String type)
        {
            return null;
        }
    }
}
