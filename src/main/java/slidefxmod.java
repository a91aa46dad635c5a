/*
 * Slides the end image down over the start image: each render draws the start image and then the
 * end image, shifted up by (1 - frac) * height, into one offscreen image. At frac = 0.5 with
 * height 400, the end image's top edge sits at -200.
 */
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

class slidefxmod extends fxmod {
  Image targetImg;
  Graphics targetImgG;
  MediaTracker tracker;

  public Image render(double frac) {
    targetImgG.drawImage(startImage, 0, 0, parent);
    targetImgG.drawImage(endImage, 0, (int) ((frac - 1) * height), parent);

    targetImg.flush();
    try {
      tracker.waitForID(0);
    }
    catch (Exception e) {}

    return targetImg;
  }

  public void init() {
    targetImg = parent.createImage(width, height);
    targetImgG = targetImg.getGraphics();
    tracker = new MediaTracker(parent);
    tracker.addImage(targetImg, 0);
  }
}
