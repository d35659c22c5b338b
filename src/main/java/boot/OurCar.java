/*
 * Runs the player's car for a racing game as static state stepped once per frame by update(), with
 * drawSpeed(Graphics) drawing the HUD and pending messages. update() takes the frame time from
 * setTime(); while the car is dead it runs only the lift-and-drop respawn, and otherwise it runs
 * keys, gear and force physics, heading, flip effect, wall contact, time-out and checkpoint
 * scoring in that order. All fields are static and shared with CarCanvas, All3D and Menu. The
 * constructor must run before the first update, because it fills speedMAX, and resetCar() starts
 * each run with the car in its dead, rising phase.
 */
package boot;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Mesh;

public class OurCar {

    /**
     * Bitmask of unlocked cars; finishing the last level ORs in the bit for difficulty + 1.
     */
    public static byte openedCar = 1;
    /**
     * Zero-based index of the level just finished, or -1 when no level result is pending.
     */
    public static int levelComplete = -1;
    //--------------------- Game -------------------
    public static int score = 0;
    /**
     * Sum of finished-level scores; a level's score is added only on completion.
     */
    public static int totalScore = 0;
    public static boolean firstTime = true;
    /**
     * Divisor turning real milliseconds into simulation dt; it is set once from the frame-rate
     * probe in drawSpeed.
     */
    public static float koef = 1.0f;
    /**
     * Frames counted by drawSpeed before timeStart, used to derive koef.
     */
    public static int fpsCnt = 0;
    /**
     * Text index of the message on screen, or -1 for none.
     */
    public static short message = -1;
    /**
     * Animation counter for the message, counted down by processMsg from 7 to below -7.
     */
    public static int msgCounter = 0;
    /**
     * Clip rectangle {0, 0, W, H} passed to text rendering; it is filled by the constructor.
     */
    public static int[] RC;
    /**
     * Remaining time in milliseconds; setTime subtracts dt and a value below zero ends the run
     * unless cheatGO is set.
     */
    public static int gameTime = 3000;
    /**
     * Index into distCheck of the next checkpoint; resetCar sets it to 1, so a run's first target
     * is 200.
     */
    public static int curPoint = 0;
    /**
     * Checkpoint distances in the units of distance; the last entry also scales the progress bar.
     */
    public static int[] distCheck = {10, 200, 400, 700, 1000};
    //----------------------------------------------
    public static boolean effectLob = false;
    public static int effectHeight = 0;
    public static float effStep = 0.2f;
    //--------------------- Moving -----------------
    public static float distance = 0f;
    public static int[] pos;
    /**
     * Magnitude of the velocity vector (speedX, speedY), recomputed each frame in processMove.
     */
    public static float speed = 0; // speed constant
    /**
     * Forward velocity component; distance advances by it.
     */
    public static float speedX = 0; // speed X
    /**
     * Sideways velocity component; it moves x and sets the car's heading.
     */
    public static float speedY = 0; // speed Y
    /**
     * Magnitude of (engForceX, engForceY), which the steering keys copy into engForceY.
     */
    public static float engForce = 0;
    public static float rotForce = 0;
    public static float rotPos = 0;
    /**
     * Forward engine force, kept between 0 and engMAX[curPer].
     */
    public static float engForceX = 0;
    /**
     * Sideways force: minus engForce for LEFT, plus for RIGHT, zero otherwise.
     */
    public static float engForceY = 0;
    public static final int model = 0;
    /**
     * WIDTH takes index 0 and HEIGHT index 1; other entries are not read here.
     */
    public static float[] WH = {0.31f, 1.32f, 0.32f, 1.56f, 0.35f, 1.46f, 0.37f, 1.7f};
    /**
     * Last frame timestamp in ms; 0 makes setTime start a new clock.
     */
    public static long time = 0;
    //-----------------------------
    public static final int[] engMAX = {0, 160, 300, 400, 480, 540};
    //-----------------------------
    public static float[] speedMAX = new float[engMAX.length];
    /**
     * Current gear, 1 to engMAX.length - 1; engMAX[curPer - 1] is the gear's lower force bound.
     */
    public static int curPer = 1;
    public static int WEIGHT = 100;
    /**
     * Quadratic drag factor on speed in the acceleration formulas.
     */
    public static float C_AIR = 0.4257f;
    /**
     * Linear ground drag, used as gndCoef when the car is not against a wall.
     */
    public static float C_GND = 12.8f;
    /**
     * Much larger linear drag used as gndCoef while scraping a wall.
     */
    public static float C_WALL = 112.8f;
    static public float HEIGHT = WH[1];
    static public float WIDTH = WH[0];
    /**
     * Side margin of the car: update checks walls once |x| exceeds 3 - D2, and checkBord scales it
     * by the heading's sine.
     */
    public static float D2 = 0.72917765f;
    /**
     * Linear drag currently applied in processMove; it is chosen each frame by update or
     * checkBord.
     */
    public static float gndCoef = 0;
    public static boolean[] collis;
    //-----------------------------------
    public static float x = 0;
    /**
     * Used as the third translation argument, so it is not the same axis as the y of speedY.
     */
    public static float y = 0;
    public static float z = 0;
    /**
     * Timestamp at which top-gear cruising earns a bonus; 0 when not armed.
     */
    public static long goodTime = 0;
    /**
     * Timestamp at which a maxed-out gear drops its engine force; 0 when not armed.
     */
    public static long badTime = 0;
    /**
     * Time of the last T_MESS_CLOSE, used to detect a quick repeat.
     */
    public static long hitTime = 0;
    //-----------------------------------
    public static int lightC = 0;
    public static boolean is2d = true;
    //-----------------------------------
    static public float dt;
    /**
     * Set while the car runs its lift-and-drop respawn; update then skips all driving logic.
     */
    public static boolean dead = false;
    /**
     * Within the dead state, false while rising and true while dropping back to the road.
     */
    public static boolean resurrect = false;

