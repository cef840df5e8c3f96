/*
 * Stand-in for sun.applet.AppletAudioClip (gone from Java since 9): an audio clip made of the bytes
 * of a sound file, played by the clip that java.applet.Applet.newAudioClip makes of them.
 */
package sun.applet;

import java.applet.Applet;
import java.applet.AudioClip;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class AppletAudioClip implements AudioClip {

    protected AudioClip clip;

    public AppletAudioClip(final byte[] data) {
        URLStreamHandler bytes = new URLStreamHandler() {
            protected URLConnection openConnection(URL u) {
                return new URLConnection(u) {
                    public void connect() {
                    }

                    public InputStream getInputStream() {
                        return new ByteArrayInputStream(data);
                    }
                };
            }
        };
        try {
            clip = Applet.newAudioClip(new URL(null, "bytes:audio", bytes));
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }

    public void play() {
        clip.play();
    }

    public void loop() {
        clip.loop();
    }

    public void stop() {
        clip.stop();
    }
}
