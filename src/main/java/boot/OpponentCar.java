/*
 * Simulates one AI-driven opponent car on a scrolling road. Each update turns engine force, air
 * drag and ground or wall friction into a longitudinal speedX and a lateral speedY, moves the M3G
 * group and turns it to face its velocity. The car shifts gear whenever it reaches the current
 * gear's terminal speed. Every tenth update it runs respawn and lane-change checks. A hard wall
 * hit starts a spin-and-lift crash that ends with the car dead. A dead car drifts with the world
 * until it leaves the visible range, then respawns with a random direction, gear and texture.
 */
package boot;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Transform;

public class OpponentCar {
	/**
	 * Shared scratch 4x4 row-major matrix for all cars; only entries 0, 2, 8 and 10 are rewritten
	 * to form a rotation about Y, so it must be applied right after filling.
	 */
	public static float matrix[]={0,0,0,0,
								 0,1,0,0,
								 0,0,0,0,
								 0,0,0,1};
	//posible position for ai opponent cars
	public static float carShift[]={0.6f, 2, 0.6f, 2, 0.8f, 1.9f};
	/**
	 * One row per model (model-1), engine force per gear, with gear 0 giving no force.
	 */
	public static int allCarEng[][]={{0,160,300,400,480,540},
									 {0,160,300,400,480,540},
									 {0,160,300,400,480,540},
									 {0,160,300,400,480,540}};
	/**
	 * Weight per model; it also scales ground friction, so weight 100 gives C_GND 12.8 and weight
	 * 200 gives 25.6.
	 */
	public static int allCarWeight[]={100,140,150,200};
	/**
	 * Flags set by checkPointers: 0-3 for cars behind the player (y>1) and 4+lane for cars far
	 * ahead (y<-22); they are only ever set here.
	 */
	public static boolean pointers[]=new boolean[8];
	private Transform tr=new Transform();
	public boolean effectLob=false;
	public int effectHeight=0;
	public byte posInArray;
	public byte model;
	public float pos=-3;
	public int dir=-1;
	public Group car;
	public float speed=0;
	public float speedX=0;
	public float speedY=0;
	public float rotForce=0;
	public static float C_AIR=0.4257f;
	public float C_GND;
	public static float C_WALL=112.8f;
	public float engForce=0;
	public float engForceX=0f;
	public float engForceY=0;
	public int engMAX[]={0,150,350,500,800};		
	public float speedMAX[]=new float[6];
	public int curPer=1;//level of transmision
	public float WEIGHT;
	public float HEIGHT;
	public float WIDTH;
	public float x,y,z;
	public boolean dead=false;
	public int toRotate=-1;
	public boolean bEffect=false;
	private int iEffectCounter=0;
	public int hitBy=-2;
	public int checkCounter=0;
	boolean collis[]=new boolean[CarManager.carCnt];

	/**
	 * Model is 1-based. The car starts at y=100, outside the respawn window, so a real spawn
	 * happens within the first ten updates.
	 */
	public OpponentCar(byte model, byte pos){
		WEIGHT=allCarWeight[model-1];
		C_GND=12.8f*WEIGHT/100f;
		engMAX=allCarEng[model-1];
		setSpeedMax();
		car=All3D.makeCar(model, -1);
		WIDTH=OurCar.WH[model*2-2];
		HEIGHT=OurCar.WH[model*2-1];
		All3D.world.addChild(car);
		car.getTransform(tr);
		x=10;
		y=100;
		car.setTranslation(10, 0, 100);
		this.model=model;
		posInArray=pos;
	}//eof constructor

	/**
	 * Takes the positive root of C_AIR*v^2 + C_GND*v - engMAX[k] = 0, the speed at which drag plus
	 * friction equals engine force. Model 1, gear 1: (-12.8+sqrt(163.84+272.45))/0.8514 ≈ 9.5.
	 * engMAX and C_GND must be set before calling.
	 */
	public final void setSpeedMax(){
		speedMAX[0]=0;
		for(int k=1;k<engMAX.length;k++){
			float a=C_AIR;
			float b=C_GND;
			float c=-engMAX[k];			
			speedMAX[k]=(float)((-b+Math.sqrt(b*b-4f*a*c))/(2.0d*a));
		}
	}