    //======================================  Scoring  ===========================================
    public static void addScore(int add) {
        // Scales points by difficulty with integer math, then adds a bonus that grows with
        // wall-clock time; for example, 100 points become 150 on difficulty 1 and 200 on
        // difficulty 2.
        int scoreadd = add;
        if (CarCanvas.difficulty == 1) {
            scoreadd = add * 3 / 2;
        } else if (CarCanvas.difficulty == 2) {
            scoreadd = add * 2;
        }
        // Milliseconds since a fixed epoch-millisecond constant; this local hides the static time
        // field.
        long time = System.currentTimeMillis() - 1230760865281L;
        // The division is done on longs, so koef is a whole number of 10^9 ms units; with koef 2
        // the bonus is 2/200, or 1%.
        double koef = time / 1000000000L;
        // The sum is computed as a double, and the compound assignment truncates it back to int.
        scoreadd += scoreadd * koef / 200;
        score += scoreadd;
    }

//------------------------------------------------ Borders check --------------------------------------------------
    private static final void checkBord() {
        // Sideways extent of the car at its current heading, D2 times the absolute sine of the
        // heading; it divides by speed.
        float zz = DevKit.abs(speedY * D2 / speed);
        boolean boom = true;
        // Walls sit at x = ±2.8, and the car is pushed back so that its extent just touches the
        // wall.
        if (x > 0 && zz + x > 2.8) {
            x = 2.8f - zz;
            int sign = speedY > 0 ? 1 : -1;
            // Sparks go on the wall side, at the front or rear corner depending on the sign of
            // speedY.
            All3D.newSpark(WIDTH, (-HEIGHT / 2 + 0.2f) * sign, -speedY / speed, speedX / speed);
            All3D.ourCar.setTranslation(x, z, y);
            gndCoef = C_WALL;
            // Reuses per and sec from this frame's processMove, which runs first in update, to
            // pull forward force down at twice its normal rise rate, with a floor of 5.
            engForceX -= (engMAX[curPer] - engForceX) * per * 2 / sec;
            if (engForceX <= 5f) {
                engForceX = 5f;
            }
        } else if (x < 0 && (-zz + x) < -2.8) {
            x = -2.8f + zz;
            int sign = speedY > 0 ? -1 : 1;
            All3D.newSpark(-WIDTH, (-HEIGHT / 2 + 0.2f) * sign, -speedY / speed, speedX / speed);
            All3D.ourCar.setTranslation(x, z, y);
            gndCoef = C_WALL;
            engForceX -= (engMAX[curPer] - engForceX) * per * 2 / sec;
            if (engForceX <= 5f) {
                engForceX = 5f;
            }
        } else {
            boom = false;
            gndCoef = C_GND;
        }
        // hitting a wall while rotating kills the car
        if (boom && !DevKit.isZero(rotForce)) {
            makeDead();
            resurrect = false;
            All3D.newEff(-1, All3D.EFF_MODE_FOG);
        }
    }
//---------------------------------------------------------------------------------------------------------------------    

