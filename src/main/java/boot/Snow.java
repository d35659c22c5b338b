/*
 * Draws two layers of falling snow as small rectangles over the game screen. init scatters flake
 * positions and depths into fixed arrays sized from CarCanvas.H. update advances every flake once
 * per call and changes a shared wind every 200 ticks. draw_back and draw_front then paint the
 * current positions. Depth sets each flake's brightness and speed. Both layers shift sideways with
 * OurCar.x, the front layer twice as far as the back. init should run first; until then every
 * flake sits at 0,0 with depth 0.
 */
package boot;

import javax.microedition.lcdui.Graphics;

public class Snow {
    
    private static final int MAX_SNOW_CONSISTANCE_BACK = 1;
    private static final int MAX_SNOW_CONSISTANCE_FRONT = 1;
    
    /**
     * Per-frame sideways jitter; each flake reads it at (i + tick) modulo its length, so
     * neighbouring flakes sit one step apart in the pattern.
     */
    private static final short[] random_shift_back = {0, 0, 0, -1, -1, -1, 0, 0, 0, 1, 1, 1};
    private static final short[] random_shift_front = {0, 0, 0,   -1,-1,-1,-1,-2,-2,-2,-2,-2,-1,-1,-1,-1, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1};
    
    /**
     * The front layer holds H/2 flakes and the back layer H flakes, sized once when the class
     * loads.
     */
    private static final short[] x_front = new short[MAX_SNOW_CONSISTANCE_FRONT*CarCanvas.H/2];
    private static final short[] y_front = new short[MAX_SNOW_CONSISTANCE_FRONT*CarCanvas.H/2]; //coord snowflakes
    private static final byte[] deep_front = new byte[MAX_SNOW_CONSISTANCE_FRONT*CarCanvas.H/2]; //dist. from screen
    
    private static final short[] x_back = new short[MAX_SNOW_CONSISTANCE_BACK*CarCanvas.H];
    private static final short[] y_back = new short[MAX_SNOW_CONSISTANCE_BACK*CarCanvas.H]; //coord snowflakes
    private static final byte[] deep_back = new byte[MAX_SNOW_CONSISTANCE_BACK*CarCanvas.H]; //dist. from screen
    
    private static final int DEEP_COUNT = 64;
    /**
     * Base colour for depth 0; depth is added to all three channels, so depth 32 gives (223, 203,
     * 203).
     */
    private static final int COLOR_SHIFT_R = 191;
    private static final int COLOR_SHIFT_G = 171;
    private static final int COLOR_SHIFT_B = 171;
    
    private static final int SPEED_COUNT_FRONT = 3;
    private static final int SPEED_MIN_FRONT = 2;
    private static final int SPEED_K_FRONT = 21;
    
    private static final int SPEED_COUNT_BACK = 2;
    private static final int SPEED_MIN_BACK = 1;
    private static final int SPEED_K_BACK = 32;
    
    private static final int HOR_SPEED_COUNT_BACK = 2;
    private static final int HOR_SPEED_MIN_BACK = 0;
    private static final int HOR_SPEED_K_BACK = 32;
    
    private static final int HOR_SPEED_COUNT_FRONT = 2;
    private static final int HOR_SPEED_MIN_FRONT = 1;
    private static final int HOR_SPEED_K_FRONT = 32;
    
    private static final int WIND_SPEED_MAX =  2;
        
    private static int wind_speed = 0;
    private static int wind_last_change_tick = 0;
    private static final int WIND_CHANGE_TIME = 200;
    
    
    /**
     * Example: with W 240 and OurCar.x 1, x_shift is -24 here and -12 in draw_back.
     */
    public static void draw_front(Graphics g_main) {
        // flakes shift sideways with the car position
        int x_shift = (int)(-OurCar.x*CarCanvas.W/10f);
        
        g_main.setClip(0, 0, CarCanvas.W, CarCanvas.H);
        for(int i=0; i<MAX_SNOW_CONSISTANCE_FRONT*CarCanvas.H/2; i++) {
            
            g_main.setColor(
                    COLOR_SHIFT_R + deep_front[i],
                    COLOR_SHIFT_G + deep_front[i],
                    COLOR_SHIFT_B + deep_front[i]
                    );
            
            // The double modulo wraps negative sums into 0..W-1, because Java's % keeps the sign:
            // a sum of -5 with W 240 gives 235. The y expression returns y unchanged for y from 1
            // to H-1.
            g_main.fillRect(
                    ((x_front [i] + x_shift + random_shift_front[ (i+tick) % random_shift_front.length]) % CarCanvas.W + CarCanvas.W) % CarCanvas.W,
                    (y_front [i] - CarCanvas.H ) % CarCanvas.H + CarCanvas.H,
                    2,
                    2);
        }
    }
    
