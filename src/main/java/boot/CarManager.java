/*
 * Runs the opponent cars: builds four of them, moves them each frame, and resolves contact between
 * the player car (OurCar), between opponents, and against a road block when CarCanvas.curSet is 2.
 * createCars must run before update, because update and the collision code index cars,
 * OurCar.collis and every car's collis array. Each collision test first checks that squared centre
 * distance is under a limit, then builds axis-aligned boxes with getMinMax and tests them for
 * overlap, then applies a response. Responses are gated on the pair's contact flag from the
 * previous frame, so a push or crash fires once per contact.
 */
package boot;

public class CarManager {

	/**
	 * True when the player touched at least one opponent in the last checkCollisions pass; reset
	 * to false at the start of each pass.
	 */
	public static boolean collis = false;

	public static int carCnt = 4;

	public static float dxReal = 0.0f;

	/**
	 * Sized once from carCnt when the class loads, so carCnt must still equal cars.length when
	 * createCars and update run.
	 */
	public static final OpponentCar[] cars = new OpponentCar[carCnt];

	/**
	 * Each car gets DevKit.rnd(3) + 1 as its first constructor argument and its loop index as the
	 * second, and OurCar.collis is replaced with a fresh array of carCnt flags.
	 */
	public static final void createCars() {
		OurCar.collis = new boolean[carCnt];
		for (byte i = 0; i < carCnt; i++) {
			cars[i] = new OpponentCar((byte) (DevKit.rnd(3) + 1), i);
			OurCar.collis[i] = false;
		}
		// Clears every opponent-to-opponent contact flag; each car's collis array must hold at
		// least carCnt entries or this throws.
		for (int i = 0; i < carCnt; i++) {
			for (int j = 0; j < carCnt; j++) {
				cars[i].collis[j] = false;
			}
		}
		System.gc();
	}

	/**
	 * Steps each car by dx, then runs the collision pass, so collision tests see this frame's
	 * positions.
	 */
	public static final void update(float dx) {
		// Pointer flags are cleared first so that only flags raised during this frame's car
		// updates can enable rendering below.
		for (int i = 0; i < OpponentCar.pointers.length; i++) {
			OpponentCar.pointers[i] = false;
		}
		dxReal = dx;
		for (int i = 0; i < carCnt; i++) {
			cars[i].update(dxReal);
		}
		// At difficulty 2 and above the render switches are not touched and keep their previous
		// state.
		if (CarCanvas.difficulty < 2) {
			for (int i = 0; i < OpponentCar.pointers.length; i++) {
				if (OpponentCar.pointers[i]) {
					All3D.objPointers[i].setRenderingEnable(true);
				} else {
					All3D.objPointers[i].setRenderingEnable(false);
				}
			}
		}
		checkCollisions();
	}

	/**
	 * Road block size: blockWH[0] is its extent across x (boxes span plus or minus 0.3) and
	 * blockWH[1] its extent along y (block position plus or minus 1).
	 */
	public static final float[] blockWH = { .6f, 2f };