    private static final strictfp float processDead() {
        // The rising phase lifts the car by dt/300 per frame; once above 2 it clears all motion,
        // puts the car back in its lane at height 2 with identity orientation, and restores the
        // normal car parts.
        if (!resurrect) {
            y += dt / 300;
            All3D.ourCar.setTranslation(x, z, y);
            if (y > 2f) {
                speed = 0;
                speedX = 0;
                speedY = 0;
                engForce = 0;
                engForceX = 0;
                engForceY = 0;
                curPer = 1;
                resurrect = true;
                x = OpponentCar.carShift[1 + CarCanvas.curSet * 2];
                y = 2f;
                z = 0;
                rotForce = 0;
                All3D.ourCar.setTranslation(x, z, y);
                All3D.ourCar.setOrientation(0, 0, 0, 0);
                All3D.ourCarTr.setIdentity();
                All3D.ourCar.setTransform(All3D.ourCarTr);
                //-------                
                float campos[] = new float[3];
                All3D.camera.getTranslation(campos);
                // Re-centres the camera on half the new lateral position, as processMove does each
                // frame.
                All3D.camera.setTranslation(x / 2 + CAM_OFFSET, campos[1], campos[2]);
                //--------                
                All3D.resetEff(-1);
                ((Mesh) All3D.ourCar.getChild(All3D.CAR)).setAppearance(0, All3D.carApp[1]);
                All3D.setCarElement(All3D.ourCar, All3D.CAR, true);
                All3D.setCarElement(All3D.ourCar, All3D.DEAD, false);
                All3D.setCarElement(All3D.ourCar, All3D.SHADOW, true);
                All3D.setCarElement(All3D.ourCar, All3D.GABARID, CarCanvas.isNight);
                All3D.setCarElement(All3D.ourCar, All3D.LIGHT, CarCanvas.isNight);
                CarCanvas.bEffect = false;
            }
        } else {
            // The dropping phase lowers the car until it reaches 0, and only then clears dead.
            y -= dt / 300;
            if (y <= 0) {
                y = 0;
                dead = false;
                CarCanvas.bEffect = false;
            }
            All3D.ourCar.setTranslation(x, z, y);
        }
        // Returned in place of dx, so callers get a per-frame value while the car is dead as well.
        return dt / 300;
    }

//------------------------------------------------ Checkpoint process ---------------------------------------------------
    private static final void processDist() {
        // Awards 100 points plus one per 100 ms left; for example, 12000 ms left gives 100 + 120
        // before the difficulty and time scaling.
        addScore(100);
        addScore(gameTime / 100);
        curPoint++;
        // A checkpoint that is not the last refills the timer to 30 s and shows the checkpoint
        // message, or the last-second message if at most 1000 ms were left.
        if (curPoint < distCheck.length) {
            if (gameTime > 1000) {
                createMessage(Txt.T_CHECKPOINT);
            } else {
                createMessage(Txt.T_MESS_LAST_SECOND);
            }
            gameTime = 30000;
            Snd.play(4);
        } else {
            // The last checkpoint ends the level: it banks the score, advances the mission, builds
            // the result text (level n/12, score, total score, and a prompt line), saves the game
            // and resets the car.
            CarCanvas.curState = CarCanvas.STATE_MENU;
            Menu.curSet = Menu.RESULT;
            Menu.sended = false;
            totalScore += score;
            CarCanvas.curMission++;
            levelComplete = CarCanvas.curMission - 1;
            DevKit.mTextMessage = DevKit.textByIndex(Txt.T_TEXT_LEVEL_COMPLETE);
            DevKit.mTextMessage = DevKit.rewrite_submass(DevKit.mTextMessage,
                    DevKit.stringToByte(levelComplete + 1 + "/12"
                    ), DevKit.mTextMessage.length, 0, 1);
            DevKit.mTextMessage = DevKit.rewrite_submass(DevKit.mTextMessage, new byte[]{DevKit.TCHAR_NEW_LINE}, DevKit.mTextMessage.length, 0, 1);
            //
            DevKit.mTextMessage = DevKit.rewrite_submass(DevKit.mTextMessage, DevKit.textByIndex(Txt.T_TEXT_SCORE), DevKit.mTextMessage.length, 0, 1);
            DevKit.mTextMessage = DevKit.rewrite_submass(DevKit.mTextMessage, DevKit.numToByte(score), DevKit.mTextMessage.length, 0, 1);
            //
            DevKit.mTextMessage = DevKit.rewrite_submass(DevKit.mTextMessage, new byte[]{DevKit.TCHAR_NEW_LINE}, DevKit.mTextMessage.length, 0, 1);
            //
            DevKit.mTextMessage = DevKit.rewrite_submass(DevKit.mTextMessage, DevKit.textByIndex(Txt.T_TEXT_TOTAL_SCORE), DevKit.mTextMessage.length, 0, 1);
            DevKit.mTextMessage = DevKit.rewrite_submass(DevKit.mTextMessage, DevKit.numToByte(totalScore), DevKit.mTextMessage.length, 0, 1);
            //
            DevKit.mTextMessage = DevKit.rewrite_submass(DevKit.mTextMessage, new byte[]{DevKit.TCHAR_NEW_LINE}, DevKit.mTextMessage.length, 0, 1);
            //
            if (levelComplete < 11) {
                DevKit.mTextMessage = DevKit.rewrite_submass(DevKit.mTextMessage, DevKit.textByIndex(Txt.T_DIALOG_PAUSE), DevKit.mTextMessage.length, 0, 1);
            } else {
                DevKit.mTextMessage = DevKit.rewrite_submass(DevKit.mTextMessage, DevKit.textByIndex(Txt.T_COM_SEND), DevKit.mTextMessage.length, 0, 1);
                levelComplete = -1;
                //show new car
                openedCar |= 1 << (CarCanvas.difficulty + 1);
            }
            // Wraps the text to 90% of the screen width for the results menu.
            DevKit.mTextPars = DevKit.parseText(DevKit.mTextMessage, CarCanvas.W * 9 / 10);
            DevKit.saveGame();
            resetCar();
            Snd.play(1);
        }
    }

//==================================================================================================================    
    private static final void processEff() {
        // While the effect is on, each frame tilts the car by -10 degrees about X, raises z for
        // the first 180 counts and lowers it after, and moves y back by 0.1; it ends once the
        // counter passes 360.
        if (CarCanvas.bEffect) {
            All3D.ourCar.postRotate(-10, 1, 0, 0);
            CarCanvas.iEffectCounter += 10;
            z += CarCanvas.iEffectCounter < 180 ? 0.1f : -0.1f;
            All3D.ourCar.setTranslation(x, z, y -= 0.1f);
            if (CarCanvas.iEffectCounter > 360) {
                CarCanvas.bEffect = false;
            }
        } else {
            // The first frame after the effect ends, with a counter still above 0, zeroes all
            // motion and starts the death sequence.
            if (CarCanvas.iEffectCounter > 0) {
                CarCanvas.iEffectCounter = 0;
                speed = 0;
                speedX = 0;
                speedY = 0;
                engForce = 0;
                engForceX = 0;
                engForceY = 0;
                curPer = 1;
                makeDead();
                resurrect = false;
            }
        }
    }
//------------------------------------------------- Keys process --------------------------------------------------