    public static void draw_back(Graphics g_main) {
        
        int x_shift = (int)(-OurCar.x*CarCanvas.W/20f);
        
        // Resets the clip to the full screen so flakes are not cut by a clip set earlier in the
        // frame.
        g_main.setClip(0, 0, CarCanvas.W, CarCanvas.H);
        for(int i=0; i<MAX_SNOW_CONSISTANCE_BACK*CarCanvas.H; i++) {
            
            g_main.setColor(
                    COLOR_SHIFT_R + deep_back[i],
                    COLOR_SHIFT_G + deep_back[i],
                    COLOR_SHIFT_B + deep_back[i]
                    );
            
            g_main.fillRect(
                    ((x_back [i] + x_shift + random_shift_back[ (i+tick) % random_shift_back.length]) % CarCanvas.W + CarCanvas.W) % CarCanvas.W,
                    (y_back [i] - CarCanvas.H ) % CarCanvas.H + CarCanvas.H,
                    1,
                    1);
        }
    }
    
    public static int tick = 0;
    
    public static void update() {
         // tick also steps the jitter pattern in both draw methods.
         tick++;
         
         
         if(tick%WIND_CHANGE_TIME==0) {
             // Every 200 ticks the wind changes by rnd(2)-1 and is clamped to -2..2.
             wind_speed = wind_speed + DevKit.rnd(2)-1;
             if(wind_speed<-WIND_SPEED_MAX) wind_speed = -WIND_SPEED_MAX;
             if(wind_speed> WIND_SPEED_MAX) wind_speed =  WIND_SPEED_MAX;
         }
         
        for(int i=0; i<MAX_SNOW_CONSISTANCE_FRONT*CarCanvas.H/2; i++) {
            // Integer division: depth 0 falls 2 pixels per update, and depth 42 falls 4.
            y_front[i] += SPEED_MIN_FRONT + (deep_front[i]/SPEED_K_FRONT);
            // Wrapping keeps the overshoot, so y 241 with H 240 becomes 1.
            if( y_front[i] >=CarCanvas.H ) y_front[i] = (short)(y_front[i] % CarCanvas.H);
            
            // Example: wind 2 and depth 31 move 2 × (1 + 31) / 32 = 2 pixels. The % keeps the
            // sign, so x can go negative, and the draw methods wrap it.
            x_front[i] = (short)( ( x_front[i] + wind_speed * (HOR_SPEED_MIN_FRONT + deep_front[i]) / HOR_SPEED_K_FRONT ) % CarCanvas.W );
        }
        for(int i=0; i<MAX_SNOW_CONSISTANCE_BACK*CarCanvas.H; i++) {
            // Back flakes fall 1 pixel plus depth/32, so depth 32 falls 2.
            y_back[i] += SPEED_MIN_BACK + (deep_back[i]/SPEED_K_BACK);
            if( y_back[i] >=CarCanvas.H ) y_back[i] = (short) (y_back[i] % CarCanvas.H);
            
            // With a minimum of 0 here, a back flake of depth 0 never drifts, whatever the wind.
            x_back[i] = (short)( ( x_back[i] + wind_speed * (HOR_SPEED_MIN_BACK + deep_back[i]) / HOR_SPEED_K_BACK ) % CarCanvas.W );
        }
    }
    
    public static void init() {
        int deepMax = DEEP_COUNT;
        for(int i=0; i<MAX_SNOW_CONSISTANCE_FRONT*CarCanvas.H/2; i++) {
            x_front[i] = (short) (DevKit.rnd(CarCanvas.W-1));
            y_front[i] = (short) (DevKit.rnd(CarCanvas.H-1));
            // Depth is the average of two draws minus DEEP_COUNT, made non-negative; draws 10 and
            // 30 give |20 − 64| = 44.
            deep_front[i] = (byte) Math.abs( (DevKit.rnd(2*deepMax-1) + DevKit.rnd(2*deepMax-1))/2 - deepMax );
        }
        for(int i=0; i<MAX_SNOW_CONSISTANCE_BACK*CarCanvas.H; i++) {
            x_back[i] = (short) (DevKit.rnd(CarCanvas.W));
            y_back[i] = (short) (DevKit.rnd(CarCanvas.H));
            deep_back[i] = (byte) Math.abs( (DevKit.rnd(2*deepMax) + DevKit.rnd(2*deepMax))/2 - deepMax );
        }
    }
    
    
}