	private static boolean checkCollision(OpponentCar carCollis) {

		// x holds the along-road distance and y the sideways distance, which is the reverse of the
		// field names. Example: 1 apart on each axis gives 2, under 2.89, so the box test runs.
		float x = carCollis.y - OurCar.y;
		float y = carCollis.x - OurCar.x;
		if (y * y + x * x < 1.7 * 1.7) {
			// The player box uses twice the player's WIDTH; the opponent's sideways speed is
			// multiplied by dir so an oncoming car's box faces its own way.
			float[] ourProj = getMinMax(OurCar.speedY, OurCar.speedX,
					OurCar.speed, OurCar.WIDTH * 2, OurCar.HEIGHT);
			float[] oppProj = getMinMax(carCollis.speedY, carCollis.speedX
					* carCollis.dir, carCollis.speed, carCollis.WIDTH * 2,
					carCollis.HEIGHT);
			ourProj[0] += OurCar.x;
			ourProj[1] += OurCar.x;
			oppProj[0] += carCollis.x;
			oppProj[1] += carCollis.x;
			oppProj[2] += carCollis.y;
			oppProj[3] += carCollis.y;

			// The boxes are disjoint when they are separated on either axis.
			if ((ourProj[0] > oppProj[1]) || (oppProj[0] > ourProj[1])
					|| (ourProj[2] > oppProj[3]) || (oppProj[2] > ourProj[3])) {
				return false;
			}
			// Contact is confirmed, and vibration and the player hit mark repeat on every frame of
			// contact.
			Snd.playVibra();
			carCollis.hitBy = -1;
			// OurCar.collis still holds last frame's result here, because checkCollisions writes
			// it only after this returns. The response runs once, on the first frame of contact,
			// while vibration and the hit mark repeat every frame of contact.
			if (!OurCar.collis[carCollis.posInArray]) {
				// Branch order decides the outcome: a dead opponent kills the player, a spinning
				// player (rotForce not zero) dies and also destroys the opponent, and a dead
				// player marks the opponent dead.
				if (carCollis.dead) {
					OurCar.makeDead();
					OurCar.resurrect = false;
					All3D.newEff(-1, All3D.EFF_MODE_FOG);
				} else if (!DevKit.isZero(OurCar.rotForce)) {
					OurCar.makeDead();
					OurCar.resurrect = false;
					All3D.newEff(-1, All3D.EFF_MODE_FOG);
					carCollis.setEffect();
					All3D.newEff(carCollis.posInArray, All3D.EFF_MODE_BLOW);
				} else if (OurCar.dead) {
					carCollis.dead = true;
					All3D.newEff(-1, All3D.EFF_MODE_FOG);
				} else if (carCollis.dir < 0) {
					// Compares the two cars' headings as speedY/speed ratios; when they differ by
					// 0.5 or more, this oncoming contact gets no response.
					if (DevKit.abs(OurCar.speedY / OurCar.speed
							- carCollis.speedY / carCollis.speed) < .5) // Esli
																		// check
																		// progressa
																		// true
					{
						// The sideways offset is under half the summed widths, so one of the two
						// cars is destroyed and the other spins. Example: widths of 1 each give a
						// limit of 1.
						if (DevKit.abs(y) < (OurCar.WIDTH + carCollis.WIDTH) / 2) // Ecli
																					// shtorka
						{
							// The opponent is destroyed only when it is not heavier and
							// DevKit.rnd(1) is not zero; otherwise the player is destroyed.
							if (!(carCollis.WEIGHT > OurCar.WEIGHT)
									&& DevKit.rnd(1) != 0)
							{
								float sign = y > 0 ? 1f : -1f;
								carCollis.setEffect();
								All3D.newEff(carCollis.posInArray, All3D.EFF_MODE_BLOW);
								OurCar.rotForce = sign
										* (OurCar.engForce + carCollis.engForce)
										* carCollis.WEIGHT / OurCar.WEIGHT;
								OurCar.speedY = -sign
										* (OurCar.speed + carCollis.speed)
										* carCollis.WEIGHT / OurCar.WEIGHT / 8;
							} else {
								float sign = y > 0 ? 1f : -1f;
								OurCar.setEffect();
								All3D.newEff(-1, All3D.EFF_MODE_BLOW);
								carCollis.rotForce = -sign
										* (OurCar.engForce + carCollis.engForce)
										* OurCar.WEIGHT / carCollis.WEIGHT;
								carCollis.speedY = sign
										* (OurCar.speed + carCollis.speed)
										* OurCar.WEIGHT / carCollis.WEIGHT;
							}
						} else if (DevKit.abs(y) > (OurCar.WIDTH + carCollis.WIDTH)
								* 4 / 5) {
							// A near miss: the sideways offset is over 4/5 of the summed widths
							// (1.6 for widths of 1). Both cars are pushed apart at a tenth of
							// their speed scaled by the weight ratio, and the player gains 20
							// points.
							float sign = y > 0 ? -0.1f : 0.1f;

							OurCar.speedY = sign * OurCar.speed * carCollis.WEIGHT
									/ OurCar.WEIGHT;
							carCollis.speedY = -sign
									* carCollis.speed
									* OurCar.WEIGHT
									/ carCollis.WEIGHT;

							OurCar.createMessage(Txt.T_MESS_CLOSE);
							All3D.newSpark(y / 2, OurCar.HEIGHT);
							OurCar.addScore(20);
						} else { // Lych v lych????????
							// For offsets between the two thresholds, both cars spin in opposite
							// directions and are pushed sideways at an eighth of their summed
							// speed.
							float sign = y > 0 ? 1f : -1f;
							OurCar.rotForce = sign
									* (OurCar.engForce + carCollis.engForce)
									* carCollis.WEIGHT / OurCar.WEIGHT;
							OurCar.speedY = -sign
									* (OurCar.speed + carCollis.speed)
									* carCollis.WEIGHT / OurCar.WEIGHT / 8;

							carCollis.rotForce = -sign
									* (OurCar.engForce + carCollis.engForce)
									* OurCar.WEIGHT / carCollis.WEIGHT;
							carCollis.speedY = sign
									* (OurCar.speed + carCollis.speed)
									* OurCar.WEIGHT / carCollis.WEIGHT / 8;
						}
					}
				} else if (!(DevKit.abs(x) > (OurCar.HEIGHT + carCollis.HEIGHT) * 3 / 8)
						&& !(Math.abs(OurCar.speedY - carCollis.speedY) < 0.2f)) {

					{
						// Side swipe: lateral force and speed are exchanged in proportion to
						// weight. With equal WEIGHT, speedY values of 1 and 0 swap to 0 and 1.
						// yForce and ySpeed are taken before either car changes.
						float yForce = OurCar.engForceY
								- carCollis.engForceY;
						carCollis.engForceY += yForce * OurCar.WEIGHT
								/ carCollis.WEIGHT;
						OurCar.engForceY -= yForce * carCollis.WEIGHT
								/ OurCar.WEIGHT;
						float ySpeed = OurCar.speedY - carCollis.speedY;
						carCollis.speedY += ySpeed * OurCar.WEIGHT
								/ carCollis.WEIGHT;
						OurCar.speedY -= ySpeed * carCollis.WEIGHT
								/ OurCar.WEIGHT;
					}
					// The spark sits halfway along the sideways offset between the two cars.
					All3D.newSpark(y / 2, OurCar.HEIGHT);
					carCollis.hitBy = -1;
				} else // LOBOVOYE????????????????????????????
				{

					// Rear contact in the same direction: the opponent is pushed sideways by the
					// fraction of offset over summed widths, times the speed gap. With equal
					// WEIGHT the speedX values swap, for example 5 and 3 become 3 and 5.
					carCollis.speedY += y / (OurCar.WIDTH + carCollis.WIDTH)
							* Math.abs(OurCar.speed - carCollis.speed)
							* OurCar.WEIGHT / carCollis.WEIGHT;
					OurCar.engForceY = 0;
					float spWas = OurCar.speedX;
					OurCar.speedX -= (OurCar.speedX - carCollis.speedX)
							* carCollis.WEIGHT / OurCar.WEIGHT;
					// The player's speedX is held at 0.1 or more, so a hit from ahead never stops
					// the player or sends it backwards.
					if (OurCar.speedX <= 0) {
						OurCar.speedX = .1f;
					}
					carCollis.speedX += (spWas - carCollis.speedX) * OurCar.WEIGHT
							/ carCollis.WEIGHT;
					carCollis.hitBy = -1;
				}
			}
			// Returns true on every contact frame, even when the response was skipped, so the
			// caller keeps the contact flag set.
			return true;
		} else {
			return false;
		}
	}