    private static final void processKeys() {
        // Steering works only while rotForce is zero, and it uses the full engine force sideways.
        if (CarCanvas.keys[CarCanvas.LEFT] && DevKit.isZero(rotForce)) //-----LEFT
        {
            engForceY = -engForce;
        } else if (CarCanvas.keys[CarCanvas.RIGHT] && DevKit.isZero(rotForce)) //-----RIGHT
        {
            engForceY = engForce;
        } else {
            engForceY = 0;
        }
        //
        if (CarCanvas.keys[CarCanvas.FIRE] || CarCanvas.keys[CarCanvas.UP]) {
            // The keys are cleared so that a held key shifts only once.
            CarCanvas.keys[CarCanvas.FIRE] = false;
            CarCanvas.keys[CarCanvas.UP] = false;
            // Shifting up needs forward force at least 40% of the way through the gear's range,
            // with integer math; in gear 1 that is 0 + 160*8/20 = 64, and shifting any earlier
            // drops the force to 0.
            if (engForceX >= (engMAX[curPer - 1] + (engMAX[curPer] - engMAX[curPer - 1]) * 8 / 20)) //shifting up
            {
                if (curPer < engMAX.length - 1) {
                    curPer++;
                    // The new gear starts at the old gear's top force, and forward speed is raised
                    // to the spMax floor, with speedY scaled so that the heading is kept.
                    engForceX = engMAX[curPer - 1];
                    float prevSp = speedX;
                    speedX = Math.max(spMax[curPer - 2], speedX);
                    speedY = speedX * speedY / prevSp;
                }
            } else {
                engForceX = 0;
            }
        }
    }
    /**
     * Speed thresholds per gear: below spMax[g - 1] the car drops to gear g, and a shift into gear
     * g + 2 lifts speedX to at least spMax[g].
     */
    static final public float[] spMax = {0.3f, 3f, 8f, 15f};

//----------------------------------------------- Engine force processing ----------------------------------------------
    private static int sec;
    /**
     * Frame time in tenths of a second, set in processMove and reused by checkBord in the same
     * frame.
     */
    private static float per;
    /**
     * Forward distance moved this frame; update adds it to distance and returns it.
     */
    private static float dx;
    /**
     * Time of the previous drawSpeed call.
     */
    static private long timeFPS = System.currentTimeMillis();
    public static long timeStart;
    public static boolean pause = false;
    public static int texture;

