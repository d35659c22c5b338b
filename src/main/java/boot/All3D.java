/*
 * Builds and runs a single shared M3G scene for a driving game, kept in static fields: the world,
 * camera, light, appearances, textures, road pieces, car groups and particle sprites.
 * loadAppearancesTextures must run before makeCar, because makeCar uses carApp and carTex and also
 * creates the spark meshes. makeWorld then needs both ourCar and those sparks. makeRoad fills the
 * road meshes and groups, and loadEffects creates the sprites that newEff and updateEff animate
 * every frame before draw3D renders the world. clearWorld empties the world between screens, and
 * loadCarSelect builds a separate preview scene.
 */
package boot;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

public class All3D {
	/**
	 * Child indices inside a group built by makeCar, in the order it adds them; they are meant for
	 * setCarElement.
	 */
	public static final int CAR = 0, SHADOW = 1, GABARID = 2, DEAD = 3, LIGHT = 4;
	/**
	 * makeWorld picks the light colour from LIGHT_N when CarCanvas.isNight is set, else from
	 * LIGHT_D, with DevKit.rnd(2) as the index.
	 */
	public static int LIGHT_N[] = {0x6080, 0x4000AA, 0x803B00};
	public static int LIGHT_D[] = {0xBB9970, 0xFFFEDD, 0xE0EDFF};
	
	public static int curLight=0;
	public static Camera camera;
	public static World world = new World();
	public static Graphics3D g3d;
	public static Light light;
	
	/**
	 * makeRoad fills slots 0–1 from nodes 21–22 and slots 2–6 from nodes 11–15; each objRight
	 * entry is a mirrored copy of the objLeft entry with the same index.
	 */
	public static Mesh objLeft[] = new Mesh[7];
	public static Mesh objRight[] = new Mesh[7];
	public static Mesh objRoad[] = new Mesh[4];
	public static Mesh objOneSide[] = new Mesh[2];
	public static Mesh block;
	public static Group road[] = new Group[3];
	/**
	 * The first four come from node 51 at z 1 and the last four from node 52 at z -10; they are
	 * built only when difficulty is below 2 and start hidden.
	 */
	public static Mesh[] objPointers = new Mesh[8];
	
	/**
	 * Slots 1–9 are taken from meshes 1–9 of /om1.m3g. Slot 3 holds the per-set road texture, slot
	 * 4 the alpha texture, and slots 5 and 6 share one texture, with slot 6 alpha-tested.
	 */
	public static Appearance app[] = new Appearance[10];
	/**
	 * makeCar increments texOfCarUsed before using it, so cars take slots from 1 up; slot 0 serves
	 * as the template for carDead.
	 */
	public static Appearance carApp[] = new Appearance[CarManager.carCnt+2];
	public static Appearance carDead;
	public static Texture2D carTex[] = new Texture2D[14];
	
	// texture index ranges (from, to) per car type
	public static int texOfCar[] = {1,5, 10,13, 8,9, 6,7};
	
	
	// Eff
	public static Image2D effImg;
	public static Appearance effApp;
	public static Group effGr = new Group();
	public static final int effMax = 3, effCnt = 10;
	/**
	 * Row 0 is the blow slot, row 1 the fog slot and row 2 a second blow slot, each with effCnt
	 * sprites.
	 */
	public static Sprite3D effect[][] = new Sprite3D[effMax][effCnt];
	public static float effectX[][] = new float[effMax][effCnt];
	public static float effectY[][] = new float[effMax][effCnt];
	public static float effectZ[][] = new float[effMax][effCnt];
	public static int effLive[] = {10, 10};
	public static int effCounter[][] = new int[effMax][];
	/**
	 * -2 marks a free slot, -1 ties it to our car, and any other value indexes CarManager.cars.
	 */
	public static int curCar[] = new int[effMax];
	public static long effTime[] = new long[effMax];
	public static int effStep[] = new int[effMax];
	public static float effShift[] = new float[effMax];
	
