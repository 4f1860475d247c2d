package ffmpeg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the native ffmpeg command library (libffmpeg, libffmpeg-cmd) that JNI.kt loads:
 * that build is not here. There is nothing to load, and run() does the one command the app gives
 * ("ffmpeg -y -i in.ts -c copy ... out.mp4") by copying the input's bytes to the output file
 * unchanged, so the downloaded TS stream ends up under the output name and plays in a player that
 * reads MPEG-TS. It does not remux into an MP4 container.
 */
public final class FFmpegCmd {

    private FFmpegCmd() {
    }

    public static void loadLibrary(String name) {
    }

    /** Returns 0 when the output was written, 1 otherwise, like ffmpeg's exit code. */
    public static int run(int cmdLen, String[] cmd) {
        String input = null;
        for (int i = 0; i + 1 < cmdLen; i++) {
            if ("-i".equals(cmd[i])) {
                input = cmd[i + 1];
            }
        }
        // Like ffmpeg, an input with no data gives no output.
        if (input == null || cmdLen < 2 || new File(input).length() == 0) {
            return 1;
        }
        try (InputStream in = new FileInputStream(input); OutputStream out = new FileOutputStream(cmd[cmdLen - 1])) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return 0;
        } catch (IOException e) {
            return 1;
        }
    }
}