    /**
     * Turns the engine and key state into new velocity and lateral position, and also handles the
     * over-rev cutoff, the top-speed bonus and the automatic downshift.
     */
    private static void processMove() {
        // Magnitude is taken before the clamp, so it can still hold this frame's unclamped forward
        // force.
        engForce = (float) Math.sqrt(engForceX * engForceX + engForceY * engForceY);
        engForceX = Math.min(engMAX[curPer], engForceX);
        // engine held at the gear's maximum fails after a short delay
        if (DevKit.isZero(engForceX - engMAX[curPer]) && curPer < engMAX.length - 1) {
            if (badTime == 0) {
                // Arms a cutoff 10 ms after the force reaches the gear's maximum, except in the
                // top gear.
                badTime = time + 10;
            }
        } else {
            badTime = 0;
        }
        if (time > badTime && badTime != 0) {
            engForceX = 0;
            engForce = 0;
            createMessage(Txt.T_MESS_TUTOR_1);
            badTime = 0;
        }
        if (curPer == 5) {
            // This rewards staying in top gear above 95% of top speed with force above 90% of 540,
            // which is 486. After 6000 ms unbroken, it gives 30 points and T_MESS_MAX_SPEED.
            if ((speed - speedMAX[speedMAX.length - 1] * 19 / 20f) > 0 && (engForce - engMAX[speedMAX.length - 1] * 9 / 10) > 0) {
                if (goodTime == 0) {
                    // Arms the bonus at the moment the condition first holds; leaving the
                    // condition clears it.
                    goodTime = time + 6000;
                }
            } else {
                goodTime = 0;
            }
            if (time > goodTime && goodTime != 0) {
                addScore(30);
                createMessage(Txt.T_MESS_MAX_SPEED);
                goodTime = 0;
            }
        }
        //
        per = dt / 100;
        // Force rises toward the gear's maximum at a rate that slows in higher gears; with dt 50
        // in gear 1, per is 0.5 and sec is 8, so force at 0 rises by 160*0.5/8 = 10.
        sec = (curPer) * 8;
        if (curPer < engMAX.length) {
            engForceX += (engMAX[curPer] - engForceX) * per / sec;
        }
        //------------------------------------------
        if (CarCanvas.keys[CarCanvas.DOWN]) {
            {
                // Braking lowers force and speed in proportion to the gear's limits, clamping both
                // at 0.
                engForceX -= engMAX[curPer] * per / sec;
                speedX -= speedMAX[curPer] * per / sec;
                if (speedX < 0) {
                    speedX = 0;
                }
                if (engForceX < 0) {
                    engForceX = 0;
                }
            }
        }
        //---------------------------------------------------------------------------------------------------------
        float acX = (engForceX - (C_AIR * speedX * speed) - (gndCoef * speedX)) / WEIGHT;
        float acY = (engForceY - (C_AIR * speedY * speed) - (gndCoef * speedY)) / WEIGHT;
        speedX += (dt * acX / 1000f);
        speedY += (dt * acY / 1000f);
        speed = (float) Math.sqrt(speedX * speedX + speedY * speedY); // speed constant now
        dx = (dt * speedX / 1000f);
        float dy = (dt * speedY / 1000f);

        //=======================    Engine change states    ==================
        if (speed < 0.3f && curPer > 1) {
            curPer = 1;
            engForceX = 70;
        } else if (speed < 3f && curPer > 2) {
            curPer = 2;
            engForceX = 220;
        } else if (speed < 8f && curPer > 3) {
            curPer = 3;
            engForceX = 340;
        } else if (speed < 15f && curPer > 4) {
            curPer = 4;
            engForceX = 380;
        }
        //=================
        x += dy;
        All3D.ourCar.translate(dy, 0f, 0f);
        float campos[] = new float[3];
        All3D.camera.getTranslation(campos);
        // The camera follows half of the car's lateral offset.
        All3D.camera.setTranslation(x / 2 + CAM_OFFSET, campos[1], campos[2]);
    }
//------------------------------------------------ Rotation process ------------------------------------------------

    public final static float CAM_OFFSET = -0.0f;

