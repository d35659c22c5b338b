/*
 * Creates and shows the game canvas, whose constructor starts the game thread, and reads the
 * `SiteURL` property with a fallback. `pauseApp` pauses the game or the menu and stops sound.
 * `destroyApp` releases sound and ends the MIDlet; the canvas loop calls it when it stops.
 */
package boot;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CarM extends MIDlet {
  public static CarM instance;
  public static Display d;
  public static CarCanvas canvas;
  public static String url;

  public void startApp() {
    Menu.pause = false;
  }

  public CarM() {
    instance = this;
    d = Display.getDisplay(this);
    canvas = new CarCanvas();
    d.setCurrent(canvas);
    try
    {
      url = getAppProperty("SiteURL");
    } catch(Exception ex) { url = "http://games.example"; }
    if(url == null)
      url = "http://games.example";
  }

  public void pauseApp() {
    if (CarCanvas.curState == CarCanvas.STATE_GAME) {
      OurCar.pause = true;
    } else
      Menu.pause = true;
    Snd.stopLast();
    notifyPaused();
  }

  /**
   * The sound release is wrapped on its own, so a failure there cannot prevent `notifyDestroyed`.
   */
  public void destroyApp(boolean unconditional) {
    try {
      Snd.deInit();
    } catch (Exception e) {
    }
    try{
      notifyDestroyed();
    }
    catch(Exception e){
      e.printStackTrace();
    }
  }
}