	public final void update(float ourX){//ourX==shift of the world along the road
		checkCounter++;
		checkCounter%=10;
		if(dead){
			y+=ourX;
			car.translate(0, 0, ourX);
			checkRespawn();
		}else{
			// toRotate 2 pushes toward positive x and any other lane value toward negative x; the
			// push stops once x passes that side's carShift bound.
			if(toRotate!=-1){
				engForceY=(toRotate==2?engMAX[curPer-1]:-engMAX[curPer-1]);
				if(toRotate==2){
					if(x>carShift[CarCanvas.curSet*2+1]){
						speedY=0;
						engForceY=0;
						toRotate=-1;
					}
				}else{
					if(x<carShift[CarCanvas.curSet*2]){
						speedY=0;
						engForceY=0;
						toRotate=-1;
					}
				}
			}
			// With no lane change or crash under way, leftover sideways drift is damped by an
			// opposing force plus a 1% speed cut per update.
			if(DevKit.isZero(speedY)==false && toRotate==-1 && bEffect==false){
				engForceY+=(speedY>0?-engMAX[curPer]/10:engMAX[curPer]/10);
				speedY-=speedY/100f;
				if(DevKit.isZero(speedY)){
					speedY=0;
					engForceY=0;
				}
			}
			if(bEffect)engForceY=0;
			engForceX+=5;
			// Shifts up when speed is within 0.1 of this gear's terminal speed, snapping speed to
			// it; the last gear is never exceeded.
			if(DevKit.abs(speed-speedMAX[curPer])<0.1f && curPer<engMAX.length-1)speed=speedMAX[curPer++];
			engForce=(float)Math.sqrt(engForceX*engForceX+engForceY*engForceY);
			if(engForceX>engMAX[curPer])engForceX=engMAX[curPer];
			if(speed>speedMAX[curPer]-0.05 && curPer<speedMAX.length-1)engForceX=0;
			float C_GND_CURRENT=checkBorder();
			// Air drag scales with each component times the total speed; friction comes from
			// checkBorder, which is wall friction while the car is pinned to a border.
			float accelX=(engForceX-C_AIR*speedX*speed-C_GND_CURRENT*speedX)/WEIGHT;
			float accelY=(engForceY-C_AIR*speedY*speed-C_GND_CURRENT*speedY)/WEIGHT;
			if(DevKit.isZero(rotForce)==false && DevKit.isZero(speed)==false)
				car.postRotate(rotForce, 0, 1, 0);
			float dt=OurCar.dt;
			// dt is divided by 1000 when integrating both speed and position.
			speedX+=dt*accelX/1000f;
			speedY+=dt*accelY/1000f;
			speed=(float)Math.sqrt(speedX*speedX+speedY*speedY);
			float _dx=dt*speedX/1000f;
			float _dy=dt*speedY/1000f;
			// speedX runs along the road (z, its sign set by dir) and speedY runs across it (x);
			// ourX adds the world scroll.
			car.translate(_dy,0,ourX-_dx*dir);
			x+=_dy;
			y+=ourX-_dx*dir;
			if(DevKit.isZero(speed)==false){
				float _sin=(speedY/speed);
				// Multiplying by dir flips the heading for cars driving the other way.
				float _cos=(speedX/speed)*dir;
				matrix[0]=_cos;
				matrix[2]=-_sin;
				matrix[8]=_sin;
				matrix[10]=_cos;
				tr.setIdentity();
				tr.set(matrix);
				car.setTransform(tr);
			}//if !DevKit.isZero(speed)
			checkPointers();
			// checkCounter cycles from 0 to 9, so AI and respawn checks run every tenth update.
			if(checkCounter==0){
				checkRespawn();
				checkAI();
			}
			checkEffect();
		}//not dead
	}//eof update
	