    private static final void processRot() {
        // Builds a Y-axis rotation from the velocity direction in OpponentCar.matrix, a shared
        // buffer where only four entries are written, and applies it; a zero speed keeps the last
        // transform.
        if (!DevKit.isZero(speed)) {
            float sin = (speedY / speed);
            float cos = (speedX / speed);
            OpponentCar.matrix[0] = cos;
            OpponentCar.matrix[2] = -sin;
            OpponentCar.matrix[8] = sin;
            OpponentCar.matrix[10] = cos;
            All3D.ourCarTr.set(OpponentCar.matrix);
            All3D.ourCar.setTransform(All3D.ourCarTr);
        }
    }

    public OurCar() {
        // Solves C_AIR*v^2 + C_GND*v = engMAX[i] for each gear's top speed; for 160 the root is
        // (-12.8 + sqrt(163.84 + 272.45)) / 0.8514 ≈ 9.5.
        speedMAX[0] = 0;
        // top speed per gear: root of C_AIR*v^2 + C_GND*v - engMAX = 0
        for (int i = 1; i < engMAX.length; i++) {
            float a = C_AIR, b = C_GND;
            float c = -engMAX[i];
            speedMAX[i] = (float) ((-b + Math.sqrt(b * b - 4 * a * c)) / 2 / a);
        }
        RC = new int[]{0, 0, CarCanvas.W, CarCanvas.H};
    }
    //---------------------------------------------------------------------

    public static void drawSpeed(Graphics g) {
        // Draws the HUD and also calibrates koef once from the frames drawn before timeStart.
        g.setClip(0, 0, CarCanvas.W, CarCanvas.H);
        long curTime = System.currentTimeMillis();
        float fps = 1000 / (curTime - timeFPS + 1);
        timeFPS = curTime;
        if (firstTime) {
            if (timeFPS < timeStart) {
                fpsCnt++;
            } else {
                firstTime = false;
                // Takes 5.0 divided by the frame count as the frame period; if top speed times
                // that reaches 1.5, koef scales it back to 1.5, so fpsCnt 50 and a top speed of
                // about 23.6 give koef ≈ 1.57.
                float oneFpsTime = 5.0f / fpsCnt;
                if (speedMAX[speedMAX.length - 1] * oneFpsTime < 1.5f) {
                    koef = 1.0f;
                } else {
                    koef = oneFpsTime * speedMAX[speedMAX.length - 1] / 1.5f;
                }
            }
        }
        //Line
        if (is2d) {
            // The progress marker rises up to 100 px as distance approaches the last checkpoint.
            int hei = (int) (100 * distance / distCheck[distCheck.length - 1]);
            g.setColor(0xFFFFFF);
            g.drawLine(12, CarCanvas.H - 10, 12, CarCanvas.H - 110);
            g.drawImage(Menu.menuImages[9], 12, CarCanvas.H - 10 - hei, Graphics.TOP | Graphics.LEFT);
            for (int i = 0; i < distCheck.length; i++) {
                hei = 100 * distCheck[i] / distCheck[distCheck.length - 1];
                g.drawLine(13, CarCanvas.H - 10 - hei, 16, CarCanvas.H - 10 - hei);
            }

            //Spidometr
            g.drawImage(Menu.menuImages[7], 0, 0, 0);
            // The needle angle in degrees is speed*3.6*3*18/30; speed 10 gives 64.8 degrees on a
            // 16 px needle from (24, 24).
            float sp = speed * 3.6f * 3;
            float angle = sp * 18f / 30f;
            int y1 = 24 - (int) (16 * Math.sin(Math.toRadians(angle)));
            int x1 = 24 - (int) (16 * Math.cos(Math.toRadians(-angle)));
            g.setColor(0xFFFFFF);
            g.drawLine(24, 24, x1, y1);
            // Black covers the part of a 20 px bar beyond the force's position within the current
            // gear's range.
            int wid = Math.max(0, (int) ((engForceX - engMAX[curPer - 1]) * 20 / (engMAX[curPer] - engMAX[curPer - 1])));
            g.setColor(0);
            g.fillRect(7 + wid, 36, 20 - wid, 9);
            DevKit.renderText(g, DevKit.numToByte(curPer), 35, 40, DevKit.AA_CC, RC, DevKit.curLang);
            //Warning
            if (CarCanvas.difficulty == 0
                    && curPer < (engMAX.length - 1)
                    && engForceX > (engMAX[curPer - 1] + (engMAX[curPer] - engMAX[curPer - 1]) * 9 / 20)) {
                g.setClip(0, 0, CarCanvas.W, CarCanvas.H);
                g.drawImage(Menu.menuImages[8], 10, 50, Graphics.TOP | Graphics.LEFT);
            }
            g.setClip(0, 0, CarCanvas.W, CarCanvas.H);
            int scW = DevKit.drawNumber(g, score, CarCanvas.W - 10, 10);
            DevKit.renderSymbol(g, 107, CarCanvas.W - 15 - scW, 10, DevKit.AA_RT, RC, 0);
            int timeW = DevKit.drawNumber(g, gameTime / 1000, CarCanvas.W - 10, 30);
            g.drawImage(Menu.menuImages[6], CarCanvas.W - 15 - timeW, 27, Graphics.TOP | Graphics.RIGHT);
        }
        //
        if (pause) {
            DevKit.renderText(g, Txt.T_MENU_EXIT, 2, CarCanvas.H, DevKit.AA_LB, RC);
            DevKit.renderText(g, Txt.T_MENU_CONTINUE, CarCanvas.W - 2, CarCanvas.H, DevKit.AA_RB, RC);
        } else {
            DevKit.renderText(g, Txt.T_MENU_MAIN, CarCanvas.W-2, CarCanvas.H, DevKit.AA_RB, RC);
        }

        if (!pause) {
            processMsg(g);
        }
    }

