/*
 * Supplies a Java Sound mixer whose only source line accepts audio and discards it, sleeping in
 * write for as long as the bytes would take to play. getMixer returns a dynamic proxy built by
 * silent, and the same method builds the SourceDataLine proxy that getLine returns. Each proxy
 * answers calls by method name, keeps its own open flag and format, and gives a neutral default
 * for any method it does not name.
 */
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Test machines have no sound card. This Java Sound mixer takes the audio the host's MIDI
 * synthesizer renders and drops it at the pace a sound card would play it, so that MMAPI players
 * can be created and started in the tests.
 */
public class SilentMixerProvider extends MixerProvider {

    /**
     * The anonymous subclass is needed because Mixer.Info's constructor is protected.
     */
    static final Mixer.Info info = new Mixer.Info("Silent", "tests", "drops the audio", "1") {
    };

    /**
     * The single line advertised: a source line for 44.1 kHz, 16-bit, stereo, signed,
     * little-endian PCM.
     */
    static final Line.Info lineInfo = new DataLine.Info(SourceDataLine.class,
            new AudioFormat(44100f, 16, 2, true, false));

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {info};
    }

    public Mixer getMixer(Mixer.Info wanted) {
        // The requested Info is ignored, and each call builds a new proxy.
        return (Mixer) silent(Mixer.class);
    }

    /**
     * Builds a proxy of the given interface. Its handler fields hold the state of that one line:
     * the format set by open and whether it is open.
     */
    static Object silent(final Class type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, new InvocationHandler() {
            AudioFormat format = new AudioFormat(44100f, 16, 2, true, false);
            boolean open;

            public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
                String name = method.getName();
                if (name.equals("getMixerInfo")) {
                    return info;
                } else if (name.equals("getSourceLineInfo") || name.equals("getLineInfo")) {
                    // getSourceLineInfo returns an array while getLineInfo returns a single Info,
                    // so the method's return type decides which of the two is given.
                    return method.getReturnType().isArray() ? new Line.Info[] {lineInfo} : lineInfo;
                } else if (name.equals("getTargetLineInfo")) {
                    return new Line.Info[0];
                } else if (name.equals("isLineSupported")) {
                    // A request is supported only when SourceDataLine can stand for the requested
                    // class, for example SourceDataLine itself, DataLine or Line.
                    return Boolean.valueOf(((Line.Info) args[0]).getLineClass().isAssignableFrom(SourceDataLine.class));
                } else if (name.equals("getLine")) {
                    return silent(SourceDataLine.class);
                } else if (name.equals("open")) {
                    // open without a format keeps the previous one, so a line opened bare reports
                    // the default 44.1 kHz format.
                    if (args != null && args.length > 0 && args[0] instanceof AudioFormat) {
                        format = (AudioFormat) args[0];
                    }
                    open = true;
                    return null;
                } else if (name.equals("close")) {
                    open = false;
                    return null;
                } else if (name.equals("isOpen")) {
                    return Boolean.valueOf(open);
                } else if (name.equals("getFormat")) {
                    return format;
                } else if (name.equals("getBufferSize") || name.equals("available")) {
                    // 4410 frames is a tenth of a second at 44.1 kHz. With the default 4-byte
                    // frames that is 17640 bytes, reported both as the buffer size and as always
                    // free.
                    return Integer.valueOf(format.getFrameSize() * 4410);
                } else if (name.equals("write")) {
                    int length = ((Integer) args[2]).intValue();
                    // Sleeps for the play time of the bytes, length*1000 divided by bytes per
                    // second. At the default 176400 bytes per second, 17640 bytes sleep 100 ms.
                    // The sleep is at least 1 ms, and the divisor is at least 1. The whole length
                    // is reported as written.
                    Thread.sleep(Math.max(1L, length * 1000L / Math.max(1, (int) (format.getFrameRate() * format.getFrameSize()))));
                    return Integer.valueOf(length);
                } else if (name.equals("getControls")) {
                    return new Control[0];
                } else if (name.equals("hashCode")) {
                    // Object methods are answered by identity, so proxies compare and hash like
                    // plain objects.
                    return Integer.valueOf(System.identityHashCode(proxy));
                } else if (name.equals("equals")) {
                    return Boolean.valueOf(proxy == args[0]);
                } else if (name.equals("toString")) {
                    return "silent " + type.getName();
                }
                // Any other method gets a neutral value for its return type: false for boolean, -1
                // for int, 0 for long or float, and null for objects and void.
                Class result = method.getReturnType();
                if (result == boolean.class) {
                    return Boolean.FALSE;
                } else if (result == int.class) {
                    return Integer.valueOf(-1);
                } else if (result == long.class) {
                    return Long.valueOf(0L);
                } else if (result == float.class) {
                    return Float.valueOf(0f);
                }
                return null;
            }
        });
    }
}