	public final void resetCar(){	//reset orientation, position and visible car elements
		car.setOrientation(0, 0, 0, 0);
		y=100;
		car.setTranslation(0, 0, y);
		All3D.setCarElement(car, All3D.CAR, true);
		All3D.setCarElement(car, All3D.DEAD, false);
		All3D.setCarElement(car, All3D.SHADOW, true);
		if(CarCanvas.isNight){
			All3D.setCarElement(car, All3D.GABARID, true);
			All3D.setCarElement(car, All3D.LIGHT, true);
		}
	}//eof resetCar
	
	/**
	 * Only runs while there is no sideways motion, and only dir==1 cars compare themselves with
	 * other dir==1 cars. Example in the same lane: speedX 10, oppSp 6, gap 5 gives 8>5, so the car
	 * wants to change lane and may, since 4<5. With a gap of 3 it brakes speedX by max(4,6)/2=3.
	 * Any blocker in an adjacent lane also forces braking.
	 */
	private final void checkAI(){
		if(dead)return;
		boolean needRot=false;
		boolean canRot=true;
		float speedDec=0f;
		int ourLine=DevKit.getCarLine(x);
		if(DevKit.isZero(speedY)){
			for(int i=0;i<CarManager.carCnt;i++){
				if(i!=posInArray)//it's not me ?
				if(dir==1 && CarManager.cars[i].dir==1){//if our opposite cars and go in our direction
					float oppSp=CarManager.cars[i].speedX;
					float oppY=CarManager.cars[i].y;
					int lineOpp=DevKit.getCarLine(CarManager.cars[i].x);
					if(lineOpp==ourLine){
						if(CarManager.cars[i].y<y && oppSp<speedX && (speedX-oppSp)*2>(y-oppY)){
							needRot|=true;
							if((speedX-oppSp)>(y-oppY))
								canRot&=false;
							speedDec=Math.max((speedX-oppSp), oppSp);
						}
					}else if(DevKit.abs(lineOpp-ourLine)==1){
						if(DevKit.abs(oppY-y)<3){//if cars very close and want obstacle other car but his position is dangerous for us (but absolutly similar also) --> don't move
							canRot&=false;
						}else if((oppY>y && ((oppY-oppSp*2)>(y+2))) || (oppY<y && ((oppY-oppSp*2)<(y-2)))){//other car not obstacle for us
							canRot&=true;
						}else{//other car obstacle for us
							canRot&=false;
						}
					}//if differents lines
				}//if oppDir
			}
		}//if speedY
		if(needRot==true)
			if(canRot==false){
				speedX-=speedDec/2f;
				engForceX-=engForceX/30f;
			}else
				toRotate=ourLine;
	}//eof checkAI
	
	/**
	 * Half road width is 3 minus car width. Above gear-2 terminal speed a hit starts a crash once.
	 * hitBy -1 (player) scores 20; a car hit by a player-hit car scores 40. Slower hits clamp x
	 * and return C_WALL.
	 */
	private final strictfp float checkBorder(){
		float border=3.0f-WIDTH;
		if(Math.abs(x)>border)
			if(speed>speedMAX[2]){//if strong collis
				if(bEffect==false){
					setEffect();
					All3D.newEff(posInArray, All3D.EFF_MODE_BLOW);
					speedY=-speedY;
					engForceY=-engForceY;
					if(hitBy==-1){
						OurCar.score+=20;
						OurCar.createMessage(Txt.T_MESS_KILL);
					}else if(hitBy>-1 && CarManager.cars[hitBy].hitBy==-1){
						OurCar.score+=40;
						OurCar.createMessage(Txt.T_MESS_TRIPLE_KILL);
					}
				}//go to infinity
			}else{//naturalbump
				if(x>border){
					x=border;
					car.setTranslation(x, 0, y);
					return C_WALL;
				}else if(x<-border){
					x=-border;
					car.setTranslation(x, 0, y);
					return C_WALL;
				}
			}
		return C_GND;
	}//eof checkBorder