    /**
     * Advances the game by one frame in a fixed order and returns the forward distance for this
     * frame, or the respawn step while dead.
     */
    public static strictfp float update() {
        setTime();
        if (All3D.isSpark || All3D.curCar[0] > -2
                || All3D.curCar[1] > -2
                || All3D.curCar[2] > -2) {
            All3D.updateEff();

        }
        if (dead) {
            return processDead();
        }
        processKeys();
        processMove();
        processRot();
        processEff();
        //--------------
        distance += dx;

        // here is gnd vs wall
        if (Math.abs(x) > (3f - D2)) {
            checkBord();
        } else {
            gndCoef = C_GND;
        }
        //=============    Time out  ======================================
        if (gameTime < 0 && !CarCanvas.cheatGO) {
            CarCanvas.curState = CarCanvas.STATE_MENU;
            Menu.curSet = Menu.RESULT;
            DevKit.mTextMessage = DevKit.textByIndex(Txt.T_TEXT_GAME_OVER);
            DevKit.mTextMessage = DevKit.rewrite_submass(DevKit.mTextMessage, new byte[]{DevKit.TCHAR_NEW_LINE}, DevKit.mTextMessage.length, 0, 1);
            DevKit.mTextMessage = DevKit.rewrite_submass(DevKit.mTextMessage, DevKit.textByIndex(Txt.T_DIALOG_PAUSE), DevKit.mTextMessage.length, 0, 1);
            DevKit.mTextPars = DevKit.parseText(DevKit.mTextMessage, CarCanvas.W * 9 / 10);
            resetCar();
            Snd.play(2);
        }
        //rotation processing
        if (!DevKit.isZero(rotForce) && !DevKit.isZero(speed)) {
            All3D.ourCar.postRotate(rotForce, 0, 1, 0);
        }
        //==============================    Distance check   =======================
        if (distance > distCheck[curPoint]) {
            processDist();
        }
        return dx;
    }
//---------------------------------------------------------------------------------------------------------------------

    private static final void setTime() {
        // dt is real elapsed ms plus 1, divided by koef; the first call after a reset gets 1/koef,
        // so no large jump occurs.
        long curTime = System.currentTimeMillis();
        if (time == 0) {
            time = curTime;
        }
        dt = (curTime - time + 1) / koef;
        time = curTime;
        // The compound assignment truncates the float subtraction back to int.
        gameTime -= dt;
    }

