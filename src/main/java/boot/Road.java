/*
 * Keeps three road segments in a row that scroll along z, and recycles each one as it passes by
 * rebuilding it with new random pieces. update moves every segment by delta. Once a segment's
 * position reaches 21, update rebuilds it and shifts it back 54 units, one full row of three
 * 18-unit segments. Per-segment arrays record the main, left and right pieces, the side object and
 * the block of each segment, so a rebuilt segment can avoid matching its neighbours. createRoad()
 * must run before update, since it fills all three segments.
 */
package boot;

public class Road {
	public static int[] roadIndLeft = new int[3];
	public static int[] roadIndRight = new int[3];
	public static int[] roadIndMain = new int[3];
	public static int[] otherObj = new int[3];
    public static int[] block = new int[3];
	
	/**
	 * Segment z positions, 18 apart.
	 */
	public static float[] roadX = {3, -15, -33};
	
	public static final void update(float delta){
        
		for(int i=0; i<3; i++){
            roadX[i] += delta;
			All3D.road[i].translate(.0f,  .0f, delta);
		}
		for(int i=0; i<3; i++){
			// Example: a segment at 20 with delta 1.5 reaches 21.5, so it is rebuilt and moved to
			// -32.5.
			if ( roadX[i] >= 21){
				createRoad(i);
			}
		}
	}

	public static final void createRoad(){
		for(int i=0; i<3; i++) {
		    // Clearing every slot first drops picks from an earlier road, so each segment built
		    // below is compared only with those already built in this call.
		    roadIndLeft[i]  = -1;
		    roadIndRight[i] = -1;
		    roadIndMain[i]  = -1;

            otherObj[i] = -1;
            block[i]    = -1;
        }

		for(int i=0; i<3; i++) {
		    createRoad(i);
        }
		// Positions are restored here because each createRoad(i) call above subtracted 54 from its
		// segment.
		roadX = new float[]{3, -15, -33};
	}

	/**
	 * rebuilds road segment with index side (0, 1 or 2)
	 * and moves it in front of the other two
	 */
	private static void createRoad(int side) {
		while(All3D.road[side].getChildCount()>0)
		    All3D.road[side].removeChild(All3D.road[side].getChild(0));
        
		int rMain, rLeft, rRight;
		
		// Clearing this segment's marks matters for the neighbour checks made when the other two
		// segments are rebuilt later.
		roadIndLeft[side]  = -1;
		roadIndMain[side]  = -1;
		roadIndRight[side] = -1;
        otherObj[side]     = -1;
        block[side]        = -1;
		
		//generate road, which differs from the other two segments
        do {
        	// rMain is 0 only when rnd(100) is at most 2; main piece 0 takes its sides from
        	// rnd(1), the other main pieces from rnd(4)+2.
        	if(DevKit.rnd(100)>2) rMain = DevKit.rnd(2) + 1; else rMain = 0;
            if(rMain == 0) {
                rLeft  = DevKit.rnd(1);
                rRight = DevKit.rnd(1);
            } else {
                rLeft  = DevKit.rnd(4) + 2;
                rRight = DevKit.rnd(4) + 2;
            }
		}while(
                    rMain  == roadIndMain[ (side+1)%3 ] ||
		            rLeft  == roadIndLeft[ (side+1)%3 ] ||
		            rRight == roadIndRight[(side+1)%3 ] ||
		            rMain  == roadIndMain[ (side+2)%3 ] ||
		            rLeft  == roadIndLeft[ (side+2)%3 ] ||
		            rRight == roadIndRight[(side+2)%3 ]
              );

		// Reached only once each of the three picks differs from the matching pick of both other
		// segments; otherwise the loop draws again.
		roadIndLeft[side]=rLeft;
		roadIndMain[side]=rMain;
		roadIndRight[side]=rRight;

        // Moving back 3 × 18 places the segment beyond the other two and keeps the 18-unit
        // spacing.
        roadX[side]-=18*3;
		All3D.road[side].translate(.0f,  .0f, -18*3);
        
		// place the checkpoint sign if a checkpoint falls within this segment
		for(int i=0; i<OurCar.distCheck.length-1; i++) {
            // A checkpoint counts when it lies 36 to 54 ahead of the car; the last distCheck entry
            // is never tested. Example: distance 100 and checkpoint 145 give 136 ≤ 145 < 154, so z
            // = 36 − 145 + 100 = −9.
            if( ( OurCar.distance+18*2 ) <= OurCar.distCheck[i] &&
                ( OurCar.distance+18*3 ) >  OurCar.distCheck[i] ) {
                otherObj[side]=0;
                // The sign and the side object are detached from all three segments before the
                // sign is attached here, so a side object shown on another segment also
                // disappears.
                All3D.road[0].removeChild(All3D.objOneSide[0]);
                All3D.road[1].removeChild(All3D.objOneSide[0]);
                All3D.road[2].removeChild(All3D.objOneSide[0]);
                All3D.road[0].removeChild(All3D.objOneSide[1]);
                All3D.road[1].removeChild(All3D.objOneSide[1]);
                All3D.road[2].removeChild(All3D.objOneSide[1]);
                All3D.road[side].addChild(All3D.objOneSide[0]);
                float z = 18*2 - OurCar.distCheck[i] + OurCar.distance;
                All3D.objOneSide[0].setTranslation(.0f, .0f, z);
            }
        }
		// side object with probability 7%, not next to another one
		if( rMain!=0 &&
	        (DevKit.rnd(100)<7) &&
	        (otherObj[(side+2)%3] != 1) &&
            (otherObj[(side+1)%3] != 1) )
	    {
			// Placed at a random depth of -rnd(17) within the segment.
			All3D.road[side].addChild(All3D.objOneSide[1]);
			All3D.objOneSide[1].setTranslation( .0f, .0f, -DevKit.rnd(17) );
			otherObj[side]=1;
		}

        if(CarCanvas.curSet == 2) {
            // no block right after another one
            if( (block[(side+2)%3]!=1) && (block[(side+1)%3]!=1) )  {
                // Blocks appear only in curSet 2, and there with a chance of 3 in 10 when neither
                // neighbour holds one.
                if(DevKit.rnd(10)<3) {
                    block[side]=1;
                    // Removing the block first keeps it from being added twice when this segment
                    // already holds it.
                    All3D.road[side].removeChild(All3D.block);
                    All3D.road[side].addChild(All3D.block);
                }
            }
        }
        
		// The three picked indices select which main, left and right pieces are attached.
		All3D.road[side].addChild(All3D.objRoad[rMain]);
		All3D.road[side].addChild(All3D.objLeft[rLeft]);
		All3D.road[side].addChild(All3D.objRight[rRight]);
        
	}
}