	public static final int sparkCnt = 10;
	public static Mesh sparkMesh[] = new Mesh[sparkCnt];
	/**
	 * Expiry time in OurCar.time units; once updateEff sees it passed, it hides the sparks.
	 */
	private static long sparkTime = -1;
	public static boolean isSpark = false;
	public static float sparkX[] = new float[sparkCnt];
	public static float sparkY[] = new float[sparkCnt];
	public static float sparkZ[] = new float[sparkCnt];
	public static float sparkAlfa[] = new float[sparkCnt];
	
	
	public static final int EFF_MODE_BLOW = 0, EFF_MODE_FOG = 1;
	
	public static int texOfCarUsed = 0;
	
	public static Group ourCar;
	public static Transform ourCarTr = new Transform();
	
	/**
	 * The arrays and groups are replaced on every call, and System.gc between steps frees the
	 * previous set before /rm(set+1).m3g is loaded.
	 */
	public static final void makeRoad(int set){
		objLeft = new Mesh [7];
		objRight = new Mesh[7];
		objRoad = new Mesh[4];
		objOneSide = new Mesh[2];
		System.gc();
		road = new Group[3];
		road[0] = new Group();
		road[1] = new Group();
		road[2] = new Group();
		System.gc();
		try{
			World w;
			Mesh m;
			w = DevKit.loadWorld("/rm"+(set+1)+".m3g");  
			
			m = (Mesh)w.find(2);
			w.removeChild(m);
			m.setAppearance(0, app[3]);
			
			objRoad[0] = m;
			
			m = (Mesh)w.find(1);
			w.removeChild(m);
			m.setAppearance(0, app[3]);
			objRoad[1] = m;
			// The three straight pieces are copies of node 1, so all of them share app[3].
			objRoad[2] = (Mesh)m.duplicate();
			objRoad[3] = (Mesh)m.duplicate();
			System.gc();
				
			// Nodes 11–15 go to slots 2–6. A left piece shifted to x+3 is mirrored by scale -1 and
			// then moved by -6, so its right copy ends up at x−3.
			for(int i=11;i<16;i++){
				m = (Mesh)w.find(i); 
				m.translate(3, 0, 0);
				w.removeChild(m);
				m.setAppearance(0, app[3]);
				try{
					// A mesh with a single submesh makes setAppearance(1, …) throw; the catch lets
					// that piece keep only app[3].
					m.setAppearance(1, app[4]);
				}catch(Exception e){
					e.printStackTrace();
				}
				
				objLeft[i-9] = m;
				m = (Mesh)m.duplicate();
				m.setScale(-1,1,1);
				m.translate(-6, 0,0);
				objRight[i-9] = m;
				
			}
			System.gc();
			
			// This has its own try block, so if nodes 21–22 are absent, slots 0–1 stay null while
			// the rest of the road still loads.
			try{		
				for(int i=21;i<23;i++){
					m = (Mesh)w.find(i);
					m.translate(3, 0, 0);
					w.removeChild(m);
					m.setAppearance(0, app[3]);
					try{
						m.setAppearance(1, app[4]);
					}catch(Exception e){
						e.printStackTrace();
					}
					
					objLeft[i-21] = m;
					m = (Mesh)m.duplicate();
					m.setScale(-1,1,1);
					m.translate(-6, 0,0);
					objRight[i-21] = m;
					
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			System.gc();
			m = (Mesh)w.find(5);
			w.removeChild(m);
			m.setAppearance(0, app[4]);
			
			objOneSide[0] = m;
			
			// This tests CarCanvas.curSet, not the set argument; block is only replaced for set 2.
			if(CarCanvas.curSet == 2){
				m = (Mesh)w.find(7);
				w.removeChild(m);
				m.setAppearance(0, app[3]);
				
				block = m;
			}
			m = (Mesh)w.find(6);
			w.removeChild(m);
			if(set == 0){
				m.setAppearance(0, app[4]);
			}else{
				m.setAppearance(0, app[3]);
			}
			
			objOneSide[1] = m;
			
			if(CarCanvas.difficulty < 2){
				w = DevKit.loadWorld("/vm1.m3g");
				m = (Mesh)w.find(51);
				
				for(int i=0;i<objPointers.length/2;i++){
					m = (Mesh)m.duplicate();
					// i=0..3 gives x = -carShift[s*2+1], -carShift[s*2], +carShift[s*2],
					// +carShift[s*2+1], where s is curSet, so the markers sit over both lanes on
					// both sides.
					m.setTranslation((i<2 ? -1 : 1)*OpponentCar.carShift[CarCanvas.curSet*2+(i<2 ? ((i+1)%2) : (i%2))], 0.3f, 1);
					objPointers[i]=m;
				}
				m = (Mesh)w.find(52);
				for(int i=0;i<objPointers.length/2;i++){
					m = (Mesh)m.duplicate();
					m.setTranslation((i<2 ? -1 : 1)*OpponentCar.carShift[CarCanvas.curSet*2+(i<2 ? ((i+1)%2) : (i%2))], 0.3f, -10);
					objPointers[i+4]=m;
				}
				for(int i=0;i<objPointers.length;i++){
					
					objPointers[i].setRenderingEnable(false);
					// Removing before adding keeps each node attached to world once, whether or
					// not an earlier call already added it.
					world.removeChild(objPointers[i]);
					world.addChild(objPointers[i]);
				}
			}
			
			System.gc();
			world.removeChild(road[0]);
			world.removeChild(road[1]);
			world.removeChild(road[2]);
			world.addChild(road[0]);
			world.addChild(road[1]);
			world.addChild(road[2]);
			// The fresh groups are attached to world before Road.createRoad runs.
			Road.createRoad();

		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static final void makeOurCar(int tex){
		// Resetting to 0 makes our car take carApp[1]. CarCanvas.lastLoaded is set to -1 after
		// OurCar.resetCar.
		texOfCarUsed = 0;
		ourCar = makeCar(1,tex);
		ourCar.translate(OpponentCar.carShift[CarCanvas.curSet*2+1], 0, 0);
		world.removeChild(ourCar);
		world.addChild(ourCar);
		// Saves the car's starting transform into ourCarTr after the lane shift.
		ourCar.getTransform(ourCarTr);
		OurCar.resetCar();
		CarCanvas.lastLoaded = -1;
	}
	
	public static final void makeOpponentCar(){
		CarManager.createCars();
	}
	
	/**
	 * makeOurCar must have run first: ourCar is added here, and the spark meshes it created are
	 * moved under it.
	 */
	public static final void makeWorld(){
		try{
			
			World w;
			w = DevKit.loadWorld("/om1.m3g");
			// init cameras;
			camera = (Camera)w.find(10);
			w.removeChild(camera);
			world.addChild(camera);
			// The camera from /om1.m3g is tilted 4° about x and given a 50° field of view with a
			// 0.75 aspect.
			camera.postRotate(4,1,0,0);
			camera.translate(0,-0.5f,-0.5f);
			camera.setPerspective(50.0f, 0.75F, 0.1f, 50.0f);
			
			world.setActiveCamera(camera);
			
			light = new Light();
			light.setMode(Light.OMNI);
			light.setIntensity(8);
			light.setColor(0xffffff);
			
			curLight = LIGHT_D[DevKit.rnd(2)];
			if(CarCanvas.isNight){
				curLight = LIGHT_N[DevKit.rnd(2)];
				light.setIntensity(8);
			}
			
			light.setColor(curLight);
			
			Background bg = new Background();
			bg.setColor(0);
			bg.setColorClearEnable(true);
			
			world.setBackground(bg);
			
			world.addChild(light);
			// The three road groups are spaced 18 units apart along z, at 3, -15 and -33.
			road[0].setTranslation(0,0, 3);
			road[1].setTranslation(0, 0, -15);
			road[2].setTranslation(0,0, -33);
			world.addChild(ourCar);
			for(int i=0;i<sparkCnt;i++){
				// A node can have only one parent, so each spark is detached from its previous
				// group before it joins ourCar and moves with it.
				if(sparkMesh[i].getParent() != null)
					((Group)sparkMesh[i].getParent()).removeChild(sparkMesh[i]);
				ourCar.addChild(sparkMesh[i]);
			}
			
			System.gc();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	
	
	public static final void clearWorld(){
		// Starting at 1 makes the next makeCar call use carApp[2]; makeOurCar resets the counter
		// to 0.
		texOfCarUsed = 1;
		while(world.getChildCount()>0){
			world.removeChild(world.getChild(0));
		}
		g3d = Graphics3D.getInstance();
		System.gc();
	}
	
	public static final void draw3D(Graphics g){
		boolean bound = false;
		try{
			// The bound flag makes releaseTarget run only if bindTarget succeeded; an exception
			// from render still propagates after the release.
			g3d.bindTarget(g);
			bound = true;
			g3d.render(world);
		}finally{
			if(bound)
				g3d.releaseTarget();
		}
	}
	
	
	public static final void loadAppearancesTextures(int set){
		
		// Appearances are read from the file only once; app[1] being null is the marker.
		if(app[1] == null){
			World w;
			w = DevKit.loadWorld("/om1.m3g");
			
			for(int i=1;i<app.length;i++){
				app[i] = ((Mesh)w.find(i)).getAppearance(0);
			}
		
			// Layers set the draw order between the car, road, effect and light appearances.
			app[1].setLayer(2);
			app[2].setLayer(1);
			app[5].setLayer(3);
			app[6].setLayer(3);
			app[7].setLayer(1);		
			
		}
		System.gc();
		try{
			Image im;
			im = Image.createImage("/et"+(set+1)+".png");
			// Only et0 and st0 keep alpha.
			Image2D im2 = new Image2D(Image2D.RGB,im);
			Texture2D tex = new Texture2D(im2);
			app[3].setTexture(0,tex);
			
			im = Image.createImage("/et0.png");
			im2 = new Image2D(Image2D.RGBA,im);
			tex = new Texture2D(im2);
			app[4].setTexture(0,tex);
			
			im = Image.createImage("/et4.png");
			im2 = new Image2D(Image2D.RGB,im);
			tex = new Texture2D(im2);
			app[5].setTexture(0,tex);
			app[6].setTexture(0,tex);
			app[6].getCompositingMode().setAlphaThreshold(0.5f);
			
			im = Image.createImage("/st0.png");
			effImg = new Image2D(Image2D.RGBA, im);
			
			// The car textures vt0–vt13 are loaded once. carTex[0] serves carDead, while the
			// texOfCar ranges start at 1.
			if(carTex[1] == null)
			for(int i=0;i<carTex.length;i++){
				
				im = Image.createImage("/vt"+i+".png");
				im2 = new Image2D(Image2D.RGB,im);
				carTex[i] = new Texture2D(im2);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		System.gc();
		if(carApp[0] == null){
			carApp = new Appearance[CarManager.carCnt+2];
			for(int i=0;i<carApp.length;i++){
				// Each car gets its own copy of app[1], so setting one car's texture leaves the
				// others unchanged.
				carApp[i] = (Appearance)app[1].duplicate();
				
			}
			carDead = (Appearance)carApp[0].duplicate();
			carDead.setTexture(0, carTex[0]);
		}
		
		System.gc();
	}
	
	public static final Group makeCar(int carID,int tex){
		Group g=new Group();
		
		World w;
		Mesh m;
		// /vm1.m3g is reloaded on every call; node 10 is the spark template and fills only empty
		// sparkMesh slots.
		w = DevKit.loadWorld("/vm1.m3g");
		
		m = (Mesh)w.find(10);
		w.removeChild(m);
		
		for(int i=0;i<sparkCnt;i++){
			if(sparkMesh[i] == null){
				sparkMesh[i] = (Mesh)m.duplicate();
				sparkMesh[i].setRenderingEnable(false);
			}
		}
		
		m = (Mesh)w.find(carID);
		w.removeChild(m);
		texOfCarUsed++;
		int ID = (carID-1)*2;
		// With tex -1 the texture is random: carID 1 gives ID 0, range 1..5, so texId =
		// DevKit.rnd(4)+1.
		int texId = (tex != -1 ? tex : 
			(DevKit.rnd(texOfCar[ID+1]-texOfCar[ID])+texOfCar[ID]));
		carApp[texOfCarUsed].setTexture(0, carTex[texId]);
		m.setAppearance(0,carApp[texOfCarUsed]);
		
		g.addChild(m);
		
		// Child 1 is a spark copy scaled to 0.1, hidden until shown through setCarElement.
		m = (Mesh)sparkMesh[0].duplicate();
		m.scale(0.1f, 0.1f, 0.1f);
		m.setRenderingEnable(false);
		g.addChild(m);
		
		m = (Mesh)w.find(carID+20);
		w.removeChild(m);
		m.setAppearance(0,app[5]);
		// Nodes carID+20 and 40 use app[5] and render only at night.
		if(CarCanvas.isNight)
			m.setRenderingEnable(true);
		else
			m.setRenderingEnable(false);
		g.addChild(m);
		
		
		// Dead
		m = (Mesh)w.find(5);
		w.removeChild(m);
		m.setAppearance(0,carDead);
		m.setRenderingEnable(false);
		g.addChild(m);
		
		m = (Mesh)w.find(40);
		w.removeChild(m);
		m.setAppearance(0,app[5]);
		m.setRenderingEnable(CarCanvas.isNight);
		
		g.addChild(m);
		
		return g;
	}
	
	public static final void loadEffects(){
		effCounter = new int[effMax][effCnt];
		for(int j=0;j<effMax;j++)
			for(int i=0;i<effCnt;i++){
				// This needs effImg and app[6], so loadAppearancesTextures must have run first. A
				// crop of 32x32 selects one cell of the sprite sheet.
				effect[j][i] = new Sprite3D(true,effImg,app[6]);
				effect[j][i].setCrop(0, 0, 32, 32);
				effCounter[j][i] = 30;
			}
		// Marks every effect slot as free.
		for(int i=0;i<effMax;i++)
			curCar[i]=-2;
		System.gc();
	}
	
	public static final void newSpark(float w, float h){
		for(int i=0;i<sparkCnt;i++){
			// z is spread over 0..h: rnd(50)=25 with h=2 gives 1.0.
			sparkMesh[i].setTranslation(w, 0.3f, DevKit.rnd(50)*h/50f);
			sparkMesh[i].setRenderingEnable(true);
			float scale = 0.25f+DevKit.rnd(50)/100f;
			sparkMesh[i].setScale(scale,scale,scale);
			sparkAlfa[i] = DevKit.rnd(30)-15;
			float multi=0.05f;
			// Dividing by 0.05 multiplies by 20: rnd(10)=3 gives (3-5)*20 = -40.
			sparkX[i] = (DevKit.rnd(10)-5)/multi;
			sparkY[i] = (DevKit.rnd(10)-5)/multi;
			sparkZ[i] = (DevKit.rnd(10)-5)/multi;
			sparkMesh[i].setOrientation(sparkAlfa[i], 0, 1, 0);
		}
		
		sparkTime = OurCar.time+1000;
		isSpark = true;
	}

	public static final void newSpark(float w, float h,float sin,float cos){
		for(int i=0;i<sparkCnt;i++){
			sparkMesh[i].setTranslation(w, 0.3f, h);
			sparkMesh[i].setRenderingEnable(true);
			float scale = 0.25f+DevKit.rnd(50)/100f;
			sparkMesh[i].setScale(scale,scale,scale);
			sparkAlfa[i] = DevKit.rnd(30)-15;
			float multi=0.05f;
			sparkX[i] = (DevKit.rnd(10)-5)/multi;
			sparkY[i] = (DevKit.rnd(10)-5)/multi;
			sparkZ[i] = (DevKit.rnd(10)-5)/multi;
			sparkMesh[i].setOrientation(sparkAlfa[i], 0, 1, 0);
			
			Transform tr = new Transform();
			// A rotation about y built from the given sin and cos. It fills the general matrix
			// component, so the orientation and scale set above still apply.
			tr.set(new float[]{cos,0,-sin,0, 0,1,0,0, sin,0,cos,0, 0,0,0,1});
			sparkMesh[i].setTransform(tr);
			
		}
		
		// Sparks from this variant last 100 time units, against 1000 in the other one.
		sparkTime = OurCar.time+100;
		isSpark = true;
	}
	
	public static final void newEff(int curCarOpp, int mode){
		// A second blow while slot 0 is busy goes to slot 2 instead.
		if(mode == EFF_MODE_BLOW && curCar[EFF_MODE_BLOW] != -2)
			mode = 2;
		effCounter[mode] = new int[effCnt];
		curCar[mode] = curCarOpp;
		effTime[mode] = OurCar.time;
		effStep[mode] = 0;
		effShift[mode] = 0;
		for(int i=0;i<effCnt;i++){
			effect[mode][i].setAppearance(app[5]);
			if(mode!=EFF_MODE_BLOW && mode!= 2){
				// Fog particles get small random drift directions and random start counters below
				// 30, so their phases differ.
				effectX[mode][i] = (DevKit.rnd(100)-50)*0.001f;
				effectY[mode][i] = (DevKit.rnd(100)-50)*0.001f;
				effectZ[mode][i] = DevKit.rnd(100)*0.003f;
				effCounter[mode][i] = DevKit.rnd(30);
			}
			else{
				// Blow particles fly at an angle of 60 plus DevKit.rnd(60) degrees with length
				// 0.05; for example, 90° gives x 0 and y 0.05.
				float angle = 60+DevKit.rnd(60);
				effectX[mode][i] = 0.05f*(float)Math.cos(Math.toRadians(angle));
				effectY[mode][i] = 0.05f*(float)Math.sin(Math.toRadians(angle));
				effectZ[mode][i] = DevKit.rnd(5)*0.05f;
				effCounter[mode][i] = 0;
			}
			// Sprites stay hidden until updateEff shows them.
			effect[mode][i].setRenderingEnable(false);
			world.removeChild(effect[mode][i]);
			world.addChild(effect[mode][i]);
		}
	}
	
	public static final void updateEff(){
		if(isSpark){
			if(sparkTime < OurCar.time){
				isSpark = false;
				for(int i=0;i<sparkCnt;i++){
					sparkMesh[i].setRenderingEnable(false);
					world.removeChild(world);
				}
			}else{	
				for(int i=0;i<sparkCnt;i++){
					// Sparks that are still alive drift at half the road speed, CarCanvas.dx.
					sparkMesh[i].translate(0, 0, CarCanvas.dx/2);
				}
			}
		}
		for(int j=0;j<effMax;j++){
			if(curCar[j]>=-1){
				float x,y,z;
				if(curCar[j] == -1){
					x = OurCar.x;
					y = OurCar.y;
					z = OurCar.z;	
				}
				else{
					x = CarManager.cars[curCar[j]].x;
					y = CarManager.cars[curCar[j]].y;
					z = CarManager.cars[curCar[j]].z;
				}
				if(j==EFF_MODE_BLOW || j==2){
					
					// A new blow sprite appears every 10 time units. ind cycles through the 10
					// sprites, and the crop x of ind%5*32 picks a column in the first row of the
					// sheet.
					if(OurCar.time - effTime[j] > effStep[j]*10){
						int ind = effStep[j]%10;
						// prev lies 2–4 sprites behind; for example, with ind 3 and rnd(3)=2 it is
						// -1, which wraps to 9. That sprite switches to app[6] and the second
						// sheet row.
						int prev = ind - 2 - DevKit.rnd(3);
						if(prev < 0)
							prev += 10;
						effCounter[j][ind] = ind;
						effect[j][ind].setRenderingEnable(true);
						effect[j][ind].setAppearance(app[5]);
						effect[j][ind].setCrop((effCounter[j][ind])%5*32, 0, 32,32);
						float scale = 0.3f+DevKit.rnd(75)/100f;
						effect[j][ind].setScale(scale, scale, scale);
						// The source's y becomes the scene's z and its z the scene's height.
						effect[j][ind].setTranslation(x+effectX[j][ind], z + 0.1f + effectZ[j][ind], y+effectY[j][ind]);
						for(int i=0;i<effCnt;i++){

							if(i!=ind){
								if(i==prev){
									effect[j][i].setAppearance(app[6]);
									effect[j][i].setCrop(DevKit.rnd(4)*32, 32, 32, 32);
								}else{
									int cY = effect[j][i].getCropY();
									effect[j][i].setCrop(DevKit.rnd(4)*32, cY, 32, 32);
								}
								effect[j][i].translate(0, 0, CarCanvas.dx);
								effCounter[j][i]++;
							}
						}
						effStep[j]++;
					}else{
						for(int i=0;i<effCnt;i++){
							effect[j][i].translate(0, 0,CarCanvas.dx);
						}
					}
				}else{
					for(int i=0;i<effCnt;i++){
						// Past a counter of 20 a fog sprite switches to the second sheet row. Its
						// offset and scale grow with the counter, which wraps to 0 once it exceeds
						// 30.
						if(effCounter[j][i] > 20){
							effect[j][i].setAppearance(app[6]);
							effect[j][i].setCrop((DevKit.rnd(4))*32, 32, 32, 32);
						}else{
							effect[j][i].setAppearance(app[5]);
							effect[j][i].setCrop((DevKit.rnd(4))*32, 0, 32, 32);
						}
					
						effect[j][i].setRenderingEnable(true);
						effect[j][i].setTranslation(x+effectX[j][i]*effCounter[j][i], z + effectZ[j][i]*effCounter[j][i], y+effectY[j][i]*effCounter[j][i]);
						effect[j][i].setScale(0.7f+effCounter[j][i]*0.05f, 0.7f+effCounter[j][i]*0.05f, 0.7f+effCounter[j][i]*0.05f);
						effCounter[j][i]+=DevKit.rnd(3);
						if(effCounter[j][i] > 30)
							effCounter[j][i] = 0;
					}
				}
			}
		}
	}
	
	
	public static final void loadCarSelect(){
		CarCanvas.loaded = false;
		CarCanvas.loadProgress = 0;
		// Five progress steps, one for each progressUp below.
		CarCanvas.loadProgressMax = 5;
		
		
		All3D.clearWorld();
		CarCanvas.progressUp();
		
		All3D.loadAppearancesTextures(0);
		CarCanvas.progressUp();
		
		All3D.makeOurCar(1);
		CarCanvas.progressUp();
		
		
		Background bg = new Background();
		// Colour clearing is off, so the car is drawn over whatever the target already holds.
		bg.setColorClearEnable(false);
		All3D.world.setBackground(bg);
		
		All3D.ourCar.setTranslation(0, 0.5F, 0);
		CarCanvas.progressUp();
		
		camera = new Camera();
		// The preview camera uses the screen aspect, sits 1 up and 2.5 back, and is tilted 20°
		// down.
		camera.setPerspective(60, (float)CarCanvas.W/CarCanvas.H, 0.1f, 40f);
		camera.setTranslation(0, 1, 2.5f);
		camera.setOrientation(20, -1,0,0);
		Light l = new Light();
		l.setColor(0xffffff);
		l.setMode(Light.OMNI);
		l.setIntensity(10);
		
		world.addChild(l);
		world.addChild(camera);
		world.setActiveCamera(camera);
		
		CarCanvas.progressUp();
				
		
		CarCanvas.loaded = true;
	}

	/**
	 * Detaches the sprites of every slot that follows this car and marks those slots free.
	 */
	public static final void resetEff(int car){
		for(int j=0;j<effMax;j++){
			if(curCar[j]==car){
				for(int i=0;i<effCnt;i++){
					world.removeChild(effect[j][i]);
					curCar[j]=-2;
				}
			}
		}
	}
	
	/**
	 * ID is one of the child indices CAR through LIGHT of a group made by makeCar.
	 */
	public static void setCarElement(Group g, int ID, boolean val){
		g.getChild(ID).setRenderingEnable(val);
	}
}