    /**
     * Restarts a run: clears motion, score and messages, sets 45 s and checkpoint 1, puts the car
     * in its lane, and leaves it dead and rising so that it enters through processDead.
     */
    public static final void resetCar() {
        //
        message = -1;
        //
        distance = 0f;
        score = 0;
        speed = 0; // speed constant
        speedX = 0; // speed X
        speedY = 0; // speed Y
        engForce = 0;
        rotForce = 0;
        rotPos = 0;
        engForceX = 0;
        engForceY = 0;
        time = 0;
        curPer = 1;
        curPoint = 1;
        gameTime = 45000;
        x = OpponentCar.carShift[1 + CarCanvas.curSet * 2];
        y = 0;
        z = 0;
        All3D.ourCar.setTranslation(x, z, y);
        All3D.ourCar.setOrientation(0, 0, 0, 0);
        All3D.ourCarTr.setIdentity();
        All3D.ourCar.setTransform(All3D.ourCarTr);
        All3D.setCarElement(All3D.ourCar, All3D.CAR, true);
        All3D.setCarElement(All3D.ourCar, All3D.DEAD, false);
        All3D.setCarElement(All3D.ourCar, All3D.SHADOW, true);
        All3D.setCarElement(All3D.ourCar, All3D.GABARID, CarCanvas.isNight);
        All3D.setCarElement(All3D.ourCar, All3D.LIGHT, CarCanvas.isNight);
        //
        CarCanvas.bEffect = false;
        CarCanvas.iEffectCounter = 0;
        //
        All3D.resetEff(-1);
        for (int i = 0; i < CarManager.carCnt; i++) {
            All3D.resetEff(i);
        }

        // Any failure while removing the roadside object is ignored so that the reset still
        // completes.
        try {
            if (All3D.objOneSide[0] != null) {
                All3D.road[0].removeChild(All3D.objOneSide[0]);
                All3D.road[1].removeChild(All3D.objOneSide[0]);
                All3D.road[2].removeChild(All3D.objOneSide[0]);
            }
        } catch (Exception e) {
        }

        dead = true;
        resurrect = false;
    }
    //=================================================   MESSAGE  ==========================================

    public static final void createMessage(short msg) {
        // Each message lasts 15 frames of drawSpeed while the game is not paused.
        message = msg;
        msgCounter = 7;
        if (msg == Txt.T_MESS_CLOSE) {
            // A repeat of T_MESS_CLOSE within 1500 ms shows T_MESS_TRIPLE_CLOSE instead.
            if (time < hitTime + 1500) {
                message = Txt.T_MESS_TRIPLE_CLOSE;
            }
            hitTime = time;
        }
        // The tutorial message is wrapped as scrolling text instead of the animated centred line.
        if (msg == Txt.T_MESS_TUTOR_1) {
            DevKit.mTextMessage = DevKit.textByIndex(msg);
            DevKit.mTextPars = DevKit.parseText(msg, CarCanvas.W * 9 / 10);
        }
    }

    public static final void processMsg(Graphics g) {
        // Counter magnitudes of 4 or more spread the letters apart by |counter| - 3 px each around
        // the centre, so they collapse inward and then apart again; below 4 the line is drawn
        // normally.
        if (message != -1) {
            if (message != Txt.T_MESS_TUTOR_1) {
                byte txt[] = DevKit.textByIndex(message);
                int width2 = DevKit.textWidth(txt, 0, txt.length) / 2;
                int totW = 0;
                if (Math.abs(msgCounter) < 4) {
                    DevKit.renderText(g, message, CarCanvas.W / 2 - width2, CarCanvas.H / 2, DevKit.AA_LC, RC);
                } else {
                    // letters spread apart while the counter is far from zero
                    for (int i = 0; i < txt.length; i++) {
                        int allW = width2 + (txt.length - 1) * (Math.abs(msgCounter) - 3) / 2;
                        totW += DevKit.renderSymbol(g, txt[i], CarCanvas.W / 2 - allW + totW + i * (Math.abs(msgCounter) - 3), CarCanvas.H / 2, DevKit.AA_LC, RC, 0);
                    }
                }
            } else {
                g.setClip(0, 0, CarCanvas.W, CarCanvas.H);
                DevKit.iScrollPos = DevKit.renderParseText(g, DevKit.mTextMessage, DevKit.mTextPars, DevKit.iScrollPos,
                        new int[]{0, 0, CarCanvas.W, CarCanvas.H}, 5, 0, 0);
            }
            msgCounter--;
            // The message clears when the counter goes from -7 to -8.
            if (msgCounter < -7) {
                message = -1;
            }
        }
    }
//================================== PROCESS EFFECT ================================

    public static final void setEffect() {
        // Starts the flip sequence run by processEff, which ends in makeDead, and switches the car
        // to its wrecked look.
        CarCanvas.bEffect = true;
        All3D.setCarElement(All3D.ourCar, All3D.LIGHT, false);
        ((Mesh) All3D.ourCar.getChild(All3D.CAR)).setAppearance(0, All3D.carDead);
    }
//================================== DEAD ================================

    public static final void makeDead() {
        // Sets dead without clearing resurrect; callers set resurrect to false so that processDead
        // starts with the rising phase.
        dead = true;
        Snd.play(3);
        All3D.setCarElement(All3D.ourCar, All3D.CAR, false);
        All3D.setCarElement(All3D.ourCar, All3D.DEAD, true);
        All3D.setCarElement(All3D.ourCar, All3D.GABARID, false);
        All3D.setCarElement(All3D.ourCar, All3D.LIGHT, false);
    }
}
