package boot;

import static boot.Game.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** From the first start into a race through the keys: the cheat, the car locks, pause and continue, contact between cars. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RaceTest {

	@BeforeClass
	public static void start() throws InterruptedException {
		Game.start();
	}

	@Test
	public void a_cheatOnFirstScreenOpensEveryMission() throws InterruptedException {
		press(Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM2, Canvas.KEY_NUM4, Canvas.KEY_NUM6, Canvas.KEY_NUM6);
		press(FIRE, FIRE); // a language, then yes to sound
		assertEquals(Menu.MAIN, Menu.curSet);
		assertEquals(10, Menu.sndLev);
		press(FIRE, FIRE); // Game, then the preselected last mission
		assertEquals(Menu.CAR, Menu.curSet);
		assertEquals(11, CarCanvas.curMission);
	}

	@Test
	public void b_lockedMachineStartsNoRace() throws InterruptedException {
		CarCanvas.cheatAlban = false; // back to the first-start locks: only machine 0 is open
		press(RIGHT, FIRE);
		assertEquals(Menu.CAR, Menu.curSet);
		assertEquals(CarCanvas.STATE_MENU, CarCanvas.curState);
	}

	@Test
	public void c_openMachineStartsRace() throws InterruptedException {
		press(LEFT, FIRE);
		assertTrue(waitFor(() -> CarCanvas.curState == CarCanvas.STATE_GAME, 10000));
		assertEquals(1, OurCar.texture);
		for (int i = 0; i < 3; i++)
			assertTrue(All3D.road[i].getChildCount() > 0);
		for (OpponentCar car : CarManager.cars)
			assertNotNull(car);
	}

	@Test
	public void d_pauseLeaveAndContinue() throws InterruptedException {
		press(SOFT_R);
		assertFalse("no pause in the first 5 s", OurCar.pause);
		assertTrue(waitFor(() -> !OurCar.firstTime, 8000));
		press(SOFT_R, SOFT_L);
		assertEquals(CarCanvas.STATE_MENU, CarCanvas.curState);
		assertEquals(Menu.MAIN, Menu.curSet);
		press(FIRE); // Continue, first while the race is left paused
		assertEquals(CarCanvas.STATE_GAME, CarCanvas.curState);
		assertFalse(OurCar.pause);
	}

	@Test
	public void e_bottomStripTapsAreSoftKeys() throws InterruptedException {
		int y = CarCanvas.H - 1;
		tap(CarCanvas.W - 1, y);
		assertTrue(OurCar.pause);
		tap(0, y);
		assertEquals(CarCanvas.STATE_MENU, CarCanvas.curState);
		tap(0, y); // Continue
		assertEquals(CarCanvas.STATE_GAME, CarCanvas.curState);
		assertFalse(OurCar.pause);
	}

	@Test
	public void f_carsInContactTradeSpeedOnce() throws InterruptedException {
		press(SOFT_R); // paused: the game loop leaves the cars alone
		assertTrue(OurCar.pause);
		for (int dir = 1; dir >= -1; dir -= 2) { // same way as ours, then oncoming
			for (OpponentCar car : CarManager.cars) { // dead cars keep their place and speed
				car.dead = true;
				car.dir = dir;
				car.x = car.posInArray < 2 ? 1.5f : -1.5f;
				car.y = car.posInArray < 2 ? 5 + car.posInArray * .2f : -20 * car.posInArray;
				car.speedX = 5;
				car.speedY = car.posInArray == 1 ? 2 : 0;
				car.speed = (float) Math.hypot(car.speedX, car.speedY);
				java.util.Arrays.fill(car.collis, false);
			}
			CarManager.update(0);
			float first = CarManager.cars[0].speedY, second = CarManager.cars[1].speedY;
			assertNotEquals("contact trades sideways speed", 0, first, 0);
			CarManager.update(0); // still in contact
			assertEquals(first, CarManager.cars[0].speedY, 0);
			assertEquals(second, CarManager.cars[1].speedY, 0);
		}
	}

	private static void tap(int x, int y) throws InterruptedException {
		CarCanvas.instance.pointerPressed(x, y);
		Thread.sleep(150);
		CarCanvas.instance.pointerReleased(x, y);
		Thread.sleep(100);
		alive();
	}
}