	/**
	 * While the player is dead, OurCar.collis is not rewritten and keeps the values from its last
	 * update.
	 */
	private static void checkCollisions() {
		collis = false;
		if (!OurCar.dead)
			for (int i = 0; i < carCnt; i++) {
				boolean curCollis = checkCollision(cars[i]);
				collis |= curCollis;
				OurCar.collis[i] = curCollis;
			}
		// Self pairs never run, since both branches need a strict y difference. The same-direction
		// check runs when j has dir 1 and i is behind it. checkCollision2 runs only when both
		// have dir -1 and i is ahead. Pairs where j has dir -1 and i has dir 1 are not tested.
		for (int i = 0; i < carCnt; i++) {
			for (int j = 0; j < carCnt; j++) {
				// odna polosa s nami!!!?????????????????????????
				if (cars[j].dir == 1 && cars[i].y < cars[j].y) {
					// cars[i].collis[j] is written after the call, so inside it the response is gated
					// on last frame's contact and runs once, on the first frame.
					cars[i].collis[j] = checkCollision(cars[i], cars[j]);
				}
				// na vstrechnoy s nami???????????????????????
				else if (cars[j].dir == -1) {
					if (cars[i].dir == -1 && cars[i].y > cars[j].y) {
						cars[i].collis[j] = checkCollision2(cars[i], cars[j]);
					}
				}
			}
		}

		// Ctolknovenie s blokom

		if (CarCanvas.curSet == 2) {
			// Uses the last of the two road slots that has a block equal to 1; -1 means there is
			// no block and the block checks are skipped.
			int ind = -1;
			for (int i = 0; i < 2; i++) {
				if (Road.block[i] == 1)
					ind = i;
			}
			if (ind != -1) {
				for (int i = 0; i < carCnt; i++) {
					float blockPos = Road.roadX[ind];
					// The block is centred at sideways position 0, so only the car's own x gives
					// the sideways distance; the squared limit of 4 is a radius of 2.
					float x = blockPos - cars[i].y;
					float y = -cars[i].x;
					if (y * y + x * x < 4) {
						float[] ourProj = getMinMax(cars[i].speedY,
								cars[i].speedX, cars[i].speed,
								cars[i].WIDTH * 2, cars[i].HEIGHT);
						float[] oppProj = { -blockWH[0] / 2,
								blockWH[0] / 2,
								blockPos - blockWH[1] / 2,
								blockPos + blockWH[1] / 2 };
						ourProj[0] += cars[i].x;
						ourProj[1] += cars[i].x;
						ourProj[2] += cars[i].y;
						ourProj[3] += cars[i].y;
						if (!((ourProj[0] > oppProj[1])
								|| (oppProj[0] > ourProj[1])
								|| (ourProj[2] > oppProj[3]) || (oppProj[2] > ourProj[3]))) {
							// The car is destroyed when its box reaches more than a fifth of the
							// block width (0.12) inside the block's edges; a graze is deflected
							// sideways at a tenth of its speed instead.
							if (!(ourProj[1] < oppProj[0] + blockWH[0] / 5)
									&& !(ourProj[0] > oppProj[1] - blockWH[0]
											/ 5)) {
								cars[i].setEffect();
								All3D.newEff(cars[i].posInArray, All3D.EFF_MODE_BLOW);

							} else {
								float sign = y > 0 ? -0.1f : 0.1f;

								cars[i].speedY = sign * cars[i].speed;

							}
						}
					}
				}
				// Ctolknovenie s Nami

				{
					// The player uses a wider pre-check (squared 6) and a thinner graze margin of
					// blockWH[0]/8, which is 0.075.
					float blockPos = Road.roadX[ind];
					float x = blockPos - OurCar.y;
					float y = -OurCar.x;
					if (y * y + x * x < 6) {
						float[] ourProj = getMinMax(OurCar.speedY,
								OurCar.speedX, OurCar.speed,
								OurCar.WIDTH * 2, OurCar.HEIGHT);
						float[] oppProj = { -blockWH[0] / 2,
								blockWH[0] / 2,
								blockPos - blockWH[1] / 2,
								blockPos + blockWH[1] / 2 };
						ourProj[0] += OurCar.x;
						ourProj[1] += OurCar.x;
						if (!((ourProj[0] > oppProj[1])
								|| (oppProj[0] > ourProj[1])
								|| (ourProj[2] > oppProj[3]) || (oppProj[2] > ourProj[3]))) {
							if (!(ourProj[1] < oppProj[0] + blockWH[0] / 8)
									&& !(ourProj[0] > oppProj[1] - blockWH[0]
											/ 8)) {
								OurCar.setEffect();
								All3D.newEff(-1, All3D.EFF_MODE_BLOW);
							} else {
								float sign = y > 0 ? -0.1f : 0.1f;

								OurCar.speedY = sign * OurCar.speed;
								OurCar.createMessage(Txt.T_MESS_CLOSE);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Turns a heading (speedX, speedY over speed) and two side lengths into {minX, maxX, minY,
	 * maxY} around the car's centre. speed must not be zero. Example: speedX equal to speed,
	 * speedY 0, H2 1 and W2 2 give {-1, 1, -0.5, 0.5}.
	 */
	private static final strictfp float[] getMinMax(float speedY, float speedX,
			float speed, float W2, float H2) {
		float[] t = new float[4];
		float sin2 = -speedY / speed;
		float cos2 = speedX / speed;
		float x0 = 0;
		float y0 = 0;
		float x1 = H2 * sin2;
		float y1 = H2 * cos2;
		float x3 = y1 * W2 / H2;
		float y3 = -x1 * W2 / H2;
		// (x2, y2) is the midpoint of corners 1 and 3. Subtracting it moves every point so that
		// midpoint becomes the origin, and t is the min and max over points 0 to 3.
		float x2 = (x1 + x3) / 2;
		float y2 = (y1 + y3) / 2;
		x0 -= x2;
		y0 -= y2;
		x1 -= x2;
		y1 -= y2;
		x3 -= x2;
		y3 -= y2;
		t[0] = x0;
		t[1] = y0;
		t[2] = x0;
		t[3] = y0;
		t[0] = Math.min(x1, t[0]);
		t[1] = Math.max(x1, t[1]);
		t[2] = Math.min(y1, t[2]);
		t[3] = Math.max(y1, t[3]);
		t[0] = Math.min(x2, t[0]);
		t[1] = Math.max(x2, t[1]);
		t[2] = Math.min(y2, t[2]);
		t[3] = Math.max(y2, t[3]);
		t[0] = Math.min(x3, t[0]);
		t[1] = Math.max(x3, t[1]);
		t[2] = Math.min(y3, t[2]);
		t[3] = Math.max(y3, t[3]);
		return t;
	}

	/**
	 * Opponent against opponent, with both boxes built from unscaled WIDTH and placed at each
	 * car's own position; carCollis is tested against carCollis2.
	 */
	private static boolean checkCollision(OpponentCar carCollis, OpponentCar carCollis2) {
		float x = carCollis.y - carCollis2.y;
		float y = carCollis.x - carCollis2.x;
		if (y * y + x * x < 1.7 * 1.7) {
			float[] ourProj = getMinMax(carCollis2.speedY, carCollis2.speedX,
					carCollis2.speed, carCollis2.WIDTH, carCollis2.HEIGHT);
			float[] oppProj = getMinMax(carCollis.speedY, carCollis.speedX
					* carCollis.dir, carCollis.speed, carCollis.WIDTH,
					carCollis.HEIGHT);
			ourProj[0] += carCollis2.x;
			ourProj[1] += carCollis2.x;
			ourProj[2] += carCollis2.y;
			ourProj[3] += carCollis2.y;
			oppProj[0] += carCollis.x;
			oppProj[1] += carCollis.x;
			oppProj[2] += carCollis.y;
			oppProj[3] += carCollis.y;

			if ((ourProj[0] > oppProj[1]) || (oppProj[0] > ourProj[1])
					|| (ourProj[2] > oppProj[3]) || (oppProj[2] > ourProj[3])) {
				return false;
			}
			// A car marked -1, meaning it was hit by the player, passes a mark on: the other car
			// takes its index. When neither is marked -1, the two cars take each other's index.
			if (carCollis.hitBy == -1) {
				carCollis2.hitBy = carCollis.posInArray;
			} else if (carCollis2.hitBy == -1) {
				carCollis.hitBy = carCollis2.posInArray;
			} else {
				carCollis.hitBy = carCollis2.posInArray;
				carCollis2.hitBy = carCollis.posInArray;
			}
			// The flag is read before the caller stores this call's result, so the response fires
			// on the first frame of contact only.
			if (!carCollis.collis[carCollis2.posInArray]) {
				if (carCollis.dir < 0) {
					if (DevKit.abs(carCollis2.speedY / carCollis2.speed
							- carCollis.speedY / carCollis.speed) < .5) // Esli
																		// check
																		// progressa
																		// true
					{
						// Thresholds here are narrower than for the player: under a quarter of the
						// summed widths carCollis2 is destroyed, and over 2/5 both cars are pushed
						// apart.
						if (DevKit.abs(y) < (carCollis2.WIDTH + carCollis.WIDTH) / 4) // Ecli
																						// shtorka
						{
							carCollis2.setEffect();
							All3D.newEff(carCollis2.posInArray, All3D.EFF_MODE_BLOW);
						} else if (DevKit.abs(y) > (carCollis2.WIDTH + carCollis.WIDTH)
								* 2 / 5) {
							float sign = y > 0 ? -0.1f : 0.1f;

							carCollis2.speedY = sign * carCollis2.speed
									* carCollis.WEIGHT / carCollis2.WEIGHT;
							carCollis.speedY = -sign * carCollis.speed
									* carCollis2.WEIGHT / carCollis.WEIGHT;
						} else { // Lych v lych???
							float sign = y > 0 ? 1f : -1f;
							carCollis2.rotForce = sign
									* (carCollis2.engForce + carCollis.engForce)
									* carCollis.WEIGHT / carCollis2.WEIGHT;
							carCollis2.speedY = -sign
									* (carCollis2.speedY + carCollis.speedY)
									* carCollis.WEIGHT / carCollis2.WEIGHT;

							carCollis.rotForce = -sign
									* (carCollis2.engForce + carCollis.engForce)
									* carCollis2.WEIGHT / carCollis.WEIGHT;
							// After the spin, carCollis gets exactly the opposite sideways speed
							// of carCollis2.
							carCollis.speedY = -carCollis2.speedY;
						}
					}

				} else if (!(DevKit.abs(x) > (carCollis2.HEIGHT + carCollis.HEIGHT) * 3 / 8)
						&& !(Math.abs(carCollis2.speedY - carCollis.speedY) < 1)) {

					{
						float yForce = carCollis2.engForceY
								- carCollis.engForceY;
						carCollis.engForceY += yForce * carCollis2.WEIGHT
								/ carCollis.WEIGHT;
						carCollis2.engForceY -= yForce * carCollis.WEIGHT
								/ carCollis2.WEIGHT;
						float ySpeed = carCollis2.speedY - carCollis.speedY;
						carCollis.speedY += ySpeed * carCollis2.WEIGHT
								/ carCollis.WEIGHT;
						carCollis2.speedY -= ySpeed * carCollis.WEIGHT
								/ carCollis2.WEIGHT;
					}
				} else {
					// Rear contact: carCollis takes on carCollis2's sideways speed with a sign set
					// by which car is ahead, plus a push scaled by offset and speed gap.
					// carCollis2's speedX is again held at 0.1 or more.
					int sign = x > 0 ? 1 : -1;
					carCollis.speedY += sign * carCollis2.speedY
							* carCollis2.WEIGHT / carCollis.WEIGHT;
					carCollis.speedY += y
							/ (carCollis2.WIDTH + carCollis.WIDTH)
							* 2
							* (carCollis2.speed - carCollis.speed)
							* carCollis2.WEIGHT / carCollis.WEIGHT;
					carCollis2.engForceY = 0;
					float spWas = carCollis2.speedX;
					carCollis2.speedX -= (carCollis2.speedX - carCollis.speedX)
							* carCollis.WEIGHT / carCollis2.WEIGHT;
					if (carCollis2.speedX <= 0) {
						carCollis2.speedX = .1f;
					}
					carCollis.speedX += (spWas - carCollis.speedX)
							* carCollis2.WEIGHT / carCollis.WEIGHT;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Used only for two cars with dir -1. carCollis's box is placed relative to carCollis2's
	 * centre, which stays at the origin.
	 */
	private static boolean checkCollision2(OpponentCar carCollis,
			OpponentCar carCollis2) {
		float x = carCollis.y - carCollis2.y;
		float y = carCollis.x - carCollis2.x;
		if (y * y + x * x < 1.7 * 1.7) {
			float[] ourProj = getMinMax(carCollis2.speedY, carCollis2.speedX,
					carCollis2.speed, carCollis2.WIDTH, carCollis2.HEIGHT);
			float[] oppProj = getMinMax(carCollis.speedY, carCollis.speedX
					* carCollis.dir, carCollis.speed, carCollis.WIDTH,
					carCollis.HEIGHT);
			oppProj[0] += y;
			oppProj[1] += y;
			// The along-road bounds are mirrored and shifted by x, so the box spans from x minus
			// the old maximum to x minus the old minimum.
			float temp = oppProj[2];
			oppProj[2] = x - oppProj[3];
			oppProj[3] = x - temp;

			if ((ourProj[0] > oppProj[1]) || (oppProj[0] > ourProj[1])
					|| (ourProj[2] > oppProj[3]) || (oppProj[2] > ourProj[3])) {
				return false;
			}
			if (carCollis.hitBy == -1) {
				carCollis2.hitBy = carCollis.posInArray;
			} else if (carCollis2.hitBy == -1) {
				carCollis.hitBy = carCollis2.posInArray;
			} else {
				carCollis.hitBy = carCollis2.posInArray;
				carCollis2.hitBy = carCollis.posInArray;
			}
			if (!carCollis.collis[carCollis2.posInArray]) {

				// This pair has no oncoming branch, only a side swipe when the speedY gap is 1 or
				// more, or a rear push.
				if (!(DevKit.abs(x) > (carCollis2.HEIGHT + carCollis.HEIGHT) * 3 / 8)
						&& !(Math.abs(carCollis2.speedY - carCollis.speedY) < 1)) {
					{
						float yForce = carCollis2.engForceY
								- carCollis.engForceY;
						carCollis.engForceY += yForce * carCollis2.WEIGHT
								/ carCollis.WEIGHT;
						carCollis2.engForceY -= yForce * carCollis.WEIGHT
								/ carCollis2.WEIGHT;
						float ySpeed = carCollis2.speedY - carCollis.speedY;
						carCollis.speedY += ySpeed * carCollis2.WEIGHT
								/ carCollis.WEIGHT;
						carCollis2.speedY -= ySpeed * carCollis.WEIGHT
								/ carCollis2.WEIGHT;
					}
				} else {
					int sign = x > 0 ? 1 : -1;
					carCollis.speedY += sign * carCollis2.speedY
							* carCollis2.WEIGHT / carCollis.WEIGHT;
					carCollis.speedY += y
							/ (carCollis2.WIDTH + carCollis.WIDTH)
							* 2
							* (carCollis2.speed - carCollis.speed)
							* carCollis2.WEIGHT / carCollis.WEIGHT;
					carCollis2.engForceY = 0;
					float spWas = carCollis2.speedX;
					carCollis2.speedX -= (carCollis2.speedX - carCollis.speedX)
							* carCollis.WEIGHT / carCollis2.WEIGHT;
					if (carCollis2.speedX <= 0) {
						carCollis2.speedX = .1f;
					}
					carCollis.speedX += (spWas - carCollis.speedX)
							* carCollis2.WEIGHT / carCollis.WEIGHT;
				}
			}
			return true;
		} else
			return false;
	}

}