	public final void setEffect(){
		bEffect=true;
		All3D.setCarElement(car, All3D.LIGHT, false);
		((Mesh)car.getChild(All3D.CAR)).getAppearance(0).setTexture(0, All3D.carTex[0]);
	}//eof setEffect

	/**
	 * The counter rises by 10 per update, lifting the car while below 180 and lowering it after.
	 * At 370 the car becomes a dead wreck, re-posed flat along its last heading.
	 */
	private final void checkEffect(){
		if(bEffect){
			car.postRotate(-10, 1, 0, DevKit.rnd(10)*(x>0?1:-1));
			iEffectCounter+=10;
			z+=(iEffectCounter<180?0.1f:-0.1f);
			car.translate(0, iEffectCounter<180?0.1f:-0.1f, 0);
			if(iEffectCounter>360){
				bEffect=false;				
				dead=true;
				All3D.setCarElement(car, All3D.CAR, false);
				All3D.setCarElement(car, All3D.GABARID, false);
				All3D.setCarElement(car, All3D.DEAD, true);
				car.setOrientation(0, 0, 0, 0);
				car.setTranslation(x, 0, y);
				if(DevKit.isZero(speed)==false){
					float _sin=(speedY/speed);
					float _cos=(speedX/speed)*dir;
					matrix[0]=_cos;
					matrix[2]=-_sin;
					matrix[8]=_sin;
					matrix[10]=_cos;
					tr.setIdentity();
					tr.set(matrix);
					car.setTransform(tr);
				}//if !DevKit.isZero(speed)
			}//if iEffectCouner>360
		}else if(iEffectCounter>0)
			iEffectCounter=0;
	}//eof checkEffect
	
	private final void checkPointers(){
		if(CarCanvas.difficulty<2){
			if(y<-22){
				int posMass=4+DevKit.getCarLine(x);
				pointers[posMass]|=true;
			}else if(y>1){
				int posMass=DevKit.getCarLine(x);
				pointers[posMass]|=true;
			}
		}//if difficulty
	}//eof checkPointers

	/**
	 * Respawns once y leaves [-50, 8]. A new direction and a gear of 0 or 1 are chosen, raised by
	 * one for same-direction cars below the player's gear. If another car sits within 2 units in
	 * the same lane, y=100*dir keeps it out of range so a later check retries.
	 */
	private final void checkRespawn(){
		if(y>8||y<-50){
			int carX;
			int carPer;
			All3D.resetEff(posInArray);
			resetCar();
			dir=DevKit.rnd(2)>0?1:-1;
			carPer=DevKit.rnd(2);
			if(dir==1 && carPer<OurCar.curPer && carPer!=5)carPer++;
			curPer=carPer;
			speedX=speedMAX[carPer];
			speedY=0;
			engForceX=engMAX[carPer];
			engForceY=0;
			rotForce=0;
			toRotate=-1;
			pos=50*dir;
			if(dir==1)pos=-30f;
			carX=DevKit.rnd(1);
			x=dir*carShift[carX+CarCanvas.curSet*2];
			y=pos;
			int ourLine=DevKit.getCarLine(x);
			boolean resp=true;
			for(int i=0;i<CarManager.cars.length;i++){
				if(i!=posInArray)
				if(DevKit.getCarLine(CarManager.cars[i].x)==ourLine)
				if(Math.abs(CarManager.cars[i].y-y)<2)
					resp=false;
			}
			if(resp==false){
				y=100*dir;
			}else{
				bEffect=false;
				iEffectCounter=0;
				effectHeight=0;
				z=0;
				car.setOrientation(0, 0, 0, 0);
				car.setTranslation(x, z, y);
				dead=false;
				hitBy=-2;
				int ID=(model-1)*2;
				// Picks a random texture from this model's range texOfCar[ID] up to
				// texOfCar[ID+1].
				int texId=DevKit.rnd(All3D.texOfCar[ID+1]-All3D.texOfCar[ID])+All3D.texOfCar[ID];
				((Mesh)car.getChild(All3D.CAR)).getAppearance(0).
					setTexture(0, All3D.carTex[texId]);
			}
		}
	}//eof checkRespawn

}//eof class
