package melrelor.store;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Keeps statistic records in a file of the app's private storage, one record a line.
 */
public class StatisticStore {

    private static final String DIR = "statistic";
    private static final String FILE = "records.log";

    /**
     * Appends the record; returns the file written, or null when there was nothing to save.
     */
    public File save(Context context, String record) throws IOException {
        if (context == null || record == null || record.length() == 0) {
            return null;
        }
        File dir = new File(context.getFilesDir(), DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, FILE);
        FileOutputStream out = new FileOutputStream(file, true);
        try {
            out.write((record + "\n").getBytes(Charset.forName("UTF-8")));
            out.flush();
        } finally {
            out.close();
        }
        return file;
    }
}
