/*
 * Swing icon that shows one of five bundled mascot GIFs, starting at a random frame; each
 * nextFrame call advances the frame and reloads the image from the classpath through the default
 * toolkit.
 */
package com.zalbenix.utils;

import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;

public class AnimatedMascotIcon extends ImageIcon {
    /**
     * Flooring a value below 5 gives a start frame from 0 to 4.
     */
    int frame = (int) Math.floor(Math.random()*5);

    public AnimatedMascotIcon(){
        super();
        updateImage();
    }

    public void nextFrame(){

        // Frame 4 wraps to 0, so the cycle runs 0 to 4, and frame 4 maps to the default image.
        if (frame > 3){
          frame =0;
        } else {
          frame++;
        }
        updateImage();
    }

    private URL frameUrl() {
        switch (frame) {
          case 0: return getClass().getResource("/images/Mascot1.gif");
          case 1: return getClass().getResource("/images/Mascot2.gif");
          case 2: return getClass().getResource("/images/Mascot3.gif");
          case 3: return getClass().getResource("/images/Mascot4.gif");
          default: return getClass().getResource("/images/Mascot.gif");
        }
    }

    private void updateImage() {
        setImage(Toolkit.getDefaultToolkit().getImage(frameUrl()));
    }

}
