package unnamed;

/** A file received in a chat: its name, its path on the server, its size and when it came. */
public class ReceivedFile {
    public String name;
    public String path;
    public long size;
    public long time;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public long getTime() {
        return time;
    }
}
